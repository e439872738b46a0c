/*
 * Stand-in for the cin.novelad ad SDK's ad object: showing it displays nothing and reports it
 * displayed, then dismissed.
 */
package cin.novelad.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CinGeneralAd {
    private ContentCallback contentCallback = new ContentCallback();

    public interface RequestCallback {
        void onCompleted(boolean isSuccess);
    }

    /** What happens around the ad on screen; override what you need. */
    public static class ContentCallback {
        public void display() {
        }

        public void dismiss() {
        }
    }

    public boolean isReady() {
        return true;
    }

    public void setContentCallback(ContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    public void show(Activity activity) {
        showWith(contentCallback);
    }

    void showWith(ContentCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.display();
            callback.dismiss();
        });
    }
}
