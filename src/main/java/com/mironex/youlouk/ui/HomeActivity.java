package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mironex.youlouk.R;
import com.mironex.youlouk.databinding.ActivityHomeBinding;
import com.mironex.youlouk.ui.fragment.HomepageFragment;
import com.mironex.youlouk.ui.fragment.HomeFragment;
import com.mironex.youlouk.ui.fragment.MessagesFragment;
import com.mironex.youlouk.ui.fragment.UserFragment;
import com.mironex.youlouk.ui.fragment.SketchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The start: a bottom tab bar over the tab fragments. Every tab's fragment is added at the start
 * and then shown and hidden, so each keeps its state; the ones that implement
 * FragmentVisibleListener hear when they are shown and hidden.
 */
public class HomeActivity extends BaseActivity {

    /** For tab fragments that play media or poll: told when their tab is shown or left. */
    public interface FragmentVisibleListener {
        void onFragmentVisible();

        void onFragmentHidden();
    }

    private ActivityHomeBinding binding;
    private final List<View> tabs = new ArrayList<>();
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // the tabs, in the order of the bar; every tab's fragment is added now, hidden, so that
        // its subscribers and observers run from the start; the first one is shown
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        tab(transaction, binding.tabMeet, HomeFragment::new);
        tab(transaction, binding.tabDramas, HomepageFragment::new);
        tab(transaction, binding.tabVideos, SketchFragment::new);
        tab(transaction, binding.tabMessages, MessagesFragment::new);
        tab(transaction, binding.tabMe, UserFragment::new);
        // commitNow runs the adds before the first tab is clicked below, so showTab finds the
        // fragments by tag. With a plain commit they would still be pending.
        transaction.commitNow();
        // The first tab in the bar order is chosen, so HomeFragment is shown and hears
        // onFragmentVisible.
        tabs.get(0).performClick();
    }

    /**
     * The tag is the tab view's resource entry name, so every tab needs its own id. After the
     * system recreates the activity, the restored fragment is found by that tag and no second one
     * is added.
     */
    private void tab(FragmentTransaction transaction, View tab, Supplier<Fragment> fragment) {
        tabs.add(tab);
        if (getSupportFragmentManager().findFragmentByTag(tag(tab)) == null) {
            Fragment added = fragment.get();
            transaction.add(R.id.container, added, tag(tab)).hide(added);
        }
        tab.setOnClickListener(this::showTab);
    }

    private String tag(View tab) {
        return getResources().getResourceEntryName(tab.getId());
    }

    /**
     * Clicking the tab already shown does nothing. Both calls below come only after the
     * transaction has run, and the fragment left hears onFragmentHidden before the chosen one
     * hears onFragmentVisible.
     */
    private void showTab(View tab) {
        Fragment chosen = getSupportFragmentManager().findFragmentByTag(tag(tab));
        if (chosen == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment left = current;
        if (left != null) transaction.hide(left);
        transaction.show(chosen).commitNow();
        current = chosen;
        for (View t : tabs) t.setSelected(t == tab);
        if (left instanceof FragmentVisibleListener) ((FragmentVisibleListener) left).onFragmentHidden();
        if (chosen instanceof FragmentVisibleListener) ((FragmentVisibleListener) chosen).onFragmentVisible();
    }
}
