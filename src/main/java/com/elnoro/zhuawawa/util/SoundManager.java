/*
 * Plays short effects through one lazily built SoundPool and music through one shared MediaPlayer,
 * both owned by a process-wide singleton. playSound loads a resource once, keeps its pool id in
 * soundIds, and plays it. playMusic points the player at a new asset and starts playback when
 * asynchronous preparation ends. Pool work is guarded by soundPoolLock and player work by
 * playerLock, and each getter creates its object on first use with a double check under the
 * matching lock.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音效管理器
 */
public class SoundManager {
    private static SoundManager instance;

    private final Object soundPoolLock = new Object();
    private final Object playerLock = new Object();

    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;

    private AtomicBoolean ready = new AtomicBoolean(false);
    private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (null == instance) {
            synchronized (SoundManager.class) {
                if (null == instance) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载音频文件
     */
    public int loadSound(Context context, int resId) {
        // Returns -1 when no pool exists. Otherwise it returns the id from SoundPool.load, which
        // is cached per resource id so the same resource is loaded only once.
        int soundId = -1;
        SoundPool sp = getSoundPool();
        if (null != sp) {
            synchronized (soundPoolLock) {
                if (!soundIds.containsKey(resId)) {
                    soundId = sp.load(context, resId, 0);
                    soundIds.put(resId, soundId);
                    try {
                        // SoundPool.load returns before decoding ends. This 500 ms sleep on a
                        // first load holds soundPoolLock, so it blocks the caller and every other
                        // pool user while the sample loads before playSound plays it.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        LogUtil.log("loadHint error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    soundId = soundIds.get(resId);
                }
            }
        }
        return soundId;
    }


    /**
     * 播放音频文件
     */
    public int playSound(Context context, int resId) {
        int soundId = loadSound(context, resId);
        if (soundId >= 0) {
            SoundPool sp = getSoundPool();
            if (null != sp) {
                synchronized (soundPoolLock) {
                    // Plays at full volume on both channels, with priority 0, no loop and normal
                    // rate.
                    sp.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        }
        return soundId;
    }

    /**
     * 播放音乐 和 音效
     */
    public void playMusic(AssetFileDescriptor afd, boolean loop) {
        MediaPlayer mp = getMediaPlayer();
        synchronized (playerLock) {
            if (null != mp) {
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // reset returns the player to its idle state, which setDataSource requires whether
                // or not a track was loaded before.
                mp.reset();
                try {
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mp.setLooping(loop);
                    mp.setOnPreparedListener(preparedListener);
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepareAsync returns at once. preparedListener starts playback at volume 0.6
                    // when preparation ends; any exception in this setup is only printed.
                    mp.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止背景音乐
     */
    public void stopMusic() {
        MediaPlayer mp = getMediaPlayer();
        if (null != mp) {
            synchronized (playerLock) {
                try {
                    // Any exception from stop or reset is caught and printed.
                    mp.stop();
                    mp.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取音频池
     */
    private SoundPool getSoundPool() {
        if (null == soundPool) {
            synchronized (soundPoolLock) {
                if (null == soundPool) {
                    // Both branches allow two simultaneous streams. From Lollipop on, the pool's
                    // attributes map to the alarm stream; before it, the pool uses the system
                    // stream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SoundPool.Builder builder = new SoundPool.Builder();
                        builder.setMaxStreams(2);
                        AudioAttributes.Builder audioAttributesBuilder =
                                new AudioAttributes.Builder();
                        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_ALARM);
                        AudioAttributes aa = audioAttributesBuilder.build();
                        builder.setAudioAttributes(aa);
                        soundPool = builder.build();
                    } else {
                        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
                    }
                }
            }
        }
        return soundPool;
    }

    /**
     * 获取音乐播放器
     */
    private MediaPlayer getMediaPlayer() {
        if (null == mediaPlayer) {
            synchronized (playerLock) {
                if (null == mediaPlayer) {
                    mediaPlayer = new MediaPlayer();
                }
            }
        }
        return mediaPlayer;
    }


    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                mediaPlayer.start();
                mediaPlayer.setVolume(0.6f, 0.6f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
