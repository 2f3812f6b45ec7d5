/*
 * Receives the page events that BridgeWebView passes on one for one, while it is set on the view.
 */
package com.calvalio.webcontainer.jsbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Page callbacks that a BridgeWebView's WebViewClient forwards.
 */
public interface ClientCallback {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * Once a callback is set, the client skips the default handling, so the decision on handler
     * rests with this method.
     */
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    /**
     * Returning true stops the WebView from loading url; false lets it load.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
