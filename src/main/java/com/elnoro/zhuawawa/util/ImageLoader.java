/*
 * Loads drawables from URLs on a pool of five threads and keeps them in a map of soft references
 * keyed by URL. load answers at once from the map when the reference still holds a drawable.
 * Otherwise it submits download and returns null, and the drawable later reaches the LoadCallback
 * through a Handler on the thread that built the loader.
 */
package com.elnoro.zhuawawa.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public Map<String,SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    private final Handler handler = new Handler();

    public Drawable load(final String url,  final LoadCallback callback){
        if (cache.containsKey(url)) {
            SoftReference<Drawable> reference = cache.get(url);
            // A soft reference can be cleared under memory pressure, so an entry may exist yet
            // yield null; that case falls through to a new download.
            if (reference.get() != null) {
                return reference.get();
            }
        }
        // Nothing marks a URL as in flight, so two calls for the same uncached URL both download
        // it. If download throws, the task ends before the post and the callback does not run.
        executor.submit(new Runnable() {
            public void run()  {
                try {
                    final Drawable drawable = download(url);
                    //软引用
                    cache.put(url, new SoftReference<Drawable>(drawable));
                    handler.post(new Runnable() {
                        public void run(){
                            callback.onLoaded(drawable);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }
    //下载图片
    protected Drawable download(String url)  {
        try {
            URL u = new URL(url);
            InputStream in = u.openStream();
            return Drawable.createFromStream(in, "image.png");
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    public interface LoadCallback {
        void onLoaded(Drawable drawable);
    }
}
