/*
 * Stand-in for the VoIP SDK's SIP UPDATE listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnSipMessageEventListener {
    void onReceivedSipUpdateMsg(int callId, String packet);
}
