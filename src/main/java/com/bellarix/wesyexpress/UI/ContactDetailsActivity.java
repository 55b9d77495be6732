/*
 * A detail screen that reads a Contact from the activity bundle and shows its name and mobile. On
 * the call action it passes that same Contact on to AudioCallActivity. The toolbar option is
 * handed to MainController together with HomeActivity.
 */
package com.bellarix.wesyexpress.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Calls.AudioCallActivity;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.Controllers.MainController;

/**
 * Shows the Contact passed under "serializable_key" and calls it.
 */
public class ContactDetailsActivity extends MainController {
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewWithBackButton(R.layout.activity_contact_details, this);

        // If the bundle or its Contact is absent, the text views keep their layout values and
        // callAction returns without starting anything.
        Bundle bundle = getActivityBundle();
        if (bundle != null) {
            // The Contact arrives without its photo, because the image field is transient and is
            // dropped when serialized.
            contact = (Contact) bundle.getSerializable(KEY_Serializable);
        }

        if (contact != null) {
            ((TextView) findViewById(R.id.contact_details_tv_name)).setText(contact.getName());
            ((TextView) findViewById(R.id.contact_details_tv_mobile)).setText(contact.getMobile());
        }
    }

    public void callAction(View view) {
        // This guard keeps a screen opened with no Contact from starting a call screen with an
        // empty bundle.
        if (contact == null) {
            return;
        }
        // AudioCallActivity reads the Contact under the same key and dials its mobile.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_Serializable, contact);
        pushTo(AudioCallActivity.class, bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.optionsItemSelected(item, HomeActivity.class);
    }
}
