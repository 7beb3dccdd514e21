/*
 * Puts a Player on a GameServer built from DATA, optionally logs in as user 7 with scan(), and
 * walks the home menu with D-pad presses into the dolls tab. Each test then drives the grid, the
 * doll and mail dialogs or the game-history page, and reads screens back as newline-joined text
 * through Host.texts, toasts through Player.toast and the account through player.server. The
 * @After hook stops the Player each test created. TOYS is shared by the guest and user 7, so both
 * see the same four dolls unless a test rewrites DATA.
 */
package com.elnoro.zhuawawa;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.ProcessRunner;

/** The dolls tab (MyBollsFragment): the caught dolls (MyDollsFragment), their dialogs, mailing, game history. */
@RunWith(ProcessRunner.class)
public class DollsTest {
    /**
     * Four dolls with states 0, 0, 1 and 2. toy() gives the nth one id 50n, order T50n and score
     * n*10, so toy 1 has order T501 and 10 points, toy 3 has 30.
     */
    private static final String TOYS = "'toys':[" + toy(1, "Pika", 0) + "," + toy(2, "Duck", 0) + "," + toy(3, "Totoro", 1) + "," + toy(4, "Bear", 2) + "]";
    /**
     * post_coins 20 is the fee for mailing a single doll; user 7 starts with 30 coins, so one paid
     * mailing leaves 10. The first history row, state 1, carries order T501, the second, state 0,
     * has none.
     */
    private static final String DATA = "{'post_coins':20,'guest':{'nickname':'g','headimg':'','coins':5," + TOYS + "},'users':[{'id':'7','login_token':'tk7',"
            + "'nickname':'Nick','headimg':'','coins':30,'score':100,'addr_qr':'{server}/addr',"
            + "'addr':{'name':'Ann','phone':'555','address':'Road 1'}," + TOYS + ","
            + "'history':[{'id':'9001','cover':'','coins':10,'state':1,'datetime':'2024-05-01 20:15:00','toy_title':'Pika','order_no':'T501'},"
            + "{'id':'9002','cover':'','coins':8,'state':0,'datetime':'2024-05-02 19:40:00','toy_title':'Duck','order_no':''}]}]}";
    /**
     * Set by each test and stopped in stop(), so every test has to create one.
     */
    private Player player;

    @After
    public void stop() throws Exception {
        player.stop();
    }

    /** DOWN from the account entry to the dolls entry, then RIGHT into the grid. */
    private View dolls() {
        // Four DOWN presses from the account entry reach the dolls entry and RIGHT moves focus
        // into the grid. Tests that skip scan() press UP before calling this.
        player.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertTrue(Player.shown("baby"));
        return FragmentFactory.getFragment("baby").getView();
    }

    @Test
    public void caughtDollsAreReachedWithTheDpadAndExchanged() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        View dolls = dolls();
        GridView grid = dolls.findViewById(R.id.my_dolls_gv);
        assertTrue(grid.isFocused());
        assertEquals(0, grid.getSelectedItemPosition());
        String shown = Host.texts(dolls);
        // 4 is the number of toys in TOYS; each title is followed by its score from toy(): 10, 20,
        // 30.
        assertTrue(shown, shown.contains("已抓到4个娃娃\n") && shown.contains("Pika\n10\nDuck\n20\nTotoro\n30\n"));

        player.press(KEYCODE_DPAD_CENTER);
        Dialog doll = ShadowDialog.getLatestDialog();
        String card = Host.texts(doll.getWindow().getDecorView());
        // Toy 1's dialog shows its order T501 and its score 10 as the points it can be exchanged
        // for.
        assertTrue(card, card.contains("订单编号：T501\n可兑换积分：10\n"));
        assertEquals(View.VISIBLE, doll.findViewById(R.id.button_recieve_doll).getVisibility());
        player.click(doll.getWindow().getDecorView(), R.id.button_exchange_points);
        assertFalse(doll.isShowing());
        // Exchanging closes the dialog; a second OK on the same doll then gets the convertibility
        // toast, because it has already been exchanged.
        assertEquals(player.string(R.string.exchange_success), Player.toast());
        player.press(KEYCODE_DPAD_CENTER);
        assertEquals(player.string(R.string.convertibility), Player.toast());

