/*
 * Dialog dismiss listener that, when the activity permits a rating prompt, bumps the stored
 * open_app counter and may then show the rate dialog.
 */
package com.xd.vpn;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    DismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.canPromptRating() ) {
            // The counter is bumped before the check below reads it, so counts 1 and 3 skip while
            // 2 and 4 show.
            activity.prefs.editor.putInt("open_app", activity.prefs.sharedPreferences.getInt("open_app",0) + 1).apply();

            // Offer the rate dialog on every second app open until the user has rated.
            if (activity.prefs.sharedPreferences.getInt("open_app",0) % 2 == 0 && !activity.prefs.sharedPreferences.getBoolean("rate", false) && activity.prefs.sharedPreferences.getBoolean("show_rate_dialog",true)) {
                activity.showRateDialog();
            }
        }
    }
}
