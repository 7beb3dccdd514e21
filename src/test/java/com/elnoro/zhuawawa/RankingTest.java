/*
 * Tests the ranking tab opened by the menu link: the rows' texts, the medals on the first three
 * rows, and the avatar's scaling on a 960-wide screen. The data is built with HallTest's serve and
 * GUEST, using single-quoted JSON, and each test waits up to 10 s for HomeActivity and the
 * expected row count.
 */
package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoro.zhuawawa.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

@RunWith(ProcessRunner.class)
public class RankingTest {

    @Test
    public void rankingListShowsTopPlayersWithMedalsForTheFirstThree() throws Exception {
        // Four players with seq 1 to 4; only the second has a headimg, so the rows must fill in
        // whether or not an avatar is given.
        GameServer server = HallTest.serve(HallTest.GUEST + "'rankings': ["
                + "{'id': '7', 'seq': '1', 'headimg': '', 'nickname': 'Ace', 'toycount': 12, 'score': '980'},"
                + "{'id': '8', 'seq': '2', 'headimg': '{server}/img/h8.png', 'nickname': 'Bee', 'toycount': 9, 'score': '760'},"
                + "{'id': '9', 'seq': '3', 'headimg': '', 'nickname': 'Cat', 'toycount': 7, 'score': '540'},"
                + "{'id': '10', 'seq': '4', 'headimg': '', 'nickname': 'Dog', 'toycount': 3, 'score': '200'}]");
        Host host = new Host();
        host.launch("elnoro://app/menu?name=rank");
        // Waits for both the home screen and all four list rows to be laid out, since rows are
        // added after the data arrives.
        assertTrue(HallTest.until(host, 10000, () -> host.top() instanceof HomeActivity
                && ((ListView) host.top().findViewById(R.id.ranking_lv)).getChildCount() == 4));
        HomeActivity home = (HomeActivity) host.top();
        ListView list = home.findViewById(R.id.ranking_lv);
        assertTrue(list.isShown());
        // The first three rows carry no rank number text and the fourth shows "4", matching
        // rank_tv being shown only on row four.
        assertEquals("Ace\n12\n980\nBee\n9\n760\nCat\n7\n540\n4\nDog\n3\n200\n", Host.texts(list));

        int[] medals = {R.mipmap.icon_goldmedal, R.mipmap.icon_silvermedal, R.mipmap.icon_bronzemedal};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            ImageView medal = row.findViewById(R.id.rank_img);
            assertEquals(i < 3, medal.isShown());
            // Constant states are compared because each getDrawable call returns a new Drawable
            // instance for the same resource.
            if (i < 3) assertEquals(home.getDrawable(medals[i]).getConstantState(), medal.getDrawable().getConstantState());
            assertEquals(i == 3, row.findViewById(R.id.rank_tv).isShown());
            // The top view is shown only on the first row.
            assertEquals(i == 0, row.findViewById(R.id.top).isShown());
        }
        server.stop();
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void onA960WideScreenTheAvatarAndItsMarginScaleByThreeQuarters() throws Exception {
        GameServer server = HallTest.serve(HallTest.GUEST + "'rankings': [{'id': '7', 'seq': '1', 'headimg': '', 'nickname': 'Ace', 'toycount': 12, 'score': '980'}]");
        Host host = new Host();
        host.launch("elnoro://app/menu?name=rank");
        assertTrue(HallTest.until(host, 10000, () -> host.top() instanceof HomeActivity
                && ((ListView) host.top().findViewById(R.id.ranking_lv)).getChildCount() == 1));
        ImageView avatar = ((ListView) host.top().findViewById(R.id.ranking_lv)).getChildAt(0).findViewById(R.id.user_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        // 190 * 960 / 1280 = 142.5, truncated to 142.
        assertEquals(142, params.leftMargin); // 190dp * 960 / 1280
        // The width is three quarters of the avatar's intrinsic width, within 1 pixel.
        assertEquals(avatar.getDrawable().getIntrinsicWidth() * 0.75, params.width, 1);
        server.stop();
    }
}