        player.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // From position 0, two RIGHT presses select 2, toy 3, whose state 1 gives the
        // already_received toast.
        assertEquals(2, grid.getSelectedItemPosition());
        player.press(KEYCODE_DPAD_CENTER);
        assertEquals(player.string(R.string.already_received), Player.toast());
        player.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN);
        // LEFT twice returns to 0 and DOWN lands on 3, which shows the grid has three columns at
        // the default screen size.
        assertEquals(3, grid.getSelectedItemPosition());
    }

    @Test
    public void dollsAreMailedOneForTheFeeOrSeveralFree() throws Exception {
        // Only user 7's TOYS is followed by a comma, so only the user gets three state-0 toys
        // while the guest keeps the original four.
        player = new Player(DATA.replace(TOYS + ",", "'toys':[" + toy(1, "Toy1", 0) + "," + toy(2, "Toy2", 0) + "," + toy(3, "Toy3", 0) + "],"));
        player.scan("7", "tk7");
        dolls();
        View mail = openMail();
        String shown = Host.texts(mail);
        // All three start selected; two or more ship free, a single one costs post_coins 20.
        assertTrue(shown, shown.contains("可邮寄奖品共3件，已选\n3个\n") && shown.contains("2件及以上包邮，邮寄1件需支付20龙币运费\n"));
        assertTrue(shown, shown.contains("收件人：Ann\n电话：555\n地址：Road 1\n"));
        player.click(mail, R.id.button_change_address);
        // The change-address dialog's QR holds addr_qr with the server's base url, read back
        // through Player.qr.
        assertEquals(player.server.url() + "/addr", Player.qr(ShadowDialog.getLatestDialog().findViewById(R.id.mQR_code).getBackground()));
        player.press(KEYCODE_BACK);

        ViewGroup toys = mail.findViewById(R.id.recyclerview);
        // Clicking toys 1 and 2 deselects them, leaving one selected, which costs the 20-coin fee.
        player.click(toys.getChildAt(1));
        player.click(toys.getChildAt(2));
        shown = Host.texts(mail);
        assertTrue(shown, shown.contains("1个\n") && shown.contains("仅选1件，需支付20龙币运费\n20龙币\n"));
        mailAndWait(mail);
        // 30 coins minus the 20 fee.
        assertEquals(10, player.server.coins("7"));

        player.press(KEYCODE_DPAD_RIGHT);
        mail = openMail();
        toys = mail.findViewById(R.id.recyclerview);
        // The mailed toy is gone from the list, leaving the other two.
        assertEquals(2, toys.getChildCount());
        player.click(toys.getChildAt(1));
        // Two clicks on the same toy deselect and reselect it, so both stay selected and the
        // mailing is free; the coins stay at 10.
        player.click(toys.getChildAt(1));
        assertTrue(Host.texts(mail).contains("已满2件，享受免费包邮\n免费邮寄\n"));
        mailAndWait(mail);
        assertEquals(10, player.server.coins("7"));

        // Leaves the grid for the menu and goes up four entries to the account entry, whose
        // logistics list shows both shipments awaiting dispatch.
        player.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
        player.click(R.id.logicstics_info);
        shown = Host.texts(FragmentFactory.getFragment("user").getView().findViewById(R.id.logicstics_listview));
        assertTrue(shown, shown.contains("商品：Toy1\n") && shown.contains("商品：Toy3、Toy2\n") && shown.contains("物流状态：等待发货\n"));
    }

    private static String toy(int n, String title, int state) {
        return "{'id':'50" + n + "','order_no':'T50" + n + "','title':'" + title + "','state':" + state + ",'score':" + n * 10 + ",'cover':''}";
    }

    private void mailAndWait(View mail) {
        player.click(mail, R.id.button_maile);
        assertEquals(player.string(R.string.delivery_as_soon_as_possible), Player.toast());
        // Gives the mail request and the refresh after it time to finish before the caller reads
        // the coins or the list.
        player.host.run(3000);
    }

    /** The selected doll's dialog, then its "receive": the mail dialog. */
    private View openMail() {
        player.press(KEYCODE_DPAD_CENTER);
        // The doll dialog's receive button opens the mail dialog, which Player.dialog() then
        // returns.
        player.click(Player.dialog(), R.id.button_recieve_doll);
        return Player.dialog();
    }

    @Test
    public void gameHistoryPageAndBack() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        View dolls = dolls();
        // UP from the grid reaches the game-history button; the page is added as the layout's last
        // child and needs time to load its rows.
        player.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        player.host.run(800);
        ViewGroup pages = dolls.findViewById(R.id.layout);
        View history = pages.getChildAt(pages.getChildCount() - 1);
        String rows = Host.texts(history);
        // The successful row shows its order number, the failed row below shows none.
        assertTrue(rows, rows.contains("已抓到4个娃娃\n") && rows.contains("2024-05-01\n20:15:00\nPika\n10龙币\n抓取成功\nT501\n"));
        assertTrue(rows, rows.contains("2024-05-02\n19:40:00\nDuck\n8龙币\n抓取失败\n"));

        player.press(KEYCODE_BACK);
        assertTrue(Player.shown("baby"));
        // BACK hides the page (GONE) rather than removing it, and focus returns to the button that
        // opened it.
        assertTrue(dolls.findViewById(R.id.game_history_btn).isFocused());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void loggedInUserWithNoGamesSeesNoDataNotTheLoginTip() throws Exception {
        // the server fails on the guest's profile, so the app starts logged out
        player = new Player(DATA.replace("'coins':5," + TOYS, "'coins':5,'toys':0").replaceAll("'history':\\[[^\\]]*\\]", "'history':[]"));
        player.press(KEYCODE_DPAD_UP);
        View dolls = dolls();
        player.press(KEYCODE_DPAD_CENTER);
        player.host.run(800);
        ViewGroup pages = dolls.findViewById(R.id.layout);
        View history = pages.getChildAt(pages.getChildCount() - 1);
        // Logged out, the empty page shows no_data_no_login.
        assertTrue(Host.texts(history), Host.texts(history).contains(player.string(R.string.no_data_no_login)));
        player.press(KEYCODE_BACK);

        player.scan("7", "tk7");
        dolls();
        player.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        player.host.run(800);
        // The same history view from the first open is read again, so the page view is reused;
        // logged in, it shows no_data instead.
        String rows = Host.texts(history);
        assertTrue(rows, rows.contains(player.string(R.string.no_data)) && !rows.contains(player.string(R.string.no_data_no_login)));
    }

    /**
     * At 960 by 540 dp the grid has two columns: from 0, DOWN goes to 2 and RIGHT to 3.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void twoColumnGridOnANarrowerScreenMovesByItsColumns() throws Exception {
        player = new Player(DATA);
        player.press(KEYCODE_DPAD_UP);
        GridView grid = dolls().findViewById(R.id.my_dolls_gv);
        player.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals(2, grid.getNumColumns());
        assertEquals(3, grid.getSelectedItemPosition());
        // From 3, LEFT goes to 2 in the left column, and a second LEFT leaves the grid for the
        // dolls entry.
        player.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertTrue(player.home.babyIcon.getView().isFocused());
    }

    @Test
    public void guestIsSentToLogInToClaimADoll() throws Exception {
        player = new Player(DATA);
        player.press(KEYCODE_DPAD_UP);
        dolls();
        player.press(KEYCODE_DPAD_CENTER);
        Dialog doll = ShadowDialog.getLatestDialog();
        // As a guest, the exchange button carries the login label and the receive button is
        // hidden.
        assertEquals(player.string(R.string.dlldialog_login_buton), Player.text(doll.getWindow().getDecorView(), R.id.button_exchange_points));
        assertEquals(View.GONE, doll.findViewById(R.id.button_recieve_doll).getVisibility());
        player.click(doll.getWindow().getDecorView(), R.id.button_exchange_points);
        // Clicking it switches to the wx tab instead of claiming the doll.
        assertTrue(Player.shown("wx"));
        assertFalse(Player.shown("baby"));
    }
}
