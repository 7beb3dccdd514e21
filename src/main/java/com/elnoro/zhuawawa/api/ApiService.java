/*
 * Static wrappers for the claw-machine backend: each builds a JSON body, posts it (or sends a GET
 * for upgrade calls) through a fresh HttpClient, parses the reply with org.json and maps it into
 * bean objects, often replacing the matching rows cached through EntityDao. Login state is shared
 * through CountManager's mode (2 while wxLoginDo runs, 0 logged in, 4 guest, 3 failed) and through
 * the WXloginDoBean singleton, whose token most later calls send. Several calls poll that mode
 * with SystemClock.sleep, so every method here blocks and must run off the main thread. A non-200
 * code from the session-bound calls deletes the stored login and sets mode 3. A separate
 * background thread sends periodic heartbeats until stopped.
 */
package com.elnoro.zhuawawa.api;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.fc.base.db.EntityDao;
import com.fc.base.http.HttpClient;
import com.fc.base.http.HttpResponse;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.DialogInfoBean;
import com.elnoro.zhuawawa.bean.GameHistoryBean;
import com.elnoro.zhuawawa.bean.GameHistoryListBean;
import com.elnoro.zhuawawa.bean.HitBean;
import com.elnoro.zhuawawa.bean.Integral2coinsBean;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.LogicsticsBean;
import com.elnoro.zhuawawa.bean.MytoyBean;
import com.elnoro.zhuawawa.bean.MytoyListBean;
import com.elnoro.zhuawawa.bean.NoticeBean;
import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RankingBean;
import com.elnoro.zhuawawa.bean.RankingListBean;
import com.elnoro.zhuawawa.bean.RateBean;
import com.elnoro.zhuawawa.bean.RechargeBillBean;
import com.elnoro.zhuawawa.bean.RechargeBillListBean;
import com.elnoro.zhuawawa.bean.RechargeLeverBean;
import com.elnoro.zhuawawa.bean.RechargeLeverListBean;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.bean.RoomListBean;
import com.elnoro.zhuawawa.bean.RoomUserBean;
import com.elnoro.zhuawawa.bean.RoomUserlistBean;
import com.elnoro.zhuawawa.bean.ScoreToCoinBean;
import com.elnoro.zhuawawa.bean.SignBean;
import com.elnoro.zhuawawa.bean.SignBeans;
import com.elnoro.zhuawawa.bean.SigninBean;
import com.elnoro.zhuawawa.bean.SpecialBean;
import com.elnoro.zhuawawa.bean.SpecialDetailBean;
import com.elnoro.zhuawawa.bean.SpecialListBean;
import com.elnoro.zhuawawa.bean.UpdateBean;
import com.elnoro.zhuawawa.bean.UserInfoBean;
import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.callback.Refreshable;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.util.DeviceUtil;
import com.elnoro.zhuawawa.util.LogUtil;
import com.elnoro.zhuawawa.util.Md5Util;
import com.elnoro.zhuawawa.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds no instance state of its own; the only fields are static and are shared by every caller
 * and by the heartbeat thread.
 */
public class ApiService {

    /**
     * Cleared by stopHeartBeat and set by startHeartBeat; the heartbeat loop checks it only
     * between beats, so a stop takes effect when the current ten-minute sleep ends.
     */
    private static volatile boolean heartbeatRunning = false;
    // Each start bumps it; a heartbeat thread of an older start ends when it wakes.
    private static volatile int heartbeatGeneration = 0;

    /**
     * Static, so one listener serves the whole process; wxLoginDo calls its refresh after a
     * successful login.
     */
    private static Refreshable listener;

    /**
     * Although this is an instance method, it writes the static field, so the last instance to
     * call it decides who gets refreshed for everyone.
     */
    public void setListener(Refreshable listener){
        this.listener = listener;
    }

