/*
 * Stand-in for the cin.novelad ad SDK's ad unit: its kind (target) and whether it is served.
 */
package cin.novelad.ads.model;

public class AdUnit {
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED = 2;

    public int target;

    public AdUnit(int target) {
        this.target = target;
    }

    public boolean supportAdUnit() {
        return true;
    }
}
