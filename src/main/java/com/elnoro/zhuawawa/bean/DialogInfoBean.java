/*
 * Dialog entry whose natural order runs from highest seq to lowest; the other fields are carried
 * as given.
 */
package com.elnoro.zhuawawa.bean;

public class DialogInfoBean implements Comparable<DialogInfoBean>{
    public String id;
    public int seq;
    public String action;
    public int type;
    public String invl_day;
    public String pic;
    public String title;
    public String updated_at;
    /**
     * Starts as the string "0" rather than null, unlike the other string fields.
     */
    public String delay_show_time = "0";

    @Override
    public int compareTo(DialogInfoBean dialogInfoBean) {
        // Compares the other seq to this one, which reverses the order: with seq 5 and 3, the 5
        // compares as less, so a sort puts it first.
        return Integer.valueOf(dialogInfoBean.seq).compareTo(Integer.valueOf(seq));
    }

    @Override
    public String toString() {
        return "DialogInfoBean{" +
                "id='" + id + '\'' +
                ", seq=" + seq +
                ", action='" + action + '\'' +
                ", type=" + type +
                ", invl_day='" + invl_day + '\'' +
                ", pic='" + pic + '\'' +
                ", title='" + title + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", delay_show_time='" + delay_show_time + '\'' +
                '}';
    }
}
