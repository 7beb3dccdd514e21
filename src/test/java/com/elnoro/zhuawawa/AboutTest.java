/*
 * Drives HomeActivity's About screen through a stub server and simulated remote keys. It checks
 * the intro text and version, the agreement and service pages, and the background music switch
 * with its saved setting. It also checks the automatic and manual upgrade checks. Each test builds
 * its own server and Host and stops the server at the end.
 */
package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoro.zhuawawa.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

@RunWith(ProcessRunner.class)
public class AboutTest {

    /**
     * Three type-3 pages keyed by id. The tests expect id 3 as the intro, id 2 behind the first
     * entry below the version and id 1 behind the next. The intro's tags are absent from its
     * expected text, "About us".
     */
    static final String PAGES = "'specials': [{'id': '1', 'type': 3, 'html': '<p>Service: wechat kf</p>'},"
            + "{'id': '2', 'type': 3, 'html': '<p>Agreement text</p>'},"
            + "{'id': '3', 'type': 3, 'html': '<p>About <b>us</b></p>'}],";

    /**
     * Opens About by deep link and asserts that within 10 s HomeActivity is on top with "About us"
     * somewhere in its window.
     */
    static HomeActivity about(Host host) {
        host.launch("elnoro://app/menu?name=about");
        assertTrue(HallTest.until(host, 10000, () -> host.top() instanceof HomeActivity
                && Host.texts(host.top().getWindow().getDecorView()).contains("About us")));
        return (HomeActivity) host.top();
    }

    /**
     * Returns the HTML the dialog last loaded into its WebView, whose id is qr_code, through
     * loadDataWithBaseURL.
     */
    static String page(Dialog dialog) {
        WebView page = dialog.findViewById(R.id.qr_code);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    static void back(Host host, Dialog dialog) {
        // Both down and up are sent, because a Dialog acts on BACK only at the key-up of a
        // key-down it tracked.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(100);
    }

    @Test
    public void aboutShowsIntroVersionPagesMusicSwitchAndNothingNewer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player reports a 600 s duration, and each player created is collected; the first
        // one is the music player checked below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GameServer server = HallTest.serve(HallTest.GUEST + PAGES
                + "'upgrade': {'version_name': '1.0', 'version_code': 1, 'download_url': '', 'description': '', 'is_force': 0}");
        Host host = new Host();
        HomeActivity home = about(host);
        assertEquals("About us", ((TextView) home.findViewById(R.id.introduce)).getText().toString().trim());
        assertEquals("1.0_108", ((TextView) home.findViewById(R.id.current_version)).getText().toString());

        // From the intro, RIGHT lands on the version entry, and each DOWN then moves one entry
        // lower.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.findViewById(R.id.layout_versoin).isFocused());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(HallTest.until(host, 3000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("<p>Agreement text</p>", page(agreement));
        back(host, agreement);
        assertFalse(agreement.isShowing());

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // A new dialog, not the closed agreement one, shows that the next entry opened its own
        // page.
        assertTrue(HallTest.until(host, 3000, () -> ShadowDialog.getLatestDialog() != agreement));
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        assertEquals("<p>Service: wechat kf</p>", page(service));
        back(host, service);

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.layout_bgm).isFocused());
        CheckBox box = home.findViewById(R.id.bgm_set_checkbox);
        MediaPlayer player = players.get(0);
        // Music is playing and the switch is on before any toggle.
        assertTrue(HallTest.until(host, 2000, player::isPlaying));
        assertTrue(Host.texts(home.findViewById(R.id.layout_bgm)).contains(home.getString(R.string.open)));
        assertTrue(box.isChecked());
        // OK toggles the switch, and the label, checkbox, player and stored preference all change
        // together.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.texts(home.findViewById(R.id.layout_bgm)).contains(home.getString(R.string.close)));
        assertFalse(box.isChecked());
        assertFalse(player.isPlaying());
        // The default of true makes this assert prove that false was really stored; the later
        // check uses false as its default for the same reason.
        assertFalse(home.getSharedPreferences("pre_bgm", Context.MODE_PRIVATE).getBoolean("key_bgm_enable", true));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.texts(home.findViewById(R.id.layout_bgm)).contains(home.getString(R.string.open)));
        assertTrue(box.isChecked());
        assertTrue(HallTest.until(host, 2000, player::isPlaying));
        assertTrue(home.getSharedPreferences("pre_bgm", Context.MODE_PRIVATE).getBoolean("key_bgm_enable", false));

        // the automatic check (6 s on the app's clock after the start, then 3 s) finds nothing newer; then the user asks
        HallTest.until(host, 10000, () -> SystemClock.uptimeMillis() > 6500);
        // 4 s more covers the 3 s second automatic check, so the next toast can only come from the
        // manual check.
        host.run(4000);
        // Three UPs climb from the music entry, past the two page entries, back to the version
        // entry.
        for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(home.findViewById(R.id.layout_versoin).isFocused());
        int toasts = ShadowToast.shownToastCount();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(HallTest.until(host, 5000, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals(home.getString(R.string.toast_upgrade_tip), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the service page, so no upgrade dialog was opened.
        assertEquals(service, ShadowDialog.getLatestDialog());
        server.stop();
    }

    @Test
    public void manualCheckShowsUpgradeDialogWhenThereIsANewerVersion() throws Exception {
        // Code 2 makes an upgrade available, where code 1 in the other test did not.
        GameServer server = HallTest.serve(HallTest.GUEST + PAGES
                + "'upgrade': {'version_name': '2.0', 'version_code': 2, 'download_url': '{server}/download/app.apk', 'description': 'New rooms', 'is_force': 0}");
        Host host = new Host();
        HomeActivity home = about(host);
        // the automatic check finds it first; the user closes its dialog, then asks again from About
        assertTrue(HallTest.until(host, 15000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog first = ShadowDialog.getLatestDialog();
        back(host, first);
        assertFalse(first.isShowing());

        // From the intro, RIGHT reaches the version entry again and OK asks for a check.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(HallTest.until(host, 5000, () -> ShadowDialog.getLatestDialog() != first));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        String texts = Host.texts(upgrade.getWindow().getDecorView());
        // The dialog shows the version label followed by the version name, and the description.
        assertTrue(texts.contains(home.getString(R.string.version_info) + " 2.0"));
        assertTrue(texts.contains("New rooms"));
        server.stop();
    }
}
