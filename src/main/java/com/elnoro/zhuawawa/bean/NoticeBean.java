/*
 * One notice with its id, content and create_at, all strings; toString prints all three fields.
 */
package com.elnoro.zhuawawa.bean;

/**
 *  保存 监听首页消息推送消息
 */

public class NoticeBean {
    public String noticeid;
    public String content;
    public String create_at;

    @Override
    public String toString() {
        return "NoticeBean{" +
                "noticeid='" + noticeid + '\'' +
                ", content='" + content + '\'' +
                ", create_at='" + create_at + '\'' +
                '}';
    }
}
