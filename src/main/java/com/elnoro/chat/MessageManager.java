/*
 * Sends one-to-one custom commands to a single account and hands incoming live messages to a
 * callback supplied by the caller. Each public send method fixes a command code and an optional
 * parameter, then passes them to sendC2cCmd, which builds an ILVCustomCmd and sends it online.
 * Send results are only logged, not reported back. As an Observer, update receives the MessageBean
 * objects that LiveMsgObservable publishes, logs their content and passes the raw payload to the
 * callback if one is set.
 */
package com.elnoro.chat;

import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;

import java.util.Observable;
import java.util.Observer;

public class MessageManager implements Observer{
    /**
     * Optional: while it is null, update still logs each message but delivers nothing.
     */
    private ResultCallback callback;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the given code with no parameter, which goes out as an empty string.
     */
    public void sendCommand(int cmd, String toAccount) {
        sendC2cCmd(cmd, toAccount, null);
    }


    /**
     * 发送请求
     *
     * @param toAccount
     * @param param
     */
    public void sendRequest(String toAccount, String param) {
        // Uses fixed code 2134 and carries the caller's parameter string.
        sendC2cCmd(2134, toAccount, param);
    }

    /**
     * moderator 回复游戏者
     *
     * @param toAccount
     * @param param
     */
    public void sendResponse(String toAccount, String param) {
        sendC2cCmd(2139, toAccount, param);
    }


    /**
     * 取消某条请求
     */
    public void cancelGameRequest(String toAccount) {
        DebugLog.log("cancelGameRequest  cancelGameRequest");
        sendC2cCmd(2136, toAccount, null);
    }

    public void sendNotification(String toAccount) {
        sendC2cCmd(2141, toAccount, null);
    }

    /**
     * 单聊
     *
     * @param cmd
     * @param param
     * @param toAccount
     */

    private void sendC2cCmd(int cmd, String toAccount, String param) {
        DebugLog.log("sendC2CCMD : " + cmd + "|" + toAccount + "|" + param);
        ILVCustomCmd customCmd = new ILVCustomCmd();
        customCmd.setCmd(cmd);
        customCmd.setDestId(toAccount);
        // A null parameter becomes an empty string, so every outgoing command carries a non-null
        // param.
        customCmd.setParam(param == null ? "" : param);
        customCmd.setType(ILVText.ILVTextType.eC2CMsg);
        ILVLiveManager.getInstance().sendOnlineCustomCmd(customCmd, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                DebugLog.log("sendC2CCMD onSuccess");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                DebugLog.log("sendC2CCMD onError");
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes the argument is a LiveMsgObservable.MessageBean; any other argument
        // type throws ClassCastException here.
        LiveMsgObservable.MessageBean msg = (LiveMsgObservable.MessageBean) arg;
        if (msg.getObject() instanceof ILVCustomCmd) {
            ILVCustomCmd customCommand = (ILVCustomCmd) msg.getObject();
            DebugLog.log("MessageManager update ILVCustomCmd type : " + customCommand.getType());
            DebugLog.log("MessageManager update ILVCustomCmd param : " + customCommand.getParam());
        } else if (msg.getObject() instanceof TIMMessage) {
            TIMMessage msgObj = (TIMMessage) msg.getObject();
            DebugLog.log("MessageManager update TIMMessage : " + msgObj.getElement(0));
            // Only the first element is inspected, and a custom element's data bytes are decoded
            // with the platform default charset purely for logging.
            if (msgObj.getElement(0) instanceof TIMCustomElem) {
                TIMCustomElem customElem = (TIMCustomElem) msgObj.getElement(0);
                DebugLog.log("MessageManager update TIMCustomElem : " + new String(customElem
                        .getData()));
            }
        }
        // The callback receives the unwrapped payload (an ILVCustomCmd or a TIMMessage), not the
        // bean, so the sender id is not passed on.
        if (callback != null) {
            callback.onResult(msg.getObject());
        }
    }

    public interface ResultCallback {
        void onResult(Object object);
    }

}
