/*
 * Sets up a WebView for the bridge in every constructor: JavaScript on, a client that passes page
 * events to the optional ClientCallback, and a Bridge object registered as JsBridge. The Bridge's
 * callHandler looks the name up in BridgeHandlerController's static map, so handlers are shared by
 * every BridgeWebView, and a registration made for one container is seen by all of them. Until
 * setClientCallback runs, page events are dropped, SSL errors get WebView's default handling and
 * no URL load is overridden.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvalio.webcontainer.BridgeHandlerController;

/**
 * WebView whose client forwards the page callbacks to a ClientCallback, and whose page reaches
 * the handlers of BridgeHandlerController through the "JsBridge" object:
 * JsBridge.callHandler(name, data) returns the handler's answer.
 */
public class BridgeWebView extends WebView {

    public static final String BRIDGE_NAME = "JsBridge";

    private ClientCallback clientCallback;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so each way of building the view, inflation from a layout
     * included, gets the bridge and the client.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setClientCallback(ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * The object the page sees as JsBridge.
     */
    public static class Bridge {

        /**
         * Only methods with this annotation are visible to page script, and WebView calls them on
         * its own background thread, not on the UI thread.
         */
        @JavascriptInterface
        public String callHandler(String name, String data) {
            return BridgeHandlerController.callHandler(name, data);
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (clientCallback != null) {
                clientCallback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (clientCallback != null) {
                clientCallback.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (clientCallback != null) {
                clientCallback.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (clientCallback != null) {
                clientCallback.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Without a callback the WebViewClient default is used, which cancels the load.
            if (clientCallback != null) {
                clientCallback.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // false lets the WebView load the URL itself; only a callback that returns true stops
            // the load.
            return clientCallback != null && clientCallback.shouldOverrideUrlLoading(view, url);
        }
    }
}
