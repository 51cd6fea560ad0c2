// Stand-in for the ad SDK (not rebuilt here): interstitial load callback.
package e3;

import u2.m_2;

public abstract class b_2 {
    public abstract void a(m_2 loadAdError);

    public abstract void b(a_2 interstitialAd);
}
