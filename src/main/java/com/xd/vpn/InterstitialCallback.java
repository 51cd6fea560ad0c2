package com.xd.vpn;

import android.util.Log;

import u2.a_2;
import u2.l_2;

class InterstitialCallback extends l_2 {
    final InterstitialAdListener listener;

    InterstitialCallback(InterstitialAdListener listener) {
        this.listener = listener;

    }

    @Override
    public void b() {
        listener.activity.isInterstitialShowing = false;
        Log.e("========>", "dismissed");
        // e() clears this reference when the ad is shown, so a normal show leads here to a fresh
        // request. A still-cached unshown ad is kept instead.
        if (listener.activity.interstitialAd == null) {

            Log.e("========>", "REQUEST 2");
            listener.activity.loadInterstitialAd(false);
        }
    }

    @Override
    public void c(a_2 adError) {
        // Called when ad fails to show.

        listener.activity.isInterstitialShowing = false;
        Log.d("TAG", "The ad failed to show.");
    }

    @Override
    public void e() {
        // Called when ad is shown.
        // Set the ad reference to null so you don't show the ad a second time.
        listener.activity.isInterstitialShowing = true;
        listener.activity.interstitialAd = null;

        Log.d("TAG", "The ad was shown.");
    }

}
