/*
 * Adds a notice list, empty at start, to the inherited error fields; ListDataListener receives
 * this type.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class NoticeListBean extends LiveResultBean {
    public ArrayList<NoticeBean> noticeBeans = new ArrayList<>();

    @Override
    public String toString() {
        return "NoticeListBean{" +
                "noticeBeans=" + noticeBeans +
                '}';
    }
}
