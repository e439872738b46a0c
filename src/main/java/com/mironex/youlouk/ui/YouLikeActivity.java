package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import cin.novelad.ads.db.DataSet;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.SearchAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ActivityYouLikeBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of users from GetYouLike. Each accepted swipe loads the next page of perPage users
 * and shows only that page.
 */
public class YouLikeActivity extends BaseActivity {

    private String toke;

    /**
     * Pages start at 1. Page 1 is the only one whose empty result shows the empty image.
     */
    private int page = 1;

    private int perPage = 15;

    private List<UserBase> userBaseList = new ArrayList<>();

    private ActivityYouLikeBinding binding;

    private long lastRefreshTime = 0;
    /**
     * 3000 ms, the gap YouLikeRefreshListener enforces between two accepted refreshes.
     */
    static final long MIN_INTERVAL = 3000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        View root = getLayoutInflater().inflate(R.layout.activity_you_like,null,false);
        // i tracks the id being looked up, so the exception below names the first missing view.
        int i = R.id.youLikeEmpty;
        ImageView imageView = ViewBindings.findChildViewById(root, R.id.youLikeEmpty);
        if (imageView != null) {
            i = R.id.youLikeRecycler;
            RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.youLikeRecycler);
            if (recyclerView != null) {
                i = R.id.youLikeSwipe;
                SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(root, R.id.youLikeSwipe);
                if (swipeRefreshLayout != null) {
                    i = R.id.ad;
                    LinearLayout linearLayout = ViewBindings.findChildViewById(root, R.id.ad);
                    if (linearLayout != null) {
                        ConstraintLayout layout = (ConstraintLayout) root;

                        i = R.id.container;
                        FrameLayout frameLayout = ViewBindings.findChildViewById(root, R.id.container);
                        if (frameLayout != null) {

                            binding = ActivityYouLikeBinding.bind(root);
                            setContentView(layout);
                            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));
                            getWindow().setStatusBarColor(Color.parseColor("#272052"));
                            getWindow().setNavigationBarColor(Color.parseColor("#272052"));
                            // Every token value reloads the current page and installs the
                            // listeners again. Before the first value, back and swipe have no
                            // listeners.
                            App.session.token.observe(this, new Observer<String>() {
                                @Override
                                public void onChanged(String s) {
                                    toke = s;
                                    GetMatch();
                                    Init();
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public void Init(){
        binding.ad.setOnClickListener(v->onBackClick(YouLikeActivity.this,v));
        // Each call sets a new listener, which replaces the previous one.
        binding.youLikeSwipe.setOnRefreshListener(new YouLikeRefreshListener(this));
    }


    /**
     * A new adapter is built on every update.
     */
    public void UpdatUi(List<UserBase> userBases){
        RecyclerView.Adapter<SearchAdapter.SearchViewHolder> adapter = new SearchAdapter(userBases);
        binding.youLikeRecycler.setAdapter(adapter);
        binding.youLikeRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        adapter.notifyDataSetChanged();
    }

    public void GetMatch(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the main thread. Errors are dropped and the screen is left
                // as it was.
                new RegisterExample().GetYouLike("user",page,perPage,toke, new RegisterExample.GetYouLikeLister() {
                    @Override
                    public void Err(String err) {

                    }

                    @Override
                    public void ReturnMatch(List<UserBase> userBases) {
                        // An empty first page hides the list and shows the empty image. An empty
                        // later page keeps the current list and only shows a toast; page stays
                        // advanced.
                        if(userBases.isEmpty()){
                            if (page == 1) {
                                binding.youLikeEmpty.setVisibility(View.VISIBLE);
                                binding.youLikeSwipe.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(YouLikeActivity.this, "Unable to load more", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // Cleared before adding, so results replace rather than append. After two
                        // swipes, page is 3 and only page 3 is shown.
                        userBaseList.clear();
                        binding.youLikeSwipe.setVisibility(View.VISIBLE);
                        binding.youLikeEmpty.setVisibility(View.GONE);
                        userBaseList.addAll(userBases);
                        UpdatUi(userBaseList);
                    }
                });

            }
        }).start();
    }

    public static void onBackClick(YouLikeActivity youLikeActivity, View v){
        youLikeActivity.showBackAd(v);
    }

    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets){
        return applyPadding(v,insets);
    }

    private void showBackAd(View v){
        // Back shows the YOULIKEBACK interstitial, and the activity finishes only once the ad
        // reports Back.
        AdInterstitial(YouLikeActivity.this, DataSet.TARGET_AD_UNIT.YOULIKEBACK, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                // finish is posted to the main thread, so Back may be called from any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });


    }

    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    public static int getPage(YouLikeActivity youLikeActivity){
        return youLikeActivity.page;
    }

    public static int getPerPage(YouLikeActivity youLikeActivity){
        return youLikeActivity.perPage;
    }
    public static String getToke(YouLikeActivity youLikeActivity){
        return youLikeActivity.toke;
    }

    public static List getUserBaseList(YouLikeActivity youLikeActivity){
        return youLikeActivity.userBaseList;
    }

    public static ActivityYouLikeBinding getBinding(YouLikeActivity youLikeActivity){
        return youLikeActivity.binding;
    }

    public static long getLastRefreshTime(YouLikeActivity youLikeActivity){
        return youLikeActivity.lastRefreshTime;
    }
    public static void setLastRefreshTime(YouLikeActivity youLikeActivity,long time){
        youLikeActivity.lastRefreshTime = time;
    }

    public static void setPage(YouLikeActivity youLikeActivity, int p){
        youLikeActivity.page = p;
    }
    public static void setToke(YouLikeActivity youLikeActivity,String s){
        youLikeActivity.toke = s;
    }

}
