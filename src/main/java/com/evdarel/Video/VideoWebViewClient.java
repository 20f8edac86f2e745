/*
 * Keeps every link followed inside a WebView in that same view: shouldOverrideUrlLoading loads the
 * URL there itself and returns true to claim the navigation. The page start and finish hooks do
 * nothing.
 */
package com.evdarel.Video;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VideoWebViewClient extends WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
