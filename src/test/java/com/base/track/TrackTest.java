/*
 * Robolectric tests of the Track event pipeline against a collector started by Servers. Events are
 * stored in a database, read back with queryLatestBean and sent in batches to the collector. The
 * tests read what the collector received from CollectorHandler.BATCHES and CONFIG_REQUESTS. setUp
 * clears the SDK singletons and the init flag by reflection so each test begins with a new
 * pipeline. Tests either run the full SDK start in start() or call initTrack directly. They then
 * poll with waitRemoteConfig, waitLatest and waitBatch, because config, storage and upload all run
 * on other threads.
 */
package com.base.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.base.baseconnnect.BaseSDKConnectManager;
import com.base.commonlib.device.DeviceUtil;
import com.base.track.dispather.TrackActions;
import com.base.track.model.TrackModel;
import com.base.track.mq.EventMessageLooper;
import com.base.track.report.ReportTrackInfo;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.storage.presistent.config.PersistentLoader;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.utils.SPUtils;
import com.standin.server.CollectorHandler;
import com.standin.server.Servers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = Servers.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The SDK's singletons outlive a test; a new app gets new ones.
        set(Track.class, "isInit", false);
        set(DbDataHelper.class, "instance", null);
        set(EventMessageLooper.class, "instance", null);
        set(ReportTrackInfo.class, "instance", null);
        set(TrackActions.class, "instance", null);
        // user_id is static and tests log in, so it is reset to 0. localCollectionOffReturnsEarly
        // relies on that starting value.
        Track.user_id = "0";
    }

    @Test
    public void eventsAreStoredAndUploadedInBatches() throws Exception {
        start();
        // Waiting for the remote batch count ensures the collector's thresholds apply before any
        // event is queued.
        waitRemoteConfig();
        BaseSDKConnectManager.getInstance().trackLogin("u-job");
        Track.getInstance().reportClickEvent(false, "home", "job-1", "t", "1", Collections.singletonMap("k", "v"));
        Track.getInstance().reportPageViewEvent(false, "home", "job-2", "t", "1", null);
        Track.getInstance().reportCustomEvent(true, "home", "job-3", "t", "1", null);
        // The collector's cacheThreshold 3 starts the upload, batchCount 2 per request.
        waitLatest("job-3", 1);
        // The first request carries job-1 and job-2 in order. job-3 then goes alone in a second
        // request.
        JSONArray first = logs(waitBatch("job-1"));
        assertEquals(2, first.length());
        assertEquals("job-2", first.getJSONObject(1).getString("eventId"));
        JSONObject log = first.getJSONObject(0);
        assertEquals("u-job", log.getString("user_id"));
        // The log's trace_id is the session's static track_id.
        assertEquals(Track.track_id, log.getString("trace_id"));
        // deviceInfo is a JSON string nested inside the log and holds DeviceUtil's udid along with
        // the device values.
        JSONObject device = new JSONObject(log.getString("deviceInfo"));
        assertEquals(DeviceUtil.getInstance().getUdid(), device.getString("udid"));
        assertEquals(Build.BRAND, device.getString("brand"));
        assertEquals(app.getPackageName(), device.getString("pkg_name"));
        assertEquals(1, logs(waitBatch("job-3")).length());
    }

    @Test
    public void localCollectionOffReturnsEarly() throws Exception {
        initTrack();
        set(Track.class, "isInit", false);
        // isInit was cleared, so init runs again, this time with false as its last argument. After
        // that, the login and the four report calls below store nothing and leave user_id at 0.
        Track.getInstance().init(false, app, "1", "b", "1000", "u", "1", "4", "", "4", "2.6.5", false);
        Track.getInstance().trackLogin("u-off");
        Track.getInstance().reportClickEvent(false, "p", "off-1", "t", "1", null);
        Track.getInstance().reportPageViewH5Event(false, "p", "off-2", "t", "1", "h5", "http://h5", null);
        Track.getInstance().reportExposureEvent(false, "p", "off-3", "t", "1", null, 1, 2);
        Track.getInstance().reportFlutterSystemEvent(false, "p", "off-4", "t", "1", null);
        // The marker goes straight to TrackActions.acceptInfo. Once it is the latest row, the
        // count of one shows that none of the report calls stored a row.
        acceptMarker("off-marker");
        waitLatest("off-marker", 0);
        assertEquals("0", Track.user_id);
        // queryNotUploaded returns at most 10 rows for the base URL, and the one row found is the
        // marker.
        assertEquals(1, DbDataHelper.getInstance().queryNotUploaded(app, base, 10).size());
    }

    @Test
    public void quickReportIsSentAtOnce() throws Exception {
        initTrack();
        BaseSDKConnectManager.getInstance().trackLogin("u-quick");
        // reportEvent sends the event at once rather than through the database. The batch carries
        // the udid given to initTrack, and queryLatestBean finds no stored row.
        Track.getInstance().reportEvent("quick-1", Collections.singletonMap("type", "init"));
        Map<String, String> batch = waitBatch("quick-1");
        assertEquals("udid-t", batch.get("udid"));
        JSONObject log = logs(batch).getJSONObject(0);
        assertEquals("u-quick", log.getString("user_id"));
        assertEquals(Track.track_id, log.getString("trace_id"));
        assertEquals("init", new JSONObject(log.getString("trackDetail")).getString("type"));
        assertNull(Track.getInstance().queryLatestBean(app, base));
    }

    @Test
    public void queryLatestBeanAnswersNewestRowOfThatUrl() throws Exception {
        initTrack();
        Track.getInstance().reportClickEvent(false, "p", "latest-1", "t", "1", null);
        Track.getInstance().reportPageViewH5Event(false, "p", "latest-2", "t", "1", "h5", "http://h5", null);
        JSONObject latest = waitLatest("latest-2", 0);
        // An H5 page view is stored with logType h5_pv and with its url inside trackDetail.
        assertEquals("h5_pv", latest.getString("logType"));
        assertEquals("http://h5", new JSONObject(latest.getString("trackDetail")).getString("url"));
        // Rows are filtered by upload URL, so an unused URL has no latest row.
        assertNull(Track.getInstance().queryLatestBean(app, "http://127.0.0.1:1"));
    }

    @Test
    public void remoteConfigIsStoredAndAppliedAndLoginIdSent() throws Exception {
        initTrack();
        waitRemoteConfig();
        // The collector's config is saved as a string in the remote config store and also applied
        // to TrackConfig, giving a cache threshold of 3.
        JSONObject stored = new JSONObject(Track.getRemoteSDKConfig().get());
        assertEquals("3", stored.getString("cache_threshold"));
        assertEquals(3, Track.getTrackConfig().getCacheThreshold());
        BaseSDKConnectManager.getInstance().trackLogin("u-cfg");
        set(Track.class, "isInit", false);
        // Running init again after the login makes Track request the config again, and the newest
        // request must carry the login id.
        initTrack();
        Map<String, String> request = CollectorHandler.CONFIG_REQUESTS.get(CollectorHandler.CONFIG_REQUESTS.size() - 1);
        // The config request is sent from another thread, so the loop polls the newest request up
        // to 100 times at 50 ms.
        for (int i = 0; i < 100 && !"u-cfg".equals(request.get("user_id")); i++) {
            Thread.sleep(50);
            request = CollectorHandler.CONFIG_REQUESTS.get(CollectorHandler.CONFIG_REQUESTS.size() - 1);
        }
        assertEquals("u-cfg", request.get("user_id"));
        // merchant_id, app_id and server_id repeat values passed to initTrack.
        assertEquals("", request.get("merchant_id"));
        assertEquals("1000", request.get("app_id"));
        assertEquals("1", request.get("server_id"));
    }

    @Test
    public void configReplyWithoutDataKeepsCurrentConfig() throws Exception {
        PersistentLoader.initLoader(app);
        String cached = "{\"batch_count\":\"7\"}";
        // A stored config with batch_count 7 is put in place before init, so it is the current
        // config when the reply arrives.
        PersistentLoader.loadPersistent("TRACK_CONFIG").commit(cached);
        Map<String, String> saved = new LinkedHashMap<>(CollectorHandler.CONFIG);
        // Clearing the collector's config makes its reply carry no data. The finally block
        // restores the config for later tests.
        CollectorHandler.CONFIG.clear();
        try {
            initTrack();
            // The quick report runs on the same HTTP thread, after the config callback.
            Track.getInstance().reportEvent("nodata-sync", null);
            waitBatch("nodata-sync");
        } finally {
            CollectorHandler.CONFIG.putAll(saved);
        }
        // The reply without data changed neither the applied batch count nor the stored string.
        assertEquals(7, Track.getTrackConfig().getBatchCount());
        assertEquals(cached, Track.getRemoteSDKConfig().get());
    }

    @Test
    public void flutterEventsCarryFlutterDeviceEntries() throws Exception {
        initTrack();
        // The app start time appears as appStart in the device info of Flutter events, next to
        // cpuRate and appMemory. It is reset at the end so later tests do not carry it.
        Track.setAppStartTime("1234");
        Track.getInstance().reportFlutterClickEvent(false, "p", "fl-1", "t", "1", null);
        JSONObject device = new JSONObject(waitLatest("fl-1", 0).getString("deviceInfo"));
        assertEquals("1234", device.getString("appStart"));
        assertTrue(device.has("cpuRate"));
        assertTrue(device.has("appMemory"));
        Track.setAppStartTime("");
    }

    @Test
    public void hotConfigFromStartTurnsCollectionOffAndOn() throws Exception {
        // While this property is set, the collector answers the start-up hot config with logState
        // 0. The property is cleared once start returns or fails.
        System.setProperty("standin.log_state", "0");
        try {
            start();
            // Polls TrackActions' private enable flag until the hot config has turned collection
            // off.
            for (int i = 0; i < 200 && (Boolean) get(TrackActions.getInstance(), "enable"); i++) {
                Thread.sleep(50);
            }
        } finally {
            System.clearProperty("standin.log_state");
        }
        // The hot config is saved in SPUtils under trackConfig.
        JSONObject saved = new JSONObject((String) SPUtils.get(app, "trackConfig", "{}"));
        assertEquals("0", saved.getJSONObject("baseCmptConfigNew").getJSONObject("trackData").getString("logState"));
        waitRemoteConfig();
        Track.getInstance().reportClickEvent(false, "p", "sw-off", "t", "1", null);
        // logState 1 turns collection back on. sw-off was reported while collection was off, so
        // neither the database nor any batch may hold it.
        BaseSDKConnectManager.getInstance().setTrackConfig(hotConfig("1"));
        // Three events reach the cache threshold of 3 and start an upload.
        for (String eventId : new String[]{"sw-on-1", "sw-on-2", "sw-on-3"}) {
            Track.getInstance().reportClickEvent(false, "p", eventId, "t", "1", null);
        }
        waitBatch("sw-on-3");
        for (BaseBean bean : DbDataHelper.getInstance().queryNotUploaded(app, base, 10)) {
            assertFalse("sw-off".equals(bean.eventId));
        }
        // BATCHES is filled from the server's thread, so it is read while holding its lock.
        synchronized (CollectorHandler.BATCHES) {
            for (Map<String, String> batch : CollectorHandler.BATCHES) {
                assertFalse(batch.get("logs").contains("\"sw-off\""));
            }
        }
    }

    @Test
    public void trackIdIsRebuiltAfterFiveMinutesInBackgroundOnly() throws Exception {
        initTrack();
        String first = Track.track_id;
        // Background time is measured on the clock Robolectric controls. Four minutes away
        // followed by a return keeps the id, and the two minutes spent in the foreground
        // afterwards do not count.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        activity.restart().resume();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // Gives any background check time to run before the test asserts that nothing changed.
        Thread.sleep(200);
        assertEquals(first, Track.track_id);
        activity.pause().stop();
        // Five minutes in the background rebuilds the id. The loop waits for the new value, up to
        // 100 times at 50 ms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        for (int i = 0; i < 100 && first.equals(Track.track_id); i++) {
            Thread.sleep(50);
        }
        assertNotEquals(first, Track.track_id);
    }

    /**
     * The real start, as on a fresh install with no protocol page: init agrees and starts
     * tracking in one step, while BaseDevice's values arrive later.
     */
    private void start() throws Exception {
        set(DeviceUtil.class, "instance", null);
        // Points the SDK's HTTP list at the collector's base URL.
        Constants.setHttpList(base);
        // The collector reads both properties while init runs, and the finally block clears them
        // whatever the outcome.
        System.setProperty("standin.privacy_url_switch", "0");
        System.setProperty("standin.user_url_switch", "0");
        final List<String> init = Collections.synchronizedList(new ArrayList<String>());
        try {
            GameSdkProxy.sharedInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), new CallbackListener() {
                public void onSuccess(Bundle bundle) { init.add("ok"); }
                public void onFailed(ObraTixError error) { init.add("fail"); }
            });
            // Waits up to 500 rounds of 10 ms for both the init callback and DeviceUtil's device
            // info, which arrives later.
            for (int i = 0; i < 500 && (init.isEmpty() || DeviceUtil.getInstance().getDeviceInfo().isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            System.clearProperty("standin.privacy_url_switch");
            System.clearProperty("standin.user_url_switch");
        }
        // Exactly one callback came, and it was a success.
        assertEquals("[ok]", init.toString());
    }

    private void initTrack() {
        BaseSDKConnectManager.getInstance().initTrack(app, "1", "buvid-t", "1000", "udid-t", "1", "4", "", "4", "2.6.5");
    }

    private static String hotConfig(String logState) {
        return "{\"baseCmptConfigNew\":{\"trackData\":{\"logState\":\"" + logState + "\"}}}";
    }

    private void acceptMarker(String eventId) {
        // Builds a minimal model with only an event id and an empty device map, and hands it
        // straight to TrackActions, skipping the report methods.
        TrackModel model = new TrackModel();
        model.setEvent_id(eventId);
        model.setCommonDeviceInfo(new HashMap<String, String>());
        TrackActions.getInstance().acceptInfo(model);
    }

    private static void waitRemoteConfig() throws Exception {
        // The collector's config sets batch count 2, so reaching 2 means its reply was applied.
        // The loop polls for up to 10 seconds.
        for (int i = 0; i < 200 && Track.getTrackConfig().getBatchCount() != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, Track.getTrackConfig().getBatchCount());
    }

    private JSONObject waitLatest(String eventId, int uploaded) throws Exception {
        // queryLatestBean returns the newest stored row for the URL as JSON, or null. The loop
        // polls until that row is this event with the wanted Uploaded flag, 0 or 1, up to 200
        // times at 50 ms.
        for (int i = 0; i < 200; i++) {
            String s = Track.getInstance().queryLatestBean(app, base);
            if (s != null) {
                JSONObject o = new JSONObject(s);
                if (eventId.equals(o.optString("eventId")) && o.optInt("Uploaded") == uploaded) {
                    return o;
                }
            }
            Thread.sleep(50);
        }
        fail("no stored row " + eventId + " uploaded=" + uploaded);
        return null;
    }

    private static Map<String, String> waitBatch(String eventId) throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (CollectorHandler.BATCHES) {
                for (Map<String, String> batch : CollectorHandler.BATCHES) {
                    // Quoting the id keeps a short id such as off-1 from matching a longer one
                    // such as off-10.
                    if (batch.get("logs").contains("\"" + eventId + "\"")) {
                        return batch;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("collector got no " + eventId);
        return null;
    }

    private static JSONArray logs(Map<String, String> batch) throws Exception {
        return new JSONArray(batch.get("logs"));
    }

    /**
     * Reads a private instance field by name from the object's own class.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Writes a static field, which is why the receiver is null.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
