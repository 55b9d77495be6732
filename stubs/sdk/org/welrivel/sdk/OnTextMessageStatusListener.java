/*
 * Stand-in for the VoIP SDK's text message status listener (not available): the callback AbtoPhone calls, with only the
 * methods it calls.
 */
package org.welrivel.sdk;

import org.welrivel.api.SipMessage;

public interface OnTextMessageStatusListener {
    void onTextMessageStatus(SipMessage message);
}
