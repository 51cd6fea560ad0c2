// Stand-in for the ad SDK (not rebuilt here): an ad load error.
package u2;

public class m_2 extends a_2 {
    public m_2(String message) {
        super(message);
    }
}
