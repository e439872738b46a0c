package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mironex.youlouk.R;
import com.mironex.youlouk.databinding.ActivityAboutBinding;

/** About the app: its name and a line on what it is. */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutBinding binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        // The app name comes from resources; the rest of the sentence is fixed English text.
        binding.about.setText(getString(R.string.app_name) + ": meet people, chat, and watch short videos and dramas.");
        // Back only finishes this screen.
        binding.back.setOnClickListener(v -> finish());
    }
}
