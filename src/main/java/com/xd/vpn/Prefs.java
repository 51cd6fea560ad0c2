package com.xd.vpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "pref" file, the same one MyApplication reads its ad settings from.
 */
class Prefs {
    final SharedPreferences sharedPreferences;
    final SharedPreferences.Editor editor;

    Prefs(Context context) {
        this.sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }
}
