/*
 * Starts the home screen as a signed-in user and checks that each bottom navigation tab changes
 * three things together: the navigation controller's destination, the fragment shown in the nav
 * host and the toolbar title. The three arrays are read with the same index, so an entry added to
 * one must go into the others at the same position.
 */
package com.bellarix.wesyexpress.UI.Home;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.CallLogs.CallLogsFragment;
import com.bellarix.wesyexpress.UI.Home.Contacts.ContactsFragment;
import com.bellarix.wesyexpress.UI.Home.DialPad.DialPadFragment;
import com.bellarix.wesyexpress.UI.Home.Settings.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void bottomNavigationSwitchesScreensAndTitle() {
        // Saves a user and credentials before the activity is built, as activation and login would
        // leave them.
        Host.signIn("33611223344");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavController nav = Navigation.findNavController(home, R.id.home_nav_container);
        BottomNavigationView bottom = home.findViewById(R.id.bottom_navigation);
        Toolbar toolbar = home.findViewById(R.id.home_toolbar);

        int[] items = {R.id.contacts_item, R.id.calls_item, R.id.settings_item, R.id.dialpad_item};
        Class<?>[] screens = {ContactsFragment.class, CallLogsFragment.class, SettingsFragment.class, DialPadFragment.class};
        String[] titles = {"Contacts", "Calls", "Settings", "Dial pad"};

        // The dial pad is shown before any tap, and it is also the last tab tried, so the loop
        // checks that switching back to it works.
        assertEquals(R.id.dialpad_item, nav.getCurrentDestination().getId());
        for (int i = 0; i < items.length; i++) {
            bottom.setSelectedItemId(items[i]);
            // A condition that is already true makes waitFor run the main looper once, so the
            // navigation posted by the selection happens before the checks.
            Host.waitFor(() -> true);
            assertEquals(items[i], nav.getCurrentDestination().getId());
            NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager()
                    .findFragmentById(R.id.home_nav_container);
            // The primary navigation fragment of the host's child manager is the destination now
            // on screen.
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(screens[i], shown.getClass());
            assertEquals(titles[i], toolbar.getTitle().toString());
        }
    }
}
