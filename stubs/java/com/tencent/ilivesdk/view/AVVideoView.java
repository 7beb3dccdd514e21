// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One video area of an AVRootView: a plain view placed by setPos* and autoLayout.
 */
public class AVVideoView extends BaseVideoView {

    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;

    public AVVideoView(Context context) {
        super(context);
    }

    public void setPosLeft(int left) {
        posLeft = left;
    }

    public void setPosTop(int top) {
        posTop = top;
    }

    public void setPosWidth(int width) {
        posWidth = width;
    }

    public void setPosHeight(int height) {
        posHeight = height;
    }

    /**
     * Applies the position inside the AVRootView (a FrameLayout).
     */
    public void autoLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(0, posWidth), Math.max(0, posHeight));
        params.leftMargin = posLeft;
        params.topMargin = posTop;
        setLayoutParams(params);
    }
}
