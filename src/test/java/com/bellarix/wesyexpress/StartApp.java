/*
 * Starts the launcher activity found through the package manager and lets the main looper run. It
 * then follows at most one screen that the launcher started and prints the visible text of the
 * final screen. print walks the view tree depth first and adds two spaces of indent for each
 * level.
 */
package com.bellarix.wesyexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not part of the test run): Robolectric plays the Android host, creating the
 * manifest's application (with the SIP service bound by TestApp) and its launcher activity, and
 * this prints what the screen shows. Run by tools/start.sh with the back end already started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest's launch intent, so the entry screen is never
        // named in this code.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the work posted to the main looper during setup, so a start made there is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The code follows only one hop. If the second screen starts a third one, the second is
        // still the screen that gets printed.
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ("
                + activity.getTitle() + ") ===");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Returning here also skips the children, so a hidden or gone container hides its whole
        // subtree from the output.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText is a TextView, so a field prints its text followed by its hint in brackets,
            // as "EditText: text [hint]".
            String hint = view instanceof EditText && text.getHint() != null ? " [" + text.getHint() + "]" : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
