/*
 * Robolectric tests for the app's launcher entry, started the way the launcher would start it,
 * from the package's launch intent. With no stored user, the welcome screen stays open while the
 * SIP phone becomes active. With a user signed in, it finishes at once and starts home.
 */
package com.bellarix.wesyexpress.UI.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welrivel.sdk.AbtoApplication;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the launcher activity class from the manifest's launch intent rather than
        // naming it, so the test checks what the manifest declares.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    @Test
    public void appStartsPhoneAndShowsWelcome() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof WelcomeActivity);
        // Polls the phone object held by the application until it reports active.
        Host.waitFor(() -> ((AbtoApplication) activity.getApplication()).getAbtoPhone().isActive());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void signedInUserGoesOnToHome() throws Exception {
        Host.signIn("33611223344");
        Activity activity = launch();
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
