/*
 * Robolectric tests of MyApplication start-up, plus helpers AppOpenAdTest uses. The helpers enable
 * app-open ads and rerun start-up, send the app to the background and back, and read the
 * AppOpenAdManager log.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * Robolectric has already run onCreate for this instance before each test.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void testStartStoresVersionAndInitializesMmkv() {
        // The version value is stored by the start-up that already ran.
        assertEquals(221, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_last_version", 0));
        assertTrue(new File(app.getFilesDir(), "mmkv").isDirectory());

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // App-open ads are off by default, so nothing is logged.
        assertTrue(appOpenLog().isEmpty());
    }

    @Test
    public void testEmptyAppOpenUnitIdFailsAndShowsNothing() {
        ActivityController<MainActivity> controller = startWithAppOpenAds(app, "");

        toBackgroundAndBack(controller);

        List<String> log = appOpenLog();
        // Two failed loads, one for each time the app comes to the foreground.
        assertEquals(2, log.stream().filter(m -> m.startsWith("onAdFailedToLoad: ")).count());
        assertFalse(log.contains("Will show ad."));
    }

    /**
     * Enables app-open ads in "pref", does the host's part (the startup provider), runs
     * MyApplication.onCreate again and starts the main screen.
     */
    static ActivityController<MainActivity> startWithAppOpenAds(MyApplication app, String unitId) {
        // commit makes the values readable before onCreate runs again.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putBoolean("Enable_AdmobOpenApp", true)
                .putString("AppOpenUnitId", unitId)
                .commit();
        // The startup provider must be set up before onCreate so foreground events reach the app.
        Robolectric.setupContentProvider(InitializationProvider.class, "net.foxvpn.com.androidx-startup");
        // onCreate runs a second time so it reads the settings just written.
        app.onCreate();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity pauses.
     */
    static void toBackgroundAndBack(ActivityController<MainActivity> controller) {
        controller.pause().stop();
        // One second covers the 700 ms delay, so ON_STOP arrives before the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returning brings the app back to the foreground, which is when an ad can show.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> appOpenLog() {
        // Only message texts are kept, so tests compare plain strings.
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
