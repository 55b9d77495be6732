/*
 * Robolectric tests for the four-box SMS code screen, reached by sending a number through
 * SignUpActivityTest's helpers. Each test uses its own number, so codes recorded by the shared
 * back end don't mix. The code the back end last sent for prefix plus number is typed one digit
 * per box. Tests check that focus moves on, that sign-in opens home and stores the user, that
 * short and wrong codes are refused, that a code can be resent, and that the progress dialog
 * closes after a network failure.
 */
package com.bellarix.wesyexpress.UI.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    @ClassRule
    public static final Host.BackEnd backEnd = new Host.BackEnd();

    private VerifyCodeActivity verify(String phone) {
        SignUpActivity signUp = SignUpActivityTest.signUp();
        SignUpActivityTest.send(signUp, phone);
        return Host.next(signUp);
    }

    /**
     * Boxes in typing order, first to fourth, which the tests index 0 to 3.
     */
    private EditText[] fields(VerifyCodeActivity verify) {
        return new EditText[] {verify.findViewById(R.id.verify_code_first_et), verify.findViewById(R.id.verify_code_second_et),
                verify.findViewById(R.id.verify_code_third_et), verify.findViewById(R.id.verify_code_fourth_et)};
    }

    @Test
    public void smsCodeSignsInToHome() {
        VerifyCodeActivity verify = verify("611112222");
        EditText[] fields = fields(verify);
        String code = backEnd.server.lastCode("33611112222");
        for (int i = 0; i < 4; i++) {
            fields[i].setText(code.substring(i, i + 1));
            // Filling a box must move focus to the next one; the last box has none to pass to.
            if (i < 3) assertTrue(fields[i + 1].isFocused());
        }
        verify.activateAction(null);
        Host.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        UserProfile profile = UserProfile.shared(verify);
        assertTrue(profile.isLoggedIn());
        assertEquals("33611112222", profile.getUserData().getUsername());
    }

    @Test
    public void shortWrongAndResentCodes() {
        VerifyCodeActivity verify = verify("633334444");
        EditText[] fields = fields(verify);
        String code = backEnd.server.lastCode("33633334444");
        fields[0].setText("1");
        int dialogs = ShadowDialog.getShownDialogs().size();
        verify.activateAction(null);
        // With only one box filled, no dialog is shown, so the shown-dialog count stays the same.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        for (int i = 0; i < 4; i++) {
            // Shifts each digit by one modulo 10 so every box is wrong: a code 4729 becomes 5830,
            // and a 9 wraps to 0.
            fields[i].setText(String.valueOf((code.charAt(i) - '0' + 1) % 10));
        }
        assertEquals("incorrect code", SignUpActivityTest.toastOf(() -> verify.activateAction(null)));
        assertEquals("Message Sent", SignUpActivityTest.toastOf(() -> verify.resendCodeAction(null)));
    }

    @Test
    public void networkErrorClosesTheProgressDialog() throws Exception {
        VerifyCodeActivity verify = verify("644445555");
        Host.signUpLinkUnreachable();
        // Any four digits are enough to reach the network step once the link is down.
        for (EditText field : fields(verify)) field.setText("1");
        SignUpActivityTest.toastOf(() -> verify.activateAction(null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
