// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;

/**
 * A plain view where a video would render; it only keeps its render modes.
 */
public class BaseVideoView extends View {

    private BaseRenderMode sameDirectionRenderMode = BaseRenderMode.SCALE_TO_FIT;
    private BaseRenderMode diffDirectionRenderMode = BaseRenderMode.SCALE_TO_FIT;

    public BaseVideoView(Context context) {
        super(context);
    }

    public void setSameDirectionRenderMode(BaseRenderMode mode) {
        sameDirectionRenderMode = mode;
    }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
        diffDirectionRenderMode = mode;
    }

    public enum BaseRenderMode {
        SCALE_TO_FIT
    }
}
