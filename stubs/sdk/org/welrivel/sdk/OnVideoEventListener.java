/*
 * Stand-in for the VoIP SDK's video event listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

public interface OnVideoEventListener {
    void onRenderResolutionChanged(int callId, int width, int height);
}
