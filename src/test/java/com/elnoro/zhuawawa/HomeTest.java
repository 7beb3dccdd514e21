/*
 * Tests HomeActivity's menu, start-up dialogs, quitting and upgrade check by launching the app
 * against a GameServer seeded with JSON. Each test serves its data first, launches through Host,
 * and waits with until() for the screen or dialog it needs. It then acts through remote keys,
 * clicks or the server itself, and checks what is shown, stored or reported. SIGN_IN deliberately
 * leaves its JSON object open, so each test appends its own keys and the closing brace. The press
 * helper sends a key pair to one chosen dialog rather than to the host.
 */
package com.elnoro.zhuawawa;

import static com.elnoro.zhuawawa.ConfigTest.dialog;
import static com.elnoro.zhuawawa.ConfigTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.DialogInfoBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;
import com.fc.base.db.EntityDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

/** HomeActivity: the menu, the start-up dialogs, quitting with its report, the upgrade check. */
@RunWith(ProcessRunner.class)
public class HomeTest {
    /** A guest whose start brings the sign-in dialog; the rest of the server's data follows. */
    private static final String SIGN_IN = "{" + ConfigTest.GUEST + ", \"sign_scores\": [5, 10, 15, 20, 25, 30, 35]";
    /**
     * The application context reads string resources for expected texts and lets EntityDao rows be
     * stored before the app launches.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void focusingEachMenuEntryShowsItsTabAndRightEntersIt() throws Exception {
        Host host = new Host();
        // The served user's id and login_token match the login row stored just below, so the start
        // resumes this account rather than a guest.
        GameServer server = Host.serve("{\"users\": [{\"id\": \"100001\", \"login_token\": \"t1\", \"nickname\": \"wx\", \"headimg\": \"{server}/img/w.png\","
                + " \"coins\": 3, \"addr\": {\"name\": \"\", \"phone\": \"\", \"address\": \"\"}}]}");
        EntityDao.insert(app, ConfigTest.login("100001", "t1", false), false); // a WeChat user logged in before
        host.launch(null);
        until(host, () -> host.top() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) host.top();
        // Mode 0 is the value Player.scan treats as logged in; the stored row alone is expected to
        // reach it.
        assertEquals(0, CountManager.getInstance().getMode());

        // entries and tabs are parallel arrays: focusing entries[i] must show tabs[i] and hide
        // every other tab, so their order must stay matched.
        View[] entries = {home.userButton, home.homeIcon.getView(), home.rankingIcon.getView(), home.walletIcon.getView(), home.babyIcon.getView(), home.aboutIcon.getView()};
        String[] tabs = {"user", "home", "ranking", "wallet", "baby", "about"};
        for (int i = 0; i < entries.length; i++) {
            entries[i].requestFocus();
            host.run(300);
            // The message names the focused entry, then the checked tab. For example, i=1 and j=2
            // gives "home ranking", expecting ranking hidden while home has focus.
            for (int j = 0; j < tabs.length; j++) assertEquals(tabs[i] + " " + tabs[j], i == j, FragmentFactory.getFragment(tabs[j]).isVisible());
            assertTrue(entries[i].isSelected());
        }
        // The loop ends with focus on the last entry, about, so RIGHT must move focus into the
        // about tab's content instead of staying on the menu.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(home.aboutIcon.getView().isFocused());
        assertTrue(FragmentFactory.getFragment("about").getView().findViewById(R.id.layout_versoin).isFocused());
        server.stop();
    }

    @Test
    public void startUpDialogsSignInGiftThenTheServersQueueAndNoUpgradeWithoutANewerVersion() throws Exception {
        // The upgrade entry's version_code is 1, which the test expects is not newer than the
        // installed app, so no upgrade dialog should appear.
        GameServer server = Host.serve(SIGN_IN + ","
                + " \"specials\": [{\"id\": \"41\", \"type\": 0, \"pic\": \"{server}/img/a.png\", \"action\": \"elnoro://app/menu?name=coin\", \"seq\": \"2\"},"
                + " {\"id\": \"42\", \"type\": 0, \"pic\": \"{server}/img/b.png\", \"action\": \"elnoro://app/menu?name=rank\", \"seq\": \"1\"}],"
                + " \"upgrade\": {\"version_name\": \"1.0\", \"version_code\": 1, \"download_url\": \"{server}/download/app.apk\", \"description\": \"d\", \"is_force\": 0}}");
        Host host = new Host();
        host.launch(null);
        // The gift dialog is found by its tv_coin view and the sign-in dialog by btn_sign; both
        // must be open before either is used.
        until(host, () -> dialog(R.id.tv_coin) != null && dialog(R.id.btn_sign) != null);
        HomeActivity home = (HomeActivity) host.top();

        // a guest with a gift: the first-charge dialog, and the sign-in dialog (state "0")
        Dialog gift = dialog(R.id.tv_coin);
        assertEquals("20币", ((TextView) gift.findViewById(R.id.tv_coin)).getText().toString());
        Dialog sign = dialog(R.id.btn_sign);
        assertTrue(Host.texts(sign.getWindow().getDecorView()).startsWith(app.getString(R.string.sign) + "0" + app.getString(R.string.day)));
        // BACK must leave the sign-in dialog open; only signing closes it.
        press(sign, KeyEvent.KEYCODE_BACK); // blocked
        assertTrue(sign.isShowing());
        sign.findViewById(R.id.btn_sign).performClick();
        until(host, () -> ShadowToast.showedToast(app.getString(R.string.sign_success)));
        String texts = Host.texts(sign.getWindow().getDecorView());
        assertTrue(texts.startsWith(app.getString(R.string.sign) + "1" + app.getString(R.string.day)));
        // split with limit -1 keeps trailing empty parts, so the part count minus one equals the
        // number of check marks even at the end of the text. For example, "a✓" splits into ["a",
        // ""], giving 1.
        assertEquals(1, texts.split("\u2713", -1).length - 1); // the first day is marked
        // The server is queried directly with the app's current token: the first day's entry in
        // sign_scores, 5, must have been credited.
        assertEquals("5", ApiService.getCoins(WXloginDoBean.getInstance().token).score);
        // 3500 ms covers the 3 s self-close with half a second to spare.
        host.run(3500);
        assertFalse(sign.isShowing()); // closes itself 3 s after signing

        // CENTER closes the gift; the server's dialogs follow by seq, highest first
        press(gift, KeyEvent.KEYCODE_DPAD_CENTER);
        host.run(1000);
        // Of the two server dialogs, seq "2" (id 41, action menu coin) comes first, which is why
        // its ok button leads to the wallet tab.
        Dialog first = dialog(R.id.ok);
        first.findViewById(R.id.ok).performClick(); // opens its action link: the wallet tab
        host.run(1000);
        assertTrue(home.walletIcon.getView().isFocused());
        Dialog second = dialog(R.id.ok);
        // The second server dialog must be a different Dialog instance, not the first one still
        // showing.
        assertTrue(second != first);
        press(second, KeyEvent.KEYCODE_BACK);
        assertFalse(second.isShowing());

        // the automatic upgrade check (6 s, then 3 s on its timer) found no newer version: no upgrade dialog
        host.run(30000);
        // Every dialog shown during the run is checked, so an upgrade dialog that had opened and
        // closed again would also fail the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.download));
        server.stop();
    }

    @Test
    public void aSignInThatFailsMarksNoDayAndTheDialogStillCloses() throws Exception {
        // SIGN_IN is closed with no specials or upgrade, so the sign-in dialog is the only
        // server-driven dialog.
        GameServer server = Host.serve(SIGN_IN + "}");
        Host host = new Host();
        host.launch(null);
        until(host, () -> dialog(R.id.btn_sign) != null);
        Dialog sign = dialog(R.id.btn_sign);
        // Stopping the server before the click makes the sign-in request fail.
        server.stop(); // the network is gone
        sign.findViewById(R.id.btn_sign).performClick();
        host.run(1000);
        String texts = Host.texts(sign.getWindow().getDecorView());
        assertTrue(texts.startsWith(app.getString(R.string.sign) + "0" + app.getString(R.string.day)));
        assertEquals(0, texts.split("\u2713", -1).length - 1);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.sign_success)));
        // Together with the 1000 ms above, this passes the 3 s self-close that a failed sign-in
        // must still trigger.
        host.run(3000);
        assertFalse(sign.isShowing());
    }

    @Test
    public void quittingBeforeTheStartUpDialogsAreDueShowsNoneOfThem() throws Exception {
        GameServer server = Host.serve(SIGN_IN + "}");
        Host host = new Host();
        host.launch(null);
        until(host, () -> host.top() instanceof HomeActivity);
        host.key(KeyEvent.KEYCODE_BACK);
        // Two BACKs in a row quit by the two-second rule, before the start-up dialogs would have
        // been shown.
        host.key(KeyEvent.KEYCODE_BACK); // within 5 s of the start
        assertNull(host.top());
        // 8 s more of simulated time would let any dialog still scheduled after the quit appear
        // and be recorded.
        host.run(8000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        server.stop();
    }

    @Test
    public void aServerDialogShownTodayWaitsUnlessTheServerUpdatedIt() throws Exception {
        Host host = new Host();
        GameServer server = Host.serve("{" + ConfigTest.GUEST + ", \"specials\": ["
                + "{\"id\": \"51\", \"type\": 0, \"action\": \"elnoro://app/menu?name=coin\", \"seq\": \"2\", \"updated_at\": \"2024-01-01 00:00:00\"},"
                + " {\"id\": \"52\", \"type\": 0, \"action\": \"elnoro://app/menu?name=rank\", \"seq\": \"1\", \"updated_at\": \"2024-06-01 00:00:00\"}]}");
        // Today's local midnight as epoch milliseconds in decimal text, the form delay_show_time
        // is stored in; for example, midnight UTC on a day gives a multiple of 86400000.
        String today = "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // 51 matches the server's updated_at, 52 does not, and 53 is absent from the server. All
        // three carry invl_day "0" and today's date as if already shown.
        for (String id : new String[]{"51", "52", "53"}) { // as an earlier start today left them
            DialogInfoBean shown = new DialogInfoBean();
            shown.id = id;
            shown.type = 0;
            shown.invl_day = "0";
            shown.action = "elnoro://app/menu?name=about";
            shown.updated_at = "2024-01-01 00:00:00";
            shown.delay_show_time = today;
            EntityDao.insert(app, shown, false);
        }
        host.launch(null);
        until(host, () -> dialog(R.id.tv_coin) != null);
        HomeActivity home = (HomeActivity) host.top();
        // CENTER dismisses the gift dialog, after which the server's dialogs are due.
        press(dialog(R.id.tv_coin), KeyEvent.KEYCODE_DPAD_CENTER);
        host.run(1000);

        // 51 waits for tomorrow; 52, updated on the server since, shows with the server's action
        dialog(R.id.ok).findViewById(R.id.ok).performClick();
        host.run(1000);
        assertTrue(home.rankingIcon.getView().isFocused());
        // After 52 closes, no further ok dialog follows, since 51 is held until its date.
        assertNull(dialog(R.id.ok));
        // stored again with their next date; 53, gone from the server, is dropped
        until(host, () -> EntityDao.queryAll(app, DialogInfoBean.class, false).size() == 2);
        List<DialogInfoBean> stored = EntityDao.queryAll(app, DialogInfoBean.class, false);
        // Both rows kept, 51 and 52, must carry today's midnight value.
        for (DialogInfoBean bean : stored) assertEquals(today, bean.delay_show_time);
        server.stop();
    }

    @Test
    public void backTwiceWithinTwoSecondsQuitsAndTheSessionWithItsTopicVisitIsReported() throws Exception {
        // A type 3 special carries a title and html; opening it by link is what the quit report
        // must list under subject.
        GameServer server = Host.serve("{" + ConfigTest.GUEST + ", \"specials\": [{\"id\": \"31\", \"type\": 3, \"title\": \"topic\", \"html\": \"<p>t</p>\"}]}");
        Host host = new Host();
        host.launch(null);
        until(host, () -> host.top() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) host.top();
        // The topic link is launched while HomeActivity is running, opening the topic page on top
        // of it.
        host.launch("elnoro://app/topic?id=31");
        WebView web = host.run(500).findViewById(R.id.webview);
        // The topic html is loaded with a base URL; the wait ensures the visit happened before
        // leaving.
        until(host, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        host.key(KeyEvent.KEYCODE_BACK);
        // BACK from the topic returns to the same HomeActivity instance.
        assertEquals(home, host.run(500));

        String again = app.getString(R.string.one_more_exit_app);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        // Real time is slept here rather than host.run, so the two-second window between BACKs has
        // truly passed.
        Thread.sleep(2100);
        // Clearing the toast record ensures the next assertion sees a newly shown toast, not the
        // earlier one.
        ShadowToast.reset();
        host.key(KeyEvent.KEYCODE_BACK); // more than 2 s later: the toast again
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertEquals(home, host.top());
        host.key(KeyEvent.KEYCODE_BACK); // within 2 s: quit
        // The report is sent as the app quits, so the wait is on the server's report list, not on
        // a screen.
        until(host, () -> !server.reports().isEmpty());
        assertNull(host.top());

        List<String> reports = server.reports();
        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(reports.get(0));
        JSONObject session = report.getJSONArray("app").getJSONObject(0);
        // The session must have a positive start and an end no earlier than its start.
        assertTrue(session.getLong("stime") > 0 && session.getLong("etime") >= session.getLong("stime"));
        JSONObject topic = report.getJSONArray("subject").getJSONObject(0);
        assertEquals("31", topic.getString("id"));
        assertEquals("topic", topic.getString("title"));
        server.stop();
    }

    @Test
    public void newerVersionShowsTheUpgradeDialogWhichDownloadsAndHandsTheFileToTheInstaller() throws Exception {
        // version_code 2 is expected to be newer than the installed app, so the automatic check
        // shows the upgrade dialog.
        GameServer server = Host.serve("{" + ConfigTest.GUEST + ", \"upgrade\": {\"version_name\": \"2.0\", \"version_code\": 2,"
                + " \"download_url\": \"{server}/download/app.apk\", \"description\": \"new things\", \"is_force\": 0}}");
        Host host = new Host();
        host.launch(null);
        until(host, () -> dialog(R.id.download) != null); // 6 s, then 3 s on the service's timer
        Dialog upgrade = dialog(R.id.download);
        String texts = Host.texts(upgrade.getWindow().getDecorView());
        assertTrue(texts.contains(app.getString(R.string.version_info) + " 2.0") && texts.contains("new things"));

        upgrade.findViewById(R.id.download).performClick();
        // The app exits after handing the file over, so the wait is on exit, not on a dialog.
        until(host, host::exited); // the app exits after the hand-off
        // The application's shadow records the install intent started on the way out.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named by the intent must be the whole 4096-byte download.
        assertEquals(4096, new File(install.getData().getPath()).length());
        server.stop();
    }

    @Test
    public void aDownloadThatBreaksOffIsNotInstalledAndTheButtonStartsItAgain() throws Exception {
        // The server serves broken.apk as a download that breaks off.
        GameServer server = Host.serve("{" + ConfigTest.GUEST + ", \"upgrade\": {\"version_name\": \"2.0\", \"version_code\": 2,"
                + " \"download_url\": \"{server}/download/broken.apk\", \"description\": \"new things\", \"is_force\": 0}}");
        Host host = new Host();
        host.launch(null);
        until(host, () -> dialog(R.id.download) != null);
        Dialog upgrade = dialog(R.id.download);
        TextView download = upgrade.findViewById(R.id.download);
        download.performClick();
        host.run(1000);
        // Waiting on either condition means an install that wrongly goes ahead ends the wait
        // instead of running out the timeout.
        until(host, () -> download.isEnabled() || host.exited());
        assertFalse(host.exited());
        // After the failure the button is enabled again and shows the upgrade label, so a second
        // press restarts the download.
        assertEquals(app.getString(R.string.btn_upgrade), download.getText().toString());
        // With is_force 0, BACK closes the upgrade dialog.
        press(upgrade, KeyEvent.KEYCODE_BACK);
        assertFalse(upgrade.isShowing());
        server.stop();
    }

    /**
     * Sends a key down then up straight to the given dialog's window. This lets a test reach a
     * dialog that is not the latest one, such as the gift dialog behind the sign-in dialog.
     */
    private static void press(Dialog dialog, int code) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
