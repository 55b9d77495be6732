/*
 * Stand-in for the VoIP SDK's incoming call listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnIncomingCallListener {
    void OnIncomingCall(int callId, String remoteContact, long accountId);
}
