/*
 * Keeps the app's local SQLite store behind a content provider built on LContentProvider.
 * registerTables hands the bean classes over as tables, and the authority, file name and schema
 * version identify the store. onUpgrade migrates older schemas by walking every version between
 * the old and the new one in order, so a database several versions behind gets each step in turn.
 */
package com.elnoro.zhuawawa.provider;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fc.base.db.LContentProvider;
import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.DialogInfoBean;
import com.elnoro.zhuawawa.bean.GameHistoryBean;
import com.elnoro.zhuawawa.bean.LogicsticsBean;
import com.elnoro.zhuawawa.bean.MytoyBean;
import com.elnoro.zhuawawa.bean.NoticeBean;
import com.elnoro.zhuawawa.bean.RankingBean;
import com.elnoro.zhuawawa.bean.RechargeBillBean;
import com.elnoro.zhuawawa.bean.RechargeLeverBean;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.bean.SpecialBean;
import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.List;

public class InstallContenProvider extends LContentProvider {

    /**
     * Each class added here goes into the list the base provider receives as table classes.
     * WXLoginBean, RoomBean, WXloginDoBean and DialogInfoBean are the ones whose schemas onUpgrade
     * rebuilds or creates.
     */
    @Override
    public void registerTables(List<Class<?>> tableClasses) {
        tableClasses.add(RankingBean.class);
        tableClasses.add(WXLoginBean.class);
        tableClasses.add(WXloginDoBean.class);
        tableClasses.add(NoticeBean.class);
        tableClasses.add(RechargeLeverBean.class);
        tableClasses.add(RechargeBillBean.class);
        tableClasses.add(MytoyBean.class);
        tableClasses.add(CoinsBean.class);
        tableClasses.add(GameHistoryBean.class);
        tableClasses.add(DialogInfoBean.class);
        tableClasses.add(RoomBean.class);
        tableClasses.add(SpecialBean.class);
        tableClasses.add(LogicsticsBean.class);
        Log.i(logTag,"setTableList");
    }

    @Override
    public String getAuthority() {
        return "com.elnoro.zhuawawa";
    }

    @Override
    public String getDatabaseName() {
        return "com.elnoro.zhuawawa.db";
    }

    /**
     * Raising this number makes onUpgrade reach the new version, so a schema change needs a
     * matching case there; a version without a case passes through the loop unchanged.
     */
    @Override
    public int getDatabaseVersion() {
        return 5;
    }

    @Override
    public Boolean onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {

        LogUtil.log("onUpgrade oldVersion =="+oldVersion);
        LogUtil.log("onUpgrade newVersion =="+newVersion);
        // Steps from oldVersion+1 up to newVersion inclusive: going from 2 to 5 runs cases 3, 4
        // and 5, while going from 4 to 5 runs only case 5.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
            case 3:
                // Columns are changed by rename, create, copy and drop: the old table is moved
                // aside, the new schema is created, rows are copied by naming the columns, then
                // the moved table is dropped.
                db.execSQL("ALTER TABLE WXLoginBean RENAME TO __temp__WXLoginBean");
                db.execSQL("create table if not exists WXLoginBean (errorCode integer,errorInfo varchar(100),id varchar(100),isGuest bit,login_token varchar(100),sign varchar(100),time varchar(100))");
                db.execSQL("INSERT INTO WXLoginBean SELECT errorCode,errorInfo,id,isGuest,login_token, sign,time FROM __temp__WXLoginBean");
                db.execSQL("DROP TABLE __temp__WXLoginBean");

                db.execSQL("ALTER TABLE RoomBean RENAME TO __temp__RonomBean");
                db.execSQL("create table if not exists RoomBean (cover varchar(100),hostid varchar(100),price varchar(100),roomid varchar(100),state bit,title varchar(100),vm_roomid varchar(100))");
                // Existing rooms keep their six old columns, and the new vm_roomid column gets a
                // literal because the old table has no such column.
                db.execSQL("INSERT INTO RoomBean SELECT cover,hostid,price,roomid,state, title, \"\"  FROM __temp__RonomBean");
                db.execSQL("DROP TABLE __temp__RonomBean");
                break;
            case 4:
                db.execSQL("ALTER TABLE WXloginDoBean RENAME TO __temp__WXloginDoBean");
                // Rebuilds WXloginDoBean so it has a first_pay column next to the profile and
                // address columns.
                db.execSQL("create table if not exists WXloginDoBean (AddrBean_address varchar(100),AddrBean_name varchar(100),AddrBean_phone varchar(100),addr_qr varchar(100),coins varchar(100),errorCode varchar(100), errorInfo varchar(100),headimg varchar(100),id varchar(100),mytoy_total varchar(100),nickname varchar(100),score varchar(100),token varchar(100),userSig varchar(100),first_pay bit)");
                db.execSQL("DROP TABLE __temp__WXloginDoBean");
                break;

            case 5:
                Log.i(logTag,"onUpgrade");
                // Version 5 only adds DialogInfoBean; "if not exists" leaves an existing table
                // untouched.
                db.execSQL("create table if not exists DialogInfoBean (id varchar(100),action varchar(100),invl_day varchar(100),pic varchar(100),title varchar(100),updated_at varchar(100),delay_show_time varchar(100),seq integer,type integer)");

                break;
            }
        }

        return true;
    }

}
