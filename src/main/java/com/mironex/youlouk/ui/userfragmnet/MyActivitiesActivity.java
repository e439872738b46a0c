package com.mironex.youlouk.ui.userfragmnet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mironex.youlouk.App;
import com.mironex.youlouk.adapter.ActivitiesAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.Activity;
import com.mironex.youlouk.databinding.ActivityMyActivitiesBinding;
import com.mironex.youlouk.ui.PublishAPostActivity;

import java.util.List;

/**
 * My posts, newest first, and the way to publish a new one; the list is loaded again on coming
 * back, so a new post shows.
 */
public class MyActivitiesActivity extends AppCompatActivity {
    private ActivityMyActivitiesBinding binding;
    private String toke;

    /**
     * Each load uses the latest token. An error leaves the screen as it was, and a null list shows
     * the empty view just as an empty one does.
     */
    private void loadActivities() {
        new RegisterExample().GetMyActivities(toke, new RegisterExample.GetActivitiesInfoLister() {
            @Override
            public void Err(String err) {
            }

            @Override
            public void ReturnActivityList(List<Activity> activities) {
                boolean empty = activities == null || activities.isEmpty();
                binding.empty.setVisibility(empty ? View.VISIBLE : View.GONE);
                binding.recycler.setVisibility(empty ? View.GONE : View.VISIBLE);
                // For an empty result the adapter is not replaced. The old one stays behind the
                // hidden list.
                if (!empty) {
                    binding.recycler.setAdapter(new ActivitiesAdapter(activities));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMyActivitiesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));

        binding.recycler.setLayoutManager(new GridLayoutManager(this, 1));
        // The first load comes from this observer, so nothing loads before a token is set.
        App.instance.token.observe(this, s -> {
            toke = s;
            loadActivities();
        });
        binding.back.setOnClickListener(v -> finish());
        binding.publish.setOnClickListener(v -> startActivity(new Intent(this, PublishAPostActivity.class)));
    }

    /**
     * onRestart runs on coming back from a stopped state, for example after publishing, and not on
     * the first start. So it doesn't double the observer's first load.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadActivities();
    }
}
