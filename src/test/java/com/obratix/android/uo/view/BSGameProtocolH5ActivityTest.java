/*
 * Checks the privacy protocol page that the game's MainActivity opens during start: which URL and
 * needUpdate flag it gets, and what agreeing or declining does to init and to stored consent. Each
 * test starts the game and runs the main looper until the page's intent is seen. It then builds
 * the page from that intent and clicks a button found by resource name. A static UserCallBack on
 * XGUnityActivity records init outcomes in got, and consent is read back through SPUtils.
 */
package com.obratix.android.uo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.base.commonlib.buvid.SPUtils;
import com.standin.server.Servers;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.unity3d.XGUnityActivity;
import com.torvivio.client.api.unity3d.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BSGameProtocolH5ActivityTest {

    /**
     * Copy-on-write, so the callback can append while the test thread reads the list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private Application app;
    private String base;

    @Before
    public void setUp() {
        // The server's URL, used to check the URL the page's WebView loads.
        base = Servers.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        XGUnityActivity.setUserCallBack(new UserCallBack() {
            public void onInitSuccess(int code, String msg, String extra) { got.add("initSuccess"); }
            public void onInitFail(int code, String msg, String extra) { got.add("initFail"); }
            public void onLoginSuccess(int code, String authInfo) { }
            public void onLoginFail(int code, String msg, String channelMsg) { }
            public void onLogoutFinish(int code, String msg) { }
        });
    }

    /** Starts the game and runs the UI thread until the protocol page is asked for. */
    private BSGameProtocolH5Activity startGameToPage() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 500; i++) {
            idle();
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while searching. The test gives up after 500 idle rounds.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(BSGameProtocolH5Activity.class.getName())) {
                return Robolectric.buildActivity(BSGameProtocolH5Activity.class, next).setup().get();
            }
        }
        throw new AssertionError("no protocol page");
    }

    private void click(BSGameProtocolH5Activity page, String id) {
        // IDs are resolved by name at runtime from the page's own package.
        page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName())).performClick();
    }

    private void awaitInit() throws Exception {
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            idle();
        }
        // Exactly one initSuccess must have come; an initFail or a second callback fails here.
        assertEquals("[initSuccess]", got.toString());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep lets work on other threads advance between looper runs.
        Thread.sleep(10);
    }

    /** Jobs 1 and 2: a first start with the privacy switches on opens the page; agreeing ends init. */
    @Test
    public void agreeOnFirstStartStoresConsentAndResumesInit() throws Exception {
        BSGameProtocolH5Activity page = startGameToPage();
        // No needUpdate extra on a first start, unlike the reminder case.
        assertFalse(page.getIntent().getBooleanExtra("needUpdate", false));
        WebView web = page.findViewById(page.getResources().getIdentifier("bsgame_privacy_web", "id", page.getPackageName()));
        assertEquals(base + "/protocol/privacy.html", shadowOf(web).getLastLoadedUrl());
        // Init has not reported yet; it waits for the player's answer.
        assertTrue(got.isEmpty());

        click(page, "obratix_license_agree");
        assertTrue(page.isFinishing());
        awaitInit();
        // Each default passed to SPUtils.get differs from the expected value, so passing shows the
        // value was stored; privacy_version moves from the default 100 to 101.
        assertEquals(true, SPUtils.get(app, "has_agree_protocol", false));
        assertEquals(false, SPUtils.get(app, "is_new_user", true));
        assertEquals(101, SPUtils.get(app, "privacy_version", 100));
    }

    /** The reminder of a newer version: declining it keeps the old consent and still ends init. */
    @Test
    public void declineReminderKeepsOldConsent() throws Exception {
        // An existing user who accepted version 100 is seeded, and the page then arrives with
        // needUpdate set.
        SPUtils.put(app, "is_new_user", false);
        SPUtils.put(app, "privacy_version", 100);
        BSGameProtocolH5Activity page = startGameToPage();
        assertTrue(page.getIntent().getBooleanExtra("needUpdate", false));

        click(page, "obratix_license_disagree");
        assertTrue(page.isFinishing());
        awaitInit();
        // The default 0 differs from 100, so the old version must still be stored, not merely
        // absent.
        assertEquals(100, SPUtils.get(app, "privacy_version", 0));
        assertEquals(false, SPUtils.get(app, "has_agree_protocol", false));
    }

    /** Declining the full page gives no way on: no init, no consent, the page closes. */
    @Test
    public void declineFullPageGoesNoFurther() throws Exception {
        BSGameProtocolH5Activity page = startGameToPage();
        click(page, "obratix_license_disagree");
        // Nothing is awaited here, so a fixed 50 rounds give any late init callback the chance to
        // arrive before got is checked.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertTrue(page.isFinishing());
        assertTrue(got.isEmpty());
        assertEquals(false, SPUtils.get(app, "has_agree_protocol", false));
    }
}
