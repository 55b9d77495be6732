/*
 * Robolectric test for the call log tab of the home screen. Calls are made through the real call
 * screen under two signed-in users, then the tab is opened and its list laid out by hand so that
 * rows exist. Only the current user's call must appear, named from the saved contacts, dated today
 * and shown with the outgoing icon. A click on that row must redial the number.
 */
package com.bellarix.wesyexpress.UI.Home.CallLogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;
import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Calls.AudioCallActivity;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallLogsFragmentTest {

    private static void callFromCallScreen(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCallActivity.class)
                .putExtra("phone_key", number);
        // Opening the call screen and hanging up at once is enough to leave a call log row for the
        // signed-in user.
        Robolectric.buildActivity(AudioCallActivity.class, intent).setup().get().hungUp(null);
    }

    @Test
    public void listsSignedInUsersCallsAndRedials() {
        // A saved contact with number 0611 lets the log row show a name instead of the number.
        UkVoipDatabse.getInstance(RuntimeEnvironment.getApplication()).getContacts()
                .insertAll(Collections.singletonList(new Contact("Alice0611", "Alice", "0611")));
        Host.signIn("33699999999");
        callFromCallScreen("0699");
        Host.signIn("33611223344");
        callFromCallScreen("0611");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.calls_item);
        Host.waitFor(() -> true);
        RecyclerView list = home.findViewById(R.id.rv_calls);
        // Measuring, then laying out at a fixed 480 by 2000 size, makes the RecyclerView bind its
        // rows, so view holders can be fetched by position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // One row only: the call made while the other user was signed in is filtered out.
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Alice", ((TextView) row.itemView.findViewById(R.id.tv_calls_name)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
                ((TextView) row.itemView.findViewById(R.id.tv_calls_date)).getText().toString());
        ImageView icon = row.itemView.findViewById(R.id.iv_calls_icon);
        assertEquals(R.drawable.ic_outgoing_call, shadowOf(icon.getDrawable()).getCreatedFromResId());

        row.itemView.performClick();
        Intent redial = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), redial.getComponent().getClassName());
        assertEquals("0611", redial.getStringExtra("phone_key"));
    }
}
