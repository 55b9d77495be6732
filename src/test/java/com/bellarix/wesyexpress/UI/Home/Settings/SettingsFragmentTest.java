/*
 * Opens the Settings tab of the home screen as a signed-in user, taps its rows, and checks the
 * intent each row starts and what it leaves in the profile. openSettings builds the activity and
 * waits until the list has one laid-out child per adapter item, because titles and tap read the
 * visible children by position. The profile is fetched after signIn in setUp, and each test reads
 * the saved sign-in state through it.
 */
package com.bellarix.wesyexpress.UI.Home.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.User;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Auth.LoginActivity;
import com.bellarix.wesyexpress.UI.Auth.WelcomeActivity;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.UI.ProfileActivity;
import com.bellarix.wesyexpress.UI.WebActivity;
import com.bellarix.wesyexpress.Utilites.UserProfile;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private HomeActivity home;
    private RecyclerView rows;
    private UserProfile profile;

    @Before
    public void signIn() {
        Host.signIn("33611223344");
        profile = UserProfile.shared(RuntimeEnvironment.getApplication());
    }

    /** Home → Settings tab, rows laid out. */
    private void openSettings() {
        // Each test builds its own activity after it has changed the profile, so the rows reflect
        // that test's settings.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.settings_item);
        // The tab switch takes effect when the main looper runs, so the fragment's list is absent
        // until then.
        Host.waitFor(() -> home.findViewById(R.id.rv_settings) != null);
        rows = home.findViewById(R.id.rv_settings);
        // With fewer children than items, titles would miss rows and tap could look up a row that
        // is not there.
        Host.waitFor(() -> rows.getChildCount() == rows.getAdapter().getItemCount());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_settings_title)).getText().toString());
        }
        return titles;
    }

    /** Taps a row and returns the intent it started. */
    private Intent tap(String title) {
        // Rows are found by their shown title, so a change in row order does not break the tests;
        // an unknown title gives index -1, and getChildAt then returns null.
        rows.getChildAt(titles().indexOf(title)).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads only the
        // activity started by that tap.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void rowsOpenProfileOnlineShopAndAboutUs() {
        User user = profile.getUser();
        // An account link makes the Online Shop row appear; the logout test sets none and checks
        // that the row is absent.
        user.setAccount_link("http://127.0.0.1:8642/account/");
        user.setAbout_us_link("http://127.0.0.1:8642/about");
        profile.saveUser(user);
        openSettings();

        assertEquals(Arrays.asList("Profile", "Online Shop", "About Us", "Logout", "Change Code"), titles());
        assertEquals(ProfileActivity.class.getName(), tap("Profile").getComponent().getClassName());
        Intent web = tap("Online Shop");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets the account link followed directly by the username, with nothing
        // added between them, so the link set above carries its own trailing slash.
        assertEquals("http://127.0.0.1:8642/account/33611223344", web.getStringExtra("url"));
        Intent about = tap("About Us");
        // About Us leaves the app: it starts an ACTION_VIEW intent with the link as data instead
        // of the in-app web screen.
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://127.0.0.1:8642/about", about.getDataString());
    }

    @Test
    public void logoutUnregistersAndOpensLogin() throws Exception {
        // What login leaves: the account registered with the SDK.
        AbtoPhone phone = ((AbtoApplication) RuntimeEnvironment.getApplication()).getAbtoPhone();
        // The phone must be active before an account is added; adding and registering it here
        // recreates the state that login leaves.
        Host.waitFor(phone::isActive);
        phone.getConfig().addAccount("127.0.0.1:5060", "", "33611223344", "secret1", null, "", 300, false);
        phone.register();
        long account = phone.getCurrentAccountId();
        // A 200 registration status means there is a registered account for Logout to undo.
        Host.waitFor(() -> {
            try { return phone.getSipProfileState(account).statusCode == 200; }
            catch (Exception e) { throw new AssertionError(e); }
        });
        openSettings();
        assertFalse(titles().contains("Online Shop"));

        Intent next = tap("Logout");
        // Unregistering finishes later on the looper; -1 is the account id the phone reports when
        // no account is current.
        Host.waitFor(() -> phone.getCurrentAccountId() == -1);
        assertFalse(profile.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changeCodeLogsOutToWelcome() {
        openSettings();
        Intent next = tap("Change Code");
        // Change Code clears the sign-in as Logout does, but the next screen is the welcome screen
        // instead of login.
        assertFalse(profile.isLoggedIn());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
