/*
 * Room detail result: a price and toy details plus four lists for the users in the room, the
 * queue, hit entries and image strings. Each list starts empty, not null, so it can be iterated
 * before any data arrives. toString prints every field except the inherited error ones.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class RoomUserlistBean extends LiveResultBean {
    public int price;
    public String cover;
    public String toy_cover;
    public String toy_title;
    public String toy_note;
    public ArrayList<RoomUserBean> userlist = new ArrayList<>();
    public ArrayList<RoomUserBean> queue = new ArrayList<>();
    public ArrayList<HitBean> hitlist = new ArrayList<>();
    public ArrayList<String> imageslist = new ArrayList<>();

    @Override
    public String toString() {
        return "RoomUserlistBean{" +
                "price=" + price +
                ", cover='" + cover + '\'' +
                ", toy_cover='" + toy_cover + '\'' +
                ", toy_title='" + toy_title + '\'' +
                ", toy_note='" + toy_note + '\'' +
                ", userlist=" + userlist +
                ", queue=" + queue +
                ", hitlist=" + hitlist +
                ", imageslist=" + imageslist +
                '}';
    }
}
