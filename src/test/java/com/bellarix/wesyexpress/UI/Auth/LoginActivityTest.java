/*
 * Drives the login screen against the SIP SDK that the application provides. Setup saves the
 * operator settings, opens Welcome, waits for the phone to become active, then moves to Login. One
 * test registers an account and checks the SIP profile, the saved credentials, the toast and the
 * start of Home. The other test checks the empty-field toast, then the dialog and state after a
 * refused registration.
 */
package com.bellarix.wesyexpress.UI.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.User;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.api.SipProfile;
import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AbtoPhone phone;
    private LoginActivity login;
    private UserProfile profile;

    /** The operator's SIP settings saved by code activation; Welcome → Login. */
    @Before
    public void openLogin() {
        User user = new User();
        user.setName("Demo Telecom");
        user.setSip_ip("127.0.0.1");
        user.setSip_port("5060");
        profile = UserProfile.shared(RuntimeEnvironment.getApplication());
        profile.saveUser(user);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        phone = ((AbtoApplication) welcome.getApplication()).getAbtoPhone();
        // This runs the main looper until the SDK reports the phone active, failing after 5
        // seconds.
        Host.waitFor(phone::isActive);
        welcome.loginAction(null);
        login = Host.next(welcome);
    }

    private void enter(String username, String password) {
        ((EditText) login.findViewById(R.id.login_et_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        // The test calls loginAction directly with a null view instead of tapping the button.
        login.loginAction(null);
    }

    @Test
    public void registersAccountSavesCredentialsAndOpensHome() throws Exception {
        enter("33611223344", "secret1");
        // Success shows as the screen finishing. If registration never completes, the wait fails
        // after 5 seconds.
        Host.waitFor(login::isFinishing);

        SipProfile account = phone.getConfig().getAccount(phone.getCurrentAccountId());
        assertEquals("127.0.0.1:5060", account.domain);
        assertEquals("33611223344", account.username);
        // 200 is the SIP OK status, so this shows the registrar accepted the account.
        assertEquals(200, phone.getSipProfileState(account.id).statusCode);
        assertTrue(profile.isLoggedIn());
        assertEquals("33611223344", profile.getUserData().getUsername());
        assertEquals("secret1", profile.getUserData().getPassword());
        assertEquals("Login successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldAndRefusedRegistrationAreShown() {
        enter("33611223344", "");
        // A condition that is always true idles the main looper exactly once, so the posted toast
        // is shown before it is read.
        Host.waitFor(() -> true);
        assertEquals("Enter User Data!", ShadowToast.getTextOfLatestToast());
        // -1 shows that no SIP account was added after the empty password.
        assertEquals(-1, phone.getCurrentAccountId());

        // What the SDK reports when the registrar refuses the account.
        login.onRegistrationFailed(1, 403, "Forbidden");
        // The failure callback is expected to show a dialog whose title is fixed and whose message
        // is status code, dash, then reason.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login failed!", shadowOf(dialog).getTitle().toString());
        assertEquals("403 - Forbidden", shadowOf(dialog).getMessage().toString());
        // A refused registration leaves no login saved and keeps the screen open, so the user can
        // try again.
        assertFalse(profile.isLoggedIn());
        assertFalse(login.isFinishing());
    }
}
