/*
 * Stand-in for the VoIP SDK's call disconnected listener with the SIP packet (not available): the
 * callback AbtoPhone calls, with only the methods it calls.
 */
package org.welrivel.sdk;

public interface OnCallDisconnectedListener2 extends OnCallDisconnectedListener {
    void onCallDisconnected(int callId, String remoteContact, int statusCode, String message, String sipPacket);
}
