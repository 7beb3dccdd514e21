/*
 * Robolectric tests of the wallet tab, driven by D-pad keys through Player against GameServer
 * data. The data holds a guest with 5 coins, two recharge levels, and WeChat user 7 with 40 coins
 * and one paid bill. The tests check that paying a level's QR only counts once the server has the
 * payment, that the bills page opens and returns to the coins page, that a guest is refused, and
 * how the level grid moves on a narrower screen. Each test assigns player itself, because stop()
 * after each test uses it.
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
import android.widget.ImageView;

import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.ProcessRunner;

/** The wallet tab (MyCoinsTotoroFragment): coins and recharge levels (CoinsFragment), the bills page. */
@RunWith(ProcessRunner.class)
public class WalletTest {
    /**
     * org.json reads single-quoted keys and strings. The server replaces {server} in addr_qr with
     * its own URL before parsing.
     */
    private static final String DATA = "{'guest':{'nickname':'g','headimg':'','coins':5,'gift':0},"
            + "'levers':[{'id':'1','title':'60 coins','price':'6','coins':60},{'id':'2','title':'320 coins','price':'30','coins':320}],"
            + "'users':[{'id':'7','login_token':'tk7','nickname':'Nick','headimg':'','coins':40,'score':0,'first_pay':true,"
            + "'addr_qr':'{server}/addr','addr':{'name':'Ann','phone':'555','address':'Road 1'},"
            + "'bills':[{'id':'90','price':'30','coins':320,'state':1,'pay_type':2,'datetime':'2024-05-01 20:15:00'}]}]}";
    private Player player;

    @After
    public void stop() throws Exception {
        player.stop();
    }

    private View wallet() {
        // Two DOWN presses are expected to move focus from the hall entry to the wallet entry;
        // tests that log in by scan press one more DOWN before calling this.
        player.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        // Running the looper for 500 ms lets the tab switch finish before focus and the fragment's
        // view are read.
        player.host.run(500);
        assertTrue(player.home.walletIcon.getView().isFocused());
        return FragmentFactory.getFragment("wallet").getView();
    }

    @Test
    public void levelQrIsPaidThenCoinsRefresh() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        player.press(KEYCODE_DPAD_DOWN);
        View wallet = wallet();
        assertEquals("40", Player.text(wallet, R.id.coins_num_tv));
        // Each level shows its title, then its price, each on its own text line, in the order the
        // server lists them.
        assertTrue(Host.texts(wallet).contains("60 coins\n6\n320 coins\n30\n"));

        player.press(KEYCODE_DPAD_RIGHT);
        assertTrue(wallet.findViewById(R.id.recharge_gv).isFocused());
        player.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        Dialog qr = ShadowDialog.getLatestDialog();
        // GameServer builds qrurl from the user id, a dash and the lever id: user 7 with level 2
        // gives pr=7-2.
        assertEquals("weixin://wxpay/bizpayurl?pr=7-2", Player.qr(((ImageView) qr.findViewById(R.id.qr_code_wx)).getDrawable()));
        // Confirming before the server has the payment closes the dialog but leaves the count at
        // 40.
        player.click(qr.getWindow().getDecorView(), R.id.pay_success);
        assertFalse(qr.isShowing());
        assertEquals("40", Player.text(wallet, R.id.coins_num_tv));

        // markPaid adds level 2's 320 coins to user 7's 40 and records a bill, so the refresh
        // after the second confirm reads 360.
        player.server.markPaid("7", "2");
        player.press(KEYCODE_DPAD_CENTER);
        player.click(Player.dialog(), R.id.pay_success);
        assertEquals("360", Player.text(wallet, R.id.coins_num_tv));
    }

    @Test
    public void billsPageListsRechargesAndGoesBack() throws Exception {
        player = new Player(DATA);
        player.scan("7", "tk7");
        // Level 1 is paid before the wallet opens. That gives 40+60=100 coins and a second bill
        // dated now, which the page shows under the today label.
        player.server.markPaid("7", "1");
        player.press(KEYCODE_DPAD_DOWN);
        View wallet = wallet();
        ViewGroup pages = wallet.findViewById(R.id.layout);
        View coins = pages.getChildAt(0);
        // RIGHT enters the level grid, UP reaches order_btn, and CENTER opens the bills page in
        // place of the coins page.
        player.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        player.host.run(800);
        // The bills page is taken as the container's last child and the coins page as its first.
        View bills = pages.getChildAt(pages.getChildCount() - 1);
        assertEquals(View.GONE, coins.getVisibility());
        String rows = Host.texts(wallet);
        // A bill's date and time sit on separate lines and its price and coins carry the 元 suffix.
        // The seeded bill must appear, and no level title may remain visible.
        assertTrue(rows, rows.contains("2024-05-01\n20:15:00\n30元\n龙币×320元\n") && !rows.contains("60 coins"));
        assertTrue(rows, rows.contains(player.string(R.string.today) + "\n") && rows.contains("6元\n龙币×60元\n"));

        player.press(KEYCODE_BACK);
        player.host.run(500); // the coins page takes the focus 100 ms after it shows
        assertTrue(Player.shown("wallet") && bills.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, coins.getVisibility());
        assertTrue(coins.findViewById(R.id.order_btn).isFocused());
        // 100 is user 7's 40 plus level 1's 60 added by markPaid.
        assertEquals("100", Player.text(coins, R.id.coins_num_tv));
    }

    @Test
    public void guestCannotRechargeNorSeeBills() throws Exception {
        player = new Player(DATA);
        View wallet = wallet();
        assertEquals("5", Player.text(wallet, R.id.coins_num_tv));
        player.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        // The guest never logs in through wxloginDo. The test expects the not-logged-in toast and
        // no QR dialog showing.
        assertEquals(player.string(R.string.no_data_no_login_tip), Player.toast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        player.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        player.host.run(800);
        assertTrue(Host.texts(wallet).contains(player.string(R.string.no_data_no_login)));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void twoColumnGridOnANarrowerScreenMovesByItsColumns() throws Exception {
        // Two more levels make four, so a 2-column grid holds two full rows.
        player = new Player(DATA.replace("'coins':320}]", "'coins':320},{'id':'3','title':'660 coins','price':'60','coins':660},"
                + "{'id':'4','title':'1300 coins','price':'120','coins':1300}]"));
        View wallet = wallet();
        GridView grid = wallet.findViewById(R.id.recharge_gv);
        // RIGHT enters the grid at item 0, DOWN moves one row to item 2, and RIGHT moves one
        // column to item 3. Position 3 is only reached with 2 columns.
        player.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals(2, grid.getNumColumns());
        assertEquals(3, grid.getSelectedItemPosition());
        // LEFT from item 3 goes to item 2 in the first column; a second LEFT leaves the grid for
        // the wallet menu entry.
        player.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertTrue(player.home.walletIcon.getView().isFocused());
    }
}
