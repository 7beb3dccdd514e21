/*
 * Adds a total, kept as a string, and a room list that starts empty to the inherited error fields.
 * toString leaves out the error fields.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomsListBean extends LiveResultBean {
    public String total;
    public List<LiveRoomBean> rooms = new ArrayList<>();

    @Override
    public String toString() {
        return "LiveRoomsListBean{" +
                "total='" + total + '\'' +
                ", rooms=" + rooms +
                '}';
    }
}
