/*
 * Shows a splash ImageView for four seconds, then hides it and starts background music. If a
 * preference says a server image is in use, the splash picture comes from a file cached in the
 * app's data folder. In the background the server is asked for the current image URL. When that
 * URL differs from the one stored, the image is downloaded, shown and written to that folder for
 * the next launch. The preferences "DefaultKey" and "image_url" carry this state between launches.
 */
package com.elnoro.zhuawawa.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.SoundManager;
import com.elnoro.zhuawawa.util.ImageLoader;
import com.elnoro.zhuawawa.util.PrefsUtil;
import com.elnoro.zhuawawa.util.TextUtil;

import bolts.Task;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class RefreshPresenter {
    /**
     * Built with no Looper argument, so it binds to the constructing thread. The presenter must be
     * created on the main thread for the view change in handleMessage to be legal.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is the only one sent, by showSplash.
                case 0:
                    imageView.setVisibility(View.GONE);
                    SoundManager.getInstance().playBgm1(context);
                    break;
            }
        }
    };
    private ImageLoader imageCache=new ImageLoader();
    private Context context;
    private ImageView imageView;
    public RefreshPresenter(Context context, ImageView imageView){
        this.context=context;
        this.imageView=imageView;
        // The splash timer starts on construction. initBackground and checkNetAndLoadImage return
        // this so they can be chained after it.
        showSplash();
    }
    private void showSplash() {
        if (imageView!=null) {
            imageView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(0,4000);
        }
    }
    /**
     * 先加载缓存图片
     */
    public RefreshPresenter initBackground(){
        // true, the default when never written, means keep the layout's own image. false is
        // written once the server has supplied a non-blank URL.
        boolean is= (boolean) PrefsUtil.getValue(context,"DefaultKey",true);
        Log.i("RefreshPresenter","initeBg--is=="+is);
        if (!is){
            // A missing or undecodable file gives null, leaving the view as it is.
            Bitmap bitmap=loadImage("welcome.jpg");
            Log.i("RefreshPresenter","onCreateAndNewIntent bitmap:"+(bitmap==null));
            if (bitmap!=null){
                Log.i("RefreshPresenter","initeBg--bg");
                imageView.setImageBitmap(bitmap);
            }
        }
        return this;
    }
    /**
     * 检测网络
     */
    public RefreshPresenter checkNetAndLoadImage() {
        Log.i("RefreshPresenter", "checkNetAndLoadImage");
        Task.call(new Callable() {
            @Override
            public Object call() throws Exception {
                return checkAndLoad();
            }
            public Boolean checkAndLoad() throws Exception {
                // Either check passing counts as online; offline does nothing and leaves both
                // preferences unchanged.
                if (isNetworkAvailable(context) || isWifiConnected(context)) {
                    String url = ApiService.getSpecialImageUrl("19");
                    Log.i("RefreshPresenter", "checkNetAndLoadImage--call--url==" + url);
                    if (url != null && !TextUtil.isEmpty(url.trim())) {
                        PrefsUtil.putValue(context, "DefaultKey", false);
                        String image_url = (String) PrefsUtil.getValue(context, "image_url", "");
                        Log.i("RefreshPresenter", "checkNetAndLoadImage--call--image_url==" + image_url);
                        // Same URL as last time: no download, since the file saved earlier is what
                        // initBackground reads.
                        if (image_url.equals(url)) {
                            return false;
                        }
                        PrefsUtil.putValue(context, "image_url", url);
                        // Runs on the background thread, which is why loadImageInto posts its view
                        // update.
                        loadImageInto(url, "welcome.jpg", imageView);
                    } else {
                        // A null or blank URL makes the next launch skip the cached file.
                        PrefsUtil.putValue(context, "DefaultKey", true);
                    }
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR);
        return this;
    }
    /**
     * 显式网络状态
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts as disabled, so a missing service or no active network reports offline.
        boolean disabled = true;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                disabled = !(networkInfo.isAvailable() && networkInfo.isConnected());
            }
        }
        return !disabled;
    }
    /**
     * 显式wifi状态
     */
    public boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Missing connection info counts as IP 0, that is, not connected.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        return wifiManager.isWifiEnabled() && ipAddress != 0;
    }
    /**
     * 加载图片
     */
    private Bitmap loadImage(String fileName) {
        Log.i("RefreshPresenter", "loadImage");
        Bitmap bm = null;
        FileInputStream is = null;
        // Same folder saveFile writes to. A missing file is caught silently and returns null.
        try {
            is = new FileInputStream("/data/data/" + ElnoroApplication.sPackageInfo.packageName + "/image/" + fileName);
            if (is != null) {
                // decodeStream returns null for data it cannot decode.
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }
    /** 图片保存 */
    public void saveFile(final Bitmap bm, final String fileName) {
        Log.i("RefreshPresenter", "saveFile");
        Task.call(new Callable() {
            @Override
            public Object call() throws Exception {
                return writeFile();
            }

            public Void writeFile() throws Exception {
                File folder = new File("/data/data/" + ElnoroApplication.sPackageInfo.packageName + "/image/");
                if (!folder.exists()) {
                    // Creates the image folder on first save.
                    folder.mkdirs();
                    Runtime.getRuntime().exec("chmod 777/data/data/image/");
                }
                File myCaptureFile = new File("/data/data/" + ElnoroApplication.sPackageInfo.packageName + "/image/" + fileName);
                Log.i("RefreshPresenter", "myCaptureFile:" + myCaptureFile.getPath());
                // Returns false if the file exists, but FileOutputStream truncates it anyway, so
                // the old image is overwritten.
                myCaptureFile.createNewFile();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                // The bitmap is written as lossless PNG even under a .jpg name. BitmapFactory
                // detects the format from the content, so loadImage still decodes it.
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                Log.i("RefreshPresenter", "bm:" + bm.getByteCount());
                bos.flush();
                bos.close();
                return null;
            }
        });
    }
    /**
     * 加载保存图片
     */
    private void loadImageInto(String url, final String fileName, final ImageView imageView) {
        // Two paths: a non-null return is both shown and saved, while the onLoaded path only
        // saves, so that image appears on the next launch. Both casts assume a BitmapDrawable.
        Drawable drawable = imageCache.load(url, new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                saveFile(bm, fileName);
            }
        });
        if (drawable != null) {
            final Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            // Called from the background network task, so the view is set on its own thread.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bm);
                }
            });
            // Saved so initBackground can show it on the next launch.
            saveFile(bm, fileName);
        }
    }
}
