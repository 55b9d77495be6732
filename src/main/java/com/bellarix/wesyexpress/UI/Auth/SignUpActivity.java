/*
 * Collects a country and a phone number, asks the server through requestService to send a
 * verification message, and then moves on to code entry. The country comes from
 * CountriesActivity's result bundle; with no bundle it is the list entry whose prefix is "33".
 * continueAction joins prefix and number and calls registerRequest with "-1" as the code.
 * requestCompleted treats a reply that starts with a digit as a status code, and anything else as
 * JSON credentials that are saved and passed to loginSip, whose success arrives in onRegistered.
 * country and phone are kept in fields so the asynchronous reply can forward them to
 * VerifyCodeActivity.
 */
package com.bellarix.wesyexpress.UI.Auth;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bellarix.wesyexpress.Models.Country;
import com.bellarix.wesyexpress.Models.UserData;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.Controllers.AuthController;
import com.bellarix.wesyexpress.Utilites.Controllers.ViewController;
import com.bellarix.wesyexpress.Utilites.Enums.Codes;
import com.bellarix.wesyexpress.Utilites.Interfaces.RequestsListener;
import com.bellarix.wesyexpress.Utilites.Tools;

import java.util.ArrayList;

import org.welrivel.sdk.OnRegistrationListener;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AuthController implements ViewController.ActivityLifeCycle, RequestsListener<String>, OnRegistrationListener {
    TextView countryCodeTextView;
    EditText phoneEditText;
    Button continueBtn;

    private Country country;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewWithBackButton(R.layout.activity_sign_up,this);
        activityLifeCycle = this;

        // This screen receives requestStarted, requestCompleted and requestEndedWithError for the
        // requests it sends.
        requestService.setRequestsListener(this);

        countryCodeTextView = findViewById(R.id.signup_tv_code);
        phoneEditText = findViewById(R.id.signup_et_number);
        continueBtn = findViewById(R.id.signup_btn_continue);

        // Registered so that a successful loginSip after a credentials reply reaches onRegistered.
        abtoPhone.setRegistrationStateListener(this);

        countryCodeTextView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the country picker; its choice comes back in the bundle that
                // viewWillAppear reads.
                pushTo(CountriesActivity.class);
            }
        });
    }

    @Override
    public void viewWillAppear() {
       // Runs each time the screen appears, so a country picked in CountriesActivity replaces the
       // current one.
       Bundle bundle = getActivityBundle();

        String code = "+";
        // With no bundle, the first country whose prefix is "33" is chosen and the label reads
        // "+33". If none matches, country is left as it was and the label reads just "+".
        if( bundle == null ){
            ArrayList<Country> countries = Tools.getCountries(myContext);

            // default country prefix
            for (Country country : countries) {
                if(country.getPrefix().equals("33")){
                    this.country = country;
                    code += this.country.getPrefix();
                    break;
                }
           }
        }else {
            Country country = (Country) bundle.getSerializable("serializable_key");
            // A bundle with no country keeps the previous selection, but the label is reset to
            // "+".
            if( country != null ){
                this.country = country;
                code += country.getPrefix();
            }
        }
        countryCodeTextView.setText(code);
    }

    @Override
    public void viewWillDisAppear() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.optionsItemSelected(item,WelcomeActivity.class);
    }

    @Override
    public void onBackPressed() {
        popTo(WelcomeActivity.class);
    }

    public void continueAction(View view) {
        String phone = phoneEditText.getText().toString();
        if( phone.isEmpty() ){
            showMessage("Please, Enter your phone", Toast.LENGTH_LONG);
            return;
        }
        // Stored for requestCompleted, which passes it on to the verify screen.
        this.phone = phone;

        // Nothing is sent until a country has been chosen.
        if(this.country == null){
            return;
        }

        Tools.hideKeyboard(myActivity);

        Bundle bundle = new Bundle();
        bundle.putString("phone_key",phone);

        // No "+" is added. For example, prefix "33" and phone "612345678" give "33612345678".
        String userPhone = country.getPrefix() + phone;
        // VerifyCodeActivity makes this same call with the typed code in place of "-1".
        requestService.registerRequest(country,userPhone,"-1");
    }

    @Override
    public void requestStarted() {
        showDialogMessage("Sending...");
    }

    @Override
    public void requestCompleted(String response) {
       hideDialog();

       // A reply starting with a digit is a status code. "201" becomes "e201" and selects
       // Codes.e201. A number with no matching constant makes valueOf throw, which the catch below
       // turns into a toast.
       if( Character.isDigit(response.charAt(0)) ){
           try {
               String string = "e" + response;
               switch (Codes.valueOf(string)) {
                   case e400:
                       Tools.print("bad request");
                       break;
                   case e405:
                       Tools.print("incorrect code!");
                       break;
                   case e403:
                       showMessage("limit exceeded!", Toast.LENGTH_SHORT);
                       Tools.print("limit exceeded!");
                       break;
                   case e414:
                       showMessage("number is invalid!", Toast.LENGTH_SHORT);
                       Tools.print("number is invalid!");
                       break;
                   // Only 201 moves on. It passes the stored country and phone under the keys
                   // VerifyCodeActivity reads.
                   case e201:
                       showMessage("Message Sent", Toast.LENGTH_LONG);

                       Bundle bundle = new Bundle();
                       bundle.putSerializable("serializable_key", country);
                       bundle.putString("phone_key", phone);

                       pushTo(VerifyCodeActivity.class, bundle);
                       break;
               }
           } catch (Exception e) {
               Tools.print(e.getMessage());
               showMessage("Something went wrong!", Toast.LENGTH_SHORT);
           }
       }else{

           // Any other reply is parsed as JSON with the login under "l" and the password under
           // "p". A missing key throws JSONException.
           try {
               JSONObject jsonObject = new JSONObject(response);
               String login = jsonObject.getString("l");
               String password = jsonObject.getString("p");

               UserData userData = new UserData(login,password);
               userProfile.saveUserData(userData);

               // The credentials are saved before loginSip, which reports success through
               // onRegistered.
               loginSip(login, password);
           } catch (JSONException e) {
               Tools.print(e.getMessage());
               showMessage("Something went wrong!", Toast.LENGTH_SHORT);
           }
       }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        hideDialog();
        showMessage(error.getMessage(),Toast.LENGTH_LONG);
    }

    @Override
    public void onRegistered(long accountId) {
        hideDialog();
        // Detached before leaving, so later registration events do not reach this finishing
        // screen.
        abtoPhone.setRegistrationStateListener(null);
        presentActivity(HomeActivity.class);
        finish();
    }
}
