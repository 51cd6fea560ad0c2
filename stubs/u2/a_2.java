// Stand-in for the ad SDK (not rebuilt here): an ad error.
package u2;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
