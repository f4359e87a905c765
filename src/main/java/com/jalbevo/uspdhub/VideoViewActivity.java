package com.jalbevo.uspdhub;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.BundleUtils;

/**
 * Plays a YouTube or Vimeo link tapped in the details content ("video.url", "video.type"). The
 * links are web pages, so the site's embed player for the video id is loaded in a WebView; the
 * player's full-screen view is shown over it. Back leaves full screen first, then finishes.
 */
public class VideoViewActivity extends BaseActivity {

    private WebView webView;
    private FrameLayout flVideoRoot;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Shows the player's full-screen view over the page and hides it again.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        // The page is hidden while the player's view covers the root. The callback is kept so the
        // WebView can be told when that view is taken down.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mCustomView = view;
            mCustomViewCallback = callback;
            flVideoRoot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // The guard makes a second hide do nothing, whether it comes from Back or from the
            // player, so the callback is told only once.
            if (mCustomView != null) {
                flVideoRoot.removeView(mCustomView);
                mCustomView = null;
                webView.setVisibility(View.VISIBLE);
                mCustomViewCallback.onCustomViewHidden();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        flVideoRoot = (FrameLayout) findViewById(R.id.fl_video_root);
        webView = (WebView) findViewById(R.id.webViewVideo);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // This setting exists from API 17 on. With it off, the autoplay=1 in the embed URL can
        // start playback without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Pages the player opens stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(chromeClient);

        webView.loadUrl(getEmbedUrl(getIntent().getStringExtra(BundleUtils.KEY_VIDEO_URL),
                getIntent().getStringExtra(BundleUtils.KEY_VIDEO_TYPE)));
    }

    /**
     * youtube.com/watch?v=ID (or a path ending in the id) gives youtube.com/embed/ID;
     * vimeo.com/ID gives player.vimeo.com/video/ID. Without an id the link is loaded as it is.
     */
    static String getEmbedUrl(String url, String type) {
        Uri uri = Uri.parse(url);
        if ("youtube".equals(type)) {
            String id = uri.getQueryParameter("v");
            if (id == null) {
                id = uri.getLastPathSegment();
            }
            if (id != null) {
                return "https://www.youtube.com/embed/" + id + "?autoplay=1";
            }
        } else if ("vimeo".equals(type)) {
            String id = uri.getLastPathSegment();
            if (id != null) {
                return "https://player.vimeo.com/video/" + id + "?autoplay=1";
            }
        }
        // Other types, and links without an id, load unchanged.
        return url;
    }

    @Override
    public void onBackPressed() {
        if (mCustomView != null) {
            chromeClient.onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the page's media and scripts together with the screen; onResume restarts them.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
