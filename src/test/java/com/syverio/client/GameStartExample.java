/*
 * Runs a whole session script against the app. The splash screen starts the game activity and the
 * player agrees on the protocol page. Then login, role creation and entry, a payment, a purchase
 * history query, logout and exit go through the channel and the shared GameSdkProxy. Every
 * callback the game gets is printed and counted in answers. After each step, await(n) runs the
 * main looper until n callbacks in total have arrived, so the script expects one callback per
 * awaited step and none from the role calls it does not await.
 */
package com.syverio.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bilibili.fgo.mi.SplashActivity;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.model.HistoryOrderModel;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * The app's start under Robolectric: the stand-in server, the launcher, then the game's part only
 * (what its scripts call through the XG host), printing each callback the game receives.
 * Run: mvn -q test -Dtest=GameStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

    /**
     * Read by await on the test thread while callbacks increment it; volatile makes each increment
     * visible to that read.
     */
    private volatile int answers;

    @Test
    public void play() throws Exception {
        System.out.println("[start] stand-in server at " + Servers.ensureStarted());
        XGUnityActivity.setUserCallBack(new UserCallBack() {
            public void onInitSuccess(int code, String msg, String extra) { game("onInitSuccess " + code + " " + msg); }
            public void onInitFail(int code, String msg, String extra) { game("onInitFail " + code + " " + msg); }
            public void onLoginSuccess(int code, String authInfo) { game("onLoginSuccess " + code + " " + authInfo); }
            public void onLoginFail(int code, String msg, String channelMsg) { game("onLoginFail " + code + " " + channelMsg); }
            public void onLogoutFinish(int code, String msg) { game("onLogoutFinish " + code + " " + msg); }
        });

        // The splash screen is built first, and the game activity is then built from the intent
        // the splash started rather than created on its own.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        XGChannel channel = game.getChannel();

        System.out.println("[player] agrees on the protocol page");
        // The page is built from the intent the game started, found by started().
        Activity page = Robolectric.buildActivity(BSGameProtocolH5Activity.class,
                started(BSGameProtocolH5Activity.class)).setup().get();
        page.findViewById(page.getResources().getIdentifier("obratix_license_agree", "id", page.getPackageName()))
                .performClick();
        // The first answer expected is the init callback that follows agreeing.
        await(1);

        channel.login(game, "");
        // Login's answer brings the count to 2. The role calls below are not awaited.
        await(2);

        RoleInfo role = new RoleInfo();
        role.setRoleId("1001");
        role.setRoleName("hero");
        role.setRoleLevel("1");
        role.setServerId("s1");
        role.setZoneName("zone-1");
        role.setRoleCreateTime(new Date());
        channel.onCreateRole(role);
        channel.onEnterGame(role);

        PayInfo pay = new PayInfo();
        pay.setPayAmount(600);
        pay.setProductName("60 gems");
        pay.setProductQuantity(1);
        pay.setProductDesc("gems");
        pay.setServerId("s1");
        pay.setRoleId("1001");
        // The current time in milliseconds makes the game trade number differ between runs.
        pay.setGameTradeNo("G" + System.currentTimeMillis());
        channel.pay(game, pay, new PayCallBack() {
            public void onPaySuccess(PayInfo payInfo, PayResult payResult) { game("onPaySuccess " + payResult); }
            public void onPayFail(PayInfo payInfo, PayResult payResult) { game("onPayFail " + payResult); }
        });
        // Either pay callback counts as the third answer, so a failed payment still lets the
        // script go on.
        await(3);

        GameSdkProxy.sharedInstance().queryHistoryOrders(game, 0, 10, "", new OrderListCallbackListener() {
            public void onSuccess(List<HistoryOrderModel> models, boolean isHasNextPage, String nextPageToken) {
                for (HistoryOrderModel m : models) {
                    System.out.println("[game]   order " + m.orderNo + " " + m.productName + " " + m.amount + " status " + m.status);
                }
                // One answer is counted for the whole page, after each order in it has been
                // printed.
                game("purchase history: " + models.size() + " orders, has next " + isHasNextPage + ", token '" + nextPageToken + "'");
            }

            public void onFailed(ObraTixError error) { game("purchase history failed " + error.getErrorCode()); }
        });
        await(4);

        channel.logout(game, "");
        await(5);

        channel.exit(game, new ExitCallBack() {
            public void onNoChannelExiter() { game("onNoChannelExiter"); }
            public void doExit() { game("doExit"); }
        }, "");
        // Either exit callback is the sixth and last answer.
        await(6);
    }

    private void game(String callback) {
        System.out.println("[game] " + callback);
        answers++;
    }

    private static void idle() throws InterruptedException {
        // idleFor advances the looper clock by 100 ms per round, so posts delayed within that
        // window also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private void await(int count) throws InterruptedException {
        // Up to 1000 rounds, each of 100 ms looper time plus a 10 ms sleep, before giving up.
        for (int i = 0; i < 1000 && answers < count; i++) {
            idle();
        }
        if (answers < count) throw new AssertionError("no answer " + count);
    }

    private static Intent started(Class<? extends Activity> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Each call removes the intent it returns, so other started activities are skipped.
            // The check comes before idling, so an intent already queued is found at once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            idle();
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }
}
