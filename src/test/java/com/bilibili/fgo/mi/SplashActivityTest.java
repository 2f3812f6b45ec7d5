/*
 * A single test of SplashActivity's launch flow: it shows a splash image, then starts MainActivity
 * and finishes. The AsyncTask executor is replaced with a list, so the image decode runs only when
 * the test runs it, after a pause and resume. Until the decode runs, nothing is started. Once the
 * image is shown, idling the main looper through the fade opens MainActivity exactly once.
 */
package com.bilibili.fgo.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.standin.server.Servers;
import com.torvivio.client.api.unity3d.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The launcher plays assets/bs_splash, then opens the game's activity. */
    @Test
    public void playsSplashThenOpensMainActivity() throws Exception {
        Servers.ensureStarted();
        // The image decode waits until the player has left and come back: one chain still plays.
        final List<Runnable> decodes = new ArrayList<>();
        // After overrideExecutor, AsyncTask work is queued in the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                decodes.add(task);
            }
        });
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        controller.pause().resume();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The pause and resume left only one decode queued.
        assertEquals(1, decodes.size());
        decodes.get(0).run();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The image is the first child of the first child of the content view.
        ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("splash image shown", image.getDrawable() != null);
        // Robolectric runs the fade animation to its end, which moves on to onSplashStop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumed the first start, so a null here means no second activity
        // was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
