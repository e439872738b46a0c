package com.mironex.youlouk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import cin.novelad.ads.db.DataSet;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.ShowIsHideView;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.databinding.ActivityUploadVideoBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadVideoActivity extends BaseActivity {

    private ActivityUploadVideoBinding binding;
    private Uri video;
    private String thumbPath;
    private String toke;
    /**
     * Launchers are registered during field initialisation because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String[]> pickVideoLauncher =
            registerForActivityResult(new OpenDocumentContract(), uri -> onVideoPicked(this, uri));
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionResult(this, result)
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityUploadVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // System bar insets become padding on the root. Returning the insets unconsumed lets child
        // views still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.setMain), UploadVideoActivity::applyWindowInsets);
        App.instance.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                toke = s;
            }
        });

        checkAndRequestMediaPermissions();

        binding.cover.setOnClickListener(v -> onPickVideoClick(this, v));
        binding.submit.setOnClickListener(v -> onSubmitClick(this, v));
        binding.back.setOnClickListener(v -> onBackClick(this, v));

    }


    public class OpenDocumentContract extends ActivityResultContracts.OpenDocument {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
            Intent intent = super.createIntent(context, input);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return intent;
        }
    }

    private void checkAndRequestMediaPermissions() {
        List<String> missing = new ArrayList<>();
        // Each API range needs different permissions: READ_MEDIA_VIDEO from API 33, read-only
        // storage access from 29 to 32, and read plus write storage access below 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
                missing.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The system dialog is launched only for permissions that are still missing. If none are
        // missing, the granted path runs directly.
        if (!missing.isEmpty()) {
            permissionLauncher.launch(missing.toArray(new String[0]));
        } else {
            onMediaPermissionsGranted();
        }
    }

    private void onMediaPermissionsGranted() {
    }

    private void onMediaPermissionsDenied() {
    }
    private void PostVideo(String url, String text,String tok) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RegisterExample().PostTheVideo(url, text, "", tok, new RegisterExample.PostTheVideoLister() {
                    @Override
                    public void Err(String er) {
                        // The listener callbacks may run off the main thread, so views are only
                        // touched inside runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowIsHideView.show(binding.mainLayout);
                                binding.progressBar.setVisibility(View.GONE);
                                Toast.makeText(UploadVideoActivity.this, "The release failed, please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("UploadVideoActivity", "PostVideo: "+er );
                    }

                    @Override
                    public void PostVideo(String message) {
                        Log.e("UploadVideoActivity", "PostVideo:成功 "+message );

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.progressBar.setVisibility(View.GONE);
                                Toast.makeText(UploadVideoActivity.this, "The release was successful", Toast.LENGTH_SHORT).show();
                                // The screen closes only after the server confirms the post. On
                                // error the user stays here.
                                finish();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void handlePickedVideo(final Uri uri) throws IOException {
        cacheVideoAndThumbnail(uri);
        // The form is hidden and progress shown while the server review runs. Both review
        // callbacks restore the form.
        binding.progressBar.setVisibility(View.VISIBLE);
        ShowIsHideView.hide(binding.mainLayout);
        new RegisterExample().VideoReview(uri, this, new RegisterExample.VideoReviewLister() {
            @Override
            public void Err(String er) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowIsHideView.show(binding.mainLayout);
                        binding.progressBar.setVisibility(View.GONE);
                        Toast.makeText(UploadVideoActivity.this, "Video rejected for being " + er, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void GetVideo() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.progressBar.setVisibility(View.GONE);
                        ShowIsHideView.show(binding.mainLayout);
                        // The uri becomes the submittable video only after the review succeeds. A
                        // rejected video leaves video null.
                        video = uri;
                    }
                });
            }
        });

    }


    private void openVideoPicker() {
        App.instance.pickerOpenCount++;
        pickVideoLauncher.launch(new String[]{"video/*"});
    }

    private void cacheVideoAndThumbnail(Uri uri) throws IOException {
        // Reset first, so a failed thumbnail step never leaves the previous video's thumbnail path
        // in place.
        thumbPath = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is rounded up to whole seconds, so 12,345 ms gives 13. A missing
            // duration makes parseLong throw, which lands in the catch below and leaves thumbPath
            // null.
            double duration = Math.ceil(Long.parseLong(durationStr) / 1000.0);

            // This asks for the sync frame nearest the start. It may return null, in which case no
            // thumbnail file is written.
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap != null) {
                File file = new File(getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.flush();
                    // The path is recorded only after the JPEG has been fully written and flushed.
                    thumbPath = file.getAbsolutePath();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to generate thumbnails", Toast.LENGTH_SHORT).show();
        } finally {
            retriever.release();
        }

        try (
                InputStream is = getContentResolver().openInputStream(uri);
                FileOutputStream fos = new FileOutputStream(File.createTempFile(
                        "video_" + System.currentTimeMillis(),
                        ".mp4",
                        getCacheDir()
                ))
        ) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to cache the video file", Toast.LENGTH_SHORT).show();
            // If the copy fails, return early so the cover is not updated.
            return;
        }
        // thumbPath is null here whenever thumbnail extraction failed.
        Glide.with(binding.getRoot()).load(thumbPath).into(binding.cover);
    }

    private File uriToFile(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        File outFile = new File(context.getCacheDir(),
                "luban_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        }
        in.close();
        return outFile;
    }





    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(inset.left, inset.top, inset.right, inset.bottom);
        return insets;
    }
    private static void onVideoPicked(@NonNull final UploadVideoActivity activity, @Nullable Uri uri) {
        // This balances the increment in openVideoPicker. It runs on every result, including a
        // cancelled pick where uri is null.
        App.instance.pickerOpenCount--;
        if (uri != null) {
            // Taking the persistable grant keeps the picked video readable after this activity
            // goes away. It relies on the read grant flag that OpenDocumentContract adds to the
            // picker intent; only reading is kept, as a provider may grant no write access.
            activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            long size;
            try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "r")) {
                size = pfd.getStatSize();
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                Toast.makeText(activity, "The video file cannot be read", Toast.LENGTH_SHORT).show();
                return;
            }
            // The long literal keeps the product in long arithmetic: 30 * 1024 * 1024 = 31,457,280
            // bytes. A file of exactly that size is still accepted. If getStatSize reports -1
            // because the size is unknown, that value also passes this check.
            if (size > 30L * 1024 * 1024) {
                Toast.makeText(activity, "The video size cannot exceed 30MB", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // An IOException from caching the video is only logged here. The user has already
                // been shown a toast inside cacheVideoAndThumbnail.
                activity.handlePickedVideo(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static void onSubmitClick(final UploadVideoActivity activity, View v) {
        activity.binding.progressBar.setVisibility(View.VISIBLE);
        ShowIsHideView.hide(activity.binding.mainLayout);
        final String contText = activity.binding.content.getText().toString().trim();
        // The input is trimmed, so text made only of whitespace counts as empty. The progress
        // state shown above is undone on this path.
        if (activity.video == null || contText.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowIsHideView.show(activity.binding.mainLayout);
                    activity.binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "The video is empty or does not meet the terms, please try again", Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }
        // Validation happens before the interstitial, so an invalid submission never shows the ad.
        // The upload starts only once the ad reports it has finished.
        activity.AdInterstitial(activity, DataSet.TARGET_AD_UNIT.SHORTVIDEOSADD, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // toke holds the last value delivered by the token LiveData. It stays null
                        // until the first delivery.
                        new RegisterExample().UploadVideo(activity, activity.toke, activity.video, new RegisterExample.UploadImageLister() {
                            @Override
                            public void Err(String er) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShowIsHideView.show(activity.binding.mainLayout);
                                        activity.binding.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void ReturnToKen(String url) {
                                // PostVideo starts its own thread and routes UI changes through
                                // runOnUiThread, so this may be called from any thread.
                                postVideoWithToken(activity, url, contText, activity.toke);
                            }
                        });
                    }
                }).start();

            }
        });

    }

    private static void postVideoWithToken(final UploadVideoActivity activity, String url, String contText, String toke) {
        activity.PostVideo(url, contText, toke);
    }

    private static void onBackClick(final UploadVideoActivity activity, View v) {
        activity.AdInterstitial(activity, DataSet.TARGET_AD_UNIT.SHORTVIDEOSBACK, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                activity.finish();
            }
        });

    }

    private static void onPermissionResult(final UploadVideoActivity activity, Map<String, Boolean> result) {
        boolean allGranted = true;
        // An empty result map leaves allGranted true, because the loop body never runs.
        for (boolean granted : result.values()) {
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            activity.onMediaPermissionsGranted();
        } else {
            // 任一拒绝
            activity.onMediaPermissionsDenied();
        }

    }

    // the entries of UploadVideoClickListener and UploadVideoResultCallback
    public static void callOnPickVideoClick(UploadVideoActivity activity, View v) {
        onPickVideoClick(activity, v);
    }

    public static void callOnSubmitClick(UploadVideoActivity activity, View v) {
        onSubmitClick(activity, v);
    }

    public static void callOnBackClick(UploadVideoActivity activity, View v) {
        onBackClick(activity, v);
    }

    public static void onContentPicked(UploadVideoActivity activity, Uri uri) {
        onVideoPicked(activity, uri);
    }

    public static void onPermissionsResult(UploadVideoActivity activity, Map<String, Boolean> result) {
        onPermissionResult(activity, result);
    }

    private static void onPickVideoClick(final UploadVideoActivity activity, View v) {
        // Clearing the video first means submit is refused until the new pick passes review,
        // because video is only set again in GetVideo.
        activity.video = null;
        activity.openVideoPicker();
    }
}
