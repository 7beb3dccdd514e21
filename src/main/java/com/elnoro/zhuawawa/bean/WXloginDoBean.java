/*
 * Keeps the signed-in user's profile and session fields in one shared instance reached through
 * getInstance, so every caller reads and writes the same object. The constructor is private, so
 * getInstance is the only way to obtain it.
 */
package com.elnoro.zhuawawa.bean;

/**
 * 微信登录返回的信息
 */
public class WXloginDoBean extends LiveResultBean {
    private WXloginDoBean() {
    }

    private static WXloginDoBean instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * null check is not synchronized.
     */
    public static WXloginDoBean getInstance() {
        if (instance == null) {
            instance = new WXloginDoBean();
        }
        return instance;
    }

    public String userSig;
    public String token;
    public String id;
    public String nickname;
    public String headimg;
    public String coins;
    public String score;
    public String addr_qr;
    public String mytoy_total;
    public boolean first_pay;   // 是否显示首充送

    public AddrBean addrBean = new AddrBean();

    @Override
    public String toString() {
        return "WXloginDoBean{" +
                "userSig='" + userSig + '\'' +
                ", token='" + token + '\'' +
                ", id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headimg='" + headimg + '\'' +
                ", coins='" + coins + '\'' +
                ", score='" + score + '\'' +
                ", addr_qr='" + addr_qr + '\'' +
                ", mytoy_total='" + mytoy_total + '\'' +
                ", first_pay=" + first_pay +
                ", addrBean=" + addrBean +
                '}';
    }
}
