package com.mironex.youlouk.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.R;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.ui.ShortPlayActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A grid of dramas (cover and name). A tap opens the drama's detail screen; in edit mode a tap
 * selects or unselects the item instead.
 */
public class AllVideosAdApter extends RecyclerView.Adapter<AllVideosAdApter.ViewHolder> {

    public List<VideoInfo> videoList;
    /**
     * Selection is kept by position, not by drama, so after items are removed or moved it must be
     * rebuilt or it marks other dramas.
     */
    public Set<Integer> selectedPositions = new HashSet<>();
    public boolean isEditMode;
    /** A dimen resource for the padding around each item; 0 keeps the layout's own. */
    public int paddingRes;

    public AllVideosAdApter(List<VideoInfo> videoList) {
        this.videoList = videoList;
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected.
        return !videoList.isEmpty() && selectedPositions.size() == videoList.size();
    }

    public void selectAll() {
        // This changes no row on screen by itself; the checkboxes follow at the next bind.
        for (int i = 0; i < videoList.size(); i++) {
            selectedPositions.add(i);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_videos, parent, false);
        // Padding is applied when a holder is made, so changing paddingRes later affects only new
        // holders.
        if (paddingRes != 0) {
            int padding = parent.getResources().getDimensionPixelSize(paddingRes);
            view.setPadding(padding, padding, padding, padding);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoInfo videoInfo = videoList.get(position);
        Glide.with(holder.itemView).load(videoInfo.getVideo().getLogo()).into(holder.ivCover);
        holder.tvName.setText(videoInfo.getVideo().getName());
        holder.cbSelect.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // The checkbox is set on every bind because holders are reused for other positions.
        holder.cbSelect.setChecked(selectedPositions.contains(position));
        holder.itemView.setOnClickListener(v -> {
            if (isEditMode) {
                // remove returns false when the position was not selected, so a tap toggles it.
                if (!selectedPositions.remove(position)) {
                    selectedPositions.add(position);
                }
                notifyItemChanged(position);
            } else {
                Intent intent = new Intent(v.getContext(), ShortPlayActivity.class);
                // The detail screen gets the drama under the key "videoInfo".
                intent.putExtra("videoInfo", videoInfo);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivCover;
        final TextView tvName;
        final CheckBox cbSelect;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvName = itemView.findViewById(R.id.tvName);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }
}
