/*
 * Drives a background SIP service from the app process: init() builds an instance and registers
 * call-log and shutdown receivers, and initialize() or initializeForeground() start and bind
 * ABTOSipService. On connect, the ISipService binder is stored and the instance's Messenger is
 * handed to the service, whose event Messages land in mHandler and are dispatched to whichever
 * listener fields are set. Many call-control methods check for a bound service, a valid call id
 * and an active call before forwarding to the binder, so they quietly do nothing until the service
 * is bound. The handler also keeps state that those methods share: per-call hold toggles, hold and
 * local-hangup flags, and the maps that tie each call's video windows to the SurfaceView or
 * TextureView the app supplies. Account, message and call-log reads and writes go through the
 * application's content provider.
 */
package org.welrivel.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.welrivel.api.AbtoPhoneMediaQuality;
import org.welrivel.api.ISipService;
import org.welrivel.api.SipCallSession;
import org.welrivel.api.SipManager;
import org.welrivel.api.SipMessage;
import org.welrivel.api.SipProfile;
import org.welrivel.api.SipProfileState;
import org.welrivel.api.SipUri;
import org.welrivel.db.DBProvider;
import org.welrivel.jni.pjsua;
import org.welrivel.service.ABTOSipService;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.Compatibility;
import org.welrivel.utils.Log;
import org.welrivel.utils.PreferencesWrapper;

/**
 * Instances come only from init(); mContext, channelCall and executorThread are static and shared
 * by every instance in the process.
 */
public class AbtoPhone {


    /**
     * Intent action strings; ACTION_CALL_LOG_ADDED is the one this class listens for, through the
     * CallLogReceiver that init() registers.
     */
    public final static String ACTION_ABTO_CALL_EVENT = "welrivel.intent.VOIP.call";
    public final static String ACTION_CALL_LOG_ADDED = "org.welrivel.calllog.ACTION_CALL_LOG_ADDED";
    public final static String ACTION_SHUT_DOWN = "org.welrivel.action.ACTION_SHUT_DOWN";

    public final static  String ACTION_REFRESH_CAPTURE = "org.welrivel.action.ACTION_REFRESH_CAPTURE";

    public final static String ABTO_SERVICE_MARKER = "STARTED_BY_SDK_SERVICE";
    public final static String CHANEL_SERVICE_ID = "abto_phone_service";

    /**
     * Message.what codes handled by mHandler. INCOMING, CONFIRMED and DISCONNECTED share one
     * numbering with the ON_* codes, so every code from 0 to 26 must stay distinct for the switch
     * to route events correctly.
     */
    public static final int INCOMING = 0;
    public static final int CONFIRMED = 1;
    public static final int DISCONNECTED = 2;
    /**
     * The start-call methods return INVALID_CALL_ID when no call was made, and call-control
     * methods return without acting when they are given it.
     */
    public static final int INVALID_CALL_ID = -1;

    public static final int ON_MEDIA_STATE = 3;
    public static final int ON_REGISTERED = 4;
    public static final int ON_UNREGISTERED = 5;
    public static final int ON_REGISTRATION_FAILED = 6;
    public static final int ON_PAGER = 7;
    public static final int ON_INITIALIZE = 8;
    public static final int ON_SIP_RESTARTED = 9;
    public static final int ON_NETWORK_EVENT = 10;
    public static final int ON_PLAY_FINISHED = 11;
    public static final int ON_REMOTE_ALLERTING = 12;
    public static final int ON_CALL_ERROR = 13;
    public static final int ON_DTMF_RECEIVED = 14;
    public static final int SET_CALL_ID = 15;
    public static final int ON_BUDDY_STATE = 16;
    public static final int ON_PAGER_STATUS = 17;
    public static final int ON_CALL_TRANSFER_STATUS = 18;
    public static final int ON_ZRTP_SHOW_SAS = 19;
    public static final int ON_MWI_INFO = 20;
    public static final int ON_ZRTP_ERROR = 21;
    public static final int ON_ZRTP_SECURE_STATE = 22;
    public static final int ON_SIP_NOTIFY_EVENT = 23;
    public static final int ON_CALL_TRANSFER_REQUEST = 24;
    public static final int ON_SIP_MSG_UPDATE_EVENT = 25;
    public static final int ON_VIDEO_FMT_CHANGED = 26;

    /**
     * Bundle keys for the data of service messages. One key can carry different types per event:
     * MESSAGE is a String for ON_PAGER but a long message id for ON_PAGER_STATUS, and ACCOUNT_ID
     * is a long for registration events but a String for ON_PAGER.
     */
    public static final String ACCOUNT_ID = "acc_id";
    public static final String CALL_ID = "call_id";
    public static final String MIME = "mime";
    public static final String MESSAGE= "message";
    public static final String CODE = "code";
    public static final String REMOTE_CONTACT = "remote_contact";
    public static final String CALL_LOG_ID = "call_log_id";
    public static final String STATUS_TEXT = "status_text";
    public static final String STATUS_CODE = "status_code";
    public static final String IS_INCOMING = "isIncoming";
    public static final String HOLD_STATUS = "is_held";
    public static final String REMOTE_WND_ID = "remoteWndId";
    public static final String LOCAL_WND_ID = "localWndId";
    public static final String FMT_WIDTH = "fmt_width";
    public static final String FMT_HEIGHT = "fmt_height";

    public static final String NETWORK_TYPE = "network_type";
    public static final String NETWORK_CONNECTED="is_connected";
    public static final String HAS_VIDEO="hasVideo";
    public static final String EXPIRES = "status_text";

    public static final String DTMF_TONE  = "tone_digit";

    public static final String IS_SECURE  = "is_secure";

    public static final String ZRTP_SAS_KEY =  "zrtp_sas";
    public static final String ZRTP_SAS_VERIFIED_KEY = "zrtp_sasi_verified";
    public static final String ZRTP_ERROR_CODE_KEY = "zrtp_error_code";
    public static final String ZRTP_ERROR_SUBCODE_KEY = "zrtp_error_subcode";
    public static final String ZRTP_SECURE_STATE_KEY = "zrtp_secure_state";
    public static final String SIP_PACKET="sipPacket";
    private static final String THIS_FILE = "AbtoPhone";
    private static final boolean DEBUG = false;
    /**
     * Static, so each constructor call overwrites it; getContext() and all content-provider access
     * use the context of the most recently built instance.
     */
    private static Context mContext;
    /**
     * Notification channel for the foreground service. initializeForeground() creates it at most
     * once per process, on Android O and later.
     */
    private static NotificationChannel channelCall;

    /**
     * Matches an optionally quoted display name, an optional angle bracket, a sip, sips or tel
     * scheme, a user part up to the @ and a host part. getUnreadedMessages() requires a match:
     * "<sip:user@domain>" matches, while a bare "user" does not.
     */
    public static final String DESTINATION_PATTERN = "^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?(sip(?:s)?|tel):([^@]+)@([^>]+)(?:>)?$";

    @SuppressWarnings("FieldCanBeLocal")
    private SurfaceView capturer,renderer;
    @SuppressWarnings("FieldCanBeLocal")
    private ViewGroup capturerParent, rendererParent;
    @SuppressWarnings("FieldCanBeLocal")
    private WeakReference<View> capturerView, rendererView;
    /**
     * Keyed by call id: the window ids reported by ON_MEDIA_STATE (-1 until known) and the views
     * the app passed to setVideoWindows().
     */
    private SparseArray<CallVideoViews> videoViews = new SparseArray<CallVideoViews>();
    /**
     * Keyed by service window id: the view currently attached, its surface callbacks and the call
     * ids using that window. An entry is removed once resetWindowInternal() drops its last call
     * id.
     */
    private SparseArray<CallVideoWindowIds> videoWindowIds = new SparseArray<CallVideoWindowIds>();

    /**
     * Returns the static context, which is null until the first init().
     */
    public static Context getContext(){
        return mContext;
    }

    /**
     * Builds the same ON_INITIALIZE success message the service would send and posts it to this
     * instance's own Messenger. The handler then calls the listener and re-applies stored
     * media-protection callbacks when binding finds the stack already running. A RuntimeException
     * is caught and logged as well.
     */
    private void notifyStackInitialized() {
        Bundle bundle = new Bundle();
        bundle.putInt("init_state", OnInitializeListener.InitializeState.SUCCESS.getValue());
        bundle.putString(AbtoPhone.MESSAGE, "Initialization success");
        Message msg = Message.obtain();
        msg.what = AbtoPhone.ON_INITIALIZE;
        msg.getData().putAll(bundle);
        try {
            // Message.obtain(msg) sends a copy, so msg itself is never sent.
            mMessenger.send(Message.obtain(msg));
        } catch (RemoteException e) {
            Log.w(getClass().getName(), "Exception sending message", e);
        } catch (RuntimeException e){
            Log.w(getClass().getName(), "Exception Message.obtain", e);
        }
    }

    /**
     * Requires a bound service, because mService is used without a null check.
     */
    void startTransport() throws RemoteException {
        mService.createTransports();
    }

    /**
     * Each call creates a new instance and registers its own call-log and shutdown receivers on
     * the given context; destroy() unregisters them. Log is initialised before anything else that
     * logs.
     */
    public static AbtoPhone init(Context context) {
        Log.init(context);
        AbtoPhone phoneSDK = new AbtoPhone(context);
        phoneSDK.callLogReceiver = new CallLogReceiver(phoneSDK);
        IntentFilter callLogFilter = new IntentFilter(ACTION_CALL_LOG_ADDED);
        // The constructor has just set mContext, so both receivers are registered on the context
        // passed in.
        mContext.registerReceiver(phoneSDK.callLogReceiver, callLogFilter);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        filter.addAction(ShutdownReceiver.ACTION_QUICKBOOT_POWEROFF);
        phoneSDK.shutdownReceiver = new ShutdownReceiver(phoneSDK);
        mContext.registerReceiver(phoneSDK.shutdownReceiver, filter);
        return phoneSDK;
    }

    /**
     * Broadcast receiver for handling call log entry added.
     */
    private static class CallLogReceiver extends BroadcastReceiver {

        private AbtoPhone phone;

