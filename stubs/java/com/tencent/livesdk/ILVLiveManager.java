// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMUserProfile;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Records the room joined and the commands sent, and answers every call on the main thread.
 * Incoming room messages enter through deliverCustomCmd. When the system property server.url is
 * set, commands go to the stand-in server (POST /live/cmd {sender, dest, cmd, param}) and, from
 * joinRoom until quitRoom, it is polled every 300 ms (POST /live/poll {sender}); every message of an
 * answer's "messages" [{cmd, param, sender}] is delivered. One daemon thread does all network work,
 * so messages arrive in the server's order.
 */
public class ILVLiveManager {

    private static ILVLiveManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ILVLiveConfig.ILVLiveMsgListener msgListener;
    private AVRootView avRootView;
    private int roomId;
    private ILVCustomCmd lastSentCmd;
    private final ScheduledExecutorService net = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "live-net");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> poller;

    private ILVLiveManager() {
    }

    public static ILVLiveManager getInstance() {
        if (instance == null) {
            instance = new ILVLiveManager();
        }
        return instance;
    }

    public void init(ILVLiveConfig config) {
        msgListener = config.getLiveMsgListener();
    }

    public void setAvVideoView(AVRootView view) {
        avRootView = view;
    }

    /**
     * The option is ignored in this stub, so its room-disconnect listener is never called and no
     * camera, mic or video is started, unlike the SDK's join.
     */
    public void joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack<?> callBack) {
        this.roomId = roomId;
        synchronized (this) {
            // The server this process joined on: a poll never strays to a server set up later.
            String server = System.getProperty("server.url");
            if (poller == null && server != null) {
                poller = net.scheduleWithFixedDelay(() -> {
                    String me = ILiveLoginManager.getInstance().getMyUserId();
                    if (me != null) exchange(server, "/live/poll", "{\"sender\":" + JSONObject.quote(me) + "}");
                }, 0, 300, TimeUnit.MILLISECONDS);
            }
        }
        answerSuccess(callBack, null);
    }

    public void quitRoom(ILiveCallBack<?> callBack) {
        roomId = 0;
        synchronized (this) {
            if (poller != null) poller.cancel(false);
            poller = null;
        }
        answerSuccess(callBack, null);
    }

    public void sendOnlineCustomCmd(ILVCustomCmd cmd, ILiveCallBack<?> callBack) {
        lastSentCmd = cmd;
        String server = System.getProperty("server.url");
        // Without server.url the command is only kept as lastSentCmd and success is answered, and
        // nothing leaves the process.
        if (server == null) {
            answerSuccess(callBack, null);
            return;
        }
        String body = "{\"sender\":" + JSONObject.quote(String.valueOf(ILiveLoginManager.getInstance().getMyUserId()))
                + ",\"dest\":" + JSONObject.quote(String.valueOf(cmd.getDestId())) + ",\"cmd\":" + cmd.getCmd()
                + ",\"param\":" + JSONObject.quote(cmd.getParam() == null ? "" : cmd.getParam()) + "}";
        net.execute(() -> {
            if (exchange(server, "/live/cmd", body)) answerSuccess(callBack, null);
            else if (callBack != null) mainHandler.post(() -> callBack.onError("ILVLiveManager", -1, "send failed"));
        });
    }

    /** POSTs body to the server and delivers the messages of its answer; false on any failure. */
    private boolean exchange(String server, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            String answer;
            try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                answer = scanner.useDelimiter("\\A").next();
            }
            JSONArray messages = new JSONObject(answer).optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                deliverCustomCmd(m.getInt("cmd"), m.optString("param"), m.optString("sender"));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The role, autoCamera and autoMic are ignored in this stub and success is always answered,
     * while the SDK switches the account's role and can open its camera and mic.
     */
    public void upToVideoMember(String role, boolean autoCamera, boolean autoMic, ILiveCallBack<ILVChangeRoleRes> callBack) {
        answerSuccess(callBack, new ILVChangeRoleRes());
    }

    /**
     * The role is ignored in this stub and success is always answered with no role change, unlike
     * the SDK.
     */
    public void downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        answerSuccess(callBack, new ILVChangeRoleRes());
    }

    /**
     * Hands a room command from sender (cmd with its '#'-separated param) to the listener given to
     * init, on the main thread, as the live service delivers a C2C custom command.
     */
    public void deliverCustomCmd(int cmd, String param, final String sender) {
        final ILVCustomCmd customCmd = new ILVCustomCmd();
        customCmd.setCmd(cmd);
        customCmd.setParam(param == null ? "" : param);
        customCmd.setType(ILVText.ILVTextType.eC2CMsg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (msgListener != null) {
                    msgListener.onNewCustomMsg(customCmd, sender, new TIMUserProfile(sender));
                }
            }
        });
    }

    private <T> void answerSuccess(final ILiveCallBack<T> callBack, final T data) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(data);
            }
        });
    }
}
