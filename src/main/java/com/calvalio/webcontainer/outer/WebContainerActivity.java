/*
 * Hosts CommonWebView in its own activity and configures it from string fields that the router
 * injects. onCreate registers the bridge handlers, sets up the view and loads the url last,
 * because the view's url rewriting reads the flags set just before. Back presses walk the web
 * history first, and destroying the activity notifies a shared callback.
 */
package com.calvalio.webcontainer.outer;

import android.app.Activity;
import android.os.Bundle;

import com.base.commonlib.callback.CallbackManager;
import com.base.router.launcher.Router;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.calvalio.webcontainer.CommonWebView;
import com.calvalio.webcontainer.jsbridge.OnBridgeCallback;
import com.calvalio.webcontainer.util.ResourceUtil;

public class WebContainerActivity extends Activity implements OnBridgeCallback, CommonWebView.OnCommonWebViewCloseListener {

    protected String showCloseBtn;

    protected String auto_params;

    protected String matchingWhiteUrl;

    protected String urlWithExtraParams;

    protected String url;

    /**
     * Parsed by Integer.valueOf in onCreate; the default of 3 selects the default window size.
     */
    protected String windowSize = Integer.toString(3);

    protected String container_width;

    protected String container_height;

    protected String route;

    protected String userInfo;

    protected String gameInfo;

    protected String deviceInfo;

    private CommonWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeActivityOnCreate();
        super.onCreate(savedInstanceState);
        afterActivityOnCreate();

        //Inject the variables transmitted by Router
        Router.getInstance().inject(this);

        // Runs after injection so the business handler receives the injected device, game and user
        // info.
        BridgeHandlerController.registerGeneralHandler();

        BridgeHandlerController.registerBusinessHandler(deviceInfo, gameInfo, userInfo);

        setContentView(ResourceUtil.getLayoutId(this, "gsc_activity_web_container"));

        webView = findViewById(ResourceUtil.getId(this, "gsc_announcement_web"));

        // Boolean.valueOf gives true only for "true" in any case, so a null or missing value turns
        // the flag off.
        webView.showCloseBtn(Boolean.valueOf(showCloseBtn));
        webView.setAutoParams(Boolean.valueOf(auto_params));
        webView.setMatchingWhiteUrl(Boolean.valueOf(matchingWhiteUrl));
        webView.setUrlWithExtraParams(urlWithExtraParams);
        webView.adjustContainerSize(Integer.valueOf(windowSize), container_width, container_height);
        webView.setRoute(route);
        webView.setCommonWebViewCloseListener(this);
        webView.showLoadUrlErrorAlertDialog(true);

        // Must follow the setters above, since assembleUrl reads them when building the address.
        webView.loadUrl(url);
    }

    public void beforeActivityOnCreate(){

    }

    public void afterActivityOnCreate(){

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        }else{
            // With no history left, back leaves the activity only when the close button is
            // enabled; otherwise the press is consumed.
            if (Boolean.valueOf(showCloseBtn)){
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCallBack(String data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null){
            webView.destroy();
        }
        // Fired on every destroy, whether it comes from onClose, back or the system.
        CallbackManager.getInstance().getCallback().callback("callback_web_container_close", null);
    }

    @Override
    public void onClose() {
        finish();
    }
}
