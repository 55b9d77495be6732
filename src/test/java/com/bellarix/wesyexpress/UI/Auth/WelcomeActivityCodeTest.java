/*
 * Robolectric tests for the welcome screen's operator code entry. The helpers welcome and activate
 * are also the starting steps of the sign-up, verification and dial pad tests. activate types the
 * code the shared back end accepts and waits for the screen the welcome screen starts next. Tests
 * check that the accepted code opens login showing the operator name, and the messages for an
 * empty and a refused code.
 */
package com.bellarix.wesyexpress.UI.Auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityCodeTest {

    @ClassRule
    public static final Host.BackEnd backEnd = new Host.BackEnd();

    /** A fresh Welcome screen with the operator code typed and activated; the screen it opened. */
    public static Intent activate(WelcomeActivity welcome) {
        ((EditText) welcome.findViewById(R.id.edit_text_code)).setText("1234");
        welcome.activateAction(null);
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can't assign
        // a local variable.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        return next[0];
    }

    public static WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void codeOpensLoginWithOperatorName() {
        Intent next = activate(welcome());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Demo Telecom", ((TextView) login.findViewById(R.id.tv_op_name)).getText().toString());
    }

    @Test
    public void emptyOrRefusedCodeShowsMessage() {
        WelcomeActivity welcome = welcome();
        welcome.activateAction(null);
        // The empty case is checked at once with no wait, while the refused code's message is
        // awaited below.
        assertEquals("Please, Enter your code!", ShadowToast.getTextOfLatestToast());
        ((EditText) welcome.findViewById(R.id.edit_text_code)).setText("9999");
        welcome.activateAction(null);
        Host.waitFor(() -> "Wrong code, call the support".equals(ShadowToast.getTextOfLatestToast()));
    }
}
