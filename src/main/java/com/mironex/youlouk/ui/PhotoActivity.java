package com.mironex.youlouk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.SightengineUrlHelper;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UpdateUser;
import com.mironex.youlouk.databinding.ActivityPhotoBinding;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Picks an avatar image, copies and compresses it, checks it, uploads it, then sets it as the
 * profile picture.
 */
public class PhotoActivity extends AppCompatActivity {

    private String Tag;
    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // A single denied permission counts as a denial. An empty result map counts as
                // granted.
                for (Boolean granted : result.values()) {
                    if (!granted) {
                        onMediaPermissionsDenied();
                        return;
                    }
                }
                onMediaPermissionsGranted();
            });
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // Runs even when the picker is cancelled and uri is null, so it always balances
                // the increment made before launch.
                App.instance.externalActivityCount--;
                if (uri != null) {
                    handlePickedImage(uri);
                }
            });

    private String toke;

    private ActivityPhotoBinding binding;
    private Uri pickedImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With edge-to-edge on, the container is padded by the system bar insets so its content is
        // not drawn under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fragment_container), (v, insets) -> applySystemInsets(v, insets));

        // Whether this extra is present decides what happens after a successful upload.
        Tag = getIntent().getStringExtra("tag");

        App.instance.tokenLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Log.d("PhotoActivity", "TokeonChanged: " + s);
                toke = s;
            }
        });
        checkAndRequestMediaPermissions();

        binding.avatarImage.setOnClickListener(v -> pickImageClicked(v));
        binding.submitLayout.setOnClickListener(v -> submitAvatar(v));
    }

    private static WindowInsetsCompat applySystemInsets(View v, WindowInsetsCompat insets) {
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        v.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
        );

        return insets;
    }

    private void pickImageClicked(View view) {
        openImagePicker();
    }

    private void submitAvatar(View view) {
        binding.progressBar.setVisibility(View.VISIBLE);

        // Without a picked image, the spinner is hidden again and nothing is uploaded.
        if (pickedImageUri != null) {
            try {
                File file = uriToFile(pickedImageUri, this);
                Compressed(file);
            } catch (IOException e) {
                binding.progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "The image file cannot be read", Toast.LENGTH_SHORT).show();
            }
        } else {
            binding.progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Please set an avatar", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkAndRequestMediaPermissions() {

        List<String> permissionsToRequest = new ArrayList<>();
        // Android 13 and later use the separate image and video permissions. Older versions use
        // the storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // If nothing is missing, the granted path runs directly and no dialog is shown.
        if (!permissionsToRequest.isEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toArray(new String[0]));
        } else {
            onMediaPermissionsGranted();
        }
    }

    private void onMediaPermissionsGranted() {
    }

    private void onMediaPermissionsDenied() {
    }

    private void openImagePicker() {
        checkAndRequestMediaPermissions();
        // Counted before launch. The picker callback decrements it on every return.
        App.instance.externalActivityCount++;
        pickImageLauncher.launch("image/*");
    }

    private void handlePickedImage(Uri imageUri) {

        // Only the preview is posted to the UI thread. The Uri is kept for submission.
        runOnUiThread(
                () -> Glide.with(binding.getRoot()).load(imageUri).into(binding.avatarImage)
        );
        pickedImageUri = imageUri;
    }

    /**
     * Copies the picked content into the cache directory so the compressor gets a plain File. The
     * name uses the current millis and always ends in ".jpg".
     */
    private File uriToFile(Uri uri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        String filePrefix = "luban_";
        String fileName = filePrefix + System.currentTimeMillis() + ".jpg";
        File file = new File(context.getCacheDir(), fileName);
        try (inputStream; FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copying stops when read returns 0 or -1 at end of stream.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        return file;
    }

    private void Compressed(File file) {
        Luban.with(this)
                .load(file)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String input) {
                        return !TextUtils.isEmpty(input)
                                && !input.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        UploadImage(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(() -> {
                            binding.progressBar.setVisibility(View.GONE);
                        });
                    }
                })
                .launch();
    }

    public void UploadImage(File file) {
        SightengineUrlHelper.checkImage((accepted, others) -> {
            // Only an image that passes the check is uploaded
            if (!accepted.isEmpty()) {
                // The upload runs on its own thread, not on the check callback's thread.
                new Thread(() -> sendImageForUpload(file)).start();
            } else {
                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(PhotoActivity.this, "The uploaded image does not meet the requirements.", Toast.LENGTH_SHORT).show();
                });
            }
        }, file);
    }

    public void ImageUpdate(List<String> list) {
        new Thread(() -> uploadProfilePictures(list)).start();
    }

    private void sendImageForUpload(File file) {
        // Uses the latest value delivered by tokenLiveData. If none has arrived yet, toke is null.
        new RegisterExample().UploadImage(this, toke, file, new RegisterExample.UploadImageLister() {
            @Override
            public void ReturnToKen(String url) {
                // The value returned by the image upload is wrapped in a one-element list for the
                // profile-pictures call.
                List<String> list = new ArrayList<>();
                list.add(url);
                ImageUpdate(list);
                Log.e("TAGUploadImage", "ReturnToKen: " + url);
                Log.e("TAGUploadImage", "ReturnToKen: " + list);
            }

            @Override
            public void Err(String err) {
                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(PhotoActivity.this, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void uploadProfilePictures(List<String> list) {
        new RegisterExample().UploadImageProfilePictures(list, toke, new RegisterExample.UploadImageProfilePicturesLister() {
            @Override
            public void ReturnToKen(int code) {
                Log.d("UploadImageProfilePictures", "ReturnToKen: " + code);

                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                });

                // With the "tag" extra, listeners get UpdateUser and this screen closes. Without
                // it, AboutActivity opens and this screen stays on the back stack.
                if (Tag != null) {
                    EventBus.getDefault().post(new UpdateUser());
                    finish();
                } else {
                    Intent intent = new Intent(PhotoActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void Err(String err) {
                Log.d("UploadImageProfilePictures", "err: " + err);
                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(PhotoActivity.this, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
