package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select of plain options (what I am open to); OK hands on the chosen options, in the list's
 * order, as the labels shown and the values saved (the same texts).
 */
public class SeekingDialogFragment extends DialogFragment {

    public interface SelectionCallback {
        void onSelected(List<String> labels, List<String> values);
    }

    /**
     * Starts empty, so a dialog shown before setOptions has no rows.
     */
    private String[] options = new String[0];
    private String title;
    private SelectionCallback callback;

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLister(SelectionCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Nothing starts checked, so each show begins with an empty selection.
        boolean[] checked = new boolean[options.length];
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMultiChoiceItems(options, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("OK", (d, w) -> {
                    List<String> chosen = new ArrayList<>();
                    for (int i = 0; i < options.length; i++) {
                        if (checked[i]) {
                            chosen.add(options[i]);
                        }
                    }
                    // The same list is passed as both labels and values, because options are saved
                    // as shown.
                    callback.onSelected(chosen, chosen);
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
