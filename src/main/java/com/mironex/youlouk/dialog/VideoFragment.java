package com.mironex.youlouk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.mironex.youlouk.databinding.DialogVideoBinding;

/** Plays videoUrl full screen; back closes it. */
public class VideoFragment extends DialogFragment {
    public String videoUrl;

    private ExoPlayer player;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme with no title; it must be set here, before the dialog is
        // created.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogVideoBinding binding = DialogVideoBinding.inflate(inflater, container, false);
        // A new player for each view. onDestroyView releases it.
        player = new ExoPlayer.Builder(requireContext()).build();
        binding.playerView.setPlayer(player);
        // videoUrl must be set before the fragment is shown.
        player.setMediaItem(MediaItem.fromUri(videoUrl));
        player.prepare();
        player.setPlayWhenReady(true);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the player stops playback and frees it when the view goes away.
        player.release();
    }
}
