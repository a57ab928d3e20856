/*
 * Opens the page named by the url extra in a full-screen WebView with JavaScript and zoom turned
 * on, and shows load progress in the title bar. While the page loads, it keeps writing the imei
 * extra into the page's DeviceID field through a javascript: URL. Links open in the same view, and
 * the back key steps through its history before leaving the screen.
 */
package com.solvilor.greenw.student.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

    private WebView wv;
    private String uri = "";
    private String title = "";
    String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature must be requested before setContentView, which is why the view is
        // attached only at the end.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();
        // getExtras returns null when the intent has no extras, and title must be non-null for the
        // equals check below, so callers are expected to pass both url and title.
        this.uri = b.getString("url");
        this.title = b.getString("title");

        if (!title.equals("")) {
            setTitle(title);
        }
        this.imei = b.getString("imei");
        wv = new WebView(this);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);

        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so the WebView's 0 to 100 value is scaled
                // by 100; for example, 45 becomes 4500.
                WebViewActivity.this.setProgress(progress * 100);
                // Runs on every progress step from 1 upward, so the field is set again each time
                // while the page builds.
                if (progress >= 1) {
                    // escape the id so it stays inside the JS string literal
                    String safeImei = String.valueOf(imei).replace("\\", "\\\\").replace("'", "\\'");
                    // For example, an id of a'b is sent as a\'b, and a null id becomes the text
                    // null.
                    wv.loadUrl("javascript:document.getElementById('DeviceID').value='" + safeImei + "'");
                }
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        wv.loadUrl(uri);
        setContentView(wv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one; only when there is no history does it
        // fall through and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
