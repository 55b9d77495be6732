/*
 * A screen for a single page: it takes an address from the bundle under KEY_URL and loads it into
 * the WebView.
 */
package com.bellarix.wesyexpress.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.bellarix.wesyexpress.Utilites.Controllers.MainController;

/**
 * Loads the page passed under "url" (KEY_URL) in a WebView.
 */
public class WebActivity extends MainController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewWithBackButton(R.layout.activity_web, this);

        WebView webView = findViewById(R.id.web_view);

        Bundle bundle = getActivityBundle();
        // A bundle without this key returns null from getString, so the WebView stays blank
        // instead of loading a null address.
        if (bundle != null && bundle.getString(KEY_URL) != null) {
            webView.loadUrl(bundle.getString(KEY_URL));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.optionsItemSelected(item, HomeActivity.class);
    }
}
