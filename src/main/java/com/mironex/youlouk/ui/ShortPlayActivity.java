package com.mironex.youlouk.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.AllVideosAdApter;
import com.mironex.youlouk.base.VideoInfo;
import com.mironex.youlouk.databinding.ActivityShortPlayBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortPlayActivity extends AppCompatActivity  {

    private ActivityShortPlayBinding binding;
    private VideoInfo videoInfo;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private void UpdateUi(){
        Glide.with(binding.getRoot()).load(videoInfo.getVideo().getLogo()).into(binding.ivLogo);
        Glide.with(binding.getRoot()).load(videoInfo.getVideo().getLogo()).into(binding.ivLogoBg);
        binding.tvName.setText(videoInfo.getVideo().getName());
        binding.tvInfo.setText(videoInfo.getVideo().getInfo());
        binding.tvSize.setText("All "+videoInfo.getListVideo().size()+" episodes");
        List<Group> groups = generateGroups(videoInfo.getListVideo().size(), 30);
        IntervalerAdapter intervalerAdapter = new IntervalerAdapter(groups, (position, group) -> {
            // Update episodes based on the selected group
            showEpisodes(group);
        });
        binding.rvIntervals.setAdapter(intervalerAdapter);
        binding.rvIntervals.setLayoutManager(new LinearLayoutManager(this, GridLayoutManager.HORIZONTAL, false));
        // Needs at least one episode, because zero episodes leave the group list empty. The first
        // group is shown at start to match IntervalerAdapter's initial selectedPosition of 0.
        showEpisodes(groups.get(0));
        binding.ivBack.setOnClickListener(v -> onCloseClick());
        // Bound to this activity's lifecycle, so it runs again on every list change and picks new
        // random recommendations each time.
        App.instance.videoList.observe(this, new Observer<List<VideoInfo>>() {
            @Override
            public void onChanged(List<VideoInfo> videoInfos) {
                List<VideoInfo> tmp = new ArrayList<>();
                for (VideoInfo candidate:videoInfos){
                    // Leaves out the video on this screen by id. Every id must be non-null for
                    // equals to be called on it.
                    if (!candidate.getVideo().getId().equals(videoInfo.getVideo().getId())){
                        tmp.add(candidate);
                    }
                }
                List<VideoInfo> listTmp = new ArrayList<>();
                // Shows two random other videos, or all of them when fewer than two remain.
                if (tmp.size()>=2){
                    Collections.shuffle(tmp);
                    listTmp.add(tmp.get(0));
                    listTmp.add(tmp.get(1));
                }else {
                    listTmp.addAll(tmp);
                }
                AllVideosAdApter videosMainAdapter = new AllVideosAdApter(listTmp);
                videosMainAdapter.paddingRes=R.dimen.padding_6;
                binding.rvRecommend.setAdapter(videosMainAdapter);
                binding.rvRecommend.setLayoutManager(new GridLayoutManager(ShortPlayActivity.this, 2));
            }
        });
        binding.llFavorites.setOnClickListener(v -> onFavoriteClick());
        binding.llPlay.setOnClickListener(v -> onPlayClick());
    }
    private void onCloseClick() {
        finish();
    }

    private void onFavoriteClick(){
        addToFavorites();
    }

    private void onPlayClick(){
        Intent intent = new Intent(this,PlayActivity.class);
        intent.putExtra("videoInfo",videoInfo);
        // Index 0 is the first episode.
        intent.putExtra("index",0);
        startActivity(intent);
    }
    /**
     * With edge-to-edge enabled, the root is padded by the system bar insets so content is not
     * drawn under the status or navigation bars.
     */
    private static WindowInsetsCompat applyInsetsPadding(View root, WindowInsetsCompat insets) {
        Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        root.setPadding(
                statusInsets.left,
                statusInsets.top,      // top
                statusInsets.right,
                statusInsets.bottom
        );
        return insets;
    }

    public static class Group {
        public int startEpisode;
        public int endEpisode;

        public Group(int startEpisode, int endEpisode) {
            this.startEpisode = startEpisode;
            this.endEpisode = endEpisode;
        }

    }

    // Splits episodes 1..totalEpisodes into consecutive groups of groupSize
    public static List<Group> generateGroups(int totalEpisodes, int groupSize) {
        List<Group> groups = new ArrayList<>();
        // Ceiling division. For 65 episodes in groups of 30 it gives (65 + 29) / 30 = 3 groups:
        // 1-30, 31-60 and 61-65. groupSize must be positive, and zero episodes give no groups.
        int totalGroups = (totalEpisodes + groupSize - 1) / groupSize; // Calculate the number of groups

        for (int i = 0; i < totalGroups; i++) {
            int start = i * groupSize + 1;  // first episode of the group
            // Clips the last group to totalEpisodes, so only the final group can be shorter than
            // groupSize.
            int end = Math.min(totalEpisodes, start + groupSize - 1); // last episode of the group
            groups.add(new Group(start, end));
        }

        return groups;
    }

    public void addToFavorites() {
        Set<String> storedVideoIds = preferences.getStringSet("Favorites_ids", new HashSet<String>());

        // Copies the set, since the one returned by getStringSet must not be modified. Adding an
        // id that is already stored changes nothing.
        Set<String> updatedVideoIds = new HashSet<>(storedVideoIds);
        updatedVideoIds.add(videoInfo.getVideo().getId());

        editor.putStringSet("Favorites_ids", updatedVideoIds);
        // apply writes to disk in the background, so the toast does not wait for the write.
        editor.apply();


        Toast.makeText(this, "Collected successfully", Toast.LENGTH_SHORT).show();
    }
    public class IntervalerAdapter extends RecyclerView.Adapter<IntervalerAdapter.IntervalerViewHolder> {

        /**
         * Starts on the first group, matching the episodes shown first in UpdateUi.
         */
        private int selectedPosition = 0;
        private ClickCrewLister clickCrewLister;
        List<Group> groupList;
        // Groups of episodes and the callback for a selected group
        public IntervalerAdapter(List<Group> groupList, ClickCrewLister clickCrewLister) {
            this.groupList = groupList;
            this.clickCrewLister = clickCrewLister;
        }


        @Override
        public int getItemCount() {
            return groupList.size();
        }

        @NonNull
        @Override
        public IntervalerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shortitem_size, parent, false);
            return new IntervalerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IntervalerViewHolder holder, int position) {
            Group group = groupList.get(position);
            String rangeText = group.startEpisode + " - " + group.endEpisode;

            // Show the episode range of the group
            holder.tvSize.setText(rangeText);

            // Highlight the selected group
            if (position == selectedPosition) {
                holder.tvSize.setTextColor(Color.parseColor("#FFFFFF"));  // selected color
            } else {
                holder.tvSize.setTextColor(Color.parseColor("#B49A97"));  // unselected color
            }
            // Set the onClick listener
            holder.tvSize.setOnClickListener(v -> {
                // position is the one captured when this row was bound. notifyDataSetChanged
                // rebinds every row so only one range keeps the selected color.
                selectedPosition = position;
                notifyDataSetChanged(); // Notify the adapter to update items

                // Call the callback to update the episode list
                if (clickCrewLister != null) {
                    clickCrewLister.ShortIndex(position, group);
                }
            });
        }


        public class IntervalerViewHolder extends RecyclerView.ViewHolder {
            private TextView tvSize;

            public IntervalerViewHolder(@NonNull View itemView) {
                super(itemView);
                tvSize = itemView.findViewById(R.id.tv_size);
            }
        }

    }

    public interface ClickCrewLister {
        void ShortIndex(int position, Group group);
    }

    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

        private List<Integer> episodeList;
        /**
         * -1 means no episode is highlighted until one is tapped.
         */
        private int selectedPosition = -1;

        public EpisodeAdapter(List<Integer> episodeList) {
            this.episodeList = episodeList;
        }
        @NonNull
        @Override
        public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shortitem, parent, false);
            return new EpisodeViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
            Integer episode = episodeList.get(position);
            holder.tvEpisode.setText(String.valueOf(episode));

            // Highlight the selected episode
            if (position == selectedPosition) {
                holder.tvEpisode.setBackgroundResource(R.drawable.shape_video_play_current);
            } else {
                holder.tvEpisode.setBackgroundResource(R.drawable.shape_video_play_defaule);
            }
            // Open the player at the clicked episode
            holder.tvEpisode.setOnClickListener(v -> {
                selectedPosition = position;
                notifyDataSetChanged();
                Intent intent = new Intent(ShortPlayActivity.this,PlayActivity.class);
                intent.putExtra("videoInfo",videoInfo);
                // Episodes are numbered from 1 but the player index starts at 0, so episode 31
                // opens index 30.
                intent.putExtra("index",episode-1);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return episodeList.size();
        }

        public class EpisodeViewHolder extends RecyclerView.ViewHolder {
            TextView tvEpisode;

            public EpisodeViewHolder(@NonNull View itemView) {
                super(itemView);
                tvEpisode = itemView.findViewById(R.id.tv_episode);
            }
        }
    }
    private void showEpisodes(Group group) {
        // Generate the episode list
        List<Integer> episodes = new ArrayList<>();
        for (int i = group.startEpisode; i <= group.endEpisode; i++) {
            episodes.add(i);
        }

        // Show the episodes of the group
        EpisodeAdapter playListAdapter = new EpisodeAdapter(episodes);
        // Each group gets a fresh adapter, so the episode highlight resets when the range changes.
        binding.rvEpisodes.setAdapter(playListAdapter);
        binding.rvEpisodes.setLayoutManager(new LinearLayoutManager(this, GridLayoutManager.HORIZONTAL, false));
        playListAdapter.notifyDataSetChanged();  // Notify the adapter of the new data
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityShortPlayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.main),
                ShortPlayActivity::applyInsetsPadding
        );
        // Favorites are kept under "Favorites_ids" in this preferences file.
        preferences = getSharedPreferences("videoInfo_id", MODE_PRIVATE);
        editor = preferences.edit();
        getWindow().setNavigationBarColor(Color.parseColor("#612823"));
        // Without a "videoInfo" extra the screen stays unpopulated and no click listeners are set.
        videoInfo= (VideoInfo) getIntent().getSerializableExtra("videoInfo");
        if (videoInfo!=null){
            UpdateUi();
        }
    }
}
