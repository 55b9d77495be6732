/*
 * Stand-in for the VoIP SDK's call-log listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnCallLogAddedListener {
    void onCallLogAdded(long callLogId);
}
