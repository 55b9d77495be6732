/*
 * Stand-in for the VoIP SDK's call disconnected listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnCallDisconnectedListener {
    void onCallDisconnected(int callId, String remoteContact, int statusCode, String message);
}
