/*
 * Drives ConfigActivity through Host launches against a GameServer built from JSON, then waits
 * with until() for HomeActivity and checks the login left behind in CountManager, WXloginDoBean,
 * the EntityDao table and the server. Before a launch, tests seed state: a stored WXLoginBean from
 * login(), a session log file with a preference flag, or a link passed to launch(). dialog() finds
 * the start-up dialogs by a view id they hold. Each test runs in its own process, so singletons
 * such as CountManager and WXloginDoBean start fresh and no test has to reset them.
 */
package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.ConfigActivity;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.ui.WebViewActivity;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;
import com.elnoro.zhuawawa.util.DeviceUtil;
import com.fc.base.db.EntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

/** Start-up (ConfigActivity): login on the first and a later start, and links. Each test is a process of its own. */
@RunWith(ProcessRunner.class)
public class ConfigTest {
    /**
     * Guest profile the server hands out on registration. Its coins and gift are the numbers the
     * tests add up: 5 + 20 = 25 in the first test, and the gift's 20 is the text the gift dialog
     * shows.
     */
    static final String GUEST = "\"guest\": {\"nickname\": \"guest\", \"headimg\": \"{server}/img/g.png\", \"coins\": 5, \"gift\": 20}";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartRegistersAGuestAndOpensHome() throws Exception {
        GameServer server = Host.serve("{" + GUEST + "}");
        Host host = new Host();
        // launch(null) starts with no link, so the first screen must be ConfigActivity itself
        // before it moves on to home.
        assertTrue(host.launch(null) instanceof ConfigActivity);
        until(host, () -> host.top() instanceof HomeActivity);

        assertEquals(4, CountManager.getInstance().getMode());
        List<WXLoginBean> stored = EntityDao.queryAll(app, WXLoginBean.class, false);
        assertTrue(stored.get(0).isGuest);
        assertEquals(stored.get(0).id, WXloginDoBean.getInstance().id);
        // The server adds the gift to the starting coins: 5 + 20 = 25.
        assertEquals(25, server.coins(stored.get(0).id));
        server.stop();
    }

    @Test
    public void laterStartLogsTheStoredGuestInAgainAndSendsTheUnreportedSession() throws Exception {
        Host host = new Host();
        // The user's uuid is this device's DeviceUtil id, so the stored guest below matches a
        // server account with token t7 and 12 coins.
        GameServer server = Host.serve("{" + GUEST + ", \"users\": [{\"id\": \"200007\", \"uuid\": \"" + DeviceUtil.getUniqueId(app)
                + "\", \"login_token\": \"t7\", \"nickname\": \"guest\", \"headimg\": \"{server}/img/g.png\", \"coins\": 12,"
                + " \"addr\": {\"name\": \"\", \"phone\": \"\", \"address\": \"\"}}]}");
        // as the earlier start left it: the login, and its session's report, never sent (it didn't quit)
        EntityDao.insert(app, login("200007", "t7", true), false);
        String session = "{\"app\":[{\"stime\":1700000000,\"etime\":0}],\"subject\":[]}";
        // The file and the false report flag together stand for a session that was recorded but
        // not sent; the report must reach the server with the file's content unchanged.
        Files.write(new File(app.getFilesDir(), "wawaji_log_report.log").toPath(), session.getBytes());
        app.getSharedPreferences("pre_logger", Context.MODE_PRIVATE).edit().putBoolean("key_log_is_report", false).commit();
        host.launch(null);
        // Both conditions must hold, since home can open before the report's request reaches the
        // server.
        until(host, () -> host.top() instanceof HomeActivity && !server.reports().isEmpty());

        assertEquals(4, CountManager.getInstance().getMode());
        assertEquals("200007", WXloginDoBean.getInstance().id);
        assertEquals("12", WXloginDoBean.getInstance().coins);
        assertEquals(Collections.singletonList(session), server.reports()); // sent on entering
        server.stop();
    }

