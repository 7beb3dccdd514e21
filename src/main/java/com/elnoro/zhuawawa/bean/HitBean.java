/*
 * Holds one hit entry's id, headimg, nickname and hitdate as strings; RoomUserlistBean keeps these
 * in hitlist.
 */
package com.elnoro.zhuawawa.bean;

public class HitBean {
    public String id;
    public String headimg;
    public String nickname;
    public String hitdate;

    @Override
    public String toString() {
        return "HitBean{" +
                "id='" + id + '\'' +
                ", headimg='" + headimg + '\'' +
                ", nickname='" + nickname + '\'' +
                ", hitdate='" + hitdate + '\'' +
                '}';
    }
}
