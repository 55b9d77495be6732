/*
 * Drives the SIP phone held by the application through registration, calls, hold, audio, file
 * playback, text messages, call logs, video windows, the foreground notification, URI helpers and
 * its executor. setUp installs listeners that record each callback as a string in events (plus
 * logged and sent), and the tests wait for or compare those strings. login adds and registers one
 * account on the local domain. Tests move forward either with Host.waitFor, which runs the main
 * looper until a condition holds, or with idle, which advances the looper clock so that delayed
 * events, such as the callee answering after one second, fire without real waiting.
 */
package org.welrivel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bellarix.wesyexpress.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.welrivel.api.SipMessage;
import org.welrivel.utils.CallLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK facade as the app holds it, with the SIP service TestApp binds; each test reads back
 * what the phone reports through its public listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class AbtoPhoneTest {

    private static final String DOMAIN = "127.0.0.1:5060";
    private static final String USER = "33611223344";

    /**
     * Each entry names a callback and its arguments as the listeners below format them; for
     * example, call 3 ringing with status 180 on account 1 is recorded as "alerting 3 180 1", and
     * tests build the same strings to search for it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Ids passed to the call-log-added listener, in the order the rows were reported.
     */
    private final List<Long> logged = new ArrayList<>();
    /**
     * Messages whose send status was reported.
     */
    private final List<SipMessage> sent = new ArrayList<>();
    private Context app;
    private AbtoPhone phone;
    /**
     * Id of the last incoming call; it stays -1 until the incoming listener fires, which is what
     * callToOwnAccount waits on.
     */
    private int incoming = -1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        phone = ((AbtoApplication) app).getAbtoPhone();
        phone.setInitializeListener((state, message) -> events.add("initialized " + state));
        phone.setRegistrationStateListener(new OnRegistrationListener() {
            @Override public void onRegistered(long id) { events.add("registered " + id); }
            @Override public void onUnRegistered(long id) { events.add("unregistered " + id); }
            @Override public void onRegistrationFailed(long id, int code, String text) { events.add("failed " + code); }
        });
        phone.setRemoteAlertingListener((call, code, acc) -> events.add("alerting " + call + " " + code + " " + acc));
        phone.setIncomingCallListener((call, remote, acc) -> { incoming = call; events.add("incoming " + remote + " " + acc); });
        phone.setCallConnectedListener((call, remote) -> events.add("connected " + call + " " + remote));
        phone.setOnCallHeldListener((call, state) -> events.add("held " + call + " " + state));
        phone.setCallDisconnectedListener((call, remote, code, msg) -> events.add("disconnected " + call + " " + code));
        phone.setCallLogAddedListener(logged::add);
        phone.setPlayFinishedListener(() -> events.add("played"));
        phone.setTextMessageStatusListener(sent::add);
        // The listeners are set before this wait, so events reported while the phone starts are
        // recorded too.
        Host.waitFor(phone::isActive);
    }

    private long login() throws Exception {
        // The 300 passed here is read back by getAccountExpire in registersAndUnregistersAccount.
        long id = phone.getConfig().addAccount(DOMAIN, "", USER, "secret1", null, "", 300, false);
        phone.register();
        // The event is matched with the returned id, so a registration of some other account can't
        // end the wait.
        Host.waitFor(() -> events.contains("registered " + id));
        return id;
    }

    private static void idle(long ms) {
        // idleFor advances the paused looper's clock by ms and runs whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A connected call; the stand-in callee answers 1 s after ringing. */
    private int connectedCall(long account) throws Exception {
        int call = phone.startCall("200", account);
        // 1100 ms covers the one-second delay before the callee answers, with a 100 ms margin.
        idle(1100);
        // The connected event carries the remote party as a bracketed URI built from the dialled
        // number and DOMAIN.
        assertTrue(events.contains("connected " + call + " <sip:200@" + DOMAIN + ">"));
        return call;
    }

    @Test
    public void startsRestartsAndStops() throws Exception {
        // The first start's result is awaited and then cleared, so the SUCCESS awaited next can
        // only come from restartSip.
        Host.waitFor(() -> events.contains("initialized SUCCESS"));
        events.clear();
        phone.restartSip();
        Host.waitFor(() -> events.contains("initialized SUCCESS"));
        assertTrue(phone.isActive());

        // destroy takes effect at once: isActive is false without running the looper.
        phone.destroy();
        assertFalse(phone.isActive());
    }

    @Test
    public void registersAndUnregistersAccount() throws Exception {
        assertEquals(-1, phone.getCurrentAccountId());
        long id = login();
        // the app adds the account again on every resume: the same row is updated
        assertEquals(id, phone.getConfig().addAccount(DOMAIN, "", USER, "secret1", null, "", 300, false));
        assertEquals(id, phone.getCurrentAccountId());
        // Only one account was added, so the multi-account list holds just its id.
        assertEquals(Collections.singletonList(id), phone.getCurrentMultiAccountId());
        assertEquals(300, phone.getConfig().getAccountExpire((int) id));
        // 200 is the SIP OK status of the account's last registration.
        assertEquals(200, phone.getSipProfileState(id).statusCode);

        phone.unregister();
        Host.waitFor(() -> events.contains("unregistered " + id));
        assertEquals(-1, phone.getCurrentAccountId());
        // Unregistering also removes the account from the config, so a lookup by its id returns
        // null.
        assertNull(phone.getConfig().getAccount(id));
    }

    @Test
    public void callRingsConnectsHoldsAndHangsUpIntoTheLog() throws Exception {
        long acc = login();
        int call = phone.startCall("200", acc);
        // 180 is SIP Ringing; it arrives before the callee answers, while the call is active and
        // marked outgoing.
        Host.waitFor(() -> events.contains("alerting " + call + " 180 " + acc));
        assertTrue(phone.isActiveCall(call));
        assertFalse(phone.isIncomingCall(call));
        idle(1100);
        assertTrue(events.contains("connected " + call + " <sip:200@" + DOMAIN + ">"));

        events.clear();
        // The first toggle puts the connected call on local hold and the second resumes it; each
        // toggle reports one held event.
        phone.holdRetriveCall(call);
        phone.holdRetriveCall(call);
        // events was cleared just before, so exactly two entries means no other callback came
        // between the hold events.
        Host.waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("held " + call + " LOCAL_HOLD", "held " + call + " ACTIVE"), events);

        phone.hangUp(call);
        // The disconnect event is checked only after the log row has been reported.
        Host.waitFor(() -> logged.size() == 1);
        // 200 is the code for a call hung up after it connected; compare 487 for the calls
        // cancelled before answer in unansweredCalls.
        assertTrue(events.contains("disconnected " + call + " 200"));
        assertFalse(phone.isActiveCall(call));
        List<CallLog> log = phone.getCallLog(10);
        assertEquals(1, log.size());
        CallLog row = log.get(0);
        // The id passed to the log-added listener is the id of the stored row.
        assertEquals((long) logged.get(0), row.id);
        assertEquals("<sip:200@" + DOMAIN + ">", row.number);
        assertEquals(android.provider.CallLog.Calls.OUTGOING_TYPE, row.type);
        // localHangup is true because this side called hangUp.
        assertTrue(row.localHangup);
    }

    @Test
    public void callToOwnAccountRingsHereAndIsAnswered() throws Exception {
        long acc = login();
        // Dialling the account's own number brings the call back to this phone, so one call has
        // two ids: out for the outgoing side and incoming for the side that arrives.
        int out = phone.startCall(USER, acc);
        Host.waitFor(() -> incoming >= 0);
        assertTrue(events.contains("incoming <sip:" + USER + "@" + DOMAIN + "> " + acc));
        assertTrue(phone.isIncomingCall(incoming));
        assertTrue(phone.canAnswerCall(incoming));

        // Answers the incoming side with SIP status 200.
        phone.answerCall(incoming, 200, false);
        // Both sides report connected with the same remote URI, the account's own.
        Host.waitFor(() -> events.contains("connected " + out + " <sip:" + USER + "@" + DOMAIN + ">"));
        assertTrue(events.contains("connected " + incoming + " <sip:" + USER + "@" + DOMAIN + ">"));
        // Once answered, the call can't be answered again.
        assertFalse(phone.canAnswerCall(incoming));
    }

    @Test
    public void audioSettingsReadBackAndFilePlays() throws Exception {
        int call = connectedCall(login());
        phone.setBluetoothOn(true);
        phone.setSpeakerLevel(0.5f);
        phone.setMicrophoneLevel(0.25f);
        assertTrue(phone.isBluetoothConnected());
        // The levels read back exactly as they were set, so the comparisons use a tolerance of
        // zero.
        assertEquals(0.5f, phone.getSpeakerLevel(), 0);
        assertEquals(0.25f, phone.getMicrophoneLevel(), 0);
        idle(1000);
        // After one more second of connected call, at least 50 received packets show that media is
        // flowing.
        assertTrue(phone.readCallMediaQuality(call, true).rxPackets >= 50);

        // 100 ms of audio gives 1600 data bytes, per the arithmetic in wav.
        String wav = wav(100);
        phone.playFile(call, wav, AbtoPhone.PlayFileWay.REMOTE);
        // Playback is stopped straight away, so the finished callback must not fire, even after
        // 200 ms, twice the file's length.
        phone.stopPlayback(call);
        idle(200);
        assertFalse(events.contains("played"));
        phone.playFile(call, wav, AbtoPhone.PlayFileWay.BOTH);
        idle(200);
        // Played without interruption, the 100 ms file ends within 200 ms and the play-finished
        // listener fires.
        assertTrue(events.contains("played"));
    }

    /** A silent 8 kHz 16-bit mono PCM WAV file of the given length. */
    private String wav(int ms) throws Exception {
        // 8000 samples per second at 2 bytes each is 16 bytes per millisecond; for example, 100 ms
        // is 1600 bytes.
        int data = 16 * ms;
        // 44 bytes is the standard RIFF/WAVE header before the samples; the header's numbers are
        // little-endian, as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are, in order: RIFF size 36 + data (the file length minus its first 8
        // bytes), fmt size 16, PCM format 1, one channel, 8000 Hz, byte rate 16000 (8000 × 2),
        // block align 2, 16 bits per sample, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        // Every call writes the same file name in the cache directory, replacing the previous
        // file.
        File file = new File(app.getCacheDir(), "tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // array() also holds the samples after the header, which allocate left zero, so the
            // file is silent.
            out.write(b.array());
        }
        return file.getPath();
    }

    @Test
    public void textMessageIsStoredReadBackAndRemoved() throws Exception {
        long acc = login();
        String to = "<sip:300@" + DOMAIN + ">";
        // The message is sent to a bare number; the status listener reports the recipient as an
        // unbracketed URI, while the lookups below use the bracketed form in to.
        phone.sendTextMessage(acc, "300", "hello");
        Host.waitFor(() -> sent.size() == 1);
        assertEquals("hello", sent.get(0).getBody());
        assertEquals("sip:300@" + DOMAIN, sent.get(0).getTo());

        assertEquals("hello", phone.getAllMessages(to).get(0).getBody());
        // The same message is found when searching by both the own account and the other party.
        assertEquals(1, phone.getAllMessages("<sip:" + USER + "@" + DOMAIN + ">", to).size());
        // A sent message is not unread until setMessageRead marks it with false.
        assertTrue(phone.getUnreadedMessages(to).isEmpty());
        phone.setMessageRead(sent.get(0), false);
        assertEquals(1, phone.getUnreadedMessages(to).size());

        // the first row of the test's fresh database
        assertEquals("hello", phone.getMessage(1).getBody());
        // Removing the row by id empties both the id lookup and the per-party list.
        phone.removeMessage(1);
        assertNull(phone.getMessage(1));
        assertTrue(phone.getAllMessages(to).isEmpty());
    }

    @Test
    public void unansweredCallsAreLoggedLimitedAndRemoved() throws Exception {
        long acc = login();
        int first = phone.startCall("200", acc);
        int second = phone.startCall("201", acc);
        phone.hangUp(first);
        // Both calls are hung up before any time passes, so neither reaches the one-second answer
        // and both end unanswered.
        phone.hangUp(second);
        Host.waitFor(() -> logged.size() == 2);
        assertEquals(2, phone.getCallLog(10).size());
        // The argument limits how many rows come back: two exist, one is returned.
        assertEquals(1, phone.getCallLog(1).size());

        CallLog row = phone.getCallLogById(logged.get(0));
        assertEquals("<sip:200@" + DOMAIN + ">", row.number);
        // 487 is SIP Request Terminated, the status of a call cancelled before answer; its
        // duration is 0 because it never connected.
        assertEquals(487, row.statusCode);
        assertEquals(0, row.duration);
        phone.removeCallLog(row.id);
        assertNull(phone.getCallLogById(row.id));
        assertEquals(1, phone.getCallLog(10).size());
        phone.removeAllCallLogs();
        assertTrue(phone.getCallLog(10).isEmpty());
    }

    @Test
    public void videoWindowsShowFramesWhileTheirSurfacesExist() throws Exception {
        // Video calling is enabled in the config service before the video call starts.
        phone.getConfig().getConfigService().setPreferenceBooleanValue("video_call_enabled", true);
        int call = phone.startVideoCall("200", login());
        SurfaceView camera = new SurfaceView(app);
        SurfaceView remote = new SurfaceView(app);
        // The windows are attached before their surfaces exist.
        phone.setVideoWindows(call, camera, remote);
        idle(1100);
        assertTrue(phone.isVideoCall(call));
        // Without surfaces the frame size is empty, even though the call has connected as a video
        // call.
        assertTrue(phone.getRawVideoFrameSize(call, true).isEmpty());

        // the views' surfaces appear, as Android reports to the holders' callbacks
        Surface surface = new Surface(new SurfaceTexture(0));
        // A holder whose getSurface returns the Surface made above; it is passed to every callback
        // the views registered.
        SurfaceHolder created = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override public Surface getSurface() { return surface; }
        };
        for (SurfaceView view : Arrays.asList(camera, remote)) {
            // Calling surfaceCreated on each registered callback does what Android does when a
            // view's surface appears.
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(created);
            }
        }
        // Once both surfaces exist, frame sizes are reported; the checks read the width of one
        // side and the height of the other, which is 640×480 as far as the two checks go.
        assertEquals(640, phone.getRawVideoFrameSize(call, true).width());
        assertEquals(480, phone.getRawVideoFrameSize(call, false).height());

        phone.hangUp(call);
        Host.waitFor(() -> events.contains("disconnected " + call + " 200"));
        // After hang-up, both sides report an empty size again.
        assertTrue(phone.getRawVideoFrameSize(call, true).isEmpty());
        assertTrue(phone.getRawVideoFrameSize(call, false).isEmpty());
    }

    @Test
    public void foregroundNotificationOpensTheManifestActivityImmutably() {
        Bundle meta = new Bundle();
        meta.putString("AbtoVoipForegroundActivity", "com.bellarix.wesyexpress.UI.Auth.WelcomeActivity");
        // Puts the manifest metadata that names the notification's activity into the package info
        // the phone reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Earlier started services are cleared, so the next started service is the one this call
        // starts.
        shadowOf((Application) app).clearStartedServices();
        AbtoPhone.init(app).initializeForeground(null); // a phone not yet bound starts the service
        // The notification travels inside the service start intent as a parcelable extra.
        Notification shown = shadowOf((Application) app).getNextStartedService().getParcelableExtra("SERVICE_START_FOREGROUND");
        int flags = shadowOf(shown.contentIntent).getFlags();
        // Both flags are masked together, so the test passes only if the intent is immutable and
        // FLAG_CANCEL_CURRENT is not set.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Test
    public void sipUriHelpersSplitContacts() {
        // Columns are input, expected username, domain and display name: URI parameters after ";"
        // are dropped, a port stays in the domain, a missing display name falls back to the
        // username, and a tel: URI has an empty domain.
        String[][] cases = {
                {"\"John Doe\" <sip:100@example.org;transport=tcp>", "100", "example.org", "John Doe"},
                {"Jane <sips:200@example.org:5061>", "200", "example.org:5061", "Jane"},
                {"sip:300@10.0.0.1;transport=udp", "300", "10.0.0.1", "300"},
                {"tel:+33611223344", "+33611223344", "", "+33611223344"},
        };
        for (String[] c : cases) {
            // The input string is used as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], phone.sipUriUsername(c[0]));
            assertEquals(c[0], c[2], phone.sipUriDomain(c[0]));
            assertEquals(c[0], c[3], phone.sipUriDisplayName(c[0]));
        }
    }

    @Test
    public void executorRunsTasksInOrderPastAFailingOne() throws Exception {
        // Tasks run on the executor's thread, so the list they add to is synchronized.
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        AbtoPhone.AbtoPhoneExecutor executor = phone.getExecutor();
        executor.execute(() -> ran.add(1));
        // A task that throws must not stop the executor; the task after it still runs.
        executor.execute(() -> { throw new IllegalStateException("task failed"); });
        // This is the last task, so when the latch opens, the earlier tasks have had their turn.
        executor.execute(() -> { ran.add(3); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Seeing 1 then 3 shows the tasks ran one after another in submission order, with the
        // failed task in between adding nothing.
        assertEquals(Arrays.asList(1, 3), ran);
    }
}
