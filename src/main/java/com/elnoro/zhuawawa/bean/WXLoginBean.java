/*
 * Holds the id, login_token, time and sign from a login response, plus an isGuest flag; toString
 * leaves isGuest out.
 */
package com.elnoro.zhuawawa.bean;

/**
 * 微信登陆返回结果
 */

public class WXLoginBean extends LiveResultBean {

    public String id;
    public String login_token;
    public String time;
    public String sign;

    public boolean isGuest;

    @Override
    public String toString() {
        return "WXLoginBean{" +
                "id='" + id + '\'' +
                ", login_token='" + login_token + '\'' +
                ", time='" + time + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
