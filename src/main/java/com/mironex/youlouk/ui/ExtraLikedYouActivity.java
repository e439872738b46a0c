package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cin.novelad.ads.db.DataSet;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.SearchAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ActivityExtraLikedYouBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows users returned by GetExtraLikedYou one page at a time. Each accepted pull-to-refresh moves
 * to the next page and replaces the shown list with that page.
 */
public class ExtraLikedYouActivity extends BaseActivity {
    private int page = 1;
    private int perPage = 15;
    private String toke;
    private List<UserBase> userBaseList = new ArrayList<>();
    private ActivityExtraLikedYouBinding binding;

    private long lastRefreshTime = 0; // 记录上次刷新时间，控制 3 秒内只能刷新一次

    /**
     * The minimum gap in milliseconds between two accepted refreshes, compared against
     * lastRefreshTime.
     */
    private static final long MIN_INTERVAL = 3000;

    /**
     * The activity finishes only after the interstitial reports Back. The finish is posted to the
     * UI thread because the thread that calls Back is not known here.
     */
    public static void onBackClicked(ExtraLikedYouActivity activity, View view) {
        activity.AdInterstitial(activity, DataSet.TARGET_AD_UNIT.EXTRALIKEDYOUBACK, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Pads the root by the system bar insets, which EdgeToEdge otherwise lets content draw under.
     * The insets are returned unconsumed.
     */
    public static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom);
        return windowInsets;
    }

    public void GetMatch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在新线程中请求数据
                RegisterExample registerExample = new RegisterExample();
                registerExample.GetExtraLikedYou(page, perPage, toke, new RegisterExample.GetExtraLikedYouLister() {
                    @Override
                    public void ReturnMatch(List<UserBase> match) {
                        // An empty page leaves the current list on screen. page keeps its
                        // incremented value, so the next refresh asks for the page after it.
                        if (match.isEmpty()) {
                            if (page == 1) {
                                // 第一页就为空，显示默认空列表
                                binding.emptyLayout.setVisibility(View.VISIBLE);
                                binding.swipeRefresh.setVisibility(View.GONE);
                            } else {
                                // 已加载过数据，再刷新没更多，Toast 提醒
                                Toast.makeText(ExtraLikedYouActivity.this, "Unable to load more", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // 有数据时，刷新列表
                        userBaseList.clear();
                        binding.swipeRefresh.setVisibility(View.VISIBLE);
                        binding.emptyLayout.setVisibility(View.GONE);
                        // After the clear above, the list holds only this page, and earlier pages
                        // are no longer shown.
                        userBaseList.addAll(match);
                        // Each call builds a new adapter instead of updating the existing one.
                        UpdatUi(userBaseList);
                    }


                    @Override
                    public void Err(String err) {
                        // The failed page is asked for again on the next refresh.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(ExtraLikedYouActivity.this, err, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();

    }

    public void Init() {
        // 返回按钮点击事件
        binding.backButton.setOnClickListener(view -> onBackClicked(this, view));

        //刷新栏
        binding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                long now = System.currentTimeMillis();
                // For example, with refreshes at 10000 ms and 12500 ms, 2500 is less than 3000, so
                // the second is dropped and page is unchanged.
                if (now - lastRefreshTime < MIN_INTERVAL) {
                    // 太短时间内再次刷新，不做任何操作
                    binding.swipeRefresh.setRefreshing(false);
                    return;
                }

                lastRefreshTime = now;
                //"刷新"=加载下一页, page+1
                page++;
                // GetMatch reads page on its own thread after this increment.
                GetMatch();

                // 确保下拉动画正常结束
                binding.swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });


    }

    public void UpdatUi(List<UserBase> match) {
        SearchAdapter searchAdapter = new SearchAdapter(match);
        binding.recyclerView.setAdapter(searchAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        binding.recyclerView.setLayoutManager(layoutManager);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // 布局文件
        binding = ActivityExtraLikedYouBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 为根布局应用系统栏内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(
                        R.id.match),
                (v, windowInsets) -> applySystemBarPadding(v, windowInsets));

        //状态颜色
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));


        // 监听全局存储的 token，拿到后加载数据并初始化
        App.globalData.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String token) {
                // 当Token值发生变化时，更新token变量的值
                ExtraLikedYouActivity.this.toke = token;

                //在这里初始化数据
                GetMatch();
                // This runs on every token change. Each run loads page again and replaces the back
                // and refresh listeners rather than adding more.
                Init();
            }
        });
    }

}
