/*
 * Stand-in for the VoIP SDK's application class (not available): holds the SDK's DBProvider and
 * the phone made by AbtoPhone.init.
 */
package org.welrivel.sdk;

import android.app.Application;
import android.content.ContentProvider;

import org.welrivel.db.DBProvider;

public class AbtoApplication extends Application implements AbtoApplicationInterface {

    private DBProvider mProvider;
    private AbtoPhone mAbtoPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        mAbtoPhone = AbtoPhone.init(this);
    }

    public AbtoPhone getAbtoPhone() {
        return mAbtoPhone;
    }

    /**
     * Created on first use and reached directly, not through a ContentResolver, so the manifest
     * declares no provider. The SIP service may ask before onCreate has run.
     */
    @Override
    public synchronized ContentProvider getContentProvider() {
        if (mProvider == null) {
            mProvider = new DBProvider();
            mProvider.attachInfo(this, null);
        }
        return mProvider;
    }
}
