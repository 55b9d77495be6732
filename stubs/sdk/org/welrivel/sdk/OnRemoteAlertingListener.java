/*
 * Stand-in for the VoIP SDK's remote alerting listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnRemoteAlertingListener {
    void onRemoteAlerting(int callId, int statusCode, long accountId);
}
