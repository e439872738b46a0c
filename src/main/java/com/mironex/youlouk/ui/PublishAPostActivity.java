package com.mironex.youlouk.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import cin.novelad.ads.db.DataSet;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.SightengineUrlHelper;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.databinding.ActivityPublishApostBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PublishAPostActivity extends BaseActivity {

    private ActivityPublishApostBinding binding;
    private List<ImageView> imageViews;
    int pickedSlot = -1;
    Map<Integer, Uri> map = new HashMap<>();
    private String toke;
    private List<String> imageUrls = new ArrayList<>();
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // Balances the increment made just before the picker is launched. It runs even
                // when the user cancels and uri is null.
                App.instance.externalActivityCount = App.instance.externalActivityCount - 1;
                if (uri != null) {
                    handlePickedImage(uri);
                }
            });
    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), results -> {
                // An empty results map leaves allGranted true, so the granted path runs.
                boolean allGranted = true;
                for (Boolean granted : results.values()) {
                    if (!granted) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    // 权限已授予，可以访问图片
                    onMediaPermissionsGranted();
                } else {
                    // 权限被拒绝
                    onMediaPermissionsDenied();
                }
            });

    private void onMediaPermissionsGranted() {

    }

    private void onMediaPermissionsDenied() {

    }

    /**
     * Stores the picked image under the slot chosen by the last click; picking again for the same
     * slot replaces its entry.
     */
    private void handlePickedImage(Uri uri) {
        map.put(pickedSlot, uri);
        SetImages(map);


    }

    /**
     * Reloads every picked slot, not just the new one. Map keys must be 0 to 2 so they index the
     * three views in imageViews.
     */
    private void SetImages(Map<Integer, Uri> map) {
        for (Map.Entry<Integer, Uri> entry : map.entrySet()) {
            Glide.with(binding.getRoot())
                    .load(entry.getValue()) // 设置图片路径

                    .into(imageViews.get(entry.getKey())); // 加载到ImageView
        }

    }

    /**
     * Asks only for the permissions not yet held. When none are missing, the granted callback runs
     * at once.
     */
    private void checkAndRequestMediaPermissions() {

        List<String> permissions = new ArrayList<>();

// Android 13+：使用细粒度媒体权限

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);

            }

        } else {

            // 低版本：使用旧权限（Android 12 及以下）

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            }

        }

        if (!permissions.isEmpty()) {

            permissionLauncher.launch(permissions.toArray(new String[0]));

        } else {

            // 已具备权限
            onMediaPermissionsGranted();

        }

    }

    /**
     * Runs on every token emission, so the views list and click listeners are rebuilt and
     * permissions are checked again each time.
     */
    private void init() {


        imageViews = new ArrayList<>();
        imageViews.add(binding.image1);
        imageViews.add(binding.image2);
        imageViews.add(binding.image3);
        checkAndRequestMediaPermissions();
        binding.image1.setOnClickListener(this::openPickerForSlot0);
        binding.image2.setOnClickListener(this::openPickerForSlot1);
        binding.image3.setOnClickListener(this::openPickerForSlot2);
        binding.publish.setOnClickListener(this::submitPost);
        binding.back.setOnClickListener(this::onBackWithAd);
    }

    private void onBackWithAd(View v) {
        AdInterstitial(PublishAPostActivity.this, DataSet.TARGET_AD_UNIT.ACTIVITIESBACK, new BaseActivity.AdInterstitialFinishLister() {
            @Override
            public void Back() {
                finish();
            }
        });
    }

    public static void callOnImageSlot0Click(PublishAPostActivity activity, View v) {
        activity.openPickerForSlot0(v);
    }

    public static void callOnImageSlot1Click(PublishAPostActivity activity, View v) {
        activity.openPickerForSlot1(v);
    }

    public static void callOnImageSlot2Click(PublishAPostActivity activity, View v) {
        activity.openPickerForSlot2(v);
    }

    public static void callOnSubmitClick(PublishAPostActivity activity, View v) {
        activity.submitPost(v);
    }

    public static void callOnBackClick(PublishAPostActivity activity, View v) {
        activity.onBackWithAd(v);
    }

    private void openPickerForSlot0(View v) {
        pickedSlot = 0;
        openImagePicker();
    }

    private void openPickerForSlot1(View v) {
        pickedSlot = 1;
        openImagePicker();
    }

    private void openPickerForSlot2(View v) {
        pickedSlot = 2;
        openImagePicker();
    }

    /**
     * The counter is raised before launch so it stays paired with the decrement in the result
     * callback.
     */
    private void openImagePicker() {

        checkAndRequestMediaPermissions();

        App.instance.externalActivityCount = App.instance.externalActivityCount + 1;
        pickImageLauncher.launch("image/*");
    }

    /**
     * Every picked image is copied to a cache file and checked as a group. Compression and upload
     * start only when no image is flagged. An empty map just shows a toast and hides the progress
     * bar.
     */
    private void submitPost(View v) {

        binding.progressBar.setVisibility(View.VISIBLE);
        imageUrls.clear();
        List<File> fileList = new ArrayList<>();
        if (!map.isEmpty()) {
            for (Uri uri : map.values()) {
                try {
                    fileList.add(uriToFile(uri, PublishAPostActivity.this));
                } catch (IOException e) {
                    // A failed copy ends the submit with a message, so the check below never sees
                    // a partial list.
                    binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "The image file cannot be read", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (fileList.size() == map.size()) {
                SightengineUrlHelper.checkImages(fileList, new SightengineUrlHelper.CheckImagesCallback() {
                    @Override
                    public void onResult(List<String> safe, List<String> unsafe) {
                        if (!unsafe.isEmpty()) {
                            // 显示提示
                            runOnUiThread(() -> {
                                binding.progressBar.setVisibility(View.GONE);
                                Toast.makeText(PublishAPostActivity.this,
                                        "There are violation images.", Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            // 所有图片都安全，允许提交
                            runOnUiThread(() -> {
                            });

                            // Each file is compressed and uploaded on its own. Publishing waits
                            // for the URL count in UploadImage.
                            for (int i = 0; i < fileList.size(); i++) {
                                Compressed(fileList.get(i));
                            }
                        }
                    }
                });


            }
        } else {
            Toast.makeText(this, "Cannot be empty, please enter again.", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    private void Compressed(File file) {
        Luban.Builder builder = Luban.with(this);
        builder.load(file);
        builder.ignoreBy(100);
        // 设置压缩前要做的操作，比如过滤GIF图片
        builder.filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // Returns false for empty paths and for paths ending in .gif in any letter case.
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        });
        // 设置压缩结果的回调
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                UploadImage(file);


            }

            @Override
            public void onError(Throwable th) {
                binding.progressBar.setVisibility(View.GONE);
                Toast.makeText(PublishAPostActivity.this, "Publishing failed, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        // 启动压缩
        builder.launch();

    }

    /**
     * Each upload runs on a new thread. URLs are appended in the order their callbacks arrive, not
     * in slot order. The post is published once the count reaches the number of picked images.
     */
    public void UploadImage(File file) {
        new Thread(() -> new RegisterExample().UploadImage(this, toke, file, new RegisterExample.UploadImageLister() {
            @Override
            public void ReturnToKen(String url) {
                imageUrls.add(url);
                Log.e("TAGUploadImage", "ReturnToKen: " + url);
                // 全部图片上传完成后发布
                if (imageUrls.size() == map.size()) {
                    Log.d("ALL_UPLOADED",
                            "\u6240\u6709\u56fe\u7247\u4e0a\u4f20\u5b8c\u6210: " + imageUrls);
                    ReleaseActivities(binding.content.getText().toString(), new ArrayList<>(imageUrls), toke);
                }
            }

            @Override
            public void Err(String msg) {
                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(PublishAPostActivity.this, "Publishing failed, please try again", Toast.LENGTH_SHORT).show();
                });
            }
        })).start();


    }

    /**
     * Copies the content behind the uri into the app cache dir and returns that file. The name is
     * built from the current time in milliseconds and a unique number, and always ends in .jpg,
     * whatever the source type is.
     */
    private File uriToFile(Uri uri, Context context) throws IOException {

        // 1. 获取 ContentResolver

        ContentResolver resolver = context.getContentResolver();

        // 2. 获取 InputStream

        InputStream inputStream = resolver.openInputStream(uri);

        // 3. 创建目标文件

        String fileName = "luban_" + System.currentTimeMillis();

        File targetFile = File.createTempFile(fileName, ".jpg", context.getCacheDir());

        // 4. 写入文件

        try (

                inputStream;
                OutputStream outputStream = new FileOutputStream(targetFile);

        ) {

            int len;

            byte[] buffer = new byte[4096];

            // read returns -1 at end of stream, so the loop stops there.
            while ((len = inputStream.read(buffer)) > 0) {

                outputStream.write(buffer, 0, len);

            }

        }

        return targetFile;

    }

    /**
     * Publishes on a background thread. Each result callback switches to the UI thread before it
     * touches views.
     */
    public void ReleaseActivities(String content, List<String> images, String Toke) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                RegisterExample registerExample = new RegisterExample();
                registerExample.ReleaseActivities(content, images, Toke, new RegisterExample.ReleaseActivitiesLister() {
                    @Override
                    public void Succeed(String msg) {
                        runOnUiThread(() -> {
                            binding.progressBar.setVisibility(View.GONE);
                            Toast.makeText(PublishAPostActivity.this,
                                    "Succeed", Toast.LENGTH_SHORT).show();
                            // On success, the ad is shown first and the screen is closed from its
                            // callback.
                            AdInterstitial(PublishAPostActivity.this, DataSet.TARGET_AD_UNIT.ACTIVITIESADD, new BaseActivity.AdInterstitialFinishLister() {
                                @Override
                                public void Back() {
                                    finish();
                                }
                            });
                        });

                    }

                    @Override
                    public void Err(String msg) {
                        runOnUiThread(() -> {
                            binding.progressBar.setVisibility(View.GONE);
                            Toast.makeText(PublishAPostActivity.this, "Publishing failed, please try again", Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        }).start();


    }

    /**
     * Pads the view by the system bar insets, which is needed because EdgeToEdge is enabled in
     * onCreate. The insets are returned unconsumed.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityPublishApostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (View v, WindowInsetsCompat insets) -> applyWindowInsets(v, insets)
        );
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));
        // Views and listeners are set up only after the first token value arrives, so the screen
        // stays inert until then.
        App.instance.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String t) {
                toke = t;
                init();
            }
        });
    }
}
