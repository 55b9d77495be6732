/*
 * Base activity that wires each screen to the shared App, RequestService, UserProfile and SIP
 * phone in setupView, which subclasses must call before onResume uses those fields. On each resume
 * it routes by login state and by the direct superclass: logged-in AuthController screens jump to
 * Home, MainController screens re-register SIP, and logged-out MainController screens return to
 * Welcome. It also builds intents for navigation, shows toasts and a reusable progress dialog, and
 * logs out by unregistering SIP and clearing back to Welcome.
 */
package com.bellarix.wesyexpress.Utilites.Controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bellarix.wesyexpress.API.RequestService;
import com.bellarix.wesyexpress.Models.User;
import com.bellarix.wesyexpress.Models.UserData;
import com.bellarix.wesyexpress.UI.Auth.WelcomeActivity;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.Interfaces.Constants;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.sdk.OnRegistrationListener;

public abstract class ViewController extends AppCompatActivity implements Constants, OnRegistrationListener {

    protected Activity myActivity;
    protected Context myContext;
    protected RequestService requestService;
    protected UserProfile userProfile;
    /**
     * Set from App.shared, not from getApplication().
     */
    protected App app;
    protected AbtoPhone abtoPhone;
    protected ActivityLifeCycle activityLifeCycle;
    protected ActionBar actionBar;
    protected ProgressDialog dialog;
    /**
     * Expiry of the current SIP account, read once in setupView; logoutSip treats zero as having
     * nothing to unregister.
     */
    protected int accExpire;
    /**
     * Holds the intent built last by setActivityIntent; presentActivity fills it and then starts
     * it.
     */
    private Intent intent;

    // ==========================================
    // MARK: FORGROUND MANAGER Function
    @Override
    protected void onPause() {
        super.onPause();
        app.onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState.IN_BACKGROUND);
        if (activityLifeCycle != null) {
            activityLifeCycle.viewWillDisAppear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState.IN_FOREGROUND);
        if (userProfile.isLoggedIn()) {
            // getSuperclass matches only direct subclasses, so a class two levels below
            // AuthController or MainController takes neither branch.
            if (myActivity.getClass().getSuperclass() == AuthController.class) {
                presentActivity(HomeActivity.class);
                myActivity.finish();
            }
            else if (myActivity.getClass().getSuperclass() == MainController.class) {
                UserData user = userProfile.getUserData();
                // SIP registration is repeated on every resume of a main screen.
                loginSip(user.getUsername(), user.getPassword());
            }
        }
        else {
            if (myActivity.getClass().getSuperclass() == MainController.class) {
                presentActivity(WelcomeActivity.class);
                myActivity.finish();
            }
        }
        // Runs after the routing above, including when this activity has just called finish.
        if (activityLifeCycle != null) {
            activityLifeCycle.viewWillAppear();
        }
    }

    // ==========================================
    // MARK: Setup View Controller
    protected void setupView(int layout_id, Context context){
        // The layout is set before setupView, which then looks up the support action bar.
        super.setContentView(layout_id);
        setupView(context);
    }

    protected void setupView(Context context) {
        // The context must be the activity itself, because it is cast to Activity.
        myActivity = (Activity) context;
        myContext = context;
        app = App.shared(myContext);
        requestService = RequestService.shared(myContext);
        userProfile = UserProfile.shared(myContext);
        abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
        long accountID = abtoPhone.getCurrentAccountId();
        // The current account id is a long and is narrowed to int for the expiry lookup.
        accExpire = abtoPhone.getConfig().getAccountExpire((int)accountID);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title comes from the class name, for example HomeActivity gives "Home".
            actionBar.setTitle(getClassName(context));
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    // ==========================================
    // MARK: - Login Functions

    // Registers the SIP account using the server stored in the user profile
    protected void loginSip(String username, String password) {
        User user = userProfile.getUser();
        // When either the IP or the port is empty, nothing is registered and no error is reported.
        if (!user.getSip_ip().isEmpty() && !user.getSip_port().isEmpty()) {
            String realm = user.getSip_ip() + ":" + user.getSip_port();
            abtoPhone.getConfig().setSignallingTransport(AbtoPhoneCfg.SignalingTransportType.UDP);
            abtoPhone.getConfig().addAccount(realm, "", username, password,
                    null, "", 300, false);
            try { abtoPhone.register(); }
            catch (RemoteException e) { e.printStackTrace(); }
        }
    }

    protected void logoutSip() {
        // The profile is logged out before any SIP step, whatever the result of unregistering.
        userProfile.logout();
        if (accExpire == 0) {
            // With zero expiry, onUnRegistered is called directly with account 0, which clears the
            // listener and goes to Welcome.
            onUnRegistered(0);
        }
        else {
            try {
                abtoPhone.unregister();
                // The app goes to Welcome right after the unregister call and does not wait for a
                // callback; the catch below leads to the same screen.
                logoutActivities();
            }
            catch (RemoteException e) {
                e.printStackTrace();
                logoutActivities();
            }
        }
    }


    // ==========================================
    // MARK: Intent Functions

    protected void presentActivity(Class<?> cls) {
        setActivityIntent(cls);
        startIntent(intent);
    }


    protected void presentActivity(Class<?> cls, Bundle bundle) {
        setActivityIntent(cls);
        intent.putExtras(bundle);
        startIntent(intent);
    }

    protected void startIntent(Intent intent) {
        if (intent != null) {
            startActivity(intent);
        }
    }


    protected Bundle getActivityBundle() {
        // Intent.getExtras returns null when the intent carries no extras.
        return getActivityIntent().getExtras();
    }

    private Intent getActivityIntent() {
        return myActivity.getIntent();
    }

    private void setActivityIntent(Class<?> cls) {
        intent = new Intent(myContext, cls);
    }


    // ==========================================
    // MARK: - Tools Function

    protected String getClassName(Context context) {
        String cls = context.getClass().getSimpleName();
        // replace removes every "Activity", so ActivityLogActivity gives "Log".
        if (cls.contains("Activity")) cls = cls.replace("Activity", "");
        return cls;
    }

    // Show message with Toast style
    protected void showMessage(String message, int time) {
        // time is passed to Toast as its duration, such as Toast.LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(myContext, message, time).show();
    }

    // Show message with Dialog style
    protected void showDialogMessage(String message) {
        // The dialog is created once and shows the latest message.
        if (dialog == null) {
            dialog = new ProgressDialog(myContext);
            // Not cancelable, so the user cannot dismiss it; only hideDialog closes it.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    protected void hideDialog() {
        if (dialog != null) {
            // Dismissing keeps the object, so the next showDialogMessage reuses it.
            dialog.dismiss();
        }
    }

    private void logoutActivities() {
        Intent intent = new Intent(myContext, WelcomeActivity.class);
        // With CLEAR_TOP, an existing Welcome in the task is brought forward and the activities
        // above it are removed; otherwise a new Welcome starts on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent(intent);
    }

    @Override
    public void onRegistered(long account) {

    }

    @Override
    public void onRegistrationFailed(long account, int statusCode, String statusText) {

    }

    @Override
    public void onUnRegistered(long account) {
        // The registration listener is cleared before leaving, so it receives no further
        // callbacks.
        abtoPhone.setRegistrationStateListener(null);
        logoutActivities();
    }


    // ==========================================
    public interface ActivityLifeCycle {
        /**
         * Called from onResume after login routing; viewWillDisAppear is called from onPause.
         */
        public void viewWillAppear();
        public void viewWillDisAppear();

    }
}
