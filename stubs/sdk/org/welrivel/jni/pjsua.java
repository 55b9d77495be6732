/*
 * Stand-in for the VoIP SDK's native pjsua binding (not available): the one call AbtoPhone makes,
 * in plain Java. The stand-in engine sends no RTP, so the media protection callbacks are only
 * recorded in the log.
 */
package org.welrivel.jni;

import org.welrivel.utils.Log;

public class pjsua {
    public static void set_media_protection_callback(long protectCallback, long unprotectCallback) {
        Log.d("pjsua", "media protection callbacks " + protectCallback + ", " + unprotectCallback);
    }
}
