/*
 * One live room entry. Every field is a string, including the numeric-looking roomnum, thumbup and
 * memsize, so numeric use needs parsing first. toString lists all eight fields.
 */
package com.elnoro.zhuawawa.bean;

public class LiveRoomBean {
    public String uid;
    public String title;
    public String roomnum;
    public String type;
    public String groupid;
    public String cover;
    public String thumbup;
    public String memsize;

    @Override
    public String toString() {
        return "LiveRoomBean{" +
                "uid='" + uid + '\'' +
                ", title='" + title + '\'' +
                ", roomnum='" + roomnum + '\'' +
                ", type='" + type + '\'' +
                ", groupid='" + groupid + '\'' +
                ", cover='" + cover + '\'' +
                ", thumbup='" + thumbup + '\'' +
                ", memsize='" + memsize + '\'' +
                '}';
    }
}
