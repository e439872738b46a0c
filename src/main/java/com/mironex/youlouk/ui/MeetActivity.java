package com.mironex.youlouk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mironex.youlouk.databinding.ActivityMeetBinding;

/** Opened by the home screen's meet button: the lists of who liked you, who visited you and whom you like. */
public class MeetActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        ActivityMeetBinding binding = ActivityMeetBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // EdgeToEdge draws the content under the system bars. Padding by the bars keeps it clear
        // of them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));

        binding.backButton.setOnClickListener(v -> finish());
        // Each list is a screen of its own. This screen only opens them, and back just finishes
        // it.
        binding.likedYou.setOnClickListener(v -> startActivity(new Intent(this, ExtraLikedYouActivity.class)));
        binding.visitors.setOnClickListener(v -> startActivity(new Intent(this, VisitorActivity.class)));
        binding.youLike.setOnClickListener(v -> startActivity(new Intent(this, YouLikeActivity.class)));
    }
}
