/*
 * Stand-in for the VoIP SDK's CallLog (not available): one row of DBProvider's call-log table.
 */
package org.welrivel.utils;

import android.content.ContentValues;

public class CallLog {
    public final long id;
    /** The remote party, as "<sip:user@domain>". */
    public final String number;
    /** Call start, in milliseconds since the epoch. */
    public final long date;
    /** Seconds connected, 0 for a call never answered. */
    public final long duration;
    /** android.provider.CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE. */
    public final int type;
    public final int statusCode;
    public final String statusText;
    public final boolean localHangup;

    public CallLog(ContentValues cv) {
        id = cv.getAsLong("_id");
        number = cv.getAsString("number");
        date = cv.getAsLong("date");
        duration = cv.getAsLong("duration");
        type = cv.getAsInteger("type");
        statusCode = cv.getAsInteger("status_code");
        statusText = cv.getAsString("status_text");
        localHangup = Integer.valueOf(1).equals(cv.getAsInteger("is_local_hangup"));
    }
}
