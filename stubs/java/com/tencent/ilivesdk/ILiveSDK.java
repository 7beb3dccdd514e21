// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.ilivesdk;

import android.content.Context;

/**
 * Records the SDK set-up. There is no video engine behind it: the AV context is a plain object
 * that exists once initSdk has run.
 */
public class ILiveSDK {

    private static ILiveSDK instance = null;

    private Context context;
    private int appId;
    private int accountType;
    private Object avContext;

    private ILiveSDK() {
    }

    public static ILiveSDK getInstance() {
        if (instance == null) {
            instance = new ILiveSDK();
        }
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.context = context;
        this.appId = appId;
        this.accountType = accountType;
        avContext = new Object();
    }

    /**
     * Null until initSdk has run.
     */
    public Object getAVContext() {
        return avContext;
    }
}
