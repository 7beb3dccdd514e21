/*
 * Gets one URL's image by checking a process-wide memory cache, then a file at a per-module cache
 * path, and finally downloading it. load walks this chain synchronously. into tags the view with
 * the URL and returns a LoadTask, and startLoad runs load on AsyncTask's THREAD_POOL_EXECUTOR. The
 * task shows the result or a placeholder only while the view's tag still matches, and writes a
 * missing cache file on a separate thread. saveToDisk stores the file ahead of display.
 */
package com.fc.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载器.
 * <p/>
 * 成员方法load用于直接同步加载图片.
 * <p/>
 * 成员方法into用于异步加载图片.
 * <p/>
 * 缓存有三种模式:NONE,RAM,FILE.
 * <p/>
 * 缓存默认为FILE,优先从内存读取,未命中则从文件读取,最后才会下载.
 * <p/>
 * 数据会被缓存到内存中.
 * <p/>
 * 成员方法saveToDisk用于提前下载并保存图片.
 */
public class ImageLoader {

    private static final int cpuCount;
    private static final int corePoolSize;
    private static final int maxPoolSize;
    private static final ThreadFactory threadFactory;
    private static final BlockingQueue<Runnable> poolQueue;
    private static final Executor executor;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        corePoolSize = cpuCount + 1;
        maxPoolSize = cpuCount * 2 + 1;
        // Threads are named "FcAsyncTask #1", "#2" and so on from a counter owned by this factory.
        threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "FcAsyncTask #"
                        + counter.getAndIncrement());
            }
        };
        poolQueue = new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
        // With 4 CPUs there are 5 core threads and at most 9. Idle extra threads die after 1
        // second. The queue is bounded only by Integer.MAX_VALUE, so ThreadPoolExecutor queues
        // tasks rather than adding threads beyond the core size.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1,
                TimeUnit.SECONDS, poolQueue, threadFactory);
    }


    private String url, filePath;
    private MemoryCache memoryCache;
    private CacheMode cacheMode;
    private Context context;
    /**
     * 0 disables rounding; when positive, only freshly downloaded bitmaps are rounded.
     */
    private int roundRadius = 0;

    public enum CacheMode {
        NONE,
        RAM,
        FILE,
    }

    /**************************************************************
     * 构造器
     **************************************************************/

    /**
     * @param context   上下文,内部使用其ApplicationContext.
     * @param module    模块名称,用作缓存文件名前缀.
     * @param url       图片地址.
     * @param cacheMode 缓存模式,为null时使用FILE.
     */
    public ImageLoader(Context context, String module, String url,
                       CacheMode cacheMode) {
        // The application context is kept so a loader held by a background task does not retain an
        // Activity.
        this.context = context.getApplicationContext();
        memoryCache = MemoryCache.getInstance();
        this.url = url;
        this.filePath = BitmapUtils.buildCachePath(this.context, this.url,
                module);
        this.cacheMode = (cacheMode == null) ? CacheMode.FILE : cacheMode;
    }

    public ImageLoader(Context context, String module, String url) {
        this(context, module, url, CacheMode.FILE);
    }

    /**
     * 同步获取缩略图.
     *
     * @return Bitmap
     */
    public Bitmap load() {
        return this.load(null, 0, 0);
    }

    /**
     * 同步获取缩略图.
     *
     * @param width  如果宽度为0则不限制宽度,如果宽高都为0则使用原始大小.
     * @param height 如果高度为0则不限制高度,如果宽高都为0则使用原始大小.
     * @return Bitmap
     */
    public Bitmap load(int width, int height) {
        return this.load(null, width, height);
    }

    /**
     * 同步获取缩略图.
     *
     * @param image  未能加载图片时返回的默认位图.
     * @param width  如果宽度为0则不限制宽度,如果宽高都为0则使用原始大小.
     * @param height 如果高度为0则不限制高度,如果宽高都为0则使用原始大小.
     * @return Bitmap
     */
    public Bitmap load(Bitmap image, int width, int height) {
        // The labelled block lets each hit jump straight to the return. Memory is checked in RAM
        // and FILE mode, and the file only in FILE mode. NONE always downloads, yet still stores
        // the result in memory. Memory hits ignore width and height because the key is the URL
        // alone. File hits are neither resized nor rounded. An empty URL or failed download
        // returns the image argument unchanged.
        file_block:
        {
            if (TextUtils.isEmpty(url)) {
                break file_block;
            }
            if (cacheMode == CacheMode.RAM || cacheMode == CacheMode.FILE) {
                Bitmap cache = memoryCache.get(url);
                if (cache != null) {
                    image = cache;
                    break file_block;
                }
            }
            if (cacheMode == CacheMode.FILE) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap != null) {
                        if (cacheMode == CacheMode.RAM
                                || cacheMode == CacheMode.FILE) {
                            memoryCache.put(url, bitmap);
                        }
                        image = bitmap;
                        break file_block;
                    }
                }
            }
            Bitmap bitmap = BitmapUtils.downloadBitmap(url, width, height);
            if (bitmap != null) {
                if (roundRadius > 0) {
                    bitmap = BitmapUtils.roundCorners(bitmap, roundRadius);
                }
                // MemoryCache.put keeps an existing entry, so the first bitmap cached for a URL is
                // the one later callers receive.
                memoryCache.put(url, bitmap);
                image = bitmap;
            }
        }
        return image;
    }

    /**
     * 下载并保存原始完整图片.
     *
     * @return true:存储成功;false:存储失败.
     */
    public boolean saveToDisk() {
        return this.saveToDisk(0, 0);
    }

    /**
     * 下载并保存缩略图.
     *
     * @param width  如果宽度为0则不限制宽度,如果宽高都为0则使用原始大小.
     * @param height 如果高度为0则不限制高度,如果宽高都为0则使用原始大小.
     * @return true:存储成功;false:存储失败.
     */
    public boolean saveToDisk(int width, int height) {
        // An existing file counts as success without its contents being checked. Otherwise the
        // image is downloaded at the requested size, unrounded, and written through saveBitmap's
        // temp-file rename. The memory cache is not touched.
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            File sd_file = new File(filePath);
            if (!sd_file.exists()) {
                Bitmap bitmap = BitmapUtils.downloadBitmap(url, width, height);
                if (bitmap != null) {
                    result = BitmapUtils.saveBitmap(bitmap, filePath);
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 将imageView作为放置图片的容器,并返回绑定的任务,调用startLoad开始加载.
     *
     * @param imageView 放置图片的控件
     * @return 绑定该控件的加载任务
     */
    public LoadTask into(ImageView imageView) {
        return new LoadTask(imageView);
    }

    /**
     * 异步加载器.
     * <p/>
     * 在后台会先测试缓存地址,如果没有可用的存储,则会下载图片.
     * <p/>
     * 显示时如果控件的tag已绑定到其他地址,则不再执行显示图片的动作.
     */
    public class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * A weak reference lets the view be collected while the task is pending; each use rechecks
         * get() for null.
         */
        private WeakReference<ImageView> imageViewRef;
        private int placeholderRes;
        private Drawable placeholderDrawable;
        private Bitmap placeholderBitmap;
        private boolean attached = true;

        public LoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            // Tagging the view at construction lets showBitmap drop the result of an older task
            // whose view has since been bound to another URL.
            imageViewRef.get().setTag(url);
        }

        /**
         * 开始异步加载.
         */
        public void startLoad() {
            try {
                // Tasks run in parallel on AsyncTask's shared pool. Exceptions from execution,
                // such as starting the same task twice, are printed and swallowed.
                this.executeOnExecutor(THREAD_POOL_EXECUTOR,
                        (Void) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A value of 0 or below means no resource placeholder; returning this allows chaining
         * before startLoad.
         */
        public LoadTask setPlaceholder(int res) {
            this.placeholderRes = res;
            return this;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            return decodeInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        /**
         * Runs on a worker thread and returns null, so the placeholder shows, if the view is gone
         * or has no layout params. MATCH_PARENT and WRAP_CONTENT are negative, so they fall back
         * to the view's max size fields, which give 0 when unbounded. Example: 200 x WRAP_CONTENT
         * with no max height calls load(200, 0).
         */
        protected Bitmap decodeInBackground(Void... params) {
            if (imageViewRef.get() == null) {
                return null;
            }
            ViewGroup.LayoutParams lp = imageViewRef.get().getLayoutParams();
            if (lp == null) {
                return null;
            }
            // 优先使用布局参数中的尺寸,否则取控件的最大宽高.
            int width = lp.width;
            int height = lp.height;
            if (width <= 0) {
                width = BitmapUtils.getImageViewIntField(imageViewRef.get(), "mMaxWidth");
            }
            if (height <= 0) {
                height = BitmapUtils.getImageViewIntField(imageViewRef.get(), "mMaxHeight");
            }
            return load(width, height);
        }

        /**
         * Runs on the main thread with the background result. On null the placeholder is chosen in
         * this order: resource id, non-empty bitmap, drawable.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (imageViewRef.get() == null) {
                return;
            }
            if (!attached) {
                return;
            }
            if (imageViewRef.get().getTag() == null
                    || url.equals((String) imageViewRef.get().getTag())) {
                if (bitmap != null) {
                    imageViewRef.get().setImageBitmap(bitmap);
                } else {
                    if (placeholderRes > 0) {
                        imageViewRef.get().setImageResource(placeholderRes);
                    } else if (placeholderBitmap != null
                            && placeholderBitmap.getByteCount() > 0) {
                        imageViewRef.get().setImageBitmap(placeholderBitmap);
                    } else if (placeholderDrawable != null) {
                        imageViewRef.get().setImageDrawable(placeholderDrawable);
                    }
                }
                // PNG compression runs on its own thread to stay off the main thread. The
                // displayed bitmap, possibly downsampled and rounded, is the version later file
                // reads will return.
                if (cacheMode == CacheMode.FILE && bitmap != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        new Thread() {//在另一条线程写入磁盘.
                            @Override
                            public void run() {
                                BitmapUtils.saveBitmap(bitmap, filePath);
                                super.run();
                            }
                        }.start();
                    }
                }
            }
        }


    }
}
