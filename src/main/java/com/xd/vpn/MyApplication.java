package com.xd.vpn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tencent.mmkv.MMKV;

import java.util.Date;

import u2.f_2;
import u2.l_2;
import u2.o_2;

/**
 * Application class that initializes ads and shows an app open ad when the app moves to foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static MyApplication instance;
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    String lastVersionKey = "pref_last_version";
    boolean versionChanged = false;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowFinished();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Remember whether this is the first launch of version 221.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int lastVersion = prefs.getInt(lastVersionKey, 0);
        // A missing key reads as 0, so a fresh install counts as changed too. After the write
        // below, the next launch of the same version sees false.
        versionChanged = lastVersion != 221;

        if (versionChanged) {
            prefs.edit().putInt(lastVersionKey, 221).apply();
        }

        MMKV.initialize(this);
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // With the flag off, no lifecycle callbacks or observer are registered and
        // appOpenAdManager stays null. The foreground hook is then never reached.
        if (pref.getBoolean("Enable_AdmobOpenApp",false)){

            registerActivityLifecycleCallbacks(this);
            o_2.a(
                    this,
                    initializationStatus -> onInitialized(initializationStatus));
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            appOpenAdManager = new AppOpenAdManager(pref.getString("AppOpenUnitId",""));

        }
    }

    private static void onInitialized(a3.b_2 initializationStatus) {}

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        appOpenAdManager.showIfAvailable(currentActivity);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any exception here is swallowed and currentActivity is left unchanged.
        try{
            // While an ad is up, the activity it starts must not replace the one the ad was shown
            // over.
            if (!appOpenAdManager.isShowingAd) {
                currentActivity = activity;
            }
        }catch (Exception ignore){}



    }

    @Override
    public void onActivityResumed(Activity activity) {

    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Shows an app open ad.
     */
    private class AppOpenAdManager {

        public boolean isLoadingAd = false;
        public boolean isShowingAd = false;

        public w2.a_2 appOpenAd = null;
        public String adUnitId;

        private long loadTime = 0;

        public AppOpenAdManager(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * loadTime of 0 gives a huge difference and returns false. With numHours 4 the limit is
         * 14,400,000 ms.
         */
        private boolean isLoadedWithin(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /** Check if ad exists and can be shown. */
        private boolean isAvailable() {
            // Ads loaded four or more hours ago are treated as missing, so they get reloaded
            // rather than shown.
            return appOpenAd != null && isLoadedWithin(4);
        }

        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAvailable()) {
                return;
            }

            // Set before the request so calls made while it is pending return early. Both load
            // callbacks clear it.
            isLoadingAd = true;
            f_2 request = new f_2.a_2().c();



            w2.a_2.a(context, adUnitId, request, 1, new w2.a_2.a_3() {

                @Override
                public void a(u2.m_2 loadAdError) {
                    isLoadingAd = false;
                    Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.c());
                }

                @Override
                public void b(w2.a_2 ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                    loadTime = (new Date()).getTime();
                    Log.d("AppOpenAdManager", "onAdLoaded.");
                }

            });

        }

        /** Shows the ad if one isn't already showing. */
        private void showIfAvailable(Activity activity) {
            // Foreground shows need no follow-up, so the completion callback does nothing.
            showAd(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowFinished() {}
            });
        }
        /** Shows the ad if one isn't already showing. */
        private void showAd(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The caller is released at once and does not wait for the load. The loaded ad is
                // only used on a later foreground.
                onShowAdCompleteListener.onShowFinished();
                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");

            appOpenAd.b(
                    new l_2() {
                        @Override
                        public void b() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAvailable() returns false.
                            appOpenAd = null;
                            // Dismissal and show failure both clear the ad and load a replacement,
                            // so the next foreground has one ready.
                            isShowingAd = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");

                            onShowAdCompleteListener.onShowFinished();
                            loadAd(activity);
                        }

                        @Override
                        public void c(u2.a_2 adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.c());

                            onShowAdCompleteListener.onShowFinished();
                            loadAd(activity);
                        }

                        @Override
                        public void e() {
                            // Called when fullscreen content is shown.
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before c(activity) so the ad's own activity start, and any repeated foreground
            // event, see an ad already showing.
            isShowingAd = true;
            appOpenAd.c(activity);
        }
    }
}
