/*
 * Stand-in for the VoIP SDK's call transfer listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnCallTransferListener {
    void onCallTransferState(int callId, int statusCode, String contact);

    void onCallTransferRequest(int callId, String contact);
}
