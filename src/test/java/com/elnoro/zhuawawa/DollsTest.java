package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** The dolls tab (MyBollsFragment): the caught dolls (MyDollsFragment), their dialogs, mailing, game history. */
@RunWith(RobolectricTestRunner.class)
public class DollsTest {
    private static final String TOYS = "\"toys\":["
            + "{\"id\":\"501\",\"order_no\":\"T501\",\"title\":\"Pika\",\"state\":0,\"score\":50,\"cover\":\"{server}/img/p.png\"},"
            + "{\"id\":\"502\",\"order_no\":\"T502\",\"title\":\"Duck\",\"state\":0,\"score\":30,\"cover\":\"{server}/img/d.png\"},"
            + "{\"id\":\"503\",\"order_no\":\"T503\",\"title\":\"Totoro\",\"state\":1,\"score\":80,\"cover\":\"{server}/img/t.png\"},"
            + "{\"id\":\"504\",\"order_no\":\"T504\",\"title\":\"Bear\",\"state\":2,\"score\":20,\"cover\":\"{server}/img/b.png\"}]";
    private static final String DATA = "{\"post_coins\":20,\"guest\":{\"nickname\":\"g\",\"headimg\":\"\",\"coins\":5,\"gift\":0," + TOYS + "},"
            + "\"users\":[{\"id\":\"7\",\"login_token\":\"tk7\",\"nickname\":\"Nick\",\"headimg\":\"\",\"coins\":40,\"score\":100,"
            + "\"addr_qr\":\"{server}/addr\",\"addr\":{\"name\":\"Ann\",\"phone\":\"555\",\"address\":\"Road 1\"}," + TOYS + ","
            + "\"history\":[{\"id\":\"9001\",\"cover\":\"{server}/img/p.png\",\"coins\":10,\"state\":1,\"datetime\":\"2024-05-01 20:15:00\",\"toy_title\":\"Pika\",\"order_no\":\"T501\"},"
            + "{\"id\":\"9002\",\"cover\":\"{server}/img/d.png\",\"coins\":8,\"state\":0,\"datetime\":\"2024-05-02 19:40:00\",\"toy_title\":\"Duck\",\"order_no\":\"\"}]}]}";
    private Player player;

    @After
    public void stop() throws Exception {
        player.stop();
    }

    /** DOWN from the account entry to the dolls entry, then RIGHT into the grid. */
    private View dolls() {
        for (int i = 0; i < 4; i++) player.host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        player.host.run(500);
        assertTrue(player.home.babyIcon.getView().isFocused());
        assertTrue(FragmentFactory.getFragment("baby").isVisible());
        player.host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        return FragmentFactory.getFragment("baby").getView();
    }

    @Test
    public void caughtDollsAreReachedWithTheDpad() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        View dolls = dolls();
        GridView grid = dolls.findViewById(R.id.my_dolls_gv);
        assertTrue(grid.isFocused());
        assertEquals(0, grid.getSelectedItemPosition());
        String shown = Host.texts(dolls);
        assertTrue(shown, shown.contains("已抓到4个娃娃\n") && shown.contains("Pika\n50\nDuck\n30\nTotoro\n80\n"));

        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog doll = ShadowDialog.getLatestDialog();
        String card = Host.texts(doll.getWindow().getDecorView());
        assertTrue(card, card.contains("T501") && card.contains("50"));
        assertEquals(View.VISIBLE, doll.findViewById(R.id.button_recieve_doll).getVisibility());
        player.host.press(KeyEvent.KEYCODE_BACK);
        assertFalse(doll.isShowing());

