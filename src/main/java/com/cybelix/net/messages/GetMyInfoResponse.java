/*
 * Decodes the reply that carries the current user's profile. readBody walks the body with a single
 * OffSet cursor, reading length-prefixed strings and integers in wire order, and stores them in
 * fields that the getters and setters expose. It also derives two fields: a text label for the sex
 * code, and an area name that ConnectionService looks up from the province and city codes.
 * writeBody returns null, so the class is only used for incoming data.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;

import java.io.IOException;

public class  GetMyInfoResponse  extends BaseMessage{
public static final String ID = "13,1";
	
private String nick;
private int sex;
private String sexDesc;
private int age;
private int province;
private int city;
private String area;
private int forbiddenUnFollow;
private int money;
private int ppNum;
private int glamour;
private String sign;
private String email;
private int isDontNotify;
 
	public GetMyInfoResponse() {
		super(ID);
	}
	@Override
	public void readBody(byte[] body) throws IOException {
		// Every read below takes this same cursor, so the statements must stay in the order the
		// fields appear in the body. Moving one read shifts every later field.
		OffSet off = new OffSet(0);
		 // The inner getInt1 runs first and reads the one-byte length. getBytes then takes that
		 // many bytes, which are decoded with the message charset.
		 nick = new String(NetBits.getBytes(body,off,NetBits.getInt1(body,off)),
					Constant.STRING_MSG_FORMAT);
		 sex = NetBits.getInt1(body, off);
		 // Only codes 1 and 2 get a label. Any other value leaves sexDesc as an empty string
		 // rather than null.
		 switch(sex){
		 case 1:
			 sexDesc="男";
			 break;
		 case 2:
			 sexDesc="女";
			 break;
		 default:
			 	sexDesc="";
		 }
		 
		 age = NetBits.getInt1(body, off);
		 province = NetBits.getInt1(body, off);
		 city = NetBits.getInt1(body, off);
		 // Runs only after both codes are read. The raw province and city codes are kept as well.
		 area = ConnectionService.getAreaById(province, city);
		 forbiddenUnFollow = NetBits.getInt1(body, off);
		 // From here the reads switch from getInt1 to getInt for the three counters.
		 money = NetBits.getInt(body, off);
		 ppNum = NetBits.getInt(body, off);
		 glamour = NetBits.getInt(body, off);
		 email = NetBits.getString(body, off, NetBits.getInt1(body, off));
		 byte[] signTemp = NetBits.getBytes(body, off,NetBits.getInt1(body, off));
		 // A null or zero-length signature becomes an empty string, so getSign is not null after
		 // readBody.
		 if(signTemp!=null&&signTemp.length!=0){
			 sign = new String(signTemp,Constant.STRING_MSG_FORMAT);
		 }else{
			 sign="";
		 }
		 isDontNotify = NetBits.getInt1(body, off);
	}

	@Override
	public byte[] writeBody() {
		
		return null;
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
	public int getForbiddenUnFollow() {
		return forbiddenUnFollow;
	}
	public void setForbiddenUnFollow(int forbiddenUnFollow) {
		this.forbiddenUnFollow = forbiddenUnFollow;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getPpNum() {
		return ppNum;
	}
	public void setPpNum(int ppNum) {
		this.ppNum = ppNum;
	}
	public int getGlamour() {
		return glamour;
	}
	public void setGlamour(int glamour) {
		this.glamour = glamour;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}


	public int getIsDontNotify() {
		return isDontNotify;
	}
	public void setIsDontNotify(int isDontNotify) {
		this.isDontNotify = isDontNotify;
	}
	
}
