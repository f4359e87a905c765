/*
 * Shows a fixed help web page in a WebView under a header tinted with the stored title-bar color,
 * with a back control that closes the screen.
 */
package com.jalbevo.uspdhub.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.BaseActivity;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

public class SettingsHelpActivity extends BaseActivity {


    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_help);

        Preferences.isSlideDownValue(false, this);
        findViews();
        Utils.setHomeScreenSyn(false,this);

    }

    private void findViews() {
        try {
            webView = (WebView) findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            // Pages that declare no charset are decoded as UTF-8.
            webSettings.setDefaultTextEncodingName("utf-8");
            // JavaScript is enabled so scripts on the loaded page run.
            webSettings.setJavaScriptEnabled(true);
            String url = "https://www.apphub.example/OP/apphub/AppHelp.html";
            webView.loadUrl(url);

            findViewById(R.id.header).setBackgroundColor(Preferences.getInt(Preferences.PrefType.TITLE_BAR_COLOR, this));
            // The back control only finishes this activity; no result is set.
            findViewById(R.id.ll_actionbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) findViewById(R.id.textView_Actionbar_Title);
            title.setText("Help");

        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException is caught; other exceptions propagate out of
            // onCreate.
            e.printStackTrace();
        }
    }

}
