/*
 * Checks the four-digit code sent to the user's phone. When the server answers with credentials,
 * it saves them and registers with the SIP phone. viewWillAppear reads the country and phone
 * passed by SignUpActivity. activateAction joins the four single-digit fields and sends them with
 * the full number through requestService.registerRequest, while resendCodeAction repeats the
 * first-step request with "-1". Replies come to requestCompleted: a reply starting with a digit is
 * a status code, and anything else is JSON login data passed to loginSip. The phone's onRegistered
 * then opens HomeActivity.
 */
package com.bellarix.wesyexpress.UI.Auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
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

import org.welrivel.sdk.OnRegistrationListener;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeActivity extends AuthController implements ViewController.ActivityLifeCycle, RequestsListener<String>, OnRegistrationListener {

    /**
     * Set only when the incoming bundle has both values; resendCodeAction and activateAction
     * rebuild the full number from them.
     */
    private String phone;
    private Country country;

    private EditText firstEditText,
            secondEditText,
            thirdEditText,
            fourthEditText;
    private TextView phoneTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewWithBackButton(R.layout.activity_verify_code,this);
        activityLifeCycle = this;

        // Registered so that the loginSip call in requestCompleted reports success to
        // onRegistered.
        abtoPhone.setRegistrationStateListener(this);

        firstEditText = findViewById(R.id.verify_code_first_et);
        secondEditText = findViewById(R.id.verify_code_second_et);
        thirdEditText = findViewById(R.id.verify_code_third_et);
        fourthEditText = findViewById(R.id.verify_code_fourth_et);
        phoneTextView = findViewById(R.id.verify_code_phone_tv);

        // Makes this screen the receiver for the results of its verify and resend requests.
        requestService.setRequestsListener(this);

        setEditTextListeners();
    }

    @Override
    public void viewWillAppear() {
        // The bundle is used without a null check, so this screen expects to be opened with one.
        Bundle bundle = getActivityBundle();
        Country country = (Country) bundle.getSerializable("serializable_key");
        String phone = bundle.getString("phone_key");

        // If either value is missing, the fields keep their earlier values and the phone label is
        // not updated.
        if( phone == null || phone.isEmpty() || country == null ){
            return;
        }
        this.country = country;
        this.phone = phone;

        // For example, prefix "33" and phone "612345678" display as "33612345678".
        phone = country.getPrefix() + phone;
        phoneTextView.setText(phone);
    }

    @Override
    public void viewWillDisAppear() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back button returns to SignUpActivity.
        return super.optionsItemSelected(item,SignUpActivity.class);
    }

    public void resendCodeAction(View view) {

        // This is the same request SignUpActivity sends first. A 201 reply here only shows
        // "Message Sent" and stays on this screen.
        String userPhone = country.getPrefix() + phone;
        requestService.registerRequest(country,userPhone,"-1");
    }

    public void activateAction(View view) {
        // Each field adds one digit, so 1, 2, 3 and 4 give "1234". If the joined length is not
        // exactly 4, for example because a field is empty, nothing is sent.
        String code = "";
        code += firstEditText.getText().toString();
        code += secondEditText.getText().toString();
        code += thirdEditText.getText().toString();
        code += fourthEditText.getText().toString();

        if(code.length() != 4){
            return;
        }

        String userPhone = country.getPrefix() + phone;
        requestService.registerRequest(country,userPhone,code);
    }

    // moves focus to the next digit field as each one is filled
    private void setEditTextListeners(){
        // Focus starts on the first field, and the keyboard opens only if that focus request took
        // effect.
        firstEditText.requestFocus();
        if(firstEditText.isFocused()){
            Tools.showKeyboard(myActivity);
        }

        firstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // When the field reaches one character, focus moves to the next field. Deleting a
                // digit does not move focus back.
                if( editable.toString().length() == 1){
                    secondEditText.requestFocus();
                }
            }
        });

        secondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if( editable.toString().length() == 1 )
                    thirdEditText.requestFocus();
            }
        });

        thirdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if( editable.toString().length() == 1 )
                    fourthEditText.requestFocus();
            }
        });

        fourthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // When the last field is filled, the keyboard closes and the user presses
                // activate.
                if( editable.toString().length() == 1 ){
                   Tools.hideKeyboard(myActivity);
                }
            }
        });
    }

    @Override
    public void requestStarted() {
        showDialogMessage("Verifying...");
    }

    @Override
    public void requestCompleted(String response) {
        hideDialog();

        // This uses the same scheme as the sign-up screen: "405" becomes e405 and shows "incorrect
        // code". A number with no Codes constant is caught below.
        if( Character.isDigit(response.charAt(0)) ){
            try {
                String string = "e" + response;
                switch (Codes.valueOf(string)) {
                    case e400:
                        Tools.print("bad request");
                        break;
                    case e405:
                        showMessage("incorrect code",Toast.LENGTH_LONG);
                        Tools.print("incorrect code!");
                        break;
                    case e403:
                        showMessage("limit exceeded",Toast.LENGTH_LONG);
                        Tools.print("limit exceeded!");
                        break;
                    case e414:
                        Tools.print("number is invalid!");
                        break;
                    // 201 answers a resend, so unlike on the sign-up screen it opens no new
                    // screen.
                    case e201:
                        showMessage("Message Sent", Toast.LENGTH_LONG);
                        break;
                }
            } catch (Exception e) {
                Tools.print(e.getMessage());
                showMessage("Something went wrong!", Toast.LENGTH_SHORT);
            }
        }else{
            // JSON with "l" and "p" means the code was accepted. The credentials are saved before
            // loginSip, so they are stored even if registration later fails.
            try {
                JSONObject jsonObject = new JSONObject(response);
                String login = jsonObject.getString("l");
                String password = jsonObject.getString("p");

                UserData userData = new UserData(login,password);
                userProfile.saveUserData(userData);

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

    @Override
    public void onBackPressed() {
        // Back goes to SignUpActivity through popTo rather than the default stack.
        popTo(SignUpActivity.class);
    }
}
