// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent;

public class TIMUserProfile {

    private String nickName;

    public TIMUserProfile(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
