/*
 * One game room entry where every field, price and state included, is a string. It implements
 * Serializable so that a serialized RoomListBean holding it can be written out. toString prints
 * all seven fields.
 */
package com.elnoro.zhuawawa.bean;

import java.io.Serializable;

public class RoomBean implements Serializable{
    public String roomid;
    public String hostid;//1 无主 2 有主
    public String title;
    public String cover;
    public String state;
    public String price;
    public String vm_roomid;

    @Override
    public String toString() {
        return "RoomBean{" +
                "roomid='" + roomid + '\'' +
                ", hostid='" + hostid + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", state='" + state + '\'' +
                ", price='" + price + '\'' +
                ", vm_roomid='" + vm_roomid + '\'' +
                '}';
    }
}
