package com.bellarix.wesyexpress;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bellarix.wesyexpress.Models.User;
import com.bellarix.wesyexpress.Models.UserData;
import com.bellarix.wesyexpress.Utilites.UserProfile;
import com.bellarix.wesyexpress.backend.OperatorServer;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the main looper, the next screen a screen starts, a signed-in user.
 */
public final class Host {

    private Host() {}

    /** Runs the main looper until cond holds (Volley answers arrive there), at most 5 s. */
    public static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The activity the given one started last, created as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The operator back-end stand-in, for a test class, on the port R.string.code_request_url names. */
    public static final class BackEnd extends ExternalResource {
        public OperatorServer server;

        @Override
        protected void before() throws Throwable {
            server = new OperatorServer(8642).start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Points the operator's sign-up link at a port of this machine that nothing answers. */
    public static void signUpLinkUnreachable() throws IOException {
        UserProfile profile = UserProfile.shared(RuntimeEnvironment.getApplication());
        User user = profile.getUser();
        try (ServerSocket closed = new ServerSocket(0)) {
            user.setSms_register("http://127.0.0.1:" + closed.getLocalPort() + "/register");
        }
        profile.saveUser(user);
    }

    /** An operator's SIP settings and a signed-in user, as code activation and login leave them. */
    public static void signIn(String username) {
        UserProfile profile = UserProfile.shared(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setName("Demo Telecom");
        user.setSip_ip("127.0.0.1");
        user.setSip_port("5060");
        profile.saveUser(user);
        profile.saveUserData(new UserData(username, "secret1"));
    }
}
