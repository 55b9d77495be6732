/*
 * Stand-in for the VoIP SDK's DBProvider (not available): a ContentProvider over SQLite holding the
 * SIP accounts, text messages and call logs. URIs are content://<authority>/<table> and
 * content://<authority>/<table>/<id>; a "query_limit" URI parameter limits a query's rows.
 */
package org.welrivel.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class DBProvider extends ContentProvider {

    public static final String[] ACCOUNT_FULL_PROJECTION = {
            "id", "display_name", "acc_id", "reg_uri", "domain", "username", "data", "auth_id",
            "proxy", "transport", "reg_timeout"};

    private static final List<String> TABLES = Arrays.asList("accounts", "messages", "calllogs");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "welrivel_sdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " acc_id TEXT, reg_uri TEXT, domain TEXT, username TEXT, data TEXT, auth_id TEXT,"
                        + " proxy TEXT, transport INTEGER, reg_timeout INTEGER)");
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT,"
                        + " full_sender TEXT, receiver TEXT, contact TEXT, body TEXT, mime_type TEXT,"
                        + " type INTEGER, status INTEGER, date INTEGER, read INTEGER)");
                db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " date INTEGER, duration INTEGER, type INTEGER, account_id TEXT,"
                        + " status_code INTEGER, status_text TEXT, is_local_hangup INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Call logs come newest first, other tables in insertion order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (sortOrder == null) {
            sortOrder = table.equals("calllogs") ? "date DESC" : idColumn(table);
        }
        return mHelper.getReadableDatabase().query(table, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder, uri.getQueryParameter("query_limit"));
    }

    /**
     * Null when the row could not be stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !TABLES.contains(path.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.get(0);
    }

    private static String idColumn(String table) {
        return table.equals("calllogs") ? "_id" : "id";
    }

    /**
     * An id in the URI selects that row, within the given selection if there is one.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = idColumn(table(uri)) + "=?";
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }
}
