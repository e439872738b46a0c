package com.mironex.youlouk.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.AllVideosAdApter;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.databinding.FragmentLikeBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LikeFragment extends Fragment {

    private FragmentLikeBinding binding;
    private AllVideosAdApter allVideosAdApter;

    private SharedPreferences sp;
    private Set<String> likes;

    /**
     * Keeps the order of allVideos and skips null entries; a null argument gives an empty list.
     */
    private List<VideoInfo> getLikedVideos(Set<String> likes, List<VideoInfo> allVideos) {
        ArrayList<VideoInfo> likedVideos = new ArrayList<>();
        if (likes != null && allVideos != null) {
            for (VideoInfo videoInfo : allVideos) {
                if (videoInfo != null && likes.contains(videoInfo.getVideo().getId())) {
                    likedVideos.add(videoInfo);
                }
            }
        }
        return likedVideos;
    }

    public void selectAll() {
        // Works as a toggle: a full selection is cleared, and anything less selects all.
        if (allVideosAdApter.isAllSelected()) {
            allVideosAdApter.selectedPositions.clear();
            allVideosAdApter.notifyDataSetChanged();
            allVideosAdApter.notifyDataSetChanged();
        } else {
            allVideosAdApter.selectAll();
            allVideosAdApter.notifyDataSetChanged();
        }
    }

    public void Delete() {


        // The set drops duplicate positions so no index is removed twice.
        Set<Integer> positionsSet = new HashSet<>(allVideosAdApter.selectedPositions);
        ArrayList<Integer> sortedPositions = new ArrayList<>(positionsSet);
        // Positions go in descending order so earlier removals don't shift indices still to come;
        // for selections {1, 3}, index 3 goes first, while removing 1 first would shift the old
        // item 3 to index 2.
        Collections.sort(sortedPositions, Collections.reverseOrder());

        List<VideoInfo> list = allVideosAdApter.videoList;

        for (int position : sortedPositions) {
            // Positions outside the current list are skipped rather than throwing.
            if (position >= 0 && position < list.size()) {
                // Faqat shu videoni id orqali olib tashlaymiz
                String videoId = list.get(position).getVideo().getId();
                likes.remove(videoId);
                // position is an int, so this removes by index, not by object.
                list.remove(position);
            }
        }
        SharedPreferences.Editor ed = sp.edit();
        // Writes back the edited copy, so removed ids stay out of the stored likes.
        ed.putStringSet("Likes_ids",likes);
        ed.apply();

        // Edit mode and the selection end after every delete, even when nothing was removed.
        allVideosAdApter.isEditMode = false;
        allVideosAdApter.selectedPositions.clear();
        allVideosAdApter.notifyDataSetChanged();
        allVideosAdApter.notifyDataSetChanged();
    }

    public void doEditAction() {
        allVideosAdApter.isEditMode = true;
        allVideosAdApter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = getLayoutInflater().inflate(R.layout.fragment_like, null, false);
        int id = R.id.list_like;
        RecyclerView rvlike = ViewBindings.findChildViewById(root, id);
        // A missing list_like view fails at once, naming the resource.
        if (rvlike == null) {
            String message = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(message));
        }

        binding = FragmentLikeBinding.bind(root);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateData();
    }

    public  void updateData() {
        // requireActivity throws when detached, so a call before attach does nothing.
        if (!isAdded()) return;

        sp = requireActivity().getSharedPreferences("videoInfo_id", Context.MODE_PRIVATE);

        // A copy, since the set returned by getStringSet must not be modified
        likes = new HashSet<>(sp.getStringSet("Likes_ids", new HashSet<>()));
        Log.d("FollowFragment", "Likes: " + likes);

        App.instance.allVideos.observe(requireActivity(), new Observer<List<VideoInfo>>() {
            @Override
            public void onChanged(List<VideoInfo> allVideos) {
                List<VideoInfo> likedVideos = getLikedVideos(likes, allVideos);

                // A new adapter is made on each change, so selection and edit mode start fresh
                // whenever the video list updates.
                allVideosAdApter = new AllVideosAdApter(likedVideos);
                binding.listLike.setAdapter(allVideosAdApter);

                binding.listLike.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            }
        });
    }
}
