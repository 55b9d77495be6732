/*
 * Stand-in for the VoIP SDK's incoming text message listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnTextMessageListener {
    void onTextMessageReceived(String message, String from, String accountId);
}
