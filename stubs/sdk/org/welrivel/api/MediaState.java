/*
 * Stand-in for the VoIP SDK's media state (not available): the audio routing the SIP service
 * keeps.
 */
package org.welrivel.api;

public class MediaState {
    public boolean isSpeakerphoneOn;
    public boolean isMicrophoneMute;
    public boolean isBluetoothScoOn;
}
