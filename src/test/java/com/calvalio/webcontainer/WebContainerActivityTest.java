/*
 * Robolectric tests for the web container. Some use WebContainerActivity built from intent extras,
 * and others place a bare CommonWebView in a plain activity. The tests call the shadowed
 * BridgeWebView's WebViewClient callbacks by hand to check the loading and error views, the error
 * dialog, reload counts and back navigation. They also check the window size for each size index
 * in portrait and landscape, URL assembly, and calls into the JavaScript bridge by handler name.
 * Views are found by resource name through ResourceUtil, and the CallbackManager callback set by a
 * test is cleared after each test.
 */
package com.calvalio.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.base.commonlib.callback.CallbackManager;
import com.calvalio.webcontainer.jsbridge.BridgeWebView;
import com.calvalio.webcontainer.outer.WebContainerActivity;
import com.calvalio.webcontainer.util.ResourceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebContainerActivityTest {

    private static final String URL = "http://127.0.0.1:8765/notice";

    @After
    public void tearDown() {
        // CallbackManager is a singleton, and clearing it keeps one test's listener from receiving
        // another test's events.
        CallbackManager.getInstance().setCallback(null);
    }

    private static ActivityController<WebContainerActivity> start(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContainerActivity.class);
        // Reads the varargs as key, value pairs and stores each value as a string extra.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(WebContainerActivity.class, intent).setup();
    }

    private static <T extends View> T find(View root, String name) {
        return root.findViewById(ResourceUtil.getId(root.getContext(), name));
    }

    private static CommonWebView plainView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebView view = new CommonWebView(activity);
        activity.setContentView(view);
        return view;
    }

    private static WebViewClient client(CommonWebView view) {
        // The client is read from the inner BridgeWebView's shadow, so the tests can invoke its
        // callbacks directly.
        return shadowOf((BridgeWebView) find(view, "web_gsc_web_view")).getWebViewClient();
    }

    private static String callBridge(BridgeWebView inner, String name, String data) {
        // Calls the object registered as the JavaScript interface under BRIDGE_NAME, as page
        // script would.
        return ((BridgeWebView.Bridge) shadowOf(inner).getJavascriptInterface(BridgeWebView.BRIDGE_NAME))
                .callHandler(name, data);
    }

    @Test
    public void job_routerExtrasOpenPage_loadingThenPage_bridge_closeReported() {
        final List<String> events = new ArrayList<String>();
        CallbackManager.getInstance().setCallback(new CallbackManager.Callback() {
            @Override
            public void callback(String event, String data) {
                events.add(event);
            }
        });
        ActivityController<WebContainerActivity> controller = start("url", URL, "showCloseBtn", "true",
                "windowSize", "2", "route", "game://notice", "userInfo", "{\"uid\":\"7\"}",
                "gameInfo", "{\"server\":\"1\"}", "deviceInfo", "{\"model\":\"x\"}");
        WebContainerActivity activity = controller.get();
        CommonWebView view = find(activity.getWindow().getDecorView(), "gsc_announcement_web");
        BridgeWebView inner = find(view, "web_gsc_web_view");
        View loading = find(view, "iv_web_container_loading");

        assertEquals(URL, shadowOf(inner).getLastLoadedUrl());
        // windowSize 2 sizes the window at 320 by 300 dp.
        assertEquals(dp(320), activity.getWindow().getAttributes().width);
        assertEquals(dp(300), activity.getWindow().getAttributes().height);
        assertEquals(View.VISIBLE, find(view, "iv_gsc_close").getVisibility());

        // While a page loads, the loading view shows and the web view hides; when the page
        // finishes, they swap back.
        client(view).onPageStarted(inner, URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, inner.getVisibility());
        client(view).onPageFinished(inner, URL);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, inner.getVisibility());

        assertEquals("{\"uid\":\"7\"}", callBridge(inner, "getUserInfo", null));
        assertEquals("game://notice", callBridge(inner, "getRoute", null));

        // The close button finishes the activity. By the time destroy has run, the close event has
        // reached the callback exactly once.
        find(view, "iv_gsc_close").performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, events.size());
        assertEquals("callback_web_container_close", events.get(0));
    }

    @Test
    public void assembleUrl_schemeAndExtraParamsRules() {
        CommonWebView view = plainView();
        BridgeWebView inner = find(view, "web_gsc_web_view");
        view.loadUrl(URL);
        assertEquals(URL, shadowOf(inner).getLastLoadedUrl());
        view.loadUrl("127.0.0.1/notice");
        assertEquals("https://127.0.0.1/notice", shadowOf(inner).getLastLoadedUrl());

        String extra = "http://127.0.0.1:8765/notice?uid=7";
        // Setting the extra-params URL alone does not change what loads.
        view.setUrlWithExtraParams(extra);
        view.loadUrl(URL);
        assertEquals(URL, shadowOf(inner).getLastLoadedUrl());
        view.setAutoParams(true);
        // With auto params on, the extra-params URL loads in place of the URL passed.
        view.loadUrl("127.0.0.1/other");
        assertEquals(extra, shadowOf(inner).getLastLoadedUrl());
        view.setAutoParams(false);
        view.setMatchingWhiteUrl(true);
        view.setUrlWithExtraParams("127.0.0.1/notice?uid=7");
        view.loadUrl(URL);
        assertEquals("https://127.0.0.1/notice?uid=7", shadowOf(inner).getLastLoadedUrl());
    }

    @Test
    public void windowSizes_portrait() {
        CommonWebView view = plainView();
        Activity activity = (Activity) view.getContext();
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        // Index 1 fills the display, and indices 2, 3 and 5 are fixed dp sizes.
        assertSize(view, 1, display.x, display.y);
        assertSize(view, 2, dp(320), dp(300));
        assertSize(view, 3, dp(310), dp(490));
        assertSize(view, 5, dp(320), dp(540));
        // The call passes "200" then "100" with index 4; index 6 then gives a window 100 dp wide
        // and 200 dp high in portrait.
        view.adjustContainerSize(4, "200", "100");
        assertSize(view, 6, dp(100), dp(200));
    }

    @Test
    @Config(qualifiers = "land")
    public void windowSizes_landscape() {
        CommonWebView view = plainView();
        // Landscape swaps the sizes for indices 3 and 5.
        assertSize(view, 3, dp(490), dp(310));
        assertSize(view, 5, dp(540), dp(320));
        view.adjustContainerSize(4, "200", "100");
        // After the same call in landscape, index 0 gives 200 dp wide by 100 dp high.
        assertSize(view, 0, dp(200), dp(100));
    }

    private static void assertSize(CommonWebView view, int index, int width, int height) {
        // Null width and height leave the choice of size to the index alone.
        view.adjustContainerSize(index, null, null);
        WindowManager.LayoutParams lp = ((Activity) view.getContext()).getWindow().getAttributes();
        assertEquals("width of " + index, width, lp.width);
        assertEquals("height of " + index, height, lp.height);
    }

    /**
     * Converts dp to pixels with the app's display metrics, cut down to an int.
     */
    private static int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void loadError_dialogAndErrorView_bothRefreshesShowThePageAgain() {
        CommonWebView view = plainView();
        view.showCloseBtn(false);
        view.showLoadUrlErrorAlertDialog(true);
        view.loadUrl(URL);
        BridgeWebView inner = find(view, "web_gsc_web_view");
        View error = find(view, "ll_gsc_web_load_error");
        WebViewClient client = client(view);

        client.onPageStarted(inner, URL, null);
        // The error opens a dialog. Its positive button refreshes, so the error view stays hidden.
        client.onReceivedError(inner, null, null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, error.getVisibility());

        client.onReceivedHttpError(inner, null, null);
        // The negative button shows the error view, hides the web view and shows the close button,
        // even though showCloseBtn(false) was called.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, inner.getVisibility());
        assertEquals(View.VISIBLE, find(view, "iv_gsc_close").getVisibility());
        // A page finish after an error does not hide the error view.
        client.onPageFinished(inner, URL);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Both refresh controls reload; after the second one, the shadow counts 2 reloads.
        find(view, "iv_gsc_refresh").performClick();
        client.onPageStarted(inner, URL, null);
        client.onPageFinished(inner, URL);
        assertEquals(View.VISIBLE, inner.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        client.onReceivedError(inner, null, null);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        find(view, "tv_gsc_refresh").performClick();
        assertEquals(2, shadowOf(inner).getReloadInvocations());
        client.onPageStarted(inner, URL, null);
        client.onPageFinished(inner, URL);
        assertEquals(View.VISIBLE, inner.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void sslError_cancelsAndShowsErrorView_noDialogWhenTurnedOff() {
        CommonWebView view = plainView();
        BridgeWebView inner = find(view, "web_gsc_web_view");
        client(view).onReceivedError(inner, null, null);
        // A plain view shows no alert dialog on a load error unless the dialog is turned on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        final boolean[] cancelled = new boolean[1];
        // An SSL error cancels the load through the handler and shows the error view.
        client(view).onReceivedSslError(inner, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        assertEquals(View.VISIBLE, find(view, "ll_gsc_web_load_error").getVisibility());
    }

    private static void clickLatestDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Idling the looper lets the dialog's dismiss finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKey_goesBackInHistory_firstPageClosesOnlyWithCloseButton() {
        WebContainerActivity activity = start("url", URL, "showCloseBtn", "false").get();
        BridgeWebView inner = find(activity.getWindow().getDecorView(), "web_gsc_web_view");
        // With two history entries, the first back press goes back. The second, on the first page,
        // does nothing while there is no close button.
        shadowOf(inner).pushEntryToHistory(URL);
        shadowOf(inner).pushEntryToHistory(URL + "/2");
        activity.onBackPressed();
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        WebContainerActivity closable = start("url", URL, "showCloseBtn", "true").get();
        closable.onBackPressed();
        // With the close button enabled, back on the first page finishes the activity.
        assertTrue(closable.isFinishing());
    }

    @Test
    public void bridgeCall_answersRegisteredHandlersByName() {
        // The handlers are registered statically before the view exists. The business handlers
        // take device, game and user info strings.
        BridgeHandlerController.registerGeneralHandler();
        BridgeHandlerController.registerBusinessHandler("{\"model\":\"x\"}", "{\"server\":\"1\"}", "{\"uid\":\"7\"}");
        CommonWebView view = plainView();
        view.setRoute("game://shop");
        BridgeWebView inner = find(view, "web_gsc_web_view");
        assertEquals("{\"model\":\"x\"}", callBridge(inner, "getDeviceInfo", null));
        assertEquals("{\"server\":\"1\"}", callBridge(inner, "getGameInfo", null));
        assertEquals("game://shop", callBridge(inner, "getRoute", null));
        // hasHandler answers "true" or "false" as a string, and a call to a handler that is not
        // registered returns null.
        assertEquals("true", callBridge(inner, "hasHandler", "getUserInfo"));
        assertEquals("false", callBridge(inner, "hasHandler", "pay"));
        assertNull(callBridge(inner, "pay", "{}"));
    }
}
