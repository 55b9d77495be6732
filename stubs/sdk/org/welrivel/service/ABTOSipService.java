/*
 * Stand-in for the VoIP SDK's ABTOSipService (not available): in place of the native SIP engine,
 * the operator's SIP server and the phone's audio and camera. It keeps the stack, registrations,
 * calls and audio state in memory, stores call logs and messages through DBProvider, and reports
 * to every Messenger given to addMessenger the Messages the engine would, with AbtoPhone's codes
 * and Bundle keys. The stand-in registrar accepts every stored account. A call to a registered
 * account of this phone rings there as an incoming call; any other callee answers after RING_MS.
 */
package org.welrivel.service;

import android.app.Notification;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Surface;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.welrivel.api.AbtoPhoneMediaQuality;
import org.welrivel.api.ISipService;
import org.welrivel.api.MediaState;
import org.welrivel.api.SipCallSession;
import org.welrivel.api.SipCallSession.InvState;
import org.welrivel.api.SipManager;
import org.welrivel.api.SipMessage;
import org.welrivel.api.SipProfile;
import org.welrivel.api.SipProfileState;
import org.welrivel.api.SipUri;
import org.welrivel.db.DBProvider;
import org.welrivel.sdk.AbtoApplicationInterface;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnCallHeldListener.HoldState;
import org.welrivel.sdk.OnInitializeListener.InitializeState;
import org.welrivel.utils.Log;

/**
 * The binder's methods drive one set of state: mCreated gates calls and registration, and
 * addAllAccounts marks every stored account registered and reports ON_REGISTERED for each. A new
 * call takes its id from a counter starting at 0. A call between two of this phone's accounts is a
 * pair of Call sessions linked through peer, so that answering or ending one side acts on the
 * other as well. Ended sessions stay in mCalls until end's posted runnable removes them, but find
 * already skips them. The static surface tables answer the frame-size queries by window id, and
 * playWaveFile's timer runs on the main-looper Handler. stopStack clears that Handler's pending
 * work, so no ring-answer or play-finished event fires afterwards.
 */
public class ABTOSipService extends Service {

    private static final String THIS_FILE = "ABTOSipService";
    /** How long a callee that is not one of this phone's accounts rings before answering. */
    public static final long RING_MS = 1000;
    /** Frame size of the stand-in camera and of the video a callee sends. */
    private static final int VIDEO_WIDTH = 640, VIDEO_HEIGHT = 480;
    /** RTP packets per second with 20 ms frames. */
    private static final int PACKETS_PER_SECOND = 50;

    /**
     * Surfaces handed over by AbtoPhone's video windows, keyed by window id. A video call's local
     * window is 2 * call id and its remote window 2 * call id + 1.
     */
    private static final SparseArray<Surface> sPreviews = new SparseArray<>();
    private static final SparseArray<Surface> sRenderers = new SparseArray<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Messenger> mMessengers = new ArrayList<>();
    private final List<Call> mCalls = new ArrayList<>();
    private final Set<Long> mRegistered = new HashSet<>();
    private final SparseArray<Runnable> mPlaying = new SparseArray<>();
    private final MediaState mMedia = new MediaState();
    private float mTxLevel = 1f, mRxLevel = 1f;
    private boolean mCreated;
    private int mNextCallId;
    private int mCurrentCallId = -1;

    private static class Call extends SipCallSession {
        final long accountId;
        /** The calling account's address, stored with the call log. */
        final String accountUri;
        final String remoteContact;
        final long startTime = System.currentTimeMillis();
        /** SystemClock.elapsedRealtime() when answered. */
        long connectTime;
        /** The other end when both ends are this phone's accounts. */
        Call peer;