    @Test
    public void refusedStoredLoginFallsBackToAGuestAndARoomLinkToTheAccountTab() throws Exception {
        Host host = new Host();
        GameServer server = Host.serve("{" + GUEST + "}");
        // A non-guest login whose id and token match no server user, so its wxloginDo is refused.
        EntityDao.insert(app, login("100001", "expired", false), false);
        host.launch("elnoro://app/room?roomid=1001&hostid=host_1001&vm_roomid=1");
        until(host, () -> host.top() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) host.top();

        // wxloginDo refused: logged out, so the room link gives a toast and the account tab
        assertTrue(ShadowToast.showedToast(app.getString(R.string.scavenging_landing)));
        assertTrue(home.userButton.isFocused());
        assertTrue(FragmentFactory.getFragment("wx").isVisible());
        assertFalse(FragmentFactory.getFragment("user").isAdded());
        // HomeActivity logs in on its own: a new guest, whose start-up dialogs follow (the gift first)
        until(host, () -> dialog(R.id.tv_coin) != null);
        assertEquals(4, CountManager.getInstance().getMode());
        assertTrue(EntityDao.queryAll(app, WXLoginBean.class, false).get(0).isGuest);
        assertNotEquals("100001", WXloginDoBean.getInstance().id);
        // 20 is the gift from GUEST, read from the dialog's own tv_coin.
        assertEquals("20币", ((TextView) dialog(R.id.tv_coin).findViewById(R.id.tv_coin)).getText().toString());
        server.stop();
    }

    @Test
    public void linksOpenTheScreensJumpUtilNames() throws Exception {
        GameServer server = Host.serve("{" + GUEST + ", \"specials\": [{\"id\": \"31\", \"type\": 3, \"title\": \"t\", \"html\": \"<p>topic 31</p>\"}],"
                + " \"rooms\": [{\"tx_room_id\": \"1001\", \"hostid\": \"host_1001\", \"vm_room_id\": \"1\", \"title\": \"r\", \"cover\": \"{server}/img/r.png\","
                + " \"state\": \"0\", \"price\": 10, \"toy\": {\"cover\": \"{server}/img/t.png\", \"note\": \"n\", \"title\": \"t\", \"images\": []}}]}");
        Host host = new Host();
        // A cold start with a link: the link takes effect once home has opened, after
        // ConfigActivity is done.
        host.launch("elnoro://app/menu?name=rank");
        until(host, () -> host.top() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) host.top();
        assertTrue(home.rankingIcon.getView().isFocused());
        assertTrue(FragmentFactory.getFragment("ranking").isVisible());

        // while the app runs (mode 4) a link goes to its screen at once
        String[] names = {"account", "hall", "coin", "toys", "about"};
        View[] entries = {home.userButton, home.homeIcon.getView(), home.walletIcon.getView(), home.babyIcon.getView(), home.aboutIcon.getView()};
        for (int i = 0; i < names.length; i++) {
            host.launch("elnoro://app/menu?name=" + names[i]);
            // run(500) returns the top activity; staying on home shows that a menu link switches
            // tabs instead of starting a screen. names[i] and entries[i] pair by index.
            assertEquals(home, host.run(500));
            assertTrue(names[i], entries[i].isFocused());
        }
        host.launch("elnoro://app/topic?id=31");
        Activity page = host.run(500);
        assertTrue(page instanceof WebViewActivity);
        WebView web = page.findViewById(R.id.webview);
        // The page's HTML comes from the server's special 31, so it is polled for rather than
        // checked at once.
        until(host, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>topic 31</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        host.launch("elnoro://app/room?roomid=1001&hostid=host_1001&vm_roomid=1");
        Activity room = host.run(500);
        assertTrue(room instanceof PlayActivity);
        assertEquals("1001", room.getIntent().getStringExtra("roomid"));
        assertEquals("host_1001", room.getIntent().getStringExtra("hostid"));
        assertEquals("1", room.getIntent().getStringExtra("vm_roomid"));
        server.stop();
    }

    /** Runs the app until the condition holds; fails after a minute of its time. */
    static void until(Host host, BooleanSupplier done) {
        // Steps the app 250 ms at a time; the assertion fails once t reaches 60000, that is after
        // 240 steps without the condition.
        for (int t = 0; !done.getAsBoolean(); t += 250) {
            assertTrue("timed out", t < 60000);
            host.run(250);
        }
    }

    /** The latest dialog showing that holds the view, or null. */
    static Dialog dialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips any no longer showing, so a dismissed dialog
        // holding the same id is never returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        return null;
    }

    /**
     * Builds a stored login with only the id, token and guest flag set; every other field keeps
     * its default.
     */
    static WXLoginBean login(String id, String token, boolean guest) {
        WXLoginBean bean = new WXLoginBean();
        bean.id = id;
        bean.login_token = token;
        bean.isGuest = guest;
        return bean;
    }
}