        player.host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        player.host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, grid.getSelectedItemPosition());
        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(player.home.getString(R.string.already_received), ShadowToast.getTextOfLatestToast());
        player.host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        player.host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        player.host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, grid.getSelectedItemPosition());
        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(player.home.getString(R.string.convertibility), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dollIsExchangedForPoints() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        dolls();
        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        player.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_exchange_points);
        assertEquals(player.home.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());

        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(player.home.getString(R.string.convertibility), ShadowToast.getTextOfLatestToast());
        player.host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        player.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_exchange_points);
        assertEquals(player.home.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dollsAreMailedOneForTheFeeOrSeveralFree() throws Exception {
        String mine = "\"toys\":[" + toy(1) + "," + toy(2) + "," + toy(3) + "]";
        player = new Player("{\"post_coins\":20,\"guest\":{\"coins\":0},\"users\":[{\"id\":\"7\",\"login_token\":\"tk7\",\"nickname\":\"Nick\","
                + "\"headimg\":\"\",\"coins\":30,\"score\":0,\"addr_qr\":\"{server}/addr\","
                + "\"addr\":{\"name\":\"Ann\",\"phone\":\"555\",\"address\":\"Road 1\"}," + mine + "}]}");
        player.scan("7", "tk7");
        dolls();
        View mail = openMail();
        String shown = Host.texts(mail);
        assertTrue(shown, shown.contains("可邮寄奖品共3件，已选\n3个\n") && shown.contains("2件及以上包邮，邮寄1件需支付20龙币运费\n"));
        assertTrue(shown, shown.contains("收件人：Ann\n电话：555\n地址：Road 1\n"));
        player.click(mail, R.id.button_change_address);
        assertEquals(player.server.url() + "/addr", Player.qr(ShadowDialog.getLatestDialog().findViewById(R.id.mQR_code).getBackground()));
        player.host.press(KeyEvent.KEYCODE_BACK);

        ViewGroup toys = mail.findViewById(R.id.recyclerview);
        player.click(toys.getChildAt(1));
        player.click(toys.getChildAt(2));
        shown = Host.texts(mail);
        assertTrue(shown, shown.contains("1个\n") && shown.contains("仅选1件，需支付20龙币运费\n20龙币\n"));
        player.click(mail, R.id.button_maile);
        assertEquals(player.home.getString(R.string.delivery_as_soon_as_possible), ShadowToast.getTextOfLatestToast());
        assertEquals(10, player.server.coins("7"));
        player.host.run(3000);

        player.host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        mail = openMail();
        toys = mail.findViewById(R.id.recyclerview);
        assertEquals(2, toys.getChildCount());
        player.click(toys.getChildAt(1));
        player.click(toys.getChildAt(1));
        assertTrue(Host.texts(mail).contains("已满2件，享受免费包邮\n免费邮寄\n"));
        player.click(mail, R.id.button_maile);
        assertEquals(player.home.getString(R.string.delivery_as_soon_as_possible), ShadowToast.getTextOfLatestToast());
        assertEquals(10, player.server.coins("7"));
        player.host.run(3000);

        player.host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        player.host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 4; i++) player.host.press(KeyEvent.KEYCODE_DPAD_UP);
        player.click(R.id.logicstics_info);
        View posts = FragmentFactory.getFragment("user").getView().findViewById(R.id.logicstics_listview);
        assertEquals(View.VISIBLE, posts.getVisibility());
        shown = Host.texts(posts);
        assertTrue(shown, shown.contains("商品：Toy1\n") && shown.contains("商品：Toy3、Toy2\n") && shown.contains("物流状态：等待发货\n"));
    }

    private static String toy(int n) {
        return "{\"id\":\"50" + n + "\",\"order_no\":\"T50" + n + "\",\"title\":\"Toy" + n + "\",\"state\":0,\"score\":10,\"cover\":\"\"}";
    }

    /** The selected doll's dialog, then its "receive": the mail dialog. */
    private View openMail() {
        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        player.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_recieve_doll);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void gameHistoryPageAndBack() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        View dolls = dolls();
        player.click(dolls, R.id.game_history_btn);
        ViewGroup pages = dolls.findViewById(R.id.layout);
        View history = pages.getChildAt(pages.getChildCount() - 1);
        String rows = Host.texts(history);
        assertTrue(rows, rows.contains("已抓到4个娃娃\n"));
        assertTrue(rows, rows.contains("2024-05-01\n20:15:00\nPika\n10龙币\n抓取成功\nT501\n"));
        assertTrue(rows, rows.contains("2024-05-02\n19:40:00\nDuck\n8龙币\n抓取失败\n"));

        player.host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(FragmentFactory.getFragment("baby").isVisible());
        View front = pages.getChildAt(pages.getChildCount() - 1);
        assertTrue(front.findViewById(R.id.game_history_btn).isFocused());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void guestIsSentToLogInToClaimADoll() throws Exception {
        player = new Player(DATA);
        player.host.press(KeyEvent.KEYCODE_DPAD_UP);
        dolls();
        player.host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog doll = ShadowDialog.getLatestDialog();
        assertEquals(player.home.getString(R.string.dlldialog_login_buton), Player.text(doll.getWindow().getDecorView(), R.id.button_exchange_points));
        assertEquals(View.GONE, doll.findViewById(R.id.button_recieve_doll).getVisibility());
        player.click(doll.getWindow().getDecorView(), R.id.button_exchange_points);
        assertTrue(player.home.userButton.isFocused());
        assertTrue(FragmentFactory.getFragment("wx").isVisible());
        assertFalse(FragmentFactory.getFragment("baby").isVisible());
    }
}
