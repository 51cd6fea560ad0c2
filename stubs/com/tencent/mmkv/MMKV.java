// Stand-in for MMKV: the served AAR's native library is built for Android and cannot load on the
// host JVM. Only initialize, which makes and returns the root folder.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
