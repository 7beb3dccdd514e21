package com.elnoro.zhuawawa.bean;

/**
 * 机器列表bean
 */

public class DollsMachineBean {


	public String picUrl;
	public int lineUp;
	public String name;
	/**
	 * Whole-number price, while RoomBean carries its price as a string.
	 */
	public int price;
	public int status; // 1 可玩  2 维护中 3 排队中 4 玩家游戏中
	public int no;//房间号
}
