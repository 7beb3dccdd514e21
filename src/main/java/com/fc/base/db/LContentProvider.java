/*
 * Abstract ContentProvider serving one SQLite table per registered entity class, with subclasses
 * supplying database settings and the class list through ProviderSettings. onCreate lets the
 * subclass fill UriRegistry.tableClasses, registers each class with EntityDbUtil under its list
 * index, then builds the DbOpenHelper that every CRUD method uses. Each request Uri is parsed by
 * UriQuery into a table and where clause: one path segment means the whole table, two mean one row
 * by _id. Writes notify observers unless the Uri carries a notify query parameter other than
 * "true".
 */
package com.fc.base.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

/*
 *继承ContentProvider,同时使用ProviderSettings抽象了ContentProvider，这样子类直接实现ProviderSettings接口即可，或者子类继承了使用ProviderSettings的ContentProvider
 * 主要用了ProviderSettings这个抽象。
 */
public abstract class LContentProvider extends ContentProvider implements ProviderSettings {
    /**
     * Assigned in onCreate; every query and write method dereferences it, so none can run before
     * onCreate.
     */
    private DbOpenHelper dbHelper = null;
    public static String logTag = "LContentProvider";

    public LContentProvider() {
    }

    /*
     * 创建ContentProvider的时候，把所有的需要管理的表，类保存在UriRegistry中，并逐个注册。
     * 最后创建数据库帮助类。
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Each class's position in this list becomes its code below, so the order in which
        // registerTables adds classes fixes the codes.
        this.registerTables(UriRegistry.tableClasses);
        int size = UriRegistry.tableClasses.size();
        for (int i = 0; i < size; i++) {
            Class<?> cls = UriRegistry.tableClasses.get(i);
            EntityDbUtil.registerTable(getAuthority(), cls, i);
        }
        dbHelper = new DbOpenHelper(getContext(), this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        UriQuery matcher = new UriQuery(uri, selection, selectionArgs);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(matcher.table);
        // Reads also go through the writable database; no GROUP BY or HAVING is applied.
        Cursor cursor = qBuilder.query(dbHelper.getWritableDatabase(),
                projection, matcher.selection, matcher.selectionArgs, null,
                null, sortOrder);
        // Lets this cursor's observers hear notifyChange calls made for the request Uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriQuery matcher = new UriQuery(uri, selection, selectionArgs);
        int rt = dbHelper.getWritableDatabase().delete(matcher.table,
                matcher.selection, matcher.selectionArgs);
        // Observers are told only when at least one row was actually removed.
        if (rt > 0) {
            notifyChange(uri);
        }
        return rt;
    }

    @Override
    public String getType(Uri uri) {
        UriQuery matcher = new UriQuery(uri, null, null);
        return TextUtils.isEmpty(matcher.selection) ? "vnd.android.cursor.dir/"
                + matcher.table : "vnd.android.cursor.item/" + matcher.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any caller-supplied _id is dropped so SQLite assigns the new row id.
        if (values.containsKey(BaseColumns._ID))
            values.remove(BaseColumns._ID);
        // Only a table Uri is accepted here; a row Uri throws IllegalArgumentException.
        UriQuery matcher = new UriQuery(uri);
        long id = dbHelper.getWritableDatabase().insert(matcher.table, null,
                values);
        Uri rt = null;
        // SQLiteDatabase.insert returns -1 on failure, in which case null is returned and nothing
        // is notified.
        if (id > 0) {
            rt = ContentUris.withAppendedId(uri, id);
            // withAppendedId keeps the query part, so a notify parameter on the table Uri still
            // governs this notification.
            notifyChange(rt);
        }

        return rt;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Stripping _id means an update can never change a row's id.
        if (values.containsKey(BaseColumns._ID))
            values.remove(BaseColumns._ID);
        UriQuery matcher = new UriQuery(uri, selection, selectionArgs);
        int rt = dbHelper.getWritableDatabase().update(matcher.table, values,
                matcher.selection, matcher.selectionArgs);
        if (rt > 0) {
            notifyChange(uri);
        }
        return rt;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rt = 0;
        UriQuery matcher = new UriQuery(uri);
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        sdb.beginTransaction();
        try {
            for (ContentValues cv : values) {
                if (cv.containsKey(BaseColumns._ID))
                    cv.remove(BaseColumns._ID);

                long id = sdb.insert(matcher.table, null, cv);
                if (id < 0) {
                    // Returning inside try still runs the finally block, which ends the
                    // transaction unsuccessful.
                    return rt;
                }
            }
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }

        rt = values.length;

        notifyChange(uri);

        return rt;
    }

    /**
     * A missing notify parameter or "true" sends the change; any other value, such as "false",
     * suppresses it.
     */
    private void notifyChange(Uri uri) {
        String notify = uri.getQueryParameter("notify");

        if (notify == null || "true".equals(notify)) {
            Log.i("TAG", "LContentProvider----sendNotify  uri:" + uri.toString());
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /*
     * 定义了一个类，通过这个类将原始URI转换成table名，selection，selectionArgs
     */
    static class UriQuery {
        /**
         * Always the first path segment of the Uri.
         */
        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        UriQuery(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) {
                if (!TextUtils.isEmpty(selection)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + uri);
                }
                this.table = uri.getPathSegments().get(0);
                this.selection = BaseColumns._ID + '='
                        + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * Used by insert and bulkInsert, which accept only whole-table Uris with no selection.
         */
        UriQuery(Uri uri) {
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            this.table = uri.getPathSegments().get(0);
            this.selection = null;
            this.selectionArgs = null;
        }
    }

    /**
     * Default does nothing and returns false; subclasses may override it.
     */
    @Override
    public Boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
