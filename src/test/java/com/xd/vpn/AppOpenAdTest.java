/*
 * Checks that the app-open ad only loads at the first foreground. After one trip to the background
 * and back, it is shown, dismissed and loaded again. Each step is read from the AppOpenAdManager
 * log tag.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * A class of its own: ProcessLifecycleOwner is set up once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    @Test
    public void testAdLoadsOnFirstForegroundAndShowsOnNext() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = MyApplicationTest.startWithAppOpenAds(app, "app-open-unit");
        // At the first foreground the ad is not yet ready, and the load completes afterwards.
        assertEquals(Arrays.asList("The app open ad is not ready yet.", "onAdLoaded."), MyApplicationTest.appOpenLog());

        MyApplicationTest.toBackgroundAndBack(controller);

        List<String> log = MyApplicationTest.appOpenLog();
        // subList(2, ...) skips the two first-foreground entries.
        assertEquals(Arrays.asList("Will show ad.", "onAdShowedFullScreenContent.", "onAdDismissedFullScreenContent.", "onAdLoaded."),
                log.subList(2, log.size()));
    }
}
