/*
 * Order record with a long time and four integer fields, and no methods.
 */
package com.elnoro.zhuawawa.bean;

public class OrderBean {
    public long time;
    public int coinsNum;
    public int amounts;
    public int type;
    public int status;

}
