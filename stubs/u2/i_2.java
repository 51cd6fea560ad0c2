// Stand-in for the ad SDK (not rebuilt here): banner view. A load with an empty unit id fails later
// on the main thread; any other shows nothing.
package u2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class i_2 extends FrameLayout {
    private c_2 listener;
    private String unitId;

    public i_2(Context context) {
        super(context);
    }

    public i_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void c(String unitId) {
        this.unitId = unitId;
    }

    public void b(f_2 request) {
        if (unitId == null || unitId.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.n(new m_2("Ad unit id is empty")));
        }
    }
}
