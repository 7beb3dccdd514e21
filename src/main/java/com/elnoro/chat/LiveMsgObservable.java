/*
 * Receives live-room messages from the SDK through one lazily created instance and republishes
 * them to java.util.Observable observers. Text messages are only logged. Custom commands and other
 * messages are wrapped with their sender id in a MessageBean and pushed to the registered
 * observers.
 */
package com.elnoro.chat;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVText;

import java.util.Observable;

public class LiveMsgObservable extends Observable implements ILVLiveConfig.ILVLiveMsgListener {

    private static LiveMsgObservable instance = null;

    private LiveMsgObservable() {

    }

    public static LiveMsgObservable getInstance() {

        // The instance is created on the first call, and later calls return that same object, so
        // every caller shares one listener and one observer list.
        if (instance == null) {
            instance = new LiveMsgObservable();
        }
        return instance;
    }

    @Override
    public void onNewTextMsg(ILVText text, String sOpenId, TIMUserProfile userProfile) {
        DebugLog.log("lib liveMsgListener onNewTextMsg : " + sOpenId + "|" +
                userProfile.getNickName() + "|" + text.getText());
    }

    @Override
    public void onNewCustomMsg(ILVCustomCmd cmd, String senderId, TIMUserProfile userProfile) {
        // Observable ignores notifyObservers unless setChanged was called first, so each dispatch
        // marks the state as changed right before notifying.
        setChanged();
        notifyObservers(new MessageBean(senderId,cmd));
    }

    @Override
    public void onNewOtherMsg(TIMMessage timMessage) {
        DebugLog.log("lib  liveMsgListener onNewOtherMsg : " + timMessage.getSender() + "|" +
                timMessage.getElement(0));
        setChanged();
        notifyObservers(new MessageBean(timMessage.getSender(),timMessage));
    }

    /**
     * This is a non-static inner class, so a bean can only be built through an enclosing instance.
     * The payload is an ILVCustomCmd or a TIMMessage, depending on which callback produced it.
     */
    public class MessageBean {
        private String senderId; //发送者的Uid
        private Object object;

        @Override
        public String toString() {
            return "MessageBean{" +
                    "senderId='" + senderId + '\'' +
                    ", object=" + object +
                    '}';
        }

        public MessageBean(String senderId, Object object) {
            this.senderId = senderId;
            this.object = object;
        }

        public Object getObject() {
            return object;
        }
    }
}
