package com.mironex.youlouk.ui.fragment;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.common.reflect.TypeToken;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.mironex.youlouk.App;
import com.mironex.youlouk.base.Video;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.databinding.FragmentHomepageBinding;
import com.mironex.youlouk.ui.GetRewardActivity;
import com.mironex.youlouk.ui.HomeActivity;
import com.mironex.youlouk.ui.MoreActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Vertical video feed backed by a Firestore collection; playback follows the selected page and
 * pauses whenever the host reports the fragment hidden.
 */
public class HomepageFragment extends Fragment  implements HomeActivity.FragmentVisibleListener {

    private FragmentHomepageBinding binding;
    private String Tag= HomepageFragment.class.getSimpleName();

    private HomepageFragmentAdapter videoAdapter;
    private Handler handler ;

    FirebaseFirestore db;
    // the feed's snapshot listener, removed with the view it fills
    private ListenerRegistration registration;
    private HomeActivity homeActivity;

    private ArrayList<VideoInfo> videosinfo;

    private boolean initialLoad = true;

    @Override
    public void onFragmentVisible() {

    }

    @Override
    public void onFragmentHidden() {
        // The adapter exists only after onViewCreated, so a hide before then does nothing.
        if(videoAdapter !=null){
            Log.e("ShortVideoFragment", "onFragmentHidden: 释放了" );

            videoAdapter.pauseAllPlayers();
            videoAdapter.pauseIcon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ShortVideoFragment", "onResume: 释放了" );
        onFragmentVisible();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ShortVideoFragment", "onStop: 释放了" );
        // Leaving the activity counts as hidden, so playback stops too.
        onFragmentHidden();

    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding=FragmentHomepageBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = FirebaseFirestore.getInstance();
        handler = new Handler();

        homeActivity = (HomeActivity) requireActivity();

        videosinfo = new ArrayList<>();


        videoAdapter = new HomepageFragmentAdapter(requireActivity(), videosinfo);
        RecyclerView recyclerView = null;

        // ViewPager2 keeps its pages in an internal RecyclerView as its first child; otherwise
        // null is passed on.
        if (binding.viewPager.getChildAt(0) instanceof RecyclerView) {
            recyclerView = (RecyclerView) binding.viewPager.getChildAt(0);
        }

        videoAdapter.setRecyclerView(recyclerView);

        // Posted so page 0 starts only after the current layout pass, by which point the adapter
        // below is attached.
        binding.viewPager.post(() -> playFirstItem());

        binding.viewPager.setAdapter(videoAdapter);
        binding.viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

                // Pause everything first so only the newly selected page plays.
                videoAdapter.pauseAllPlayers();
                videoAdapter.playVideo(position);

                binding.viewPager.post(()-> {
                    // Preloads up to 5 pages each side, clamped to the list; at position 2 with 10
                    // items that is 0 through 7.
                    preloadAround(position, 5);
                });
            }

            private void preloadAround(int position, int preloadRange) {
                for (int i = position - preloadRange; i <= position + preloadRange; i++) {
                    if (i >= 0 && i < videoAdapter.getItemCount()) {
                        videoAdapter.preloadPlayer(i);
                    }
                }
            }
        });

        // Bound to the activity's lifecycle, not the fragment view's.
        App.instance.countData.observe(requireActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                binding.countText.setText(integer+"");
            }
        });



        loadVideos("VideoData");

        binding.rewardLayout.setOnClickListener(v -> {
            openRewardScreen(v);
        });
        binding.moreText.setOnClickListener(v -> {
            openMoreScreen(v);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        registration.remove();
    }

    private void playFirstItem(){
        videoAdapter.playVideo(0);
    }

    private void openRewardScreen(View view) {
        // Pause before opening another screen so the video does not keep playing behind it.
        videoAdapter.pauseAllPlayers();
        videoAdapter.pauseIcon();
        Intent intent = new Intent(requireActivity(), GetRewardActivity.class);
        startActivity(intent);
    }

    private void openMoreScreen(View view) {
        videoAdapter.pauseAllPlayers();
        videoAdapter.pauseIcon();
        Intent intent = new Intent(requireActivity(), MoreActivity.class);
        startActivity(intent);
    }


    private void loadVideos(String cName){
        // Empty the list and return to page 0 before attaching the listener, so the pager never
        // shows items from an earlier load.
        videosinfo.clear();
        videoAdapter.notifyDataSetChanged();
        binding.viewPager.setCurrentItem(0,false);
        registration = db.collection(cName)
                .addSnapshotListener((queryDocumentSnapshots, e) -> {

                    // On a listen error nothing changes and initialLoad stays true, so the next
                    // successful snapshot still shuffles and saves.
                    if (e != null) {
                        Log.w(TAG, "listen:error", e);
                        return;
                    }

                    if (queryDocumentSnapshots == null) {
                        return;
                    }


                    for (DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
                        switch (dc.getType()) {
                            case ADDED:
                                Video video = dc.getDocument().toObject(Video.class);
                                Log.d("initialLoad", "onEvent: "+video);

                                Gson gson = new Gson();
                                Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
                                // The document's videos field must be a JSON object whose "videos"
                                // key holds a list of strings, e.g. {"videos":["a","b"]}.
                                Map<String, List<String>> videoMap = gson.fromJson(video.getVideos(), type);




                                List<String> videos = videoMap.get("videos");
                                for(String v:videos){
                                    System.out.println(v);
                                }

                                VideoInfo vi = new VideoInfo(video, videos);
                                // Each item goes in at index 0 with a matching
                                // notifyItemInserted(0), so the adapter stays in step with the
                                // list and newer additions appear first.
                                videosinfo. add(0, vi);


                                videoAdapter.notifyItemInserted(0);
                                break;
                            // Modified and removed documents are only logged; the list and pager
                            // keep their current items.
                            case MODIFIED:
                                Log.d(TAG, "Modified: " + dc.getDocument().getData());
                                break;
                            case REMOVED:
                                Log.d(TAG, "Removed: " + dc.getDocument().getData());
                                break;
                        }
                    }

                    // The first snapshot delivers every existing document as ADDED, so the shuffle
                    // and save happen once over the full list; documents added later are inserted
                    // at the top unshuffled.
                    if (initialLoad) {
                        initialLoad = false;
                        Log.d("HomepageFragment", "Initial data load complete, total documents: " + queryDocumentSnapshots.size());
                        // 打乱顺序
                        Collections.shuffle(videosinfo);
                        // 全部保存一次
                        App.instance.videoListData.postValue(videosinfo);
                    }
                });
    }

}
