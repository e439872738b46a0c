package com.mironex.youlouk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mironex.youlouk.R;
import com.mironex.youlouk.base.VideoInfo;

import java.util.List;

/**
 * The pages of PlayActivity's pager: one per episode of videoInfo. Each page holds its own player;
 * a page shown at currentPosition starts playing, the others wait.
 */
public class PlayAdapter extends RecyclerView.Adapter<PlayAdapter.VideoViewHolder> {

    public int startPosition;
    public int lastPosition;
    /**
     * videoInfo must be set before the adapter is attached, because getItemCount and
     * onBindViewHolder read it without a null check.
     */
    public VideoInfo videoInfo;
    /** Every page holder made, so the activity can pause them all. */
    public List<VideoViewHolder> videoViewHolders;
    /**
     * Only pages attached after a change read this value; pages already on screen have to be
     * switched through their holders.
     */
    public int currentPosition;

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        // videoViewHolders must be non-null before the first page is created, or this add throws.
        videoViewHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // A rebound holder replaces its previous episode with this one. prepare starts loading but
        // does not start playback; that is decided on attach.
        holder.player.setMediaItem(MediaItem.fromUri(videoInfo.getListVideo().get(position)));
        holder.player.prepare();
    }

    /** A page coming on screen (bound now or kept from before) plays if it is the current one. */
    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
        // getBindingAdapterPosition returns NO_POSITION (-1) while updates are pending, which
        // never equals a valid currentPosition, so that page stays paused.
        holder.player.setPlayWhenReady(holder.getBindingAdapterPosition() == currentPosition);
    }

    @Override
    public int getItemCount() {
        return videoInfo.getListVideo().size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ExoPlayer player;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            // The player lives as long as the holder and is reused for every episode bound to it.
            player = new ExoPlayer.Builder(itemView.getContext()).build();
            StyledPlayerView playerView = itemView.findViewById(R.id.playerView);
            playerView.setPlayer(player);
        }

        public void pause() {
            player.setPlayWhenReady(false);
        }

        public void play() {
            player.setPlayWhenReady(true);
        }
    }
}
