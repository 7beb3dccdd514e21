// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent;

/**
 * Nothing in this stub sets data, so getData always returns null, while the SDK's custom element
 * returns the bytes its sender set.
 */
public class TIMCustomElem extends TIMElem {

    private byte[] data;

    public byte[] getData() {
        return data;
    }
}
