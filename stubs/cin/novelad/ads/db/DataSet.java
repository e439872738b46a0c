/*
 * Stand-in for the cin.novelad ad SDK's configuration: every placement has an interstitial unit.
 */
package cin.novelad.ads.db;

import cin.novelad.ads.model.AdUnit;

public class DataSet {
    private static final DataSet instance = new DataSet();

    /** The ad placements of the app. */
    public enum TARGET_AD_UNIT {
        ACTIVITIESADD, ACTIVITIESBACK, CHATBACK, CLAM1, CLAM2, EXTRALIKEDYOUBACK, FILTERBACK, FILTERSDONE,
        HUOQUZHUANP, LOADING, SENDMESSAGE, SHORTVIDEOSADD, SHORTVIDEOSBACK, USERINFROBACK, USERVIDEO, VISITORBACK,
        YOULIKEBACK
    }

    public static DataSet getInstance() {
        return instance;
    }

    public AdUnit getAdUnit(TARGET_AD_UNIT target) {
        return new AdUnit(target == TARGET_AD_UNIT.CLAM2 ? AdUnit.REWARDED : AdUnit.INTERSTITIAL);
    }
}
