package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/** Picks an age from 18 to 99; OK hands it on as text. */
public class AgeDialogFragment extends DialogFragment {

    public interface AgeDialogLister {
        void ReturnChar(String age);
    }

    /**
     * Must be set before OK is tapped, and set again after the fragment is recreated, since fields
     * are not restored.
     */
    private AgeDialogLister lister;

    public void SetAgeDialogLister(AgeDialogLister lister) {
        this.lister = lister;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        NumberPicker picker = new NumberPicker(requireContext());
        // The picker allows only 18 to 99, so ReturnChar always gets a number in that range.
        picker.setMinValue(18);
        picker.setMaxValue(99);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Age")
                .setView(picker)
                .setPositiveButton("OK", (d, w) -> lister.ReturnChar(String.valueOf(picker.getValue())))
                .setNegativeButton("Cancel", null)
                .create();
    }
}
