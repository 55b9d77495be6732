/*
 * Checks that the profile screen shows the username and operator name saved by Host.signIn, and
 * that with no signed-in user the screen finishes itself during setup and starts the welcome
 * screen.
 */
package com.bellarix.wesyexpress.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Auth.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void showsSignedInUserAndOperator() {
        Host.signIn("33611223344");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("33611223344", ((TextView) profile.findViewById(R.id.profile_tv_username)).getText().toString());
        assertEquals("Demo Telecom", ((TextView) profile.findViewById(R.id.profile_tv_operator)).getText().toString());
    }

    @Test
    public void signedOutUserIsSentToWelcome() {
        // There is no signIn here, so the activity is created with an empty profile.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // isFinishing shows that the screen closed itself instead of staying open with nothing to
        // show.
        assertTrue(profile.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
