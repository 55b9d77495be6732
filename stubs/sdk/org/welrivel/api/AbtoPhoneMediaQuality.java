/*
 * Stand-in for the VoIP SDK's call media quality (not available): the RTP packets a connected call
 * received.
 */
package org.welrivel.api;

public class AbtoPhoneMediaQuality {
    public final long rxPackets;

    public AbtoPhoneMediaQuality(long rxPackets) {
        this.rxPackets = rxPackets;
    }
}
