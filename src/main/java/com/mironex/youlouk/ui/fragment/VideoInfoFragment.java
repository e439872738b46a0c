package com.mironex.youlouk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.databinding.FragmentVideoInfoBinding;
import com.mironex.youlouk.ui.PlayActivity;

/**
 * The episode sheet of the player: the drama's name and synopsis, the episode playing, and every
 * episode; choosing one tells the lister its position and closes the sheet.
 */
public class VideoInfoFragment extends DialogFragment {

    /**
     * These are held in fields, not arguments, so they are lost when the system recreates the
     * sheet. onCreateView checks videoInfo for that case.
     */
    private int currentPos;
    private VideoInfo videoInfo;
    private PlayActivity.EpisodeSelectorLister lister;

    public static VideoInfoFragment newInstance(int currentPos, VideoInfo videoInfo, PlayActivity.EpisodeSelectorLister lister) {
        VideoInfoFragment fragment = new VideoInfoFragment();
        fragment.currentPos = currentPos;
        fragment.videoInfo = videoInfo;
        fragment.lister = lister;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (videoInfo == null) {
            // recreated by the system, without the player's lister: nothing to choose for
            dismissAllowingStateLoss();
            return null;
        }
        FragmentVideoInfoBinding binding = FragmentVideoInfoBinding.inflate(inflater, container, false);
        binding.tvName.setText(videoInfo.getVideo().getName());
        binding.tvInfo.setText(videoInfo.getVideo().getInfo());
        // currentPos counts from 0 but is shown counting from 1. For example, position 2 of 10
        // episodes reads "Playing episode 3 of 10".
        binding.tvCurrent.setText("Playing episode " + (currentPos + 1) + " of " + videoInfo.getListVideo().size());
        // The adapter gets only the episode count. The chosen index reaches the lister before the
        // sheet closes.
        binding.rvEpisodes.setAdapter(new PlayActivity.EpisodesAdapter(videoInfo.getListVideo().size(), position -> {
            lister.Select(position);
            dismiss();
        }));
        // Four episodes are shown per row.
        binding.rvEpisodes.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        return binding.getRoot();
    }
}
