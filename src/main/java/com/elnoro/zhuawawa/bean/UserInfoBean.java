/*
 * getInstance builds the one instance on its first call and returns that same object on every
 * later call. Room ids written by one screen are therefore read by another until they are
 * overwritten.
 */
package com.elnoro.zhuawawa.bean;

/**
 * The room being played. PlayActivity fills it from its extras; ApiService's heartbeat reads
 * roomid.
 */
public class UserInfoBean {
    private UserInfoBean() {
    }

    private static UserInfoBean instance = null;

    public static UserInfoBean getInstance() {
        if (instance == null) {
            instance = new UserInfoBean();
        }
        return instance;
    }

    public String hostid;      // C2C target of every room command
    public String roomid;      // live room number, decimal
    public String vm_roomid;   // API room id
}