        public CallLogReceiver(AbtoPhone phoneSDK) {
            phone = phoneSDK;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action. The listener is read at delivery
            // time, so one set after init() still gets later entries; when the extra is missing,
            // the id is -1.
            if (intent.getAction().equalsIgnoreCase(ACTION_CALL_LOG_ADDED)) {
                if(phone.mCallLogAddedListener != null) {
                    long id = intent.getLongExtra(CALL_LOG_ID, -1);
                    phone.mCallLogAddedListener.onCallLogAdded(id);
                }
            }
        }
    }

    /**
     * Reacts to system power-off broadcasts by unregistering, tearing the SDK down and ending the
     * process.
     */
    private static class ShutdownReceiver extends BroadcastReceiver {


        public static final String ACTION_QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF";
        private AbtoPhone phone;

        public ShutdownReceiver(AbtoPhone phoneSDK) {
            phone = phoneSDK;
        }
                @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (intentAction.equalsIgnoreCase(Intent.ACTION_SHUTDOWN)
                    || intentAction.equalsIgnoreCase(ACTION_QUICKBOOT_POWEROFF)) {
                try {
                    Log.d("Shutdown", "Device Shutdown");
                    // Marks that the app was shut down; initialize() and initializeForeground()
                    // set this flag back to false.
                    new PreferencesWrapper(context).setPreferenceBooleanValue("has_been_quit", true);
                    // Unregisters only when the config holds an account for the current account id
                    // and mobile or Wi-Fi is connected. Otherwise it goes straight to destroy().
                    if (phone.getConfig().getAccount(phone.getCurrentAccountId()) != null && phone.isNetworkOnline()) {
                        phone.unregister();
                    }
                    phone.destroy();
                    // Runs only if unregister() and destroy() did not throw RemoteException. On
                    // that exception the stack trace is printed and the process keeps running.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

        /**
         * ISipService proxy. It is null before the first connection and again after
         * onServiceDisconnected; the many mService null checks guard this.
         */
        private ISipService mService = null;
    /**
     * mHandler reads each listener field when its event arrives. A null listener means the event
     * is dropped, and the setters can be called at any time.
     */
    private OnInitializeListener mInitializeListener=null;
    private OnIncomingCallListener mIncomingCallListener=null;
    private OnCallConnectedListener mCallConnectedListener=null;
    private OnCallDisconnectedListener mCallDisconnectedListener=null;
    private OnCallHeldListener mOnCallHeldListener=null;
    private OnRegistrationListener mRegistrationListener=null;
    private OnTextMessageListener mInMessageListener = null;
    private OnTextMessageStatusListener mTextMessageStatusListener = null;
    private OnNetworkEventListener mNetworkEventListener=null;
    private OnPlayFinishedListener mPlayFinishedListener = null;
    private OnRemoteAlertingListener mRemoteAlertingListener = null;
    private OnCallErrorListener mCallErrorListener = null;
    private OnToneReceivedListener mToneReceivedListener = null;
    private OnCallLogAddedListener mCallLogAddedListener = null;
    private OnPresenceListener mPresenceListener = null;
    private OnCallTransferListener mCallTransferListener = null;
    private OnZRTPEventListener mZrtpEventListener = null;
    private OnMwiEventListener mMwiEventListener = null;
    private OnNotifyEventListener mNotifyEventListener = null;
    private OnSipMessageEventListener mSipMsgEventListener = null;
    private OnVideoEventListener mVideoEventListener = null;

    /**
     * Created in the constructor; destroy() calls its onDestroy().
     */
    private AbtoPhoneCfg mCfg = null;
    /**
     * Shared by every AbtoPhoneExecutor in the process and started once by createLooper().
     */
    private static HandlerThread executorThread;
    private AbtoPhoneExecutor mExecutor;

    /**
     * isLocalHold mirrors whether the last ON_MEDIA_STATE reported LOCAL_HOLD. isHold is one flag
     * for all calls; it lets the handler report the move from held to not held only once.
     */
    private boolean isLocalHold = false;
    private boolean isHold = false;
    private boolean isRecording = false;
    /**
     * hangUp() sets this after the service hangup; the DISCONNECTED handler writes it into the
     * call log and clears it. It is a single flag, not one per call.
     */
    private boolean isLocalHangUp = false;
    /**
     * Result of the last bindService(); destroy() unbinds only when it is true.
     */
    private boolean mBound = false;
    /**
     * Registered by init() and unregistered by destroy(); null once unregistered.
     */
    private BroadcastReceiver callLogReceiver, shutdownReceiver;
    /**
     * Last state passed to muteLocalVideo(); a single value for all calls.
     */
    private boolean isVideoMute = false;


    /**
     * Native callback handles, kept so they can be applied again when the stack reports successful
     * initialization. Zero in both means none is set.
     */
    private long protect_callback =0;
    private long unprotect_callback =0;
    /**
     * For each call id, whether holdRetriveCall() last put the call on hold; missing ids read as
     * false.
     */
    private SparseBooleanArray callHoldStatus = new SparseBooleanArray();

    /**
     * Connection object used by every bind path: initialize(), initializeForeground() and
     * bindToService().
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName className) {
            // Clearing mService turns the call-control methods into no-ops until the next connect.
            mService = null;
            Log.d(THIS_FILE, "service disconnected");
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            // True on the first connection and on each reconnection after onServiceDisconnected,
            // since that callback resets mService to null.
            boolean isFirstConnect = (mService == null);
            mService = ISipService.Stub.asInterface(service);
            // The Messenger is handed over on every connection, including reconnections, so events
            // keep arriving after a rebind.
            setServiceMessenger();

            if (isFirstConnect) {
                try {
                    if(mService.isCreated()) {
                        mService.refreshVideoDevices();
                        //when we bond to running service , we need to update created flag on app side
                        notifyStackInitialized();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.d(THIS_FILE, "service connected");

        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the instance. init() must therefore run on a thread that has a Looper. Every service
     * event is dispatched here by msg.what.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case ON_INITIALIZE:{
                    Log.d(THIS_FILE, "ON_INITIALIZE");
                    // valueOf(int) maps the int back to the enum. When it gives null, the listener
                    // is skipped and no protection callback is applied.
                    OnInitializeListener.InitializeState state = OnInitializeListener.InitializeState.valueOf(msg.getData().getInt("init_state"));
                    Log.d(THIS_FILE, "ON_INITIALIZE checks ["+(mInitializeListener != null ? "yes" : "no")+"]-["+(state == null ? "no" : "yes")+"]");
                    Log.d(THIS_FILE, "ON_INITIALIZE state = "+(state != null ? String.valueOf(state.getValue()) : "null")+"; msg = ["+msg.getData().getString(MESSAGE)+"]");

                    if(mInitializeListener != null && state != null) {
                        String message = msg.getData().getString(MESSAGE);
                        mInitializeListener.onInitializeState(state, message);
                    }
                    // After success, stored media-protection callbacks are passed to the native
                    // stack. This covers the case where setMediaProtectionCallback() ran before
                    // the stack existed.
                    if (state == OnInitializeListener.InitializeState.SUCCESS) {
                        if (isCreated()) {
                            if (protect_callback != 0 || unprotect_callback != 0) {
                                pjsua.set_media_protection_callback(protect_callback, unprotect_callback);
                            }
                        }
                    }
                    break;
                }
                // Account ids arrive as longs under ACCOUNT_ID; a failure also carries STATUS_CODE
                // and STATUS_TEXT.
                case ON_REGISTERED: {
                    long accountId = msg.getData().getLong(ACCOUNT_ID);
                    if (mRegistrationListener != null) {
                        mRegistrationListener.onRegistered(accountId);
                    }
                    break;
                }
                case ON_UNREGISTERED: {
                    long accountId = msg.getData().getLong(ACCOUNT_ID);
                    if (mRegistrationListener != null) {
                        mRegistrationListener.onUnRegistered(accountId);
                    }
                    break;
                }
                case ON_REGISTRATION_FAILED: {
                    long accountId = msg.getData().getLong(ACCOUNT_ID);
                    if (mRegistrationListener != null) {
                        int code = msg.getData().getInt(STATUS_CODE);
                        String description = msg.getData().getString(STATUS_TEXT);
                        mRegistrationListener.onRegistrationFailed(accountId, code,description);
                    }
                    break;
                }
                case ON_PAGER: {
                    if (mInMessageListener != null) {
                        String messageData = msg.getData().getString(MESSAGE);
                        String from = msg.getData().getString(REMOTE_CONTACT);
                        String accountId = msg.getData().getString(ACCOUNT_ID);
                        mInMessageListener.onTextMessageReceived(messageData,from,accountId);
                    }
                    break;
                }
                case ON_SIP_MSG_UPDATE_EVENT:{
                    if(mSipMsgEventListener != null){
                        int callId = msg.getData().getInt(CALL_ID);
                        // Reads the literal "message" key, which is the same string as MESSAGE.
                        String packet = msg.getData().getString("message");
                        mSipMsgEventListener.onReceivedSipUpdateMsg(callId,packet);
                    }
                    break;
                }
                case ON_PAGER_STATUS: {
                    if (mTextMessageStatusListener != null) {
                        // Here MESSAGE carries the stored message id as a long, and -1 is skipped.
                        // getMessage() returns null if the row is gone, and the listener then
                        // receives null.
                        long id = msg.getData().getLong(MESSAGE);
                        if(id != -1) {
                            SipMessage m = getMessage(id);
                            mTextMessageStatusListener.onTextMessageStatus(m);
                        }
                    }
                    break;
                }
                case ON_NETWORK_EVENT: {
                    if (mNetworkEventListener != null) {
                        String type = msg.getData().getString(NETWORK_TYPE);
                        boolean connected = msg.getData().getBoolean(NETWORK_CONNECTED);
                        mNetworkEventListener.onNetworkStateChanged(connected, type);
                    }
                    break;
                }
                case ON_PLAY_FINISHED:{
                    if(mPlayFinishedListener != null) {
                        mPlayFinishedListener.onPlayFinished();
                    }
                    break;
                }
                case ON_REMOTE_ALLERTING:{
                    if(mRemoteAlertingListener != null) {
                        long accountId = msg.getData().getLong(ACCOUNT_ID);
                        int statusCode = msg.getData().getInt(STATUS_CODE);
                        int sipCallId = msg.getData().getInt(CALL_ID);
                        // -1 means the service sent no account, so the first account in the
                        // provider is used instead.
                        if(accountId == -1){
                            accountId = getCurrentAccountId();
                        }
                        mRemoteAlertingListener.onRemoteAlerting(sipCallId, statusCode, accountId);
                    }
                    break;
                }
                case ON_CALL_ERROR:{
                    if(mCallErrorListener != null) {
                        String networkType = msg.getData().getString(REMOTE_CONTACT);
                        String error = msg.getData().getString(MESSAGE);
                        int code = msg.getData().getInt(CODE);
                        mCallErrorListener.onCallError(networkType,code, error);
                    }
                    break;
                }
                case ON_DTMF_RECEIVED:{
                    if(mToneReceivedListener!=null){
                        int tone = msg.getData().getInt(DTMF_TONE);
                        int callId = msg.getData().getInt(CALL_ID);
                        // The int is cast straight to a char code; for example, 49 becomes '1'.
                        mToneReceivedListener.onToneReceived(callId, (char)tone);
                    }
                    break;
                }
                case SET_CALL_ID:{
                    Log.d(THIS_FILE, "call Id = "+msg.getData().getInt(CALL_ID, -1));
                    break;
                }
                case ON_SIP_NOTIFY_EVENT:{
                    if(mNotifyEventListener!=null){
                        String data = msg.getData().getString(MESSAGE);
                        mNotifyEventListener.onReceivedSipNotifyMsg(data);
                    }
                    break;
                }
                case ON_BUDDY_STATE:{
                    if(mPresenceListener!=null){
                        String contact = msg.getData().getString(REMOTE_CONTACT);
                        int status = msg.getData().getInt(STATUS_CODE);
                        String statusText = msg.getData().getString(STATUS_TEXT);
                        // STATUS_CODE is used as an ordinal into PresenceStatus.values(), the
                        // inverse of setPresence(), which sends status.ordinal(). A value outside
                        // the enum's range throws ArrayIndexOutOfBoundsException on this thread.
                        mPresenceListener.onPresenceChanged(contact, SipManager.PresenceStatus.values()[status], statusText);
                    }
                    break;
                }
                case ON_CALL_TRANSFER_STATUS:{
                    if(mCallTransferListener !=null){
                        int callId = msg.getData().getInt(CALL_ID);
                        int statusCode = msg.getData().getInt(STATUS_CODE);
                        String contact = msg.getData().getString(STATUS_TEXT);
                        mCallTransferListener.onCallTransferState(callId, statusCode, contact);
                    }
                    break;
                }
                case ON_CALL_TRANSFER_REQUEST:{
                    if(mCallTransferListener !=null){
                        int callId = msg.getData().getInt(CALL_ID);
                        String contact = msg.getData().getString(REMOTE_CONTACT);
                        mCallTransferListener.onCallTransferRequest(callId, contact);
                    }
                    break;
                }
                case ON_ZRTP_SHOW_SAS:{
                    if (mZrtpEventListener != null) {
                        int callId = msg.getData().getInt(CALL_ID);
                        String sas = msg.getData().getString(ZRTP_SAS_KEY);
                        int verified = msg.getData().getInt(ZRTP_SAS_VERIFIED_KEY);
                        mZrtpEventListener.onZrtpSas(callId, sas, verified != 0);
                    }
                    break;
                }
                case ON_ZRTP_ERROR:{
                    if (mZrtpEventListener != null) {
                        int callId = msg.getData().getInt(CALL_ID);
                        int err = msg.getData().getInt(ZRTP_ERROR_CODE_KEY);
                        int sub = msg.getData().getInt(ZRTP_ERROR_SUBCODE_KEY);
                        mZrtpEventListener.onZrtpError(callId, err, sub);
                    }
                    break;
                }
                case ON_ZRTP_SECURE_STATE:{
                    if (mZrtpEventListener != null) {
                        int callId = msg.getData().getInt(CALL_ID);
                        boolean state = msg.getData().getBoolean(ZRTP_SECURE_STATE_KEY);
                        mZrtpEventListener.onZrtpSecureState(callId, state);
                    }
                    break;
                }
                case ON_MWI_INFO:{
                    if (mMwiEventListener != null) {
                        long accountId = msg.getData().getLong(ACCOUNT_ID);
                        String body = msg.getData().getString(MESSAGE);
                        String mime = msg.getData().getString(MIME);
                        mMwiEventListener.onMwiInfo(accountId, mime, body);
                    }
                    break;
                }
                case INCOMING:{
                    Log.d(THIS_FILE, "Incoming Call");
                    if(mIncomingCallListener != null) {
                        String remoteUser = msg.getData().getString(REMOTE_CONTACT);
                        long accountId = msg.getData().getLong(ACCOUNT_ID);
                        int callId = msg.getData().getInt(CALL_ID);
                        Log.d(THIS_FILE, "Incoming Call notify sent");
                        // Listeners that also implement OnIncomingCallListener2 get the overload
                        // that adds the SIP_PACKET string.
                        if(mIncomingCallListener instanceof OnIncomingCallListener2){
                            ((OnIncomingCallListener2) mIncomingCallListener).OnIncomingCall(callId, remoteUser, accountId, msg.getData().getString(SIP_PACKET));
                        } else {
                            mIncomingCallListener.OnIncomingCall(callId, remoteUser, accountId);
                        }
                    }
                    break;
                }
                case DISCONNECTED:{
                    int callLogId = msg.getData().getInt(CALL_LOG_ID);
                    int callId = msg.getData().getInt(CALL_ID);
                    int code = msg.getData().getInt(CODE);


                    // Video cleanup runs before the listener, so the call's windows are released
                    // before the app hears of the disconnect.
                    CallVideoViews views = videoViews.get(callId);
                    if (views != null) {
                        // With the memory renderer, only the capture preview on the local window
                        // is stopped. Otherwise both windows are detached with remCall true, which
                        // removes this call id from each shared window entry and deletes entries
                        // no other call uses.
                        boolean isMem = mCfg.getConfigService().getPreferenceBooleanValue("useMemoryVideoRenderer");
                        if(isMem){
                            ABTOSipService.startVideoPreview(views.localWindowId, false, null);
                        } else {
                            resetWindowInternal(views.localWindowId, callId, true);
                            resetWindowInternal(views.remoteWindowId, callId, true);
                        }
                        videoViews.remove(callId);
                    }

                    if(mCallDisconnectedListener != null) {
                        String message = msg.getData().getString(MESSAGE);
                        String remoteUser = msg.getData().getString(REMOTE_CONTACT);
                        // OnCallDisconnectedListener2 listeners also get the SIP_PACKET string.
                        if(mCallDisconnectedListener instanceof OnCallDisconnectedListener2){
                            ((OnCallDisconnectedListener2)mCallDisconnectedListener).onCallDisconnected(callId,remoteUser,code,message, msg.getData().getString(SIP_PACKET));
                        } else {
                            mCallDisconnectedListener.onCallDisconnected(callId, remoteUser, code, message);
                        }
                    }
                    Log.d(THIS_FILE, "disconnectCallId = "+callId);
                    // The call log and hold state are reset only if the service still lists the
                    // call. If getCalls() throws, isExist stays false and nothing is reset.
                    boolean isExist = false;
                    try {
                        SipCallSession[] calls = mService.getCalls();
                        for (SipCallSession session : calls) {
                            if (session.getCallId() == callId) {
                                Log.d(THIS_FILE, "found active call " + session);
                                isExist = true;
                                break;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if(isExist) {
                        // The flag is written to the call-log row named by CALL_LOG_ID, so row 12
                        // gets is_local_hangup=1. It is then cleared, so the next call starts
                        // unset.
                        if (isLocalHangUp) {
                            ContentValues cv = new ContentValues();
                            cv.put("is_local_hangup", isLocalHangUp?1:0);
                            SipProfile.initializeSipManagerAuthority(mContext.getApplicationContext());
                            ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().update(SipManager.CALLLOG_URI, cv, "_id=?", new String[]{callLogId + ""});
                            isLocalHangUp = false;
                        }


                        // Removing the toggle makes holdRetriveCall() treat this id as not held
                        // again.
                        callHoldStatus.delete(callId);
                        Log.d(THIS_FILE, "hold reseted");

                        isLocalHold = false;
                        isHold = false;
                    }
                    break;
                }
                case ON_MEDIA_STATE: {

                    // Updates local-hold state, reconciles the call's window ids, attaches views
                    // to those windows and reports hold changes, in that order.
                    int holdState = msg.getData().getInt(HOLD_STATUS);
                    isLocalHold = holdState == OnCallHeldListener.HoldState.LOCAL_HOLD.getValue();
                    int localWndId = msg.getData().getInt(LOCAL_WND_ID);
                    int remoteWndId =msg.getData().getInt(REMOTE_WND_ID);
                    int callId = msg.getData().getInt(CALL_ID);

                    CallVideoViews views = videoViews.get(callId);
                    boolean isMem = mCfg.getConfigService().getPreferenceBooleanValue("useMemoryVideoRenderer");
                    // The first media state for a call only records its window ids. With the
                    // memory renderer, later ids simply replace the old ones. Otherwise a changed
                    // id first detaches the old window, removing this call from it.
                    if (views == null) {
                        views = new CallVideoViews();
                        views.localWindowId = localWndId;
                        views.remoteWindowId = remoteWndId;
                        videoViews.put(callId, views);
                    } else if (isMem) {
                        views.localWindowId = localWndId;
                        views.remoteWindowId = remoteWndId;
                    } else{
                        if(localWndId != views.localWindowId){
                            resetWindowInternal(views.localWindowId, callId, true);
                            views.localWindowId = localWndId;
                        }
                        if(remoteWndId != views.remoteWindowId){
                            resetWindowInternal(views.remoteWindowId, callId, true);
                            views.remoteWindowId = remoteWndId;
                        }
                    }

                    // For a known local window, an entry is created on first use and seeded with
                    // the capture view the app already gave through setVideoWindows(). The call id
                    // is added to the entry only once.
                    if(localWndId >= 0){
                        CallVideoWindowIds ids = videoWindowIds.get(localWndId);
                        if(ids == null){
                            ids = createWindowInternal(localWndId, true);
                            ids.view = views.capturerView;
                            ids.callIds.add(callId);
                        } else {
                            if (!ids.callIds.contains(callId)) {
                                ids.callIds.add(callId);
                            }
                        }

                        // Only SurfaceView views are attached here. A view that has been
                        // garbage-collected returns null and is skipped; a TextureView is attached
                        // when setVideoWindows() runs with a known window id.
                        if(isMem){
                            ABTOSipService.startVideoPreview(views.localWindowId, true, null);
                        } else if(ids.view.get() instanceof SurfaceView) {
                            setWindowInternal(localWndId, (SurfaceView) ids.view.get(), true);
                        }
                    }
                    if(remoteWndId >= 0){
                        CallVideoWindowIds ids = videoWindowIds.get(remoteWndId);
                        if(ids == null){
                            ids = createWindowInternal(remoteWndId, false);
                            ids.view = views.rendererView;
                            ids.callIds.add(callId);
                        } else {
                            if (!ids.callIds.contains(callId)) {
                                ids.callIds.add(callId);
                            }
                        }
                        // The memory renderer needs no renderer surface, so only the non-memory
                        // path attaches a SurfaceView.
                        if(!isMem && ids.view.get() instanceof SurfaceView) {
                            setWindowInternal(remoteWndId, (SurfaceView) ids.view.get(), false);
                        }
                    }

                    Log.d(THIS_FILE, "Media State: "+ OnCallHeldListener.HoldState.getByValue(holdState).toString());
                    // Either hold state sets isHold and is reported. Any other state is reported
                    // only when isHold was set: LOCAL_HOLD, then a non-hold state, then the same
                    // non-hold state gives two listener calls, not three.
                    if(holdState == OnCallHeldListener.HoldState.LOCAL_HOLD.getValue() || holdState == OnCallHeldListener.HoldState.REMOTE_HOLD.getValue()) {
                        isHold = true;
                        if(mOnCallHeldListener != null) {
                            mOnCallHeldListener.onCallHeld(callId, OnCallHeldListener.HoldState.getByValue(holdState));
                        }
                    } else if(isHold) {
                        Log.d(THIS_FILE, "unhold");
                        isHold = false;
                        if(mOnCallHeldListener != null) {
                            mOnCallHeldListener.onCallHeld(callId, OnCallHeldListener.HoldState.getByValue(holdState));
                        }
                    }
                    break;
                }
                case CONFIRMED:{
                    Log.d(THIS_FILE, "Call connected");
                    if (mCallConnectedListener != null) {
                        String remoteUser = msg.getData().getString(REMOTE_CONTACT);
                        int callId = msg.getData().getInt(CALL_ID);
                        mCallConnectedListener.onCallConnected(callId, remoteUser);
                        Log.d(THIS_FILE, "Call connected listener sent");
                    }
                    break;
                }
                case ON_VIDEO_FMT_CHANGED:{
                    if(mVideoEventListener != null){
                        int callId = msg.getData().getInt(CALL_ID);
                        int w = msg.getData().getInt(FMT_WIDTH);
                        int h = msg.getData().getInt(FMT_HEIGHT);
                        mVideoEventListener.onRenderResolutionChanged(callId, w, h);
                    }
                    break;
                }
                default: {
                    Log.w(THIS_FILE, "Unknown event type");
                    break;
                }
            }
        }
    };
    /**
     * Wraps mHandler so the service, across the binder, can post events into this process;
     * setServiceMessenger() sends it.
     */
    private final Messenger mMessenger = new Messenger(mHandler);

    /**
     * Private, so instances come from init(), which also registers the receivers.
     */
    private AbtoPhone(Context context) {
        mContext = context;
        mCfg = new AbtoPhoneCfg(context);
    }

    private Handler demoTask = new Handler();
    private SparseArray<Runnable> demoRunnable = new SparseArray<Runnable>();
    private static class DemoHangUpTask implements Runnable {

        private int callId;
        private AbtoPhone phone;
        private SparseArray<Runnable> demoRunnable;

        public DemoHangUpTask(AbtoPhone phoneSDKDemo, int callId, SparseArray<Runnable> runnables){
            this.callId = callId;
            phone = phoneSDKDemo;
            demoRunnable = runnables;
        }

        @Override
        public void run() {
            demoRunnable.remove(callId);
            demoRunnable = null;
            try {
                phone.hangUp(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            phone = null;
        }
    }

    public AbtoPhoneCfg getConfig() {
        return mCfg;
    }

    public void setInitializeListener(OnInitializeListener listener) {
        mInitializeListener = listener;
    }

    public void setRegistrationStateListener(OnRegistrationListener listener) {
        mRegistrationListener = listener;
    }

    public void setIncomingCallListener(OnIncomingCallListener listener) {
        mIncomingCallListener = listener;
    }

    public void setCallConnectedListener(OnCallConnectedListener listener) {
        mCallConnectedListener = listener;
    }

    public void setCallDisconnectedListener(OnCallDisconnectedListener listener) {
        mCallDisconnectedListener = listener;
    }
    public void setOnCallHeldListener(OnCallHeldListener listener){
        mOnCallHeldListener = listener;
    }


    public void setInMessageListener(OnTextMessageListener listener) {
        mInMessageListener = listener;
    }

    public void setTextMessageStatusListener(OnTextMessageStatusListener listener) {
        mTextMessageStatusListener = listener;
    }

    public void setNetworkEventListener(OnNetworkEventListener listener) {
        mNetworkEventListener = listener;
    }

    public void setPlayFinishedListener(OnPlayFinishedListener listener){
        mPlayFinishedListener = listener;
    }

    public void setCallErrorListener(OnCallErrorListener listener){
        mCallErrorListener = listener;
    }

    public void setRemoteAlertingListener(OnRemoteAlertingListener listener){
        mRemoteAlertingListener = listener;
    }

    public void setPresenceListener(OnPresenceListener listener){
        mPresenceListener = listener;
    }

    public void setToneReceivedListener(OnToneReceivedListener listener){
        mToneReceivedListener =listener;
    }
    public void setCallLogAddedListener(OnCallLogAddedListener listener){
        mCallLogAddedListener = listener;
    }
    public void setCallTransferListener(OnCallTransferListener listener){
        mCallTransferListener =listener;
    }
    public void setZrtpEventListener(OnZRTPEventListener listener){
        mZrtpEventListener =listener;
    }
    public void setMwiEventListener(OnMwiEventListener listener){
        mMwiEventListener =listener;
    }
    public void setNotifyEventListener(OnNotifyEventListener listener){
        mNotifyEventListener = listener;
    }
    public void setSipMessageEventListener(OnSipMessageEventListener listener){
        mSipMsgEventListener = listener;
    }
    public void setVideoEventListener(OnVideoEventListener listener){
        mVideoEventListener =listener;
    }

    /**
     * check if stack is active
     * @return true if stack supports calls etc
     */
    public boolean isActive() {
        // Delegates to isCreated(), which makes a binder call each time.
        return isCreated();
    }

    public void initialize() {
        initialize(false);
    }

    /**
     * When already bound to a running stack, this refreshes video devices, posts a synthetic init
     * success and returns. In every other case, including a RemoteException, it starts and binds
     * the service.
     */
    public void initialize(boolean serviceStartSticky) {
        Log.d(THIS_FILE, "Start init");
        Log.d(THIS_FILE, "Service bond state = "+(mBound ? "yes" : "no"));
        Log.d(THIS_FILE, "Service value = "+(mService));
        Log.d(THIS_FILE, "Connection value = "+(mConnection));
        if(mService != null) {
            if (mConnection == null) {
                bindToService(false, true);
            } else if(mService != null){
                try {
                    if(mService.isCreated()) {
                        mService.refreshVideoDevices();
                        //when we bond to running service , we need to update created flag on app side
                        notifyStackInitialized();
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }


        Intent intent = new Intent(mContext, ABTOSipService.class);
        intent.putExtra("startSip", true);
        intent.putExtra("SERVICE_START_STICKY", serviceStartSticky);
        intent.setAction("org.welrivel.service.ABTOSipService");
        // The service is started before binding, so it keeps running after an unbind until it is
        // stopped. It is sent with the startSip and SERVICE_START_STICKY extras.
        mContext.startService(intent);

        // BIND_AUTO_CREATE creates the service if needed; the result decides whether destroy()
        // unbinds.
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Clears the flag that the shutdown receiver sets.
        new PreferencesWrapper(mContext).setPreferenceBooleanValue("has_been_quit", false);
    }

    /**
     * Same early return as initialize(), then starts the service in the foreground with the given
     * notification, building a default one when that is null. The sticky extra is always false on
     * this path.
     */
    public void initializeForeground(Notification notification) {
        Log.d(THIS_FILE, "Start foreground init");
        Log.d(THIS_FILE, "Service bond state = "+(mBound ? "yes" : "no"));
        Log.d(THIS_FILE, "Service value = "+(mService));
        Log.d(THIS_FILE, "Connection value = "+(mConnection));
        if(mService != null) {
            if (mConnection == null) {
                bindToService(false, true);
            } else if(mService != null){
                try {
                    if(mService.isCreated()) {
                        mService.refreshVideoDevices();
                        //when we bond to running service , we need to update created flag on app side
                        notifyStackInitialized();
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Default notification: name and icon start from the application's ApplicationInfo. The
        // icon is 0 if that lookup throws, and a fixed name is used when name is null.
        if(notification == null) {
            int icon = 0;
            String name = "";
            try {
                ApplicationInfo info = AbtoNotificationApplication.getApp().getApplicationContext().getApplicationInfo();
                if (info != null) {

                    name = info.name;
                    icon = info.icon;
                }
            } catch (Exception e) {
                icon = 0;
            }
            if (name == null) {
                name = "ABTO VoIP SDK";
            }


            if (Compatibility.isCompatible(Build.VERSION_CODES.O)) {
                // The channel is static, so it is created once per process, with high importance
                // and the name as both label and description.
                if (channelCall == null) {
                    channelCall = new NotificationChannel(CHANEL_SERVICE_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    channelCall.setDescription(name);
                    NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(channelCall);
                    }
                }
            }
            String title = null;
            String activityName = null;

            // Manifest meta-data can override the small icon and set a title and an activity to
            // open on click. Absent keys keep the values found above.
            try {
                PackageManager pm = mContext.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle b = ai.metaData;
                if (b != null) {
                    icon = b.getInt("AbtoVoipForegroundIcon", icon);
                    title = b.getString("AbtoVoipForegroundTitle", null);
                    activityName = b.getString("AbtoVoipForegroundActivity", null);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no meta-data: keep the defaults
            }

            Notification.Builder builder;

            if (Compatibility.isCompatible(Build.VERSION_CODES.O)) {
                builder = new Notification.Builder(mContext, CHANEL_SERVICE_ID);
            } else {
                builder = new Notification.Builder(mContext);
            }

            /** Set notification manager informations **/
            builder.setAutoCancel(false);
            // Ongoing and alert-once keep the service notification in place without alerting again
            // when it is updated.
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(icon);
            if(title != null){
                builder.setContentTitle(title);
            }
            // The click intent opens the named activity in a new task, clearing activities above
            // it. FLAG_IMMUTABLE supplies the mutability flag that newer Android versions require
            // for PendingIntents.
            if(activityName != null){
                Intent clickIntent = new Intent();
                clickIntent.setClassName(mContext, activityName);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setContentIntent(PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE));
            }

            // build() exists from Jelly Bean on; older versions use getNotification().
            if (Compatibility.isCompatible(Build.VERSION_CODES.JELLY_BEAN)) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }

        }

        Intent intent = new Intent(mContext, ABTOSipService.class);
        intent.putExtra("startSip", true);
        intent.putExtra("SERVICE_START_STICKY", false);
        intent.setAction("org.welrivel.service.ABTOSipService");
        intent.putExtra("SERVICE_START_FOREGROUND", notification);

        // On O and later, a foreground start needs startForegroundService(), after which the
        // service must call startForeground() within the platform's time limit.
        if (Compatibility.isCompatible(Build.VERSION_CODES.O)) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }

        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        new PreferencesWrapper(mContext).setPreferenceBooleanValue("has_been_quit", false);
    }

    /**
     * Binds without starting, so the binding alone keeps the service alive unless something else
     * started it.
     */
    private void bindToService(boolean startSipStack, boolean serviceStartSticky) {
        Intent intent = new Intent(mContext, ABTOSipService.class);
        intent.putExtra("startSip", startSipStack);
        intent.putExtra("SERVICE_START_STICKY", serviceStartSticky);
        intent.setAction("org.welrivel.service.ABTOSipService");
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopForeground() throws RemoteException {
        mService.stopForeground();
    }

    /**
     * The Messenger is wrapped in an intent extra because addMessenger takes an Intent. Messenger
     * is Parcelable, so it crosses the binder and lets the service send to mHandler.
     */
    private void setServiceMessenger() {
        if (mService != null) {
            Intent intent = new Intent("org.welrivel.action.SET_MESSENGER");
            intent.putExtra("EXTRA_MESSENGER", mMessenger);
            try {
                mService.addMessenger(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False while unbound and when the remote call fails.
     */
    private boolean isCreated(){
        try {
            Log.d(THIS_FILE, "Service "+(mService != null ? "not" : "is")+" null");
            return mService != null && mService.isCreated();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Initiate a call to the destination address.
     *
     * @param destination specified address
     * @return call id to manage call, INVALID_CALL_ID if the service isn't bound
     */
    public int startCall(String destination, long accountId) throws RemoteException {
        // Returns the service's call id, or INVALID_CALL_ID while unbound.
        if (mService == null) {
            return INVALID_CALL_ID;
        }

        return mService.makeCall(destination, accountId);
    }

    public int startVideoCall(String destination, long accountId) throws RemoteException {
        // Also returns INVALID_CALL_ID when video calls are disabled in the config.
        if (mService != null && getConfig().isVideoCallEnabled()) {
            Bundle opt = new Bundle();
            opt.putBoolean("opt_call_video", true);
            return mService.makeCallWithOptions(destination, accountId, opt);
        }
        return INVALID_CALL_ID;
    }

    /**
     * Does not itself check that the call is active; stopRecording() and stopPlayback() skip
     * inactive calls on their own.
     */
    public void hangUp(int callId, int threadId) throws RemoteException {
        if (mService == null) {
            return;
        }

        if (callId == INVALID_CALL_ID){
            return; ///criteria
        }

        // Recording and playback are stopped, and speaker and mute reset, before the hangup
        // request, while the call still counts as active for those helpers' checks.
        stopRecording(callId);
        stopPlayback(callId);

        setSpeakerphoneOn(false);
        setMicrophoneMute(false);


        mService.hangup(callId, threadId);
        // Set only after the service accepted the request without throwing.
        isLocalHangUp = true;
    }

    public void hangUp(int callId) throws RemoteException {
        hangUp(callId, 0);
    }

    public void setBluetoothOn(boolean bt) throws RemoteException {
        if (mService != null) {
            mService.setBluetoothOn(bt);
        }
    }

    public boolean isBluetoothConnected() throws RemoteException {
        if (mService != null) {
            // Reads the SCO state from the service's current media-state snapshot.
            return mService.getCurrentMediaState().isBluetoothScoOn;
        }
        return false;
    }

    public void answerCall(int callId, int code, boolean accept) throws RemoteException {
        if (mService == null) {
            return;
        }

        if (callId == INVALID_CALL_ID){
            return; ///criteria
        }

        if (!canAnswerCall(callId)) {
            return; ///criteria
        }

        // Video is offered only when accept is true and video calls are enabled in the config. The
        // call must also be in a state that canAnswerCall() accepts.
        mService.answer(callId, code, accept && getConfig().isVideoCallEnabled());
    }

    public void rejectCall(int callId) throws RemoteException {
        if (mService == null) {
            return;
        }

        if (callId == INVALID_CALL_ID) {
            return; ///criteria
        }
        if (!isActiveCall(callId)) {
            return; ///criteria
        }

        // Ends the call through the same service hangup as hangUp(), with 486 as the second
        // argument. It leaves isLocalHangUp, recording and audio routing unchanged.
        mService.hangup(callId, 486);
    }

    public void holdRetriveCall(int callId) throws RemoteException {
        if (mService == null) {
            return;
        }

        if (callId == INVALID_CALL_ID){
            return;
        }

        if (!isActiveCall(callId)) {
            return; ///criteria
        }

        // A toggle kept in callHoldStatus, independent of the hold state reported by
        // ON_MEDIA_STATE. For a new id the first call holds (false becomes true), and the next
        // call re-invites to resume.
        boolean hold = !callHoldStatus.get(callId, false);
        callHoldStatus.put(callId, hold);

        if (hold) {
            mService.hold(callId);
        } else {
            mService.reinvite(callId, true);
            // Resuming clears isLocalHold at once, before any media-state event arrives.
            isLocalHold = false;
        }
    }

    public void callUpdate(int callId, boolean enableVideo, boolean muteVideo) throws RemoteException {
        if (mService == null) {
            return;
        }

        if (callId == INVALID_CALL_ID) {
            return;
        }
        if (!isActiveCall(callId)) {
            return; ///criteria
        }

        mService.callUpdate(callId, enableVideo, muteVideo);
    }

    public void callXfer(int callId, String contact) {
        if (mService == null) {
            return;
        }
        try {
            // Fills parts missing from the parsed contact from the current account: the scheme of
            // its registration URI, its SIP domain and, when not UDP, its transport. It then sends
            // the rebuilt contact string; a RemoteException is logged, not thrown.
            SipUri.ParsedSipContactInfos contactInfos = SipUri.parseSipContact(contact);

            SipProfile account = getConfig().getAccount(getCurrentAccountId());
            if (callId == INVALID_CALL_ID) {
                return; ///criteria
            }
            if (!isActiveCall(callId)) {
                return; ///criteria
            }

            if (contactInfos.scheme.equals("")) {
                contactInfos.scheme = SipUri.parseSipUri(account.reg_uri).scheme;
            }
            if (contactInfos.domain.equals("")) {
                contactInfos.domain = account.getSipDomain();
            }
            // UDP is never added as a transport, so a UDP account leaves transport empty.
            if (contactInfos.transport.equals("") && account.transport !=AbtoPhoneCfg.SignalingTransportType.UDP.getValue()) {
                contactInfos.transport = AbtoPhoneCfg.SignalingTransportType.getTypeByValue(account.transport).toString();
            }
            Log.e(THIS_FILE, contactInfos.toString(false));
            mService.xfer(callId, contactInfos.toString(false));
        } catch (RemoteException e) {
            Log.e(THIS_FILE,e.getMessage());
        }
    }

    public void attendedTransferCall(int callId, int secondCallId) throws RemoteException {
        if (mService == null) {
            return;
        }

        if (callId == INVALID_CALL_ID) {
            return; ///criteria
        }
        if (!isActiveCall(callId)) {
            return; ///criteria
        }

        if (secondCallId == INVALID_CALL_ID) {
            return; ///criteria
        }
        if (!isActiveCall(secondCallId)) {
            return; ///criteria
        }

        // Both calls must be active; 0 is passed as the last argument of xferReplace.
        mService.xferReplace(callId, secondCallId, 0);
    }

    /**
     * Online means mobile or Wi-Fi reports CONNECTED. Any other network type counts as offline,
     * and any exception gives false.
     */
    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()== NetworkInfo.State.CONNECTED)
                    status= true;
            }
        } catch (Exception e) {e.printStackTrace(); return false;}
        return status;
    }

    public void playFile(int callId, String filePath, PlayFileWay side) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; ///criteria
        }
        if (!isActiveCall(callId)) {
            return; ///criteria
        }

        // side reaches the service as 1, 2 or 3 through PlayFileWay.getValue().
        mService.playWaveFile(filePath, callId, side.getValue());
    }

    public void stopPlayback(int callId) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; ///criteria
        }
        if (!isActiveCall(callId)) {
            return; ///criteria
        }

        mService.stopWaveFile(callId);
    }

    public void startRecording(int callId, String filePath) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        mService.startRecording(callId, filePath);
    }

    public void stopRecording(int callId) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        mService.stopRecording(callId);
    }

    public void sendTextMessage(long accountId, String to, String data) throws RemoteException {
        if (mService != null) {
            mService.sendMessage(to, data, accountId);
        }
    }

    public void sendTone(int callId, int tone) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        mService.sendDtmf(callId, tone);
    }

    /**
     * Maps a key character to the int code of the other overload. Upper- and lower-case letters
     * give the same code, and any unlisted character sends nothing; for example, '5' sends 12 and
     * 'b' sends 30.
     */
    public void sendTone(int callId, char tone) throws RemoteException {
        switch (tone) {
            case '0':
                sendTone(callId,7);
                break;
            case '1':
                sendTone(callId,8);
                break;
            case '2':
                sendTone(callId,9);
                break;
            case '3':
                sendTone(callId,10);
                break;
            case '4':
                sendTone(callId,11);
                break;
            case '5':
                sendTone(callId,12);
                break;
            case '6':
                sendTone(callId,13);
                break;
            case '7':
                sendTone(callId,14);
                break;
            case '8':
                sendTone(callId,15);
                break;
            case '9':
                sendTone(callId,16);
                break;
            case '*':
                sendTone(callId,17);
                break;
            case '#':
                sendTone(callId,18);
                break;
            case 'A':
            case 'a':
                sendTone(callId,29);
                break;
            case 'B':
            case 'b':
                sendTone(callId,30);
                break;
            case 'C':
            case 'c':
                sendTone(callId,31);
                break;
            case 'D':
            case 'd':
                sendTone(callId,32);
                break;
            case 'F':
            case 'f':
                sendTone(callId,34);
                break;
        }
    }

    public void register() throws RemoteException {
        if (mService != null) {
            // Asks the service to add every stored account; this does nothing while unbound.
            mService.addAllAccounts();
        }
    }

    public void addBuddy(String contact){
        if(mService != null){
            try {
                mService.addBuddy(contact);
            } catch (RemoteException e) {
                Log.e(THIS_FILE, e.getMessage());
            }
        }
    }

    public void removeBuddy(String contact){
        if(mService != null){
            try {
                mService.removeBuddy(contact);
            } catch (RemoteException e) {
                Log.e(THIS_FILE, e.getMessage());
            }
        }
    }

    public void setPresence(long accountId, SipManager.PresenceStatus status, String currentStatus){
        if(mService != null){
            try {
                // The status travels as its ordinal, and ON_BUDDY_STATE maps ordinals back, so
                // both ends rely on the same enum order.
                mService.setPresence(status.ordinal(), currentStatus, accountId);
            } catch (RemoteException e) {
                Log.e(THIS_FILE, e.getMessage());
            }
        }
    }

    public void unregister() throws RemoteException {
        Log.d(THIS_FILE, "unregsiter called");
        if (mService != null) {
            mService.removeAllAccounts();
        }
    }

    public void unregister(long account) throws RemoteException {
        if (mService != null) {
            mService.removeAccount(account);
        }
    }

    public void setSpeakerphoneOn(boolean on) throws RemoteException {
        if (mService != null) {
            mService.setSpeakerphoneOn(on);
        }
    }

    public void setMicrophoneMute(boolean on) throws RemoteException {
        if (mService != null) {
            mService.setMicrophoneMute(on);
        }
    }

    /**
     * Stops, then starts, the SIP stack. Requires a bound service, and a RemoteException from the
     * stop skips the start.
     */
    public void restartSip(){
        try {
            mService.sipStop();
            mService.sipStart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the service, then unbinds only if bindService had succeeded. Clearing mBound keeps a
     * second destroy() from unbinding again; clearing the receivers, from unregistering them again.
     */
    public void destroy() throws RemoteException {
        Log.d(THIS_FILE, "ABTO destroy called");
        if (mService != null) {
            // The service stop is requested before unbinding, while the binder is still usable. A
            // RemoteException here skips the unbind and every later step.
            mService.forceStopService();
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        if (callLogReceiver != null) {
            mContext.unregisterReceiver(callLogReceiver);
            mContext.unregisterReceiver(shutdownReceiver);
            callLogReceiver = shutdownReceiver = null;
        }

        // Config cleanup runs last, also when the service was never bound.
        mCfg.onDestroy();
    }

    /**
     * Ended sessions (isAfterEnded) are not active, and the result is false when unbound or on a
     * remote error. Each check is a binder round trip, made again on every call-control request
     * that uses it.
     */
    public boolean isActiveCall(int callId){
        if (mService == null) {
            return false;
        }
        try {
            SipCallSession[] calls = mService.getCalls();
            for (SipCallSession session : calls) {
                if (!session.isAfterEnded() && session.getCallId() == callId) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike isActiveCall(), this also matches ended sessions. It requires a bound service and
     * returns false when no session has the id.
     */
    public boolean isIncomingCall(int callId){
        try {
            SipCallSession[] calls = mService.getCalls();
            for (SipCallSession session : calls) {
                if (session.getCallId() == callId) {
                    return session.isIncoming();
                }
            }
        } catch (RemoteException e) {
            Log.e(THIS_FILE, e.getMessage());
        }
        return false;
    }

    public boolean canAnswerCall(int callId){
        try {
            SipCallSession[] calls = mService.getCalls();
            for (SipCallSession session : calls) {
                if (session.getCallId() == callId) {
                    int st =session.getCallState();
                    // states in which the call can still be answered
                    if(st == SipCallSession.InvState.INCOMING || st == SipCallSession.InvState.EARLY){
                        return true;
                    }
                    // Stops at the first session with the id, even when that session is not
                    // answerable.
                    break;
                }
            }
        } catch (RemoteException e) {
            Log.e(THIS_FILE, e.getMessage());
        }
        return false;
    }


    public void reinvite(int callId){
        if (mService == null) {
            return;
        }
        try {
            if (callId == INVALID_CALL_ID) {
                return; ///criteria
            }
            if (!isActiveCall(callId)) {
                return; ///criteria
            }
            // Same guards as the other call methods; re-invites with true as the second argument,
            // as holdRetriveCall() does when resuming.
            mService.reinvite(callId, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first row of an unsorted account query as the current account, or -1 when there is
     * none or reading fails. Each call runs a fresh query.
     */
    public long getCurrentAccountId() {
        SipProfile.initializeSipManagerAuthority(mContext.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    SipProfile profile = new SipProfile(c);
                    return profile.id;
                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on looping over sip profiles", e);
            } finally {
                c.close();
            }
        }
        return -1L;
    }

    /**
     * Collects every account id in cursor order; an exception partway through keeps the ids read
     * so far.
     */
    public List<Long> getCurrentMultiAccountId() {
        List<Long> list = new ArrayList<>();
        SipProfile.initializeSipManagerAuthority(mContext.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        SipProfile profile = new SipProfile(c);
                        list.add(profile.id);
                    } while(c.moveToNext());

                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on looping over sip profiles", e);
            } finally {
                c.close();
            }
        }
        return list;
    }

    /**
     * Get message from id
     * @param messageId id of the stored message
     * @return the stored SipMessage | null if no such id found
     */
    public SipMessage getMessage(long messageId){
        SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(ContentUris.withAppendedId(SipMessage.MESSAGE_ID_URI_BASE, messageId), null, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    return new SipMessage(c);
                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on looping over sip profiles", e);
            } finally {
                c.close();
            }
        }
        return null;
    }

    public void removeMessage(long messageId){
        // Ids below 0 are ignored.
        if(messageId > -1){
            SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
            ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().delete(ContentUris.withAppendedId(SipMessage.MESSAGE_URI, messageId), null, null);
        }
    }

    /**
     * Get all saved messages from or to the contact
     * @return LinkedList<SipMessage>
     */
    public List<SipMessage> getAllMessages(String contact){
        List<SipMessage> lstMessages = new LinkedList<>();
        // contact is matched as given against sender and full_sender, and with its first and last
        // characters dropped against contact: "<sip:user@domain>" becomes "sip:user@domain".
        // contact must be at least two characters long, or substring throws.
        String[] selectArgs = new String[]{contact,contact,contact.substring(1,contact.length()-1)};

        SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(SipMessage.MESSAGE_URI, null, "sender LIKE ? OR full_sender LIKE ? OR contact LIKE ?", selectArgs, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        SipMessage sipMessage = new SipMessage (c);
                        lstMessages.add(sipMessage);
                    } while(c.moveToNext());

                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                c.close();
            }
        }
        return lstMessages;
    }

    /**
     * Get messages exchanged between sender and contact
     * @param sender one side of the conversation
     * @param contact other side of the conversation
     * @return LinkedList<SipMessage>
     */
    public List<SipMessage> getAllMessages(String sender, String contact){
        List<SipMessage> lstMessages = new LinkedList<>();

        // Matches both directions: rows from sender to contact, and rows from contact to sender.
        // The contact column is compared with the bracket-stripped form of the other side.
        String selectionClause = "( (sender LIKE ? OR full_sender LIKE ?) AND contact LIKE ? )"+" OR "+ "( (sender LIKE ? OR full_sender LIKE ?) AND contact LIKE ? )";

        // Both arguments must be at least two characters long, or substring throws.
        String strippedContact =contact.substring(1,contact.length()-1);
        String strippedSender = sender.substring(1,sender.length()-1);

        String[] selectArgs = new String[]{sender,sender,strippedContact,contact,contact,strippedSender};

        SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(SipMessage.MESSAGE_URI, null, selectionClause, selectArgs, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        SipMessage sipMessage = new SipMessage (c);
                        lstMessages.add(sipMessage);
                    } while(c.moveToNext());

                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                c.close();
            }
        }
        return lstMessages;
    }

    public List<SipMessage> getUnreadedMessages(String contact){
        List<SipMessage> lstMessages = new LinkedList<>();

        // Only contacts that match DESTINATION_PATTERN are queried; anything else returns an empty
        // list.
        if(Pattern.matches(DESTINATION_PATTERN, contact)) {

            // Drops the first and last character, the same stripping as getAllMessages().
            String[] selectArgs = new String[]{contact.substring(1,contact.length()-1)};

            SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
            Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(SipMessage.MESSAGE_URI, null,  "contact LIKE ? AND read=0", selectArgs, null);
            if (c != null) {
                try {
                    if (c.getCount() > 0) {
                        Log.d(THIS_FILE+".getUnreadMessages", "found " + c.getCount() + " unread messages");
                        c.moveToFirst();
                        do {
                            SipMessage sipMessage = new SipMessage(c);
                            lstMessages.add(sipMessage);
                        } while (c.moveToNext());

                    }
                } catch (Exception e) {
                    Log.e(THIS_FILE, "Error on getting messages", e);
                } finally {
                    c.close();
                }
            }
        }
        return lstMessages;
    }

    public void setMessageRead(SipMessage message, boolean read){
        if(message != null) {
            ContentValues cv = new ContentValues();
            cv.put("read", (read ? 1 : 0));
            // Rows are identified by full sender, receiver and date together, so every row that
            // shares all three is updated; a null message does nothing.
            String whereClause = String.format("%1$s=? AND %2$s=? AND %3$s=?", "full_sender", "receiver", "date");
            String[] whereArgs = new String[]{message.getFullFrom(), message.getTo(), ""+message.getDate()};

            SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
            ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().update(SipMessage.MESSAGE_URI, cv, whereClause, whereArgs);
        }
    }

    /**
     * Gets recent calls of the current account, at most max_retrieve_entries of them
     * @return list of call log entries
     */
    public List<CallLog> getCallLog(int max_retrieve_entries){

        List<CallLog> lstCallLog = new LinkedList<>();
        ContentValues cv = new ContentValues();
        // Empty when there is no account.
        if(getCurrentAccountId() == -1L){
            return lstCallLog;
        }

        SipProfile profile = SipProfile.getProfileFromDbId(mContext, getCurrentAccountId(), DBProvider.ACCOUNT_FULL_PROJECTION);
        SipMessage.initializeSipManagerAuthority(mContext.getApplicationContext());
        AbtoApplicationInterface context = ((AbtoApplicationInterface) mContext.getApplicationContext());
        // The entry limit travels as a query_limit URI parameter, for the provider to apply.
        Uri query_uri = SipManager.CALLLOG_URI
                .buildUpon()
                .appendQueryParameter("query_limit", String.valueOf(max_retrieve_entries))
                .build();
        // Filters rows by the current account's acc_id string.
        Cursor c = context.getContentProvider().query(query_uri,
                null
                , "account_id LIKE ?", new String[]{profile.acc_id}, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        DatabaseUtils.cursorRowToContentValues(c, cv);
                        CallLog callLog = new CallLog(cv);
                        lstCallLog.add(callLog);
                    } while(c.moveToNext());

                }
            } catch (Exception e) {
                Log.e("getCallLog", "Error on getting recent calls", e);
            } finally {
                c.close();
            }
        }


        return lstCallLog;
    }

    public CallLog getCallLogById(long id){
        SipManager.initializeSipManagerAuthority(mContext.getApplicationContext());
        Cursor c = ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().query(ContentUris.withAppendedId(SipManager.CALLLOG_ID_URI_BASE, id), null, null, null, null);
        ContentValues values = new ContentValues();
        // Stays null when no row has the id or reading fails.
        CallLog result = null;
        if(c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    result = new CallLog(values);
                }
            } catch (Exception e) {
                Log.e(THIS_FILE, "Something went wrong while retrieving the call log", e);
            } finally {
                c.close();
            }
        }

        return result;
    }

    public void removeCallLog(long id){
        SipManager.initializeSipManagerAuthority(mContext.getApplicationContext());
        ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().delete(ContentUris.withAppendedId(SipManager.CALLLOG_ID_URI_BASE, id), null,null);
    }

    public void removeAllCallLogs(){
        SipManager.initializeSipManagerAuthority(mContext.getApplicationContext());
        ((AbtoApplicationInterface) mContext.getApplicationContext()).getContentProvider().delete(SipManager.CALLLOG_URI, null,null);
    }

    public void setVideoWindows(int callId, SurfaceView capturer, SurfaceView renderer) {
        if (mService == null) {
            return;
        }
        if (!getConfig().isVideoCallEnabled()) {
            return;
        }

        if (!isActiveCall(callId)) {
            return;
        }

        // For each of the two views, decides whether it differs from what is already attached. It
        // compares with the shared window entry when the window id is known, and otherwise with
        // the view remembered for the call; a call seen for the first time counts both as
        // different.
        CallVideoViews views = videoViews.get(callId);
        boolean rendererDiffers= false, capturerDiffers =false;
        if (views != null) {
            if(views.localWindowId >= 0){
                CallVideoWindowIds ids = videoWindowIds.get(views.localWindowId);
                capturerDiffers = !(ids !=null && ids.view.get() == capturer);
            } else {
                capturerDiffers = views.capturerView.get() != capturer;
            }

            if(views.remoteWindowId >= 0){
                CallVideoWindowIds ids = videoWindowIds.get(views.remoteWindowId);
                rendererDiffers = !(ids !=null && ids.view.get() == renderer);
            } else {
                rendererDiffers = views.rendererView.get() != renderer;
            }
        } else {
            views = new CallVideoViews();
            videoViews.put(callId, views);
            rendererDiffers = true;
            capturerDiffers = true;
        }
        // A changed view is detached from its window without removing the call (remCall false),
        // remembered, and attached. While the window id is still -1, both helpers return at once,
        // so the view is only remembered until ON_MEDIA_STATE attaches it.
        if(capturerDiffers) {
            resetWindowInternal(views.localWindowId, callId, false);
            views.capturerView = new WeakReference<View>(capturer);
            setWindowInternal(views.localWindowId, capturer, true);
        }
        if(rendererDiffers) {
            resetWindowInternal(views.remoteWindowId, callId, false);
            views.rendererView = new WeakReference<View>(renderer);
            setWindowInternal(views.remoteWindowId, renderer, false);
        }
    }

    public void setVideoWindows(int callId, TextureView capturer, TextureView renderer) {
        if (mService == null) {
            return;
        }
        if (!getConfig().isVideoCallEnabled()) {
            return;
        }

        if (!isActiveCall(callId)) {
            return;
        }

        // Same comparison as the SurfaceView overload. Since ON_MEDIA_STATE attaches only
        // SurfaceView views, a TextureView is attached here, once the call's window ids are known.
        CallVideoViews views = videoViews.get(callId);
        boolean rendererDiffers= false, capturerDiffers =false;
        if (views != null) {
            if(views.localWindowId >= 0){
                CallVideoWindowIds ids = videoWindowIds.get(views.localWindowId);
                capturerDiffers = !(ids !=null && ids.view.get() == capturer);
            } else {
                capturerDiffers = views.capturerView.get() != capturer;
            }

            if(views.remoteWindowId >= 0){
                CallVideoWindowIds ids = videoWindowIds.get(views.remoteWindowId);
                rendererDiffers = !(ids !=null && ids.view.get() == renderer );
            } else {
                rendererDiffers = views.rendererView.get() != renderer;
            }
        } else {
            views = new CallVideoViews();
            videoViews.put(callId, views);
            rendererDiffers = true;
            capturerDiffers = true;
        }
        if(capturerDiffers) {
            resetWindowInternal(views.localWindowId, callId, false);
            views.capturerView = new WeakReference<View>(capturer);
            setWindowInternal(views.localWindowId, capturer, true);
        }
        if(rendererDiffers) {
            resetWindowInternal(views.remoteWindowId, callId, false);
            views.rendererView = new WeakReference<View>(renderer);
            setWindowInternal(views.remoteWindowId, renderer, false);
        }
    }

    /**
     * Per-call record. Weak references let the app's views be collected, and -1 marks a window id
     * not yet reported.
     */
    private class CallVideoViews {
        @SuppressWarnings("FieldCanBeLocal")
        public WeakReference<View> capturerView, rendererView;
        public int localWindowId, remoteWindowId;

        private CallVideoViews() {
            capturerView = new WeakReference<View>(null);
            rendererView = new WeakReference<View>(null);
            localWindowId = -1;
            remoteWindowId = -1;
        }
    }

    /**
     * Creates the callbacks for one service window: a capture window starts and stops the camera
     * preview on the surface, and a render window sets and clears the surface the service draws
     * into. The entry is stored under windowId, replacing any previous one.
     */
    private CallVideoWindowIds createWindowInternal(final int windowId, final boolean isCapturer) {
        CallVideoWindowIds ids = new CallVideoWindowIds();

        ids.surfaceCallback = new SurfaceHolder.Callback() {
            @Override public void surfaceCreated(SurfaceHolder holder) {

                if (isCapturer) {
                    ABTOSipService.startVideoPreview(windowId, true, holder.getSurface());
                } else {
                    ABTOSipService.setVideoWindow(windowId, holder.getSurface());
                }
            }

            @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.e((getClass().toString()), "holder surfaceChanged: " + String.valueOf(width) + "x" + String.valueOf(height));
            }

            @Override public void surfaceDestroyed(SurfaceHolder holder) {
                if (isCapturer) {
                    ABTOSipService.startVideoPreview(windowId, false, null);
                } else {
                    ABTOSipService.setVideoWindow(windowId, null);
                }
            }
        };

        ids.textureListener = new TextureView.SurfaceTextureListener() {
            @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                if (isCapturer) {
                    ABTOSipService.startVideoPreview(windowId, true, new Surface(surface));
                } else {
                    ABTOSipService.setVideoWindow(windowId, new Surface(surface));
                }
            }

            @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                if (isCapturer) {
                    ABTOSipService.startVideoPreview(windowId, false, null);
                } else {
                    ABTOSipService.setVideoWindow(windowId, null);
                }
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };


