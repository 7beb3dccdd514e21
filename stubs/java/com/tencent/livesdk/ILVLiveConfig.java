// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.livesdk;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

public class ILVLiveConfig {

    private ILVLiveMsgListener liveMsgListener;

    public void setLiveMsgListener(ILVLiveMsgListener listener) {
        liveMsgListener = listener;
    }

    ILVLiveMsgListener getLiveMsgListener() {
        return liveMsgListener;
    }

    /**
     * Room messages: commands such as the machine's replies arrive through onNewCustomMsg.
     */
    public interface ILVLiveMsgListener {
        void onNewTextMsg(ILVText text, String senderId, TIMUserProfile userProfile);

        void onNewCustomMsg(ILVCustomCmd cmd, String senderId, TIMUserProfile userProfile);

        void onNewOtherMsg(TIMMessage message);
    }
}
