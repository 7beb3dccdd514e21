/*
 * Robolectric tests, run under ProcessRunner, of app start-up and of the local entity store. The
 * first test launches the app with no link and checks that it lands on HomeActivity with the full
 * menu shown and the hall entry focused. The other two check InstallContenProvider: that it
 * stores, queries and deletes RoomBean rows through EntityDao, and that it opens a version-2
 * database already on disk without losing its rooms. The first test needs the server from
 * Host.serve before launch. The provider tests only need the provider registered under its
 * authority before EntityDao is called.
 */
package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
        // Each label only has to appear somewhere in the joined text of the whole window, so
        // neither the order nor the placement of the menu entries is checked.
        for (int id : new int[]{R.string.doll_hall, R.string.ranking_list, R.string.my_coins_totoro, R.string.my_dolls, R.string.about_title}) {
            assertTrue(texts.contains(home.getString(id)));
        }
        assertTrue(home.homeIcon.getView().isFocused());
        // The mode is pinned as a raw number, so renumbering CountManager's modes breaks this
        // assert.
        assertEquals(4, CountManager.getInstance().getMode());
        assertTrue(FragmentFactory.getFragment("home").isVisible());
        server.stop();
    }

    @Test
    public void providerStoresQueriesAndDeletesBeans() {
        // The provider is registered before any EntityDao call, since those calls are given only a
        // context.
        Robolectric.setupContentProvider(InstallContenProvider.class, "com.elnoro.zhuawawa");
        Context context = RuntimeEnvironment.getApplication();
        RoomBean room = new RoomBean();
        room.roomid = "1001";
        room.title = "room";
        // The last argument is false in every EntityDao call in this file, so insert, query and
        // delete all run with the same flag.
        assertTrue(EntityDao.insert(context, room, false) > 0);

        List<RoomBean> rows = EntityDao.queryAll(context, RoomBean.class, false);
        assertEquals(1, rows.size());
        assertEquals("1001", rows.get(0).roomid);
        assertEquals("room", rows.get(0).title);

        // delete returns the number of rows removed; exactly one bean was inserted, so the count
        // is 1 and the table is left empty.
        assertEquals(1, EntityDao.delete(context, RoomBean.class, false));
        assertTrue(EntityDao.queryAll(context, RoomBean.class, false).isEmpty());
    }

    @Test
    public void providerUpgradesAVersionTwoDatabaseKeepingItsRooms() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the parent folder of this path is used; it must exist before openOrCreateDatabase
        // can create the file in it.
        context.getDatabasePath("x").getParentFile().mkdirs();
        // The file name must be the one the provider opens, or the query below would read a fresh,
        // empty table instead of this row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("com.elnoro.zhuawawa.db"), null);
        old.execSQL("create table WXLoginBean (errorCode integer,errorInfo varchar(100),id varchar(100),isGuest bit,login_token varchar(100),sign varchar(100),time varchar(100))");
        old.execSQL("create table RoomBean (cover varchar(100),hostid varchar(100),price varchar(100),roomid varchar(100),state bit,title varchar(100))");
        old.execSQL("create table WXloginDoBean (id varchar(100),token varchar(100))");
        old.execSQL("insert into RoomBean values ('c', 'h', '10', '1001', 1, 'room')");
        // Version 2 marks this file as the older schema; the asserts below then prove that room
        // 1001 is still read back once the provider has started on it.
        old.setVersion(2);
        old.close();

        Robolectric.setupContentProvider(InstallContenProvider.class, "com.elnoro.zhuawawa");
        List<RoomBean> rows = EntityDao.queryAll(context, RoomBean.class, false);
        assertEquals(1, rows.size());
        assertEquals("1001", rows.get(0).roomid);
        assertEquals("room", rows.get(0).title);
    }
}
