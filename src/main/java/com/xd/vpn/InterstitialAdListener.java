/*
 * On failure, clears the activity's isInterstitialShowing flag and logs the error with the stored
 * InterstitialUnitId; on success, stores the result in activity.interstitialAd.
 */
package com.xd.vpn;

import android.util.Log;

import e3.a_2;
import e3.b_2;

import u2.m_2;

class InterstitialAdListener extends b_2 {
    final MainActivity activity;

    InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(m_2 loadAdError) {
        activity.isInterstitialShowing = false;
        Log.e("========>", "onAdFailedToLoad AdmobInterstitial: " + loadAdError.c() + " | " + activity.prefs.sharedPreferences.getString("InterstitialUnitId", "null"));
    }

    @Override
    public void b(a_2 interstitialAd) {
        activity.interstitialAd = interstitialAd;
        Log.e("========>", "onAdLoaded");
        // InterstitialCallback nulls interstitialAd once shown, so its dismissal handler then
        // reloads.
        activity.interstitialAd.b(new InterstitialCallback(this));
    }
}
