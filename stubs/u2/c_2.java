// Stand-in for the ad SDK (not rebuilt here): banner listener.
package u2;

public abstract class c_2 {
    /** The banner failed to load. */
    public void n(m_2 adError) {
    }
}
