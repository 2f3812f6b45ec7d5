/*
 * Robolectric tests for DeviceUtil's privacy gate. Before setAgreePrivacyPolicy, every id and the
 * device-info JSON read as empty and nothing is saved. After agreement the ids are created, and a
 * new instance over the same app storage reads back the same ids. The fresh helper replaces the
 * singleton with a new instance, so each test starts as the app would after a restart.
 */
package com.base.commonlib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.base.commonlib.buvid.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new DeviceUtil, as after a restart of the app. */
    private static DeviceUtil fresh() throws Exception {
        // The constructor is not public, so reflection is needed to build a second instance.
        // Writing that instance into the static instance field makes getInstance callers use it.
        Constructor<DeviceUtil> c = DeviceUtil.class.getDeclaredConstructor();
        c.setAccessible(true);
        DeviceUtil d = c.newInstance();
        Field f = DeviceUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, d);
        return d;
    }

    @Test
    public void idsWaitForAgreementThenStayTheSame() throws Exception {
        DeviceUtil d = fresh();
        d.init(app, false);
        assertEquals("", d.getUdid());
        assertEquals("", d.getBuvidV2(ValueType.CACHE));
        assertEquals("", d.getValueByCode(238));
        // No udid may reach shared preferences before the user agrees.
        assertEquals("", SPUtils.get(app, "udid", ""));

        d.setAgreePrivacyPolicy();
        String udid = d.getUdid();
        String buvid = d.getBuvidV2(ValueType.CACHE);
        String bdid = d.getBdid(ValueType.CACHE);
        assertFalse(udid.isEmpty());
        assertTrue(buvid.startsWith("XY"));
        // BuvidV2 starts with XY and differs from BuvidV1.
        assertNotEquals(buvid, d.getBuvidV1(ValueType.CACHE));
        assertEquals(udid, d.getUdid());
        assertEquals(buvid, d.getValueByCode(102));

        // The new instance must read the stored ids rather than create new ones, so udid, buvid
        // and bdid all match the first run.
        DeviceUtil again = fresh();
        again.init(app, false);
        again.setAgreePrivacyPolicy();
        assertEquals(udid, again.getValueByCode(101));
        assertEquals(buvid, again.getBuvidV2(ValueType.CACHE));
        assertEquals(bdid, again.getBdid(ValueType.CACHE));
    }

    @Test
    public void deviceInfoCarriesBaseDeviceValues() throws Exception {
        DeviceUtil d = fresh();
        d.init(app, false);
        assertEquals("", d.getDeviceInfo());
        d.setAgreePrivacyPolicy();
        // Device info is filled on another thread. The loop idles the main looper and sleeps, up
        // to 400 rounds of 20 ms, about 8 seconds in all.
        for (int i = 0; i < 400 && d.getDeviceInfo().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject info = new JSONObject(d.getDeviceInfo());
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(d.getUdid(), info.getString("udid"));
        // Code 106 answers the model from Build.
        assertEquals(Build.MODEL, d.getValueByCode(106));
    }
}
