/*
 * Drives the shared GameSdkProxy against a local HTTP server under Robolectric and checks what
 * reaches that server's handlers: lifecycle events recorded per user by DataCollectHandler,
 * batched events in CollectorHandler, cloud storage registration, and the JSON the web container's
 * bridge handlers return. setUp points the HTTP list at Servers.ensureStarted() and installs a
 * UserListener that appends login, failure and logout outcomes to the game list. Tests then poll
 * that list, or the handlers, with await, which keeps running the main looper. Tests that set
 * system properties rely on tearDown clearing them, so the next test starts without them.
 */
package com.obratix.android.uo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bilibili.game.sdk.gscloudstorage.GSCloudStorage;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.calvalio.webcontainer.outer.WebContainerActivity;
import com.obratix.android.uo.BSWebContainer;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.standin.server.CollectorHandler;
import com.standin.server.DataCollectHandler;
import com.standin.server.Servers;
import com.xiaomi.gamecenter.sdk.MiAnswers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Data collection, UO events, cloud storage and the web container facade, as the proxy drives them. */
@RunWith(RobolectricTestRunner.class)
public class UoUtilsTest {

    private Activity activity;
    private GameSdkProxy proxy;
    /**
     * Synchronized because the listener appends while await polls it. login() removes its own
     * entry, so later checks see only newer events.
     */
    private final List<String> game = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // Every test talks to the same local server, and its base URL becomes the SDK's HTTP list
        // before any proxy call.
        Constants.setHttpList(Servers.ensureStarted());
        MiAnswers.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        proxy = GameSdkProxy.sharedInstance();
        proxy.setUserListener(new UserListener() {
            public void onLoginSuccess(User user) { game.add("login:" + user.userID); }
            public void onLoginFailed(ObraTixError error) { game.add("loginFail"); }
            public void onLogout() { game.add("logout"); }
        });
    }

    @After
    public void tearDown() {
        MiAnswers.reset();
        for (String p : new String[]{"standin.age", "standin.dc_minor_limit_seconds",
                "standin.privacy_url_switch", "standin.user_url_switch"}) {
            System.clearProperty(p);
        }
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Polls up to 500 rounds. Each round runs all due main-looper work and sleeps 10 ms so
        // other threads can progress, giving roughly five seconds plus the looper time.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so the test fails with "timed out" if done is still
        // false.
        assertTrue("timed out", done.call());
    }

    private void awaitGame(final String event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return game.contains(event); }
        });
    }

    private String login() throws Exception {
        proxy.login(activity, 0);
        await(new Callable<Boolean>() {
            public Boolean call() { return !game.isEmpty(); }
        });
        // The first entry must be a login success; on "loginFail" the assertion message shows that
        // entry.
        assertTrue(game.get(0), game.get(0).startsWith("login:"));
        // Removing the entry keeps the list free for later awaitGame checks. substring(6) drops
        // the "login:" prefix, so "login:42" returns "42".
        return game.remove(0).substring(6);
    }

    private void awaitDc(final String uid, final String... events) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return DataCollectHandler.events(uid).size() >= events.length; }
        });
        // Waiting for at least as many events and then comparing the whole list means a wrong
        // order or any extra event fails the test.
        assertEquals(Arrays.asList(events), DataCollectHandler.events(uid));
    }

    private String miUid() {
        // Returns null until something stores a uid in that preference file.
        return activity.getSharedPreferences("mi_standin", Activity.MODE_PRIVATE).getString("uid", null);
    }

    private void enterServer() {
        // Role 1001 "hero" and "server-1" are the values the web container test later finds in
        // getGameInfo.
        proxy.setUserExtData(activity, new UserExtData(UserExtData.Type.EnterServer,
                new UserExtData.Role(1001, "hero", 3), new UserExtData.Server("1", "server-1", "s1", "zone-1")));
    }

    @Test
    public void onlineStateFollowsLoginAndLifecycle() throws Exception {
        String uid = login();
        enterServer();
        proxy.onResume(activity);
        proxy.onStop(activity);
        proxy.onDestroy(activity);
        // After init and start, resume, stop and destroy are expected to appear as online, offline
        // and destroy, in that order.
        awaitDc(uid, "init", "start", "online", "offline", "destroy");
    }

    @Test
    public void endOfSessionAnswerLogsThePlayerOut() throws Exception {
        // An age of 12 with a minor limit of 0 seconds makes the session end right after login;
        // the logout awaited below comes without any logout call.
        System.setProperty("standin.age", "12");
        System.setProperty("standin.dc_minor_limit_seconds", "0");
        String uid = login();
        awaitGame("logout");
        assertFalse(proxy.isLogin(activity));
        awaitDc(uid, "init", "destroy", "stop");
        // the session is over: the lifecycle reports nothing more for this player
        proxy.onResume(activity);
        // A plain sleep rather than await, since no event is expected; the count staying at 3
        // shows onResume reported nothing.
        Thread.sleep(200);
        assertEquals(3, DataCollectHandler.events(uid).size());
    }

    @Test
    public void cloudStorageRegistrationAcrossLoginAndLogout() throws Exception {
        // Cloud storage is set up before the first login, and the login then registers it with the
        // uid that miUid() reads back.
        proxy.initCloudStorage(activity);
        login();
        assertTrue(GSCloudStorage.getInstance().isRegistered());
        assertEquals(miUid(), GSCloudStorage.getInstance().getUid());
        proxy.logout(activity);
        awaitGame("logout");
        assertFalse(GSCloudStorage.getInstance().isRegistered());
        // Clearing drops the "logout" entry, because login() reads the first entry of the list.
        game.clear();
        login();
        // After the second login the registered uid again matches the stored one, whatever value
        // it now holds.
        assertEquals(miUid(), GSCloudStorage.getInstance().getUid());
    }

    @Test
    public void uoEventsReachTheCollector() throws Exception {
        System.setProperty("standin.privacy_url_switch", "0");
        System.setProperty("standin.user_url_switch", "0");
        proxy.init(activity, new CallbackListener() {
            public void onSuccess(Bundle bundle) { game.add("init"); }
            public void onFailed(ObraTixError error) { game.add("initFail"); }
        });
        awaitGame("init");
        // Init must finish before login, and clearing removes "init" so login() finds its own
        // entry first.
        game.clear();
        login();
        for (final String event : new String[]{"protocol", "initStart", "loginStart", "loginSuccess"}) {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Each event id is searched for in the text of every batch the collector has
                    // received, matched as the JSON pair "eventId":"name".
                    return CollectorHandler.BATCHES.toString().contains("\"eventId\":\"" + event + "\"");
                }
            });
        }
        // the protocol event carries the protocol outcome
        assertTrue(CollectorHandler.BATCHES.toString().contains("notShow"));
    }

    @Test
    public void openedWebContainerGetsUserGameAndDeviceData() throws Exception {
        String uid = login();
        enterServer();
        // Port 1 on loopback only serves as the page URL; the test checks the started intent and
        // the bridge data, not the page.
        BSWebContainer.getInstance().open(activity, "http://127.0.0.1:1/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), intent.getComponent().getClassName());
        // The container activity is set up from that intent before any bridge handler is called.
        Robolectric.buildActivity(WebContainerActivity.class, intent).setup();
        String user = BridgeHandlerController.callHandler("getUserInfo", null);
        // The user info must hold the login uid under "uid" and must also contain the uid from the
        // preference file.
        assertTrue(user, user.contains("\"uid\":\"" + uid + "\"") && user.contains(miUid()));
        String gameInfo = BridgeHandlerController.callHandler("getGameInfo", null);
        assertTrue(gameInfo, gameInfo.contains("\"role_name\":\"hero\"") && gameInfo.contains("\"game_server_name\":\"server-1\""));
        assertTrue(BridgeHandlerController.callHandler("getDeviceInfo", null).contains("\"udid\""));
    }

    @Test
    public void needUpdateNeedsAContext() {
        assertTrue(StringUtils.needUpdate(activity));
        assertFalse(StringUtils.needUpdate(null));
    }
}
