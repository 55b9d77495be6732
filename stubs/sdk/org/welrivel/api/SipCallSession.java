/*
 * Stand-in for the VoIP SDK's SipCallSession (not available): a call as the SIP service lists it.
 */
package org.welrivel.api;

public class SipCallSession {

    /**
     * Invite session states; AbtoPhone.canAnswerCall accepts INCOMING and EARLY.
     */
    public static final class InvState {
        public static final int CALLING = 1;
        public static final int INCOMING = 2;
        public static final int EARLY = 3;
        public static final int CONFIRMED = 5;
        public static final int DISCONNECTED = 6;
    }

    private final int callId;
    private final boolean incoming;
    private final boolean video;
    private int callState;

    public SipCallSession(int callId, boolean incoming, boolean video) {
        this.callId = callId;
        this.incoming = incoming;
        this.video = video;
        callState = incoming ? InvState.INCOMING : InvState.CALLING;
    }

    public int getCallId() {
        return callId;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean mediaHasVideo() {
        return video;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public boolean isAfterEnded() {
        return callState == InvState.DISCONNECTED;
    }
}
