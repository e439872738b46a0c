package com.mironex.youlouk.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.DialogUtils;
import com.mironex.youlouk.adapter.PlayAdapter;
import com.mironex.youlouk.adapter.PositionClickListener;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.databinding.ActivityPlayBinding;
import com.mironex.youlouk.ui.fragment.VideoInfoFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Vertical pager of one series' episodes, each page holding its own player; only the page at the
 * adapter's currentPosition is meant to be playing.
 */
public class PlayActivity extends AppCompatActivity {

    private ActivityPlayBinding binding;
    private PlayAdapter videoAdapter;  // 将 VideoAdapter 声明为成员变量
    private VideoInfo videoInfo;
    /**
     * Page to open first, read from the "index" extra; -1 means the extra was absent.
     */
    private int index;
    private Handler handler;
    /**
     * Inverted flag: true means the video is not yet liked, so the next tap adds a like. UpdateUi
     * sets it from the stored "Likes_ids" set and every tap flips it.
     */
    boolean isLiked = true;
    /**
     * Same inverted meaning for favorites, backed by the stored "Favorites_ids" set.
     */
    boolean isFavorites = true;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * 全屏信息
     * @param view
     */
    private void showVideoInfo(View view) {
        int currentPos = videoAdapter.currentPosition;

        // When the dialog reports an episode, the pager jumps there, which in turn drives
        // NextPosition through the page-change callback.
        VideoInfoFragment dialog = VideoInfoFragment.newInstance(currentPos, videoInfo, episodeIndex -> {
            binding.viewPager.setCurrentItem(episodeIndex);
        });
        dialog.show(getSupportFragmentManager(), "fullscreenPhoto");
    }

