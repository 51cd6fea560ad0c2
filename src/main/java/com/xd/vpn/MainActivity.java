/*
 * Runs the main screen: a banner, a connect button, an open notice and an interstitial ad, with
 * settings read from the "pref" preferences. A connect click disables the button, shows an
 * interstitial if one is loaded, then builds and starts a PSK client tunnel on a worker thread.
 * The worker hands the result back to the UI thread, which stores it and re-enables the button. A
 * non-null brabevia field marks a running tunnel, so the next click closes it instead.
 * canPromptRating and showRateDialog back the rate prompt that follows a dismissed notice on later
 * opens.
 */
package com.xd.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import net.foxvpn.com.R;

import java.io.IOException;

import brabevia.Brabevia;
import brabevia.BrabeviaConfig;
import brabevia.CipherSuite;
import brabevia.PskIdentity;
import u2.f_2;
import u2.i_2;

public class MainActivity extends Activity {
    /**
     * Created once in onCreate; every preference read and write in this class goes through it.
     */
    Prefs prefs;
    /**
     * Null until a load succeeds; toggleConnection shows it only when it is non-null.
     */
    e3.a_2 interstitialAd;
    boolean isInterstitialShowing = false;
    /**
     * Written only on the UI thread, both when closing and when a worker result is handed back.
     */
    private Brabevia brabevia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new Prefs(this);

        // i_2.b() reads the listener and unit id set just before it, and with an empty id it posts
        // a failure to that listener.
        i_2 adView = findViewById(R.id.adView);
        adView.a(new LoggingAdCallback(this));
        adView.c(prefs.sharedPreferences.getString("BannerUnitId", ""));
        adView.b(new f_2.a_2().c());

        findViewById(R.id.Connection_VPN_Manager).setOnClickListener(v -> toggleConnection());
        // true marks the open-time request, which logs REQUEST 1.
        loadInterstitialAd(true);

        // A recreated activity (rotation) does not show the notice again.
        if (savedInstanceState == null) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.open_notice)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.setOnDismissListener(new DismissListener(this));
            dialog.show();
        }
    }

    /**
     * The tunnel is started off the UI thread because start() blocks until stunnel is configured.
     */
    private void toggleConnection() {
        Button button = findViewById(R.id.Connection_VPN_Manager);
        // A held tunnel means this click disconnects; clearing the field lets the next click
        // connect again.
        if (brabevia != null) {
            brabevia.close();
            brabevia = null;
            button.setText(R.string.connect);
            return;
        }
        // Disabled and dimmed until ConnectionEnabler runs, so repeated clicks cannot start a
        // second tunnel while one is starting.
        button.setEnabled(false);
        button.setAlpha(0.5f);
        if (interstitialAd != null) {
            // An ad that was never loaded is skipped, and the connect goes on either way.
            interstitialAd.c(this);
        }
        new Thread(() -> {
            Brabevia started = null;
            try {
                // Missing keys fall back to port 0 and "" host, identity and key.
                started = new BrabeviaConfig(this).newService()
                        .setClient(true)
                        .acceptLocal(prefs.sharedPreferences.getInt("LocalPort", 0))
                        .connect(prefs.sharedPreferences.getString("ServerHost", ""), prefs.sharedPreferences.getInt("ServerPort", 0))
                        .setCipherArray(CipherSuite.PSK)
                        .setPskArray(new PskIdentity(prefs.sharedPreferences.getString("PskIdentity", ""), prefs.sharedPreferences.getString("PskKey", "")))
                        .end()
                        .start();
            } catch (IOException e) {
                // On failure started stays null, so the button keeps its Connect text.
                Log.e("========>", "Tunnel failed to start: " + e);
            }
            // started is reassigned above, so it cannot be captured by the lambda; this final copy
            // can.
            Brabevia tunnel = started;
            runOnUiThread(() -> {
                brabevia = tunnel;
                if (tunnel != null) {
                    button.setText(R.string.disconnect);
                }
            });
            // Posted after the result runnable, and the main looper runs them in order, so the
            // button is re-enabled only after brabevia is set.
            runOnUiThread(new ConnectionEnabler(this));
        }).start();
    }

    /**
     * The first request is made at open. The reload after a shown ad is logged by
     * InterstitialCallback.
     */
    void loadInterstitialAd(boolean firstRequest) {
        if (firstRequest) {
            Log.e("========>", "REQUEST 1");
        }
        // The result arrives later through InterstitialAdListener; an empty unit id makes the load
        // fail.
        e3.a_2.a(this, prefs.sharedPreferences.getString("InterstitialUnitId", ""), new f_2.a_2().c(), new InterstitialAdListener(this));
    }

    boolean canPromptRating() {
        // No prompt once the activity is finishing or while an interstitial is on screen.
        return !isFinishing() && !isInterstitialShowing;
    }

    void showRateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // A stored rate=true blocks later prompts.
                    prefs.editor.putBoolean("rate", true).apply();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                })
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> prefs.editor.putBoolean("show_rate_dialog", false).apply())
                .show();
    }
}
