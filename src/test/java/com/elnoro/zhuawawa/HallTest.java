package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ImageView;

import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.views.ScrollTextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.AppRunner;
import stubs.GameServer;
import stubs.Host;

@RunWith(AppRunner.class)
public class HallTest {

    static final String GUEST = "'guest': {'nickname': 'Guest', 'headimg': '', 'coins': 50},";
    static final String ROOMS = "'rooms': ["
            + "{'tx_room_id': '1001', 'hostid': 'host_a', 'vm_room_id': '1', 'title': 'Pikachu', 'cover': '{server}/img/r1.png', 'state': '0', 'price': 10},"
            + "{'tx_room_id': '1002', 'hostid': 'host_b', 'vm_room_id': '2', 'title': 'Duck', 'cover': '{server}/img/r2.png', 'state': '1', 'price': 8},"
            + "{'tx_room_id': '1003', 'hostid': 'host_c', 'vm_room_id': '3', 'title': 'Totoro', 'cover': '{server}/img/r3.png', 'state': '0', 'price': 15},"
            + "{'tx_room_id': '1004', 'hostid': 'host_d', 'vm_room_id': '4', 'title': 'Bear', 'cover': '{server}/img/r4.png', 'state': '0', 'price': 12}],";
    static final String SPECIALS = "'specials': ["
            + "{'id': '11', 'type': 1, 'pic': '{server}/img/b1.png', 'action': 'elnoro://app/menu?name=rank'},"
            + "{'id': '12', 'type': 1, 'pic': '{server}/img/b2.png', 'html': '<p>Topic twelve</p>'},"
            + "{'id': '14', 'type': 2, 'pic': '{server}/img/right.png', 'html': 'elnoro://app/room?roomid=1002&hostid=host_b&vm_roomid=2'}],"
            + "'notices': [{'id': '1', 'content': 'Notice one'}, {'id': '2', 'content': 'Notice two'}]";

    static GameServer serve(String json) throws Exception {
        return Host.serve("{" + json.replace('\'', '"') + "}");
    }

    static boolean until(Host host, long millis, BooleanSupplier done) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) host.run(100);
        return done.getAsBoolean();
    }

    static HomeActivity home(Host host) {
        host.launch(null);
        assertTrue(until(host, 15000, () -> host.top() instanceof HomeActivity
                && Host.texts(host.top().getWindow().getDecorView()).contains("Pikachu")));
        return (HomeActivity) host.top();
    }

    static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    static String ticker(HomeActivity home) throws Exception {
        Field text = ScrollTextView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(home.findViewById(R.id.msg_tv));
    }

    /** The dots under the pager, left to right, as shown: true where the dot is the highlighted one. */
    static String dots(HomeActivity home) {
        ViewGroup pagerLayout = home.findViewById(R.id.viewpagerlayout);
        Object on = home.getDrawable(R.mipmap.pointview2).getConstantState();
        StringBuilder out = new StringBuilder();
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
        assertTrue(texts.contains("Pikachu\n10\nDuck\n8\nTotoro\n15\nBear\n12\n"));

        ViewPager pager = home.findViewById(R.id.ad_left_img);
        assertTrue(until(host, 5000, () -> pager.getAdapter() != null));
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(until(host, 5000, () -> pager.getCurrentItem() == 1 && dots(home).equals(".O")));
        assertTrue(until(host, 5000, () -> pager.getCurrentItem() == 0 && dots(home).equals("O.")));

        ImageView right = home.findViewById(R.id.ad_right_img);
        Rect shown = new Rect();
        assertTrue(right.getGlobalVisibleRect(shown));
        assertEquals(400, shown.width());
        assertTrue(shown.right <= 1280);
        assertNotEquals(home.getDrawable(R.mipmap.default_toy2).getConstantState(), right.getDrawable().getConstantState());

        ScrollTextView ticker = home.findViewById(R.id.msg_tv);
        assertTrue(until(host, 6000, () -> home.findViewById(R.id.ad_ll).getVisibility() == View.VISIBLE));
        assertTrue(ticker.isShown());
        assertEquals("Notice one", ticker(home));
        SurfaceHolder holder = ticker.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(ticker).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        assertTrue(until(host, 15000, () -> {
            try {
                return "Notice two".equals(ticker(home));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        server.stop();
    }
}
