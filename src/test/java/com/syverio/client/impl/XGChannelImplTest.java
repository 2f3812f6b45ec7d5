/*
 * Tests the XG channel that the game activity exposes: init on start, login with caching, login
 * again after logout, the channel "48" login chooser, payment failure and exit. start() brings the
 * game up, finds the protocol page intent, agrees and consumes the init callback, so each test
 * begins with an empty got. The static UserCallBack appends each callback as prefixed text. await
 * takes the first entry with a given prefix out of got and returns the rest, which lets a test
 * assert afterwards that nothing else arrived. reset() restores the shared channelId and the
 * MiAnswers state.
 */
package com.syverio.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixErrorCode;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.standin.server.Servers;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.unity3d.XGUnityActivity;
import com.syverio.client.inner.XGChannel;
import com.torvivio.client.api.unity3d.MainActivity;
import com.xiaomi.gamecenter.sdk.MiAnswers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XGChannelImplTest {

    /**
     * A synchronized list; await also locks it while iterating, which iteration over such a list
     * requires.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    private MainActivity game;
    private XGChannel channel;

    /** The game starts, the player agrees on the protocol page, init ends. */
    @Before
    public void start() throws Exception {
        Servers.ensureStarted();
        XGUnityActivity.setUserCallBack(new UserCallBack() {
            public void onInitSuccess(int code, String msg, String extra) { got.add("initSuccess " + code); }
            public void onInitFail(int code, String msg, String extra) { got.add("initFail " + code); }
            public void onLoginSuccess(int code, String authInfo) { got.add("loginSuccess " + authInfo); }
            public void onLoginFail(int code, String msg, String channelMsg) { got.add("loginFail " + code); }
            public void onLogoutFinish(int code, String msg) { got.add("logout " + code); }
        });
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        channel = game.getChannel();
        Intent page = null;
        // Up to 500 looper rounds search the started intents for the protocol page; each call
        // removes the intent it returns.
        for (int i = 0; i < 500 && page == null; i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(BSGameProtocolH5Activity.class.getName())) {
                page = next;
            }
        }
        Robolectric.buildActivity(BSGameProtocolH5Activity.class, page).setup().get()
                .findViewById(id("obratix_license_agree", "id")).performClick();
        // Taking "initSuccess 200" out of got leaves the list empty for the tests.
        await("initSuccess 200");
    }

    @After
    public void reset() {
        MiAnswers.reset();
        // channel48ChooserStartsLoginFromEachButton changes this field on the shared BSGameInfo,
        // so it is set back to "4" after every test.
        BSGameInfo.getInstance().channelId = "4";
    }

    @Test
    public void startReachesInitSuccessOnce() {
        // start() has taken the one onInitSuccess; nothing else came.
        assertTrue(got.isEmpty());
    }

    @Test
    public void loginCarriesUoUserAndSessionThenAnswersFromCache() throws Exception {
        channel.login(game, "");
        String auth = await("loginSuccess ");
        JSONObject json = new JSONObject(auth);
        // auth is the JSON after the "loginSuccess " prefix. Its uid must be all digits, and ext
        // is itself a JSON string holding a non-empty sessionid.
        assertTrue(json.getString("uid").matches("\\d+"));
        assertFalse(new JSONObject(json.getString("ext")).getString("sessionid").isEmpty());

        // No await before the check: got must already hold exactly one entry, equal to the first
        // login's, when this call returns.
        channel.login(game, "");
        // Answered at once from the cache, without the SDK's thread.
        assertEquals(Collections.singletonList("loginSuccess " + auth), got);
    }

    @Test
    public void logoutThenLoginGoesToTheSdkAgain() throws Exception {
        channel.login(game, "");
        String first = await("loginSuccess ");
        channel.logout(game, "");
        await("logout 200");
        channel.login(game, "");
        // Right after login returns, got is still empty, so this login is not answered at once the
        // way the cached one is.
        assertTrue(got.isEmpty());
        // A new Mi session, bound again.
        assertNotEquals(first, await("loginSuccess "));
    }

    @Test
    public void channel48ChooserStartsLoginFromEachButton() throws Exception {
        BSGameInfo.getInstance().channelId = "48";
        for (String button : new String[]{"btn_qq_login", "btn_wx_login"}) {
            // Each round logs in from a logged-out state; the logout at the end of a round keeps
            // the next login from being answered from the cache.
            channel.login(game, "");
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The window is dimmed to alpha 0.35 while the chooser shows, and set back to 1 once a
            // button closes it.
            assertEquals(0.35f, game.getWindow().getAttributes().alpha, 0.001f);
            popup.getContentView().findViewById(id(button, "id")).performClick();
            assertFalse(popup.isShowing());
            assertEquals(1f, game.getWindow().getAttributes().alpha, 0.001f);
            await("loginSuccess ");
            channel.logout(game, "");
            await("logout 200");
        }
    }

    @Test
    public void payEndsInPayFailWithTheSdkCodeAndTheSubChannelName() throws Exception {
        channel.login(game, "");
        await("loginSuccess ");
        RoleInfo role = new RoleInfo();
        role.setRoleId("1001");
        role.setRoleName("hero");
        role.setRoleLevel("3");
        role.setServerId("s1");
        role.setZoneName("zone-1");
        channel.onEnterGame(role);
        PayInfo pay = new PayInfo();
        pay.setPayAmount(600);
        pay.setProductName("gems");
        pay.setProductQuantity(1);
        pay.setProductDesc("60 gems");
        pay.setServerId("s1");
        pay.setRoleId("1001");
        pay.setGameTradeNo("G1");
        final PayResult[] result = new PayResult[1];
        channel.pay(game, pay, new PayCallBack() {
            public void onPaySuccess(PayInfo payInfo, PayResult payResult) { got.add("paySuccess"); }
            public void onPayFail(PayInfo payInfo, PayResult payResult) {
                result[0] = payResult;
                got.add("payFail");
            }
        });
        await("payFail");
        // The game sees code 2000, while the SDK's payFailed code travels in the extra message as
        // "errorcode = <code> ".
        assertEquals(2000, result[0].getCode());
        assertTrue(result[0].getExtraMsg().startsWith("errorcode = " + ObraTixErrorCode.payFailed().getErrorCode() + " "));
        // The XGSDK log must hold the sub-channel id "4" followed by its name, as adjacent JSON
        // key-value pairs.
        assertTrue(logged("\"uoSubChannelId\":\"4\",\"uoSubChannelName\":\"小米\""));
    }

    @Test
    public void exitEndsInDoExit() throws Exception {
        channel.exit(game, new ExitCallBack() {
            public void onNoChannelExiter() { got.add("noChannelExiter"); }
            public void doExit() { got.add("doExit"); }
        }, "");
        await("doExit");
        // doExit was the only callback: got is empty once it is removed, so onNoChannelExiter did
        // not come.
        assertTrue(got.isEmpty());
    }

    private boolean logged(String text) {
        // Searches the messages logged under the XGSDK tag by substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XGSDK")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private int id(String name, String type) {
        // Looks up a resource id by name and type in the game's package.
        return game.getResources().getIdentifier(name, type, game.getPackageName());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** Runs the main looper until a callback starting with prefix arrives; removes and returns its rest. */
    private String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Locked while iterating, since the callback may add to the list at the same time.
            synchronized (got) {
                for (String s : got) {
                    if (s.startsWith(prefix)) {
                        got.remove(s);
                        // Only the first matching entry is removed. For example, prefix
                        // "loginSuccess " on "loginSuccess {...}" returns the JSON text.
                        return s.substring(prefix.length());
                    }
                }
            }
            // Up to 1000 rounds in all before the test fails with the current contents of got.
            idle();
        }
        fail("no " + prefix + " in " + got);
        // fail throws, so this return is never reached.
        return null;
    }
}
