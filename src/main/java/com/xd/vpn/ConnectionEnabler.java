/*
 * Runnable that, when run, makes the activity's Connection_VPN_Manager view clickable again and
 * fully opaque.
 */
package com.xd.vpn;

import net.foxvpn.com.R;

class ConnectionEnabler implements Runnable {
    final MainActivity activity;

    ConnectionEnabler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
        activity.findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
    }
}
