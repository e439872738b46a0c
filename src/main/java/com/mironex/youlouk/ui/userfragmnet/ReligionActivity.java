package com.mironex.youlouk.ui.userfragmnet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.EtReAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UpdateUser;
import com.mironex.youlouk.databinding.ActivityReligionBinding;

import org.greenrobot.eventbus.EventBus;

public class ReligionActivity extends AppCompatActivity {
    private ActivityReligionBinding binding;

    private String toke;
    /**
     * Index of the chosen entry in religion. -1 means nothing is picked yet, and submit does
     * nothing while it stays -1.
     */
    private int chosen = -1;

    /**
     * Order matters because the adapter position is what gets sent. Picking "Christian" sends 3,
     * and reordering this array changes what each stored number means.
     */
    private static String[] religion = {
            "Agnostic", "Atheist", "Buddhist /Taoist", "Christian", "Christian/Catholic",
            "Christian/LDS", "Christian / Protestant", "Christian / Other",
            "Hindu", "Jewish", "Muslim /lslam", "Methodists",
            "Presbyterians", "Pagan", "Spiritual but not religious",
            "Scientology", "Non-religion", "Other"
    };



    /**
     * The parameters shadow the fields, so the request uses the values captured at the tap.
     */
    private void UpdateReligion(int chosen, String toke) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RegisterExample().UpDateReligion(chosen, toke, new RegisterExample.UpDateBioLister() {
                    @Override
                    public void Err(String message) {
                        // A failure only hides the progress bar. The screen stays open so the user
                        // can submit again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.progressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void Succeed(String message) {
                        // The progress bar is hidden on the main thread. Then the update event is
                        // posted and the screen closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.progressBar.setVisibility(View.GONE);
                            }
                        });
                        EventBus.getDefault().post(new UpdateUser());
                        finish();
                    }
                });
            }
        }).start();
    }
    private  void cancelClick(View view){
        finish();
    }
    private  void submitClick(View view){
        // Each tap with a selection shows the progress bar and starts a new request, even if one
        // is already running.
        if (chosen != -1) {
            binding.progressBar.setVisibility(View.VISIBLE);
            UpdateReligion(chosen,toke);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityReligionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ReligionActivity::applyWindowInsets);

        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));

        App.session.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                toke = s;
            }
        });

        EtReAdapter etReAdapter = new EtReAdapter(religion, new EtReAdapter.EtReAdapterLister() {
            @Override
            public void SetEtRe(int position) {
                // The adapter reports the tapped row position, which equals the index into
                // religion.
                chosen = position;
            }
        });

        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        binding.recyclerView.setAdapter(etReAdapter);

        binding.back.setOnClickListener(ReligionActivity.this::cancelClick);
        binding.submit.setOnClickListener(ReligionActivity.this::submitClick);
    }

    /**
     * 按系统栏的边距设置内边距.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return insets;
    }
}
