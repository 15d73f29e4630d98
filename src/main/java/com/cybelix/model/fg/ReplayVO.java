/*
 * Serializable snapshot of one finished game, saved to a per-game file and read back for replay.
 * Fields are set one at a time with no checks. The op arrays are stored by reference, so changing
 * an array after setMyOps or setToOps also changes this snapshot until it is written.
 */
package com.cybelix.model.fg;

import java.io.Serializable;

/**
 * 一局三局两胜猜拳的回放数据，由SerializeManager写入ConnectionService.genFGDataPath(gameId)。
 * myOps/toOps为双方三次出拳，result为本局结果，getExp/getMoney为所得经验和金币。
 */
public class ReplayVO implements Serializable {

	/**
	 * Java serialization checks this id when reading. Changing it, or changing a field's type
	 * incompatibly, makes replays saved earlier unreadable.
	 */
	private static final long serialVersionUID = 4169853270321907264L;

	private String myself;
	private String otherSide;
	private int[] myOps;
	private int[] toOps;
	private int result;
	private int stakes;
	private int getExp;
	private int getMoney;

	public String getMyself() {
		return myself;
	}

	public void setMyself(String myself) {
		this.myself = myself;
	}

	public String getOtherSide() {
		return otherSide;
	}

	public void setOtherSide(String otherSide) {
		this.otherSide = otherSide;
	}

	public int[] getMyOps() {
		return myOps;
	}

	public void setMyOps(int[] myOps) {
		this.myOps = myOps;
	}

	public int[] getToOps() {
		return toOps;
	}

	public void setToOps(int[] toOps) {
		this.toOps = toOps;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getStakes() {
		return stakes;
	}

	public void setStakes(int stakes) {
		this.stakes = stakes;
	}

	public int getGetExp() {
		return getExp;
	}

	public void setGetExp(int getExp) {
		this.getExp = getExp;
	}

	public int getGetMoney() {
		return getMoney;
	}

	public void setGetMoney(int getMoney) {
		this.getMoney = getMoney;
	}
}
