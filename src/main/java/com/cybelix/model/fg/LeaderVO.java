/*
 * Holds one leaderboard row as plain mutable fields, with a getter and setter for each. Nothing
 * checks the values, so any field the reader does not set keeps 0 or null.
 */
package com.cybelix.model.fg;

/**
 * 猜拳排行榜的一行，由GetLeaderBoardResponse读出
 */
public class LeaderVO {

	private String name;
	private String nick;
	private int age;
	/**
	 * Only codes 1 and 2 are described; any other value set here is kept as given.
	 */
	private int sex;         //1:男 2:女
	private int distance;
	private String title;    //称号
	/**
	 * wins, peaces and loses are kept as separate counters. No total is stored, so a caller that
	 * needs one must add the three.
	 */
	private int wins;
	private int peaces;
	private int loses;
	private String head;     //头像url

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getPeaces() {
		return peaces;
	}

	public void setPeaces(int peaces) {
		this.peaces = peaces;
	}

	public int getLoses() {
		return loses;
	}

	public void setLoses(int loses) {
		this.loses = loses;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
