/*
 * Checks two rules of the profile. The udid sent with requests stays the same until removeUDID
 * replaces it. Removing the user and then logging out, one call after the other, must leave both
 * changes in effect.
 */
package com.bellarix.wesyexpress.Utilites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.bellarix.wesyexpress.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile every request and screen reads through UserProfile.shared. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String udid() {
        return UserProfile.shared(app).getDeviceData().get("udid");
    }

    @Test
    public void requestsSendOneDeviceIdUntilItIsRemoved() {
        // Two reads with nothing between them must give equal ids.
        String first = udid();
        assertEquals(first, udid());
        UserProfile.shared(app).removeUDID();
        assertNotEquals(first, udid());
    }

    @Test
    public void editsLeftUnappliedByOneCallerAreAppliedByTheNext() {
        Host.signIn("33611223344");
        UserProfile.shared(app).removeUser();
        UserProfile.shared(app).logout();
        // After signIn saved a named user, an empty name shows that removeUser's change was kept
        // through logout's later edit.
        assertEquals("", UserProfile.shared(app).getUser().getName());
    }
}
