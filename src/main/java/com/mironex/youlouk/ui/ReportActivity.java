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
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.databinding.ActivityReportBinding;
import com.mironex.youlouk.dialog.dialogAdapter.SeekingAdapter;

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
 * Report screen for a user or other target. The "type" extra chooses between a full report with
 * reasons, details and image, and a block request.
 */
public class ReportActivity extends AppCompatActivity {
    private ActivityReportBinding binding;
    private List<String> selectedTitles;
    private List<String> positions;
    private String[] report = {"Scam / Spam / Fake", "Offensive content", "Copyrighted problem", "Bad photo", "Underage", "Child Sexual Abuse and Exploitation", "Other"};
    private Uri pickedImageUri;
    private boolean is_block = false;
    private String id = "", target_type = "";

    private String type;
    private String huanxin;
    private String ImagUri;
    private String toke;
    private String details;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启用全屏
        EdgeToEdge.enable(this);

        binding = ActivityReportBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Edge-to-edge drawing puts content under the system bars, so the root is padded by their
        // insets to keep controls reachable.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.report_root), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getWindow().setStatusBarColor(Color.parseColor("#272052"));

        // Missing extras arrive as null; "id" and "target_type" are passed on to the request
        // unchanged.
        id = getIntent().getStringExtra("id");
        target_type = getIntent().getStringExtra("target_type");
        type = getIntent().getStringExtra("type");
        huanxin = getIntent().getStringExtra("huanxin");
        // The token is filled only once the shared LiveData emits, while this activity is at least
        // started; a request sent before that carries a null token.
        App.instance.tokenData.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String token) {
                toke = token;
            }
        });
        // The adapter hands back the whole current selection each time, so both lists are replaced
        // rather than merged.
        SeekingAdapter seeking = new SeekingAdapter((selectedTitles, positions) -> {
            ReportActivity.this.selectedTitles = selectedTitles;
            ReportActivity.this.positions = positions;
        }, report);
        binding.reasonRecycler.setAdapter(seeking);
        binding.reasonRecycler.setLayoutManager(new GridLayoutManager(this, 1));

        binding.blockSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                Log.d("ReportActivity", "onCheckedChanged: "+isChecked );
                is_block = isChecked;
            }
        });

        // "type" must be present: "user" sends a report, any other value sends a block request. A
        // missing extra throws on this comparison.
        binding.reportButton.setOnClickListener(v -> {
            if (type.equals("user")) {
                Report();
            } else {
                BlockRoot();
            }
        });
// Button click listeners
        binding.cancelButton.setOnClickListener(v ->finish());

        binding.reportImage.setOnClickListener(v -> openImagePicker());
        // Tapping the layout does the same as the report button.
        binding.reportLayout.setOnClickListener(v -> {
            if (type.equals("user")) {
                Report();
            } else {
                BlockRoot();
            }
        });


    }

    /**
     * Sends the block request for "id". The screen closes only on success; on error a message is
     * shown and it stays open.
     */
    private void BlockRoot() {
        Log.e("UserInfoActivityTAG", "IsUserAndRootBlock: " + id);
        new RegisterExample().BlockRoot(id, toke, new RegisterExample.ReportUserActivityVideoLister() {
            @Override
            public void Succeed(String response) {
                runOnUiThread(() -> {
                    Toast.makeText(ReportActivity.this, "The report has been submitted", Toast.LENGTH_SHORT).show();
                    ReportActivity.this.finish();
                });
            }

            @Override
            public void Err(String err) {
                runOnUiThread(() -> Toast.makeText(ReportActivity.this, "The report could not be submitted", Toast.LENGTH_SHORT).show());
            }
        });
    }


    private void openImagePicker() {
        checkAndRequestMediaPermissions();
        // The shared counter goes up before launch and down in the picker result, so it counts
        // pickers still open.
        App.instance.pickerLaunchCount++;
        pickImageLauncher.launch("image/*");
    }

    // --------------------------------------------------------------------------------
