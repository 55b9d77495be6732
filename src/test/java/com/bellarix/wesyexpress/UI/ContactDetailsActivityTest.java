/*
 * Robolectric test for the contact details screen, opened with a Contact under serializable_key
 * while a user is signed in. It checks the name and number shown. It then checks that the call
 * action opens the audio call screen with the same contact, and that this screen displays the
 * contact's name rather than the number.
 */
package com.bellarix.wesyexpress.UI;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Calls.AudioCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsActivityTest {

    @Test
    public void showsContactAndCallsIt() {
        Host.signIn("33611223344");
        // The Contact's second argument is the display name and its third the mobile number, as
        // the assertions below read them; the first isn't read here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("serializable_key", new Contact("Alice0611", "Alice", "0611"));
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        assertEquals("Alice", ((TextView) details.findViewById(R.id.contact_details_tv_name)).getText().toString());
        assertEquals("0611", ((TextView) details.findViewById(R.id.contact_details_tv_mobile)).getText().toString());

        details.callAction(null);
        AudioCallActivity call = Host.next(details);
        assertEquals("0611", ((Contact) call.getIntent().getSerializableExtra("serializable_key")).getMobile());
        assertEquals("Alice", ((TextView) call.findViewById(R.id.audio_call_tv_name)).getText().toString());
    }
}
