package com.elnoro.zhuawawa.bean;

/**
 * 充值bean
 */

public class RechangeBean {
	
	/**
	 * coinNum is whole; discount and price are floating-point.
	 */
	public int coinNum; //  	相对应的金币
	public double discount; //	折扣
	public double price;//  	价格
}
