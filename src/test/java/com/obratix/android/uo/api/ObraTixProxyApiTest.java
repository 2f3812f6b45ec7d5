/*
 * Calls each family of ObraTixProxyApi against the local server from Servers: login, order
 * building with history paging, config and privacy protocol, reports and activation, and the
 * channel-specific paths. setUp points both httpList and deviceUpdateList at that server. Each
 * test logs in with a nanoTime-based channel uid, so tests don't share users on the server.
 */
package com.obratix.android.uo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obratix.android.uo.Constants;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.UserParam;
import com.standin.server.Servers;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every public call family of ObraTixProxyApi against the stand-in UO server. */
@RunWith(RobolectricTestRunner.class)
public class ObraTixProxyApiTest {
    private String base;
    private Activity activity;

    @Before
    public void setUp() {
        base = Servers.ensureStarted();
        Constants.httpList = new ArrayList<String>(Arrays.asList(base));
        Constants.deviceUpdateList = new ArrayList<String>(Arrays.asList(base));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * doGetBSOpenId writes userID, sessionid, age and auth_stats into the UserParam passed in,
     * which is then returned.
     */
    private UserParam login(String channelUid) throws Exception {
        UserParam user = new UserParam(null, channelUid, "session-" + channelUid, "nick");
        ObraTixProxyApi.doGetBSOpenId(activity, user);
        return user;
    }

    /**
     * doBuildOrder fills bs_trade_no and total_fee into the OrderModel in place.
     */
    private OrderModel order(UserParam user, int amount, String tradeNo) throws Exception {
        OrderModel order = new OrderModel(user.userID, "nick", "role", "1", amount, 60, tradeNo, "gems", "ext-" + tradeNo);
        ObraTixProxyApi.doBuildOrder(activity, order);
        return order;
    }

    @Test
    public void loginKeepsUserIdAndRenewsSession() throws Exception {
        // Logging in twice with one channel uid keeps the userID but issues a new session.
        String uid = "mi" + System.nanoTime();
        UserParam first = login(uid);
        UserParam second = login(uid);
        assertEquals(first.userID, second.userID);
        assertNotEquals(first.sessionid, second.sessionid);
        assertEquals(18, second.age);
        assertEquals(1, second.auth_stats);
        try {
            login(null); // no channel user: the server's error comes through
            fail();
        } catch (ObraTixProxyApiException e) {
            assertEquals(1001, e.getCode());
        }
    }

    @Test
    public void ordersAndTheirHistoryPages() throws Exception {
        UserParam user = login("mi" + System.nanoTime());
        OrderModel first = order(user, 600, "t1");
        order(user, 100, "t2");
        assertTrue(first.bs_trade_no.startsWith("UO"));
        assertEquals(600, first.total_fee);
        assertEquals("gems", first.subject);
        assertEquals("ext-t1", first.extension_info);

        // Slot 0 takes either the models or the error, so the wait loop stops on either answer; an
        // error would make the cast to a list fail.
        final Object[] page = new Object[3];
        // With two orders built and a last argument of 1, one order comes back, the first one
        // built, with hasNext true and the token "1".
        ObraTixProxyHelper.queryHistoryOrder(activity, user, 0, "", 1, new OrderListCallbackListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> models, boolean hasNext, String token) {
                page[0] = models;
                page[1] = hasNext;
                page[2] = token;
            }

            @Override
            public void onFailed(ObraTixError error) {
                page[0] = error;
            }
        });
        for (int i = 0; i < 250 && page[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<HistoryOrderModel> models = (List<HistoryOrderModel>) page[0];
        assertEquals(1, models.size());
        assertEquals(first.bs_trade_no, models.get(0).orderNo);
        assertEquals(600, models.get(0).amount);
        assertEquals(true, page[1]);
        assertEquals("1", page[2]);
    }

    @Test
    public void configAndPrivacyProtocol() throws Exception {
        // Nothing is expected to listen on port 1, so the config call falls through to base, and
        // the server's config leaves only base in httpList.
        Constants.httpList = new ArrayList<String>(Arrays.asList("http://127.0.0.1:1", base));
        ObraTixProxyApi.getUoSdkConfig(activity);
        assertEquals(Arrays.asList(base), Constants.httpList);
        ProtocolModel model = ObraTixProxyApi.getUserPrivacyProtocol(activity);
        assertEquals(base + "/protocol/privacy.html", model.getPrivacyUrl());
        assertEquals(101, model.getProtocolVersion());
        assertEquals(1, model.getPrivacySwitch());
        assertEquals(0, model.getUserPopSwitch());
    }

    @Test
    public void reportsAndActivate() throws Exception {
        // The counter is reset so that a successful activate raises it to exactly 1.
        BSUploadDeviceInfoTask.BD_INFO_CALL_TIME = 0;
        ObraTixProxyApi.doLogActivate(activity);
        assertEquals(1, BSUploadDeviceInfoTask.BD_INFO_CALL_TIME);
        ObraTixProxyApi.updateDeviceInfo(activity);
        ObraTixProxyApi.doReport(activity, "yybSplashCallback", null);
        try {
            ObraTixProxyApi.doReport(activity, "no.such.report", null);
            fail();
        } catch (HttpException expected) {
            // a 404 is an HttpException
        }
    }

    @Test
    public void channelPathsAnswerUnpaid() throws Exception {
        // The first element is a query string starting with appid and package, and the second is a
        // positive number.
        String[] samsung = ObraTixProxyApi.getSamsungLoginParams(activity, "sa1", "1.0", "pkg");
        assertTrue(samsung[0].startsWith("appid=sa1&package=pkg"));
        assertTrue(Long.parseLong(samsung[1]) > 0);

        UserParam user = login("qq" + System.nanoTime());
        OrderModel order = new OrderModel(user.userID, "nick", "role", "1", 100, 10, "tt1", "gems", "x");
        // The order gets a "UO" number from the server, but tencent_success stays false.
        ObraTixProxyApi.doBuildTencentOrder(activity, order, "open", "key", "pt", "pf", "pfk", "1");
        assertTrue(order.bs_trade_no.startsWith("UO"));
        assertFalse(order.tencent_success);

        // Balance, present and huaweiCashier for a known order answer 0; consume answers 1004
        // without an order number and 0 with one.
        assertEquals(0, ObraTixProxyApi.requestBalance(activity, "open", "key", "pt", "pf", "pfk", "1"));
        assertEquals(1004, ObraTixProxyApi.consume(activity, "open", "key", "pt", "pf", "pfk", "100", "1"));
        assertEquals(0, ObraTixProxyApi.consume(activity, order.bs_trade_no, "open", "key", "pt", "pf", "pfk", "100", "1"));
        assertEquals(0, ObraTixProxyApi.present(activity, "open", "key", "pt", "pf", "pfk", "1", "1"));
        assertEquals(0, ObraTixProxyApi.huaweiCashier(activity, order.bs_trade_no, "hw1", "sig", "c"));
        try {
            // An order number the server does not know raises code 1003.
            ObraTixProxyApi.huaweiCashier(activity, "UO-none", "hw1", "sig", "c");
            fail();
        } catch (ObraTixProxyApiException e) {
            assertEquals(1003, e.getCode());
        }
    }
}
