/*
 * Checks that Router.inject copies intent extras into the activity fields that share their keys,
 * including a field inherited from BaseTarget. The int 5 arrives as the string "5", and the Bundle
 * is stored as given. Fields with no matching extra keep their initial values, and an extra with
 * no field is ignored.
 */
package com.base.router.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    public static class BaseTarget extends Activity {
        protected String url;
    }

    public static class Target extends BaseTarget {
        protected String windowSize = "3";
        protected String route = "kept";
        protected String userInfo;
        protected Bundle extra;
    }

    @Test
    public void inject_copiesExtrasIntoFieldsOfTheSameName() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Target.class)
                .putExtra("url", "http://127.0.0.1:8765/a")
                .putExtra("windowSize", 5)
                .putExtra("extra", bundle)
                .putExtra("unknown", "x");
        // get() only creates the activity object without running its lifecycle; the intent alone
        // is enough for inject.
        Target target = Robolectric.buildActivity(Target.class, intent).get();
        Router.getInstance().inject(target);
        assertEquals("http://127.0.0.1:8765/a", target.url);
        assertEquals("5", target.windowSize);
        assertEquals(bundle, target.extra);
        assertEquals("kept", target.route);
        assertNull(target.userInfo);
    }
}
