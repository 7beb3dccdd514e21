/*
 * User session and profile data held in one shared instance. The private constructor blocks new,
 * and getInstance builds the object on its first call and returns that same object after. The
 * fields are public, so a write by one caller is seen by every other caller.
 */
package com.elnoro.zhuawawa.bean;

import java.util.ArrayList;

public class LiveUserBean extends LiveResultBean {
    public String login_token;
    public String token;
    public String userId;//直播用户id
    public String userSig;//腾讯用户签名
    public int roomId;//直播id

    public String addr_qr;
    public String integral;
    public String coins;
    public String nickname;
    public String face;
    public String mytoy_total;
    public String groupId;
    public ArrayList<AddrBean> addr = new ArrayList<>();
    private LiveUserBean(){

    }

    private static LiveUserBean instance = null;

    public static LiveUserBean getInstance() {
        if (instance == null) {
            instance = new LiveUserBean();
        }
        return instance;
    }
}
