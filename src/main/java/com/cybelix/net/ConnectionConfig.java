/*
 * Plain holder of the server address, port and timing values, with a getter and setter for each.
 * Nothing validates them, so an unset number stays 0 and an unset serverIp stays null until a
 * caller fills them.
 */
package com.cybelix.net;

/**
 * 连接服务器的设置，由 ConnectionService 从资源读出，MyConnection 使用。
 * 时间的单位都是秒。
 */
public class ConnectionConfig {

	private String serverIp;		//服务器地址
	private int port;				//端口
	private int shakeHandTime;		//握手间隔
	private int waitTime;			//等待应答的时间
	private int connectTimeout;		//连接超时

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getShakeHandTime() {
		return shakeHandTime;
	}

	public void setShakeHandTime(int shakeHandTime) {
		this.shakeHandTime = shakeHandTime;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
}
