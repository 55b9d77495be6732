/*
 * Starts the web screen with a url extra, as the Settings Online Shop row does, and checks through
 * the WebView's shadow that this exact URL was the last one loaded.
 */
package com.bellarix.wesyexpress.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsUrlExtra() {
        Host.signIn("33611223344");
        String url = "http://127.0.0.1:8642/account/33611223344";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The shadow only records the URL it is asked to load, so no server has to answer on that
        // port.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
