// Stand-in for the ad SDK (not rebuilt here): interstitial ad. Loads answer later on the main
// thread: an empty unit id fails, any other gives a new ad. Showing calls e() at once and posts
// b(), the user closing it.
package e3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import u2.f_2;
import u2.l_2;
import u2.m_2;

public class a_2 {
    private l_2 callback;

    public static void a(Context context, String unitId, f_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                loadCallback.a(new m_2("Ad unit id is empty"));
            } else {
                loadCallback.b(new a_2());
            }
        });
    }

    public void b(l_2 callback) {
        this.callback = callback;
    }

    public void c(Activity activity) {
        l_2 shown = callback;
        shown.e();
        new Handler(Looper.getMainLooper()).post(shown::b);
    }
}
