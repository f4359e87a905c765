/*
 * Shows either a remote page or an HTML string in a WebView with JavaScript enabled, inside a
 * transparent, title-less window. A close view finishes the activity.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;

public class WebViewDaialogActivity extends AppCompatActivity implements OnClickListener {
	
	private WebView webView;
	private View close;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		// The window feature is requested before setContentView, which Android requires for
		// requestWindowFeature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_webview);
		setTitle("");
		// The home sync flag is cleared every time this activity is created.
		Preferences.add(Preferences.PrefType.IS_SYNC_IN_HOME, false, this);
		webView=(WebView) findViewById(R.id.webView);
		close=findViewById(R.id.close);
		close.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		Bundle mbundle=getIntent().getExtras();
		// If both extras are present, the URL key wins. With neither, or with no extras at all,
		// the WebView stays blank.
		if (mbundle != null
				&& mbundle
						.containsKey(BundleUtils.KEY_PHONE_MODULE_TERMSANDCONS)) {
			String url = mbundle
					.getString(BundleUtils.KEY_PHONE_MODULE_TERMSANDCONS);
			webView.loadUrl(url);
		}else if(mbundle!=null && mbundle.containsKey(BundleUtils.KEY_HTML_DATA))
		{
			String string=mbundle.getString(BundleUtils.KEY_HTML_DATA);
			loadHtmlData(string);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==close)
		{
			this.finish();
		}
		
	}
	
	private void loadHtmlData(String string)
	{
		
		// The charset meta tag is added only where the literal "<head>" appears; String.replace
		// changes every occurrence, and HTML without that tag passes through unchanged.
		string = string.replace("<head>",
				"<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		webView.loadDataWithBaseURL(null, string, "text/html", "utf-8", null);
	}
	
}
