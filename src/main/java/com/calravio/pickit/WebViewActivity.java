/*
 * Full-screen web view that loads the address its starter put in the "url" extra; close finishes
 * it with the slide animations.
 */
package com.calravio.pickit;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * Shows the address given as the "url" extra.
 */
public class WebViewActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Takes the clicked view, as an android:onClick handler does; the animation is set after
     * finish so that it applies to this screen's exit.
     */
    public void close(View v) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
