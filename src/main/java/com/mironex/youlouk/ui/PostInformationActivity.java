package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.PhotoAdapter;
import com.mironex.youlouk.base.Activity;
import com.mironex.youlouk.databinding.ActivityPostInformationBinding;

import java.util.ArrayList;

/**
 * Shows one post passed as the app's own base.Activity model under the "activity" extra, not an
 * android.app.Activity.
 */
public class PostInformationActivity extends AppCompatActivity {

    private ActivityPostInformationBinding binding;
    private Activity activity;
    private void finishFromBack(View view) {
        finish();
    }

    public static void onBackClick(PostInformationActivity postInformationActivity,View view) {
        postInformationActivity.finishFromBack(view);
    }
    /**
     * Pads v by the system bar insets and returns them unchanged so children still receive them.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityPostInformationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fillView), new InsetsListener(16));

        // Read without a null check; every later step assumes the extra was present.
        activity = (Activity) getIntent().getSerializableExtra("activity");

        // 设置状态栏颜色为Hex 272052
        getWindow().setStatusBarColor(Color.parseColor("#272052"));


        // The photo pager is set up only when there is at least one image; otherwise the list
        // stays empty.
        if (activity.getImages() != null && !activity.getImages().isEmpty()) {
            PhotoAdapter photoAdapter = new PhotoAdapter(activity.getImages());
            binding.rvPhotos.setAdapter(photoAdapter);
            binding.rvPhotos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            // 避免重复设置PagerSnapHelper
            if (binding.rvPhotos.getOnFlingListener() == null) {
                // 添加分页效果
                PagerSnapHelper snapHelper = new PagerSnapHelper();
                // attachToRecyclerView throws if another fling listener is already set, which is
                // why the check above guards it.
                snapHelper.attachToRecyclerView(binding.rvPhotos);
            }
        }
        // Only the first profile picture is shown; the list itself must not be null.
        if (!activity.getUserinfo().getProfilePictures().isEmpty()) {
            Glide.with(this)
                    .load(activity.getUserinfo().getProfilePictures().get(0))
                    .into(binding.ivAvatar);
        }
        if (activity.getUserinfo().isOnline()){

            binding.ivOnline.setVisibility(View.VISIBLE);
        }else {
            binding.ivOnline.setVisibility(View.GONE);

        }

        binding.tvUsername.setText(activity.getUserinfo().getUsername());
        String country = activity.getUserinfo().getCountry();
        String province = activity.getUserinfo().getProvince();
        String city = activity.getUserinfo().getCity();
        ArrayList<String> strings = new ArrayList<>();
        if (country != null && !country.isEmpty()) {

            strings.add(country);
        }
        if (province != null && !province.isEmpty()) {

            strings.add(province);
        }
        if (city != null && !city.isEmpty()) {

            strings.add(city);
        }
        binding.tvContent.setText(activity.getContent());


        binding.ivBack.setOnClickListener(new ActionClickListener(this, 3));
    }



}
