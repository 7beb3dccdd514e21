/*
 * One item in the user's toy list, where state is an integer and tointegral is a string. toString
 * prints all six fields.
 */
package com.elnoro.zhuawawa.bean;

public class MytoyBean {
    public String toyid;
    public String orderid;
    public String title;
    public int state;
    public String tointegral;
    public String cover;

    @Override
    public String toString() {
        return "MytoyBean{" +
                "toyid='" + toyid + '\'' +
                ", orderid='" + orderid + '\'' +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", tointegral='" + tointegral + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
