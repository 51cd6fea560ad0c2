// Stand-in for the ad SDK (not rebuilt here): SDK init, which reports done at once.
package u2;

import android.content.Context;

import a3.b_2;
import a3.c_2;

public class o_2 {
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
