// Stand-in for the ad SDK (not rebuilt here): SDK init listener.
package a3;

public interface c_2 {
    void a(b_2 initializationStatus);
}
