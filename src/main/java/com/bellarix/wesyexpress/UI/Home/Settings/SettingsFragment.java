/*
 * Settings screen that lists entries and acts on taps: profile, online shop (only when a link
 * exists), about us, logout and change code. The SIP phone and the account's registration expiry
 * are read when the view is created. Logout and change code both clear the stored profile and
 * leave registration through logoutSip. Logout then opens the login screen and change code the
 * welcome screen. Of the registration listener callbacks, only onUnRegistered acts: it detaches
 * the listener and opens the login screen.
 */
package com.bellarix.wesyexpress.UI.Home.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Models.Settings;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Auth.LoginActivity;
import com.bellarix.wesyexpress.UI.Auth.WelcomeActivity;
import com.bellarix.wesyexpress.UI.Base.BaseFragment;
import com.bellarix.wesyexpress.UI.ProfileActivity;
import com.bellarix.wesyexpress.UI.WebActivity;
import com.bellarix.wesyexpress.Utilites.Adapters.SettingsRecyclerAdapter;
import com.bellarix.wesyexpress.Utilites.Enums.SettingsItems;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import java.util.ArrayList;

import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnRegistrationListener;

public class SettingsFragment extends BaseFragment implements SettingsRecyclerAdapter.OnSettingsListener, OnRegistrationListener {
    private RecyclerView settingsRecyclerView;
    /**
     * Kept so onSettingsClick can map a tapped position back to its item.
     */
    private ArrayList<Settings> settings;
    private UserProfile mUserProfile;
    private AbtoPhone mAbtoPhone;
    /**
     * Registration expiry of the current account, read once in onCreateView; logoutSip uses it to
     * decide whether to unregister.
     */
    private int accExpire;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsRecyclerView = view.findViewById(R.id.rv_settings);

        mAbtoPhone = ((AbtoApplication) requireActivity().getApplication()).getAbtoPhone();

        mUserProfile = UserProfile.shared(requireContext());

        // The account id is narrowed to int for the config lookup.
        int account = (int) mAbtoPhone.getCurrentAccountId();

        accExpire = mAbtoPhone.getConfig().getAccountExpire(account);

        setupAdapter();

        return view;
    }

    private void setupAdapter() {
        settings = new ArrayList<>();

        settings.add(new Settings(R.drawable.ic_baseline_person_24, SettingsItems.Profile));

        String onlineShopLink = mUserProfile.getUser().getAccount_link();

        // The shop entry is added only when the link is not empty, so each entry after it sits one
        // position lower when it is present.
        if(onlineShopLink != null && !onlineShopLink.isEmpty())
            settings.add(new Settings(R.drawable.ic_shopping_cart_black_24dp, SettingsItems.OnlineShop));

          settings.add(new Settings(R.drawable.ic_info_outline_black_24dp, SettingsItems.AboutUs));

        settings.add(new Settings(R.drawable.ic_baseline_power_settings_new_24, SettingsItems.Logout));

        settings.add(new Settings(R.drawable.ic_baseline_compare_arrows_24, SettingsItems.ChangeCode));

        SettingsRecyclerAdapter settingsRecyclerAdapter = new SettingsRecyclerAdapter(settings, this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(settingsRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        settingsRecyclerView.addItemDecoration(dividerItemDecoration);
        settingsRecyclerView.setHasFixedSize(true);
        settingsRecyclerView.setAdapter(settingsRecyclerAdapter);
    }

    @Override
    public void onSettingsClick(int position) {
        Settings settingsItem = settings.get(position);

        // Switching on the stored item rather than the position keeps taps correct whether or not
        // the shop entry is there.
        switch (settingsItem.getItem())
        {
            case Profile:
                Intent profile = new Intent(requireActivity(), ProfileActivity.class);
                requireContext().startActivity(profile);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case OnlineShop:
                // The username is appended straight onto the link; no separator is added here.
                String onlineShopLink = mUserProfile.getUser().getAccount_link() + mUserProfile.getUserData().getUsername();
                Bundle args = new Bundle();
                args.putString("url", onlineShopLink);

                Intent web = new Intent(requireActivity(), WebActivity.class);
                web.putExtras(args);
                requireContext().startActivity(web);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case AboutUs:
                String aboutUsLink = mUserProfile.getUser().getAbout_us_link();
                openWebsite(aboutUsLink);
                break;

            case ChangeCode:
                // Both exits run logoutSip before starting the next screen.
                logoutSip();
                changeCodeActivities();
                break;

            case Logout:
                logoutSip();
                logoutActivities();
                break;
        }
    }

    /**
     * Clears the stored profile first, then leaves SIP registration. With an expiry of 0 there is
     * nothing to unregister, so only the listener is detached; the caller opens the next screen.
     */
    void logoutSip() {
        mUserProfile.logout();

        if(accExpire == 0)
            mAbtoPhone.setRegistrationStateListener(null);
        else {
            try {
                mAbtoPhone.unregister();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void openWebsite(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    private void logoutActivities() {
        Intent intent = new Intent(requireContext(), LoginActivity.class);
        // CLEAR_TOP removes the activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        requireActivity().startActivity(intent);
    }

    private void changeCodeActivities() {
        Intent intent = new Intent(requireContext(), WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onRegistrationFailed(long accountId, int regStateCode, String regStateDescription) {

    }

    @Override
    public void onRegistered(long accountId) {

    }


    @Override
    public void onUnRegistered(long accountId) {
        // Detaching first stops further registration callbacks from reaching this fragment once it
        // moves on to login.
        mAbtoPhone.setRegistrationStateListener(null);
        logoutActivities();
    }
}
