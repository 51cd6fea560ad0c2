// Stand-in for the ad SDK (not rebuilt here): full-screen ad callback.
package u2;

public abstract class l_2 {
    /** The ad was closed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(a_2 adError) {
    }

    /** The ad was shown. */
    public void e() {
    }
}
