/*
 * Draws one line of text scrolling right to left on its own transparent SurfaceView, with frames
 * produced by a background thread. startScroll launches a ScrollThread that waits until the
 * surface exists and onMeasure has run. The thread then loops, drawing the text at a shrinking x
 * and wrapping once the text has fully left the left edge. surfaceReady and measured are the
 * shared flags that the thread polls. stopScroll sets the thread's stop flag, which is checked
 * once per loop; the callback hears about the start and about every wrap.
 */
package com.elnoro.zhuawawa.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnoro.zhuawawa.R;

public class ScrollTextView extends SurfaceView implements SurfaceHolder.Callback {
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float density = 1.0f;

    private float textWidth = 0.0f;
    /**
     * Set to viewWidth + textWidth: the travel from just off the right edge until the text has
     * fully passed the left edge.
     */
    private float totalDistance = 0.0f;
    private float offset = 0.0f;
    private float baseY = 0.0f;

    /**
     * Pixels moved per frame; with the 5 ms sleep between frames this is at most about 200 px per
     * second.
     */
    private float speed = 1.0f;
    private float textSize = 24f;

    private String text = "";
    private String colorName;
    private Paint paint;

    private ScrollCallback scrollCallback;
    private ScrollThread scrollThread;
    private SurfaceHolder holder;

    private boolean surfaceReady = false;
    private boolean measured = false;

    private Context context;

    public interface ScrollCallback {
        public void onScrollStart();

        public void onScrollLoop();
    }


    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Get the attributes specified in attrs.xml using the name we included
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.paint_color);
        // Get the color
        colorName = array.getString(R.styleable.paint_color_paintColor);
        initPaint();
    }

    public ScrollTextView(Context context) {
        this(context, null);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        if (colorName != null) {
            paint.setColor(Color.parseColor(colorName));
        }
        paint.setTextSize(textSize);
        // Puts the surface above the window and makes it translucent, so only the glyphs cover
        // what lies behind.
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }

    /**
     * 设置滚动的文字内容
     *
     */
    public ScrollTextView setText(String str) {
        this.text = str;
        return this;
    }

    /**
     * 停止滚动.
     */
    public void stopScroll() {
        if (scrollThread != null) {
            scrollThread.requestStop();
        }
    }

    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // Each call creates and starts a new thread; an earlier thread keeps running unless
        // stopScroll was called first.
        scrollThread = new ScrollThread();
        scrollThread.start();
    }

    /**
     * lockCanvas can return null when the surface is not available; in that case the frame is
     * skipped.
     */
    private synchronized void drawText(float x, float y) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 去除锯齿
            // Clearing to transparent with CLEAR mode wipes the previous frame before the text is
            // redrawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清除上一次绘图

            canvas.drawText(text, x, y, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes are taken straight from the incoming specs, not from the measured result.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        measured = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private class ScrollThread extends Thread {
        private volatile boolean stopped = false;
        public void requestStop() {
            this.stopped = true;
        }
        public void run() {
            super.run();
            // Polls every 100 ms until both the surface and the measurement are ready; a stop
            // request exits the thread without drawing.
            while (!surfaceReady || !measured) {
                if (stopped)
                    return;
                SystemClock.sleep(100);
            }
            textWidth = paint.measureText(text);
            // measureText returns 0 for an empty string, so with no text the thread keeps polling
            // every 100 ms until text is set or a stop is requested.
            while (textWidth == 0) {
                if (stopped)
                    return;
                textWidth = paint.measureText(text);
                SystemClock.sleep(100);
            }
            totalDistance = viewWidth + textWidth;
            // Centres a box of textSize height, adds textSize to reach the baseline, shifts by the
            // padding difference and lowers by 2 px; for example, with viewHeight 60, textSize 24
            // and no padding, (60-24)/2 + 24 - 2 = 40.
            baseY = (viewHeight - textSize)/2f + textSize + getPaddingTop()-getPaddingBottom() - 2;// 计算后的y坐标 - 微调
            offset = 0f;
            if (scrollCallback != null) {
                scrollCallback.onScrollStart();
            }
            while (!stopped) {
                // x starts at viewWidth, just off the right edge. For example, with width 800 and
                // text 200 px wide, the offset grows to 1000, where x is -200 and the text is
                // gone; the offset then resets to 0.
                drawText(viewWidth - offset, baseY);
                offset += speed;
                if (offset > totalDistance) {
                    offset = 0f;
                    if (scrollCallback != null) {
                        scrollCallback.onScrollLoop();
                    }
                }
                SystemClock.sleep(5);
            }
        }
    }
}
