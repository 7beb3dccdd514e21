/*
 * One recharge level with leverid, title, rmb and qrurl, all strings.
 */
package com.elnoro.zhuawawa.bean;

public class RechargeLeverBean {
    public String leverid;
    public String title;
    public String rmb;
    public String qrurl;
}
