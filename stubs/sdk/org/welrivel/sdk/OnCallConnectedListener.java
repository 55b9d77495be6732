/*
 * Stand-in for the VoIP SDK's call connected listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnCallConnectedListener {
    void onCallConnected(int callId, String remoteContact);
}
