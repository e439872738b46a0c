package com.mironex.youlouk.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.MeetAdapter;
import com.mironex.youlouk.adapter.SearchAdapter;
import com.mironex.youlouk.api.MeetRepository;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.api.UserRepository;
import com.mironex.youlouk.base.FlushedHome;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.base.UserCollection;
import com.mironex.youlouk.base.UserLike;
import com.mironex.youlouk.base.UserNoLike;
import com.mironex.youlouk.databinding.FragmentHomeBinding;
import com.mironex.youlouk.ui.FiltersActivity;
import com.mironex.youlouk.ui.MeetActivity;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.internal.CardStackSetting;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen with a card stack of meets and a searchable user list. Like, dislike and collect
 * actions arrive as EventBus events and are sent on background threads.
 */
public class HomeFragment extends Fragment {

    private CardStackLayoutManager cardStackLayoutManager;
    private FragmentHomeBinding binding;
    private MeetAdapter meetAdapter;
    /**
     * Minimum gap in milliseconds between two accepted pull-to-refresh fetches.
     */
    private static final long MIN_INTERVAL = 3000; // 3秒间隔
    private long lastRefreshTime = 0;
    /**
     * Latest token from App.instance.token. The background requests read it when they run, so it
     * is null until the token first emits.
     */
    private String toke;
    /**
     * Set while a card's button swipes it off: its handler sends the request, so onCardSwiped
     * posts nothing for that swipe.
     */
    private boolean buttonSwipe;

