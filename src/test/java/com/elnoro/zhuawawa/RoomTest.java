/*
 * Tests PlayActivity's room flows: watching, reserving, recharging, playing rounds and leaving.
 * serve builds one room in single-quoted JSON, varying price, play and ready seconds and the
 * guest's and user's coins. The post helpers act as the second player 100002 and read the server's
 * state. until polls for up to 15 s of simulated time, and dialog() counts only a latest dialog
 * that is still showing. leaveRoom closes the room and the server after each test.
 */
package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.provider.InstallContenProvider;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.ui.views.DialogActivity;
import com.elnoro.zhuawawa.ui.views.ScrollTextView;
import com.elnoro.zhuawawa.ui.views.TestActivity;
import com.fc.base.db.EntityDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

/** The room: watch, queue, recharge, play rounds and leave, against the SDK's and the machine's stand-ins. */
@RunWith(ProcessRunner.class)
public class RoomTest {
    /**
     * roomid, hostid and vm_roomid match R1's tx_room_id, hostid and vm_room_id in serve, so the
     * link opens R1.
     */
    private static final String LINK = "elnoro://app/room?roomid=1001&hostid=host_1&vm_roomid=1";
    private GameServer server;
    private final Host host = new Host();

    @After
    public void leaveRoom() { // a room left open would go on taking the next test's messages
        // A PlayActivity still open is finished and given 300 ms to close. server stays null in a
        // test that never calls serve, hence the check.
        if (host.top() instanceof PlayActivity) host.top().finish();
        host.run(300);
        if (server != null) server.stop();
    }

    /** One room R1 (vm 1, host_1) with two toy images and one earlier winner; a guest, WeChat users 100001 and 100002. */
    private void serve(int price, int playSecs, int readySecs, int guestCoins, int userCoins) throws Exception {
        // Every single quote becomes a double quote, so no served text may contain an apostrophe.
        // The room has a 3x3 grid with the doll at cell [1,1].
        server = Host.serve(("{'wx_login_coins':30,'notices':[{'id':'1','content':'N1'}],"
                + "'guest':{'nickname':'G','headimg':'{server}/img/g.png','coins':" + guestCoins + ",'gift':0},"
                + "'users':[{'id':'100001','login_token':'t1','nickname':'Wx','headimg':'{server}/img/w.png','coins':" + userCoins + ",'addr':{'name':'','phone':'','address':''}},"
                + "{'id':'100002','login_token':'t2','nickname':'Other','headimg':'{server}/img/o.png','coins':100,'addr':{'name':'','phone':'','address':''}}],"
                + "'levers':[{'id':'1','title':'60','price':'6','coins':60}],"
                + "'rooms':[{'tx_room_id':'1001','hostid':'host_1','vm_room_id':'1','title':'R1','cover':'{server}/img/r.png',"
                + "'state':'0','price':" + price + ",'play_secs':" + playSecs + ",'ready_secs':" + readySecs + ",'grid':[3,3],'doll_cell':[1,1],"
                + "'toy':{'cover':'{server}/img/t.png','note':'n','title':'Pika','images':['{server}/img/a.png','{server}/img/b.png'],'score':50},"
                + "'hitlist':[{'id':'9','headimg':'{server}/img/h.png','nickname':'Winner','hitdate':'2024-05-01 20:15:00'}]}]}").replace('\'', '"'));
    }

    /** WeChat user 100001 logged in on this TV before: the row the wx flow stores. */
    private static void storedWxLogin() {
        // The content provider is registered before the insert so EntityDao has one to write
        // through.
        Robolectric.setupContentProvider(InstallContenProvider.class, "com.elnoro.zhuawawa");
        WXLoginBean row = new WXLoginBean();
        row.id = "100001";
        row.login_token = "t1";
        // With this row stored, the launch resumes 100001's login instead of starting as a guest.
        EntityDao.insert(RuntimeEnvironment.getApplication(), row, false);
    }

    private JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, which fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A room command from the other player, 100002; the messages the machine answers. */
    private String other(int cmd) throws Exception {
        // The messages are returned as JSON text so tests can search them with contains.
        return post("/live/cmd", "{'sender':'100002','dest':'host_1','cmd':" + cmd + ",'param':'1'}").getJSONArray("messages").toString();
    }

    /** Room R1 as the server holds it, seen by 100002. */
    private JSONObject room() throws Exception {
        // Logs in as 100002 for a token, then reads room "1" by its vm room id.
        String token = post("/api/user/wxloginDo", "{'id':'100002','login_token':'t2'}").getJSONObject("data").getString("token");
        return post("/api/user/getRoominfo", "{'token':'" + token + "','roomid':'1'}").getJSONObject("message");
    }

