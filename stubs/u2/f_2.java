// Stand-in for the ad SDK (not rebuilt here): an ad request and its builder.
package u2;

public class f_2 {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