        Call(int callId, boolean incoming, boolean video, long accountId, String accountUri, String remoteContact) {
            super(callId, incoming, video);
            this.accountId = accountId;
            this.accountUri = accountUri;
            this.remoteContact = remoteContact;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startStack();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Notification notification = intent.getParcelableExtra("SERVICE_START_FOREGROUND");
            if (notification != null) {
                startForeground(1, notification);
            }
            if (intent.getBooleanExtra("startSip", false) && !mCreated) {
                startStack();
            }
            if (intent.getBooleanExtra("SERVICE_START_STICKY", false)) {
                return START_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopStack();
        super.onDestroy();
    }

    // ---- static video calls, made by AbtoPhone's window callbacks

    public static void startVideoPreview(int windowId, boolean start, Surface surface) {
        Log.d(THIS_FILE, "preview " + windowId + (start ? " started" : " stopped"));
        if (start) {
            sPreviews.put(windowId, surface);
        } else {
            sPreviews.remove(windowId);
        }
    }

    public static void setVideoWindow(int windowId, Surface surface) {
        Log.d(THIS_FILE, "render window " + windowId + (surface != null ? " set" : " cleared"));
        if (surface != null) {
            sRenderers.put(windowId, surface);
        } else {
            sRenderers.remove(windowId);
        }
    }

    /**
     * The frame's bounds: the camera frame while the call's preview runs, the received frame while
     * its remote window has a surface, and an empty Rect otherwise. The stand-in keeps no pixels.
     */
    public static Rect getRawVideoFrame(int callId, boolean captureFrame, long timestamp, int frameFormat) {
        return getRawVideoFrameSize(callId, captureFrame);
    }

    public static Rect getRawVideoFrameSize(int callId, boolean isCapture) {
        boolean running = isCapture ? sPreviews.indexOfKey(2 * callId) >= 0 : sRenderers.indexOfKey(2 * callId + 1) >= 0;
        return running ? new Rect(0, 0, VIDEO_WIDTH, VIDEO_HEIGHT) : new Rect();
    }

    // ---- engine

    private void startStack() {
        mCreated = true;
        Log.d(THIS_FILE, "SIP stack created");
        Bundle b = new Bundle();
        b.putInt("init_state", InitializeState.SUCCESS.getValue());
        b.putString(AbtoPhone.MESSAGE, "Initialization success");
        report(AbtoPhone.ON_INITIALIZE, b);
    }

    /**
     * Calls and registrations end with the stack, without events.
     */
    private void stopStack() {
        mCreated = false;
        mRegistered.clear();
        mCalls.clear();
        mHandler.removeCallbacksAndMessages(null);
        Log.d(THIS_FILE, "SIP stack destroyed");
    }

    private void report(int what, Bundle data) {
        for (Messenger messenger : new ArrayList<>(mMessengers)) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.setData(new Bundle(data));
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                mMessengers.remove(messenger);
            }
        }
    }

    private ContentProvider db() {
        SipManager.initializeSipManagerAuthority(getApplicationContext());
        return ((AbtoApplicationInterface) getApplication()).getContentProvider();
    }

    private SipProfile account(long id) {
        return SipProfile.getProfileFromDbId(this, id, DBProvider.ACCOUNT_FULL_PROJECTION);
    }

