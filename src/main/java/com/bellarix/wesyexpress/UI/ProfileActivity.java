/*
 * Fills two text views once in onCreate from the userProfile inherited from MainController. A
 * change to the profile afterwards shows only when the screen is created again.
 */
package com.bellarix.wesyexpress.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.Controllers.MainController;

/**
 * Shows the signed-in user: the SIP username and the operator's name.
 */
public class ProfileActivity extends MainController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewWithBackButton(R.layout.activity_profile, this);

        TextView usernameTextView = findViewById(R.id.profile_tv_username);
        TextView operatorTextView = findViewById(R.id.profile_tv_operator);

        // Both values are read without a check, so the screen expects saved credentials and saved
        // operator settings to exist before it opens.
        usernameTextView.setText(userProfile.getUserData().getUsername());
        operatorTextView.setText(userProfile.getUser().getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.optionsItemSelected(item, HomeActivity.class);
    }
}
