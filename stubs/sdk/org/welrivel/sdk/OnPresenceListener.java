/*
 * Stand-in for the VoIP SDK's presence listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

import org.welrivel.api.SipManager;

public interface OnPresenceListener {
    void onPresenceChanged(String contact, SipManager.PresenceStatus status, String statusText);
}
