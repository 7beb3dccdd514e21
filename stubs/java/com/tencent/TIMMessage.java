// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A message other than a command or a text. The stand-in delivers none of these: room commands
 * arrive as ILVCustomCmd.
 */
public class TIMMessage {

    private String sender;
    private List<TIMElem> elements = new ArrayList<TIMElem>();

    /**
     * Null when there is no element at index.
     */
    public TIMElem getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    /**
     * Always null in this stub, as nothing sets sender, while a received SDK message gives its
     * sender's id.
     */
    public String getSender() {
        return sender;
    }
}