    private JSONArray mine(String path) throws Exception {
        Object data = post(path, "{'token':'" + WXloginDoBean.getInstance().token + "'}").get("data");
        // Some endpoints return data as an array and others as an object holding a list; both give
        // the array.
        return data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray("list");
    }

    private void until(BooleanSupplier done) {
        // t counts simulated milliseconds, 150 steps of 100 ms. The final assertion re-checks, so
        // a timeout fails the test instead of passing silently.
        for (int t = 0; t < 15000 && !done.getAsBoolean(); t += 100) host.run(100);
        assertTrue(done.getAsBoolean());
    }

    private static String texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Gives the resource id the background was inflated from, for comparing with R.mipmap ids.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog already dismissed counts as none, so null means no dialog is open.
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogTexts() {
        return Host.texts(dialog().getWindow().getDecorView());
    }

    /** A key on the shown dialog's window, down and up. */
    private void dialogKey(int keyCode) {
        Dialog d = dialog();
        // If the dialog does not handle RIGHT itself, focus is moved to the right neighbour by
        // hand. The up event is sent either way.
        if (!d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            d.getCurrentFocus().focusSearch(View.FOCUS_RIGHT).requestFocus();
        }
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.run(100);
    }

    /** In the room and joined: the machine's first room refresh is shown. */
    private PlayActivity joined() {
        // room_content starting with the queue text shows that the machine's first room refresh
        // has arrived.
        until(() -> host.top() instanceof PlayActivity && text(host.top(), R.id.room_content).startsWith("当前有"));
        return (PlayActivity) host.top();
    }

