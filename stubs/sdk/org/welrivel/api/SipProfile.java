/*
 * Stand-in for the VoIP SDK's SipProfile (not available): one row of DBProvider's accounts table.
 */
package org.welrivel.api;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.welrivel.sdk.AbtoApplicationInterface;

public class SipProfile {

    public static Uri ACCOUNT_URI = SipManager.contentUri("accounts");
    public static Uri ACCOUNT_ID_URI_BASE = ACCOUNT_URI;

    public long id;
    /** The account's address, as "<sip:user@domain>", with a quoted display name when it has one. */
    public String acc_id;
    /** The registrar, as "sip:domain". */
    public String reg_uri;
    public String domain;
    public String username;
    public int transport;
    /** Registration expiry in seconds. */
    public int reg_timeout;

    /**
     * Reads the current row of a cursor holding DBProvider.ACCOUNT_FULL_PROJECTION.
     */
    public SipProfile(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        acc_id = c.getString(c.getColumnIndexOrThrow("acc_id"));
        reg_uri = c.getString(c.getColumnIndexOrThrow("reg_uri"));
        domain = c.getString(c.getColumnIndexOrThrow("domain"));
        username = c.getString(c.getColumnIndexOrThrow("username"));
        transport = c.getInt(c.getColumnIndexOrThrow("transport"));
        reg_timeout = c.getInt(c.getColumnIndexOrThrow("reg_timeout"));
    }

    public String getSipDomain() {
        return domain;
    }

    public static void initializeSipManagerAuthority(Context context) {
        SipManager.initializeSipManagerAuthority(context);
    }

    /**
     * Null when no account has this id.
     */
    public static SipProfile getProfileFromDbId(Context context, long id, String[] projection) {
        initializeSipManagerAuthority(context.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) context.getApplicationContext()).getContentProvider()
                .query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id), projection, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new SipProfile(c) : null;
        } finally {
            c.close();
        }
    }
}
