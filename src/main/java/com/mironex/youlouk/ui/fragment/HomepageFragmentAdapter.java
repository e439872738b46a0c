package com.mironex.youlouk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.mironex.youlouk.R;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.ui.PlayActivity;
import com.mironex.youlouk.ui.ShortPlayActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HomepageFragmentAdapter extends RecyclerView.Adapter<HomepageFragmentAdapter.VideoViewHolder> {

    private List<VideoInfo> videos;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    // Access-ordered, so the least recently used player is evicted first
    private final LinkedHashMap<Integer, ExoPlayer> players = new LinkedHashMap<>(0, 0.75f, true);
    /**
     * This is the upper bound on cached players, checked only when onBindViewHolder adds a new
     * one.
     */
    private final int MAX_CACHE = 10;
    private RecyclerView recyclerView;

    /**
     * The History_ids, Likes_ids and Favorites_ids sets all live in the "videoInfo_id" preferences
     * file and share one editor; apply() writes in the background.
     */
    public HomepageFragmentAdapter(Context context, List<VideoInfo> videos) {
        this.videos = videos;
        preferences = context.getSharedPreferences("videoInfo_id", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private void runTogglePlay(VideoViewHolder holder,int position, View view) {
        togglePlayState(holder,position);
    }

    private void openPlayScreen(VideoInfo videoInfo, VideoViewHolder holder, int position, View view) {
        if (videoInfo != null) {
            // The toggle runs before the new screen starts; it flips the current state rather than
            // forcing one.
            togglePlayState(holder,position);
            Intent intent = new Intent(holder.itemView.getContext(), PlayActivity.class);
            intent.putExtra("videoInfo", videoInfo);
            intent.putExtra("index", 0);
            holder.itemView.getContext().startActivity(intent);
        }
    }

    /**
     * The shared text is a fixed store link; nothing from the item beyond its context goes into
     * it.
     */
    private static void shareVideoLink(VideoViewHolder holder, View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.shortvideo");
        share.setType("text/plain");
        holder.itemView.getContext().startActivity(Intent.createChooser(share, "Share the text to"));
    }

    private void runLikeClick(VideoViewHolder holder,VideoInfo videoInfo, View view) {
        handleLikeClick(holder, videoInfo);
    }

    private void runFavoritesClick(VideoViewHolder holder,VideoInfo videoInfo, View view) {
        handleFavoritesClick(holder, videoInfo);
    }

    private void openShortPlayScreen(VideoInfo videoInfo, VideoViewHolder holder, View view) {
        Log.e("HomepageFragment","ivFavorites: 点击了");
        if (videoInfo != null) {
            Intent intent = new Intent(holder.itemView.getContext(), ShortPlayActivity.class);
            intent.putExtra("videoInfo", videoInfo);
            holder.itemView.getContext().startActivity(intent);
            // Every cached player gets setPlayWhenReady(false) after the short-play screen is started, not only
            // the one for this item.
            pauseAllPlayers();
        }
    }

    private void runPlayVideo(int position) {
        ExoPlayer existingPlayer = players.get(position);
        if (existingPlayer != null) {
            existingPlayer.setPlayWhenReady(true);
        }
    }

    public void pauseVideo(int position) {
        ExoPlayer player = players.get(position);
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void playVideo(int position) {
        ExoPlayer player = players.get(position);
        // With no player cached for this position, the rebind builds one in onBindViewHolder. The
        // lookup is retried once after 100 ms, and if the position still has no player by then,
        // runPlayVideo does nothing.
        if (player == null) {
            notifyItemChanged(position); // 强制创建 ViewHolder 和播放器
            new Handler(Looper.getMainLooper()).postDelayed(() -> runPlayVideo(position), 100);
        } else {
            player.setPlayWhenReady(true);
        }
    }

    public void preloadPlayer(int position) {
        // The rebind only builds and caches the player; setPlayWhenReady(true) is not called on it here.
        if (!players.containsKey(position)) {
            notifyItemChanged(position); // 触发onBindViewHolder创建播放器但不播放
        }
    }

    public void releaseAllPlayers() {
        // Every cached player gets release() and the map is emptied, so the next bind at any position
        // builds a fresh player.
        for (ExoPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void handleLikeClick(VideoViewHolder holder, VideoInfo videoInfo) {
        // The set returned by getStringSet must not be modified, so it is copied before an id is
        // added or removed; the same holds for every set read in this class.
        Set<String> likesIds = new HashSet<>(preferences.getStringSet("Likes_ids", new HashSet<>()));
        // isLiked true means this tap adds a like. The icon, the shown count and the model count
        // all move together, e.g. 41 becomes 42, and the flag flips at the end so a second tap
        // brings it back to 41.
        if (holder.isLiked) {
            holder.ivLikes.setImageResource(R.mipmap.ic_like_on);
            holder.tvlikes.setText("" + (videoInfo.getVideo().getLikes() + 1));
            videoInfo.getVideo().setLikes(videoInfo.getVideo().getLikes() + 1);
            likesIds.add(holder.videoId);
        } else {
            holder.ivLikes.setImageResource(R.mipmap.ic_like_off);
            holder.tvlikes.setText("" + (videoInfo.getVideo().getLikes() - 1));
            videoInfo.getVideo().setLikes(videoInfo.getVideo().getLikes() - 1);
            likesIds.remove(holder.videoId);
        }
        editor.putStringSet("Likes_ids", likesIds);
        editor.apply();
        holder.isLiked = !holder.isLiked;
    }

    public void handleFavoritesClick(VideoViewHolder holder, VideoInfo videoInfo) {
        Set<String> collectionIds = new HashSet<>(preferences.getStringSet("Favorites_ids", new HashSet<>()));
        if (holder.isFavorites) {
            holder.ivFavorites.setImageResource(R.mipmap.ic_favorite_on);
            holder.tvFavorites.setText("" + (videoInfo.getVideo().getCollection() + 1));
            videoInfo.getVideo().setCollection(videoInfo.getVideo().getCollection() + 1);
            collectionIds.add(holder.videoId);
        } else {
            holder.ivFavorites.setImageResource(R.mipmap.ic_favorite_off);
            holder.tvFavorites.setText("" + (videoInfo.getVideo().getCollection() - 1));
            videoInfo.getVideo().setCollection(videoInfo.getVideo().getCollection() - 1);
            collectionIds.remove(holder.videoId);
        }
        editor.putStringSet("Favorites_ids", collectionIds);
        editor.apply();
        holder.isFavorites = !holder.isFavorites;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_short_drama, parent, false);
        return new VideoViewHolder(view);
    }

    public void pauseAllPlayers() {
        Log.d("pauseAllPlayersTAG", "pauseAllPlayers: 被調用了");
        for (ExoPlayer player : players.values()) {
            player.setPlayWhenReady(false);
        }
    }

    public void pauseIcon() {
        // Only views currently attached to the RecyclerView are updated; before setRecyclerView is
        // called this does nothing.
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
                if (holder instanceof VideoViewHolder) {
                    VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    updatePlayIcon(videoHolder, false);
                }
            }
        }
    }

    /**
     * The new state is the opposite of getPlayWhenReady(), and the same value drives both setPlayWhenReady() and the icon so
     * they stay in step. When the position has no cached player nothing happens, the icon
     * included.
     */
    public void togglePlayState(VideoViewHolder holder, int position) {
        ExoPlayer player = players.get(position);
        if (player != null) {
            boolean isPlaying = !player.getPlayWhenReady();
            player.setPlayWhenReady(isPlaying);
            updatePlayIcon(holder, isPlaying);
        }
    }

    /**
     * The icon is shown when paused and hidden when playing. Either way it fades to full opacity
     * over 200 ms, then back to zero over 500 ms after a 500 ms delay, so a pause icon is gone
     * about 1200 ms after the tap.
     */
    private void updatePlayIcon(VideoViewHolder holder, boolean isPlaying) {
        if (isPlaying) {
            holder.imvAppear.setVisibility(View.GONE);
        } else {
            holder.imvAppear.setImageResource(R.mipmap.ic_paused);
            holder.imvAppear.setVisibility(View.VISIBLE);
        }
        holder.imvAppear.animate().alpha(1f).setDuration(200)
                .withEndAction(() -> fadeOutPlayIcon(holder))
                .start();
    }

    private static void fadeOutPlayIcon(VideoViewHolder holder) {
        holder.imvAppear.animate().alpha(0f).setDuration(500).setStartDelay(500).start();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoInfo videoInfo = videos.get(position);
        List<String> listVideo = videoInfo.getListVideo();
        Glide.with(holder.itemView.getContext()).load(videoInfo.getVideo().getLogo()).into(holder.ivphoto);
        holder.tvName.setText(videoInfo.getVideo().getName());
        holder.tvinfo.setText(videoInfo.getVideo().getInfo());
        holder.videoId = videoInfo.getVideo().getId();
        holder.tv_all.setText("Watch now. All " + videoInfo.getListVideo().size() + " episodes");
        holder.tvFavorites.setText("" + videoInfo.getVideo().getCollection());
        holder.tvlikes.setText("" + videoInfo.getVideo().getLikes());

        // containsKey does not count as an access in an access-ordered LinkedHashMap, so this
        // check leaves the eviction order alone. Players are keyed by adapter position, so a
        // rebind at the same position reuses the cached player rather than loading listVideo
        // again.
        if (!players.containsKey(position)) {
            // 创建新的播放器
            holder.exoPlayer = new ExoPlayer.Builder(holder.itemView.getContext()).build();
            holder.videoView.setPlayer(holder.exoPlayer);

            // Only the first entry of listVideo is loaded, so each VideoInfo needs at least one;
            // an empty list throws here.
            MediaItem mediaItem = MediaItem.fromUri(listVideo.get(0));
            holder.exoPlayer.setMediaItem(mediaItem);
            holder.exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            holder.exoPlayer.prepare();

            // 添加播放监听器
            holder.exoPlayer.addListener(new Player.Listener() {
                // Only errors are acted on, by logging; every other callback is left empty.
                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    Log.e("ExoPlayer", "播放出错: " + error.getMessage()+"//"+error);
                }

                public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

                }

                public void onAudioSessionIdChanged(int audioSessionId) {

                }

                @Override
                public void onAvailableCommandsChanged(Player.Commands availableCommands) {

                }

                @Override
                public void onCues(CueGroup cueGroup) {

                }

                @Override
                public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

                }

                @Override
                public void onDeviceVolumeChanged(int volume, boolean muted) {

                }

                @Override
                public void onEvents(Player player, Player.Events events) {

                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {

                }

                public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

                }

                @Override
                public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {

                }

                @Override
                public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

                }

                public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

                }

                @Override
                public void onRenderedFirstFrame() {

                }

                public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

                }

                public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

                }

                @Override
                public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {

                }

                @Override
                public void onTracksChanged(Tracks tracks) {

                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {

                }

                @Override
                public void onVolumeChanged(float volume) {

                }

                @Override
                public void onMetadata(Metadata metadata) {

                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {

                }

                @Override
                public void onPlayerErrorChanged(@Nullable PlaybackException error) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Deprecated
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                }
            });

            players.put(position, holder.exoPlayer);
            // The entry just added sits last in access order, so the first entry the iterator
            // returns is the least recently used one and never the new player. With MAX_CACHE at
            // 10, the eleventh player pushes exactly one out, and that one gets release() before it
            // leaves the map.
            if (players.size() > MAX_CACHE) {
                Iterator<Map.Entry<Integer, ExoPlayer>> iterator = players.entrySet().iterator();
                if (iterator.hasNext()) {
                    iterator.next().getValue().release();
                    iterator.remove();
                }
            }
        } else {
            // get here counts as an access, so a rebound position moves to the most recent end and
            // is the last to be evicted; the get calls in the play and pause methods do the same.
            holder.exoPlayer = players.get(position);
            holder.videoView.setPlayer(players.get(position));
        }

        holder.itemView.setOnClickListener(view -> runTogglePlay(holder, position, view));
        holder.btnNext.setOnClickListener(view -> openPlayScreen(videoInfo, holder, position, view));
        // Every bind records the video id in History_ids. Being a set, a repeated bind adds no
        // duplicate, but it still writes through apply().
        Set<String> historyIds = new HashSet<>(preferences.getStringSet("History_ids", new HashSet<>()));
        if (!historyIds.contains(holder.videoId)) {
            historyIds.add(holder.videoId);
        }
        editor.putStringSet("History_ids", historyIds);
        editor.apply();

        Set<String> likesIds = new HashSet<>(preferences.getStringSet("Likes_ids", new HashSet<>()));
        // The flag is inverted against the stored state: a video already in Likes_ids binds with
        // isLiked false, so its next tap removes the like.
        if (likesIds.contains(holder.videoId)) {
            holder.isLiked = false;
            holder.ivLikes.setImageResource(R.mipmap.ic_like_on);
        } else {
            holder.ivLikes.setImageResource(R.mipmap.ic_like_off);
            holder.isLiked = true;
        }

        Set<String> collectionIds = new HashSet<>(preferences.getStringSet("Favorites_ids", new HashSet<>()));
        // Same inversion as for likes: an id already in Favorites_ids binds with isFavorites
        // false.
        if (collectionIds.contains(holder.videoId)) {
            holder.isFavorites = false;
            holder.ivFavorites.setImageResource(R.mipmap.ic_favorite_on);
        } else {
            holder.ivFavorites.setImageResource(R.mipmap.ic_favorite_off);
            holder.isFavorites = true;
        }

        holder.tvinfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first call, so the line count is checked once
                // per bind after layout; more than two lines shows the expand control.
                holder.tvinfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (holder.tvinfo.getLineCount() <= 2) {
                    holder.ivExpand.setVisibility(View.GONE);
                } else {
                    holder.ivExpand.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsed shows two lines and expanded removes the cap. isExpanded lives on the
                // holder, so it carries over when the holder is rebound to another item.
                if (holder.isExpanded) {
                    holder.tvinfo.setMaxLines(2);
                    holder.ivExpand.setImageResource(R.mipmap.ic_expand);
                    holder.isExpanded = false;
                } else {
                    holder.tvinfo.setMaxLines(Integer.MAX_VALUE);
                    holder.ivExpand.setImageResource(R.mipmap.ic_collapse);
                    holder.isExpanded = true;
                }
            }
        });

        holder.imvShare.setOnClickListener(view -> shareVideoLink(holder, view));

        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean userTouch = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && holder.exoPlayer != null) {
                    // Progress is read as a percentage of the duration, and multiplying before
                    // dividing keeps precision in long arithmetic. With a 180000 ms duration,
                    // progress 25 seeks to 45000 ms.
                    long newPos = (holder.exoPlayer.getDuration() * progress) / 100;
                    holder.exoPlayer.seekTo(newPos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTouch = false;
                // Release repeats the same percentage-to-position conversion for the final thumb
                // position.
                long newPos = (holder.exoPlayer.getDuration() * seekBar.getProgress()) / 100;
                holder.exoPlayer.seekTo(newPos);
            }
        });

        holder.ivLikes.setOnClickListener(view -> runLikeClick(holder, videoInfo, view));
        holder.ivFavorites.setOnClickListener(view -> runFavoritesClick(holder, videoInfo, view));

        holder.liinfo.setOnClickListener(view -> openShortPlayScreen(videoInfo, holder, view));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
        holder.progressHandler.removeCallbacks(holder.updateProgressAction);
        holder.progressHandler.post(holder.updateProgressAction);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        List<String> videos;
        ExoPlayer exoPlayer;
        ImageView imvAppear, imvAvatar, imvShare;
        StyledPlayerView videoView;
        TextView tvName, tvinfo, tvlikes, tv_all, tvFavorites;
        ImageView ivExpand, ivLikes, ivFavorites;
        LinearLayout btnNext, liinfo;
        ImageView ivphoto;
        String videoId;
        boolean isPaused = false;
        // true while the next tap adds a like / favorite
        boolean isLiked = true;
        boolean isFavorites = true;
        private SeekBar seekBar;
        private boolean isExpanded = false;
        /**
         * The handler is created on the thread that constructs the holder. For onCreateViewHolder
         * that is the main thread, so the runnable may touch the seek bar.
         */
        private Handler progressHandler = new Handler();
        private Runnable updateProgressAction = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null) {
                    long currentPosition = exoPlayer.getCurrentPosition();
                    long totalDuration = exoPlayer.getDuration();

                    if (totalDuration > 0) {
                        // This is the inverse of the seek conversion: 45000 ms of 180000 ms gives
                        // progress 25. The check above skips the update while the duration is zero
                        // or negative, which also avoids division by zero.
                        int progress = (int) ((currentPosition * 100) / totalDuration);
                        seekBar.setProgress(progress);
                    }
                }
                // The runnable reschedules itself every 1000 ms whether or not a player is
                // attached, while the page is on a window; onViewAttachedToWindow starts it again.
                if (itemView.isAttachedToWindow()) progressHandler.postDelayed(this, 1000);
            }
        };

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLikes = itemView.findViewById(R.id.iv_likes);
            ivFavorites = itemView.findViewById(R.id.iv_Favorites);
            ivExpand = itemView.findViewById(R.id.tv_zhankai);
            tvFavorites = itemView.findViewById(R.id.tv_Favorites);
            tvlikes = itemView.findViewById(R.id.tv_likes);
            videoView = itemView.findViewById(R.id.videoView_movie_p);
            liinfo = itemView.findViewById(R.id.li_info);
            tvinfo = itemView.findViewById(R.id.tv_info);
            tv_all = itemView.findViewById(R.id.tv_all);
            btnNext = itemView.findViewById(R.id.btn_next);
            ivphoto = itemView.findViewById(R.id.iv_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            imvAvatar = itemView.findViewById(R.id.avatarImageView);
            imvAppear = itemView.findViewById(R.id.imv_appear);
            imvShare = itemView.findViewById(R.id.imv_share);
            seekBar = itemView.findViewById(R.id.seek_bar);
            progressHandler.post(updateProgressAction);
        }
    }
}