// Storage / media permissions
// --------------------------------------------------------------------------------

    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // Any single denial counts as denial. An empty result map, as from a
                        // cancelled request, falls through to granted.
                        for (Boolean granted : result.values()) {
                            if (!granted) {
                                onMediaPermissionsDenied();
                                return;
                            }
                        }
                        onMediaPermissionsGranted();
                    }
            );

    private void checkAndRequestMediaPermissions() {
        List<String> permissions = new ArrayList<>();

        // From Android 13 storage reads use the media-specific permissions; older versions use the
        // external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // The system dialog is only launched when at least one permission is missing.
        if (!permissions.isEmpty()) {
            permissionLauncher.launch(permissions.toArray(new String[0]));
        } else {
            onMediaPermissionsGranted();
        }
    }

    private void onMediaPermissionsGranted() {
    }

    private void onMediaPermissionsDenied() {
    }

    // --------------------------------------------------------------------------------
// Image picker
// --------------------------------------------------------------------------------

    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // Decremented before the null check so a cancelled pick also balances the counter.
                App.instance.pickerLaunchCount--;
                if (uri != null) {
                    handlePickedImage(uri);
                }
            });

    private void handlePickedImage(Uri imageUri) {
        Glide.with(binding.getRoot())
                .load(imageUri)
                .into(binding.reportImage);
        // Only a real pick replaces the stored image; cancelling keeps the previous one.
        pickedImageUri = imageUri;
    }


    /**
     * A report needs at least one reason, non-blank details and a picked image; otherwise the same
     * prompt is shown and nothing is sent.
     */
    private void Report() {
        if (selectedTitles == null || selectedTitles.isEmpty() || binding.detailsEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(ReportActivity.this, "Please complete the report information", Toast.LENGTH_SHORT).show();
            return;
        } else {
            details = binding.detailsEdit.getText().toString().trim();
            if (pickedImageUri != null) {
                try {
                    // Compression and upload both run asynchronously: the upload callback sets
                    // ImagUri and sends the report.
                    Compressed(uriToFile(pickedImageUri, ReportActivity.this));
                } catch (IOException e) {
                    Toast.makeText(ReportActivity.this, "The image file cannot be read", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ReportActivity.this, "Please complete the report information", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /** Sends the report with the screenshot address that the upload has just stored. */
    private void SendReport() {
            if (ImagUri != null && !ImagUri.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new RegisterExample().ReportUserActivityVideo(id, target_type, selectedTitles, details, ImagUri, is_block, toke, new RegisterExample.ReportUserActivityVideoLister() {
                            @Override
                            public void Succeed(String response) {
                                runOnUiThread(() -> {
                                    Toast.makeText(ReportActivity.this, "The report has been submitted", Toast.LENGTH_SHORT).show();
                                    ReportActivity.this.finish();
                                });
                            }

                            @Override
                            public void Err(String err) {
                                runOnUiThread(() -> Toast.makeText(ReportActivity.this, "The report could not be submitted", Toast.LENGTH_SHORT).show());
                            }
                        });
                    }
                }).start();

            }
    }

    private void Compressed(File image) {
        Luban.Builder builder = Luban.with(this);
        builder.load(image);
        // Images under 100 KB are left uncompressed.
        builder.ignoreBy(100);//单位kb
        builder.filter(new CompressionPredicate() {
            @Override
            public boolean apply(String s) {
                // Returning false leaves the file as it is, so empty paths and ".gif" files skip
                // compression.
                return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
            }
        });
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                UploadImage(file);
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(ReportActivity.this, "The report could not be submitted", Toast.LENGTH_SHORT).show();
            }
        });
        builder.launch();
    }

    public void UploadImage(File file) {
        Log.e("TAGUploadImage", "UploadImage: " + file);
        // The upload runs on a background thread, and ImagUri is written from that thread.
        new Thread(() -> new RegisterExample().UploadImage(this, toke, file, new RegisterExample.UploadImageLister() {
            @Override
            public void ReturnToKen(String imageAddress) {
                // Address of the uploaded image, sent along with the report
                ImagUri = imageAddress;
                SendReport();
            }

            @Override
            public void Err(String err) {
                runOnUiThread(() -> Toast.makeText(ReportActivity.this, "The report could not be submitted", Toast.LENGTH_SHORT).show());
            }
        })).start();
    }

    private File uriToFile(Uri uri, Context context) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(uri);

        // Each call writes a new cache file whose name is unique per millisecond; files are not
        // removed here.
        String fileName = "luban_" + System.currentTimeMillis() + ".jpg";
        File file = new File(context.getCacheDir(), fileName);

        try (inputStream; FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the copy.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        }

        return file;
    }
}
