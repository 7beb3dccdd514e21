/*
 * Static helpers that turn entity classes and objects into ContentResolver calls. Each public
 * method first asks EntityDbUtil.getUri for the content Uri of the class, passing the notify flag
 * along. A null Uri makes the call return an empty list or -1 without touching the resolver.
 * Queries rebuild each cursor row as a new instance of the class through EntityDbUtil.fromCursor,
 * and inserts first turn the object into ContentValues.
 */
package com.fc.base.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class EntityDao {

    /**
     * Null projection, selection, arguments and sort order, so every column of every row comes
     * back in the provider's default order.
     */
    public static <T> List<T> queryAll(final Context context, Class<T> clazz, final boolean notify) {
        return queryResolver(getResolver(context), clazz, null, null, null, null, notify);
    }

    /**
     * Returns the new row id parsed from the Uri the provider hands back, or -1 when the class has
     * no Uri or any step throws.
     */
    public static long insert(Context context, Object object, boolean notify) {
        return insertObject(getResolver(context), object, notify);
    }

    /**
     * A null selection removes every row of the table; the result is the deleted count, or -1 when
     * the class has no Uri.
     */
    public static <T> int delete(Context context, Class<T> clazz, boolean notify) {
        return deleteRows(context.getApplicationContext().getContentResolver(), clazz, null, null, notify);
    }

    private static <T> boolean isNotNull(final T object) {
        return object != null;
    }

    private static ContentResolver getResolver(Context context) {
        return context.getApplicationContext().getContentResolver();
    }

    private static <T> List<T> queryResolver(ContentResolver contentResolver, Class<T> clazz, final String[] projection
            , final String selection, final String[] selectionArgs, final String sortOrder, boolean notify) {
        final Uri uri = EntityDbUtil.getUri(clazz, notify);
        if (isNotNull(uri)) {
            // The resolver may return a null cursor; readCursor then yields an empty list.
            final Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            return toList(cursor, clazz);
        }
        return new ArrayList<T>();
    }

    /**
     * The cursor is closed after reading, so the caller must not use it afterwards.
     */
    public static <T> List<T> toList(final Cursor cursor, Class<T> clazz) {
        return readCursor(cursor, clazz, true);
    }

    private static long insertObject(final ContentResolver resolver, final Object object, boolean notify) {
        try {
            final Uri uri = EntityDbUtil.getUri(object.getClass(), notify);
            if (isNotNull(uri)) {
                ContentValues cv = new ContentValues();
                EntityDbUtil.toContentValues(object, cv, false);
                // A null result from insert makes parseId throw, and the catch below turns that
                // into -1.
                return ContentUris.parseId(resolver.insert(uri, cv));
            } else return -1;
        } catch (final Exception e) {
        }
        return -1;
    }

    private static int deleteRows(final ContentResolver resolver, final Class<?> clazz,
                                  final String selection, final String[] selectionArgs, boolean notify) {
        final Uri uri = EntityDbUtil.getUri(clazz, notify);
        if (isNotNull(uri))
            return resolver.delete(uri, selection, selectionArgs);
        else return -1;
    }

    /**
     * Builds one object per remaining row with clazz.newInstance, so the class needs an accessible
     * no-argument constructor. An exception on any row ends the loop and returns only the rows
     * read so far. The finally block closes the cursor in every case when enableCursorClose is
     * true.
     */
    private static <T> List<T> readCursor(final Cursor cursor, Class<T> clazz, boolean enableCursorClose) {
        final List<T> results = new ArrayList<T>();
        if (isNotNull(cursor)) {
            try {
                while (cursor.moveToNext()) {
                    T obj = clazz.newInstance();
                    EntityDbUtil.fromCursor(cursor, obj, clazz, false);
                    if (isNotNull(obj)) {
                        results.add(obj);
                    }
                }
            } catch (final Exception e) {
                // do nothing
            } finally {
                if (enableCursorClose)
                    if (isNotNull(cursor)) {
                        cursor.close();
                    }
            }
        }
        return results;
    }
}
