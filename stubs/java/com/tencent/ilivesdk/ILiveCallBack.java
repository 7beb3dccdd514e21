// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
