/*
 * Tests ObraTixProxyApi's reply parsing, the URL fallback of BSGameAuthOperation.execute and the
 * BSUploadDeviceInfoTask.BD_INFO_CALL_TIME counter. The server is a JDK HttpServer on a free
 * loopback port that answers every path with status 200 and the current text of body. Each test
 * sets body before the call it checks, and setUp points Constants.httpList at that server alone,
 * so no fallback URL is tried.
 */
package com.obratix.android.uo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import com.base.commonlib.device.DeviceUtil;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.UserParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpException;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parse rules, execute's URL order and the bd_info counter, against a server with a set reply. */
@RunWith(RobolectricTestRunner.class)
public class ObraTixProxyApiRulesTest {
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads what the test thread writes.
     */
    private volatile String body = "";
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no body, so an empty body gives an
                // empty reply.
                ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        Constants.httpList = new ArrayList<String>(Arrays.asList("http://127.0.0.1:" + server.getAddress().getPort()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Returns "<code> <message>" from ObraTixProxyApiException, or "no failure"; any other
     * exception propagates, which the NumberFormatException case relies on.
     */
    private String orderFailure(String reply) {
        body = reply;
        try {
            ObraTixProxyApi.doBuildOrder(activity, new OrderModel("9", "n", "r", "1", 600, 60, "t", "s", "e"));
            return "no failure";
        } catch (ObraTixProxyApiException e) {
            return e.getCode() + " " + e.getMessage();
        }
    }

    @Test
    public void orderReplyParseRules() throws Exception {
        body = "{\"code\":0,\"user_id\":\"9\",\"age\":20,\"auth_stats\":1}";
        // A successful login reply comes first, before the order replies are tried.
        ObraTixProxyApi.doGetBSOpenId(activity, new UserParam(null, "c", "s", "n"));
        // Each reply is traced: "" gives -1 empty response, "[1]" is not a JSON object and gives
        // -1 invalid json, "{}" has no code and gives 1 invalid response, and a non-zero code
        // passes through with its message.
        assertEquals("-1 empty response", orderFailure(""));
        assertEquals("-1 invalid json", orderFailure("[1]"));
        assertEquals("1 invalid response", orderFailure("{}"));
        assertEquals("7 sold out", orderFailure("{\"code\":7,\"message\":\"sold out\"}"));

        // On success the string amount "600" replaces the total_fee of 1 passed in, and order_no
        // fills bs_trade_no.
        body = "{\"code\":0,\"order_no\":\"B1\",\"amount\":\"600\"}";
        OrderModel order = new OrderModel("9", "n", "r", "1", 1, 1, "t", "s", "e");
        ObraTixProxyApi.doBuildOrder(activity, order);
        assertEquals(600, order.total_fee);
        assertEquals("B1", order.bs_trade_no);
        try {
            // "6.00" makes doBuildOrder throw NumberFormatException, which orderFailure does not
            // catch.
            orderFailure("{\"code\":0,\"amount\":\"6.00\"}");
            fail();
        } catch (NumberFormatException expected) {
            // the amount must be a whole number of cents
        }
    }

    @Test
    public void executeMovesToTheNextUrlButNotPastAServerError() throws Exception {
        final List<String> tried = new ArrayList<String>();
        BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {
            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                tried.add(url);
                if (url.equals("io")) throw new IOException("down");
                if (url.equals("http")) throw new HttpException("502");
                if (url.equals("server")) throw new ObraTixProxyApiException(5, "refused");
                return "ok:" + url;
            }
        };
        // Start index 1 skips "a"; IOException and HttpException each move on to the next URL, so
        // "b" answers.
        assertEquals("ok:b", op.execute(1, Arrays.asList("a", "io", "http", "b"), "t"));
        assertEquals(Arrays.asList("io", "http", "b"), tried);
        try {
            // An ObraTixProxyApiException ends the loop at once: "b" is never tried, and the
            // server's code 5 is kept.
            op.execute(0, Arrays.asList("server", "b"), "t");
            fail();
        } catch (ObraTixProxyApiException e) {
            assertEquals(5, e.getCode());
        }
        try {
            // When every URL fails with a transport error, execute throws its own exception with
            // code -1.
            op.execute(0, Arrays.asList("io", "http"), "t");
            fail();
        } catch (ObraTixProxyApiException e) {
            assertEquals(-1, e.getCode());
        }
    }

    private static boolean hasBdInfo(List<BasicNameValuePair> ps) {
        for (BasicNameValuePair p : ps) {
            if (p.getName().equals("bd_info")) return true;
        }
        return false;
    }

    @Test
    public void bdInfoGoesOnlyUntilActivateSucceeds() throws Exception {
        // Waits up to 100 rounds of 20 ms for the device info to be filled in before the login
        // params are built.
        DeviceUtil.getInstance().init(RuntimeEnvironment.getApplication(), true);
        for (int i = 0; i < 100 && DeviceUtil.getInstance().getDeviceInfo().isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // With the counter at 0 the login params carry bd_info; a failed activate (code 3) leaves
        // it at 0, a successful one raises it to 1, and bd_info then drops out.
        BSUploadDeviceInfoTask.BD_INFO_CALL_TIME = 0;
        UserParam user = new UserParam(null, "c", "s", "n");
        assertTrue(hasBdInfo(ObraTixProxyApi.getLoginParams(activity, user)));
        body = "{\"code\":3}";
        ObraTixProxyApi.doLogActivate(activity);
        assertEquals(0, BSUploadDeviceInfoTask.BD_INFO_CALL_TIME);
        body = "{\"code\":0}";
        ObraTixProxyApi.doLogActivate(activity);
        assertEquals(1, BSUploadDeviceInfoTask.BD_INFO_CALL_TIME);
        assertFalse(hasBdInfo(ObraTixProxyApi.getLoginParams(activity, user)));
    }
}
