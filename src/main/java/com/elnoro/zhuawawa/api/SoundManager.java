/*
 * A singleton facade over the util-package SoundManager, which has the same simple name.
 * Background music plays only when the "key_bgm_enable" preference is true (the default), and its
 * assets are opened through the application context. Short effects are played by raw resource id
 * and do not check that preference. release stops the music and is called from the Application's
 * onTerminate.
 */
package com.elnoro.zhuawawa.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;

public class SoundManager {

    private static SoundManager instance;

    private SoundManager() {}

    /**
     * Lazy, double-checked singleton.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    public void playBgm1(Context context) {
       playAsset(context, "bgm/bgm1.mp3");
    }

    public void playBgm2(Context context) {
        playAsset(context, "bgm/bgm2.mp3");
    }

    /**
     * The passed context is used only to read the preference. Nothing plays if music is disabled
     * or the asset name is null or empty, and a failure to open the asset is printed rather than
     * thrown.
     */
    public void playAsset(Context context, String asset) {
        try {
            if (isBgmEnabled(context)
                    && asset != null && asset.length() > 0) {
                AssetFileDescriptor afd = ElnoroApplication.getContext().getAssets().openFd(asset);
                com.elnoro.zhuawawa.util.SoundManager.getInstance().playMusic(afd, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        com.elnoro.zhuawawa.util.SoundManager.getInstance().stopMusic();
    }

    /**
     * Not gated by the music preference, so effects play even when background music is off.
     */
    public void playSound(int resId) {
        com.elnoro.zhuawawa.util.SoundManager.getInstance().playSound(ElnoroApplication.getContext(), resId);
    }

    public void playMove() {
        playSound(R.raw.move);
    }

    public void playReadyGo() {
        playSound(R.raw.readygo);
    }

    public void playResultFailed() {
        playSound(R.raw.result_failed);
    }

    public void playResultSucceed() {
        playSound(R.raw.result_succeed);
    }

    public void playTake() {
        playSound(R.raw.take);
    }

    public void playWhistle() {
        playSound(R.raw.whistle);
    }


    /**
     * commit writes synchronously, so isBgmEnabled sees the new value at once.
     */
    public void setBgmEnabled(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("pre_bgm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_bgm_enable", enable);
        editor.commit();
    }

    /**
     * Defaults to true, so music plays until it is explicitly disabled.
     */
    public boolean isBgmEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pre_bgm", Context.MODE_PRIVATE);
        return preferences.getBoolean("key_bgm_enable", true);
    }
}
