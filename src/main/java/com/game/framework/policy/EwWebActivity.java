/*
 * Shows one URL, passed in the "url" extra, in a full-screen WebView with JavaScript on. It closes
 * when the page navigates to a "returngame" scheme, or when back is pressed with no history left.
 * Both shouldOverrideUrlLoading overloads apply that rule, the String one after decoding the URL.
 * Lifecycle callbacks wrap their super calls so exceptions are printed rather than thrown.
 * onDestroy, or back with no history left, tears the WebView down through destroyWebview.
 */
package com.game.framework.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class EwWebActivity extends Activity {

    private static final String TAG = EwWebActivity.class.getSimpleName();

    private FrameLayout m_container;
    private LinearLayout m_webviewGroup;

    private WebView m_webview = null;

    private String m_homeUrl;

    /**
     * Clears both clients so no callback reaches this activity, detaches the view from its parent
     * and only then destroys it.
     */
    private void destroyWebview() {
        if (m_webview != null) {
            m_webview.setWebChromeClient(null);
            m_webview.setWebViewClient(null);
            ViewParent parent = m_webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(m_webview);
            }
            m_webview.removeAllViews();
            m_webview.destroy();
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {
        try {
            // Back first walks the WebView history; the activity finishes only when there is no
            // page to return to.
            if (m_webview != null && m_webview.canGoBack()) {
                m_webview.goBack();
            } else {
                destroyWebview();
                m_webview = null;
                finish();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            m_homeUrl = intent.getStringExtra("url");

            // Built with the application context rather than the activity.
            m_webview = new WebView(getApplicationContext());
            RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            rl.addView(m_webview, params);
            m_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        String scheme = request.getUrl().getScheme();
                        if (scheme != null && scheme.equals("returngame")) {
                            finish();
                            return true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Uri uri = Uri.parse(Uri.decode(url));
                        String scheme = uri.getScheme();
                        if (scheme != null && scheme.equals("returngame")) {
                            finish();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            setContentView(rl);
            m_webview.getSettings().setJavaScriptEnabled(true);
            m_webview.loadUrl(m_homeUrl);
        } catch (Throwable e) {
            // Any setup failure closes the activity instead of leaving an empty screen.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // super.onDestroy runs first; the WebView is then torn down and the field cleared.
            super.onDestroy();
            destroyWebview();
            m_webview = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle skips the super call entirely.
        if (outState == null)
            return;
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
