/*
 * Stand-in for the VoIP SDK's call media quality (not available): RTP statistics of a connected
 * call.
 */
package org.welrivel.api;

public class AbtoPhoneMediaQuality {
    public final long rxPackets;
    public final long txPackets;
    public final int lossPercent;
    public final int jitterMs;

    public AbtoPhoneMediaQuality(long rxPackets, long txPackets, int lossPercent, int jitterMs) {
        this.rxPackets = rxPackets;
        this.txPackets = txPackets;
        this.lossPercent = lossPercent;
        this.jitterMs = jitterMs;
    }
}
