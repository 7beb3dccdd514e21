package com.elnoro.zhuawawa.bean;

public class RechargeBillBean {
    public String id;
    /**
     * 1 系统 2 微信 3 支付宝 4 微话费 5 积分
     */
    public int pay_type;
    /**
     * 1 未支付 2 待审核 3 成功 4 失败
     */
    public int state;
    public String datetime;
    /**
     * coins is an int while price is a string.
     */
    public int coins;
    public String price;
}
