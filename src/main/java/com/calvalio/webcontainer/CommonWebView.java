/*
 * Wraps an inner bridge web view in a container layout with back, forward, refresh and close
 * controls, and switches between loading, content and error panels as page callbacks arrive. The
 * setters store flags that assembleUrl reads, so they must be called before loadUrl, which
 * rewrites the address and hands it to the inner view. The inner view reports page events back
 * through ClientCallback. The loadingError flag, shared by the error, finish and refresh paths,
 * decides whether a finished page is revealed. adjustContainerSize resizes the host window and
 * expects the context to be an Activity.
 */
package com.calvalio.webcontainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalio.webcontainer.jsbridge.BridgeWebView;
import com.calvalio.webcontainer.jsbridge.ClientCallback;
import com.calvalio.webcontainer.util.ResourceUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class CommonWebView extends BridgeWebView implements View.OnClickListener, ClientCallback {

    /**
     * Inner view from the inflated layout; every load, navigation and page event goes through it
     * rather than through this view's own web view state.
     */
    private BridgeWebView webView;

    private ImageView ivBack;
    private ImageView ivRefresh;
    private ImageView ivForward;
    private ImageView ivClose;

    private LinearLayout loadErrorLayout;
    private TextView refreshView;
    private ImageView loadingView;
    private RelativeLayout webContainerTopLayout;
    private OnCommonWebViewCloseListener closeListener;

    private View rootView;

    private Context mContext;

    /**
     * When either this or matchingWhiteUrl is true, a non-empty urlWithExtraParams replaces the
     * address passed to loadUrl.
     */
    private boolean autoParams;
    private String urlWithExtraParams;
    private boolean matchingWhiteUrl;

    /**
     * Set when the error view is shown, and while it is true onPageFinished leaves the web view
     * hidden; only showWebViewContent and the two refresh clicks clear it.
     */
    private boolean loadingError;

    /**
     * Last address actually sent to the inner view, after assembleUrl has rewritten it.
     */
    private String assembledUrl;

    /**
     * Gates the error dialog; when false, general and HTTP errors show no dialog and do not switch
     * to the error view either.
     */
    private boolean showLoadingUrlErrAlertDialog;

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CommonWebView(Context context) {
        super(context);
        initView(context);
    }

    public void showCloseBtn(boolean isShow){
        if (isShow){
            ivClose.setVisibility(VISIBLE);
        }else{
            ivClose.setVisibility(GONE);
        }
    }

    public void setAutoParams(boolean autoParams) {
        this.autoParams = autoParams;
    }

    public void setMatchingWhiteUrl(boolean matchingWhiteUrl) {
        this.matchingWhiteUrl = matchingWhiteUrl;
    }

    public void setCommonWebViewCloseListener(OnCommonWebViewCloseListener listener) {
        this.closeListener = listener;
    }

    public void setUrlWithExtraParams(String urlWithExtraParams){
        this.urlWithExtraParams = urlWithExtraParams;
    }

    public void setRoute(String route){
        BridgeHandlerController.registerNativeSchemeBridgeHandler(route);
    }

    public void showLoadUrlErrorAlertDialog(boolean showLoadingUrlErrAlertDialog){
        this.showLoadingUrlErrAlertDialog = showLoadingUrlErrAlertDialog;
    }

    /**
     * Inflates the container layout into this view and finds each child by resource name through
     * ResourceUtil, so the layout must define every name used here or the listener calls below
     * throw on a null view.
     */
    private void initView(Context context){
        this.mContext = context;
        rootView = inflate(context, ResourceUtil.getLayoutId(context, "gsc_common_web_view"), this);

        webView = rootView.findViewById(ResourceUtil.getId(context, "web_gsc_web_view"));

        webContainerTopLayout = rootView.findViewById(ResourceUtil.getId(context, "rl_gsc_web_container_top"));
        loadErrorLayout = rootView.findViewById(ResourceUtil.getId(context, "ll_gsc_web_load_error"));
        refreshView = rootView.findViewById(ResourceUtil.getId(context, "tv_gsc_refresh"));
        loadingView = rootView.findViewById(ResourceUtil.getId(context, "iv_web_container_loading"));
        ivBack = rootView.findViewById(ResourceUtil.getId(context, "iv_gsc_back"));
        ivForward = rootView.findViewById(ResourceUtil.getId(context, "iv_gsc_forward"));
        ivClose = rootView.findViewById(ResourceUtil.getId(context, "iv_gsc_close"));
        ivRefresh = rootView.findViewById(ResourceUtil.getId(context, "iv_gsc_refresh"));

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        refreshView.setOnClickListener(this);

        // Runs after the lookups because it registers this view as the inner web view's client
        // callback.
        initWebView();

    }

    @Override
    public void onClick(View v) {
        // Controls are matched by id, so each must have a distinct id; back and forward do nothing
        // when the inner view has no history in that direction.
        if (v.getId() == ivBack.getId()){
            //If the WebView has a previous page, navigate back to it
            if (webView.canGoBack()){
                webView.goBack();
            }
        }else if(v.getId() == ivClose.getId()){
            //Close the web container activity
            if (closeListener != null){
                closeListener.onClose();
            }
        }else if(v.getId() == refreshView.getId()){
            // Clearing the flag before reloading lets onPageFinished reveal the page if the reload
            // succeeds.
            loadingError = false;
            webView.reload();
        }else if(v.getId() == ivForward.getId()){
            if (webView.canGoForward()){
                webView.goForward();
            }
        }else if(v.getId() == ivRefresh.getId()){
            // As with the error view's refresh, the flag is cleared so this reload can show the
            // page again.
            loadingError = false;
            webView.reload();
        }
    }

    private void initWebView() {
        webView.setClientCallback(this);
    }

    @Override
    public void loadUrl(String url) {
        // The rewritten address is kept in assembledUrl and only the inner view loads it.
        assembledUrl = assembleUrl(url);
        webView.loadUrl(assembledUrl);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    /**
     * Construct a final url.
     */
    private String assembleUrl(String url){
        String result = url;

        // The argument is ignored entirely here, not merged with the extra-params url.
        if ((autoParams || matchingWhiteUrl) && !TextUtils.isEmpty(urlWithExtraParams)){
            result = urlWithExtraParams;
        }

        try {
            URI uri = new URI(result);
            if (TextUtils.isEmpty(uri.getScheme())) {
                result = "https://" + result;
            }
        } catch (URISyntaxException e) {
            // On a syntax error, such as an address containing a space, the url is returned
            // without the scheme check.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Make size of container activity reasonable
     * @param paramIndex from 1 - 5 means different size
     */
    public void adjustContainerSize(int paramIndex, String width, String height){
        // The cast assumes the context is an Activity; any other context throws ClassCastException
        // here.
        WindowManager.LayoutParams layoutParams = ((Activity) mContext).getWindow().getAttributes();

        Point outSize = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(outSize);

        // Index 1 uses the display size reported by getSize, and only this case changes the window
        // background.
        if (1 == paramIndex){
            //ALL SCREEN
            ((Activity) mContext).getWindow().setBackgroundDrawableResource(
                    ResourceUtil.getColorId(mContext, "gsc_web_container_color_FFFFFFFF"));
            layoutParams.width = outSize.x;
            layoutParams.height = outSize.y;
        }else if(2 == paramIndex){
            //SMALL SCREEN
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320F, getResources().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300F, getResources().getDisplayMetrics());
        }else if (3 == paramIndex){
            //DEFAULT SIZE
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                //Landscape
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490F, getResources().getDisplayMetrics());
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310F, getResources().getDisplayMetrics());
            }else{
                // In portrait the two values swap so the longer side runs vertically: 490dp tall
                // by 310dp wide.
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490F, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310F, getResources().getDisplayMetrics());
            }
        }else if(4 == paramIndex){
            //SELF-DEFINE SIZE
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                //Landscape
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(width), getResources().getDisplayMetrics());
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(height), getResources().getDisplayMetrics());
            }else{
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(width), getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(height), getResources().getDisplayMetrics());
            }
        }else if(5 == paramIndex){
            //LARGE SCREEN
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                //Landscape
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540F, getResources().getDisplayMetrics());
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320F, getResources().getDisplayMetrics());
            }else{
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540F, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320F, getResources().getDisplayMetrics());
            }
        }else{
            // Any other index returns here and leaves the window attributes untouched.
            return;
        }

        ((Activity) mContext).getWindow().setAttributes(layoutParams);
    }

    /**
     * Callback tells when the webview starts loading a page.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Hides the error layout but keeps loadingError, so a page that finishes after an error
        // stays hidden until a refresh clears the flag.
        showLoading();
    }

    /**
     * Callback tells when the webview finished loading a page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (!loadingError){
            showWebViewContent();
        }
    }

    /**
     * Callback tells when the webview received an error.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The negative button switches to the error view. The positive button has no listener, so
        // it only closes the dialog and the loading indicator stays as it was.
        showWebLoadingErrorDialog(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showErrorView();
                dialog.cancel();
            }
        });
    }

    /**
     * Callback tells when the webview received an http error, for example http status 404, 500.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        showWebLoadingErrorDialog(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showErrorView();
                dialog.cancel();
            }
        });
    }

    /**
     * Callback tells when the webview received a ssl error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            // SSL errors never offer to proceed: the load is cancelled and the error view is shown
            // at once, with no dialog.
            handler.cancel();
            showErrorView();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void showWebLoadingErrorDialog(DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negClick){
        if (!showLoadingUrlErrAlertDialog){
            return;
        }
        // Not cancelable, so the dialog is dismissed only through one of its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert).
                setMessage("加载存在异常，是否继续加载").
                setPositiveButton("继续", positiveClick).
                setNegativeButton("取消", negClick).setCancelable(false).create();
        dialog.show();
    }

    private void showErrorView(){
        loadingError = true;
        loadErrorLayout.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        loadingView.setVisibility(GONE);

        // Also reveals the top bar and close button, so the user can leave even when showCloseBtn
        // hid the close button.
        webContainerTopLayout.setVisibility(VISIBLE);
        ivClose.setVisibility(VISIBLE);
    }

    /**
     * Show loading progress
     */
    private void showLoading() {
        loadErrorLayout.setVisibility(GONE);
        webView.setVisibility(GONE);

        loadingView.setVisibility(VISIBLE);
        loadingView.animate();
    }

    /**
     * Show webview content
     */
    private void showWebViewContent() {
        loadingError = false;
        loadingView.setVisibility(GONE);
        loadErrorLayout.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
    }

    /**
     * Lets the WebView load every url itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * Callback for web container.
     */
    public interface OnCommonWebViewCloseListener{
        void onClose();
    }
}
