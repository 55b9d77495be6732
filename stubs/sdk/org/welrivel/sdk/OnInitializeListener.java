/*
 * Stand-in for the VoIP SDK's initialize listener (not available): the callback AbtoPhone calls
 * and the state it reports, with only the members AbtoPhone and the app use.
 */
package org.welrivel.sdk;

public interface OnInitializeListener {
    void onInitializeState(InitializeState state, String message);

    /**
     * The stand-in SIP engine always starts, so SUCCESS is the only state it reports.
     */
    enum InitializeState {
        SUCCESS(1);

        private final int value;

        InitializeState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a value no state has.
         */
        public static InitializeState valueOf(int value) {
            for (InitializeState s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }
}
