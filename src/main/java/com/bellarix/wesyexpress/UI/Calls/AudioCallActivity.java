/*
 * Runs the screen for one outgoing voice call: on first resume it reads the number from the
 * launching intent, starts the call through the application's phone object and logs it to the
 * local database. The phone reports progress through the listener methods registered in onCreate,
 * which update the status line, start a per-second duration timer on connect and close the screen
 * on disconnect. The three buttons flip local flags that mirror speaker, mute and hold state, and
 * swap their icons to match. onDestroy stops the timer and unregisters the listeners.
 */
package com.bellarix.wesyexpress.UI.Calls;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;
import com.bellarix.wesyexpress.Models.Call;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.Utilites.Enums.CallDirection;
import com.bellarix.wesyexpress.Utilites.Tools;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnCallConnectedListener;
import org.welrivel.sdk.OnCallDisconnectedListener;
import org.welrivel.sdk.OnCallErrorListener;
import org.welrivel.sdk.OnCallHeldListener;
import org.welrivel.sdk.OnInitializeListener;
import org.welrivel.sdk.OnRemoteAlertingListener;
import org.welrivel.sdk.OnToneReceivedListener;

public class AudioCallActivity extends AppCompatActivity implements OnCallConnectedListener, OnRemoteAlertingListener, OnCallDisconnectedListener, OnCallHeldListener, OnToneReceivedListener, OnCallErrorListener, OnInitializeListener {
    /**
     * Local mirrors of the phone's audio and hold state; each button inverts its flag and pushes
     * the new value to the phone.
     */
    private boolean isPhoneSpeaker = false;
    private boolean isMicMute = false;
    private boolean isCallHold = false;

    /**
     * Id of the call this screen controls; it stays INVALID_CALL_ID until startCall returns one or
     * onRemoteAlerting adopts one, and it is the id used for hang-up and hold.
     */
    private int mActiveCallId = AbtoPhone.INVALID_CALL_ID;
    private AbtoPhone mAbtoPhone;
    private UserProfile mUserProfile;

    private ImageView callImageView;
    private TextView callNameTextView;
    private TextView callStatusTextView;
    private ImageButton micImageButton, pauseImageButton, volumeImageButton;

    private final String TAG = AudioCallActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the call screen appear over the lock screen, wake the display and keep
        // it on for the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call);

        callImageView       = findViewById(R.id.audio_call_iv);
        callNameTextView    = findViewById(R.id.audio_call_tv_name);
        callStatusTextView  = findViewById(R.id.audio_call_tv_status);
        micImageButton      = findViewById(R.id.audio_call_mic);
        pauseImageButton    = findViewById(R.id.audio_call_pause);
        volumeImageButton   = findViewById(R.id.audio_call_volume);

        // The application must be an AbtoApplication, or this cast throws ClassCastException.
        mAbtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
        mUserProfile = UserProfile.shared(this);

        // Only these five listeners are registered here, and the same five are cleared in
        // onDestroy.
        mAbtoPhone.setCallConnectedListener(this);
        mAbtoPhone.setCallDisconnectedListener(this);
        mAbtoPhone.setOnCallHeldListener(this);
        mAbtoPhone.setRemoteAlertingListener(this);
        mAbtoPhone.setToneReceivedListener(this);



        volumeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPhoneSpeaker(!isPhoneSpeaker);
            }
        });

        micImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMicMute(!isMicMute);
            }
        });

        pauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCallHold(!isCallHold);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        // Stays empty when the intent has no extras, and that empty string is what reaches
        // startMakeCall.
        String number = "";

        // A Contact under serializable_key takes priority, so its mobile is dialled and its name
        // shown; otherwise phone_key supplies the number, which also fills the name field.
        if (extras != null && extras.getSerializable("serializable_key") != null){
            Contact contact = (Contact) extras.getSerializable("serializable_key");
            if (contact != null){
                number = contact.getMobile();
                callNameTextView.setText(contact.getName());
            }
        } else if (extras != null) {
            number = extras.getString("phone_key");
            callNameTextView.setText(extras.getString("phone_key"));
        }

        // INVALID_CALL_ID means no call id yet, so only the first resume places the call.
        // onRemoteAlerting adopts the first id it sees while there is none.
        if (mActiveCallId == AbtoPhone.INVALID_CALL_ID)
            startMakeCall(number);
    }

    private void startMakeCall(String phone) {
        try {
            // The returned id is stored before logging; if startCall throws RemoteException
            // nothing is logged, a toast shows and the screen closes.
            mActiveCallId = mAbtoPhone.startCall(phone, mAbtoPhone.getCurrentAccountId());
            // The date is stored as two-digit day, two-digit month and four-digit year separated
            // by slashes, using the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDate = simpleDateFormat.format(new Date());
            // Each record carries the signed-in username, which the call log screen filters on.
            Call call = new Call(phone, currentDate, CallDirection.Outgoing, mUserProfile.getUserData().getUsername());
            UkVoipDatabse.getInstance(this).getCallsDao().insertCall(call);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Takes a View so it fits a click-handler signature; the screen closes whether or not hangUp
     * throws.
     */
    public void hungUp(View view) {
        try {
            mAbtoPhone.hangUp(mActiveCallId);
            finish();
        } catch (RemoteException e) {
            finish();
        }
    }

    /**
     * Timer state: mPointTime is the wall-clock time of the last tick and mTotalTime the
     * milliseconds of connected time counted so far.
     */
    private long mPointTime = 0;
    private long mTotalTime = 0;

    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Adds the time since the last tick and then moves the point forward, so late ticks
            // lose no time. Example: mTotalTime 125400 gives duration 125, minutes 2, seconds 5,
            // shown as 2:05.
            mTotalTime += System.currentTimeMillis() - mPointTime;
            mPointTime = System.currentTimeMillis();
            int duration = (int) (mTotalTime / 1000);
            int minutes = duration / 60;
            int seconds = duration % 60;
            // Only seconds below ten get a leading zero; minutes are never padded and keep growing
            // past 59.
            if (seconds<10){
                callStatusTextView.setText(minutes+":0"+seconds);
            }else {
                callStatusTextView.setText(minutes+":"+seconds);
            }
            // Reschedules itself every second until onDestroy removes it.
            mHandler.postDelayed(this, 1 * 1000);
        }
    };

    @Override
    public void onCallConnected(int callId, String remoteContact) {
        Tools.print("onCallConnected");
        // The timer starts only while no time has been counted, so a later connect event does not
        // reset it; removeCallbacks keeps a single tick chain.
        if (mTotalTime == 0) {
            mPointTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        // Every connect resets speaker to off and mic to unmuted, updating the flags and icons.
        setPhoneSpeaker(false);
        setMicMute(false);

        try {
            mAbtoPhone.setMicrophoneLevel(3f);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The first tick, 100 ms later, replaces this text with the elapsed time.
        callStatusTextView.setText("CallConnected");
    }

    @Override
    public void onCallDisconnected(int callId, String remoteContact, int statusCode, String reason) {
        Tools.print("onCallDisconnected");
        // Only 402 and 486 get their own toast; any other code closes the screen without one.
        if (statusCode == 402) {
            Toast.makeText(this, "Your balance is not sufficient to complete the call", Toast.LENGTH_SHORT).show();
        } else if (statusCode == 486) {
            Toast.makeText(this, "Number Busy", Toast.LENGTH_SHORT).show();
        }
        finish();
        // mTotalTime is cleared only when the disconnected call is the one this screen tracks.
        if (callId == mActiveCallId) {
            finish();
            mTotalTime = 0;
        }
    }

    /**
     * The timer stops and the phone drops this screen's listeners, so a closed screen gets no more
     * ticks or call events.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mAbtoPhone.setCallConnectedListener(null);
        mAbtoPhone.setCallDisconnectedListener(null);
        mAbtoPhone.setOnCallHeldListener(null);
        mAbtoPhone.setRemoteAlertingListener(null);
        mAbtoPhone.setToneReceivedListener(null);
        super.onDestroy();
    }

    @Override
    public void onCallHeld(int callId, OnCallHeldListener.HoldState holdState) {}

    @Override
    public void onCallError(String networkType, int statusCode, String statusText) {
        Log.e(TAG, "onCallError &Parameters: " + networkType);
    }

    @Override
    public void onInitializeState(OnInitializeListener.InitializeState initializeState, String message) {
        Log.d(TAG, "onInitializeState. initializeState: " + initializeState.name());
    }

    @Override
    public void onRemoteAlerting(int callId, int statusCode, long accountId) {
        Tools.print("onRemoteAlerting");
        // Adopts the first reported call id when startCall has not supplied one.
        if (mActiveCallId == AbtoPhone.INVALID_CALL_ID) {
            mActiveCallId = callId;
        }

        String status = "";
        // Only 100, 180 and 183 map to text; any other code blanks the status line.
        switch (statusCode) {
            case 100:
                status = "Trying";
                break;
            case 180:
                status = "Ringing";
                break;
            case 183:
                status = "Session in progress";
                break;
        }

        callStatusTextView.setText(status);
    }

    @Override
    public void onToneReceived(int callId, char tone) {}

    /**
     * The flag is set before the phone call, so if setSpeakerphoneOn throws the flag keeps the new
     * value while the icon stays as it was.
     */
    private void setPhoneSpeaker(boolean on) {
        try {
            isPhoneSpeaker = on;
            mAbtoPhone.setSpeakerphoneOn(on);
            if (isPhoneSpeaker) {
                volumeImageButton.setImageResource(R.drawable.ic_volume_mute_black_24dp);
            } else {
                volumeImageButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setMicMute(boolean on) {
        try {
            // As with the speaker, the flag changes before setMicrophoneMute and the icon only
            // after it succeeds.
            isMicMute = on;
            mAbtoPhone.setMicrophoneMute(on);
            if (isMicMute) {
                micImageButton.setImageResource(R.drawable.ic_mic_off_black_24dp);
            } else {
                micImageButton.setImageResource(R.drawable.ic_mic_black_24dp);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * holdRetriveCall takes only the call id, not the wanted state; the icon follows the local
     * flag, showing play while held.
     */
    private void setCallHold(boolean on) {
        isCallHold = on;
        try {
            mAbtoPhone.holdRetriveCall(mActiveCallId);
            if (isCallHold) {
                pauseImageButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            } else {
                pauseImageButton.setImageResource(R.drawable.ic_pause_black_24dp);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
