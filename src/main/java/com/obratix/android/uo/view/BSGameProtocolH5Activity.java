package com.obratix.android.uo.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.model.ProtocolModel;

/**
 * Shows the privacy protocol page. Agreeing posts the page's protocol_toast_type to
 * ProtocolObserver. Declining the update reminder (needUpdate) posts it with the 0x80 bit, so the
 * old consent stays and init or login goes on; declining the full page closes the app's task.
 */
public class BSGameProtocolH5Activity extends Activity {

    private WebView webView;
    private View loadingView;
    private View errorView;
    private boolean loadError;
    private int toastType;
    private boolean needUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res("bsgame_uo_protocol_h5_layout", "layout"));
        ProtocolModel model = (ProtocolModel) getIntent().getSerializableExtra("privacy_protocol");
        toastType = getIntent().getIntExtra("protocol_toast_type", 0);
        needUpdate = getIntent().getBooleanExtra("needUpdate", false);

        webView = findViewById(res("bsgame_privacy_web", "id"));
        loadingView = findViewById(res("bsgame_privacy_protocol_loading_container", "id"));
        errorView = findViewById(res("bsgame_privacy_protocol_error", "id"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadError = false;
                showState(true, false);
            }

            // This form reports main-frame errors on every API level from 21.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadError = true;
                showState(false, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showState(false, loadError);
            }
        });
        findViewById(res("obratix_license_agree", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolObserver.getInstance().postProtocolResult(toastType);
                finish();
            }
        });
        findViewById(res("obratix_license_disagree", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needUpdate) {
                    // The reminder keeps the consent given before: go on without storing a new one.
                    ProtocolObserver.getInstance().postProtocolResult(toastType | AbsGameSdk.PROTOCOL_VIEW_ONLY);
                    finish();
                } else {
                    // Without consent the game cannot go on.
                    finishAffinity();
                }
            }
        });
        showState(true, false);
        webView.loadUrl(model.getPrivacyUrl());
    }

    private void showState(boolean loading, boolean error) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        webView.setVisibility(loading || error ? View.INVISIBLE : View.VISIBLE);
    }

    private int res(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