    /**
     * 选择倍速
     * @param view
     */
    private void chooseSpeed(View view) {
        DialogUtils.showSpeedDialog(PlayActivity.this, new DialogUtils.MultipleMoreLayoutLister() {
            @Override
            public void Multiple(float speed) {
                // Speed is applied only to the page that is playing now; other pages keep whatever
                // speed their own player has.
                int currentPos = videoAdapter.currentPosition;
                // 获取ViewPager2内部实际的RecyclerView
                RecyclerView recyclerView = (RecyclerView)binding.viewPager.getChildAt(0);
                if (recyclerView != null) {
                    // 获取当前视图持有者（ViewHolder）
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPos);

                    // instanceof is also false for null, so a page without a bound holder is
                    // skipped and the chosen speed is dropped.
                    if (viewHolder instanceof PlayAdapter.VideoViewHolder) {
                        PlayAdapter.VideoViewHolder videoViewHolder = (PlayAdapter.VideoViewHolder) viewHolder;
                        if (videoViewHolder.player != null) {
                            // Speed is the chosen value and pitch stays 1, so 1.5 plays one and a half times
                            // faster without raising the voice.
                            PlaybackParameters params = new PlaybackParameters(speed, 1f);
                            videoViewHolder.player.setPlaybackParameters(params);
                        }
                    }
                }
            }
        });
    }

    private void runFavoritesClick(View view) {
        handleFavoritesClick();
    }

    private void runLikeClick(View view) {
        handleLikeClick();
    }

    private void close(View view) {
        finish();
    }

    private void shareApp(View view) {
        // 创建一个隐式的意图,用于接收请求的动作
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 添加文本内容
        intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.shareapp");
        // 要共享的文件类型
        intent.setType("text/plain");
        // 开始这个意图
        startActivity(Intent.createChooser(intent, "Share the text to"));
    }

    /**
     * The episode label is 1-based: position 2 shows "Episode 3".
     */
    public void NextPosition( int position){

        binding.tvEpisode.setText("Episode " + (position + 1));

        // 暂停上一个视频并播放当前视频
        int prePosition = videoAdapter.currentPosition;
        // The previous position has to be read before this overwrite, otherwise the old page could
        // not be found and paused.
        videoAdapter.currentPosition = position;

        // 直接操作ViewPager2内部的RecyclerView
        RecyclerView recyclerView = (RecyclerView) binding.viewPager.getChildAt(0);
        if (recyclerView != null) {

            // 暂停上一个视频
            if (prePosition != position) {
                // Skipped when the same page is selected again, so the current video is only told
                // to play, never paused first.
                RecyclerView.ViewHolder previousViewHolder = recyclerView.findViewHolderForAdapterPosition(prePosition);
                if (previousViewHolder instanceof PlayAdapter.VideoViewHolder) {
                    ((PlayAdapter.VideoViewHolder) previousViewHolder).pause();
                }
            }

            // 播放当前视频
            RecyclerView.ViewHolder currentViewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (currentViewHolder instanceof PlayAdapter.VideoViewHolder) {
                ((PlayAdapter.VideoViewHolder) currentViewHolder).play();
            }

        }

    }

    /**
     * Runs only when onCreate received both videoInfo and a valid index; it reads videoInfo
     * without a null check.
     */
    public void UpdateUi() {
        //获取到数据去加载  1.横向的视频列表，2.当前选中的视频信息，3.全集选取功能

        PlayAdapter videoAdapter = new PlayAdapter();
        videoAdapter.startPosition = 0;
        // -1 marks that no page has been shown yet.
        videoAdapter.lastPosition = -1; // 初始化为无效值
        videoAdapter.videoInfo = videoInfo;
        // The list that the detach listener and onPause walk to pause every player.
        videoAdapter.videoViewHolders = new ArrayList<>();
        videoAdapter.currentPosition = 0;
        SharedPreferences sp = getSharedPreferences("videoInfo_id", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        this.videoAdapter = videoAdapter; // 将videoAdapter赋值给成员变量

        // The adapter is attached before the jump to index, so the initial page exists and its
        // selection reaches NextPosition.
        binding.viewPager.setAdapter(videoAdapter);
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
               NextPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        binding.viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // ViewPager2 附加到窗口
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // 获取当前的VideoAdapter和当前的item位置
                PlayAdapter playAdapter = getVideoAdapter(PlayActivity.this);
                // Leaving the window pauses every player, not just the visible one.
                int currentItem = getVideoAdapter(PlayActivity.this).currentPosition;
                // 释放所有资源
                for (PlayAdapter.VideoViewHolder holder : playAdapter.videoViewHolders) {
                    holder.pause();
                }
            }
        });

        //初始化全集选取功能
        binding.tvSize.setText("Selections · All " + videoInfo.getListVideo().size() + " episodes · Watch for free");
        binding.llSelections.setOnClickListener(new ActivityClickListener(this, 0));
        // One grid cell per entry in the episode list; the count is fixed here, so later changes
        // to the list are not shown.
        int episodeCount = videoInfo.getListVideo().size();
        EpisodesAdapter adapter = new EpisodesAdapter(episodeCount, new EpisodeSelectorLister() {
            @Override
            public void Select( int position) {
                // 处理选择事件
                getBinding(PlayActivity.this).viewPager.setCurrentItem(position);
                getBinding(PlayActivity.this).llEpisodes.setVisibility(View.GONE);
            }
        });
        binding.rvEpisodes.setAdapter(adapter);
        binding.rvEpisodes.setLayoutManager(new GridLayoutManager(this, 1));

        //加载当前要播放的视频
        binding.viewPager.setCurrentItem(index);

        binding.llSpeed.setOnClickListener(new ActivityClickListener(this, 1));
        // The stored set is copied because the set returned by getStringSet must not be changed in
        // place.
        Set<String> storedLikes = sp.getStringSet("Likes_ids", new HashSet<String>());
        HashSet<String> likeIds =  new HashSet<>(storedLikes);

        // Like and favorite state belong to videoInfo.getVideo() only; swiping to another episode
        // does not refresh these icons.
        if (likeIds.contains(videoInfo.getVideo().getId())){

            isLiked = false;
            binding.ivLike.setImageResource(R.mipmap.zan);
        }else {

            binding.ivLike.setImageResource(R.mipmap.zan111);
            isLiked = true;
        }
        // Counts always show the received value; taps only display it plus or minus one, never a
        // running total.
        binding.tvLikeCount.setText(""+videoInfo.getVideo().getLikes());
        binding.tvCollectCount.setText(""+videoInfo.getVideo().getCollection());

        Set<String> storedFavorites = sp.getStringSet("Favorites_ids", new HashSet<String>());
        HashSet<String> favoriteIds =  new HashSet<>(storedFavorites);

        if (favoriteIds.contains(videoInfo.getVideo().getId())){

            isFavorites = false;

            binding.ivCollect.setImageResource(R.mipmap.collect);

        }else {

            binding.ivCollect.setImageResource(R.mipmap.uncollect);

            isFavorites = true;

        }
        // 收藏事件
        binding.ivCollect.setOnClickListener(new ActivityClickListener(this, 2));
        binding.ivLike.setOnClickListener(new ActivityClickListener(this, 3));

    }

    /**
     * 收藏
     */

    public void handleFavoritesClick() {
        // The branch follows the state before the tap; the flag is flipped only at the end.
        Set<String> storedFavorites = sp.getStringSet("Favorites_ids", new HashSet<String>());
        HashSet<String> favoriteIds =  new HashSet<>(storedFavorites);
        if (isFavorites) {
            binding.ivCollect.setImageResource(R.mipmap.collect);
            // With a base of 10 this shows 11 after adding and 9 after removing.
            binding.tvCollectCount.setText(""+(videoInfo.getVideo().getCollection()+ 1));
            favoriteIds.add(videoInfo.getVideo().getId());
        } else {

            binding.ivCollect.setImageResource(R.mipmap.uncollect);

            binding.tvCollectCount.setText(""+(videoInfo.getVideo().getCollection()- 1));
            favoriteIds.remove(videoInfo.getVideo().getId());
        }
        editor.putStringSet("Favorites_ids", favoriteIds);
        // apply() writes to disk asynchronously, so the UI does not wait for storage.
        editor.apply();
        isFavorites = !isFavorites;
    }

    /**
     * 点赞
     */
    public void handleLikeClick() {
        // Same copy, toggle and write-back sequence as handleFavoritesClick, on the "Likes_ids" set.
        Set<String> storedLikes = sp.getStringSet("Likes_ids", new HashSet<String>());
        HashSet<String> likeIds =  new HashSet<>(storedLikes);

        if (isLiked) {
            binding.ivLike.setImageResource(R.mipmap.zan);
            // With 10 likes this shows 11 after liking and 9 after unliking.
            binding.tvLikeCount.setText(""+(videoInfo.getVideo().getLikes()+ 1));
            likeIds.add(videoInfo.getVideo().getId());

        } else {
            binding.ivLike.setImageResource(R.mipmap.zan111);
            binding.tvLikeCount.setText(""+(videoInfo.getVideo().getLikes()- 1));
            likeIds.remove(videoInfo.getVideo().getId());

        }
        editor.putStringSet("Likes_ids", likeIds);
        editor.apply();

        isLiked = !isLiked;// 切换状态
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityPlayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fillView), new InsetsListener(15));
        // sp and editor have to exist before UpdateUi wires the like and favorite buttons that use
        // them.
        sp = getSharedPreferences("videoInfo_id", MODE_PRIVATE);
        editor = sp.edit();
        Window window = getWindow();

        window.setNavigationBarColor(Color.parseColor("#000000"));
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoInfo");
        index = getIntent().getIntExtra("index",-1);
        // Without both extras no pager or episode list is built; only back and share get wired.
        if (videoInfo!=null && index!=-1){
            Log.d("PlayActivity", "onCreate: "+ index);
            UpdateUi();
        }
        // Created on the main thread, so the delayed tasks posted in onPause and onDestroy run
        // there.
        handler = new Handler();

        //返回上一级
        binding.llBack.setOnClickListener(new ActivityClickListener(this, 4));

        binding.ivShare.setOnClickListener(new ActivityClickListener(this, 5));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs 300 ms after destruction and stops only players that are in the ready state; without
        // the extras no adapter was made and there is nothing to stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayAdapter playAdapter = getVideoAdapter(PlayActivity.this);
                if (playAdapter == null) return;
                for (PlayAdapter.VideoViewHolder holder : playAdapter.videoViewHolders) {
                    if (holder.player.getPlaybackState() == Player.STATE_READY) {
                        holder.player.setPlayWhenReady(false);
                        holder.player.stop();
                        holder.player.seekTo(0);
                    }
                }
            }
        },300);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 释放资源
                if (getVideoAdapter(PlayActivity.this) != null){
                    PlayAdapter playAdapter = getVideoAdapter(PlayActivity.this);
                    int currentItem = getVideoAdapter(PlayActivity.this).currentPosition;
                    // 释放所有资源
                    for (PlayAdapter.VideoViewHolder holder : playAdapter.videoViewHolders) {
                        holder.pause();
                    }
                }

            }
        },300);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Static forwarders that let outside listener classes reach the private click handlers.
     */
    public static void onSpeedClick(PlayActivity playActivity, View view) {
        playActivity.chooseSpeed(view);
    }
    public static void onShareClick(PlayActivity playActivity, View view) {
        playActivity.shareApp(view);
    }
    public static void onCloseClick(PlayActivity playActivity, View view) {
        playActivity.close(view);
    }
    public static void onLikeClick(PlayActivity playActivity, View view) {
        playActivity.runLikeClick(view);
    }
    public static void onFavoritesClick(PlayActivity playActivity, View view) {
        playActivity.runFavoritesClick(view);
    }

    public static void onFullscreenClick(PlayActivity playActivity, View view) {
        playActivity.showVideoInfo(view);
    }
    /**
     * Pads v by the system bar insets and returns them unchanged so children still receive them.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Grid of episode buttons, episodeCount of them.
     */
    public static class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodesViewHolder> {

        int episodeCount ;

        EpisodeSelectorLister episodeSelectorLister;

        public EpisodesAdapter( int episodeCount,EpisodeSelectorLister episodeSelectorLister) {
            this.episodeCount = episodeCount;
            this.episodeSelectorLister = episodeSelectorLister;
        }

        @NonNull
        @Override
        public EpisodesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_episodes_item, parent, false);
            return new EpisodesViewHolder(view);
        }

        public static void onItemClick(EpisodesAdapter adapter,int pos, View view) {
            adapter.selectEpisode(pos,view);
        }

        /**
         * With no listener set, a tap is ignored.
         */
        private void selectEpisode(int index,View view) {
            if (episodeSelectorLister != null) {
                episodeSelectorLister.Select(index);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodesViewHolder holder, int position) {
            // Labels are 1-based: item 0 shows "Episode 1".
            EpisodesViewHolder.getTitleView(holder).setText("Episode " + (position + 1));
            EpisodesViewHolder.getTitleView(holder).setOnClickListener(new PositionClickListener(this, position, 4));
        }

        @Override
        public int getItemCount() {
            return episodeCount;
        }

        public static class EpisodesViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_size;

            public EpisodesViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_size = itemView.findViewById(R.id.tv_size);
            }

            public static TextView getTitleView(EpisodesViewHolder episodesViewHolder) {
                return episodesViewHolder.tv_size;
            }
        }
    }

    public static ActivityPlayBinding getBinding(PlayActivity playActivity) {
        return playActivity.binding;
    }

    public static PlayAdapter getVideoAdapter(PlayActivity playActivity) {
        return playActivity.videoAdapter;
    }

    public interface EpisodeSelectorLister {
        void Select(int position);
    }
 }