    private List<SipProfile> accounts() {
        List<SipProfile> list = new ArrayList<>();
        Cursor c = db().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(new SipProfile(c));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /**
     * The registered account at this address, or null.
     */
    private SipProfile registeredAccount(SipUri.ParsedSipContactInfos to) {
        for (SipProfile p : accounts()) {
            if (mRegistered.contains(p.id) && p.username.equals(to.userName) && p.getSipDomain().equals(to.domain)) {
                return p;
            }
        }
        return null;
    }

    /**
     * A missing scheme or domain is taken from the account, as "<sip:user@domain>".
     */
    private static SipUri.ParsedSipContactInfos address(String contact, SipProfile account) {
        SipUri.ParsedSipContactInfos to = SipUri.parseSipContact(contact);
        if (to.scheme.isEmpty()) {
            to.scheme = "sip";
        }
        if (to.domain.isEmpty()) {
            to.domain = account.getSipDomain();
        }
        return to;
    }

    private Call find(int callId) {
        for (Call c : mCalls) {
            if (c.getCallId() == callId && !c.isAfterEnded()) {
                return c;
            }
        }
        Log.w(THIS_FILE, "no active call " + callId);
        return null;
    }

    private static Bundle callData(Call c) {
        Bundle b = new Bundle();
        b.putInt(AbtoPhone.CALL_ID, c.getCallId());
        b.putString(AbtoPhone.REMOTE_CONTACT, c.remoteContact);
        return b;
    }

    private int placeCall(String destination, long accountId, boolean video) {
        SipProfile account = account(accountId);
        if (!mCreated || account == null) {
            Log.e(THIS_FILE, "no SIP stack or no account " + accountId + " to call from");
            return -1;
        }
        SipUri.ParsedSipContactInfos to = address(destination, account);
        final Call out = new Call(mNextCallId++, false, video, account.id, account.acc_id, to.toString(false));
        mCalls.add(out);
        Log.d(THIS_FILE, "call " + out.getCallId() + " to " + out.remoteContact);

        SipProfile callee = registeredAccount(to);
        if (callee != null) {
            Call in = new Call(mNextCallId++, true, video, callee.id, callee.acc_id, account.acc_id);
            in.peer = out;
            out.peer = in;
            mCalls.add(in);
            Bundle b = callData(in);
            b.putLong(AbtoPhone.ACCOUNT_ID, callee.id);
            report(AbtoPhone.INCOMING, b);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (out.getCallState() == InvState.EARLY) {
                        confirm(out);
                    }
                }
            }, RING_MS);
        }
        alert(out, 180);
        return out.getCallId();
    }

    private void alert(Call c, int code) {
        c.setCallState(InvState.EARLY);
        Bundle b = callData(c);
        b.putLong(AbtoPhone.ACCOUNT_ID, c.accountId);
        b.putInt(AbtoPhone.STATUS_CODE, code);
        report(AbtoPhone.ON_REMOTE_ALLERTING, b);
    }

    private void confirm(Call c) {
        c.setCallState(InvState.CONFIRMED);
        c.connectTime = SystemClock.elapsedRealtime();
        report(AbtoPhone.CONFIRMED, callData(c));
        mediaState(c, HoldState.ACTIVE);
    }

    private void mediaState(Call c, HoldState state) {
        boolean video = c.mediaHasVideo();
        Bundle b = callData(c);
        b.putInt(AbtoPhone.HOLD_STATUS, state.getValue());
        b.putInt(AbtoPhone.LOCAL_WND_ID, video ? 2 * c.getCallId() : -1);
        b.putInt(AbtoPhone.REMOTE_WND_ID, video ? 2 * c.getCallId() + 1 : -1);
        report(AbtoPhone.ON_MEDIA_STATE, b);
    }

    /**
     * Code 0 is the default ending: 200 for an answered call, 603 (Decline) for an unanswered
     * incoming one, 487 (Request Terminated) for an unanswered outgoing one. DISCONNECTED goes out
     * while the session is still listed; the session leaves the list and the call-log broadcast is
     * sent after it. The other end of a call between this phone's accounts ends too: 200 once
     * answered, the same code before.
     */
    private void end(final Call c, int code) {
        boolean answered = c.getCallState() == InvState.CONFIRMED;
        if (code == 0) {
            code = answered ? 200 : c.isIncoming() ? 603 : 487;
        }
        c.setCallState(InvState.DISCONNECTED);
        stopPlaying(c.getCallId());
        final long logId = writeCallLog(c, code, answered);

        Bundle b = callData(c);
        b.putInt(AbtoPhone.CODE, code);
        b.putString(AbtoPhone.MESSAGE, reason(code));
        b.putInt(AbtoPhone.CALL_LOG_ID, (int) logId);
        report(AbtoPhone.DISCONNECTED, b);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCalls.remove(c);
                Intent intent = new Intent(AbtoPhone.ACTION_CALL_LOG_ADDED);
                intent.putExtra(AbtoPhone.CALL_LOG_ID, logId);
                sendBroadcast(intent);
            }
        });

        Call peer = c.peer;
        c.peer = null;
        if (peer != null && !peer.isAfterEnded()) {
            peer.peer = null;
            end(peer, answered ? 200 : code);
        }
    }

    private long writeCallLog(Call c, int code, boolean answered) {
        ContentValues cv = new ContentValues();
        cv.put("number", c.remoteContact);
        cv.put("date", c.startTime);
        cv.put("duration", answered ? (SystemClock.elapsedRealtime() - c.connectTime) / 1000 : 0);
        cv.put("type", !c.isIncoming() ? android.provider.CallLog.Calls.OUTGOING_TYPE
                : answered ? android.provider.CallLog.Calls.INCOMING_TYPE : android.provider.CallLog.Calls.MISSED_TYPE);
        cv.put("account_id", c.accountUri);
        cv.put("status_code", code);
        cv.put("status_text", reason(code));
        return ContentUris.parseId(db().insert(SipManager.CALLLOG_URI, cv));
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 402: return "Payment Required";
            case 404: return "Not Found";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 603: return "Decline";
            default: return "Status " + code;
        }
    }

    /**
     * Milliseconds of sound in a PCM WAV file (data after the 44-byte header, at the header's byte
     * rate), or -1 when it cannot be read.
     */
    private static long wavDurationMs(String filePath) {
        try (RandomAccessFile f = new RandomAccessFile(filePath, "r")) {
            f.seek(28);
            int byteRate = Integer.reverseBytes(f.readInt());
            return byteRate > 0 ? (f.length() - 44) * 1000 / byteRate : -1;
        } catch (IOException e) {
            Log.e(THIS_FILE, "cannot play " + filePath, e);
            return -1;
        }
    }

    private void stopPlaying(int callId) {
        Runnable playing = mPlaying.get(callId);
        if (playing != null) {
            mHandler.removeCallbacks(playing);
            mPlaying.remove(callId);
        }
    }

    private final ISipService.Stub mBinder = new ISipService.Stub() {

        @Override
        public boolean isCreated() {
            return mCreated;
        }

        @Override
        public void createTransports() {
            Log.d(THIS_FILE, "transports created");
        }

        @Override
        public void refreshVideoDevices() {
            Log.d(THIS_FILE, "video devices refreshed");
        }

        @Override
        public void addMessenger(Intent intent) {
            Messenger messenger = intent.getParcelableExtra("EXTRA_MESSENGER");
            if (messenger != null && !mMessengers.contains(messenger)) {
                mMessengers.add(messenger);
            }
        }

        @Override
        public void stopForeground() {
            ABTOSipService.this.stopForeground(true);
        }

        @Override
        public void sipStart() {
            if (!mCreated) {
                startStack();
            }
        }

        @Override
        public void sipStop() {
            stopStack();
        }

        @Override
        public void forceStopService() {
            stopStack();
            stopSelf();
        }

        @Override
        public void addAllAccounts() {
            if (!mCreated) {
                Log.e(THIS_FILE, "no SIP stack to register with");
                return;
            }
            for (SipProfile p : accounts()) {
                mRegistered.add(p.id);
                Bundle b = new Bundle();
                b.putLong(AbtoPhone.ACCOUNT_ID, p.id);
                report(AbtoPhone.ON_REGISTERED, b);
            }
        }

        @Override
        public void removeAllAccounts() {
            for (SipProfile p : accounts()) {
                removeAccount(p.id);
            }
        }

        @Override
        public void removeAccount(long accountId) {
            if (db().delete(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, accountId), null, null) > 0) {
                mRegistered.remove(accountId);
                Bundle b = new Bundle();
                b.putLong(AbtoPhone.ACCOUNT_ID, accountId);
                report(AbtoPhone.ON_UNREGISTERED, b);
            }
        }

        /**
         * Null when no account has this id.
         */
        @Override
        public SipProfileState getSipProfileState(long accountId) {
            SipProfile p = account(accountId);
            if (p == null) {
                return null;
            }
            return new SipProfileState(accountId, mRegistered.contains(accountId) ? 200 : 0);
        }

        @Override
        public int makeCall(String destination, long accountId) {
            return placeCall(destination, accountId, false);
        }

        @Override
        public int makeCallWithOptions(String destination, long accountId, Bundle options) {
            return placeCall(destination, accountId, options != null && options.getBoolean("opt_call_video"));
        }

        /**
         * Only an incoming call rings here. A provisional code alerts the caller again, 2xx (or 0)
         * connects both ends, 300 and above refuses the call.
         */
        @Override
        public void answer(int callId, int code, boolean video) {
            Call in = find(callId);
            if (in == null || !in.isIncoming() || in.getCallState() == InvState.CONFIRMED) {
                return;
            }
            if (code >= 300) {
                end(in, code);
            } else if (code > 0 && code < 200) {
                if (in.peer != null) {
                    alert(in.peer, code);
                }
            } else {
                confirm(in);
                if (in.peer != null) {
                    confirm(in.peer);
                }
            }
        }

        @Override
        public void hangup(int callId, int code) {
            Call c = find(callId);
            if (c != null) {
                end(c, code);
            }
        }

        @Override
        public void hold(int callId) {
            Call c = find(callId);
            if (c != null) {
                mediaState(c, HoldState.LOCAL_HOLD);
            }
        }

        @Override
        public void reinvite(int callId, boolean unhold) {
            Call c = find(callId);
            if (c != null) {
                mediaState(c, HoldState.ACTIVE);
            }
        }

        @Override
        public void callUpdate(int callId, boolean enableVideo, boolean muteVideo) {
            Log.d(THIS_FILE, "call " + callId + " update: video " + enableVideo + ", muted " + muteVideo);
        }

        @Override
        public void updateCallOptions(int callId, Bundle options) {
            Log.d(THIS_FILE, "call " + callId + " options " + options);
        }

        /**
         * The transfer target accepts at once; the transferred call then ends.
         */
        @Override
        public void xfer(int callId, String contact) {
            Call c = find(callId);
            if (c != null) {
                transferred(c, contact);
                end(c, 0);
            }
        }

        @Override
        public void xferReplace(int callId, int otherCallId, int options) {
            Call c = find(callId);
            Call other = find(otherCallId);
            if (c != null && other != null) {
                transferred(c, other.remoteContact);
                end(c, 0);
                end(other, 0);
            }
        }

        private void transferred(Call c, String contact) {
            Bundle b = callData(c);
            b.putInt(AbtoPhone.STATUS_CODE, 200);
            b.putString(AbtoPhone.STATUS_TEXT, contact);
            report(AbtoPhone.ON_CALL_TRANSFER_STATUS, b);
        }

        @Override
        public void sendDtmf(int callId, int tone) {
            Log.d(THIS_FILE, "call " + callId + " DTMF " + tone);
        }

        @Override
        public SipCallSession[] getCalls() {
            return mCalls.toArray(new SipCallSession[0]);
        }

        @Override
        public boolean setCurrentCall(int callId) {
            if (find(callId) == null) {
                return false;
            }
            mCurrentCallId = callId;
            Log.d(THIS_FILE, "current call " + mCurrentCallId);
            return true;
        }

        @Override
        public void joinAllCallsToConf() {
            Log.d(THIS_FILE, "conference of " + mCalls.size() + " calls");
        }

        @Override
        public void zrtpSASVerified(int callId) {
            Log.d(THIS_FILE, "call " + callId + " SAS verified");
        }

        @Override
        public void zrtpSASRevoke(int callId) {
            Log.d(THIS_FILE, "call " + callId + " SAS revoked");
        }

        /**
         * Null unless the call is connected; the stand-in network loses nothing, so the count is
         * that of the 20 ms frames since the call connected.
         */
        @Override
        public AbtoPhoneMediaQuality readCallMediaQuality(int callId, boolean readOwn) {
            Call c = find(callId);
            if (c == null || c.getCallState() != InvState.CONFIRMED) {
                return null;
            }
            long packets = (SystemClock.elapsedRealtime() - c.connectTime) * PACKETS_PER_SECOND / 1000;
            return new AbtoPhoneMediaQuality(packets);
        }

        @Override
        public MediaState getCurrentMediaState() {
            return mMedia;
        }

        @Override
        public void setSpeakerphoneOn(boolean on) {
            mMedia.isSpeakerphoneOn = on;
        }

        @Override
        public void setMicrophoneMute(boolean on) {
            mMedia.isMicrophoneMute = on;
        }

        @Override
        public void setBluetoothOn(boolean on) {
            mMedia.isBluetoothScoOn = on;
        }

        @Override
        public void confAdjustTxLevel(int port, float value) {
            mTxLevel = value;
        }

        @Override
        public void confAdjustRxLevel(int port, float value) {
            mRxLevel = value;
        }

        @Override
        public float confGetTxLevel(int port) {
            return mTxLevel;
        }

        @Override
        public float confGetRxLevel(int port) {
            return mRxLevel;
        }

        /**
         * ON_PLAY_FINISHED follows once the file's length has played; a file that cannot be read
         * plays nothing.
         */
        @Override
        public void playWaveFile(String filePath, final int callId, int way) {
            long ms = wavDurationMs(filePath);
            if (ms < 0) {
                return;
            }
            stopPlaying(callId);
            Runnable finished = new Runnable() {
                @Override
                public void run() {
                    mPlaying.remove(callId);
                    report(AbtoPhone.ON_PLAY_FINISHED, new Bundle());
                }
            };
            mPlaying.put(callId, finished);
            mHandler.postDelayed(finished, ms);
        }

        @Override
        public void stopWaveFile(int callId) {
            stopPlaying(callId);
        }

        @Override
        public void startRecording(int callId, String filePath) {
            Log.d(THIS_FILE, "call " + callId + " recording to " + filePath);
        }

        @Override
        public void stopRecording(int callId) {
            Log.d(THIS_FILE, "call " + callId + " recording stopped");
        }

        /**
         * The stand-in server accepts every message (status 200). A message to a registered
         * account of this phone is also delivered to it, unread, with ON_PAGER.
         */
        @Override
        public void sendMessage(String to, String body, long accountId) {
            SipProfile account = account(accountId);
            if (account == null) {
                Log.e(THIS_FILE, "no account " + accountId + " to send from");
                return;
            }
            SipUri.ParsedSipContactInfos dest = address(to, account);
            String contact = dest.scheme + ":" + dest.userName + "@" + dest.domain;
            String self = SipUri.parseSipContact(account.acc_id).toString(false);
            long now = System.currentTimeMillis();

            ContentValues cv = new ContentValues();
            cv.put("sender", "SELF");
            cv.put("full_sender", self);
            cv.put("receiver", contact);
            cv.put("contact", contact);
            cv.put("body", body);
            cv.put("mime_type", "text/plain");
            cv.put("type", 2);
            cv.put("status", 200);
            cv.put("date", now);
            cv.put("read", 1);
            long id = ContentUris.parseId(db().insert(SipMessage.MESSAGE_URI, cv));
            Bundle b = new Bundle();
            b.putLong(AbtoPhone.MESSAGE, id);
            report(AbtoPhone.ON_PAGER_STATUS, b);

            SipProfile receiver = registeredAccount(dest);
            if (receiver != null) {
                String from = self.substring(1, self.length() - 1);
                cv.put("sender", from);
                cv.put("contact", from);
                cv.put("type", 1);
                cv.put("read", 0);
                db().insert(SipMessage.MESSAGE_URI, cv);
                Bundle in = new Bundle();
                in.putString(AbtoPhone.MESSAGE, body);
                in.putString(AbtoPhone.REMOTE_CONTACT, self);
                in.putString(AbtoPhone.ACCOUNT_ID, String.valueOf(receiver.id));
                report(AbtoPhone.ON_PAGER, in);
            }
        }

        @Override
        public void addBuddy(String contact) {
            Log.d(THIS_FILE, "buddy added " + contact);
        }

        @Override
        public void removeBuddy(String contact) {
            Log.d(THIS_FILE, "buddy removed " + contact);
        }

        @Override
        public void setPresence(int status, String statusText, long accountId) {
            Log.d(THIS_FILE, "account " + accountId + " presence " + SipManager.PresenceStatus.values()[status] + " " + statusText);
        }

        @Override
        public void sendNotify(String message, String buddyUri, long accountId, String event) {
            Log.d(THIS_FILE, "account " + accountId + " NOTIFY " + event + " to " + buddyUri + ": " + message);
        }

        @Override
        public void setSendingRtpVideo(int callId, boolean value) {
            Log.d(THIS_FILE, "call " + callId + " sending video " + value);
        }

        @Override
        public void setSendingRtpAudio(int callId, boolean value) {
            Log.d(THIS_FILE, "call " + callId + " sending audio " + value);
        }

        @Override
        public void setVideoMuteOn(int callId, boolean mute) {
            Log.d(THIS_FILE, "call " + callId + " video muted " + mute);
        }

        @Override
        public void rotateVideo(int callId, boolean remote, int degrees) {
            Log.d(THIS_FILE, "call " + callId + (remote ? " remote" : " local") + " video rotated " + degrees);
        }

        @Override
        public void rotateCapturer(int callId, int degrees) {
            Log.d(THIS_FILE, "call " + callId + " camera rotated " + degrees);
        }

        /**
         * True when the window is the local window of an active video call.
         */
        @Override
        public boolean switchCameraToFront(int windowId, boolean front) {
            Call c = windowId >= 0 && windowId % 2 == 0 ? find(windowId / 2) : null;
            if (c == null || !c.mediaHasVideo()) {
                return false;
            }
            Log.d(THIS_FILE, "window " + windowId + (front ? " front" : " back") + " camera");
            return true;
        }
    };
}
