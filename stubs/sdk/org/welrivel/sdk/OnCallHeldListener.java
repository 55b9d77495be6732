/*
 * Stand-in for the VoIP SDK's hold listener (not available): the callback AbtoPhone calls and the
 * media hold states the service reports in ON_MEDIA_STATE.
 */
package org.welrivel.sdk;

public interface OnCallHeldListener {
    void onCallHeld(int callId, HoldState state);

    enum HoldState {
        ACTIVE(0), LOCAL_HOLD(1), REMOTE_HOLD(2);

        private final int value;

        HoldState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a value no state has.
         */
        public static HoldState getByValue(int value) {
            for (HoldState s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }
}
