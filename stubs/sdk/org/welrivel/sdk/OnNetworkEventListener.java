/*
 * Stand-in for the VoIP SDK's network event listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnNetworkEventListener {
    void onNetworkStateChanged(boolean connected, String networkType);
}
