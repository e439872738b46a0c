package com.mironex.youlouk.dialog.dialogAdapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mironex.youlouk.databinding.ItemSeekingBinding;

import java.util.ArrayList;
import java.util.List;

/** A multi-choice list: each change hands the whole selection (titles and their positions) to the listener. */
public class SeekingAdapter extends RecyclerView.Adapter<SeekingAdapter.SeekingViewHolder> {

    public interface SeekingLister {
        void Seeking(List<String> titles, List<String> positions);
    }

    private final SeekingLister lister;
    private final String[] items;
    private final boolean[] checked;

    public SeekingAdapter(SeekingLister lister, String[] items) {
        this.lister = lister;
        this.items = items;
        // The selection lives here, not in the views, so it survives row recycling.
        this.checked = new boolean[items.length];
    }

    @NonNull
    @Override
    public SeekingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeekingViewHolder(ItemSeekingBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeekingViewHolder holder, int position) {
        // Cleared before setChecked, so restoring a recycled row's state does not fire the
        // previous listener.
        holder.binding.check.setOnCheckedChangeListener(null);
        holder.binding.check.setText(items[position]);
        holder.binding.check.setChecked(checked[position]);
        holder.binding.check.setOnCheckedChangeListener((button, isChecked) -> {
            // Reads the position at tap time, because the position passed to bind may be stale.
            checked[holder.getBindingAdapterPosition()] = isChecked;
            List<String> titles = new ArrayList<>();
            List<String> positions = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                if (checked[i]) {
                    titles.add(items[i]);
                    // Positions are sent as text: checking items 0 and 2 gives ["0", "2"].
                    positions.add(String.valueOf(i));
                }
            }
            // The whole selection is sent on every change. Unchecking the last box sends two empty
            // lists.
            lister.Seeking(titles, positions);
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class SeekingViewHolder extends RecyclerView.ViewHolder {
        final ItemSeekingBinding binding;

        SeekingViewHolder(ItemSeekingBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
