/*
 * Stand-in for the VoIP SDK's ZRTP listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnZRTPEventListener {
    void onZrtpSas(int callId, String sas, boolean verified);

    void onZrtpError(int callId, int error, int subcode);

    void onZrtpSecureState(int callId, boolean secure);
}
