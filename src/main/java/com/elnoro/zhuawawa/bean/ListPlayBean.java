/*
 * Play list entry with src, time and Name, all kept as strings.
 */
package com.elnoro.zhuawawa.bean;

/**
 * 播放列表
 */

public class ListPlayBean {
	
	public String src;
	public String time;
	public String Name;
}