    public HomeFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("ATGonClearConv", "onStart: " );
        // onStart runs on every return to the foreground, but unregister happens only in
        // onDestroy. EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ATGonClearConv", "onDestroy: " );
        // Unregistering here, not in onStop, keeps events arriving while the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlushedHome(FlushedHome flushedHome) {
        UserRepository.get().fetchUsers();
        MeetRepository.getInstance().fetchMeets();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Init();
        App.instance.token.observe(requireActivity(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                toke = value;
            }
        });
        UserRepository.get().observeUsers()
                .observe(requireActivity(), this::handleSearchResults);
        UserRepository.get().observeEmpty()
                .observe(requireActivity(), this::applyEmptyStateView);
        MeetRepository.getInstance().observeMeets()
                .observe(requireActivity(), this::handleMeetsLoaded);
    }



    private void Init() {
        cardStackLayoutManager = new CardStackLayoutManager(requireActivity(), new CardStackListener() {
            // Set by onCardDisappeared from the card view's tag and read by onCardSwiped.
            private UserBase swipedUser;

            @Override
            public void onCardDragging(Direction direction, float ratio) {
            }

            @Override
            public void onCardSwiped(Direction direction) {
                if (cardStackLayoutManager.getTopPosition() == meetAdapter.userList.size()) {
                    MeetRepository.getInstance().fetchMeets();
                }
                if (buttonSwipe) {
                    buttonSwipe = false;
                    return;
                }
                // slide is false because the card already left by hand, so the event handlers must
                // not animate it off again.
                if (direction == Direction.Left) {
                    Log.d("CardSwipe", "左滑掉了用户：" + swipedUser.getUsername());
                    EventBus.getDefault().post(new UserNoLike(String.valueOf(swipedUser.getId()),false));
                } else if (direction == Direction.Right) {
                    Log.d("CardSwipe", "右滑掉了用户：" + swipedUser.getUsername());
                    EventBus.getDefault().post(new UserLike(String.valueOf(swipedUser.getId()),false));
                }
            }

            @Override
            public void onCardCanceled() {
            }

            @Override
            public void onCardRewound() {
            }

            @Override
            public void onCardDisappeared(View view, int position) {
                // 当卡片从视图中消失时回调，提供该卡片的视图和位置
                Log.d("CardSwipe", "onCardDisappeared：执行了");
                swipedUser = null;
                // The card view's tag must hold a UserBase, or this cast throws.
                swipedUser = (UserBase) view.getTag();
            }

            @Override
            public void onCardAppeared(View view, int position) {
                // 当新卡片出现时回调，提供该卡片的视图和位置

            }
        });

        // 获取CardStackSetting
        CardStackSetting settings = cardStackLayoutManager.getCardStackSetting();

        settings.canScrollVertical = false;

        settings.canScrollHorizontal = true;

        // 设置卡片的对齐方式
        settings.stackFrom = StackFrom.Bottom;
        settings.translationInterval = 0.0f;
        settings.scaleInterval = 0.0f;
        settings.visibleCount = 1;

        binding.meetTab.setOnClickListener(this::selectMeetTab);

        binding.userTab.setOnClickListener(this::selectUserTab);

        binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                long currentTime = System.currentTimeMillis();
                // Throttle. With a refresh accepted at 10000 ms, one at 12000 is rejected (2000 <
                // 3000) and one at 13000 is accepted. A rejected pull still has to hide the
                // spinner.
                if (currentTime - lastRefreshTime < MIN_INTERVAL) {
                    binding.swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                lastRefreshTime = currentTime;

                UserRepository.get().fetchUsers();
                // Hides the spinner on the next UI pass, not when the fetch ends; the results
                // arrive through observeUsers.
                binding.swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });


        binding.filterButton.setOnClickListener(this::openFiltersScreen);
        binding.meetButton.setOnClickListener(this::openMeetScreen);



    }
    /**
     * Shows the meet cards and hides the user list, swapping the tab colours.
     */
    private void selectMeetTab(View view) {
        binding.tabLayout.setBackgroundResource(R.drawable.home_buttons_bg);

        binding.meetTab.setTextColor(Color.parseColor("#272052"));
        binding.userTab.setTextColor(Color.parseColor("#FFFFFF"));

        binding.meetContainer.setVisibility(View.VISIBLE);

        binding.userContainer.setVisibility(View.GONE);

    }

    private void selectUserTab(View view) {
        binding.tabLayout.setBackgroundResource(R.drawable.home_buttons_bg_user);

        binding.meetTab.setTextColor(Color.parseColor("#FFFFFF"));
        binding.userTab.setTextColor(Color.parseColor("#272052"));

        binding.meetContainer.setVisibility(View.GONE);

        binding.userContainer.setVisibility(View.VISIBLE);
    }



    private void openFiltersScreen(View view) {
        if (!isAdded()) return;
        startActivity(new Intent(requireContext(), FiltersActivity.class));
    }

    private void openMeetScreen(View view) {
        if (!isAdded()) return;
        startActivity(new Intent(requireContext(), MeetActivity.class));
    }

    /**
     * A null list is only logged, and the current list stays on screen.
     */
    private void handleSearchResults(List<UserBase> users) {
        if (users != null) {
            UpdateSearchUi(users);
        } else {
            Log.e("HomeFragment", "onViewCreated:没有数据 ");
        }
    }

    private void handleMeetsLoaded(List<UserBase> meets) {
        // 更新UI显示Meets数据
        if (meets != null) {
           UpdateMeetUi(meets);
        }
    }



    private void applyEmptyStateView(Boolean isEmpty) {
        // isEmpty is unboxed, so a null value would throw here.
        if (isEmpty) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.searchRecyclerView.setVisibility(View.GONE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.searchRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each emission builds a new adapter. meetAdapter is updated so onCardSwiped compares against
     * the current list.
     */
    private void UpdateMeetUi(List<UserBase> users) {
        Log.d("UpdateSearchUi", "UpdateSearchUi: " + users);

        MeetAdapter adapter = new MeetAdapter();
        adapter.userList = users;
        meetAdapter = adapter;
        binding.cardStackView.setAdapter(adapter);
        binding.cardStackView.setLayoutManager(cardStackLayoutManager);
        adapter.notifyDataSetChanged();
    }
    private void UpdateSearchUi(List<UserBase> users) {
        // requireContext() below throws once the fragment is detached.
        if (!isAdded()) return;
        binding.loadingView.setVisibility(View.GONE);
        binding.searchRecyclerView.setVisibility(View.VISIBLE);
        Log.d("UpdateSearchUi", "UpdateSearchUi: " + users);
        SearchAdapter adapter = new SearchAdapter(users);
        binding.searchRecyclerView.setAdapter(adapter);
        binding.searchRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(),1));
        adapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onUserNoLike(UserNoLike UserNoLike) {
        // slide is true only when the card has not been swiped by hand, so it is animated off to
        // the left here. Swipes from the listener post false.
        if(UserNoLike.slide){
            SwipeAnimationSetting.Builder builder = new SwipeAnimationSetting.Builder();
            builder.setDirection(Direction.Left);
            builder.setDuration(200);
            builder.setInterpolator(new AccelerateInterpolator());
            SwipeAnimationSetting setting = builder.build();
            cardStackLayoutManager.setSwipeAnimationSetting(setting);

            buttonSwipe = true;
            binding.cardStackView.swipe();

        }
        // The request runs on a new thread, so the main-thread subscriber never blocks on the
        // network.
        Thread T = new Thread( new Runnable() {
            public void run() {
                RegisterExample registerExample = new RegisterExample();
                registerExample.NoLikeUser(UserNoLike.userNoLikeid, "user", toke, new RegisterExample.ReportUserActivityVideoLister() {
                    @Override
                    public void Err(String res) {
                        Log.d("CollectedUser", "Err回调: " + res );
                    }
                    @Override
                    public void Succeed(String res) {
                        Log.d("CollectedUser", "Err回调: " + res );
                    }
                });
            }
        });
        T.start();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onUserLike(UserLike UserLike) {

        // Same rule as for UserNoLike, but the card leaves to the right.
        if(UserLike.slide) {
            SwipeAnimationSetting.Builder builder = new SwipeAnimationSetting.Builder();
            builder.setDirection(Direction.Right);
            builder.setDuration(200);
            builder.setInterpolator(new AccelerateInterpolator());
            SwipeAnimationSetting setting = builder.build();
            cardStackLayoutManager.setSwipeAnimationSetting(setting);
            buttonSwipe = true;
            binding.cardStackView.swipe();
        }
            Thread T = new Thread( new Runnable() {
                public void run() {
                    RegisterExample registerExample = new RegisterExample();
                    registerExample.LikeUser(UserLike.userlikeid, "user", toke, new RegisterExample.ReportUserActivityVideoLister() {
                        @Override
                        public void Err(String res) {
                            Log.d("CollectedUser", "Err回调: " + res );
                        }
                        @Override
                        public void Succeed(String res) {
                            Log.d("CollectedUser", "Err回调: " + res );
                        }
                    });
                }
            });
            T.start();
        }


    /**
     * The right-swipe animation is prepared now, but the card is swiped only after Succeed. The
     * loading view stays visible until the answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onUserCollection(UserCollection UserCollection) {
        Log.d("onClearConv", "onClearConv: " + UserCollection.UserCollectionid);
        SwipeAnimationSetting.Builder builder = new SwipeAnimationSetting.Builder();
        builder.setDirection(Direction.Right);
        builder.setDuration(200);
        builder.setInterpolator(new AccelerateInterpolator());
        SwipeAnimationSetting setting = builder.build();
        cardStackLayoutManager.setSwipeAnimationSetting(setting);

        binding.loadingView.setVisibility(View.VISIBLE);
        Thread T = new Thread( new Runnable() {
            public void run() {
                RegisterExample registerExample = new RegisterExample();
                registerExample.CollectedUser(UserCollection.UserCollectionid, toke, new RegisterExample.ReportUserActivityVideoLister() {
                    @Override
                    public void Err(String res) {
                        Log.d("CollectedUser", "Err回调: " + res );
                        // the card stays; the loading view goes and the user hears of the failure
                        if (!isAdded()) return;
                        binding.loadingView.setVisibility(View.GONE);
                        Toast.makeText(requireActivity(), "The system is busy. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void Succeed(String res) {
                        Log.d("CollectedUser", "Err回调: " + res );
                        // a screen left before the answer has no card to swipe
                        if (!isAdded()) return;
                        // The callback may arrive off the main thread, so view changes are posted
                        // to the UI thread.
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.loadingView.setVisibility(View.GONE);
                                buttonSwipe = true;
                                binding.cardStackView.swipe();
                                Toast.makeText(requireActivity(),"Collected successfully",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        T.start();

    }
}
