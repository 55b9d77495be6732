/*
 * Checks the country picker round trip. Clicking the code field on sign-up opens
 * CountriesActivity, and the list shows one row per line of the bundled CSV. Tapping the Germany
 * row starts a sign-up screen showing "+49". Host.next builds that screen from the intent the
 * picker sent.
 */
package com.bellarix.wesyexpress.UI.Auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountriesActivityTest {

    @Test
    public void tappedCountryPrefixShowsOnSignUp() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.signup_tv_code).performClick();
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        assertEquals(CountriesActivity.class.getName(), intent.getComponent().getClassName());
        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class, intent).setup().get();

        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(countries.getAssets().open("countries_list.csv")))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        }
        // indexOf gives -1 if the row's text changes in the file. The row lookup then never
        // succeeds, and the wait times out.
        int germany = lines.indexOf("DE;49;Germany");

        RecyclerView list = countries.findViewById(R.id.rv_countries);
        // The count matches one adapter item per CSV line, so a header or blank line in the file
        // would count as a row too.
        assertEquals(lines.size(), list.getAdapter().getItemCount());
        list.scrollToPosition(germany);
        // RecyclerView binds rows only during layout passes on the main looper. The wait idles
        // that looper until the row scrolled to exists.
        Host.waitFor(() -> list.getLayoutManager().findViewByPosition(germany) != null);
        View row = list.getLayoutManager().findViewByPosition(germany);
        assertEquals("Germany", ((TextView) row.findViewById(R.id.tv_country_name)).getText().toString());
        row.performClick();

        SignUpActivity back = Host.next(countries);
        // "+49" is the CSV prefix "49" shown with a plus sign.
        assertEquals("+49", ((TextView) back.findViewById(R.id.signup_tv_code)).getText().toString());
    }
}
