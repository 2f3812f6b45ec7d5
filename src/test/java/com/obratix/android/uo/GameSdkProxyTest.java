/*
 * Drives the shared GameSdkProxy singleton under Robolectric, against the local HTTP server from
 * Servers and a channel SDK whose answers MiAnswers scripts. Each test calls proxy methods with
 * Rec as the listener. It then pumps the main looper through next() until Rec records an event
 * string or the activity starts a page, and asserts on that value and on SharedPreferences read
 * through SPUtils. setUp resets the singleton's user, its player and the scripted answers, and
 * re-registers the listener. tearDown clears the standin.* system properties, because the proxy
 * and those properties both outlive a single test.
 */
package com.obratix.android.uo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.base.commonlib.buvid.SPUtils;
import com.base.commonlib.device.DeviceUtil;
import com.calvalio.webcontainer.outer.WebContainerActivity;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.imp.CallListener;
import com.obratix.android.uo.imp.ChannelSupportImp;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.view.CustomDialog;
import com.standin.server.Servers;
import com.xiaomi.gamecenter.sdk.MiAnswers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The UO core as the channel plug-in joins it: GameSdkProxy over MiGameSdkImpl and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkProxyTest {

    private Activity activity;
    private GameSdkProxy proxy;
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh Rec; setUp must
     * register it again on the long-lived proxy.
     */
    private final Rec rec = new Rec();

    /** Records every answer the game gets, in order. */
    private static class Rec implements UserListener, CallbackListener, ExiterListener, OrderListCallbackListener {
        /**
         * A synchronized list, so callbacks that arrive on a thread other than the test's can add
         * while next() removes from the head.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * bundle and orders keep the last payload for assertions, while events keeps only a short
         * string for each answer.
         */
        Bundle bundle;
        List<HistoryOrderModel> orders;

        public void onLoginSuccess(User user) { events.add("login:" + user.userID); }
        public void onLoginFailed(ObraTixError error) { events.add("loginFail:" + error.getErrorCode()); }
        public void onLogout() { events.add("logout"); }
        public void onSuccess(Bundle b) { bundle = b; events.add("ok"); }
        public void onFailed(ObraTixError error) { events.add("fail:" + error.getErrorCode()); }
        public void onExit() { events.add("exit"); }
        public void onNo3rdExiterProvide() { events.add("no3rd"); }
        /**
         * The event reads "orders:<size>:<hasNext>"; one order with no further page gives
         * "orders:1:false", as singleGamePayThenHistory expects.
         */
        public void onSuccess(List<HistoryOrderModel> models, boolean hasNext, String token) {
            orders = models;
            events.add("orders:" + models.size() + ":" + hasNext);
        }
    }

    @Before
    public void setUp() {
        // Every request the proxy sends goes to the local server, at the base URL that
        // ensureStarted returns.
        Constants.setHttpList(Servers.ensureStarted());
        // Drops scripted answers such as login(-12) left by an earlier test.
        MiAnswers.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // sharedInstance gives the same object in every test, so the user and player are cleared
        // here; otherwise isLogin could already be true, and pay would skip its "no role" refusal.
        proxy = GameSdkProxy.sharedInstance();
        proxy.gameSdk.mUser = null;
        proxy.gameSdk.curPlayer = null;
        proxy.setUserListener(rec);
    }

    @After
    public void tearDown() {
        MiAnswers.reset();
        // Cleared so later tests see the server's default replies again.
        System.clearProperty("standin.age");
        System.clearProperty("standin.privacy_url_switch");
        System.clearProperty("standin.user_url_switch");
    }

    /** Runs the UI thread until the game gets an answer (a String) or a page opens (an Intent). */
    private Object next() throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds, before giving up with
        // "none", so a missing answer fails an assertion instead of hanging.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A started page is checked before events and wins if both are present;
            // getNextStartedActivity consumes the intent, so each page is returned only once.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            // Removing from the head returns events in the order the listener received them.
            if (!rec.events.isEmpty()) return rec.events.remove(0);
            Thread.sleep(10);
        }
        return "none";
    }

    /**
     * SPUtils returns def when the key is absent, so def's type sets the comparison; for example
     * Boolean false compares against a stored boolean.
     */
    private Object pref(String key, Object def) {
        return SPUtils.get(activity, key, def);
    }

    /**
     * Logs in and expects the first answer to be a login event; dropping the six characters of
     * "login:" leaves the uid, so "login:42" gives "42".
     */
    private String login() throws InterruptedException {
        proxy.login(activity, 0);
        String event = (String) next();
        assertTrue(event, event.startsWith("login:"));
        return event.substring(6);
    }

    /**
     * The server id "1" and role id 1001 given here match the leading parts of the extInfo strings
     * the pay tests pass, such as "1-1001-T1".
     */
    private void enterServer() {
        proxy.setUserExtData(activity, new UserExtData(UserExtData.Type.EnterServer,
                new UserExtData.Role(1001, "hero", 3), new UserExtData.Server("1", "server-1", "s1", "zone-1")));
    }

    private OrderInfo order(String extInfo) {
        OrderInfo info = new OrderInfo();
        info.moneyAmount = 600;
        info.productName = "gems";
        info.productCount = 60;
        // nanoTime gives each built order its own trade number.
        info.tradeNo = "T" + System.nanoTime();
        info.subject = "60 gems";
        info.extInfo = extInfo;
        return info;
    }

    // Login, logout and switch account, with the switch-account flags.
    @Test
    public void loginLogoutAndAnotherUid() throws Exception {
        // A successful login stores the uid under user_account_uid; logout answers through
        // onLogout and clears the login state.
        String uid = login();
        assertTrue(proxy.isLogin(activity));
        assertEquals(uid, pref("user_account_uid", ""));
        proxy.logout(activity);
        assertEquals("logout", next());
        assertFalse(proxy.isLogin(activity));

        // The scripted channel code -12 comes back as LOGIN_CANCELLED and -1 as LOGIN_FAILED, each
        // through onLoginFailed.
        MiAnswers.login(-12);
        proxy.login(activity);
        assertEquals("loginFail:" + ObraTixErrorCode.LOGIN_CANCELLED, next());
        MiAnswers.login(-1);
        proxy.login(activity);
        assertEquals("loginFail:" + ObraTixErrorCode.LOGIN_FAILED, next());

        // Another account was on this device: the next init must show the full page again.
        SPUtils.put(activity, "user_account_uid", "someone-else");
        SPUtils.put(activity, "is_new_user", false);
        // login(0) scripts success again; the assertions show that a different stored uid makes
        // login set is_new_user, clear protocol_switch_account and overwrite the stored uid.
        MiAnswers.login(0);
        assertEquals(uid, login());
        assertEquals(true, pref("is_new_user", false));
        assertEquals(false, pref("protocol_switch_account", true));
        assertEquals(uid, pref("user_account_uid", ""));

        // The switch-account flag with both protocol switches off logs in without a page.
        SPUtils.put(activity, "protocol_switch_account", true);
        System.setProperty("standin.privacy_url_switch", "0");
        System.setProperty("standin.user_url_switch", "0");
        assertEquals(uid, login());
    }

    // Pay with its refusals, and a refusal by the server.
    @Test
    public void payRefusalsThenUnpaidOrder() throws Exception {
        // The refusals are thrown synchronously and never reach the listener: no login and no role
        // each raise IllegalStateException, and an empty extInfo raises IllegalArgumentException.
        try {
            proxy.pay(activity, 600, "gems", 60, "T1", "gems", "ext", rec);
            fail("no login");
        } catch (IllegalStateException expected) {
        }
        login();
        try {
            proxy.pay(activity, 600, "gems", 60, "T1", "gems", "ext", rec);
            fail("no role");
        } catch (IllegalStateException expected) {
        }
        enterServer();
        try {
            proxy.pay(activity, 600, "gems", 60, "T1", "gems", "", rec);
            fail("empty extInfo");
        } catch (IllegalArgumentException expected) {
        }

        // MiAnswers was reset and no pay result was set, so the listener gets PAY_FAILED.
        proxy.pay(activity, order("1-1001-T1"), rec);
        assertEquals("fail:" + ObraTixErrorCode.PAY_FAILED, next());

        proxy.gameSdk.mUser.userID = "0"; // the server knows no such user
        proxy.pay(activity, order("1-1001-T2"), rec);
        // The server's own error code 1002 reaches the listener unchanged as the failure code.
        assertEquals("fail:1002", next());
    }

    // The server's 500015 (a minor's limit) in the foreground shows the dialog, and its
    // confirm answers payCancelled.
    @Test
    public void minorsLimitShowsDialogThenPayCancelled() throws Exception {
        // Age 16 makes the server treat the user as a minor; 6000 cents is 60.00, above the 50.00
        // limit the dialog names.
        System.setProperty("standin.age", "16");
        login();
        enterServer();
        // onResume puts the proxy in the foreground, where the limit shows a dialog; onPause at
        // the end undoes this.
        proxy.onResume(activity);
        OrderInfo big = order("1-1001-T3");
        big.moneyAmount = 6000;
        proxy.pay(activity, big, rec);
        Dialog dialog = null;
        // Polls until a CustomDialog is the latest dialog, since getLatestDialog can return null
        // or another dialog first.
        for (int i = 0; i < 500 && !(dialog instanceof CustomDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertTrue(dialog.isShowing());
        // No answer has reached the listener yet: the pay result waits for the dialog's button.
        assertTrue(rec.events.isEmpty());
        TextView content = dialog.findViewById(id("bsgame_tv_dialog_content"));
        assertEquals("A minor may pay at most 50.00 at a time.", content.getText().toString());
        dialog.findViewById(id("bsgame_btn_dialog_conform")).performClick();
        assertEquals("fail:" + ObraTixErrorCode.PAY_CANCELLED, next());
        assertFalse(dialog.isShowing());
        proxy.onPause(activity);
    }

    /**
     * Looks up a view id by name in the app's package; getIdentifier returns 0 for an unknown
     * name.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    // Single-product pay (paid) and its order in the purchase history.
    @Test
    public void singleGamePayThenHistory() throws Exception {
        login();
        enterServer();
        // A scripted successful channel payment; the bundle then carries the server's order number
        // under bs_out_trade_no, which starts with "UO".
        MiAnswers.pay(0);
        proxy.singleGamePay(activity, "p1", rec);
        assertEquals("ok", next());
        String orderNo = rec.bundle.getString("bs_out_trade_no");
        assertTrue(orderNo, orderNo.startsWith("UO"));

        // The first page with ten rows and an empty token holds only this order, so hasNext is
        // false.
        proxy.queryHistoryOrders(activity, 0, 10, "", rec);
        assertEquals("orders:1:false", next());
        assertEquals(orderNo, rec.orders.get(0).orderNo);
        assertEquals("p1", rec.orders.get(0).productId);
    }

    @Test
    public void exitThenDestroy() throws Exception {
        login();
        // exit answers through onExit, and destroy leaves no user logged in.
        proxy.exit(activity, rec);
        assertEquals("exit", next());
        proxy.destroy(activity);
        assertFalse(proxy.isLogin(activity));
    }

    // The privacy page opens view only, and its answer stores no consent.
    @Test
    public void showPrivacyProtocolViewOnly() throws Exception {
        // The proxy's context is set directly, because this test runs no init.
        proxy.mContext = activity;
        proxy.showPrivacyProtocol(activity);
        Intent page = (Intent) next();
        // Type 0x80, the view-only page of the comment above, arrives with needUpdate set and the
        // server's privacy URL.
        assertEquals(0x80, page.getIntExtra("protocol_toast_type", 0));
        assertTrue(page.getBooleanExtra("needUpdate", false));
        ProtocolModel model = (ProtocolModel) page.getSerializableExtra("privacy_protocol");
        assertTrue(model.getPrivacyUrl().endsWith("/protocol/privacy.html"));
        // Posting 0x80 as the page's answer leaves has_agree_protocol at false.
        ProtocolObserver.getInstance().postProtocolResult(0x80);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, pref("has_agree_protocol", false));
        // The user protocol opens the same URL in the web container.
        proxy.showUserProtocol(activity);
        Intent web = (Intent) next();
        assertEquals(WebContainerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(model.getPrivacyUrl(), web.getStringExtra("url"));
    }

    @Test
    public void antiAddictionAndRealName() throws Exception {
        // Before login the query fails with ERROR_NOT_LOGGED_IN; after login the bundle's age is
        // 18, since tearDown has cleared standin.age.
        proxy.antiAddictionQuery(activity, rec);
        assertEquals("fail:" + AbsGameSdk.ERROR_NOT_LOGGED_IN, next());
        login();
        proxy.antiAddictionQuery(activity, rec);
        assertEquals("ok", next());
        assertEquals(18, rec.bundle.getInt("age"));
        // With auth_stats set to 0 on the cached user, realNameRegister answers
        // ERROR_NOT_VERIFIED.
        proxy.gameSdk.mUser.auth_stats = 0;
        proxy.realNameRegister(activity, rec);
        assertEquals("fail:" + AbsGameSdk.ERROR_NOT_VERIFIED, next());
    }

    @Test
    public void channelSupportLoginAnswersZero() {
        // The one-element array lets the anonymous listener hand back its code; the assertion
        // follows without pumping the looper, so the callback must run synchronously.
        final int[] code = {-1};
        ChannelSupportImp.login(activity, new CallListener() {
            @Override
            public void callLoginListener(int c) {
                code[0] = c;
            }
        });
        assertEquals(0, code[0]);
    }

    // figureShowProtocol: switches, new user, stored version.
    @Test
    public void protocolDecision() throws Exception {
        proxy.init(activity, rec); // fresh install: the full page
        Intent page = (Intent) next();
        // On a fresh install init opens the full page, type 1, without needUpdate.
        assertEquals(1, page.getIntExtra("protocol_toast_type", 0));
        assertFalse(page.getBooleanExtra("needUpdate", false));

        SPUtils.put(activity, "is_new_user", false); // known user, stored version 100 < 101
        proxy.init(activity, rec);
        assertTrue(((Intent) next()).getBooleanExtra("needUpdate", false));

        SPUtils.put(activity, "privacy_version", 101); // up to date: init goes on
        proxy.init(activity, rec);
        assertEquals("ok", next());

        SPUtils.put(activity, "is_new_user", true); // new user, but both switches off
        System.setProperty("standin.privacy_url_switch", "0");
        System.setProperty("standin.user_url_switch", "0");
        proxy.init(activity, rec);
        assertEquals("ok", next());
    }

    // update(): 0x80 stores nothing, 0x02 stores consent and logs in, 0x01 resumes init; the
    // udid follows consent.
    @Test
    public void protocolResults() throws Exception {
        // init opens the page first, and before consent getUdid returns an empty string.
        proxy.init(activity, rec);
        assertTrue(next() instanceof Intent);
        assertEquals("", proxy.getUdid(activity));

        // 0x82 sets both the 0x80 and 0x02 bits: the user is logged in, but no consent is stored.
        ProtocolObserver.getInstance().postProtocolResult(0x82);
        assertTrue(((String) next()).startsWith("login:"));
        assertEquals(false, pref("has_agree_protocol", false));

        // 0x02 alone stores consent, clears is_new_user and stores the server's protocol version
        // 101.
        ProtocolObserver.getInstance().postProtocolResult(0x02);
        assertTrue(((String) next()).startsWith("login:"));
        assertEquals(true, pref("has_agree_protocol", false));
        assertEquals(false, pref("is_new_user", true));
        assertEquals(101, pref("privacy_version", 0));

        // 0x03 adds the 0x01 bit, so init resumes and answers "ok"; after consent the udid is the
        // one DeviceUtil holds.
        ProtocolObserver.getInstance().postProtocolResult(0x03);
        assertEquals("ok", next());
        assertEquals(DeviceUtil.getInstance().getUdid(), proxy.getUdid(activity));
        assertFalse(proxy.getUdid(activity).isEmpty());
    }

    @Test
    public void isComplete() {
        // isComplete holds only with type, role and server all present, a role with a non-empty
        // string in place of "hero", and a server whose first value is not null.
        UserExtData.Role role = new UserExtData.Role(1, "hero", 1);
        UserExtData.Server server = new UserExtData.Server("1", "s", "c", "cn");
        assertTrue(new UserExtData(UserExtData.Type.LevelUp, role, server).isComplete());
        assertFalse(new UserExtData(UserExtData.Type.LevelUp, role, null).isComplete());
        assertFalse(new UserExtData(UserExtData.Type.LevelUp, null, server).isComplete());
        assertFalse(new UserExtData(null, role, server).isComplete());
        assertFalse(new UserExtData(UserExtData.Type.LevelUp, new UserExtData.Role(1, "", 1), server).isComplete());
        assertFalse(new UserExtData(UserExtData.Type.LevelUp, role, new UserExtData.Server(null, "s", "c", "cn")).isComplete());
    }
}
