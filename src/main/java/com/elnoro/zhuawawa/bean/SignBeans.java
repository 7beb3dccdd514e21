/*
 * Groups the sign-in slots with a state string, a score_plus string and an integer day_count. The
 * slot list starts empty, and toString prints all four fields.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class SignBeans {
    public String state;
    public String score_plus;
    public int day_count;
    public ArrayList<SignBean> signBeanList = new ArrayList<>();

    @Override
    public String toString() {
        return "SignBeans{" +
                "state='" + state + '\'' +
                ", score_plus='" + score_plus + '\'' +
                ", day_count=" + day_count +
                ", signBeanList=" + signBeanList +
                '}';
    }
}
