/*
 * Stand-in for the VoIP SDK's SipManager (not available): the content authority and call-log URIs
 * of the SDK's database, and the presence states.
 */
package org.welrivel.api;

import android.content.Context;
import android.net.Uri;

public class SipManager {

    /**
     * Defaults to a fixed authority until initializeSipManagerAuthority names the application's
     * own. DBProvider matches URIs by path, so URIs of either authority reach the same tables.
     */
    private static String sAuthority = "org.welrivel.db";

    public static Uri CALLLOG_URI = contentUri("calllogs");
    public static Uri CALLLOG_ID_URI_BASE = CALLLOG_URI;

    /**
     * PresenceStatus travels as its ordinal, so the order must not change.
     */
    public enum PresenceStatus {
        UNKNOWN, ONLINE, AWAY, BUSY, OFFLINE
    }

    static Uri contentUri(String table) {
        return Uri.parse("content://" + sAuthority + "/" + table);
    }

    /**
     * Gives every SDK content URI the authority of the application's package.
     */
    public static void initializeSipManagerAuthority(Context context) {
        String authority = context.getPackageName() + ".welrivel.db";
        if (!authority.equals(sAuthority)) {
            sAuthority = authority;
            CALLLOG_URI = CALLLOG_ID_URI_BASE = contentUri("calllogs");
            SipProfile.ACCOUNT_URI = SipProfile.ACCOUNT_ID_URI_BASE = contentUri("accounts");
            SipMessage.MESSAGE_URI = SipMessage.MESSAGE_ID_URI_BASE = contentUri("messages");
        }
    }
}
