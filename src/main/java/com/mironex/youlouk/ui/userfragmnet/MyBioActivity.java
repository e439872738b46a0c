package com.mironex.youlouk.ui.userfragmnet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UpdateUser;
import com.mironex.youlouk.databinding.ActivityMyBioBinding;

import org.greenrobot.eventbus.EventBus;

public class MyBioActivity extends AppCompatActivity {
    private ActivityMyBioBinding binding;

    /**
     * Last token delivered by the observer in onCreate. It stays null until the first value
     * arrives, and whatever it holds at tap time is sent with the bio.
     */
    private String toke;

    /**
     * Sends the bio on a new thread so the network call stays off the main thread.
     */
    private  void submitClick(View view){
        String bio = binding.editBio.getText().toString();
        // Only empty text is rejected. Whitespace-only text is sent as is.
        if (bio ==null ||bio.isEmpty()) {
            Toast.makeText(MyBioActivity.this, "Please enter non-empty text before submitting", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RegisterExample().UpDateBio(bio, toke, new RegisterExample.UpDateBioLister() {
                    @Override
                    public void Succeed(String message) {
                        EventBus.getDefault().post(new UpdateUser());
                        // finish and the toast touch the activity, so they are posted to the main
                        // thread rather than run on the thread that calls Succeed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Toast.makeText(MyBioActivity.this, "The update was successful", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void Err(String message) {
                        Toast.makeText(MyBioActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private  void cancelClick(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMyBioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // EdgeToEdge lets content draw behind the system bars, so the root view is padded by the
        // bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), MyBioActivity::applyWindowInsets);

        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));


        App.session.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                toke = s;
            }
        });

        binding.submit.setOnClickListener(MyBioActivity.this::submitClick);
        binding.back.setOnClickListener(MyBioActivity.this::cancelClick);
    }

    /**
     * 按系统栏的边距设置内边距.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
