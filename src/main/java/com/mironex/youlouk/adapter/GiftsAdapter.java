package com.mironex.youlouk.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.base.GiftItem;
import com.mironex.youlouk.databinding.ItemGiftBinding;
import com.mironex.youlouk.ui.ChatActivity;

import java.util.List;

/** The gift panel of the chat: a tap on a gift calls listener.click(gift). */
public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.Holder> {
    /**
     * The list is kept as given, and a null list is allowed and shows nothing.
     */
    private final List<GiftItem> list;
    private final ChatActivity.ClickTheGiftLister listener;

    public GiftsAdapter(List<GiftItem> list, ChatActivity.ClickTheGiftLister listener) {
        this.list = list;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemGiftBinding binding;

        Holder(ItemGiftBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemGiftBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GiftItem gift = list.get(position);
        holder.binding.giftName.setText(gift.getName());
        Glide.with(holder.binding.giftImage).load(gift.getImageUrl()).into(holder.binding.giftImage);
        // The listener gets the gift item itself, not its position.
        holder.binding.getRoot().setOnClickListener(v -> listener.click(gift));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no gifts instead of failing.
        return list == null ? 0 : list.size();
    }
}
