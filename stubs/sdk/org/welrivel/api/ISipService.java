/*
 * Stand-in for the VoIP SDK's ISipService binder interface (not available): the commands AbtoPhone
 * sends to ABTOSipService. The service runs in the application's process, so Stub has no proxy
 * and asInterface hands back the service's own implementation.
 */
package org.welrivel.api;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

    /**
     * Unlike an AIDL-generated Stub, this class overrides no onTransact, so a transaction sent to
     * it from another process gets Binder's default handling and never reaches these methods.
     */
    abstract class Stub extends Binder implements ISipService {
        private static final String DESCRIPTOR = "org.welrivel.api.ISipService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder or one from another process.
         */
        public static ISipService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // An AIDL-generated asInterface would wrap a binder that has no local interface in a
            // proxy that forwards calls through transact; this stub has no proxy, so that case
            // gives null.
            return (ISipService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    // stack
    boolean isCreated() throws RemoteException;
    void createTransports() throws RemoteException;
    void refreshVideoDevices() throws RemoteException;
    void addMessenger(Intent intent) throws RemoteException;
    void stopForeground() throws RemoteException;
    void sipStart() throws RemoteException;
    void sipStop() throws RemoteException;
    void forceStopService() throws RemoteException;

    // accounts
    void addAllAccounts() throws RemoteException;
    void removeAllAccounts() throws RemoteException;
    void removeAccount(long accountId) throws RemoteException;
    SipProfileState getSipProfileState(long accountId) throws RemoteException;

    // calls
    int makeCall(String destination, long accountId) throws RemoteException;
    int makeCallWithOptions(String destination, long accountId, Bundle options) throws RemoteException;
    void answer(int callId, int code, boolean video) throws RemoteException;
    void hangup(int callId, int code) throws RemoteException;
    void hold(int callId) throws RemoteException;
    void reinvite(int callId, boolean unhold) throws RemoteException;
    void callUpdate(int callId, boolean enableVideo, boolean muteVideo) throws RemoteException;
    void updateCallOptions(int callId, Bundle options) throws RemoteException;
    void xfer(int callId, String contact) throws RemoteException;
    void xferReplace(int callId, int otherCallId, int options) throws RemoteException;
    void sendDtmf(int callId, int tone) throws RemoteException;
    SipCallSession[] getCalls() throws RemoteException;
    boolean setCurrentCall(int callId) throws RemoteException;
    void joinAllCallsToConf() throws RemoteException;
    void zrtpSASVerified(int callId) throws RemoteException;
    void zrtpSASRevoke(int callId) throws RemoteException;
    AbtoPhoneMediaQuality readCallMediaQuality(int callId, boolean readOwn) throws RemoteException;

    // audio
    MediaState getCurrentMediaState() throws RemoteException;
    void setSpeakerphoneOn(boolean on) throws RemoteException;
    void setMicrophoneMute(boolean on) throws RemoteException;
    void setBluetoothOn(boolean on) throws RemoteException;
    void confAdjustTxLevel(int port, float value) throws RemoteException;
    void confAdjustRxLevel(int port, float value) throws RemoteException;
    float confGetTxLevel(int port) throws RemoteException;
    float confGetRxLevel(int port) throws RemoteException;
    void playWaveFile(String filePath, int callId, int way) throws RemoteException;
    void stopWaveFile(int callId) throws RemoteException;
    void startRecording(int callId, String filePath) throws RemoteException;
    void stopRecording(int callId) throws RemoteException;

    // messages, presence, notify
    void sendMessage(String to, String body, long accountId) throws RemoteException;
    void addBuddy(String contact) throws RemoteException;
    void removeBuddy(String contact) throws RemoteException;
    void setPresence(int status, String statusText, long accountId) throws RemoteException;
    void sendNotify(String message, String buddyUri, long accountId, String event) throws RemoteException;

    // video
    void setSendingRtpVideo(int callId, boolean value) throws RemoteException;
    void setSendingRtpAudio(int callId, boolean value) throws RemoteException;
    void setVideoMuteOn(int callId, boolean mute) throws RemoteException;
    void rotateVideo(int callId, boolean remote, int degrees) throws RemoteException;
    void rotateCapturer(int callId, int degrees) throws RemoteException;
    boolean switchCameraToFront(int windowId, boolean front) throws RemoteException;
}
