/*
 * Robolectric test for the dial pad tab of the home screen, run against the shared back end. The
 * welcome code is accepted first and a user stored, then home opens and shows the balance the back
 * end returns. The test checks that calling with no number starts nothing, and that typed keys
 * build the number and fetch its price. It also checks that delete shortens the number and clears
 * the price, and that calling passes the number to the audio call screen.
 */
package com.bellarix.wesyexpress.UI.Home.DialPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.UserData;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Auth.WelcomeActivity;
import com.bellarix.wesyexpress.UI.Auth.WelcomeActivityCodeTest;
import com.bellarix.wesyexpress.UI.Calls.AudioCallActivity;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPadFragmentTest {

    @ClassRule
    public static final Host.BackEnd backEnd = new Host.BackEnd();

    @Test
    public void keysShowPriceAndCallWithBalanceShown() {
        WelcomeActivity welcome = WelcomeActivityCodeTest.welcome();
        WelcomeActivityCodeTest.activate(welcome);
        // Accepting the code first and then saving the user gives home the state a login would
        // leave.
        UserProfile.shared(welcome).saveUserData(new UserData("33611223344", "secret1"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView number = home.findViewById(R.id.dialpad_tv_number);
        TextView price = home.findViewById(R.id.dialpad_tv_price);
        TextView balance = home.findViewById(R.id.dialpad_tv_balance);
        Host.waitFor(() -> balance.getText().toString().equals("12.50"));

        home.findViewById(R.id.dialpad_iv_call).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        int[] keys = {R.id.dialpad_btn_three, R.id.dialpad_btn_three, R.id.dialpad_btn_one, R.id.dialpad_btn_two,
                R.id.dialpad_btn_three};
        for (int key : keys) home.findViewById(key).performClick();
        home.findViewById(R.id.dialpad_btn_four).performClick();
        // Keys 3, 3, 1, 2, 3 and then 4 give "331234"; the price arrives after typing, so it is
        // awaited rather than read at once.
        assertEquals("331234", number.getText().toString());
        Host.waitFor(() -> price.getText().toString().equals("0.05 EUR"));

        home.findViewById(R.id.dialpad_iv_delete).performClick();
        assertEquals("33123", number.getText().toString());
        // After a delete, the price is cleared rather than kept from the longer number.
        assertEquals("", price.getText().toString());

        home.findViewById(R.id.dialpad_iv_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("33123", call.getStringExtra("phone_key"));
    }
}
