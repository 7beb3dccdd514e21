/*
 * Turns a link string into an Intent for the screen it names. parseIntent reads the URI path and
 * checks for a menu, room or topic target in that order, copying query parameters into extras. The
 * room case also depends on the mode held by CountManager.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.ui.WebViewActivity;

public class JumpUtil {
    /**
     * A link whose path matches none of menu, room or topic opens the home screen, as an empty
     * link does.
     */
    private static Intent intent;

    /**
     * 根据链接数据生成跳转的 Intent
     */
    public static Intent parseIntent(Context context, String getDataString) {
        // Each call overwrites the static intent field and returns it.
        LogUtil.log("JumpUtil getDataString==" + getDataString);
        if (TextUtils.isEmpty(getDataString)) {
            intent = new Intent(context, HomeActivity.class);
        } else {
            Uri uri = Uri.parse(getDataString);
            // Matching uses contains on the path and follows the branch order: a path like
            // /classroom counts as room, and a path containing both menu and room is treated as
            // menu.
            String headStr = uri.getPath();
            String name = uri.getQueryParameter("name");
            String id = uri.getQueryParameter("id");
            // The menu target opens HomeActivity with the name query parameter, which is null when
            // absent.
            if (headStr.contains("menu")) {
                intent = new Intent(context, HomeActivity.class);
                LogUtil.log("JumpUtil name==" + name);
                intent.putExtra("name", name);
            } else if (headStr.contains("room")) {
                int mode = CountManager.getInstance().getMode();
                // Only modes 0 and 4 open PlayActivity. Any other mode shows the
                // scavenging_landing string and sends the user to HomeActivity with name set to
                // account.
                if (mode == 0 || mode == 4) {
                    intent = new Intent(context, PlayActivity.class);
                    // Example: a room path with roomid=12&hostid=7 and no vm_roomid gives the
                    // extras roomid "12", hostid "7", vm_roomid null and activity
                    // "configActivity".
                    String roomId = uri.getQueryParameter("roomid");
                    String vmroomId = uri.getQueryParameter("vm_roomid");
                    String hostid = uri.getQueryParameter("hostid");
                    LogUtil.log("JumpUtil vm_roomid==" + uri.getQueryParameter("vm_roomid"));
                    intent.putExtra("roomid", roomId);
                    intent.putExtra("hostid", hostid);
                    intent.putExtra("vm_roomid", vmroomId);
                    intent.putExtra("activity", "configActivity");

                } else {
                    Toast.makeText(context, context.getString(R.string.scavenging_landing),
                            Toast.LENGTH_LONG).show();
                    intent = new Intent(context, HomeActivity.class);
                    intent.putExtra("name", "account");
                }
            } else if (headStr.contains("topic")) {
                // The topic screen receives the id query parameter and the token currently held by
                // WXloginDoBean.
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("token", WXloginDoBean.getInstance().token);
            } else {
                intent = new Intent(context, HomeActivity.class);
            }
        }
        return intent;
    }
}