        videoWindowIds.put(windowId, ids);

        return ids;
    }

    private void resetWindowInternal(int windowId, int callId, boolean remCall) {
        if(windowId < 0){
            return;
        }
        CallVideoWindowIds ids = videoWindowIds.get(windowId);
        if(ids ==null){
            return;
        }
        // Detaches the view. Calling the destroyed callback by hand stops the preview or clears
        // the render surface, and the callback is then unregistered so later surface events no
        // longer reach the service.
        View v = ids.view.get();
        if (v != null) {
            if (v instanceof SurfaceView) {
                ids.surfaceCallback.surfaceDestroyed(null);
                ((SurfaceView) v).getHolder().removeCallback(ids.surfaceCallback);
            } else if (v instanceof TextureView) {
                ids.textureListener.onSurfaceTextureDestroyed(null);
                ((TextureView) v).setSurfaceTextureListener(null);
            }
        }
        ids.view = new WeakReference<View>(null);
        if(remCall) {
            // Boxing makes remove() take the object overload; a plain int would remove by index.
            ids.callIds.remove(new Integer(callId));
            // The window entry is dropped once no call uses it, so a later ON_MEDIA_STATE creates
            // it anew.
            if(ids.callIds.size() == 0){
                videoWindowIds.remove(windowId);
            }
        }
    }

