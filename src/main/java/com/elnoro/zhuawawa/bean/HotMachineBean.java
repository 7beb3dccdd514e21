package com.elnoro.zhuawawa.bean;

import java.io.Serializable;

/**
 * 活动 热门娃娃机列表
 */

public class HotMachineBean implements Serializable{

	/**
	 * With no explicit serialVersionUID, adding or removing a field changes the serialized form.
	 */
	public String name;
	public int price;
	public int status; // 1 可玩  2 维护中 3 排队中 4 玩家游戏中
	public String picUrl;
}
