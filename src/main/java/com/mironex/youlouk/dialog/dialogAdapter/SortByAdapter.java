package com.mironex.youlouk.dialog.dialogAdapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mironex.youlouk.databinding.ItemSortByBinding;

/** A single-choice list: a tapped item is checked and handed to the listener; the first, the default, starts checked. */
public class SortByAdapter extends RecyclerView.Adapter<SortByAdapter.ItemViewHolder> {

    public interface ClickLister {
        void onSelectionChanged(String selectedItem);
    }

    private final ClickLister lister;
    private final String[] items;
    /**
     * Starts at 0, so the first item shows checked before any tap, without calling the listener.
     */
    private int selected = 0;

    public SortByAdapter(ClickLister lister, String[] items) {
        this.lister = lister;
        this.items = items;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ItemSortByBinding binding;

        ItemViewHolder(ItemSortByBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(ItemSortByBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.binding.text.setText(items[position]);
        holder.binding.text.setChecked(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time, because rows are recycled.
            selected = holder.getBindingAdapterPosition();
            // Rebinds every row, so the previously selected item is unchecked.
            notifyDataSetChanged();
            // Called on every tap, including a tap on the item that is already selected.
            lister.onSelectionChanged(items[selected]);
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
