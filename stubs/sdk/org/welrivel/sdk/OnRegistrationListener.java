/*
 * Stand-in for the VoIP SDK's registration listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnRegistrationListener {
    void onRegistered(long accountId);

    void onUnRegistered(long accountId);

    void onRegistrationFailed(long accountId, int statusCode, String statusText);
}
