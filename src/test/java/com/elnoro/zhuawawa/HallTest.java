/*
 * Serves a hall of four rooms, banners, a right-hand image and notices from a GameServer, opens
 * HomeActivity through home() and drives it with key events on the Host. Helpers read what the
 * user sees: Host.texts for text, dots() for the banner pager's indicator, ticker() for the notice
 * ticker's private fields and focus() for the focused view. until() advances the app in 100 ms
 * steps and only returns whether its condition came true, so each caller asserts. crashes()
 * installs a process-wide handler so a test can check that no thread died; login outcomes are set
 * through the served guest profile and read back from CountManager's mode.
 */
package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.ui.WebViewActivity;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;
import com.elnoro.zhuawawa.ui.views.ScrollTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

@RunWith(ProcessRunner.class)
public class HallTest {

    /**
     * Guest profile with 50 coins; tests needing another login outcome splice a field in before
     * 'coins' with replace().
     */
    static final String GUEST = "'guest': {'nickname': 'Guest', 'headimg': '', 'coins': 50},";
    /**
     * Four rooms shown in the hall in this order, each card reading title then price. Duck, the
     * second, has ids 1002, host_b and 2, which the room tests expect as extras.
     */
    static final String ROOMS = "'rooms': ["
            + "{'tx_room_id': '1001', 'hostid': 'host_a', 'vm_room_id': '1', 'title': 'Pikachu', 'cover': '{server}/img/r1.png', 'state': '0', 'price': 10},"
            + "{'tx_room_id': '1002', 'hostid': 'host_b', 'vm_room_id': '2', 'title': 'Duck', 'cover': '{server}/img/r2.png', 'state': '1', 'price': 8},"
            + "{'tx_room_id': '1003', 'hostid': 'host_c', 'vm_room_id': '3', 'title': 'Totoro', 'cover': '{server}/img/r3.png', 'state': '0', 'price': 15},"
            + "{'tx_room_id': '1004', 'hostid': 'host_d', 'vm_room_id': '4', 'title': 'Bear', 'cover': '{server}/img/r4.png', 'state': '0', 'price': 12}],";
    /**
     * The two type 1 specials become the banner pages, the first with a menu link to rank, the
     * second with a topic's HTML; the type 2 special is the right-hand image, its html a room link
     * to Duck.
     */
    static final String SPECIALS = "'specials': ["
            + "{'id': '11', 'type': 1, 'pic': '{server}/img/b1.png', 'action': 'elnoro://app/menu?name=rank'},"
            + "{'id': '12', 'type': 1, 'pic': '{server}/img/b2.png', 'html': '<p>Topic twelve</p>'},"
            + "{'id': '14', 'type': 2, 'pic': '{server}/img/right.png', 'html': 'elnoro://app/room?roomid=1002&hostid=host_b&vm_roomid=2'}],"
            + "'notices': [{'id': '1', 'content': 'Notice one'}, {'id': '2', 'content': 'Notice two'}]";

    static GameServer serve(String json) throws Exception {
        // Single quotes in the fragments become double quotes and the joined fragments are wrapped
        // in braces to form one JSON object, so no text in them may hold an apostrophe.
        return Host.serve("{" + json.replace('\'', '"') + "}");
    }

    static boolean until(Host host, long millis, BooleanSupplier done) {
        // Steps 100 ms at a time until millis have passed or the condition holds, then returns the
        // condition's last value; millis 500 allows at most five steps.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) host.run(100);
        return done.getAsBoolean();
    }

    static HomeActivity home(Host host) {
        host.launch(null);
        // Home counts as ready only once the first room's title is on screen, so the room list has
        // arrived and not just the activity.
        assertTrue(until(host, 15000, () -> host.top() instanceof HomeActivity
                && Host.texts(host.top().getWindow().getDecorView()).contains("Pikachu")));
        return (HomeActivity) host.top();
    }

    static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    /** The text the notice ticker draws. */
    static String ticker(HomeActivity home) {
        return (String) ticker(home, "text");
    }

