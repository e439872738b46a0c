package com.mironex.youlouk.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.ShortVideo;
import com.mironex.youlouk.ui.UserInfoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SketchFragmentAdapter extends RecyclerView.Adapter<SketchFragmentAdapter.VideoViewHolder> {
    private RecyclerView recyclerView;

    String token;
    private  List<ShortVideo> videos;
    /**
     * Access-ordered map: get and put move an entry to the end, so iteration starts at the least
     * recently used player. containsKey does not count as a use. Keys are adapter positions, so a
     * player belongs to a position, not to a video.
     */
    private final LinkedHashMap<Integer, ExoPlayer> players = new LinkedHashMap<>(0, 0.75f, true);

    private final int MAX_CACHE=10;






    @Override @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_short_video, parent, false);
        return new VideoViewHolder(v);
    }
    /** 设置 RecyclerView，用于更新图标 */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    /** 更新图标显隐 */    private void updatePlayIcon(VideoViewHolder h, boolean isPlaying) {
        if (isPlaying) {
            // 播放时隐藏图标
            h.imvAppear.setVisibility(View.GONE);
        } else {
            // 暂停时显示暂停图
            h.imvAppear.setImageResource(R.mipmap.ic_paused);
            h.imvAppear.setVisibility(View.VISIBLE);
        }
        // 动画结束后再淡出图标
        h.imvAppear.animate()
                .alpha(1f)              // 先保持不透明
                .setDuration(200)       // 显示动画 200ms
                .withEndAction(new FragmentTaskRunnable(h, 8))
                .start();
    }


    /** 切换播放器的播放/暂停，并更新图标 */
    public void togglePlayState(VideoViewHolder holder, int pos) {

        ExoPlayer player = players.get(pos);
        // There is no player for a position that was never bound or was evicted, so the click is
        // ignored.
        if (player == null) return;
        boolean newPlaying = !player.getPlayWhenReady();
        player.setPlayWhenReady(newPlaying);
        // The icon gets the same flag that was sent to the player, which keeps icon and playback
        // in step.
        updatePlayIcon(holder, newPlaying);

    }
    public  SketchFragmentAdapter(List<ShortVideo> v, String token){
        this.videos=v;
        this.token = token;
    }
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        ShortVideo v = videos.get(position);

        /* 头像 + 用户名 + 文案 */
        // 头像，显示第一张，而不是默认
        if(v.getUser().getProfilePictures()!=null&&!v.getUser().getProfilePictures().isEmpty()){
            Glide.with(holder.itemView.getContext())
                    .load(v.getUser().getProfilePictures().get(0))
                    .into(holder.iv_photo);
        } else {
            // a user without pictures gets the default, not the recycled row's avatar
            Glide.with(holder.itemView.getContext()).load(R.mipmap.ic_launcher).into(holder.iv_photo);
        }
        holder.tv_name.setText(v.getUser().getUsername());
        holder.tv_text.setText(v.getVideo_description());

        /* 初始化 / 复用 ExoPlayer */
        if(!players.containsKey(position)){
            ExoPlayer player = new ExoPlayer.Builder(holder.itemView.getContext()).build();


            holder.videoView.setPlayer(player);
            MediaItem item = MediaItem.fromUri(v.getVideo_url());

            player.setMediaItem(item);
            player.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
            player.prepare();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("ExoPlayer", "播放出错: " + error.getMessage()+"//"+error);
                }
            });
            players.put(position, player);
            // put has already run, so the new player is last in access order and is never the one
            // evicted. With MAX_CACHE 10, adding an 11th player drops the least recently used one.
            if(players.size()>MAX_CACHE){
                Iterator<Map.Entry<Integer, ExoPlayer>>itr=players.entrySet().iterator();
                if(itr.hasNext()){
                    Map.Entry<Integer, ExoPlayer>entry=itr.next();
                    // The evicted player is released as releaseAllPlayers releases them
                    // before its entry is removed.
                    entry.getValue().release();
                    itr.remove();
                }
            }
        } else {
            // get also marks this player as recently used, which protects it from eviction.
            holder.videoView.setPlayer(players.get(position));
        }

        // The position is captured at bind time and is used later as the key into players.
        holder.itemView.setOnClickListener(new PlayClickListener(this, holder, position, 2));


        /* 点赞 */
        if(v.is_liked){
            holder.ivLikes.setImageResource(R.mipmap.ic_like_on);
        }else{
            holder.ivLikes.setImageResource(R.mipmap.ic_like_off);
        }
        holder.tvlikes.setText(""+v.getLike_count());



        /* 分享 */

        holder.imvShare.setOnClickListener(new ShareClickListener(holder, 1));
        /* 跳转至用户页面 */
        holder.iv_photo.setOnClickListener(new ClickDispatcher(this, holder, v));
        holder.ivLikes.setOnClickListener(new ClickDispatcher(this, v, holder));
        }

    public static void openUserProfile(View v, final ShortVideo video, final VideoViewHolder h,SketchFragmentAdapter adapter) {
        adapter.handleOpenProfile(h,video,v);
    }

    public static void resumePlayer(SketchFragmentAdapter a,int pos) {
        a.handleResumePlayer(pos);
    }

    public static void fadePlayIcon(VideoViewHolder h) {
        handleFadePlayIcon(h);
    }

    public static void shareApp(VideoViewHolder h, View v) {
        handleShareClick(h,v);
    }

    public static void onPlayClick(SketchFragmentAdapter a, VideoViewHolder h, int pos, View v) {
        a.handlePlayClick( h,pos, v);
    }

    public static void onLikeClick(View v, ShortVideo video, VideoViewHolder h,SketchFragmentAdapter adapter) {
        adapter.handleLikeClick(video,h, v);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
    private void handlePlayClick(VideoViewHolder holder,int pos, View v) {
        togglePlayState(holder,pos);
    }

    private static void handleShareClick(VideoViewHolder holder, View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareText = "https://play.google.com/store/apps/details?id=com.example.shareapp";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share the text to");
        holder.itemView.getContext().startActivity(chooserIntent);
    }

    /**
     * Pause every cached player before the profile opens over this list.
     */
    private void handleOpenProfile(VideoViewHolder holder,ShortVideo v, View p) {
        pauseAllPlayers();
        Intent it = new Intent(holder.itemView.getContext(), UserInfoActivity.class);
        it.putExtra("id", String.valueOf(v.getUser_id()));
        // The profile screen gets "root" for customized users and "user" for everyone else. The id
        // is always passed as a string.
        if(v.isCustomize()){
            Log.e("SearchAdapter", "onBindViewHolder:机器人 " );
            it.putExtra("type","root");
        }else{
            Log.e("SearchAdapter", "onBindViewHolder:不是机器人" );
            it.putExtra("type","user");
        }
        holder.itemView.getContext().startActivity(it);

    }

    /**
     * The current liked flag picks the request. Model and icon change only in the success
     * callback, so a failed request leaves them as they were.
     */
    private void handleLikeClick(ShortVideo v,VideoViewHolder holder, View p) {
        if(v.is_liked) {
            new RegisterExample().VideoNoLike(String.valueOf(v.getId()),token, new VideoUnlikeCallback(this, holder, v));
        }else{
            new RegisterExample().VideoLike(String.valueOf(v.getId()),token, new VideoLikeCallback(this, holder, v));
        }

    }

    private void handleResumePlayer(int position) {
        ExoPlayer player = players.get(position);
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * The icon waits 500ms, then fades for 500ms, so it is gone about 1000ms after the call and
     * stays at alpha 0.
     */
    private static void handleFadePlayIcon(VideoViewHolder h) {
        h.imvAppear.animate()
                .alpha(0f)            // 渐变到透明
                .setDuration(500)     // 淡出动画时长 500ms
                .setStartDelay(500)   // 暂停 500ms 后再开始淡出
                .start();
    }
    /**
     * This pauses every cached player, not only the visible ones.
     */
    public void pauseAllPlayers() {
        Log.d("pauseAllPlayersTAG", "pauseAllPlayers: 被調用了");
        for (ExoPlayer player : players.values()) {
            player.setPlayWhenReady(false);
        }
    }
    /**
     * This does nothing until setRecyclerView has been called. Only the attached children are
     * updated.
     */
    public void pauseIcon(){
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View item = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(item);
                if (vh instanceof SketchFragmentAdapter.VideoViewHolder) {
                    updatePlayIcon((SketchFragmentAdapter.VideoViewHolder) vh, false);
                }
            }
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
        // notifyItemChanged only schedules a rebind, so the player does not exist yet on return.
        // The follow-up runs on the main looper 100ms later, after the rebind has had a chance to
        // create it.
        if(player==null){
            notifyItemChanged(position);
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedPlayTask(position,5,this),100);
        } else {
            player.setPlayWhenReady(true);
        }

    }
    /**
     * Binding is what creates players, so requesting a rebind builds one ahead of time. A cached
     * position is left untouched.
     */
    public void preloadPlayer(int position) {


        if (!players.containsKey(position)) {
            notifyItemChanged(position);
        }
    }

    public void releaseAllPlayers() {
        for (ExoPlayer player : players.values()) {
            player.release();
        }
        // After clearing, the next bind of any position creates a new player.
        players.clear();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_photo;
        ImageView ivLikes;
        TextView tvlikes, tvFavorites, tv_name, tv_text;
        StyledPlayerView videoView;
        LinearLayout liinfo;
        ImageView imvAvatar;  // ← 用户头像
        ImageView imvShare;   // ← 分享按钮
        ImageView imvAppear;  // ← 暂停/播放图标

        public VideoViewHolder(@NonNull View v) {
            super(v);
            ivLikes     = v.findViewById(R.id.ivLikes);
            tv_text     = v.findViewById(R.id.tv_text);
            tv_name     = v.findViewById(R.id.tv_name);
            iv_photo    = v.findViewById(R.id.iv_photo);
            tvFavorites = v.findViewById(R.id.tvFavorites);
            tvlikes     = v.findViewById(R.id.tvlikes);
            videoView   = v.findViewById(R.id.video_view);
            liinfo      = v.findViewById(R.id.liinfo);

            imvAvatar   = v.findViewById(R.id.imvAvatar);
            imvAppear   = v.findViewById(R.id.imvAppear);
            imvShare    = v.findViewById(R.id.imvShare);
        }
    }

    static class VideoUnlikeCallback implements RegisterExample.VideoLikeLister {
        final SketchFragmentAdapter adapter;
        final SketchFragmentAdapter.VideoViewHolder holder;
        final ShortVideo video;

        public VideoUnlikeCallback(final SketchFragmentAdapter adapter, final SketchFragmentAdapter.VideoViewHolder holder, final ShortVideo video) {
            this.adapter = adapter;
            this.holder = holder;
            this.video = video;
        }

        /**
         * Static entry that forwards to applyUnlike.
         */
        public static void unlikeVideo(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
            applyUnlike(v, h);
        }

        private static void applyUnlike(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
            // The model is updated before the views, e.g. 5 likes becomes 4, so a later rebind shows
            // the same count.
            final int newLikeCount = v.getLike_count() - 1; // 点赞数减一
            v.setLike_count(newLikeCount);
            v.setIs_liked(false);

            h.ivLikes.setImageResource(R.mipmap.ic_like_off);
            h.tvlikes.setText(String.valueOf(newLikeCount));
        }

        @Override
        public void Succeed(String token) {
            // View.post runs the update on the main thread. Mode 0 is passed as-is.
            holder.itemView.post(new LikeStateUpdater(video, holder, 0));
        }

        @Override
        public void Err(String error) {
            // Do nothing
        }
    }

    static class VideoLikeCallback implements RegisterExample.VideoLikeLister {
        final SketchFragmentAdapter adapter;
        final SketchFragmentAdapter.VideoViewHolder holder;
        final ShortVideo video;

        public VideoLikeCallback(final SketchFragmentAdapter adapter, final SketchFragmentAdapter.VideoViewHolder holder, final ShortVideo video) {
            this.adapter = adapter;
            this.holder = holder;
            this.video = video;
        }

        /**
         * Static entry that forwards to applyLike.
         */
        public static void likeVideo(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
            applyLike(v, h);
        }

        private static void applyLike(final ShortVideo v, final SketchFragmentAdapter.VideoViewHolder h) {
            // The model is updated before the views, e.g. 4 likes becomes 5, so a later rebind shows
            // the same count.
            final int newLikeCount = v.getLike_count() + 1;
            v.setLike_count(newLikeCount);
            v.setIs_liked(true);

            h.ivLikes.setImageResource(R.mipmap.ic_like_on);
            h.tvlikes.setText(String.valueOf(newLikeCount));
        }

        @Override
        public void Succeed(String token) {
            // View.post runs the update on the main thread. Mode 1 is passed as-is.
            holder.itemView.post(new LikeStateUpdater(video, holder, 1));
        }

        @Override
        public void Err(String error) {
            // Do nothing
        }
    }
}
