/*
 * Signs in with a typed username and password by registering them with the SIP phone taken from
 * the application object. onCreate makes this screen the phone's registration listener. login
 * checks both fields, shows a progress dialog and calls loginSip; the phone then calls back
 * onRegistered or onRegistrationFailed. On success the credentials are saved to userProfile and
 * HomeActivity replaces this screen. On failure an alert shows the status code and text.
 */
package com.bellarix.wesyexpress.UI.Auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bellarix.wesyexpress.Models.UserData;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.Controllers.AuthController;
import com.bellarix.wesyexpress.Utilites.Controllers.ViewController;
import com.bellarix.wesyexpress.Utilites.Tools;

import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.OnRegistrationListener;
import org.welrivel.utils.Log;

public class LoginActivity extends AuthController implements ViewController.ActivityLifeCycle, OnRegistrationListener {
    private EditText usernameEditText,
            passwordEditText;
    private TextView operatorNameTextView;
    private ImageView operatorImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewWithBackButton(R.layout.activity_login, this);
        activityLifeCycle = this;

        // This must run before setRegistrationStateListener below. It casts the application
        // object, so the app's Application class has to be an AbtoApplication.
        abtoPhone = ((AbtoApplication)LoginActivity.this.getApplication()).getAbtoPhone();

        usernameEditText = findViewById(R.id.login_et_username);
        passwordEditText = findViewById(R.id.login_et_password);

        operatorNameTextView = findViewById(R.id.tv_op_name);
        operatorImageView = findViewById(R.id.iv_operatorImage);

        abtoPhone.setRegistrationStateListener(this);
    }

    @Override
    public void viewWillAppear() {
        // The stored operator's name and image are shown only when both are non-empty; otherwise
        // the layout's defaults stay.
        String opName = userProfile.getUser().getName();
        String opImage = userProfile.getUser().getImage();

        if ( ! opName.isEmpty() && ! opImage.isEmpty()) {
            operatorNameTextView.setText(opName);
            Glide.with(this).load(opImage).fitCenter().into(operatorImageView);
        }
    }

    @Override
    public void viewWillDisAppear() {

    }

    /**
     * Public and taking a View so it can act as a view click handler; it only forwards to login.
     */
    public void loginAction(View view) {
        login();
    }

    private void login(){
        // Both fields are required. If either is blank, only a toast appears and nothing is sent.
        if(
                usernameEditText.getText().toString().isEmpty() ||
                        passwordEditText.getText().toString().isEmpty()
        ){
            showMessage("Enter User Data!",Toast.LENGTH_LONG);
        }else{
            Tools.hideKeyboard(myActivity);
            // show dialog
            showDialogMessage("Logging in...");

            // The result arrives later in onRegistered or onRegistrationFailed, and each of these
            // closes the progress dialog.
            loginSip(usernameEditText.getText().toString(),passwordEditText.getText().toString());
        }
    }

    @Override
    public void onRegistrationFailed(long accountId, int statusCode, String statusText) {
        // The null check covers the case where no progress dialog was ever created in the base
        // controller.
        if (dialog != null){
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Login failed!");
        // For example, status 403 with text "Forbidden" shows "403 - Forbidden".
        builder.setMessage(statusCode + " - " + statusText);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onRegistered(long accountId) {
        hideDialog();

        // Detached before leaving, so later registration events do not reach a finishing screen.
        abtoPhone.setRegistrationStateListener(null);

        // The saved credentials are whatever the fields hold when registration succeeds.
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        UserData userData = new UserData(username,password);
        userProfile.saveUserData(userData);
        showMessage("Login successfully", Toast.LENGTH_LONG);
        presentActivity(HomeActivity.class);
        // finish removes this screen, so pressing back on Home does not return here.
        finish();
    }

    @Override
    public void onUnRegistered(long accountId) {
        // Only logs and shows a toast. The listener stays attached and the screen does not change.
        Log.e(this.toString(), "log succ acc = " + accountId);
        Toast.makeText(LoginActivity.this, "LoginActivity::onUnRegistered", Toast.LENGTH_LONG).show();
    }

    /**
     * However the screen is left, the phone drops it as its registration listener.
     */
    @Override
    protected void onDestroy() {
        abtoPhone.setRegistrationStateListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.optionsItemSelected(item,WelcomeActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to WelcomeActivity through popTo, whatever the back stack holds.
        popTo(WelcomeActivity.class);
    }
}
