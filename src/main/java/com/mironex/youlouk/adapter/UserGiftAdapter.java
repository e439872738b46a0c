package com.mironex.youlouk.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.base.GiftItem;
import com.mironex.youlouk.databinding.ItemUserGiftBinding;

import java.util.List;

/** The gifts a user has received: picture and name. */
public class UserGiftAdapter extends RecyclerView.Adapter<UserGiftAdapter.GiftViewHolder> {
    /**
     * gifts must be set before the adapter is attached, because getItemCount reads it without a
     * null check.
     */
    public List<GiftItem> gifts;

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftViewHolder(ItemUserGiftBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
        GiftItem gift = gifts.get(position);
        holder.binding.giftName.setText(gift.getName());
        // The request is tied to the image view, so a recycled cell's earlier load is replaced
        // rather than kept.
        Glide.with(holder.binding.giftImage).load(gift.getImageUrl()).into(holder.binding.giftImage);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        final ItemUserGiftBinding binding;

        GiftViewHolder(ItemUserGiftBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
