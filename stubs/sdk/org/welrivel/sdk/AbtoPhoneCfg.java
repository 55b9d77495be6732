/*
 * Stand-in for the VoIP SDK's configuration (not available): SIP accounts kept in DBProvider's
 * accounts table, the signalling transport for new accounts, and the SDK's preferences.
 */
package org.welrivel.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.welrivel.api.SipProfile;
import org.welrivel.db.DBProvider;
import org.welrivel.utils.Log;
import org.welrivel.utils.PreferencesWrapper;

public class AbtoPhoneCfg {

    private static final String THIS_FILE = "AbtoPhoneCfg";

    private final Context mContext;
    private final PreferencesWrapper mPrefs;
    private SignalingTransportType mTransport = SignalingTransportType.UDP;

    public AbtoPhoneCfg(Context context) {
        mContext = context;
        mPrefs = new PreferencesWrapper(context);
    }

    public enum SignalingTransportType {
        UDP(1), TCP(2), TLS(3);

        private final int value;

        SignalingTransportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a value no transport has.
         */
        public static SignalingTransportType getTypeByValue(int value) {
            for (SignalingTransportType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Applies to the accounts added after this call.
     */
    public void setSignallingTransport(SignalingTransportType transport) {
        mTransport = transport;
    }

    /**
     * Stores the account for user at domain; a stored account of the same user and domain is
     * updated in place and keeps its id. isDefault is not kept: the first stored account is the
     * current one. Returns the account id.
     */
    public long addAccount(String domain, String proxy, String user, String password, String authId,
                           String displayName, int expire, boolean isDefault) {
        ContentValues cv = new ContentValues();
        String uri = "<sip:" + user + "@" + domain + ">";
        cv.put("display_name", displayName);
        cv.put("acc_id", displayName == null || displayName.isEmpty() ? uri : "\"" + displayName + "\" " + uri);
        cv.put("reg_uri", "sip:" + domain);
        cv.put("domain", domain);
        cv.put("username", user);
        cv.put("data", password);
        cv.put("auth_id", authId);
        cv.put("proxy", proxy);
        cv.put("transport", mTransport.getValue());
        cv.put("reg_timeout", expire);

        ContentProvider db = provider();
        long id = -1;
        Cursor c = db.query(SipProfile.ACCOUNT_URI, new String[]{"id"}, "username=? AND domain=?", new String[]{user, domain}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        if (id != -1) {
            db.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id), cv, null, null);
        } else {
            id = ContentUris.parseId(db.insert(SipProfile.ACCOUNT_URI, cv));
        }
        Log.d(THIS_FILE, "account " + id + " = " + uri);
        return id;
    }

    /**
     * Null when no account has this id.
     */
    public SipProfile getAccount(long id) {
        return SipProfile.getProfileFromDbId(mContext, id, DBProvider.ACCOUNT_FULL_PROJECTION);
    }

    /**
     * The account's registration expiry in seconds, 0 when no account has this id.
     */
    public int getAccountExpire(int id) {
        SipProfile profile = getAccount(id);
        return profile != null ? profile.reg_timeout : 0;
    }

    /**
     * Off unless the "video_call_enabled" preference is set.
     */
    public boolean isVideoCallEnabled() {
        return mPrefs.getPreferenceBooleanValue("video_call_enabled");
    }

    public PreferencesWrapper getConfigService() {
        return mPrefs;
    }

    /**
     * Accounts and preferences are stored as they change, so nothing is left to write.
     */
    public void onDestroy() {
        Log.d(THIS_FILE, "config closed");
    }

    private ContentProvider provider() {
        SipProfile.initializeSipManagerAuthority(mContext.getApplicationContext());
        return ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider();
    }
}
