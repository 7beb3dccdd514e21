/*
 * One user in a room, used for both the user list and the queue of RoomUserlistBean; seq is its
 * only integer.
 */
package com.elnoro.zhuawawa.bean;

public class RoomUserBean {
    public String id;
    public int seq;
    public String headimg;
    public String nickname;

    @Override
    public String toString() {
        return "RoomUserBean{" +
                "id='" + id + '\'' +
                ", seq=" + seq +
                ", headimg='" + headimg + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
