// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's video area, inflatable from XML. Its AVVideoView children are plain views made on
 * demand; the sub-view listener is called once, posted after the view is attached.
 */
public class AVRootView extends FrameLayout {

    private final List<AVVideoView> videoViews = new ArrayList<AVVideoView>();
    private onSubViewCreatedListener subCreatedListener;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
        if (isAttachedToWindow()) {
            notifySubViewCreated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifySubViewCreated();
    }

    private void notifySubViewCreated() {
        final onSubViewCreatedListener listener = subCreatedListener;
        if (listener == null) {
            return;
        }
        subCreatedListener = null;
        // Posted, so the listener runs after layout and sees this view's size.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSubViewCreated();
            }
        });
    }

    public AVVideoView getViewByIndex(int index) {
        while (videoViews.size() <= index) {
            AVVideoView videoView = new AVVideoView(getContext());
            videoViews.add(videoView);
            addView(videoView);
        }
        return videoViews.get(index);
    }

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }
}
