package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** "Report" or "Block": the choice goes to listener.Postint (0 report, 1 block). */
public class ReportBlockDialogFragment extends DialogFragment {

    public interface ReportBlockDialogList {
        void Postint(int which);
    }

    public ReportBlockDialogList listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setItems(new String[]{"Report", "Block"}, (d, which) -> listener.Postint(which))
                .setNegativeButton("Cancel", null)
                .create();
    }
}
