/*
 * Callback that only logs the error passed to n; it never uses the stored activity.
 */
package com.xd.vpn;

import android.util.Log;

import u2.c_2;
import u2.m_2;

class LoggingAdCallback extends c_2 {
    final MainActivity activity;


    LoggingAdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void n(m_2 adError) {
        Log.e("=======>", adError.toString());
    }
}
