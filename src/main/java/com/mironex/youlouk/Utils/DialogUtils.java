package com.mironex.youlouk.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** The small dialogs of the app. */
public class DialogUtils {
    /** The answer to the treasure-chest prompt: true to open it. */
    public interface BaoxiangDialogLister {
        void chestSelect(boolean open);
    }

    /** How a won reward is claimed: doubled after a rewarded ad, or single. */
    public interface RewardDialogLister {
        void select(boolean doubleReward, String method);
    }

    /** The chosen playback speed. */
    public interface MultipleMoreLayoutLister {
        void Multiple(float speed);
    }

    /**
     * showSpeedDialog maps the tapped row back by index, so labels and speeds share this order. A
     * label is the float plus "x", e.g. 1.0f gives "1.0x".
     */
    static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    public static void showBaoxiangDialog(Activity activity, BaoxiangDialogLister lister) {
        // The dialog is not cancelable, so the lister always gets exactly one answer from a
        // button.
        new AlertDialog.Builder(activity)
                .setTitle("Treasure chest")
                .setMessage("A treasure chest has appeared. Open it?")
                .setCancelable(false)
                .setPositiveButton("Open", (d, w) -> lister.chestSelect(true))
                .setNegativeButton("Not now", (d, w) -> lister.chestSelect(false))
                .show();
    }

    /**
     * The offer shows num doubled for the ad, e.g. num 50 and type "gold" read "get 100 gold, or
     * claim 50". method is "double" or "single".
     */
    public static void showRewardDialog(Activity activity, int num, String type, RewardDialogLister lister) {
        new AlertDialog.Builder(activity)
                .setTitle("You won " + num + " " + type)
                .setMessage("Watch an ad to get " + num * 2 + " " + type + ", or claim " + num + ".")
                .setCancelable(false)
                .setPositiveButton("Double", (d, w) -> lister.select(true, "double"))
                .setNegativeButton("Claim", (d, w) -> lister.select(false, "single"))
                .show();
    }

    public static void showSpeedDialog(Context context, MultipleMoreLayoutLister lister) {
        String[] labels = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            labels[i] = SPEEDS[i] + "x";
        }
        new AlertDialog.Builder(context)
                .setTitle("Playback speed")
                .setItems(labels, (d, which) -> lister.Multiple(SPEEDS[which]))
                .show();
    }
}
