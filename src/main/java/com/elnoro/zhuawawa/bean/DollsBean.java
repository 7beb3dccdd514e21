package com.elnoro.zhuawawa.bean;

/**
 * One won doll; the useState comment lists status codes 1 to 7.
 */
public class DollsBean {

	public String picUrl;
	public String name;
	/**
	 * 	使用状态  1 订单打包中 2 备货中 3 运输中  4 待领取 5  订单取消 6 派送中 7 确定签收
	 */
	public int useState;
	/**
	 * 	魔法豆积分
	 */
	public int integral;
	/**
	 * 订单编号
	 */
	public String orderNumber;
}
