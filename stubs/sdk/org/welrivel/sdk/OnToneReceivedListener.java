/*
 * Stand-in for the VoIP SDK's DTMF listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnToneReceivedListener {
    void onToneReceived(int callId, char tone);
}
