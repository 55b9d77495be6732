/*
 * Stand-in for the VoIP SDK's playback listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnPlayFinishedListener {
    void onPlayFinished();
}
