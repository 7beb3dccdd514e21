/*
 * Exercises login, the user tab and logout against stub data through the Player helper. Each test
 * gets a fresh Player, stopped afterwards. DATA sets a guest, user 7 whose accepted token is tk7,
 * the points rates and one coupon. The tests compare screen text, toasts, the login mode and the
 * stub server's stored coins.
 */
package com.elnoro.zhuawawa;

import static android.view.KeyEvent.KEYCODE_BACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.ProcessRunner;

/** The account entry: the WeChat login page (WxFragment) and the user tab (UserFragment). */
@RunWith(ProcessRunner.class)
public class AccountTest {
    /**
     * User 7 starts with 40 coins and 300 points, and coupon GOOD2024 is worth 50 coins. {server}
     * in a link becomes the stub server's address, as the address QR check shows.
     */
    private static final String DATA = "{'guest':{'nickname':'g','headimg':'{server}/img/g.png','coins':5,'gift':0},"
            + "'rate':{'rate':0.1,'list':[{'score':100,'coins':12},{'score':200,'coins':25},{'score':500,'coins':60},{'score':1000,'coins':150}]},"
            + "'coupons':{'GOOD2024':50},'users':[{'id':'7','login_token':'tk7','nickname':'Nick','headimg':'{server}/img/h.png',"
            + "'coins':40,'score':300,'first_pay':false,'addr_qr':'{server}/addr?uid=7',"
            + "'addr':{'name':'Ann','phone':'555','address':'Road 1'}}]}";
    private Player player;

    /**
     * Runs even when a test fails, so each test's player is stopped before the next test builds
     * its own.
     */
    @After
    public void stop() throws Exception {
        player.stop();
    }

    @Test
    public void wechatScanLogsInAndShowsTheUser() throws Exception {
        player = new Player(DATA, "elnoro://app/menu?name=account");
        // scan returns the login page's WebView; the token decides whether the login succeeds.
        WebView page = player.scan("7", "tk7");

        assertEquals("https://api.dollclaw.example/api/user/wxloginUrl", shadowOf(page).getLastLoadedUrl());
        assertEquals(player.string(R.string.login_succeess), Player.toast());
        assertEquals(0, CountManager.getInstance().getMode());
        assertTrue(Player.shown("user"));
        // The user tab lists nickname, id, coins, points and the three address fields, in that
        // order.
        assertTrue(player.texts().contains("Nick\n7\n40\n300\nAnn\n555\nRoad 1\n"));
        // Both the menu avatar and the tab's avatar load the user's headimg.
        assertTrue(player.shows(R.id.login_user_iv, "/img/h.png"));
        assertTrue(player.shows(R.id.user_head_portrait, "/img/h.png"));
    }

    @Test
    public void refusedScanLeavesTheGuest() throws Exception {
        player = new Player(DATA);
        String guest = WXloginDoBean.getInstance().id;
        // A token the server does not accept.
        player.scan("7", "stale");

        assertNull(ShadowToast.getLatestToast());
        assertEquals(guest, WXloginDoBean.getInstance().id);
        assertTrue(player.shows(R.id.login_user_iv, "/img/g.png"));
        assertTrue(Player.shown("wx"));
        assertFalse(FragmentFactory.getFragment("user").isAdded());
    }

    @Test
    public void aScanAfterARefusedOneLogsInOnce() throws Exception {
        player = new Player(DATA);
        player.scan("7", "stale");
        player.scan("7", "tk7");
        // Waits for the first toast, then 2 s more, so a second login toast would also be counted.
        ConfigTest.until(player.host, () -> ShadowToast.shownToastCount() > 0);
        player.host.run(2000);

        assertEquals(player.string(R.string.login_succeess), Player.toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, CountManager.getInstance().getMode());
        assertTrue(Player.shown("user"));
    }

    @Test
    public void pointsBuyCoinsAtTheServersRates() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        player.click(R.id.user_exchange);
        View dialog = Player.dialog();
        String options = Host.texts(dialog);
        // Options come from the rate list: 100 points buy 12 coins, not 100 × 0.1 = 10.
        assertTrue(options.contains("12币\n消耗100积分\n") && options.contains("150币\n消耗1000积分\n"));

