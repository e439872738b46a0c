package com.mironex.youlouk.ui.userfragmnet;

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
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.EtReAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UpdateUser;
import com.mironex.youlouk.databinding.ActivityEthnicityBinding;

import org.greenrobot.eventbus.EventBus;

/** Chooses my ethnicity from a list, like ReligionActivity does the religion. */
public class EthnicityActivity extends AppCompatActivity {
    private ActivityEthnicityBinding binding;

    private String toke;
    /** Index of the chosen entry in ethnicity (what the backend stores); -1 until one is picked. */
    private int chosen = -1;

    /**
     * The index is what gets sent, not the text, so the order here is what the backend's values
     * mean. New entries can only go at the end.
     */
    private static String[] ethnicity = {
            "Asian", "Black / African descent", "East Indian", "Latino / Hispanic", "Middle Eastern",
            "Native American", "Pacific Islander", "White / Caucasian", "Mixed", "Other"
    };

    /**
     * Nothing happens until an entry is picked. The progress bar hides on either answer. Only
     * success tells subscribers the user changed and closes the screen; an error leaves it open
     * for another try.
     */
    private void submitClick(View view) {
        if (chosen == -1) {
            return;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        new RegisterExample().UpDateEthnicity(chosen, toke, new RegisterExample.UpDateBioLister() {
            @Override
            public void Succeed(String message) {
                binding.progressBar.setVisibility(View.GONE);
                // UpdateUser is posted before finish, so subscribers hear of the change while this
                // screen is still open.
                EventBus.getDefault().post(new UpdateUser());
                finish();
            }

            @Override
            public void Err(String message) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityEthnicityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));

        // toke is null until the session token is first emitted.
        App.session.token.observe(this, s -> toke = s);

        // A grid of one column lays the entries out as a single list.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        binding.recyclerView.setAdapter(new EtReAdapter(ethnicity, position -> chosen = position));
        binding.back.setOnClickListener(v -> finish());
        binding.submit.setOnClickListener(this::submitClick);
    }
}
