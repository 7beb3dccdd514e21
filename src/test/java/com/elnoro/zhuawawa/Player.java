/*
 * Plays one app run for other tests. The constructor serves the data, launches from the launcher
 * or an optional link, and polls until HomeActivity is on top; every helper then works on that
 * home screen. scan logs in by handing the login page's web view client the redirect link and
 * waiting on CountManager's mode. The click helpers focus before clicking and give the app 800 ms
 * to answer. stop finishes every activity before stopping the server.
 */
package com.elnoro.zhuawawa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubs.GameServer;
import stubs.Host;

/** Plays the app on a server holding the test's data, from the launcher; every start is a new process. */
final class Player {
    final GameServer server;
    final Host host = new Host();
    final HomeActivity home;

    Player(String data) throws Exception {
        this(data, null);
    }

    Player(String data, String link) throws Exception {
        server = Host.serve(data);
        host.launch(link);
        // 4 s, then up to 20 more steps of 500 ms, allow 14 s for home to appear. If it never
        // does, the cast below throws ClassCastException.
        Activity top = host.run(4000);
        for (int i = 0; i < 20 && !(top instanceof HomeActivity); i++) top = host.run(500);
        home = (HomeActivity) host.run(500);
    }

    /** To the account entry (UP from the hall), whose login page loads; then the redirect the sign-in service
     * sends after a scan, handed to the page's web view client as the browser would. */
    WebView scan(String id, String token) {
        // UP is pressed only when the account entry is not already focused.
        if (!home.userButton.isFocused()) host.press(KeyEvent.KEYCODE_DPAD_UP);
        WebView page = home.findViewById(R.id.webview);
        // Fires the page-finished callbacks a real load would, so the login page acts as loaded
        // before the redirect arrives.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        host.run(1200);
        // Only id and login_token vary; sign and time are fixed values.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "elnoro://app/login?sign=s&time=1&id=" + id + "&login_token=" + token);
        // Mode % 3 == 0 holds for 0 (logged in) and 3 (logged out). The loop waits at most 50
        // steps of 100 ms, 5 s in all.
        for (int i = 0; i < 50 && CountManager.getInstance().getMode() % 3 != 0; i++) host.run(100); // till logged in (0) or out (3)
        host.run(1000);
        return page;
    }

    /** Presses these keys on the remote, one after another. */
    void press(int... keys) {
        for (int key : keys) host.press(key);
    }

    /** Selects and clicks the view with this id in the given window, and lets the app answer. */
    void click(View root, int id) {
        click(root.findViewById(id));
    }

    /**
     * The view is focused first, so focus-dependent handling sees it as selected; 800 ms lets the
     * app answer.
     */
    void click(View view) {
        view.requestFocus();
        view.performClick();
        host.run(800);
    }

    void click(int id) {
        click(home.getWindow().getDecorView(), id);
    }

    String texts() {
        return Host.texts(home.getWindow().getDecorView());
    }

    String string(int id) {
        return home.getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    String text(int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the home screen's image view with this id shows the server's image at this path. */
    boolean shows(int id, String path) throws Exception {
        // A drawable that is not a BitmapDrawable makes the result false.
        Drawable drawable = ((ImageView) home.findViewById(id)).getDrawable();
        try (InputStream in = new URL(server.url() + path).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // Only pixel (5, 5) is compared, so both images must be at least 6 by 6 pixels, and
            // two images equal at that point count as the same.
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5) == served.getPixel(5, 5);
        }
    }

    /** Whether the menu's tab of this name is shown. */
    static boolean shown(String tab) {
        return FragmentFactory.getFragment(tab).isVisible();
    }

    int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    /** The text a QR code drawn by the app holds (its blank modules are transparent). */
    static String qr(Drawable drawable) throws Exception {
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Transparent pixels (value 0) become opaque white, so the binarizer reads blank modules
        // as light; dark modules are left unchanged.
        for (int i = 0; i < px.length; i++) if (px[i] == 0) px[i] = 0xffffffff;
        // ZXing's QRCodeReader throws NotFoundException when no code can be found in the bitmap.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /** Ends the process: its activities go, then the server. */
    void stop() throws Exception {
        // Finishes the top activity every 50 ms until none is left, then stops the server last.
        for (Activity a; (a = host.top()) != null; host.run(50)) a.finish();
        server.stop();
    }
}