    private void setWindowInternal(int windowId, SurfaceView surfaceView, boolean isCapturer) {
        if(windowId < 0){
            return;
        }
        CallVideoWindowIds ids = videoWindowIds.get(windowId);
        if(ids ==null){
            return;
        }
        // Registers the callback for future surface changes, then reports the current surface at
        // once: as created if it is already valid, as destroyed otherwise. A null view takes the
        // destroyed path.
        ids.view = new WeakReference<View>(surfaceView);
        Surface surface = null;
        if (surfaceView != null){
            surface = surfaceView.getHolder().getSurface();
            surfaceView.getHolder().addCallback(ids.surfaceCallback);
        }

        if (surface != null  && surface.isValid()) {
            ids.surfaceCallback.surfaceCreated(surfaceView.getHolder());
        } else {
            ids.surfaceCallback.surfaceDestroyed(null);
        }
    }

    private void setWindowInternal(int windowId, TextureView textureView, boolean isCapturer) {
        if(windowId < 0){
            return;
        }
        CallVideoWindowIds ids = videoWindowIds.get(windowId);
        if(ids ==null){
            return;
        }
        ids.view = new WeakReference<View>(textureView);

        if (textureView != null) {
            textureView.setSurfaceTextureListener(ids.textureListener);
        }

        // Unlike the SurfaceView overload, textureView must not be null, because isAvailable() is
        // called on it unconditionally. An available texture is reported with sizes 0 by 0, which
        // the listener ignores.
        if (textureView.isAvailable() && textureView.getSurfaceTexture() != null) {
            ids.textureListener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), 0,0);
        } else {
            ids.textureListener.onSurfaceTextureDestroyed(null);
        }
    }

    /**
     * One entry per service window id, shared by every call that reports it; callIds decides when
     * the entry can be removed.
     */
    private class CallVideoWindowIds {
        @SuppressWarnings("FieldCanBeLocal")
        public WeakReference<View> view;
        public SurfaceHolder.Callback surfaceCallback;
        public TextureView.SurfaceTextureListener textureListener;
        public boolean isCapturer = false;
        public ArrayList<Integer> callIds = new ArrayList<Integer>();

        private CallVideoWindowIds() {
            view = new WeakReference<View>(null);
        }
    }

    public enum Rotation{
        /**
         * Values passed to the service; ROTATION_270 is sent as -90.
         */
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(-90);

        private int val;
        private Rotation(int val){this.val = val;}
        public int getValue() {
            return val;
        }


    }
    public void rotateRemoteVideo(int callId, Rotation rotation) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        // true selects the remote video here, while rotateLocalVideo() passes false.
        mService.rotateVideo(callId, true, rotation.getValue());
    }

    public void rotateLocalVideo(int callId, Rotation rotation) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        mService.rotateVideo(callId, false, rotation.getValue());
    }

    public void rotateCapturer(int callId, Rotation rotation) throws RemoteException {
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        mService.rotateCapturer(callId, rotation.getValue());
    }

    public void setSpeakerLevel(float value) throws RemoteException {
        // Sets the level at index 0 and stores it under a Bluetooth or non-Bluetooth key, chosen
        // by whether Bluetooth SCO is on at that moment. Requires a bound service.
        mService.confAdjustTxLevel(0, value);
        String key = isBluetoothConnected() ? "snd_bt_speaker_level" : "snd_speaker_level";
        mCfg.getConfigService().setPreferenceFloatValue(key, value);
    }

    public void setMicrophoneLevel(float value) throws RemoteException {
        // Same pattern as setSpeakerLevel(), using the receive level and the microphone keys.
        mService.confAdjustRxLevel(0, value);
        String key = isBluetoothConnected() ? "snd_bt_mic_level" : "snd_mic_level";
        mCfg.getConfigService().setPreferenceFloatValue(key, value);
    }

    public float getMicrophoneLevel() throws RemoteException {
        // Reads the live level from the service, not the stored preference.
        return mService.confGetRxLevel(0);
    }

    public float getSpeakerLevel() throws RemoteException {
        return mService.confGetTxLevel(0);
    }

    public enum PlayFileWay {
        LOCAL(1), REMOTE(2), BOTH(3);

        private int value;

        private PlayFileWay(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    public void switchCameraToFront(int callId, boolean isFront) throws RemoteException {
        CallVideoViews views = videoViews.get(callId);
        // Uses the call's local window id, so it does nothing until ON_MEDIA_STATE has recorded
        // one. Requires a bound service.
        if (views != null && views.localWindowId >= 0) {
            boolean res = mService.switchCameraToFront(views.localWindowId, isFront);
            Log.d(THIS_FILE, res ? "camera switched" : "switch error");
        }
    }

    public String sipUriUsername(String contact){
        return SipUri.getSipNumberSimpleContact(contact);
    }

    public String sipUriDomain(String contact){
        SipUri.ParsedSipContactInfos infos = SipUri.parseSipContact(contact);
        // Gives an empty string instead of null when no domain is parsed.
        return infos.domain != null ? infos.domain : "";
    }

    public String sipUriDisplayName(String contact){
        return SipUri.getDisplayedSimpleContact(contact);
    }

    public AbtoPhoneMediaQuality readCallMediaQuality(int callId, boolean readOwn) throws RemoteException {
        return mService.readCallMediaQuality(callId, readOwn);
    }

    public void setSendingRtpVideo(int callId, boolean value) throws RemoteException{
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        // Only calls that isVideoCall() judges to be video accept this change.
        if(!isVideoCall(callId)){
            return;
        }
        mService.setSendingRtpVideo(callId, value);
    }

    public void setSendingRtpAudio(int callId, boolean value) throws RemoteException{
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        mService.setSendingRtpAudio(callId, value);
    }

    public void muteLocalVideo(int callId,boolean muteState) throws RemoteException{
        if (mService == null) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        if(!isVideoCall(callId)){

            return;
        }
        // Stored before the remote call, so it changes even if that call throws.
        isVideoMute = muteState;
        mService.setVideoMuteOn(callId,isVideoMute);
    }

    public void setSendingVideo(int callId,boolean value){
        if (mService == null) {
            return;
        }
        if (!getConfig().isVideoCallEnabled()) {
            return;
        }
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        if(!isVideoCall(callId)){
            return;
        }
        // Sends opt_call_video through updateCallOptions(), only for active video calls and only
        // with video enabled.
        Bundle opt = new Bundle();
        opt.putBoolean("opt_call_video", value);
        try {
            if (callId == INVALID_CALL_ID) {
                return; //criteria
            }
            mService.updateCallOptions(callId, opt);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isVideoCall(int callId){
        try {
            // False when video is disabled in the config, the service lists no calls, no call has
            // the id, or the remote call fails. Otherwise it is the session's mediaHasVideo().
            if(mCfg.isVideoCallEnabled()) {
                SipCallSession[] calls = mService.getCalls();
                if (calls == null || calls.length == 0) {
                    return false;
                }
                for (SipCallSession c : calls) {
                    if (c.getCallId() == callId) {
                        return c.mediaHasVideo();
                    }
                }
            }
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void refreshVideoView(int callId) {
        if (!getConfig().isVideoCallEnabled()) {
            return;
        }
    }

    public void setCallSasValidity(int callId, boolean isValid) throws RemoteException {
        if (callId == INVALID_CALL_ID) {
            return; //criteria
        }
        // isActiveCall() returns false while unbound, so this also does nothing then.
        if (!isActiveCall(callId)) {
            return; //criteria
        }
        if(isValid){
            mService.zrtpSASVerified(callId);
        } else {
            mService.zrtpSASRevoke(callId);
        }
    }

    public void sendRequestNotify(long accountId, String buddyUri, String msg) throws RemoteException {
        // Requires a bound service; the event name is fixed to "dialog".
        mService.sendNotify(msg, buddyUri, accountId, "dialog");
    }

    public void joinAllCallsToConf() throws RemoteException {
        if (mService != null) {
            mService.joinAllCallsToConf();
        }
    }

    public boolean setCurrentCall(int callId) throws RemoteException {
        // False while unbound; otherwise the service's answer.
        if (mService == null) {
            return false;
        }
        return mService.setCurrentCall(callId);
    }

    public SipProfileState getSipProfileState(long accountId) throws RemoteException {
        // Requires a bound service.
        return mService.getSipProfileState(accountId);
    }

    public synchronized Rect getRawVideoFrame(int callId, boolean captureFrame, long timestamp, int frame_format) {
        // INVALID_CALL_ID gives an empty Rect without asking the service.
        if (callId == INVALID_CALL_ID) {
            return new Rect();
        }
        return ABTOSipService.getRawVideoFrame(callId, captureFrame, timestamp, frame_format);
    }

    public synchronized Rect getRawVideoFrameSize(int callId,boolean isCapture){
        // INVALID_CALL_ID gives an empty Rect, as in getRawVideoFrame().
        if (callId == INVALID_CALL_ID) {
            return new Rect();
        }
        return ABTOSipService.getRawVideoFrameSize(callId, isCapture);
    }

    public void setMediaProtectionCallback(long protectCallback, long unprotectCallback){
        // Stores the handles first so the ON_INITIALIZE handler can apply them once the stack
        // exists; they are applied now only if it already does.
        protect_callback = protectCallback;
        unprotect_callback = unprotectCallback;
        if(isCreated()) {
            pjsua.set_media_protection_callback(protectCallback, unprotectCallback);
        }
    }

    public AbtoPhoneExecutor getExecutor(){
        // Created on the first call and reused afterwards.
        if(mExecutor == null){
            mExecutor = new AbtoPhoneExecutor();
        }
        return mExecutor;
    }

    /**
     * Handler on the shared executor thread that runs posted Runnables in order. A task's
     * exception or error is logged, so the thread keeps processing later tasks.
     */
    public static class AbtoPhoneExecutor extends Handler {

        AbtoPhoneExecutor() {
            super(createLooper());
        }

        public void execute(Runnable task) {
            // what is 0 and the task rides in obj, which handleMessage() checks.
            Message.obtain(this, 0, task).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Runnable) {
                executeInternal((Runnable) msg.obj);
            } else {
                Log.w(THIS_FILE, "can't handle msg: " + msg);
            }
        }

        private void executeInternal(Runnable task) {
            try {
                task.run();
            } catch (Throwable e) {
                Log.e(THIS_FILE, "run task: " + task, e);
            }
        }

    }

    private static Looper createLooper() {
        // Starts the thread once per process; getLooper() blocks until the thread's looper is
        // ready.
        if (executorThread == null) {
            Log.d(THIS_FILE, "Creating new handler thread");
            executorThread = new HandlerThread("SipService.Executor");
            executorThread.start();
        }

        return executorThread.getLooper();
    }

    public String version(){
        // Returns a fixed version string.
        return "20200305";
    }
}
