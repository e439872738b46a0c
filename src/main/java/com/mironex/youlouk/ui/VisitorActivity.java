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
import com.mironex.youlouk.databinding.ActivityVistitorBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of visitors. Each accepted swipe loads the next page of perPage users and shows only
 * that page.
 */
public class VisitorActivity extends BaseActivity {

    private String toke;

    /**
     * Pages start at 1. Page 1 is the only one whose empty result shows the empty image.
     */
    private int page = 1;

    private int perPage = 15;

    private List<UserBase> userBaseList = new ArrayList<>();

    private ActivityVistitorBinding binding;

    private long lastRefreshTime = 0;
    /**
     * 3000 ms, the gap VisitorRefreshListener enforces between two accepted refreshes.
     */
    static final long MIN_INTERVAL = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        View root = getLayoutInflater().inflate(R.layout.activity_vistitor,null,false);
        // i tracks the id being looked up, so the exception below names the first view that is
        // missing.
        int i = R.id.ad;
        LinearLayout linearLayout = ViewBindings.findChildViewById(root, R.id.ad);
        if (linearLayout != null) {
            ConstraintLayout layout = (ConstraintLayout) root;
            i = R.id.container;
            FrameLayout frameLayout = ViewBindings.findChildViewById(root, R.id.container);
            if (frameLayout != null) {
                i = R.id.visitorEmpty;
                ImageView emptyImage = ViewBindings.findChildViewById(root, R.id.visitorEmpty);
                if (emptyImage != null) {
                    i = R.id.visitorRecycler;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.visitorRecycler);
                    if (recyclerView != null) {
                        i = R.id.swip;
                        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(root, R.id.swip);
                        if (swipeRefreshLayout != null) {
                            binding = ActivityVistitorBinding.bind(root);
                            setContentView(layout);
                            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));
                            getWindow().setStatusBarColor(Color.parseColor("#272052"));
                            getWindow().setNavigationBarColor(Color.parseColor("#272052"));
                            // Every token value reloads the current page and installs the
                            // listeners again. Until the first value arrives, the back button and
                            // swipe have no listeners.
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
        binding.ad.setOnClickListener(v->onBackClick(VisitorActivity.this,v));
        // Each call sets a new listener, which replaces the one set before.
        binding.swip.setOnRefreshListener(new VisitorRefreshListener(this));
    }


    /**
     * Builds a new adapter on every update instead of changing the old one.
     */
    public void UpdatUi(List<UserBase> userBases){
        RecyclerView.Adapter<SearchAdapter.SearchViewHolder> adapter = new SearchAdapter(userBases);
        binding.visitorRecycler.setAdapter(adapter);
        binding.visitorRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        adapter.notifyDataSetChanged();
    }

    public void GetMatch(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the main thread. Errors are dropped and leave the screen as
                // it was.
                new RegisterExample().GetVisitor(page,perPage,toke, new RegisterExample.GetVisitorLister() {
                    @Override
                    public void Err(String err) {

                    }

                    @Override
                    public void ReturnMatch(List<UserBase> userBases) {
                        // An empty first page hides the list and shows the empty image. An empty
                        // later page keeps the current list and only shows a toast, while page
                        // stays advanced.
                        if(userBases.isEmpty()){
                            if (page == 1) {
                                binding.visitorEmpty.setVisibility(View.VISIBLE);
                                binding.swip.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(VisitorActivity.this, "Unable to load more", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The list is cleared before adding, so results replace rather than
                        // append. After two swipes, page is 3 and only page 3 is shown.
                        userBaseList.clear();
                        binding.swip.setVisibility(View.VISIBLE);
                        binding.visitorEmpty.setVisibility(View.GONE);
                        userBaseList.addAll(userBases);
                        UpdatUi(userBaseList);
                    }
                });

            }
        }).start();
    }

    public static void onBackClick(VisitorActivity visitorActivity, View v){
        visitorActivity.showBackAd(v);
    }

    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets){
        return applyPadding(v,insets);
    }

    private void showBackAd(View v){
        // Back shows the VISITORBACK interstitial, and the activity finishes only once the ad
        // reports Back.
        AdInterstitial(VisitorActivity.this, DataSet.TARGET_AD_UNIT.VISITORBACK, new AdInterstitialFinishLister() {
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

    public static int getPage(VisitorActivity visitorActivity){
        return visitorActivity.page;
    }

    public static int getPerPage(VisitorActivity visitorActivity){
        return visitorActivity.perPage;
    }
    public static String getToke(VisitorActivity visitorActivity){
        return visitorActivity.toke;
    }

    public static List getUserBaseList(VisitorActivity visitorActivity){
        return visitorActivity.userBaseList;
    }

    public static ActivityVistitorBinding getBinding(VisitorActivity visitorActivity){
        return visitorActivity.binding;
    }

    public static long getLastRefreshTime(VisitorActivity visitorActivity){
        return visitorActivity.lastRefreshTime;
    }
    public static void setLastRefreshTime(VisitorActivity visitorActivity,long time){
        visitorActivity.lastRefreshTime = time;
    }

    public static void setPage(VisitorActivity visitorActivity, int p){
        visitorActivity.page = p;
    }
   public static void setToke(VisitorActivity visitorActivity,String s){
        visitorActivity.toke = s;
   }

}
