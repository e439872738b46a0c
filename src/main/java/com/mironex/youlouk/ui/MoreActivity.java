package com.mironex.youlouk.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mironex.youlouk.App;
import com.mironex.youlouk.adapter.AllVideosAdApter;
import com.mironex.youlouk.databinding.ActivityMoreBinding;
import com.mironex.youlouk.ui.fragment.HistoryFragment;
import com.mironex.youlouk.ui.fragment.LikeFragment;

/**
 * "More" of the dramas feed: every drama, and below it the liked and the watched ones, where Edit
 * lets the user select items (or all of them) and delete them from the list.
 */
public class MoreActivity extends AppCompatActivity {

    private ActivityMoreBinding binding;
    private LikeFragment likeFragment;
    private HistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMoreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        binding.back.setOnClickListener(v -> finish());

        // On a fresh start both lists are added with liked showing. After recreation the fragment
        // manager has restored them, so they are looked up by tag instead of being added twice.
        if (savedInstanceState == null) {
            likeFragment = new LikeFragment();
            historyFragment = new HistoryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(binding.listContainer.getId(), likeFragment, "liked")
                    .add(binding.listContainer.getId(), historyFragment, "history")
                    .hide(historyFragment)
                    .commitNow();
        } else {
            likeFragment = (LikeFragment) getSupportFragmentManager().findFragmentByTag("liked");
            historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("history");
        }
        binding.tabLiked.setOnClickListener(v -> showList(likeFragment, historyFragment));
        binding.tabHistory.setOnClickListener(v -> showList(historyFragment, likeFragment));
        // The selected tab is read from which list is hidden, so after recreation it matches the
        // restored state.
        binding.tabLiked.setSelected(!likeFragment.isHidden());
        binding.tabHistory.setSelected(likeFragment.isHidden());

        // the lists (and their adapters) exist once the feed has published the dramas
        App.instance.videoListData.observe(this, videos -> {
            // Each time the dramas are published the adapter is replaced. Edit is made visible
            // only once they have arrived.
            binding.allList.setAdapter(new AllVideosAdApter(videos));
            binding.allList.setLayoutManager(new GridLayoutManager(this, 3));
            binding.edit.setVisibility(View.VISIBLE);
        });
        // Edit, Select all and Delete act on whichever list is showing, judged by
        // likeFragment.isHidden().
        binding.edit.setOnClickListener(v -> {
            if (likeFragment.isHidden()) historyFragment.doEditAction();
            else likeFragment.doEditAction();
            setEditing(true);
        });
        binding.selectAll.setOnClickListener(v -> {
            if (likeFragment.isHidden()) historyFragment.selectAll();
            else likeFragment.selectAll();
        });
        binding.delete.setOnClickListener(v -> {
            if (likeFragment.isHidden()) historyFragment.Delete();
            else likeFragment.Delete();
            // Deleting ends editing, so Select all and Delete are hidden again.
            setEditing(false);
        });
    }

    /**
     * Switching lists also hides the Select all and Delete buttons.
     */
    private void showList(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commitNow();
        binding.tabLiked.setSelected(shown == likeFragment);
        binding.tabHistory.setSelected(shown == historyFragment);
        setEditing(false);
    }

    /** Select all and Delete are offered only while editing. */
    private void setEditing(boolean editing) {
        binding.selectAll.setVisibility(editing ? View.VISIBLE : View.GONE);
        binding.delete.setVisibility(editing ? View.VISIBLE : View.GONE);
    }
}
