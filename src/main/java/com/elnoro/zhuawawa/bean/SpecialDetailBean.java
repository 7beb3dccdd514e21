/*
 * Detail of a special entry: id, title and an html body, all strings.
 */
package com.elnoro.zhuawawa.bean;

public class SpecialDetailBean {
    public String specialid;
    public String title;
    public String html;
}
