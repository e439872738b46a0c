package com.mironex.youlouk.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mironex.youlouk.R;
import com.mironex.youlouk.databinding.ItemEtReBinding;

/**
 * A single-choice list of texts (ethnicities, religions): the tapped row is marked and its position
 * handed to the lister.
 */
public class EtReAdapter extends RecyclerView.Adapter<EtReAdapter.EtReViewHolder> {

    public interface EtReAdapterLister {
        void SetEtRe(int position);
    }

    private final String[] items;
    private final EtReAdapterLister lister;
    /**
     * The value is -1 until the first tap, so no row is marked.
     */
    private int selected = -1;

    public EtReAdapter(String[] items, EtReAdapterLister lister) {
        this.items = items;
        this.lister = lister;
    }

    @NonNull
    @Override
    public EtReViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EtReViewHolder(ItemEtReBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EtReViewHolder holder, int position) {
        holder.binding.name.setText(items[position]);
        // The colour is set on every bind since a reused holder may still carry the marked colour.
        holder.binding.name.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                position == selected ? R.color.profile_row_selected : R.color.profile_row));
        holder.itemView.setOnClickListener(v -> {
            int old = selected;
            // This takes the holder's current position rather than the one captured at bind, which
            // a reuse may have changed.
            selected = holder.getBindingAdapterPosition();
            // Both the old and the new row are redrawn, so only one row stays marked.
            notifyItemChanged(old);
            notifyItemChanged(selected);
            lister.SetEtRe(selected);
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class EtReViewHolder extends RecyclerView.ViewHolder {
        final ItemEtReBinding binding;

        EtReViewHolder(ItemEtReBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
