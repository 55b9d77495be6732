/*
 * Robolectric tests for the phone-number sign-up screen, run against the shared Host.BackEnd class
 * rule. Each test reaches the screen by driving the welcome screen through
 * WelcomeActivityCodeTest's helpers. It then types a number and reads the toast that follows. The
 * static helpers signUp, toastOf and send are reused by VerifyCodeActivityTest. Checks cover the
 * SMS send and the hand-off to verification, each refusal message, and the progress dialog after a
 * network failure.
 */
package com.bellarix.wesyexpress.UI.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.Country;
import com.bellarix.wesyexpress.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @ClassRule
    public static final Host.BackEnd backEnd = new Host.BackEnd();

    /** Welcome with the operator code accepted, then the phone button. */
    static SignUpActivity signUp() {
        WelcomeActivity welcome = WelcomeActivityCodeTest.welcome();
        WelcomeActivityCodeTest.activate(welcome);
        welcome.phoneAction(null);
        return Host.next(welcome);
    }

    /** Runs action and returns the toast it leads to. */
    static String toastOf(Runnable action) {
        // Counts toasts before the action, so the wait ends only when a new toast appears, even if
        // its text equals an earlier one's.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static String send(SignUpActivity signUp, String phone) {
        ((EditText) signUp.findViewById(R.id.signup_et_number)).setText(phone);
        return toastOf(() -> signUp.continueAction(null));
    }

    @Test
    public void phoneGetsSmsAndOpensVerify() {
        SignUpActivity signUp = signUp();
        assertEquals("+33", ((TextView) signUp.findViewById(R.id.signup_tv_code)).getText().toString());
        assertEquals("Message Sent", send(signUp, "612345678"));
        // The server keys codes by prefix plus number: "33" shown as "+33" and "612345678" typed
        // give "33612345678".
        assertNotNull(backEnd.server.lastCode("33612345678"));
        Intent verify = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("33", ((Country) verify.getSerializableExtra("serializable_key")).getPrefix());
        assertEquals("612345678", verify.getStringExtra("phone_key"));
    }

    @Test
    public void refusedPhonesSayWhy() {
        SignUpActivity signUp = signUp();
        assertEquals("Please, Enter your phone", send(signUp, ""));
        assertEquals("number is invalid!", send(signUp, "12"));
        // Three sends of the same number, whose results are not checked, make a fourth send get
        // the limit message.
        for (int i = 0; i < 3; i++) send(signUp, "699887766");
        assertEquals("limit exceeded!", send(signUp, "699887766"));
    }

    @Test
    public void networkErrorClosesTheProgressDialog() throws Exception {
        SignUpActivity signUp = signUp();
        Host.signUpLinkUnreachable();
        send(signUp, "612345678");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
