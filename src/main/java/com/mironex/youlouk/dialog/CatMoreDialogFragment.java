package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** The chat's "more" menu; a choice calls listener.Postint(1 block, 2 report, 3 profile, 4 delete the conversation). */
public class CatMoreDialogFragment extends DialogFragment {

    public interface ReportBlockDialogList {
        void Postint(int state);
    }

    public ReportBlockDialogList listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order here fixes the numbers Postint receives, so reordering items changes their
        // meaning.
        String[] items = {"Block", "Report", "View profile", "Delete conversation"};
        // which is zero-based, so adding 1 gives 1 for Block through 4 for Delete conversation.
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (d, which) -> listener.Postint(which + 1))
                .setNegativeButton("Cancel", null)
                .create();
    }
}
