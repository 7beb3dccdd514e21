/*
 * One special entry, where type picks the action named in the field note. invl_day starts at 0 and
 * pics starts empty, so both hold values even when never set, while seq is kept as a string.
 * toString prints every field.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class SpecialBean {
    public String specialid;
    public String title;
    public String action;
    /**
     * 事件关联的类型. 1: 隐藏页面. 2: 跳转外网. 3: 跳转游戏房间. 4: 跳转视频列表. 5: 跳转到文章详情
     */
    public int type;
    public int invl_day = 0;
    public String seq;
    public String pic;
    public ArrayList<String> pics = new ArrayList<>();

    @Override
    public String toString() {
        return "SpecialBean{" +
                "specialid='" + specialid + '\'' +
                ", title='" + title + '\'' +
                ", action='" + action + '\'' +
                ", type=" + type +
                ", invl_day=" + invl_day +
                ", seq='" + seq + '\'' +
                ", pic='" + pic + '\'' +
                ", pics=" + pics +
                '}';
    }
}
