package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
 * The start: a bottom tab bar over the tab fragments. A tab's fragment is added the first time it
 * is chosen and then shown and hidden, so each keeps its state; the ones that implement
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
        // the tabs, in the order of the bar; the first one is shown at start
        tab(binding.tabMeet, HomeFragment::new);
        tab(binding.tabDramas, HomepageFragment::new);
        tab(binding.tabVideos, SketchFragment::new);
        tab(binding.tabMessages, MessagesFragment::new);
        tab(binding.tabMe, UserFragment::new);
        if (!tabs.isEmpty()) tabs.get(0).performClick();
    }

    private void tab(View tab, Supplier<Fragment> fragment) {
        tabs.add(tab);
        tab.setOnClickListener(v -> showTab(v, fragment));
    }

    private void showTab(View tab, Supplier<Fragment> fragment) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = getResources().getResourceEntryName(tab.getId());
        Fragment chosen = fm.findFragmentByTag(tag);
        if (chosen != null && chosen == current) return;
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment left = current;
        boolean shownAgain = chosen != null;
        if (left != null) transaction.hide(left);
        if (chosen == null) {
            chosen = fragment.get();
            transaction.add(R.id.container, chosen, tag);
        } else {
            transaction.show(chosen);
        }
        transaction.commitNow();
        current = chosen;
        for (View t : tabs) t.setSelected(t == tab);
        if (left instanceof FragmentVisibleListener) ((FragmentVisibleListener) left).onFragmentHidden();
        // a fragment added now hears it from its own onResume
        if (chosen instanceof FragmentVisibleListener && shownAgain) ((FragmentVisibleListener) chosen).onFragmentVisible();
    }
}