        player.click(dialog, R.id.confir_exchange);
        assertEquals(player.string(R.string.unselected), Player.toast());
        // The third option costs 500 points, more than the user's 300, so it is refused and the
        // dialog stays open.
        player.click(dialog, R.id.iterm3);
        player.click(dialog, R.id.confir_exchange);
        assertEquals(player.string(R.string.unable_to_convertibility), Player.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        player.click(dialog, R.id.iterm1);
        player.click(dialog, R.id.confir_exchange);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(player.string(R.string.exchange_success), Player.toast());
        // 40 + 12 = 52 coins and 300 - 100 = 200 points, and the server's count matches the
        // screen.
        assertEquals("52", player.text(R.id.user_money));
        assertEquals("200", player.text(R.id.integral));
        assertEquals(52, player.server.coins("7"));
    }

    @Test
    public void couponCodeIsCheckedThenRedeemed() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        player.click(R.id.coupon);
        Dialog coupon = ShadowDialog.getLatestDialog();
        EditText code = coupon.findViewById(R.id.edit);
        // Empty, 7-character and 16-character codes fail the local length checks, and an unknown
        // 8-character code gets a refusal text.
        String[][] cases = {{"", player.string(R.string.no_empty)}, {"1234567", player.string(R.string.at_least_8)},
                {"1234567890123456", player.string(R.string.at_most_15)}, {"UNKNOWN1", "兑换码无效或已使用"}};
        for (String[] c : cases) {
            code.setText(c[0]);
            player.click(coupon.getWindow().getDecorView(), R.id.btn_success);
            assertEquals(c[1], Player.toast());
            assertTrue(coupon.isShowing());
        }
        // None of the failures changed the server's coins.
        assertEquals(40, player.server.coins("7"));

        code.setText("GOOD2024");
        player.click(coupon.getWindow().getDecorView(), R.id.btn_success);
        assertEquals(player.string(R.string.use_success), Player.toast());
        assertFalse(coupon.isShowing());
        // The coupon adds 50 coins: 40 + 50 = 90.
        assertEquals(90, player.server.coins("7"));
    }

    @Test
    public void addressQrLogisticsAndRechargeButtons() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        player.click(R.id.user_management_address);
        Dialog qr = ShadowDialog.getLatestDialog();
        // The QR image decodes to the user's addr_qr with the server address filled in.
        assertEquals(player.server.url() + "/addr?uid=7", Player.qr(qr.findViewById(R.id.mQR_code).getBackground()));
        player.press(KEYCODE_BACK);
        assertFalse(qr.isShowing());

        View user = FragmentFactory.getFragment("user").getView();
        // Logistics opens a panel inside the tab, not a dialog. BACK hides it and puts focus back
        // on its button.
        player.click(R.id.logicstics_info);
        assertEquals(View.VISIBLE, user.findViewById(R.id.logicstics_container).getVisibility());
        assertTrue(Host.texts(user).contains(player.string(R.string.no_logistics)));
        player.press(KEYCODE_BACK);
        assertEquals(View.GONE, user.findViewById(R.id.logicstics_container).getVisibility());
        assertTrue(user.findViewById(R.id.logicstics_info).isFocused());

        player.click(R.id.user_recharge);
        // Recharge swaps the user tab for the wallet.
        assertTrue(Player.shown("wallet") && !Player.shown("user"));
    }

    @Test
    public void logoutTurnsBackToAGuest() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        player.click(R.id.user_switch);

        // Logout leaves mode 4 and a new guest id, and hides the login avatar.
        assertEquals(4, CountManager.getInstance().getMode());
        assertNotEquals("7", WXloginDoBean.getInstance().id);
        assertEquals(View.GONE, player.visibility(R.id.login_user_iv));
        assertTrue(Player.shown("wx"));
        assertFalse(Player.shown("user"));
    }
}