    @Test
    public void hallEntersRoomAndShowsToyWinnersPriceBalanceNoticeWatchersAndQueue() throws Exception {
        // Price 10, 20 s play, 3 s ready, a guest with 30 coins; no stored login, so the app runs
        // as the guest.
        serve(10, 20, 3, 30, 0);
        other(2141); // 100002 watches already
        host.launch(null);
        until(() -> CountManager.getInstance().getMode() == 4 && host.top() instanceof HomeActivity);
        host.run(1500);
        // RIGHT, DOWN and CENTER pick room R1 in the hall.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        PlayActivity play = joined();

        // Two watchers: 100002, who joined above, and this player.
        until(() -> text(play, R.id.watch_num).equals("2人围观"));
        assertEquals("10币", text(play, R.id.price_once_tv));
        assertEquals("30币", text(play, R.id.balance_tv));
        assertEquals("当前有0人排队，按OK键开始游戏", text(play, R.id.room_content));
        assertEquals(R.mipmap.btn_game_6, background(play, R.id.click_btn));
        assertEquals(View.VISIBLE, play.findViewById(R.id.headimage_layout).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.adv_ll).getVisibility());
        ScrollTextView notice = play.findViewById(R.id.msg_tv);
        // The notice's text field is read by reflection.
        Field shown = ScrollTextView.class.getDeclaredField("text");
        shown.setAccessible(true);
        assertEquals("N1", shown.get(notice));
        ViewPager pager = play.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount()); // two toy images, then the hit list
        assertEquals("娃娃详情", text(play, R.id.head_tv));

        // One RIGHT goes from the first image straight to the hit list page, index 2; LEFT brings
        // it back to index 0.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("抓中记录", text(play, R.id.head_tv));
        assertTrue(texts(play).contains("Winner\n2024-05-01 20:15:00"));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("娃娃详情", text(play, R.id.head_tv));

        other(2134);
        other(2139); // 100002 plays
        until(() -> play.findViewById(R.id.play_detail_layout).getVisibility() == View.VISIBLE);
        assertEquals("Other", text(play, R.id.hit_username_tv));
        assertEquals("正在抓取中", text(play, R.id.isgame));
        until(() -> text(play, R.id.room_content).equals("当前有0人排队，按OK键预约"));
        assertEquals(R.mipmap.btn_game_1, background(play, R.id.click_btn));
        other(0x854);
        other(0x852);
        other(2133); // and catches
        until(() -> play.findViewById(R.id.play_detail_layout).getVisibility() == View.GONE && texts(play).contains("Other\n"));
        // Another player's result brings no dialog here.
        assertNull(dialog()); // another's result
        assertEquals(View.GONE, play.findViewById(R.id.play_layout).getVisibility());
        // Left alone, the pager moves from index 0 to 1 within until's 15 s.
        until(() -> pager.getCurrentItem() == 1); // the images turn every 5 s
    }

    @Test
    public void playRoundCatchOneMoreMissThenLeaveReleasesMachine() throws Exception {
        // Price 10, 6 s play, 5 s ready; the stored WeChat user has 30 coins.
        serve(10, 6, 5, 0, 30);
        storedWxLogin();
        host.launch(LINK);
        PlayActivity play = joined();
        assertEquals("30币", text(play, R.id.balance_tv));

        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // reserve: the machine is free
        until(() -> dialog() != null);
        assertTrue(dialogTexts().contains("游戏即将开始，请确认上机（5s）"));
        dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // confirm
        // 30 - 10 = 20, both on screen and on the server.
        until(() -> text(play, R.id.balance_tv).equals("20币"));
        assertEquals(20, server.coins("100001"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_layout).getVisibility());
        assertEquals(R.mipmap.btn_game_3, background(play, R.id.click_btn));

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT then UP moves the claw from [0,0] to the doll's cell [1,1].
        host.key(KeyEvent.KEYCODE_DPAD_UP); // the claw on the doll's cell [1,1]
        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // grab
        until(() -> dialog() != null && dialogTexts().contains("恭喜您抓中了Pika,额外获得50积分"));
        assertTrue(dialogTexts().contains("再来一局(5)"));
        assertEquals(1, mine("/api/user/mytoy/list").length());

        dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // one more
        // The second game costs 10 more: 20 - 10 = 10.
        until(() -> server.coins("100001") == 10 && text(play, R.id.balance_tv).equals("10币"));
        until(() -> dialog() != null && dialogTexts().contains("很遗憾没抓到，送您0积分，再来一局吧！")); // time ran out at [0,0]
        // Two games are recorded, but only the first caught a toy.
        assertEquals(2, mine("/api/user/gamehistory").length());
        assertEquals(1, mine("/api/user/mytoy/list").length());
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertNull(dialog());

        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出房间", ShadowToast.getTextOfLatestToast());
        assertFalse(play.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(play.isFinishing());
        host.run(1000);
        // The other player's command is answered with "0#5", which the test takes as the machine
        // being free again.
        assertTrue(other(2134).contains("\"param\":\"0#5\"")); // the machine was released at once
        assertEquals(0, room().getJSONArray("userlist").length()); // the exit was reported
    }

    @Test
    public void tooFewCoinsRechargeThenReserveBehindOtherPlayerAndCancel() throws Exception {
        // Price 10 against 5 coins, so OK shows a toast and opens the recharge screen; ready is 20
        // s.
        serve(10, 5, 20, 0, 5);
        storedWxLogin();
        host.launch(LINK);
        PlayActivity play = joined();
        assertEquals("5币", text(play, R.id.balance_tv));

        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        until(() -> host.top() instanceof DialogActivity && texts(host.top()).contains("60"));
        Activity recharge = host.top();
        assertEquals("5", text(recharge, R.id.coins_num_tv));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // the first level
        assertTrue(dialogTexts().contains("支付成功"));
        // The payment is marked on the server before confirming, so the app's check finds it paid.
        server.markPaid("100001", "1");
        dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // paid
        // 5 + 60 from the first level = 65.
        until(() -> text(recharge, R.id.coins_num_tv).equals("65"));
        assertNull(dialog());

        host.key(KeyEvent.KEYCODE_BACK);
        other(2134); // 100002 takes the machine
        until(() -> host.top() == play && text(play, R.id.room_content).equals("当前有0人排队，按OK键预约"));
        assertEquals("65币", text(play, R.id.balance_tv));
        assertEquals(R.mipmap.btn_game_1, background(play, R.id.click_btn));

        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // reserve
        until(() -> text(play, R.id.room_content).equals("当前有0人排队，按返回键取消预约"));
        assertEquals(R.mipmap.btn_game_5, background(play, R.id.click_btn));
        assertEquals("100001", room().getJSONArray("queue").getJSONObject(0).getString("id"));

        // The wait lets the room refresh and the queued hint arrive before BACK, so BACK cancels
        // the reservation.
        host.run(1000); // the user reads the hint: the room's refresh and the queued hint are in
        host.key(KeyEvent.KEYCODE_BACK); // cancel
        until(() -> text(play, R.id.room_content).equals("当前有0人排队，按OK键预约"));
        assertEquals(R.mipmap.btn_game_1, background(play, R.id.click_btn));
        assertEquals(0, room().getJSONArray("queue").length());
        assertFalse(play.isFinishing());
    }

    @Test
    public void guestWithoutCoinsForOneMoreOrAGameIsAskedToLogInAndLeavesToAccount() throws Exception {
        // The guest's 10 coins pay exactly one game at price 10, leaving 0 for the next.
        serve(10, 5, 4, 10, 0);
        host.launch(LINK);
        PlayActivity play = joined();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> dialog() != null);
        dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // confirm
        assertTrue(grab(play).contains("再来一局(4)"));
        dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // one more, with 0 coins
        // "+30" matches wx_login_coins in serve, the bonus offered for logging in.
        until(() -> dialog() != null && dialogTexts().contains("+30"));
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertNull(dialog());
        // Declining the login charges nothing: the server still holds 0.
        assertEquals(0, server.coins(WXloginDoBean.getInstance().id));

        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // a game, with 0 coins
        assertTrue(dialogTexts().contains("+30"));
        dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // log in
        assertTrue(play.isFinishing());
        until(() -> host.top() instanceof HomeActivity);
        // Accepting the login leaves the room and focuses the account entry on home.
        assertTrue(((HomeActivity) host.top()).userButton.isFocused());
    }

    @Test
    public void readyDialogBackTimeoutAndCancelEachGiveTheMachineUp() throws Exception {
        // 2 s ready time. way 0 leaves with BACK, way 1 lets the dialog time out, and way 2 moves
        // to cancel and presses it.
        serve(10, 5, 2, 30, 0);
        host.launch(LINK);
        PlayActivity play = joined();
        for (int way = 0; way < 3; way++) {
            host.key(KeyEvent.KEYCODE_DPAD_CENTER); // reserve
            until(() -> dialog() != null);
            assertEquals("轮到您了，请确认上机", text(play, R.id.room_content));
            if (way == 0) dialogKey(KeyEvent.KEYCODE_BACK);
            if (way == 2) {
                dialogKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // cancel
            }
            until(() -> dialog() == null && text(play, R.id.room_content).equals("当前有0人排队，按OK键开始游戏"));
        }
        // No way of giving the machine up costs coins or records a game.
        assertEquals(30, server.coins(WXloginDoBean.getInstance().id));
        assertEquals(0, mine("/api/user/gamehistory").length());
    }

    /** Waits for the game's controls, grabs and waits for the result dialog; its texts. */
    private String grab(PlayActivity play) {
        until(() -> play.findViewById(R.id.play_layout).getVisibility() == View.VISIBLE);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> dialog() != null);
        return dialogTexts();
    }

    @Test
    public void fromTheFifthGameAtPriceUpToThreePlayOutDialogsCountDownAndClose() throws Exception {
        // Price 2 over 10 games: 30 - 20 = 10 coins left. Games 5 and 10 end with a counting-down
        // dialog instead of one more, so games 6 and 1 must reserve and confirm again.
        serve(2, 10, 3, 30, 0);
        host.launch(LINK);
        PlayActivity play = joined();
        for (int game = 1; game <= 10; game++) {
            if (game == 1 || game == 6) {
                host.key(KeyEvent.KEYCODE_DPAD_CENTER); // reserve
                until(() -> dialog() != null);
                dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // confirm
            }
            if (game == 5) {
                until(() -> play.findViewById(R.id.play_layout).getVisibility() == View.VISIBLE);
                host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
                host.key(KeyEvent.KEYCODE_DPAD_UP);
                // The claw was moved onto the doll's cell before this grab, so game 5 is a catch.
                String caught = grab(play);
                assertTrue(caught, caught.contains("恭喜您抓中了Pika,额外获得50积分\n知道了(3)"));
                until(() -> dialog() == null); // counted down and closed itself
            } else if (game == 10) {
                assertEquals("很遗憾，没有抓中\n知道了(3)\n", grab(play));
                until(() -> dialog() == null);
            } else {
                assertTrue(grab(play).contains("很遗憾没抓到，送您0积分，再来一局吧！"));
                dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // one more
            }
        }
        assertEquals(10, server.coins(WXloginDoBean.getInstance().id));
        assertEquals(10, mine("/api/user/gamehistory").length());
    }

    @Test
    public void testActivityShowsItsTenCatchDialogsOneAfterAnother() {
        // TestActivity is built directly, with no server; server stays null, so leaveRoom skips
        // stopping it.
        Robolectric.buildActivity(TestActivity.class).setup();
        host.run(700);
        assertTrue(dialogTexts().contains("恭喜您抓中了小猪-> 0,额外获得1000积分\n再来一局(5)"));
        Dialog first = dialog();
        // The first dialog counts down and closes on its own, and the next in the chain replaces
        // it.
        until(() -> dialog() != null && dialog() != first); // the first counted down and closed itself
        assertTrue(dialogTexts().contains("小猪-> 1,"));
        for (int i = 2; i <= 10; i++) {
            dialogKey(KeyEvent.KEYCODE_DPAD_CENTER); // one more: the next in the chain
            host.run(600);
            if (i < 10) assertTrue(dialogTexts().contains("小猪-> " + i + ","));
        }
        // After the tenth one more, no dialog is left.
        assertNull(dialog());
    }
}
