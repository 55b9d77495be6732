/*
 * Stand-in for the VoIP SDK's SIP NOTIFY listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnNotifyEventListener {
    void onReceivedSipNotifyMsg(String data);
}