    /**
     * --------------------------登陆时获取微信信息----------------------------------------
     */
    public static LiveResultBean wxLoginDo(final Context context, String time, String loginId, String token) {
        // Resolves which credentials to use, signs and posts them, then copies the reply into the
        // WXloginDoBean singleton, persists it and sets the login mode; returns that singleton on
        // success and null on any failure.
        try{
            LogUtil.log("getWXloginDo--");
            WXLoginBean wxLoginBean = null;
            // Either value missing means the caller wants an automatic login, so credentials come
            // from the stored WXLoginBean row or, failing that, from a new guest registration.
            if (TextUtil.isEmpty(token) || TextUtil.isEmpty(loginId)){
                List<WXLoginBean> wlist = EntityDao.queryAll(context, WXLoginBean.class, false);
                LogUtil.log("ServiceHelper2 getWXloginDo  list.size() == " + wlist.size());
                if (wlist != null && wlist.size() > 0) {
                    WXLoginBean savedLogin = wlist.get(0);
                    LogUtil.log("getWXloginDo wlist.size() > 0 login_token==" + loginId);
                    // A stored guest row is not reused: a new guest registration runs, which also
                    // replaces the stored row, and its id and token are used for this login.
                    if (savedLogin.isGuest){
                        wxLoginBean = guestRegister(context);
                        token = wxLoginBean.login_token;
                        loginId =wxLoginBean.id;
                        LogUtil.log("getWXloginDo wxLoginBean.isGuest=ture login_token==" + loginId);
                    }else {
                        // A stored non-guest row supplies the id and token directly, and
                        // wxLoginBean stays null, so the mode set later will be 0 rather than 4.
                        token = savedLogin.login_token;
                        loginId =savedLogin.id;
                    }
                }else {
                    // No stored credentials at all: register as a guest so the login below always
                    // has an id and token to send.
                    wxLoginBean = guestRegister(context);
                    token = wxLoginBean.login_token;
                    loginId =wxLoginBean.id;
                }
            }

            LogUtil.log("ServiceHelper2 getWXloginDo  开始登陆");
            // Mode 2 marks a login in progress; getCoins and getRechargeLever spin while it holds,
            // and getUserInfo and getMytoyList wait until it becomes 0, 4 or 3.
            CountManager.getInstance().setMode(2);
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();

            // The signature is md5 of id, token, md5 of a fixed string, and time, concatenated in
            // that order; the same time value must go in the "time" field. For id "7", token
            // "abc", time "100", the hashed input is "7" + "abc" + md5(fixed) + "100".
            String sign = Md5Util.md5(loginId + token + Md5Util.md5("user321") + time);
            LogUtil.log("ServiceHelper2 getWXloginDo time==" + time);
            jasonPacket.put("id", loginId);
            jasonPacket.put("login_token", token);
            jasonPacket.put("time", time);
            jasonPacket.put("sign", sign);
            // Every call in this class sends channel 108 and the installed versionCode; getUpgrade
            // and reportUpgrade send the same values in the query string instead.
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            jasonPacket.put("uuid", DeviceUtil.getUniqueId(context));
            final String url = "https://service.clawgame.example/api/user/wxloginDo";
            // The response body is turned into a String; an empty string is treated below as a
            // failed login.
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                // A rejected login wipes the stored credentials and sets mode 3, which makes
                // callers waiting in getUserInfo or getMytoyList return null instead of waiting.
                if (code != 200) {
                    EntityDao.delete(context, WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    return null;
                }
                JSONObject data = jsonObject.getJSONObject("data");

                // The singleton fields written here, especially token, are what most other calls
                // read, so they must be filled before the mode leaves 2.
                WXloginDoBean.getInstance().userSig = data.getString("userSig");
                WXloginDoBean.getInstance().first_pay = data.getBoolean("first_pay");
                WXloginDoBean.getInstance().token = data.getString("token");
                WXloginDoBean.getInstance().id = data.getString("id");
                WXloginDoBean.getInstance().nickname = data.getString("nickname");
                WXloginDoBean.getInstance().headimg = data.getString("headimg");
                WXloginDoBean.getInstance().coins = data.getString("coins");
                WXloginDoBean.getInstance().score = data.getString("score");
                WXloginDoBean.getInstance().addr_qr = data.getString("addr_qr");
                WXloginDoBean.getInstance().mytoy_total = data.getString("mytoy_total");

                // The login reward values go into static application fields rather than the bean;
                // a missing "login_gift" object throws and ends the login with null.
                ElnoroApplication.wx_login_coins = data.getInt("wx_login_coins");
                JSONObject loginGift = data.getJSONObject("login_gift");
                ElnoroApplication.login_gift_coins = loginGift.getInt("coins");

                JSONObject addr = data.getJSONObject("addr");
                // Address fields come from a nested "addr" object, which must exist or the whole
                // login fails in the catch below.
                WXloginDoBean.getInstance().addrBean.name = addr.getString("name");
                WXloginDoBean.getInstance().addrBean.phone = addr.getString("phone");
                WXloginDoBean.getInstance().addrBean.address = addr.getString("address") == null ? "" : addr.getString("address");

                // Keeps exactly one persisted WXloginDoBean row: any existing row is deleted
                // before the singleton is inserted.
                List<WXloginDoBean> wlist = EntityDao.queryAll(ElnoroApplication.getContext(), WXloginDoBean.class, false);
                if (wlist != null && wlist.size() > 0) {
                    EntityDao.delete(ElnoroApplication.getContext(), WXloginDoBean.class, false);
                    EntityDao.insert(ElnoroApplication.getContext(), WXloginDoBean.getInstance(), false);
                } else {
                    EntityDao.insert(ElnoroApplication.getContext(), WXloginDoBean.getInstance(), false);
                }
                // wxLoginBean is non-null only when guestRegister ran in this call, so mode 4
                // means this call logged in a fresh guest; credentials passed in or read from a
                // stored account give mode 0.
                if (wxLoginBean != null && wxLoginBean.isGuest) {
                    CountManager.getInstance().setMode(4);
                    LogUtil.log("getWXloginDo  游客模式");
                }else {
                    CountManager.getInstance().setMode(0);
                    LogUtil.log("getWXloginDo  正常登陆");
                }

                Log.i("ServiceHelper2", "getWXloginDo--loginonSuccess==" + listener);
                // Refresh fires only after the mode has been set, so a listener that reads the
                // mode sees the final login state.
                if(null != listener){
                    Log.i("ServiceHelper2", "getWXloginDo--success");
                    listener.refresh();
                }
                return WXloginDoBean.getInstance();
            } else {
                // An empty reply is handled like a rejected login: stored credentials are dropped
                // and the mode becomes 3.
                LogUtil.log("getWXloginDo  未登录");
                EntityDao.delete(context, WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
            }
        }catch (Exception e){
            // Any exception, such as a missing JSON key or a network error, is only logged; the
            // method then returns null without changing the mode.
            e.printStackTrace();
            LogUtil.log("ServiceHelper2 getWXloginDo catch");
            LogUtil.log("ServiceHelper2 getWXloginDo  未登录");
        }
        return null;
    }

    /**
     * --------------------------获取用户信息----------------------------------------
     */
    public static LiveResultBean getUserInfo() {
        // Refreshes the profile fields of the WXloginDoBean singleton from the server once a login
        // has finished, and returns that same singleton.
        LogUtil.log("ServiceHelper2 LoginStat==" + CountManager.getInstance().getMode());
        // wait until logged in as user (0) or guest (4); a failed login (3) returns null
        while (!(CountManager.getInstance().getMode() == 0 || CountManager.getInstance().getMode() == 4)){
            if (CountManager.getInstance().getMode() == 3) {
                return null;
            }
            SystemClock.sleep(100);
        }
        LogUtil.log("ServiceHelper2 LoginStat==" + CountManager.getInstance().getMode());
        WXloginDoBean infoBean = null;
        HttpClient httpClient = new HttpClient();
        final JSONObject jasonPacket = new JSONObject();

        try {
            // Sends the token stored by wxLoginDo, which is why the wait above has to finish
            // first.
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/info";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2 getInfo body==" + body);
            if (!TextUtils.isEmpty(body)) {

                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                // A rejected token logs the session out: stored login deleted, mode 3, null
                // returned.
                if (code != 200) {
                    EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    return null;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // Only profile, balance and address fields are refreshed; token and userSig stay
                // as wxLoginDo set them.
                WXloginDoBean.getInstance().id = data.getString("id");
                WXloginDoBean.getInstance().first_pay = data.getBoolean("first_pay");
                WXloginDoBean.getInstance().nickname = data.getString("nickname");
                WXloginDoBean.getInstance().headimg = data.getString("headimg");
                WXloginDoBean.getInstance().coins = data.getString("coins");
                WXloginDoBean.getInstance().score = data.getString("score");
                WXloginDoBean.getInstance().addr_qr = data.getString("addr_qr");
                WXloginDoBean.getInstance().mytoy_total = data.getString("mytoy_total");

                JSONObject addr = data.getJSONObject("addr");
                WXloginDoBean.getInstance().addrBean.name = addr.getString("name");
                WXloginDoBean.getInstance().addrBean.phone = addr.getString("phone");
                WXloginDoBean.getInstance().addrBean.address = addr.getString("address");
                // The returned object is the shared singleton itself, so later calls that write to
                // it change what this caller holds.
                infoBean = WXloginDoBean.getInstance();
            } else {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
        } catch (Exception e) {
            // On an exception infoBean is still null, so the caller gets null and the mode stays
            // as it was.
            e.printStackTrace();
        }
        return infoBean;
    }

    /**
     * --------------------------获取用户币数量----------------------------------------
     */

    public static CoinsBean getCoins(String token) {
        // Fetches the coin and score balance for the given token, writes it into the singleton and
        // into a single cached CoinsBean row, and returns the new bean or null.
        CoinsBean coinsBean = null;
        try
        {
            // Waits only while a login is in progress; unlike getUserInfo it also proceeds in mode
            // 3, sending whatever token the caller passed.
            while (CountManager.getInstance().getMode() == 2){
                SystemClock.sleep(100);
            }
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/coins";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("getCoins: body==" + body);
            // An empty reply is treated like an invalid session: stored login deleted and mode 3.
            if (TextUtils.isEmpty(body)) {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.getInt("code");
            if (code != 200) {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            // Both values are kept as strings; the singleton and the returned bean get the same
            // values so the UI and the cache agree.
            WXloginDoBean.getInstance().coins = data.getString("coins");
            WXloginDoBean.getInstance().score = data.getString("score");
            CoinsBean newBean = new CoinsBean();
            newBean.coins = data.getString("coins");
            newBean.score = data.getString("score");

            LogUtil.log("getCoins: coins==" + WXloginDoBean.getInstance().coins + "--score==" + WXloginDoBean.getInstance().score);
            // Delete-then-insert keeps at most one cached CoinsBean row.
            EntityDao.delete(ElnoroApplication.getContext(), CoinsBean.class, false);
            EntityDao.insert(ElnoroApplication.getContext(), newBean, false);
            coinsBean = newBean;
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2 getCoins catch");
            e.printStackTrace();
        }
        return coinsBean;
    }

    /**
     * --------------------------获取娃娃机房间列表----------------------------------------
     */
    public static LiveResultBean getRoomList(final Context context) {

        // Fetches the public room list (no token) and replaces the cached RoomBean rows with it;
        // returns the list or null.
        HttpClient httpClient = null;
        JSONObject jasonPacket = null;
        RoomListBean infoBean = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            LogUtil.log("getRoomList jasonPacket==" + jasonPacket);
            final String url = "https://service.clawgame.example/api/user/roomList";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("getRoomList body==" + body);
            JSONObject jsonObject;
            // Unlike the session calls, there is no "code" check: the "data" array is read
            // directly, and a missing array throws and returns null.
            if (!TextUtils.isEmpty(body)) {
                jsonObject = new JSONObject(body);
                RoomListBean listBean = new RoomListBean();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The cache is cleared before parsing, so if an item fails to parse, the cache
                // keeps only the rooms inserted before it while the method returns null.
                EntityDao.delete(ElnoroApplication.getContext(), RoomBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    RoomBean roomBean = new RoomBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    roomBean.roomid = item.getString("tx_room_id");
                    // optString gives an empty string when "hostid" is missing; every other field
                    // uses getString and aborts the whole list if absent.
                    roomBean.hostid = item.optString("hostid");
                    roomBean.title = item.getString("title");
                    roomBean.cover = item.getString("cover");
                    roomBean.state = item.getString("state");
                    roomBean.price = item.getString("price");
                    roomBean.vm_roomid = item.getString("vm_room_id");
                    listBean.roomBeans.add(roomBean);
                    EntityDao.insert(ElnoroApplication.getContext(), roomBean, false);
                }
                infoBean = listBean;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoBean;
    }

    /**
     * --------------------------退出房间，上报后台----------------------------------------
     */

    public static String reportExit(final Context context, String roomid) {

        // Tells the server the user left the given room; the reply is only logged, and the method
        // returns null in every case.
        HttpClient httpClient = null;
        JSONObject jasonPacket = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("room_id", roomid);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/reportExit";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2 reportExit body==" + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * --------------------------获取房间信息----------------------------------------
     */
    public static LiveResultBean getRoomInfo(final Context context, String roomid) {

        // Fetches one room's details (price, cover, prize toy, images) and its user, queue and
        // winner lists; returns null on a rejected session, an empty reply or any parse error.
        RoomUserlistBean roomUserlistBean = null;
        try{
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("roomid", roomid);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/getRoominfo";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2 getRoomInfo body==" + body);
            if (!TextUtils.isEmpty(body)) {

                // The bean is built before the code check, but a non-200 code still discards it
                // and returns null.
                roomUserlistBean = new RoomUserlistBean();
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                if (code != 200) {
                    EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    return null;
                }
                // This endpoint puts its payload under "message" rather than "data" as the other
                // calls do.
                JSONObject message = jsonObject.getJSONObject("message");
                roomUserlistBean.price = message.getInt("price");
                roomUserlistBean.cover = message.getString("cover");
                JSONArray users = message.getJSONArray("userlist");
                JSONArray queue = message.getJSONArray("queue");
                JSONArray hitlist = message.getJSONArray("hitlist");
                JSONObject toy = message.getJSONObject("toy");
                roomUserlistBean.toy_cover = toy.getString("cover");
                roomUserlistBean.toy_note = toy.getString("note");
                roomUserlistBean.toy_title = toy.getString("title");
                // The toy's "images" array is read as plain strings; any non-string element throws
                // ClassCastException, which the catch turns into a null result.
                JSONArray imageslist = toy.getJSONArray("images");
                for (int i = 0; i < users.length(); i++) {
                    RoomUserBean roomUserBean = new RoomUserBean();
                    JSONObject item = users.getJSONObject(i);
                    roomUserBean.id = item.getString("id");
                    roomUserBean.headimg = item.getString("headimg");
                    roomUserBean.nickname = item.getString("nickname");
                    roomUserlistBean.userlist.add(roomUserBean);
                }
                // Queue entries carry a "seq" int in addition to the user fields; it is read as
                // given, without sorting.
                for (int i = 0; i < queue.length(); i++) {
                    RoomUserBean roomUserBean = new RoomUserBean();
                    JSONObject item = queue.getJSONObject(i);
                    roomUserBean.id = item.getString("id");
                    roomUserBean.headimg = item.getString("headimg");
                    roomUserBean.nickname = item.getString("nickname");
                    roomUserBean.seq = item.getInt("seq");
                    roomUserlistBean.queue.add(roomUserBean);
                }
                // Winner entries add a "hitdate" string; it is stored as given, without parsing.
                for (int i = 0; i < hitlist.length(); i++) {
                    HitBean relationBean = new HitBean();
                    JSONObject item = hitlist.getJSONObject(i);
                    relationBean.id = item.getString("id");
                    relationBean.headimg = item.getString("headimg");
                    relationBean.nickname = item.getString("nickname");
                    relationBean.hitdate = item.getString("hitdate");
                    roomUserlistBean.hitlist.add(relationBean);
                }
                for (int i = 0; i < imageslist.length(); i++) {
                    String image = (String) imageslist.get(i);
                    roomUserlistBean.imageslist.add(image);
                }
                LogUtil.log("getRoomInfo roomUserlistBean ==" + roomUserlistBean);
                return roomUserlistBean;
            } else {
                // An empty reply counts as a lost session, as in the other token-bound calls.
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2 getRoomInfo catch");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * --------------------------获取充值等级列表----------------------------------------
     */
    public static RechargeLeverListBean getRechargeLever(String token) {
        // Fetches the recharge tiers for the given token and replaces the cached RechargeLeverBean
        // rows; returns the list, an empty list when "data" is null, or null on failure.
        RechargeLeverListBean infoBean = null;
        try {
            // Same login-in-progress wait as getCoins: only mode 2 blocks.
            while (CountManager.getInstance().getMode() == 2){
                SystemClock.sleep(100);
            }
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/rechargeLever";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("rechargeLever--body==" + body);
            if (TextUtils.isEmpty(body)) {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.getInt("code");
            if (code != 200) {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
            JSONArray jsonArray = null;
            // A JSON null "data" means there are no tiers: an empty list is returned and the
            // cached tiers are left untouched, so callers can tell "none" (empty list) from
            // failure (null).
            if (jsonObject.isNull("data")) {
                return new RechargeLeverListBean();
            }

            jsonArray = jsonObject.getJSONArray("data");
            RechargeLeverListBean listBean = new RechargeLeverListBean();
            EntityDao.delete(ElnoroApplication.getContext(), RechargeLeverBean.class, false);
            for (int i = 0; i < jsonArray.length(); i++) {
                RechargeLeverBean leverBean = new RechargeLeverBean();
                JSONObject item = jsonArray.getJSONObject(i);
                leverBean.leverid = item.getString("id");
                leverBean.title = item.getString("title");
                // The tier's "price" is stored in the field named rmb.
                leverBean.rmb = item.getString("price");
                leverBean.qrurl = item.getString("qrurl");
                listBean.rechargeLeverBeans.add(leverBean);
                EntityDao.insert(ElnoroApplication.getContext(), leverBean, false);
            }
            infoBean = listBean;
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2 rechargeLever catch");
            e.printStackTrace();
        }
        return infoBean;
    }

    /**
     * --------------------------娃娃奖品列表----------------------------------------
     */
    public static MytoyListBean getMytoyList(String url, String token) {

        // Fetches the user's won toys from a caller-supplied url, plus the total count and
        // post_coins value; replaces the cached MytoyBean rows.
        HttpClient httpClient = null;
        MytoyListBean mytoyListBean = null;
        JSONObject jasonPacket = null;
        LogUtil.log("getMytoyList: url==" + url);
        // wait until logged in as user (0) or guest (4); a failed login (3) returns null
        while (!(CountManager.getInstance().getMode() == 0 || CountManager.getInstance().getMode() == 4)){
            if (CountManager.getInstance().getMode() == 3) {
                return null;
            }
            SystemClock.sleep(100);
        }
        httpClient = new HttpClient();
        jasonPacket = new JSONObject();
        try {
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("getMytoyList: body==" + body);
            // listBean is created before the body check but is returned only after every item has
            // parsed.
            MytoyListBean listBean = new MytoyListBean();
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                if (code != 200) {
                    EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    return null;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // total and post_coins are read from the "data" object before the list; a missing
                // key ends the call with null before the cache is touched.
                listBean.total = data.getInt("total");
                listBean.post_coins = data.getInt("post_coins");
                JSONArray jsonArray = data.getJSONArray("list");
                // The cache is cleared just before the items are inserted, so a parse error
                // partway leaves a partial cache and a null result.
                EntityDao.delete(ElnoroApplication.getContext(), MytoyBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    MytoyBean mytoyBean = new MytoyBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    mytoyBean.toyid = item.getString("id");
                    mytoyBean.orderid = item.getString("order_no");
                    mytoyBean.title = item.getString("title");
                    mytoyBean.state = item.getInt("state");
                    // The server's "score" for each toy is stored in the field named tointegral.
                    mytoyBean.tointegral = item.getString("score");
                    mytoyBean.cover = item.getString("cover");
                    listBean.mytoyBeans.add(mytoyBean);
                    EntityDao.insert(ElnoroApplication.getContext(), mytoyBean, false);
                }
                mytoyListBean = listBean;

            } else {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2 getMytoyList catch");
            e.printStackTrace();
        }
        return mytoyListBean;
    }


    /**
     * --------------------------娃娃转多少分----------------------------------------
     */
    public static boolean toyToIntegral(String token, String id, String comment) {
        // Asks the server to convert one won toy into score; returns true only when the code is
        // 200, and false for 2121, for any other code, an empty reply or an exception.
        boolean isUpdate = false;
        LogUtil.log("toy2integral");
        try {
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();

            jasonPacket.put("token", token);
            jasonPacket.put("id", id);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/toy2score";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {
                LogUtil.log("toy2integral--body==" + body);
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                // The 2121 branch sets the same value the flag already holds, so every non-200
                // code gives false.
                if (200 == code) {
                    isUpdate = true;
                } else if (2121 == code) {
                    isUpdate = false;
                }
                LogUtil.log("toy2integral--isTrue==" + isUpdate);
                return isUpdate;
            }
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2 toy2integral catch");
            e.printStackTrace();
        }
        return isUpdate;

    }

    /**
     * --------------------------发货----------------------------------------
     */
    public static int postToy(String token, JSONArray id) {
        // Requests delivery of the toys whose ids are in the JSON array; returns the server's code
        // as is, or 0 when the reply is empty or anything throws.
        int intReturn = 0;
        LogUtil.log("getToy");
        try {
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();

            jasonPacket.put("token", token);
            // The array is put as a nested JSON array under "id", not as a joined string.
            jasonPacket.put("id", id);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/toypost";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();

            if (!TextUtils.isEmpty(body)) {
                LogUtil.log("getToy--body==" + body);
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                // Callers must interpret the raw code themselves; 0 never comes from a parsed
                // reply unless the server sends it.
                intReturn = code;
                LogUtil.log("getToy--isTrue==" + intReturn);
                return intReturn;
            }
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2 getToy catch");
            e.printStackTrace();
        }

        return intReturn;
    }

    /**
     * --------------------------签到----------------------------------------
     */
    public static SigninBean signIn(Context context) {
        // Performs the daily sign-in with the singleton's token and returns the resulting state
        // and scores, or null unless the code is 200.
        SigninBean signinBean = null;
        try {
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/signin";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {
                Log.i("ServiceHelper2", "signin--body==" + body);
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                if (200 == code) {
                    SigninBean bean = new SigninBean();
                    JSONObject data = jsonObject.getJSONObject("data");
                    bean.state = data.getInt("state");
                    // "score_plus" is stored in integral_plush and "score" in integral.
                    bean.integral_plush = data.getInt("score_plus");
                    bean.integral = data.getInt("score");
                    signinBean = bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signinBean;
    }

    /**
     * --------------------------积分转币----------------------------------------
     */
    public static Integral2coinsBean scoreToCoins(Context context, String token, int integral) {
        // Converts the given amount of score to coins for the token and returns the new score and
        // coin balances, or null on an empty reply or error.
        Integral2coinsBean infoBean = null;
        try {
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", token);
            jasonPacket.put("score", integral);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/score2coins";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {

                LogUtil.log("integral2coins--body==" + body);

                // There is no "code" check: a reply with a "data" object carrying "score" and
                // "coins" is treated as success.
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                Integral2coinsBean bean = new Integral2coinsBean();
                bean.score = data.getInt("score");
                bean.coins = data.getInt("coins");
                LogUtil.log("integral2coins--coin_plus==" + bean.coins_plus + "---coins==" + bean.coins);
                infoBean = bean;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoBean;
    }

    /**
     * --------------------------积分转币汇率----------------------------------------
     */
    public static RateBean getRate() {
        // Fetches the score-to-coin rate and the list of fixed conversion options; returns null on
        // an empty reply or any missing key.
        RateBean infoBean = null;
        try {
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/score2coins/rate";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {

                LogUtil.log("getRate--body==" + body);
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                RateBean bean = new RateBean();
                // "rate" is read as a double; the list options below are whole-number score and
                // coin pairs.
                bean.setRate(data.getDouble("rate"));
                JSONArray jsonArray = data.getJSONArray("list");
                List<ScoreToCoinBean> scoreToCoinBeans = new ArrayList<ScoreToCoinBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ScoreToCoinBean coinBean = new ScoreToCoinBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    coinBean.coins = item.getInt("coins");
                    coinBean.score = item.getInt("score");
                    scoreToCoinBeans.add(coinBean);
                }
                bean.setList(scoreToCoinBeans);
                infoBean = bean;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoBean;
    }

    /**
     * --------------------------获取首页公告----------------------------------------
     */

    public static LiveResultBean getNotices(Context context) {
        // Fetches the public home-page notices (no token) and replaces the cached NoticeBean rows;
        // returns the list or null.
        NoticeListBean noticeListBean = null;
        try {
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);

            final String url = "https://service.clawgame.example/api/user/notice";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {

                JSONObject jsonObject = new JSONObject(body);
                NoticeListBean listBean = new NoticeListBean();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // As in getRoomList, the cache is cleared before parsing, so a bad item leaves
                // only earlier notices cached.
                EntityDao.delete(ElnoroApplication.getContext(), NoticeBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    NoticeBean noticeBean = new NoticeBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    noticeBean.noticeid = item.getString("id");
                    noticeBean.content = item.getString("content");
                    listBean.noticeBeans.add(noticeBean);
                    EntityDao.insert(ElnoroApplication.getContext(), noticeBean, false);
                }
                noticeListBean = listBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noticeListBean;
    }

    /**
     * --------------------------专题列表----------------------------------------
     */
    public static SpecialListBean getSpecials(Context context) {
        // Fetches the public special-topic list and replaces the cached SpecialBean rows; returns
        // the list or null on an empty reply or parse error.
        SpecialListBean specialListBean = null;
        try {
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/special";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            Log.i("ServiceHelper2", "ServiceHelper2 special--body==" + body);
            if (!TextUtils.isEmpty(body)) {

                JSONObject jsonObject = new JSONObject(body);
                SpecialListBean listBean = new SpecialListBean();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                EntityDao.delete(ElnoroApplication.getContext(), SpecialBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SpecialBean specialBean = new SpecialBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    specialBean.specialid = item.getString("id");
                    specialBean.title = item.getString("title");
                    specialBean.action = item.getString("action");
                    specialBean.type = item.getInt("type");
                    specialBean.pic = item.getString("pic");
                    specialBean.invl_day = item.getInt("invl_day");
                    // "seq" is kept as a string here, while getDialogInfos parses the same field
                    // into an Integer.
                    specialBean.seq = item.getString("seq");
                    listBean.specialBeans.add(specialBean);
                    EntityDao.insert(ElnoroApplication.getContext(), specialBean, false);
                }
                specialListBean = listBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return specialListBean;
    }

    /**
     * Reads the special-topic endpoint with type 0 for dialog configuration, without channel or
     * version fields; nothing is cached.
     */
    public static List<DialogInfoBean> getDialogInfos(Context context) {
        List<DialogInfoBean> infoBeanList = new ArrayList<>();
        try {
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("type", 0);
            final String url = "https://service.clawgame.example/api/user/special";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            Log.i("ServiceHelper2", "ServiceHelper2--getDialogConfigInfo--body==" + body);
            // An empty reply returns null, but an exception returns the list built so far, so
            // callers get null, an empty list or a partial list.
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            JSONObject json = new JSONObject(body);
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                DialogInfoBean specialBean = new DialogInfoBean();
                JSONObject item = jsonArray.getJSONObject(i);
                specialBean.id = item.getString("id");
                specialBean.title = item.getString("title");
                specialBean.action = item.getString("action");
                specialBean.type = item.getInt("type");
                specialBean.pic = item.getString("pic");
                specialBean.invl_day = "" + item.getInt("invl_day");
                // seq arrives as a string and is parsed with Integer.valueOf; a non-numeric value
                // throws and stops the loop, leaving only earlier items in the list.
                specialBean.seq = Integer.valueOf(item.getString("seq"));
                specialBean.updated_at = item.getString("updated_at");
                infoBeanList.add(specialBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoBeanList;
    }

    /**
     * --------------------------获取专题资讯网页----------------------------------------
     */
    public static String getSpecialHtml(int id) {
        // Fetches the HTML of one special topic; returns null on an empty reply or exception, and
        // the empty string when the html value is null.
        String html = null;
        try {
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("id", id);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/special/detail";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {
                // Logs the whole reply, including the HTML, under the tag used throughout this
                // class.
                Log.i("ServiceHelper2", "getLoadHtml--id==" + id + "--body==" + body);
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                html = data == null ? "" : data.getString("html");
                if (html == null) return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * --------------------------获取专题图片地址----------------------------------------
     */
    public static String getSpecialPic(int id) {
        // Same endpoint as getSpecialHtml but returns the "pic" value; the result is null for an
        // empty reply and the empty string when an exception occurs, since pic starts as "".
        String pic = "";
        try {
            HttpClient httpClient = new HttpClient();
            JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("id", id);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/special/detail";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtils.isEmpty(body)) {
                Log.i("ServiceHelper2", "getChargeTip--id==" + id + "--body==" + body);
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                pic = data == null ? "" : data.getString("pic");
                if (pic == null) return "";
            } else {
                // Only this branch yields null, which separates "no reply" from the empty string
                // returned on a parse error.
                pic = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pic;

    }

    /**
     * --------------------------升级----------------------------------------
     */
    public static UpdateBean getUpgrade(Context context, String packagename, int version) {

        // Asks the portal for an upgrade via GET, passing MAC address, channel, current version
        // code and package name; returns the upgrade details only when "ret" is 0, otherwise null.
        UpdateBean updateBean = null;
        try {
            HttpClient httpClient = new HttpClient();
            // The values are formatted straight into the query string; any of them holding a
            // character such as & or = changes the query.
            final String url = "https://portal.clawgame.example/api/app/getUpgrade?" +
                    String.format("mac=%s&channel_id=%s&version_code=%s&package=%s", DeviceUtil.getMacAddress(context), "108", version + "", packagename);
            LogUtil.log("ServiceHelper2 update BuildConfig.CHANNEL_VALUE==108");
            LogUtil.log("ServiceHelper2 update format==" + url);
            String body = httpClient.get(url).getBody().toString();
            Log.i("ServiceHelper2", "update--body==" + body);
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                int ret = jsonObject.getInt("ret");
                UpdateBean bean = new UpdateBean();
                if (ret == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    bean.version = data.getString("version_name");
                    bean.version_code = data.getInt("version_code");
                    bean.path = data.getString("download_url");
                    bean.description = data.getString("description");
                    // is_force is an int flag copied as given; whether it forces the update is
                    // decided by the caller.
                    bean.is_force = data.getInt("is_force");
                    updateBean = bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateBean;
    }

    /**
     * --------------------------升级上报----------------------------------------
     */
    public static boolean reportUpgrade(Context context, int state) {
        // Reports an upgrade state for this installed package via GET; returns true only when the
        // portal answers with "ret" 0.
        boolean isUpdate = false;
        try {
            HttpClient httpClient = new HttpClient();
            // Unlike getUpgrade, version name, version code and package come from the running app
            // rather than from parameters.
            final String url = "https://portal.clawgame.example/api/app/reportUpgradeTask?" +
                    String.format("mac=%s&version_name=%s&version_code=%s&package=%s&state=%s", DeviceUtil.getMacAddress(context),
                            ElnoroApplication.sPackageInfo.versionName, ElnoroApplication.sPackageInfo.versionCode + "", context.getPackageName(), state + "");
            LogUtil.log("updateReport--format==" + url);
            String body = httpClient.get(url).getBody().toString();
            Log.i("ServiceHelper2", "updateReport--body==" + body);
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    isUpdate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * --------------------------排行----------------------------------------
     */
    public static RankingListBean getRankings() {

        // Fetches the public leaderboard and replaces the cached RankingBean rows; returns the
        // list, or null on an empty reply or any parse error.
        HttpClient httpClient = null;
        RankingListBean infoBean = null;
        JSONObject jasonPacket = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/top";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("getRankingList response : " + body);
            if (!TextUtils.isEmpty(body)) {

                JSONObject jsonObject = new JSONObject(body);
                infoBean = new RankingListBean();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                EntityDao.delete(ElnoroApplication.getContext(), RankingBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    RankingBean rankingBean = new RankingBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    rankingBean.id = item.getString("id");
                    rankingBean.seq = item.getString("seq");
                    rankingBean.headimg = item.getString("headimg");
                    rankingBean.nickname = item.getString("nickname");
                    // toycount arrives as an int and is stored as its decimal string, for example
                    // 12 becomes "12".
                    rankingBean.toycount = item.getInt("toycount") + "";
                    rankingBean.integral = item.getString("score");
                    infoBean.rankingBeans.add(rankingBean);
                    EntityDao.insert(ElnoroApplication.getContext(), rankingBean, false);

                }
                return infoBean;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * --------------------------充值账单----------------------------------------
     */
    public static RechargeBillListBean getRechargeBills() {

        // Fetches the user's recharge records with the singleton's token and replaces the cached
        // RechargeBillBean rows; a rejected code or empty reply logs the session out.
        HttpClient httpClient = null;
        RechargeBillListBean infoBean = null;
        JSONObject jasonPacket = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/rechargelog";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("RechargeBillListBean response : " + body);
            if (!TextUtils.isEmpty(body)) {

                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                if (code != 200) {
                    EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    return null;
                }
                RechargeBillListBean listBean = new RechargeBillListBean();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                EntityDao.delete(ElnoroApplication.getContext(), RechargeBillBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    RechargeBillBean billBean = new RechargeBillBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    billBean.id = item.getString("id");
                    billBean.price = item.getString("price");
                    // coins, state and pay_type are ints; price and datetime stay as strings as
                    // the server sends them.
                    billBean.coins = item.getInt("coins");
                    billBean.state = item.getInt("state");
                    billBean.pay_type = item.getInt("pay_type");
                    billBean.datetime = item.getString("datetime");
                    listBean.rechargeBillBeans.add(billBean);
                    EntityDao.insert(ElnoroApplication.getContext(), billBean, false);

                }
                infoBean = listBean;
            } else {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoBean;
    }

    /**
     * --------------------------游戏记录列表----------------------------------------
     */
    public static LiveResultBean getGameHistory() {

        // Fetches the user's play records, sending both the user id and token from the singleton,
        // and replaces the cached GameHistoryBean rows.
        GameHistoryListBean historyListBean = null;
        HttpClient httpClient = new HttpClient();
        JSONObject jasonPacket = new JSONObject();

        try {
            jasonPacket.put("id", WXloginDoBean.getInstance().id);
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/gamehistory";
            HttpResponse httpResponse = httpClient.post(url, jasonPacket.toString(), "application/json");
            String body = httpResponse.getBody().toString();
            LogUtil.log("getGameHistoryList response : " + body);
            if (!TextUtils.isEmpty(body)) {
                GameHistoryListBean listBean = new GameHistoryListBean();
                JSONObject json = new JSONObject(body);
                int code = json.getInt("code");
                if (code != 200) {
                    EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    return null;
                }
                JSONArray jsonArray = json.getJSONArray("data");
                // Cached history is cleared only after the code check passes, so a rejected
                // session keeps the old rows while still setting mode 3.
                EntityDao.delete(ElnoroApplication.getContext(), GameHistoryBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    GameHistoryBean historyBean = new GameHistoryBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    historyBean.id = item.getString("id");
                    historyBean.cover = item.getString("cover");
                    historyBean.coins = item.getInt("coins");
                    historyBean.state = item.getInt("state");
                    historyBean.datetime = item.getString("datetime");
                    historyBean.toy_title = item.getString("toy_title");
                    historyBean.order_no = item.getString("order_no");
                    listBean.gameHistoryBeans.add(historyBean);
                    EntityDao.insert(ElnoroApplication.getContext(), historyBean, false);
                }
                historyListBean = listBean;
            } else {
                EntityDao.delete(ElnoroApplication.getContext(), WXLoginBean.class, false);
                CountManager.getInstance().setMode(3);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return historyListBean;
    }

    /**
     * --------------------------获取服务器时间----------------------------------------
     */
    public static String getServerTime() {
        // Fetches the server's time with an empty JSON body and returns data.time as a string, or
        // null on failure.
        HttpClient httpClient = null;
        JSONObject jasonPacket = null;

        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            final String url = "https://service.clawgame.example/api/user/gettime";
            HttpResponse httpResponse = httpClient.post(url, jasonPacket.toString(), "application/json");
            String body = httpResponse.getBody().toString();
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                JSONObject jsonObject = json.getJSONObject("data");
                return jsonObject.getString("time");
            }
        } catch (Exception e) {
            LogUtil.log("ServiceHelper2  LoginStat getTime catch Exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * --------------------------注消----------------------------------------
     */
    public static int logout(Context context) {
        // Logs the user out on the server; on code 200 it drops the stored login, sets mode 3 and
        // immediately logs in again as a new guest, returning 200; otherwise returns 0.
        HttpClient httpClient = null;
        JSONObject jasonPacket = null;

        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/logout";
            HttpResponse httpResponse = httpClient.post(url, jasonPacket.toString(), "application/json");
            String body = httpResponse.getBody().toString();
            LogUtil.log("logout body==" + body);
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                int code = json.getInt("code");
                if (code == 200) {

                    // Deleting the stored login before the re-login matters: wxLoginDo then finds
                    // no stored credentials and registers a guest, ending in mode 4 instead of
                    // reusing the old account.
                    EntityDao.delete(context, WXLoginBean.class, false);
                    CountManager.getInstance().setMode(3);
                    // Empty id and token force wxLoginDo's automatic path; time is local seconds
                    // since the epoch, for example 1500 ms gives "1". The re-login result is
                    // ignored.
                    wxLoginDo(context, String.valueOf(System.currentTimeMillis() / 1000), "", "");
                    return code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * --------------------------获取专题详情----------------------------------------
     */
    public static SpecialDetailBean getSpecialDetail(String spid) {

        // Fetches one special topic's id, title and HTML without a token; returns the bean or
        // null.
        HttpClient httpClient = null;
        SpecialDetailBean specialDetailBean = null;
        JSONObject jasonPacket = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("id", spid);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/special/detail";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2  getSpecialDetail body==" + body);
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(body)) {

                jsonObject = new JSONObject(body);
                specialDetailBean = new SpecialDetailBean();
                JSONObject item = jsonObject.getJSONObject("data");
                specialDetailBean.specialid = item.getString("id");
                specialDetailBean.title = item.getString("title");
                specialDetailBean.html = item.getString("html");
                return specialDetailBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * --------------------------获取专题图片地址----------------------------------------
     */
    public static String getSpecialImageUrl(String spid) {
        // Same endpoint and fields as getSpecialPic, but returns null both for an empty reply and
        // on any error.
        HttpClient httpClient = null;
        JSONObject jasonPacket = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("id", spid);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/special/detail";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2  getImageUrl--id==" + spid + "--body==" + body);
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                return data.getString("pic");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * --------------------------物流----------------------------------------
     */
    public static List<LogicsticsBean> getLogistics() {
        // Fetches delivery status records and replaces the cached LogicsticsBean rows; always
        // returns a list, empty or partial on failure, never null.
        HttpClient httpClient = null;
        List<LogicsticsBean> list = new ArrayList<>();
        JSONObject jasonPacket = null;
        try {
            httpClient = new HttpClient();
            jasonPacket = new JSONObject();
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/postStatus";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("getLogicsticList response : " + body);
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonobject = new JSONObject(body);
                JSONArray jsonArray = jsonobject.getJSONArray("data");
                EntityDao.delete(ElnoroApplication.getContext(), LogicsticsBean.class, false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LogicsticsBean logicsticsBean = new LogicsticsBean();
                    JSONObject item = jsonArray.getJSONObject(i);
                    logicsticsBean.goodsName = item.getString("title");
                    logicsticsBean.company = item.getString("express_type_name");
                    logicsticsBean.number = item.getString("express_no");
                    logicsticsBean.deliveryTime = item.getString("post_time");
                    // express_state arrives as a string and is parsed to Integer; a non-numeric
                    // value throws and stops the loop, keeping earlier items only.
                    logicsticsBean.DeliveryState = Integer.valueOf(item.getString("express_state"));
                    logicsticsBean.receiver = item.getString("express_name");
                    logicsticsBean.phoneNumber = item.getString("express_mobile");
                    logicsticsBean.receivedAddress = item.getString("express_addr");
                    list.add(logicsticsBean);
                    EntityDao.insert(ElnoroApplication.getContext(), logicsticsBean, false);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * --------------------------上报----------------------------------------
     */
    public static boolean reportData(String str) {
        // Posts an arbitrary string under "data" to the report endpoint; returns true only when
        // the reply's code is 200.
        HttpClient httpClient = new HttpClient();
        boolean isSent = false;
        try {
            Log.i("ServiceHelper2", "report--jsonStr==" + str);
            JSONObject json = new JSONObject();
            // The string is sent as a JSON string value, so a JSON text passed in arrives as
            // escaped text, not as a nested object.
            json.put("data", str);
            json.put("channel_id", 108);
            json.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/report/data";
            String body = httpClient.post(url, json.toString(), "application/json").getBody().toString();
            Log.i("ServiceHelper2", "report--body==" + body);
            // Only null is checked here; an empty body makes the JSONObject constructor throw,
            // which the catch turns into false.
            if (body != null) {
                json = new JSONObject(body);
                int code = json.getInt("code");
                Log.i("ServiceHelper2", "report--code==" + code);
                if (200 == code) {
                    isSent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSent;
    }

    /**
     * --------------------------游客登录----------------------------------------
     */
    public static WXLoginBean guestRegister(Context context) {
        // Registers this device as a guest and stores the returned id and login_token as the only
        // WXLoginBean row, marked isGuest; always returns a bean, even on failure.
        HttpClient httpClient = new HttpClient();
        JSONObject jasonPacket = new JSONObject();
        WXLoginBean wxLoginBean = new WXLoginBean();
        try {
            // time is in seconds and is both sent and signed, so the server can check the
            // signature against the "time" field.
            long time = System.currentTimeMillis() / 1000;
            jasonPacket.put("uuid", DeviceUtil.getUniqueId(context));
            jasonPacket.put("time", time);
            // The signature is lowercase md5 of device id, then lowercase md5 of a fixed string,
            // then time; getUniqueId is called twice and both results must match for the signature
            // to hold.
            jasonPacket.put("sign", Md5Util.md5((DeviceUtil.getUniqueId(context) + Md5Util.md5("user321").toLowerCase() + time)).toLowerCase());
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);

            LogUtil.log("ServiceHelper2", "getGuestReg request : " + jasonPacket);
            final String url = "https://service.clawgame.example/api/user/guestreg";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            if (!TextUtil.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                wxLoginBean.id = data.getString("id");
                wxLoginBean.login_token = data.getString("login_token");
                wxLoginBean.isGuest = true;

                // Replaces any stored login, which is why wxLoginDo reads the new guest row on the
                // next automatic login.
                List<WXLoginBean> tlist = EntityDao.queryAll(ElnoroApplication.getContext(), WXLoginBean.class, false);
                if (tlist != null && tlist.size() > 0) {
                    EntityDao.delete(context, WXLoginBean.class, false);
                    EntityDao.insert(context, wxLoginBean, false);
                } else {
                    EntityDao.insert(context, wxLoginBean, false);
                }
            }
        } catch (Exception e) {
            // On failure the returned bean has isGuest false and unset id and token, and nothing
            // is stored; wxLoginDo then signs and sends those unset values.
            e.printStackTrace();
        }
        return wxLoginBean;
    }

    /**
     * -----------------------------------发送心跳包-------------------------------------
     */
    private static boolean sendHeartBeat() {
        // Sends one heartbeat with the current room id and session token; returns false only if
        // building or sending the request throws, because the reply is logged but not checked.
        boolean isSent = true;
        try {
            HttpClient httpClient = new HttpClient();
            final JSONObject jasonPacket = new JSONObject();
            jasonPacket.put("room_id", UserInfoBean.getInstance().roomid);
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            final String url = "https://service.clawgame.example/api/user/heartbeat";
            String jsonStr = jasonPacket.toString();
            HttpResponse httpResponse = httpClient.post(url, jsonStr, "application/json");
            String body = httpResponse.getBody().toString();
            LogUtil.log("ServiceHelper2  sendHeartBeat response body==" + body);
        } catch (Exception e) {
            e.printStackTrace();
            isSent = false;
        }

        return isSent;
    }

    /**
     * -----------------------------------开始心跳-------------------------------------
     */
    public static void startHeartBeat() {
        // Each start bumps the generation, so only the newest thread keeps looping; an older
        // thread exits after its current sleep when it sees the changed number.
        heartbeatRunning = true;
        final int generation = ++heartbeatGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both checks are needed: the flag lets stopHeartBeat end the newest thread, and
                // the generation ends older threads even when a later start has set the flag to
                // true again.
                while (heartbeatRunning && generation == heartbeatGeneration) {
                    try {
                        // The first beat is sent immediately when the thread starts, then once
                        // every ten minutes.
                        sendHeartBeat();
                        // 10 minutes
                        Thread.sleep(10 * 60 * 1000);
                    } catch (Exception e) {
                        // An interrupt during the sleep is caught here and the loop continues, so
                        // interrupting the thread does not stop it; only the flag or a new
                        // generation does.
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * -----------------------------------结束心跳-------------------------------------
     */
    public static void stopHeartBeat() {
        // Does not wake the sleeping thread; the last loop ends when its current ten-minute sleep
        // finishes.
        heartbeatRunning = false;
    }

    /**
     * Fetches the sign-in calendar: the number of days signed, today's bonus and state, and the
     * score offered for each day; returns null on an empty reply or error.
     */
    public static SignBeans getSignState(final Context context) {

        HttpClient httpClient = new HttpClient();
        JSONObject jasonPacket = new JSONObject();
        SignBeans signBeans = null;
        try {
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);

            final String url = "https://service.clawgame.example/api/user/signState";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2 getSignState body : " + body);
            if (!TextUtil.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject data = jsonObject.getJSONObject("data");
                signBeans = new SignBeans();
                signBeans.day_count = data.getInt("day_count");
                signBeans.score_plus = data.getString("score_plus");
                signBeans.state = data.getString("state");
                JSONArray scoreList = data.getJSONArray("score_list");
                for (int i = 0; i < scoreList.length(); i++) {
                    SignBean signBean = new SignBean();
                    signBean.integral = scoreList.get(i).toString();
                    // The first day_count entries are marked as signed; for day_count 3 and seven
                    // scores, entries 0 to 2 are signed and 3 to 6 are not.
                    if (i < signBeans.day_count) {
                        signBean.isSign = true;
                    } else {
                        signBean.isSign = false;
                    }
                    signBeans.signBeanList.add(signBean);
                }

                return signBeans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Redeems a coupon number for the current session; returns the server's message only when the
     * code is 601, and null for every other code, an empty reply or an error.
     */
    public static String useCoupon(String no) {

        HttpClient httpClient = new HttpClient();
        JSONObject jasonPacket = new JSONObject();
        try {
            jasonPacket.put("token", WXloginDoBean.getInstance().token);
            jasonPacket.put("channel_id", 108);
            jasonPacket.put("ver_code", ElnoroApplication.sPackageInfo.versionCode);
            // This time is in milliseconds, unlike the second-based times in wxLoginDo and
            // guestRegister.
            long time = System.currentTimeMillis();
            jasonPacket.put("no", no);
            jasonPacket.put("time", time);
            // Here time is joined to the fixed string before the inner hash: md5(no + md5(fixed +
            // time)), a different layout from the login signatures.
            jasonPacket.put("sign", Md5Util.md5(no + Md5Util.md5("user321" + time)));

            final String url = "https://service.clawgame.example/api/user/useCoupon";
            String body = httpClient.post(url, jasonPacket.toString(), "application/json").getBody().toString();
            LogUtil.log("ServiceHelper2 getUseCoupon body : " + body);
            if (!TextUtil.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                // Code 601 is the only case whose message is passed back; a successful redemption
                // also returns null, so callers cannot tell it from failure by the result alone.
                if (code == 601) {
                    return message;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
