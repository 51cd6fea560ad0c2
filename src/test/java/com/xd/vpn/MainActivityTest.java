/*
 * Robolectric tests of MainActivity that work on the "pref" file directly. They cover the notice
 * showing only once and connecting and disconnecting through a real tunnel. They also cover the
 * interstitial on connect, logging of empty unit ids, and when the rate prompt appears. Ad results
 * and dismiss handling run through the main looper, so tests idle it before asserting. The tunnel
 * starts on a worker thread, so awaitEnabled alternates sleeping and idling until the button comes
 * back.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import net.foxvpn.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

import brabevia.Brabevia;
import brabevia.LoopbackHost;
import u2.i_2;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file and mode Prefs opens, so values written here are the ones MainActivity
     * reads.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

    @Test
    public void testOpenShowsLayoutAndNoticeOnce() {
        // setup() runs create, start and resume, so the notice is already up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = controller.get().findViewById(R.id.Connection_VPN_Manager);
        assertEquals("Connect", button.getText().toString());
        assertTrue(controller.get().findViewById(R.id.adView) instanceof i_2);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());

        notice.dismiss();
        // Idling runs whatever the dismissal posted before open_app is read.
        shadowOf(Looper.getMainLooper()).idle();
        // One dismissed notice counts as one open.
        assertEquals(1, pref.getInt("open_app", 0));

        // recreate passes saved state, so onCreate skips the notice and the latest dialog stays
        // the same object.
        controller.recreate();
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void testConnectStartsTunnelAndSecondClickClosesIt() throws Exception {
        LoopbackHost.linkStunnel(app);
        try (ServerSocket echo = LoopbackHost.echoServer()) {
            int serverPort = LoopbackHost.freePort();
            Brabevia server = LoopbackHost.startServer(app, serverPort, echo.getLocalPort());
            int localPort = LoopbackHost.freePort();
            // commit writes synchronously before the activity is built and reads these values.
            pref.edit()
                    .putString("ServerHost", "127.0.0.1")
                    .putInt("ServerPort", serverPort)
                    .putInt("LocalPort", localPort)
                    .putString("PskIdentity", LoopbackHost.PSK_IDENTITY)
                    .putString("PskKey", LoopbackHost.PSK_KEY)
                    .commit();
            Button button = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.Connection_VPN_Manager);

            // performClick runs toggleConnection at once, so the disabled state and 0.5 alpha are
            // visible right away.
            button.performClick();
            assertFalse(button.isEnabled());
            assertEquals(0.5f, button.getAlpha(), 0);
            awaitEnabled(button);
            assertEquals(1.0f, button.getAlpha(), 0);
            assertEquals("Disconnect", button.getText().toString());
            // The exchange goes through the client tunnel the activity started.
            assertEquals("through the tunnel", LoopbackHost.exchange(localPort, "through the tunnel"));

            // A second click closes the held tunnel on the UI thread, with no wait.
            button.performClick();
            assertEquals("Connect", button.getText().toString());
            assertTrue(LoopbackHost.closedSoon(localPort));
            server.close();
        }
    }

    @Test
    public void testInterstitialShownOnConnectThenReloadedAndFailedStartLogged() throws Exception {
        // A non-empty unit id makes the load succeed.
        pref.edit().putString("InterstitialUnitId", "interstitial-unit").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers the posted load result, which sets interstitialAd.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.interstitialAd);
        Button button = activity.findViewById(R.id.Connection_VPN_Manager);

        // No libstunnel.so is linked, so the tunnel fails to start.
        button.performClick();
        // Showing fires the ad's shown callback inside the click itself, so the flag is already
        // set and the reference cleared.
        assertTrue(activity.isInterstitialShowing);
        assertNull(activity.interstitialAd);
        // Idling here also runs the posted close callback, which clears the flag and reloads.
        awaitEnabled(button);

        assertFalse(activity.isInterstitialShowing);
        // REQUEST 2 marks the reload after the closed ad.
        assertTrue(logged("========>", "REQUEST 2"));
        assertNotNull(activity.interstitialAd);
        assertTrue(logged("========>", "Tunnel failed to start: "));
        // The failed start left the text at Connect.
        assertEquals("Connect", button.getText().toString());
    }

    @Test
    public void testEmptyUnitIdsLogFailedBannerAndInterstitialLoads() {
        // No unit ids are stored, so the banner and interstitial load with "".
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The banner tag has one '=' fewer than the interstitial tag.
        assertTrue(logged("=======>", "Ad unit id is empty"));
        assertTrue(logged("========>", "onAdFailedToLoad AdmobInterstitial: Ad unit id is empty"));
        // A failed load leaves the field null.
        assertNull(activity.interstitialAd);
    }

    @Test
    public void testRateDialogOnSecondOpenOpensMarket() {
        // The first open counts open_app to 1 without prompting; the second open prompts.
        openAndDismissNotice();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity activity = openAndDismissNotice();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog means the second dismissal put up the rate prompt.
        assertNotSame(notice, rate);
        assertTrue(rate.isShowing());

        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pref.getBoolean("rate", false));
        // The positive button launched the store page for this package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=net.foxvpn.com", market.getDataString());
    }

    @Test
    public void testNoRateDialogOnceDeclinedOrRatedOrWhileInterstitialShows() {
        // A count of 1 makes the next open the one that prompts.
        pref.edit().putInt("open_app", 1).commit();
        openAndDismissNotice();
        // Declining stores show_rate_dialog=false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.getBoolean("show_rate_dialog", true));

        // The count would prompt again, but the declined flag blocks it.
        pref.edit().putInt("open_app", 1).commit();
        openAndDismissNotice();
        assertNoRateDialog();

        // Re-allowed, but rate=true blocks the prompt.
        pref.edit().putInt("open_app", 1).putBoolean("show_rate_dialog", true).putBoolean("rate", true).commit();
        openAndDismissNotice();
        assertNoRateDialog();

        pref.edit().putInt("open_app", 1).putBoolean("rate", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before the notice is dismissed, so canPromptRating is false when the dismissal is
        // handled.
        activity.isInterstitialShowing = true;
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // A dismissal that cannot prompt leaves the count as it was.
        assertEquals(1, pref.getInt("open_app", 0));
        assertNoRateDialog();
    }

    private MainActivity openAndDismissNotice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The latest dialog is still the dismissed open notice.
     */
    private static void assertNoRateDialog() {
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Runs the main looper until the tunnel thread hands the control back, for ten seconds at most.
     */
    static void awaitEnabled(Button button) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds. Each idle runs the runnables the tunnel thread
        // posted to the UI thread.
        for (int i = 0; i < 200 && !button.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
    }

    private static boolean logged(String tag, String start) {
        // A prefix match, since the messages carry details after the fixed text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }
}
