/*
 * Stand-in for the VoIP SDK's SipProfileState (not available): an account's registration as the
 * SIP service sees it.
 */
package org.welrivel.api;

public class SipProfileState {
    public final long accountId;
    /** 200 while registered, 0 otherwise. */
    public final int statusCode;

    public SipProfileState(long accountId, int statusCode) {
        this.accountId = accountId;
        this.statusCode = statusCode;
    }
}
