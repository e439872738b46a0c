/*
 * Stand-in for the cin.novelad ad SDK, which cannot be had here: it shows no ad. Every ad is
 * "shown" and "dismissed" at once, on the main thread, so the code after each ad runs.
 */
package cin.novelad.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cin.novelad.ads.model.AdUnit;

public class MyAdManager {
    private static final MyAdManager instance = new MyAdManager();

    public static MyAdManager getInstance() {
        return instance;
    }

    /** Requests an ad; it is always ready at once. */
    public CinGeneralAd requestAd(Activity activity, AdUnit adUnit, CinGeneralAd.RequestCallback callback) {
        CinGeneralAd ad = new CinGeneralAd();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(true));
        return ad;
    }

    public void showAd(Activity activity, CinGeneralAd.ContentCallback callback, AdUnit adUnit) {
        new CinGeneralAd().showWith(callback);
    }

    public void loadAndShow(Activity activity, CinGeneralAd.ContentCallback callback, AdUnit adUnit) {
        showAd(activity, callback, adUnit);
    }
}
