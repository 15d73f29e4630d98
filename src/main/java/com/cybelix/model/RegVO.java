/*
 * Plain mutable holder filled across the registration steps. Only province and city have an
 * explicit start value, -1; every other field starts as null or 0.
 */
package com.cybelix.model;

/**
 * 注册流程中收集的资料：RegPersonInfoActivity填写个人信息，RegUsernamePwdActivity填写用户名密码并提交
 */
public class RegVO {

	private String name;
	private String password;     //MD5后的密码
	private String nick;
	private int sex;             //1:男 2:女
	/**
	 * Kept separately from sex; nothing in this class keeps the two consistent.
	 */
	private String sexDesc;
	private int age;
	/**
	 * Stays -1 until setProvince is called, and getProvince returns it unchanged, so readers must
	 * handle -1; city works the same way.
	 */
	private int province = -1;
	private int city = -1;
	private String area;
	private String photoUri;     //头像本地路径

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSexDesc() {
		return sexDesc;
	}

	public void setSexDesc(String sexDesc) {
		this.sexDesc = sexDesc;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}
}
