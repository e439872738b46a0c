package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mironex.youlouk.base.Tags;

import java.util.ArrayList;
import java.util.List;

/** Multi-select of interest tags; OK hands on the chosen tags' names and ids, in the list's order. */
public class TagsFragment extends DialogFragment {

    public interface SelectionCallback {
        void onSelected(ArrayList<String> names, ArrayList<Integer> ids);
    }

    public List<Tags> tagsList;
    public String title;
    public SelectionCallback selectionCallback;

    public void setTagsList(List<Tags> tagsList) {
        this.tagsList = tagsList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLister(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null tag list gives an empty dialog.
        List<Tags> tags = tagsList == null ? new ArrayList<>() : tagsList;
        String[] names = new String[tags.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tags.get(i).getName();
        }
        // Nothing starts checked, so each show begins with an empty selection.
        boolean[] checked = new boolean[names.length];
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("OK", (d, w) -> {
                    ArrayList<String> chosenNames = new ArrayList<>();
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < names.length; i++) {
                        if (checked[i]) {
                            chosenNames.add(names[i]);
                            // Names and ids are added together, so index i of one matches index i
                            // of the other. An id may be null.
                            ids.add(tags.get(i).getId());
                        }
                    }
                    selectionCallback.onSelected(chosenNames, ids);
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
