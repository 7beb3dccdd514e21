/*
 * Record of one game played, with public fields. toString leaves out toy_title and order_no, so
 * log output does not show them.
 */
package com.elnoro.zhuawawa.bean;

public class GameHistoryBean {
    public String id;
    public String title;
    public String toy_title;
    public String cover;
    public int coins;
    public int state;
    public String datetime;
    public String order_no;

    @Override
    public String toString() {
        return "GameHistoryBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", coins=" + coins +
                ", state=" + state +
                ", datetime='" + datetime + '\'' +
                '}';
    }
}
