// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.livesdk;

public class ILVText {

    private String text;

    /**
     * Always null in this stub, as nothing sets text, while the SDK's text message returns its
     * content.
     */
    public String getText() {
        return text;
    }

    public enum ILVTextType {
        eC2CMsg
    }
}
