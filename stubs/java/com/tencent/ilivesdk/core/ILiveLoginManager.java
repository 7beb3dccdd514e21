// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

/**
 * Keeps the logged-in id (the player's live identity) and answers success on the main thread.
 */
public class ILiveLoginManager {

    private static ILiveLoginManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String myUserId;

    private ILiveLoginManager() {
    }

    public static ILiveLoginManager getInstance() {
        if (instance == null) {
            instance = new ILiveLoginManager();
        }
        return instance;
    }

    /** The id given to the last iLiveLogin (the player's live identity); null after logout. */
    public String getMyUserId() {
        return myUserId;
    }

    /**
     * The sig is ignored in this stub and onError is never called, while the SDK's login checks
     * the signature with the live service and can fail.
     */
    public void iLiveLogin(String id, String sig, ILiveCallBack<?> callBack) {
        myUserId = id;
        answerSuccess(callBack);
    }

    public void iLiveLogout(ILiveCallBack<?> callBack) {
        myUserId = null;
        answerSuccess(callBack);
    }

    private void answerSuccess(final ILiveCallBack<?> callBack) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(null);
            }
        });
    }
}