    /** A field of the notice ticker, e.g. how far it has scrolled ("offset"). */
    static Object ticker(HomeActivity home, String name) {
        try {
            // The fields are private, so they are read by reflection; the checked exception is
            // rethrown unchecked so the lambdas passed to until() can call this.
            Field field = ScrollTextView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(home.findViewById(R.id.msg_tv));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the app's threads throw and don't catch from now on: on a device each one ends the app. */
    static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Replaces the default handler for every thread in the process for the rest of the test.
        // The list is copy-on-write because the handler adds from the app's threads while the test
        // reads it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            e.printStackTrace();
        });
        return crashes;
    }

    /** The dots on the pager, left to right: 'O' for the highlighted one. */
    static String dots(HomeActivity home) {
        ViewGroup pagerLayout = home.findViewById(R.id.viewpagerlayout);
        // Comparing constant states tells whether a dot shows the highlighted drawable, without
        // relying on the two being the same Drawable object.
        Object on = home.getDrawable(R.mipmap.pointview2).getConstantState();
        StringBuilder out = new StringBuilder();
        // Scans each x across the layout and appends a child's mark when its left edge equals x,
        // so dots come out ordered by position, not child index; child 0 is skipped and the rest
        // count as dots. Two dots with the second highlighted give ".O".
        for (int x = 0; x < pagerLayout.getWidth(); x++)
            for (int i = 1; i < pagerLayout.getChildCount(); i++)
                if (pagerLayout.getChildAt(i).getLeft() == x)
                    out.append(pagerLayout.getChildAt(i).getBackground().getConstantState() == on ? 'O' : '.');
        return out.toString();
    }

    @Test
    public void hallShowsRoomsBannersRightImageAndNotices() throws Exception {
        GameServer server = serve(GUEST + ROOMS + SPECIALS);
        Host host = new Host();
        HomeActivity home = home(host);

        String texts = Host.texts(home.getWindow().getDecorView());
        // Each card reads title then price, in the order of ROOMS.
        assertTrue(texts.contains("Pikachu\n10\nDuck\n8\nTotoro\n15\nBear\n12\n"));

        ViewPager pager = home.findViewById(R.id.ad_left_img);
        assertTrue(until(host, 5000, () -> pager.getAdapter() != null));
        // Two pages, one for each type 1 special.
        assertEquals(2, pager.getAdapter().getCount());
        // The pager turns on its own, to page 1 and back to 0, and the dots follow it.
        assertTrue(until(host, 5000, () -> pager.getCurrentItem() == 1 && dots(home).equals(".O")));
        assertTrue(until(host, 5000, () -> pager.getCurrentItem() == 0 && dots(home).equals("O.")));

        ImageView right = home.findViewById(R.id.ad_right_img);
        Rect shown = new Rect();
        assertTrue(right.getGlobalVisibleRect(shown));
        // The right-hand image is drawn 400 px wide and ends within x 1280.
        assertEquals(400, shown.width());
        assertTrue(shown.right <= 1280);
        // The served picture has replaced default_toy2.
        assertNotEquals(home.getDrawable(R.mipmap.default_toy2).getConstantState(), right.getDrawable().getConstantState());

        ScrollTextView ticker = home.findViewById(R.id.msg_tv);
        // The notice bar appears only after a delay, so it is waited for.
        assertTrue(until(host, 6000, () -> home.findViewById(R.id.ad_ll).getVisibility() == View.VISIBLE));
        assertTrue(ticker.isShown());
        assertEquals("Notice one", ticker(home));
        // its surface comes, as on a device; the ticker scrolls through and takes the next notice
        for (SurfaceHolder.Callback callback : shadowOf(ticker).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(ticker.getHolder());
        // Allows up to 15 s for a full pass of the first notice.
        assertTrue(until(host, 15000, () -> "Notice two".equals(ticker(home))));
        server.stop();
    }

    @Test
    public void noticesGoneOnAReloadLeaveTheTickerOnItsText() throws Exception {
        List<Throwable> crashes = crashes();
        String banners = "'specials': [{'id': '11', 'type': 1, 'pic': '{server}/img/b1.png', 'action': 'elnoro://app/menu?name=hall'},"
                + "{'id': '12', 'type': 1, 'pic': '{server}/img/b2.png', 'html': '<p>Topic twelve</p>'}],";
        GameServer server = serve(GUEST + ROOMS + banners + "'notices': [{'id': '1', 'content': 'Notice one'}, {'id': '2', 'content': 'Notice two'}]");
        Host host = new Host();
        HomeActivity home = home(host);
        ViewPager pager = home.findViewById(R.id.ad_left_img);
        ScrollTextView ticker = home.findViewById(R.id.msg_tv);
        assertTrue(until(host, 6000, () -> "Notice one".equals(ticker(home)) && pager.getAdapter() != null));
        for (SurfaceHolder.Callback callback : shadowOf(ticker).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(ticker.getHolder());

        // the server has no notices now; the banner's link to the hall reloads them while the ticker scrolls
        GameServer later = serve(GUEST + ROOMS + banners + "'notices': []");
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The pager may be on either page; one LEFT from page 1 brings it to the first banner,
        // whose link goes to the hall.
        if (pager.getCurrentItem() == 1) host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(until(host, 2000, () -> dots(home).equals("O.")));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(until(host, 2000, () -> home.homeIcon.getView().isFocused()));
        // Single-element arrays let the lambda keep state between calls, since a lambda can only
        // capture effectively final locals.
        float[] last = {(float) ticker(home, "offset")};
        boolean[] round = {false};
        assertTrue(until(host, 20000, () -> { // the ticker goes round again, on the text it has
            float offset = (float) ticker(home, "offset");
            // An offset lower than the last one means the ticker has started over; round stays
            // true once set.
            round[0] |= offset < last[0];
            last[0] = offset;
            return round[0];
        }));
        // Leaves time for the reloaded, empty notice list to reach the ticker, which must still
        // hold Notice one with no thread having thrown.
        host.run(4000);
        assertEquals("Notice one", ticker(home));
        assertEquals("[]", crashes.toString());
        server.stop();
        later.stop();
    }

    @Test
    public void hallWithoutBannersOrNoticesRunsAndLeftGoesByThePagerToTheMenu() throws Exception {
        List<Throwable> crashes = crashes();
        // The only special is the type 2 right image, with no html, so the pager has no banners,
        // and there are no notices.
        GameServer server = serve(GUEST + ROOMS + "'specials': [{'id': '14', 'type': 2, 'pic': '{server}/img/right.png'}], 'notices': []");
        Host host = new Host();
        HomeActivity home = home(host);
        host.run(4000); // the notices' timer has run
        // With no notices the bar stays INVISIBLE after its timer.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ad_ll).getVisibility());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // With no banner pages, the first RIGHT lands on the right image.
        assertTrue(home.findViewById(R.id.ad_right_img).isFocused());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Focus may take a moment to move back, so it is polled for up to 500 ms.
        assertTrue(until(host, 500, () -> home.findViewById(R.id.ad_left_img).isFocused()));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT); // no banner: one press leaves the pager
        assertTrue(home.homeIcon.getView().isFocused());
        assertEquals("[]", crashes.toString());
        server.stop();
    }

    @Test
    public void okOnRoomOpensPlayActivityWithItsIds() throws Exception {
        GameServer server = serve(GUEST + ROOMS + SPECIALS);
        Host host = new Host();
        HomeActivity home = home(host);

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // RIGHT then DOWN puts focus on the second room, Duck, whose card reads title then price.
        assertEquals("Duck\n8\n", Host.texts(focus(home)));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on a room starts PlayActivity with the room's three ids from ROOMS as extras.
        Activity play = host.run(500);
        assertTrue(play instanceof PlayActivity);
        assertEquals("host_b", play.getIntent().getStringExtra("hostid"));
        assertEquals("1002", play.getIntent().getStringExtra("roomid"));
        assertEquals("2", play.getIntent().getStringExtra("vm_roomid"));
        server.stop();
    }

    @Test
    public void userStillLoggingInIsToldSoAndEntersTheRoom() throws Exception {
        // a login answer the app can't read leaves it logging in (mode 2)
        GameServer server = serve(GUEST.replace("'coins'", "'first_pay': 'soon', 'coins'") + ROOMS + SPECIALS);
        Host host = new Host();
        HomeActivity home = home(host);
        assertEquals(2, CountManager.getInstance().getMode());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Same keys as in the room test: focus is on Duck when OK is pressed.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The landing toast is shown, and the room still opens below.
        assertEquals(home.getString(R.string.landing), ShadowToast.getTextOfLatestToast());
        Activity play = host.run(500);
        assertTrue(play instanceof PlayActivity);
        assertEquals("host_b", play.getIntent().getStringExtra("hostid"));
        server.stop();
    }

    @Test
    public void enterOnBannerOpensItsLinkOrItsTopic() throws Exception {
        GameServer server = serve(GUEST + ROOMS + SPECIALS);
        Host host = new Host();
        HomeActivity home = home(host);
        ViewPager pager = home.findViewById(R.id.ad_left_img);
        assertTrue(until(host, 5000, () -> pager.getAdapter() != null));

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pager.isFocused());
        // The banners turn on their own, so the page at focus time varies; one LEFT from page 1
        // reaches page 0.
        if (pager.getCurrentItem() == 1) host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(until(host, 2000, () -> dots(home).equals("O.")));
        host.key(KeyEvent.KEYCODE_ENTER);
        host.run(500);
        // Banner 11's action is a menu link to rank, so ENTER switches to the ranking tab instead
        // of opening a screen.
        assertTrue(home.rankingIcon.getView().isFocused());
        assertTrue(FragmentFactory.getFragment("ranking").isVisible());

        // UP returns to the hall entry and RIGHT to the pager; one RIGHT from page 0 reaches page
        // 1, banner 12.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.run(500);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pager.isFocused());
        if (pager.getCurrentItem() == 0) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(until(host, 2000, () -> dots(home).equals(".O")));
        host.key(KeyEvent.KEYCODE_ENTER);
        Activity topic = host.run(1000);
        assertTrue(topic instanceof WebViewActivity);
        // Banner 12 has html and no action, so ENTER opens it as a topic with id 12.
        assertEquals("12", topic.getIntent().getStringExtra("id"));
        WebView page = topic.findViewById(R.id.webview);
        assertTrue(until(host, 3000, () -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertEquals("<p>Topic twelve</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        server.stop();
    }

    @Test
    public void comingBackToHallKeepsBannerAndNotices() throws Exception {
        GameServer server = serve(GUEST + ROOMS + SPECIALS);
        Host host = new Host();
        HomeActivity home = home(host);
        ViewPager pager = home.findViewById(R.id.ad_left_img);
        // The notice bar and the banner adapter must both be ready before the hall is left.
        assertTrue(until(host, 6000, () -> home.findViewById(R.id.ad_ll).isShown() && pager.getAdapter() != null));

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN moves from the hall entry to ranking, and UP comes back.
        assertTrue(FragmentFactory.getFragment("ranking").isVisible());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(FragmentFactory.getFragment("home").isVisible());
        host.run(1000);
        assertTrue(home.findViewById(R.id.ad_ll).isShown());
        assertTrue(home.findViewById(R.id.msg_tv).isShown());
        assertEquals("Notice one", ticker(home));
        int page = pager.getCurrentItem();
        // The pager keeps turning after the return: its page must change within 4 s.
        assertTrue(until(host, 4000, () -> pager.getCurrentItem() != page));
        server.stop();
    }

    @Test
    public void loggedOutUserOnlyGetsToastsFromRoomsAndRoomTopics() throws Exception {
        // the server fails on this guest's profile: every login is refused, the user stays logged out (mode 3)
        GameServer server = serve(GUEST.replace("'coins'", "'toys': 0, 'coins'") + ROOMS + SPECIALS);
        Host host = new Host();
        HomeActivity home = home(host);
        assertEquals(3, CountManager.getInstance().getMode());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Duck\n8\n", Host.texts(focus(home)));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Home stays on top: the room does not open, only a toast is shown.
        assertEquals(home, host.run(1000));
        assertEquals(home.getString(R.string.scavenging_landing), ShadowToast.getTextOfLatestToast());

        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.findViewById(R.id.ad_right_img).isFocused());
        // OK on the right image, whose html is Duck's room link, also gives only a toast.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(home, host.run(1000));
        // One toast for the room and one for the right image's link.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.scavenging_landing), ShadowToast.getTextOfLatestToast());
        // The link case also moves focus to the account entry and shows the wx tab.
        assertTrue(home.findViewById(R.id.user).isFocused());
        assertTrue(FragmentFactory.getFragment("wx").isVisible());
        server.stop();
    }

    @Test
    public void nextStartShowsCachedRoomsAndRankingBeforeTheServerAnswers() throws Exception {
        // One ranking row: Ace with toycount 5 and score 90, shown later as "Ace\n5\n90\n".
        GameServer server = serve(GUEST + ROOMS + "'rankings': [{'id': '7', 'seq': '1', 'headimg': '', 'nickname': 'Ace', 'toycount': 5, 'score': '90'}]");
        Host host = new Host();
        home(host);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Opening the ranking tab once makes the app fetch the ranking during the first run.
        assertTrue(until(host, 3000, () -> Host.texts(host.top().getWindow().getDecorView()).contains("Ace")));
        // Finishing home and stopping the server ends the first run, so the next launch gets no
        // answer from the server.
        host.top().finish();
        host.run(500);
        server.stop();

        // home() needs the first room's title on screen, so this passes only if the rooms come
        // from what the first run stored.
        View screen = home(host).getWindow().getDecorView();
        assertTrue(Host.texts(screen).contains("Pikachu\n10\nDuck\n8\nTotoro\n15\nBear\n12\n"));
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The ranking tab shows Ace with no server, also from the first run's data.
        assertTrue(Host.texts(screen).contains("Ace\n5\n90\n"));
    }
}
