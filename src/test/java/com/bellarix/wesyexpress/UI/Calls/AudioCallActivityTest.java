/*
 * Robolectric tests for the audio call screen, run against a SIP phone signed in before each test.
 * The @Before step stores the user, then adds and registers an account. Each test opens the call
 * screen with the number under phone_key and advances the main looper's clock to move the call
 * from ringing to a running timer. Checks cover the single call log row, the speaker, mic and hold
 * toggles, that pausing and resuming adds no second call, that a destroyed screen's timer stops,
 * and the busy message when the callee rejects.
 */
package com.bellarix.wesyexpress.UI.Calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;
import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.Call;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.Utilites.Enums.CallDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// instrumented, so that the call timer's System.currentTimeMillis follows the looper's clock
@Config(instrumentedPackages = "com.bellarix.wesyexpress.UI.Calls")
@RunWith(RobolectricTestRunner.class)
public class AudioCallActivityTest {
    /**
     * Username used for sign-in, for the SIP account and for the call log lookup; calling this
     * value rings this same phone.
     */
    private static final String USER = "33611223344";

    private final Application app = RuntimeEnvironment.getApplication();
    private AbtoPhone phone;

    /** The state a login leaves: the user saved, the SIP account added and registered. */
    @Before
    public void signIn() throws Exception {
        Host.signIn(USER);
        phone = ((AbtoApplication) app).getAbtoPhone();
        Host.waitFor(phone::isActive);
        phone.getConfig().addAccount("127.0.0.1:5060", "", USER, "secret1", null, "", 300, false);
        phone.register();
        // The condition is already true: the test relies on the pass through Host.waitFor itself,
        // not on waiting for a state.
        Host.waitFor(() -> true);
    }

    private AudioCallActivity call(String number) {
        Intent intent = new Intent(app, AudioCallActivity.class).putExtra("phone_key", number);
        return Robolectric.buildActivity(AudioCallActivity.class, intent).setup().get();
    }

    private static String text(AudioCallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private static void assertIcon(AudioCallActivity call, int button, int icon) {
        ImageButton view = call.findViewById(button);
        // Compares the resource id the current drawable was created from, so a toggle is checked
        // by which icon it shows.
        assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs each task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void callRingsConnectsTogglesAndHangsUp() {
        AudioCallActivity call = call("0611223344");
        Host.waitFor(() -> true);
        assertEquals("0611223344", text(call, R.id.audio_call_tv_name));
        assertEquals("Ringing", text(call, R.id.audio_call_tv_status));

        // After 2100 ms of looper time, the status has moved from Ringing to the timer, which
        // shows 0:01.
        idle(1100);
        idle(1000);
        assertEquals("0:01", text(call, R.id.audio_call_tv_status));

        // The call is logged once under the signed-in username, with the dialled number, today's
        // date as dd/MM/yyyy and the outgoing direction.
        List<Call> rows = UkVoipDatabse.getInstance(app).getCallsDao().getCallsByUsername(USER);
        assertEquals(1, rows.size());
        assertEquals("0611223344", rows.get(0).getMobile());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()), rows.get(0).getDate());
        assertEquals(CallDirection.Outgoing, rows.get(0).getCallDirection());

        // Each entry holds the button id, the icon after the first click, and the icon after the
        // second click, back to normal.
        int[][] toggles = {
                {R.id.audio_call_volume, R.drawable.ic_volume_mute_black_24dp, R.drawable.ic_volume_up_black_24dp},
                {R.id.audio_call_mic, R.drawable.ic_mic_off_black_24dp, R.drawable.ic_mic_black_24dp},
                {R.id.audio_call_pause, R.drawable.ic_play_arrow_black_24dp, R.drawable.ic_pause_black_24dp}};
        for (int[] toggle : toggles) {
            call.findViewById(toggle[0]).performClick();
            Host.waitFor(() -> true);
            assertIcon(call, toggle[0], toggle[1]);
            call.findViewById(toggle[0]).performClick();
            Host.waitFor(() -> true);
            assertIcon(call, toggle[0], toggle[2]);
        }

        call.hungUp(null);
        assertTrue(call.isFinishing());
    }

    @Test
    public void resumeKeepsTheOneCallAndAClosedScreenStopsItsTimer() {
        Intent intent = new Intent(app, AudioCallActivity.class).putExtra("phone_key", "0611223344");
        ActivityController<AudioCallActivity> screen = Robolectric.buildActivity(AudioCallActivity.class, intent).setup();
        idle(1100);
        // Pausing and resuming after the call started must not place it again, so one log row
        // remains.
        screen.pause().resume();
        Host.waitFor(() -> true);
        assertEquals(1, UkVoipDatabse.getInstance(app).getCallsDao().getCallsByUsername(USER).size());

        AudioCallActivity call = screen.get();
        call.hungUp(null);
        screen.pause().stop().destroy();
        // The status text is captured after destroy; 3000 ms more of looper time must leave it
        // unchanged, showing that the timer stopped with the screen.
        String shown = text(call, R.id.audio_call_tv_status);
        idle(3000);
        assertEquals(shown, text(call, R.id.audio_call_tv_status));
    }

    @Test
    public void busyCalleeShowsNumberBusyAndCloses() throws Exception {
        // the callee is this phone's own registered account, which rejects the call as busy
        int[] incoming = {-1};
        phone.setIncomingCallListener((callId, remoteContact, accountId) -> incoming[0] = callId);
        AudioCallActivity call = call(USER);
        Host.waitFor(() -> incoming[0] != -1);
        // Rejecting from the callee side makes the caller's screen finish and show the busy toast.
        phone.rejectCall(incoming[0]);
        Host.waitFor(call::isFinishing);
        assertEquals("Number Busy", ShadowToast.getTextOfLatestToast());
    }
}
