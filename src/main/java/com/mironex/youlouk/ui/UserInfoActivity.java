package com.mironex.youlouk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cin.novelad.ads.CinGeneralAd;
import cin.novelad.ads.MyAdManager;
import cin.novelad.ads.db.DataSet;
import cin.novelad.ads.model.AdUnit;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.common.collect.ImmutableList;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.PhotoAdapter;
import com.mironex.youlouk.adapter.UserGiftAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ActivityUserInfoBinding;
import com.mironex.youlouk.dialog.BlockFragment;
import com.mironex.youlouk.dialog.ReportBlockDialogFragment;
import com.mironex.youlouk.dialog.VideoFragment;

public class UserInfoActivity extends BaseActivity {

    private ActivityUserInfoBinding binding;

    private String type;
    private String  id;

    private SimpleExoPlayer player;
    
    /**
     * The ad is held in a field so the request callback can check it and show it once it is ready.
     */
    private CinGeneralAd videoAd;
    private void onVideoClick() {
        binding.progressBar.setVisibility(View.VISIBLE);

        DataSet dataSet = DataSet.getInstance();

        // The USERVIDEO unit is preferred and LOADING is the fallback. The video itself opens only
        // when the ad is dismissed, and the progress bar stays visible until then.
        AdUnit adUnit = dataSet.getAdUnit(DataSet.TARGET_AD_UNIT.USERVIDEO);
        if (adUnit == null) {
            adUnit = dataSet.getAdUnit(DataSet.TARGET_AD_UNIT.LOADING);
        }

        // Only a unit with target 2 is requested and then shown by hand here. Any other supported
        // unit goes straight to showAd with the LOADING unit. This holds even when the unit in
        // hand is USERVIDEO, so in that case the USERVIDEO unit is only used to pick the branch.
        if (adUnit != null && adUnit.supportAdUnit() && AdUnit.REWARDED == adUnit.target) {
            videoAd = MyAdManager.getInstance().requestAd(UserInfoActivity.this, adUnit, new CinGeneralAd.RequestCallback() {
                @Override
                public void onCompleted(boolean isSuccess) {
                    // The field is assigned from requestAd's return value, but this callback reads
                    // the field. If the callback fires before requestAd returns, the field is
                    // still null and the else branch shows the LOADING unit instead.
                    if (isSuccess && videoAd != null && videoAd.isReady()) {
                        videoAd.setContentCallback(new CinGeneralAd.ContentCallback() {
                            @Override
                            public void dismiss() {
                                super.dismiss();
                                // The dismiss callback is posted to the main thread because
                                // Start() shows a dialog fragment and touches views, whatever
                                // thread the ad callback runs on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Start();
                                        binding.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void display() {
                                super.display();
                            }
                        });
                        videoAd.show(UserInfoActivity.this);
                    } else {
                        MyAdManager.getInstance().showAd(UserInfoActivity.this, new CinGeneralAd.ContentCallback() {
                            @Override
                            public void dismiss() {
                                super.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Start();
                                        binding.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void display() {
                                super.display();
                            }
                        }, dataSet.getAdUnit(DataSet.TARGET_AD_UNIT.LOADING));
                    }
                }
            });
        } else if (adUnit != null && adUnit.supportAdUnit()) {
            MyAdManager.getInstance().showAd(UserInfoActivity.this, new CinGeneralAd.ContentCallback() {
                @Override
                public void dismiss() {
                    super.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Start();
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void display() {
                    super.display();
                }
            }, dataSet.getAdUnit(DataSet.TARGET_AD_UNIT.LOADING));
        } else {
            // With no usable unit the busy toast is posted first, then the video opens anyway, so
            // the user is not blocked by a missing ad.
            runOnUiThread(this::showBusyMessage);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Start();
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
            Log.e("cin_", "Click: 任何广告都没有");
        }

    }

	private void GetRootIdInfo(String id, String toke) {
        new Thread(() -> fetchRootInfo(id, toke)).start();
    }


	private void GetUserIdInfo(String id, String toke) {
        new Thread(() -> fetchUserInfo(id, toke)).start();
    }

    private void Init(UserBase userBase) {
        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.GONE);
        Log.e("UserInfoActivity", "Init: " + userBase.toString());
        if (userBase.getProfilePictures() != null && !userBase.getProfilePictures().isEmpty()) {
            binding.photoRecyclerView.setAdapter(new PhotoAdapter(userBase.getProfilePictures()));
            binding.photoRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            PagerSnapHelper snapHelper = new PagerSnapHelper();
            // 检查 RecyclerView 是否已经附加了滑动帮助器，避免重复添加
            if (binding.photoRecyclerView.getOnFlingListener() == null) {
                snapHelper.attachToRecyclerView(binding.photoRecyclerView);  // 绑定 RecyclerView
            }

            // The counter appears only for two or more pictures. For example, three pictures show
            // "3", and a single picture hides the counter.
            if (userBase.getProfilePictures().size() > 1) {
                binding.photoCountLayout.setVisibility(View.VISIBLE);
                binding.photoCountText.setText(userBase.getProfilePictures().size() + "");
            } else {
                binding.photoCountLayout.setVisibility(View.GONE);
            }
        }

        binding.usernameText.setText(userBase.getUsername());
        if (userBase.isOnline()) {
            binding.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_logo, 0);
        } else {
            binding.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A player is built only when there is a video URL. Otherwise player stays null, and
        // onStop skips it.
        if (userBase.getVideo_url() != null && !userBase.getVideo_url().isEmpty()) {
            // A rerun of Init (a new token, or the return in onStart) releases the previous player first.
            if (player != null) {
                player.release();
            }
            //	新建ExoPlayer实例对象
            player = new SimpleExoPlayer.Builder(UserInfoActivity.this).build();
            binding.playerView.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(userBase.getVideo_url());
            player.setMediaItems(ImmutableList.of(mediaItem));
            player.prepare();
            player.play();
            player.setPlayWhenReady(true);
            binding.videoLayout.setVisibility(View.VISIBLE);
        } else {
            binding.videoLayout.setVisibility(View.GONE);
        }

        binding.videoLayout.setOnClickListener(view -> {
            onVideoClick();
        });


        String iAmText = "";

        // iAm entries are joined with dots. With username "Ann", age 25 and iAm ["a", "b"], the
        // summary reads "Ann,25,a.b". An empty or null iAm leaves a trailing comma: "Ann,25,".
        if (userBase.getiAm() != null && !userBase.getiAm().isEmpty()) {
            iAmText = TextUtils.join(".", userBase.getiAm());
        }

        binding.summaryText.setText(userBase.getUsername() + "," + userBase.getAge() + "," + iAmText);

        String city = userBase.getCity();
        String province = userBase.getProvince();

        // 检查两个变量是否都不为空
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)) {
            // 两个变量都不为空，拼接 city 和 province
            binding.locationText.setText(city + ", " + province);
        } else if (!TextUtils.isEmpty(city)) {
            // city 有值，province 为空，设置为 city
            binding.locationText.setText(city);
        } else if (!TextUtils.isEmpty(province)) {
            // province 有值，city 为空，设置为 province
            binding.locationText.setText(province);
        } else {
            // 两个变量都为空，设置为空字符串
            binding.locationText.setText("");
        }

        if (userBase.getBio() != null && !userBase.getBio().isEmpty()) {
            binding.bioText.setText(userBase.getBio());
        } else {
            binding.bioText.setText(userBase.getBio());
        }

        if (userBase.isLiked()) {
            binding.likeButton.setBackgroundResource(R.drawable.inf_like_back);
            binding.likeButton.setText("LIKED");
        } else {
            binding.likeButton.setBackgroundResource(R.drawable.no_liked_background);
            binding.likeButton.setText("LIKE");
        }

        // Listeners are wired here rather than in onCreate, so like and activities exist only
        // after a fetch has run with the token stored in toke.
        binding.likeButton.setOnClickListener(v -> onLikeClick(userBase, v));

        binding.activitiesButton.setOnClickListener(v -> onUserActivitiesClick(userBase, v));

        // Without gifts the RecyclerView is left as it was. No adapter is set, and an earlier one
        // is not cleared.
        if (userBase.getGifts() != null && !userBase.getGifts().isEmpty()) {
            UserGiftAdapter adapter = new UserGiftAdapter();
            adapter.gifts = userBase.getGifts();

            // 设置 Adapter
            binding.giftRecyclerView.setAdapter(adapter);

            // 设置 LayoutManager
            binding.giftRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));  // 每行显示 4 个项

        }
        // This is only set when the list is non-empty. Otherwise the text keeps whatever the
        // layout or an earlier Init put there. The same rule applies to iAmOpenToText below.
        if (userBase.getI_am_into() != null && !userBase.getI_am_into().isEmpty()) {
            binding.iAmIntoText.setText(TextUtils.join(".", userBase.getI_am_into()));
        }
        if (userBase.getI_am_open_to() != null && !userBase.getI_am_open_to().isEmpty()) {
            binding.iAmOpenToText.setText(TextUtils.join(".", userBase.getI_am_open_to()));
        }


    }

	/**
	 * Any type other than "user" goes through BlockRoot, which takes no target type. An error shows
	 * its message in a toast, and a success shows a toast and closes the screen.
	 */
	private void IsUserAndRootBlock() {
        if (type.equals("user")) {
            RegisterExample examples = new RegisterExample();
            examples.BlockUserActivityVideo(id,"user", toke, new RegisterExample.ReportUserActivityVideoLister() {
                @Override
                public void Err(String err) {
                    Toast.makeText(UserInfoActivity.this, err, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void Succeed(String ok) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserInfoActivity.this,"The block was successful!",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });
        } else {
            Log.e("UserInfoActivityTAG","IsUserAndRootBlock: "+id);
            RegisterExample examples = new RegisterExample();
            examples.BlockRoot(id,toke, new RegisterExample.ReportUserActivityVideoLister() {
                @Override
                public void Err(String err) {
                    Toast.makeText(UserInfoActivity.this, err, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void Succeed(String ok) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserInfoActivity.this,"The block was successful!",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });
        }
    }

    private void onLikeClick(UserBase userBase, View view) {
        Log.e("UserInfoActivityTAG", "当前点赞的机器人id: " + userBase.getId());
        // The button and userBase.setLiked change only after the server reports success. An error
        // is just logged, so the shown state always matches the last confirmed call.
        if (type.equals("root")) {
            // For root profiles the same RootLike call is made to like and to unlike, keyed by the
            // intent id. isLiked() read at click time decides which state is shown afterwards.
            if (userBase.isLiked()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterExample registerExample = new RegisterExample();
                        registerExample.RootLike(String.valueOf(id), toke, new RegisterExample.ReportUserActivityVideoLister() {
                            @Override
                            public void Err(String err) {
                                Log.e("CollectedUser", "Err回调: " + err);
                            }

                            @Override
                            public void Succeed(String ok) {
                                Log.e("CollectedUser", "设置机器人为不喜欢: ");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.likeButton.setBackgroundResource(R.drawable.no_liked_background);
                                        binding.likeButton.setText("LIKE");
                                        userBase.setLiked(false);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterExample registerExample = new RegisterExample();
                        registerExample.RootLike(String.valueOf(id), toke, new RegisterExample.ReportUserActivityVideoLister() {
                            @Override
                            public void Err(String err) {
                                Log.e("CollectedUser", "Err回调: " + err);
                            }

                            @Override
                            public void Succeed(String ok) {
                                Log.e("CollectedUser", "设置机器人为喜欢: ");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.likeButton.setBackgroundResource(R.drawable.inf_like_back);
                                        binding.likeButton.setText("LIKED");
                                        userBase.setLiked(true);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }


        } else {
            // For users the call is keyed by userBase.getId(), not the intent id, and like and
            // unlike use separate calls.
            if (userBase.isLiked()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterExample registerExample = new RegisterExample();
                        registerExample.NoLikeUser(String.valueOf(userBase.getId()), "user", toke, new RegisterExample.ReportUserActivityVideoLister() {
                            @Override
                            public void Err(String err) {
                                Log.e("CollectedUser", "Err回调: " + err);
                            }

                            @Override
                            public void Succeed(String ok) {
                                Log.e("CollectedUser", "设置为不喜欢: ");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.likeButton.setBackgroundResource(R.drawable.no_liked_background);
                                        binding.likeButton.setText("LIKE");
                                        userBase.setLiked(false);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterExample registerExample = new RegisterExample();
                        registerExample.LikeUser(String.valueOf(userBase.getId()), "user", toke, new RegisterExample.ReportUserActivityVideoLister() {
                            @Override
                            public void Err(String err) {
                                Log.e("CollectedUser", "Err回调: " + err);
                            }

                            @Override
                            public void Succeed(String ok) {
                                Log.e("CollectedUser", "设置为喜欢: ");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.likeButton.setBackgroundResource(R.drawable.inf_like_back);
                                        binding.likeButton.setText("LIKED");
                                        userBase.setLiked(true);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        }
    }

    private void onUserActivitiesClick(UserBase userBase, View view) {
        Intent intent = new Intent(UserInfoActivity.this, UserActivities.class);
        intent.putExtra("id", String.valueOf(userBase.getId()));
        intent.putExtra("name", userBase.getUsername());
        startActivity(intent);
    }


	private String toke;

    private UserBase userBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityUserInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 按系统栏的大小给 actionbarLayout 设置内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.actionbarLayout), (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    insets.left,
                    insets.top,
                    insets.right,
                    insets.bottom

            );
            return windowInsets;
        });

        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));


        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");


        Log.e("UserInfoActivityTAG", "onCreate: " + id + "," + (type));

        // Content stays hidden behind the progress bar until Init runs. If a fetch error occurs
        // both onError handlers hide the progress bar and show the error, and the content stays hidden.
        binding.contentLayout.setVisibility(View.GONE);

        binding.progressBar.setVisibility(View.VISIBLE);

        // LiveData delivers the current token when the activity starts, and delivers it again on
        // every later change. Each delivery refetches the profile and reruns Init. If id is null
        // nothing is fetched, and the progress bar keeps spinning with the content hidden.
        App.shared.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String token) {
                Log.e("UserInfoActivity", "onChanged: " + token + "///" + id);
                        if (id != null) {
                            toke = token;
                            // "root" selects the root endpoints. Any other type value is treated
                            // as a user.
                            if (type.equals("root")) {
                                GetRootIdInfo(id, token);
                            } else {
                                GetUserIdInfo(id, token);
                            }
                        }

            }
        });


        // 设置点击监听器
        binding.backLayout.setOnClickListener(this::onBackClick);
        binding.messageButton.setOnClickListener(this::onMessageClick);
        binding.moreButton.setOnClickListener(this::onMoreClick);
        // This and the observer call type.equals without a null check, so the launching intent
        // must carry a "type" extra.
        if (type.equals("root")) {
            binding.activitiesButton.setVisibility(View.GONE);
        } else {
            binding.activitiesButton.setVisibility(View.VISIBLE);
        }
    }

	private void onBackClick(View view) {
        // finish() waits until the interstitial flow calls Back, and it is posted to the main
        // thread from there.
        AdInterstitial(UserInfoActivity.this, DataSet.TARGET_AD_UNIT.USERINFROBACK, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

    }

	private void onMessageClick(View view) {

        AdInterstitial(UserInfoActivity.this, DataSet.TARGET_AD_UNIT.SENDMESSAGE, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Before the profile has loaded userBase is null, and the click does
                        // nothing after the ad flow ends.
                        if (userBase != null) {
                            Intent intent = new Intent(UserInfoActivity.this, ChatActivity.class);
                            intent.putExtra("userBase", userBase);
                            intent.putExtra("type", type);
                            intent.putExtra("id", id);
                            startActivity(intent);

                        }
                    }
                });
            }
        });

    }

    private void onMoreClick(View view) {
        ReportBlockDialogFragment dialogFragment = new ReportBlockDialogFragment();
        dialogFragment.listener = this::onBlockOrReport;
        dialogFragment.show(getSupportFragmentManager(), "reportblock_dialog");

    }

    public static void invokeLikeClick(UserInfoActivity activity, UserBase base, View v) {
        activity.onLikeClick(base, v);
    }

    public static void invokeUserActivitiesClick(UserInfoActivity activity, UserBase base, View v) {
        activity.onUserActivitiesClick(base, v);
    }

    public static void invokeBackClick(UserInfoActivity activity, View v) {
        activity.onBackClick(v);
    }

    public static void invokeMoreClick(UserInfoActivity activity, View v) {
        activity.onMoreClick(v);
    }

    public static void invokeVideoClick(UserInfoActivity activity, View v) {
        activity.onVideoClick();
    }

    public static void invokeMessageClick(UserInfoActivity activity, View v) {
        activity.onMessageClick(v);
    }

    public static void invokeFetchUserInfo(UserInfoActivity activity, String id, String toke) {
        activity.fetchUserInfo(id, toke);
    }

    public static void invokeFetchRootInfo(UserInfoActivity activity, String id, String toke) {
        activity.fetchRootInfo(id, toke);
    }

    // which == 1 表示拉黑，其他值表示举报
    private void onBlockOrReport(int which) {
        // Only which == 1 blocks, and the block runs only after the confirm dialog's YesOK.
        if (which == 1) {
            BlockFragment blockFragment = new BlockFragment();
            blockFragment.listener = new BlockFragment.ReportBlockDialogList() {
                @Override
                public void YesOK() {
                    IsUserAndRootBlock();
                }
            };
            blockFragment.show(getSupportFragmentManager(), "block_dialog");
        } else {
            // "huanxin" is null until the profile has loaded. target_type is always "user", and the
            // root or user distinction travels in the "type" extra.
            Intent intent = new Intent(UserInfoActivity.this, ReportActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("target_type", "user");
            intent.putExtra("huanxin",userBase == null ? null : userBase.getHx_username());
            intent.putExtra("type",type);
            startActivity(intent);
        }
    }

    /**
     * This reads userBase without a null check. The only caller path starts from the videoLayout
     * click listener, which Init sets after userBase has been assigned.
     */
    public void Start()
    {
        VideoFragment videoFragment=new VideoFragment();
        videoFragment.videoUrl=userBase.getVideo_url();
        videoFragment.show(getSupportFragmentManager(), "video_dialog");
    }

	private void showBusyMessage() {
        Toast.makeText(UserInfoActivity.this, "The system is busy. Please try again later.", Toast.LENGTH_SHORT).show();
    }

	/**
	 * These run on the worker thread started by GetRootIdInfo and GetUserIdInfo. userBase is
	 * stored before Init so that later clicks can read it.
	 */
	private void fetchRootInfo(String id, String toke) {
        RegisterExample registerExample = new RegisterExample();
        registerExample.GetRootIdInfo(id, toke, new RegisterExample.GetUserIdInfoLister() {
            @Override
            public void onError(String error) {
                binding.progressBar.setVisibility(View.GONE);
                Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(UserBase userBase) {
                UserInfoActivity.this.userBase = userBase;
                Log.e("UserInfoActivity", "onSuccess: " + UserInfoActivity.this.userBase);
                Init(userBase);
            }
        });
    }
	private void fetchUserInfo(String id, String toke) {
        RegisterExample registerExample = new RegisterExample();
        registerExample.GetUserIdInfo(id, toke, new RegisterExample.GetUserIdInfoLister() {
            @Override
            public void onError(String error) {
                binding.progressBar.setVisibility(View.GONE);
                Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(UserBase userBase) {
                UserInfoActivity.this.userBase = userBase;
                Log.e("UserInfoActivity", "onSuccess: " + UserInfoActivity.this.userBase);
                Init(userBase);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStop released the preview player: build it again on return
        if (player != null && userBase != null) {
            Init(userBase);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // player is null when no profile with a video has been shown yet.
        if (player != null) {
            player.release();
        }
    }


}
