package com.mironex.youlouk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Utils.DialogUtils;
import com.mironex.youlouk.Utils.ShowIsHideView;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.RewardData;
import com.mironex.youlouk.base.ShortVideo;
import com.mironex.youlouk.databinding.FragmentSketchBinding;
import com.mironex.youlouk.ui.BaseActivity;
import com.mironex.youlouk.ui.GetRewardActivity;
import com.mironex.youlouk.ui.HomeActivity;
import com.mironex.youlouk.ui.UploadVideoActivity;

import cin.novelad.ads.db.DataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SketchFragment extends Fragment implements HomeActivity.FragmentVisibleListener {

    private RewardData rewardData;
    private String token;
    private int page;
    private FragmentSketchBinding binding;
    private SharedPreferences sharedPreferences;

    private SketchFragmentAdapter videoAdapter;
    private ArrayList<ShortVideo> videosInfo;
    private HomeActivity homeActivity;
    private int slidesSinceLastTip = 0;
    /**
     * The first chest prompt appears after 5 to 10 page changes.
     */
    private int nextTipThreshold = getRandomThreshold();
    private boolean isRewardAdShowing = false;

    private boolean isLoading = false;

    private void showChestDialog() {
        // Drops the previous chest reward before a new chest dialog is shown.
        if (rewardData != null) {
            rewardData = null;
        }
        DialogUtils.showBaoxiangDialog(homeActivity, new BaoxiangDialogListener());
    }

    private void UpdateUi() {
        // The list is changed from the request callback, so the notify is forced onto the UI
        // thread; a screen left before the answer has nothing to refresh.
        if (!isAdded()) return;
        requireActivity().runOnUiThread(() -> notifyAdapterChanged());
    }

    private int getRandomThreshold() {
        // nextInt(6) yields 0 to 5, so thresholds range from 5 to 10 inclusive.
        return new Random().nextInt(6) + 5;
    }

    private void notifyAdapterChanged() {
        videoAdapter.notifyDataSetChanged();
    }

    private void onRewardClick(View view) {
        // Playback is paused before leaving for the reward screen.
        videoAdapter.pauseAllPlayers();
        videoAdapter.pauseIcon();

        startActivity(new Intent(requireActivity(), GetRewardActivity.class));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSketchBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onFragmentVisible() {
        // the shown video goes on, with a new player if onStop released them
        if (videoAdapter != null && !isHidden()) videoAdapter.playVideo(binding.viewPager.getCurrentItem());
    }

    @Override
    public void onFragmentHidden() {
        if (videoAdapter != null) {
            Log.e("ShortVideoFragment", "onFragmentHidden: 释放了");
            videoAdapter.pauseAllPlayers();
            videoAdapter.pauseIcon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ShortVideoFragment", "onResume: 释放了");
        onFragmentVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ShortVideoFragment", "onStop: 释放了");

        // While a reward ad covers the screen, players are only paused so playback can resume
        // afterwards. Otherwise they are released to free their resources.
        if (isRewardAdShowing) {
            videoAdapter.pauseAllPlayers();
            videoAdapter.pauseIcon();
        } else {
            videoAdapter.releaseAllPlayers(); // 如果奖励广告没有显示，释放所有播放器
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedPreferences = requireActivity().getSharedPreferences("PAGE", Context.MODE_PRIVATE);
        page = sharedPreferences.getInt("page", 1);
        // The fragment must be hosted by HomeActivity, or this cast throws.
        homeActivity = (HomeActivity) requireActivity();

        // 获取并观察用户token和gold值
        App.userState.token.observe(requireActivity(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                token = s;
                // the adapter sends likes with the token it holds
                if (videoAdapter != null) videoAdapter.token = s;
                // Any token change, including the first delivered value, starts a page load with
                // the new token.
                loadVideos();
            }
        });

        App.userState.gold.observe(requireActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                binding.goldText.setText(String.valueOf(integer));
            }
        });

        binding.rewardLayout.setOnClickListener(this::onRewardClick);
        // 初始化视频数据
        videosInfo = new ArrayList<>();

        videoAdapter = new SketchFragmentAdapter(videosInfo, token);
        // ViewPager2 hosts its pages in an internal RecyclerView as its first child. The adapter
        // and the scroll listener both rely on it.
        final RecyclerView recyclerView = binding.viewPager.getChildAt(0) instanceof RecyclerView ? (RecyclerView) binding.viewPager.getChildAt(0) : null;
        videoAdapter.setRecyclerView(recyclerView);

        // Posted so it runs after the adapter below is attached and the pager has laid out.
        // Position 0 is played once, at that point.
        binding.viewPager.post(() -> playFirstVideo());

        binding.viewPager.setAdapter(videoAdapter);
        binding.viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        // 监听页面切换，控制视频播放和暂停
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

                // Everything is paused before the selected page starts, so at most the selected
                // player is started here.
                videoAdapter.pauseAllPlayers();
                videoAdapter.playVideo(position);
                // Deferred until after the selection is handled. This preloads up to 5 pages on
                // each side, clamped to valid indices; at position 2 that is 0 through 7.
                binding.viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        preloadAdjacentVideos(position, 5);
                    }
                });
                // The counter is reset only in chestSelect. Until the chest dialog answers,
                // every further page change at or above the threshold opens it again.
                slidesSinceLastTip++;

                if (slidesSinceLastTip >= nextTipThreshold) {
                    showChestDialog();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        ((RecyclerView) binding.viewPager.getChildAt(0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger loading the next page.
                if (dy <= 0) return;

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

                if (!(lm instanceof LinearLayoutManager)) return;

                // Loads when the last item is visible and the list cannot scroll further down.
                if (((LinearLayoutManager) lm).findLastVisibleItemPosition() == videoAdapter.getItemCount() - 1 && !recyclerView.canScrollVertically(1) && !isLoading) {
                    Log.e("ShortVideoFragment", "onFragmentHidden: 应该刷新");
                    loadVideos();
                }
            }
        });

        binding.uploadButton.setOnClickListener(this::onUploadClick);
    }

    private void preloadAdjacentVideos(int currentPosition, int preloadRange) {
        for (int i = currentPosition - preloadRange; i <= currentPosition + preloadRange; i++) {
            if (i >= 0 && i < videoAdapter.getItemCount()) {
                videoAdapter.preloadPlayer(i);
            }
        }
    }

    private void onUploadClick(View view) {
        if (videoAdapter != null) {
            Log.e("ShortVideoFragment", "onFragmentHidden: 释放了");
            videoAdapter.pauseAllPlayers();
            videoAdapter.pauseIcon();
        }

        Intent intent = new Intent(homeActivity, UploadVideoActivity.class);
        requireActivity().startActivity(intent);
    }

    private void playFirstVideo() {
        // 播放第一个视频
        videoAdapter.playVideo(0);
    }

    private void loadVideos() {
        // no second request while one is on its way
        isLoading = true;
        // The video request runs off the main thread. UpdateUi posts the adapter refresh back to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The page is persisted before the request. A later start resumes from the page
                // last requested, read back at startup with a default of 1.
                sharedPreferences.edit().putInt("page", page).apply();
                Log.d("TAGSketchFragment", "run:刷新的当前页数 "+page);
                new RegisterExample().GetVideo(page, token, new RegisterExample.GetVideoLister() {
                    @Override
                    public void GetVideo(List<ShortVideo> videolist, int page) {
                        Log.d("TAGSketchFragment", "GetVideo: " + videolist);
                        // New videos are appended, never replacing earlier ones. Every token
                        // change and every bottom-reached scroll adds one more page.
                        videosInfo.addAll(videolist);  // 将新的数据加入到 videosInfo
                        UpdateUi();  // 刷新界面
                        // The next request asks for the page after the one the server returned,
                        // e.g. 3 after 2.
                        SketchFragment.this.page = page + 1;  // 更新页码
                        isLoading = false;
                    }

                    @Override
                    public void Err(String msg) {
                        isLoading = false;
                        if (isAdded()) Toast.makeText(requireContext(), "The system is busy. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private class BaoxiangDialogListener implements DialogUtils.BaoxiangDialogLister {
        @Override
        public void chestSelect(boolean open) {
            slidesSinceLastTip = 0;
            // 生成新的随机阈值，范围为5到10之间
            nextTipThreshold = getRandomThreshold();
            // Both answers reset the counter and draw a new threshold. Only acceptance shows the
            // loading overlay and requests the chest reward.
            if (open) {
                Log.d("Sketch", "下次提示将在滑动 " + nextTipThreshold + " 次后出现");
                requireActivity().runOnUiThread(() -> {
                    binding.loadingAnimation.setVisibility(View.VISIBLE);
                    ShowIsHideView.show(binding.rootLayout);
                });
                new RegisterExample().GetTreasureChestRewards(token, new TreasureChestRewardsListener());
            }
        }
    }

    private class TreasureChestRewardsListener implements RegisterExample.GetTreasureChestRewardsLister {
        @Override
        public void Err(String msg) {
            // 处理错误情况
            if (!isAdded()) return;
            requireActivity().runOnUiThread(new ErrorRunnable());
        }

        @Override
        public void Rewards(RewardData rewardData) {
            Log.e("SketchFragment", "Rewards: " + rewardData.toString());
            if (!isAdded()) return;
            // Set before the reward dialog opens, so an onStop caused by the ad pauses the players
            // instead of releasing them.
            isRewardAdShowing = true;

            SketchFragment.this.rewardData = rewardData;

            DialogUtils.showRewardDialog(requireActivity(), rewardData.getNum(), rewardData.getType(),
                    (doubleReward, method) -> showRewardAd(rewardData, doubleReward, method));
        }

        // 双倍奖励走激励广告，否则走插屏广告
        private void showRewardAd(RewardData data, boolean doubleReward, String method) {
            if (doubleReward) {
                homeActivity.loadRewardAd(homeActivity, DataSet.TARGET_AD_UNIT.CLAM2, new AdRewardFinishListener(data));
            } else {
                homeActivity.AdInterstitial(homeActivity, DataSet.TARGET_AD_UNIT.CLAM1, new AdInterstitialFinishListener(data));
            }
        }
    }

    private class ErrorRunnable implements Runnable {
        @Override
        public void run() {
            ShowIsHideView.hide(binding.rootLayout);
            binding.loadingAnimation.setVisibility(View.GONE);
        }
    }

    private class AdRewardFinishListener implements BaseActivity.AdInterstitialFinishLister {
        private final RewardData data;

        AdRewardFinishListener(RewardData data) {
            this.data = data;
        }

        @Override
        public void Back() {
            requireActivity().runOnUiThread(() -> {
                isRewardAdShowing = false;
                binding.loadingAnimation.setVisibility(View.GONE);
            });
            // "2" confirms the doubled chest and is paired with ConfirmRewardListener(true). The
            // interstitial path sends "1" with false.
            homeActivity.ConfirmTheReward("chest", data.getToken(), "2", token, new ConfirmRewardListener(data, true));
        }
    }

    private class AdInterstitialFinishListener implements BaseActivity.AdInterstitialFinishLister {
        private final RewardData data;

        AdInterstitialFinishListener(RewardData data) {
            this.data = data;
        }

        @Override
        public void Back() {
            requireActivity().runOnUiThread(() -> {
                isRewardAdShowing = false;
                binding.loadingAnimation.setVisibility(View.GONE);
            });
            homeActivity.ConfirmTheReward("chest", data.getToken(), "1", token, new ConfirmRewardListener(data, false));
        }
    }

    private class ConfirmRewardListener implements RegisterExample.ConfirmTheRewardLister {
        private final RewardData data;
        private final boolean doubled;

        ConfirmRewardListener(RewardData data, boolean doubled) {
            this.data = data;
            this.doubled = doubled;
        }

        @Override
        public void confirm() {
            // Uses the reward this confirmation is for, not the rewardData field, which showChestDialog
            // clears whenever a new chest dialog opens. A doubled reward of 50 is shown as 100.
            int num = doubled ? data.getNum() * 2 : data.getNum();
            homeActivity.GetRewardedDialog(num, data.getType(), homeActivity);
            ShowIsHideView.hide(binding.rootLayout);
        }

        @Override
        public void er(String error) {
            ShowIsHideView.hide(binding.rootLayout);
        }
    }

}
