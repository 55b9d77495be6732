/*
 * Opening auth screen. It shows an animated image, takes an access code and sends it with its own
 * RequestService, and links to phone sign-up and to login. A reply whose message is exactly
 * "success" saves the typed code to userProfile and opens LoginActivity. An error reply shows a
 * fixed message instead.
 */
package com.bellarix.wesyexpress.UI.Auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bellarix.wesyexpress.API.RequestService;
import com.bellarix.wesyexpress.Models.CodeResponse;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.Utilites.Controllers.AuthController;
import com.bellarix.wesyexpress.Utilites.Controllers.ViewController;
import com.bellarix.wesyexpress.Utilites.Interfaces.RequestsListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class WelcomeActivity extends AuthController implements ViewController.ActivityLifeCycle, RequestsListener<CodeResponse> {
    /**
     * This field hides the inherited requestService used by the other screens. It is filled from
     * RequestService.shared in onCreate.
     */
    private RequestService requestService;
    private EditText codeEditText;
    private ImageView appImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView(R.layout.activity_welcome,this);
        activityLifeCycle = this;

        appImageView = findViewById(R.id.welcome_iv_app);
        codeEditText = findViewById(R.id.edit_text_code);

        requestService = RequestService.shared(this);
        // Makes this screen the listener, so the code request's results come to the three
        // callbacks at the end of the class.
        requestService.setRequestsListener(this);
    }

    @Override
    public void viewWillAppear() {
        // Reloaded each time the screen appears, and scaled by Glide to fit the view.
        Glide.with(this).load("https://media.giphy.com/media/5hgMcnAkBVcARGsGWu/giphy.gif").fitCenter().into(appImageView);
    }

    @Override
    public void viewWillDisAppear() {

    }

    public void activateAction(View view) {
        // A blank code shows a prompt instead of sending a request.
        if( ! codeEditText.getText().toString().isEmpty() ){
            requestService.codeRequest(codeEditText.getText().toString());
        }else {
            showMessage("Please, Enter your code!", Toast.LENGTH_LONG);
        }
    }

    public void phoneAction(View view) {
        pushTo(SignUpActivity.class);
    }

    public void loginAction(View view) {
        pushTo(LoginActivity.class);
    }

    private void loadImagePreview(final String imageUrl){
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());

                    appImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            appImageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // send the app to the home screen instead of going back
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    public void requestStarted() {
        super.showDialogMessage("Sending code request...");
    }

    public void requestCompleted(CodeResponse codeResponse) {
        super.hideDialog();
        // Only the exact message "success" moves on. Any other message just closes the dialog and
        // leaves the user here.
        if( codeResponse.getMessage().equals("success") ){
            // The code is read from the field again at reply time, so what is saved is the field's
            // current text.
            userProfile.saveCode(codeEditText.getText().toString());
            pushTo(LoginActivity.class);
        }
    }

    public void requestEndedWithError(VolleyError error) {
        super.hideDialog();
        // Every error is reported as a wrong code, whatever the actual error was.
        showMessage("Wrong code, call the support",Toast.LENGTH_LONG);
    }
}
