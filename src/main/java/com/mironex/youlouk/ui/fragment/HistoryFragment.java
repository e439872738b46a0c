package com.mironex.youlouk.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mironex.youlouk.App;
import com.mironex.youlouk.adapter.AllVideosAdApter;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.databinding.FragmentHistoryBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryFragment extends Fragment {
    /**
     * Keeps the videos from allVideos whose id is in historyIds, in allVideos order. A null set
     * or list gives an empty list, and null entries are skipped. Here it is called with the
     * history id set.
     */
    private List<VideoInfo> getHistoryVideos(Set<String> historyIds, List<VideoInfo> allVideos) {
        List<VideoInfo> historyVideos = new ArrayList<>();
        if (historyIds != null && allVideos != null) {
            for (VideoInfo video : allVideos) {
                if (video != null && historyIds.contains(video.getVideo().getId())) {
                    historyVideos.add(video);
                }
            }
        }
        return historyVideos;
    }
    private Set<String> history;
    private SharedPreferences preferences;
    private FragmentHistoryBinding binding;
    private AllVideosAdApter allVideosAdApter;
    public HistoryFragment() {}
    /**
     * Toggles selection. If every item is selected it clears the selection, otherwise it selects
     * all. allVideosAdApter is assigned only after videoInfos emits, so this must not run before
     * that.
     */
    public void selectAll() {
        if (allVideosAdApter.isAllSelected()) {
            allVideosAdApter.selectedPositions.clear();
            allVideosAdApter.notifyDataSetChanged();
            allVideosAdApter.notifyDataSetChanged();
        } else {
            allVideosAdApter.selectAll();
            allVideosAdApter.notifyDataSetChanged();
        }
    }
    /**
     * Switches the adapter into edit mode and redraws every item.
     */
    public void doEditAction() {
        allVideosAdApter.isEditMode = true;
        allVideosAdApter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHistoryBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateData();

    }
    public void updateData() {
        // requireActivity() throws when the fragment is not attached, so return early.
        if (!isAdded()) return;
        preferences = requireActivity().getSharedPreferences("videoInfo_id", Context.MODE_PRIVATE);
        // Work on a copy: the set returned by SharedPreferences must not be modified in place
        history = new HashSet<>(preferences.getStringSet("History_ids", new HashSet<>()));
        Log.d("FollowFragment", "History: " + history);
        // history is read once, before observing, so every emission filters against this snapshot
        // until updateData runs again.
        App.instance.videoInfos.observe(requireActivity(), new Observer<List<VideoInfo>>() {
            @Override
            public void onChanged(List<VideoInfo> videoInfos) {
                List<VideoInfo> historyVideos = getHistoryVideos(history, videoInfos);
                // A fresh adapter on each emission drops any selection and edit mode.
                allVideosAdApter = new AllVideosAdApter(historyVideos);
                binding.recyclerView.setAdapter(allVideosAdApter);
                binding.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            }
        });
    }
    /**
     * Removes the selected items from the list and from the stored history, then leaves edit mode.
     */
    public void Delete() {
        // Copied because the adapter's selection is cleared at the end.
        Set<Integer> selectedPositions = new HashSet<>(allVideosAdApter.selectedPositions);
        List<Integer> sortedPositions = new ArrayList<>(selectedPositions);
        // Descending order keeps pending indices valid. With {1, 3}, index 3 goes first, then 1.
        // Ascending order would remove 1 first, shifting the old item 3 down to index 2.
        Collections.sort(sortedPositions, Collections.reverseOrder());
        List<VideoInfo> dataList = allVideosAdApter.videoList;
        for (int position : sortedPositions) {
            // Stale positions outside the list are skipped.
            if (position >= 0 && position < dataList.size()) {
                String videoId = dataList.get(position).getVideo().getId();
                history.remove(videoId); // 直接从Set中移除
                dataList.remove(position); // 从数据源移除
            }
        }
        // history is a copy, so it must be written back to be persisted; apply() writes
        // asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("History_ids", history);
        editor.apply();
        allVideosAdApter.isEditMode = false;
        allVideosAdApter.selectedPositions.clear();
        allVideosAdApter.notifyDataSetChanged();
        allVideosAdApter.notifyDataSetChanged();
    }
}
