package com.mironex.youlouk.ui;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.mironex.youlouk.App;
import com.mironex.youlouk.api.RegisterExample;

import cin.novelad.ads.CinGeneralAd;
import cin.novelad.ads.MyAdManager;
import cin.novelad.ads.db.DataSet;

/** The screens' base: ads around their actions and the claiming of rewards. */
public class BaseActivity extends AppCompatActivity {

    /** Runs once the ad is gone. */
    public interface AdInterstitialFinishLister {
        void Back();
    }

    /** Shows an interstitial of the placement, then calls lister.Back(). */
    public void AdInterstitial(Activity activity, DataSet.TARGET_AD_UNIT unit, AdInterstitialFinishLister lister) {
        // lister.Back() runs from the dismiss callback, so the caller's next step waits until the
        // interstitial has closed.
        MyAdManager.getInstance().showAd(activity, finishing(lister), DataSet.getInstance().getAdUnit(unit));
    }

    /** Shows a rewarded ad of the placement, then calls lister.Back(); without an ad it calls it at once. */
    public void loadRewardAd(Activity activity, DataSet.TARGET_AD_UNIT unit, AdInterstitialFinishLister lister) {
        // The lambda can't capture a local variable that is assigned after the lambda is created.
        // A one-element array lets it reach the ad that requestAd returns.
        CinGeneralAd[] ad = new CinGeneralAd[1];
        ad[0] = MyAdManager.getInstance().requestAd(activity, DataSet.getInstance().getAdUnit(unit), isSuccess -> {
            // The ad must be both loaded and ready to show. Otherwise Back() runs at once, so the
            // caller never waits on an ad that can't be shown.
            if (isSuccess && ad[0].isReady()) {
                ad[0].setContentCallback(finishing(lister));
                ad[0].show(activity);
            } else {
                lister.Back();
            }
        });
    }

    private static CinGeneralAd.ContentCallback finishing(AdInterstitialFinishLister lister) {
        return new CinGeneralAd.ContentCallback() {
            @Override
            public void dismiss() {
                // The base dismiss handling runs first and lister.Back() follows it.
                super.dismiss();
                lister.Back();
            }
        };
    }

    /**
     * Claims a won reward (source "chest" or "spin") once, multiple "1" or "2" times its amount; the
     * signed-in user's gold then shows the new balance.
     */
    public void ConfirmTheReward(String source, String rewardToken, String multiple, String userToken,
                                 RegisterExample.ConfirmTheRewardLister lister) {
        new RegisterExample().ConfirmTheReward(source, rewardToken, multiple, userToken, new RegisterExample.ConfirmTheRewardLister() {
            @Override
            public void confirm() {
                // The user is refreshed before the caller hears of success, so gold observers get
                // the new balance. An error is passed on without a refresh.
                App.instance.refreshUser();
                lister.confirm();
            }

            @Override
            public void er(String s) {
                lister.er(s);
            }
        });
    }

    /** Tells the user what the claimed reward was. */
    public void GetRewardedDialog(int num, String type, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Congratulations")
                .setMessage("You got " + num + " " + type)
                .setPositiveButton("OK", null)
                .show();
    }
}
