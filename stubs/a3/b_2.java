// Stand-in for the ad SDK (not rebuilt here): SDK init status.
package a3;

public class b_2 {
}
