/*
 * Adds a room list, empty at start, to the inherited error fields; serializing it works only
 * because RoomBean is Serializable too.
 */
package com.elnoro.zhuawawa.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomListBean extends LiveResultBean implements Serializable{
    public ArrayList<RoomBean> roomBeans = new ArrayList<>();

    @Override
    public String toString() {
        return "RoomListBean{" +
                "roomBeans=" + roomBeans +
                '}';
    }
}
