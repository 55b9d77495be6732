/*
 * Stand-in for the VoIP SDK's voice-mail indication listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnMwiEventListener {
    void onMwiInfo(long accountId, String mime, String body);
}
