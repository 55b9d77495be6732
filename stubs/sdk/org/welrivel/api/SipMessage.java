/*
 * Stand-in for the VoIP SDK's SipMessage (not available): one row of DBProvider's messages table.
 */
package org.welrivel.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SipMessage {

    public static Uri MESSAGE_URI = SipManager.contentUri("messages");
    public static Uri MESSAGE_ID_URI_BASE = MESSAGE_URI;

    private final String fullFrom;
    private final String to;
    private final String body;
    private final long date;

    public SipMessage(Cursor c) {
        fullFrom = c.getString(c.getColumnIndexOrThrow("full_sender"));
        to = c.getString(c.getColumnIndexOrThrow("receiver"));
        body = c.getString(c.getColumnIndexOrThrow("body"));
        date = c.getLong(c.getColumnIndexOrThrow("date"));
    }

    public static void initializeSipManagerAuthority(Context context) {
        SipManager.initializeSipManagerAuthority(context);
    }

    /** The sender's address with its brackets, as "<sip:user@domain>". */
    public String getFullFrom() {
        return fullFrom;
    }

    /** The receiver's address, as "sip:user@domain". */
    public String getTo() {
        return to;
    }

    public String getBody() {
        return body;
    }

    /** Milliseconds since the epoch. */
    public long getDate() {
        return date;
    }
}
