package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.provider.InstallContenProvider;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;
import com.fc.base.db.EntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

@RunWith(ProcessRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithMenuAndHallFocused() throws Exception {
        GameServer server = Host.serve("{\"guest\": {\"coins\": 0, \"gift\": 20}}");
        Host host = new Host();
        host.launch(null);
        Activity top = host.run(5000);

        assertTrue(top instanceof HomeActivity);
        HomeActivity home = (HomeActivity) top;
        assertEquals(1280, ElnoroApplication.screenWidth);
        assertEquals(720, ElnoroApplication.screenHeight);
        String texts = Host.texts(home.getWindow().getDecorView());
        for (int id : new int[]{R.string.doll_hall, R.string.ranking_list, R.string.my_coins_totoro, R.string.my_dolls, R.string.about_title}) {
            assertTrue(texts.contains(home.getString(id)));
        }
        assertTrue(home.homeIcon.getView().isFocused());
        assertEquals(4, CountManager.getInstance().getMode());
        assertTrue(FragmentFactory.getFragment("home").isVisible());
        server.stop();
    }

    @Test
    public void providerStoresQueriesAndDeletesBeans() {
        Robolectric.setupContentProvider(InstallContenProvider.class, "com.elnoro.zhuawawa");
        Context context = RuntimeEnvironment.getApplication();
        RoomBean room = new RoomBean();
        room.roomid = "1001";
        room.title = "room";
        assertTrue(EntityDao.insert(context, room, false) > 0);

        List<RoomBean> rows = EntityDao.queryAll(context, RoomBean.class, false);
        assertEquals(1, rows.size());
        assertEquals("1001", rows.get(0).roomid);
        assertEquals("room", rows.get(0).title);

        assertEquals(1, EntityDao.delete(context, RoomBean.class, false));
        assertTrue(EntityDao.queryAll(context, RoomBean.class, false).isEmpty());
    }
}
