/*
 * Follows the app from its launcher entry through the splash screen to the track list. The test
 * advances the main looper by hand, first 700 ms and then 800 ms, so it decides when the ring is
 * checked and when the hand-off runs. In between it polls the shared MediaUtils.instance, which
 * the splash fills off the main thread.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import app.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherSplashFillsItsRingIgnoresBackThenOpensTheBundledList() throws Exception {
        // Cleared first so that the poll below cannot pass on songs left over from before this
        // test.
        MediaUtils.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(splash.progressView.getProgress() > 30);
        // A full back press, down then up, must neither finish the splash nor start another
        // activity early.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // SplashLoader works on its own thread while the 1.5 s pass.
        for (int i = 0; i < 500 && (MediaUtils.instance == null || MediaUtils.instance.songs == null || MediaUtils.instance.songs.size() < 49); i++) {
            Thread.sleep(10);
        }
        // The poll gives up after 500 sleeps of 10 ms, about 5 s, so a load that stalls fails here
        // instead of hanging.
        assertEquals(49, MediaUtils.instance.songs.size());
        // 700 ms plus 800 ms passes the 1.5 s mark, so the hand-off must have run by now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity list = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(49, list.adapter.getItemCount());
        // assertSame, not assertEquals: the list must hold the very objects MediaUtils loaded, not
        // copies of them.
        assertSame(MediaUtils.instance.songs.get(0), list.tracks.get(0));
        assertEquals("Angels Feather", list.tracks.get(0).title);
        assertEquals("Walk Home", list.tracks.get(48).title);
    }
}
