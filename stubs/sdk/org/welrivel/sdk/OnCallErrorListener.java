/*
 * Stand-in for the VoIP SDK's call error listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnCallErrorListener {
    void onCallError(String networkType, int statusCode, String statusText);
}
