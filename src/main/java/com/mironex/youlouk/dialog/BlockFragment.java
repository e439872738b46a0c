package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** Asks to confirm a block; "Block" calls listener.YesOK(). */
public class BlockFragment extends DialogFragment {

    public interface ReportBlockDialogList {
        void YesOK();
    }

    /**
     * Must be set before the dialog is shown. Cancel only closes the dialog and calls nothing.
     */
    public ReportBlockDialogList listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Block")
                .setMessage("You will no longer see each other. Block?")
                .setPositiveButton("Block", (d, w) -> listener.YesOK())
                .setNegativeButton("Cancel", null)
                .create();
    }
}
