/*
 * Plain data holder for a fire status record, with public fields that callers set and read
 * directly and a toString that names every field.
 */
package com.elnoro.zhuawawa.bean;

public class FireStatusBean {
	/**
	 * true燃点剩余
	 */
	public boolean status;
	/**
	 * 燃点剩余次数
	 */
	public int miss;
	/**
	 * 燃点需要抓取的总次数
	 */
	public int threshold;
	/**
	 * 点燃时间
	 */
	public Long begin_time;
	/**
	 * 已燃点持续时长
	 */
	public Long fire_hour;
	/**
	 * 当前时间
	 */
	public Long now_time;
	
	@Override
	public String toString() {
		// The boxed Long fields print as null when unset, while status, miss and threshold always
		// print a value.
		return "FireStatusBean{" +
				"status=" + status +
				", miss=" + miss +
				", threshold=" + threshold +
				", begin_time=" + begin_time +
				", fire_hour=" + fire_hour +
				", now_time=" + now_time +
				'}';
	}
}
