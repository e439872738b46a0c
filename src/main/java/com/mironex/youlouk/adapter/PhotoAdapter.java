package com.mironex.youlouk.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.databinding.ItemPhotoBinding;

import java.util.List;

/** The pages of a photo pager, one picture each. */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * The list is held as given, not copied, so later changes to it appear only after the adapter
     * is notified.
     */
    private final List<String> urls;

    public PhotoAdapter(List<String> urls) {
        this.urls = urls;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(ItemPhotoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // The request is tied to the image view, so binding a recycled page replaces the load it
        // was showing.
        Glide.with(holder.binding.photo).load(urls.get(position)).into(holder.binding.photo);
    }

    @Override
    public int getItemCount() {
        // One page per URL; an empty list gives an empty pager.
        return urls.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ItemPhotoBinding binding;

        PhotoViewHolder(ItemPhotoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
