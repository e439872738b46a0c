package com.mironex.youlouk.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.base.Activity;
import com.mironex.youlouk.databinding.ItemActivityBinding;
import com.mironex.youlouk.ui.PostInformationActivity;

import java.util.List;

/** A user's posts: text and first picture; a row opens the post. */
public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ActivitiesViewHolder> {
    /**
     * This is the caller's list itself, and changes to it show only after a notify call.
     */
    private final List<Activity> activities;

    public ActivitiesAdapter(List<Activity> activities) {
        this.activities = activities;
    }

    @NonNull
    @Override
    public ActivitiesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActivitiesViewHolder(ItemActivityBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActivitiesViewHolder holder, int position) {
        Activity activity = activities.get(position);
        holder.binding.content.setText(activity.getContent());
        // The image is hidden again for a post without pictures, since a reused row may still show
        // another post's picture.
        if (activity.getImages() != null && !activity.getImages().isEmpty()) {
            holder.binding.image.setVisibility(View.VISIBLE);
            // Only the first picture is shown in the list.
            Glide.with(holder.binding.image).load(activity.getImages().get(0)).into(holder.binding.image);
        } else {
            holder.binding.image.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), PostInformationActivity.class);
            // The post is handed to the detail screen whole, under the key "activity".
            intent.putExtra("activity", activity);
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public static class ActivitiesViewHolder extends RecyclerView.ViewHolder {
        final ItemActivityBinding binding;

        ActivitiesViewHolder(ItemActivityBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
