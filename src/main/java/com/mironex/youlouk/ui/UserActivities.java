package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.adapter.ActivitiesAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.Activity;
import com.mironex.youlouk.databinding.ActivityUserActivitiesBinding;

import java.util.List;

/**
 * Shows the activities of the user whose id and name arrive as intent extras "id" and "name". The
 * list is fetched again each time the session token changes.
 */
public class UserActivities extends AppCompatActivity {
    private ActivityUserActivitiesBinding binding;

    private String id;

    private String name;

    /**
     * The request runs on a new thread. An error is shown in a toast, and the list and the empty
     * image keep their last visibility.
     */
    private void UpDateActivity(String id, String toke) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RegisterExample().GetUserActivitiesInfo(id, 30, toke, new RegisterExample.GetActivitiesInfoLister() {
                    @Override
                    public void Err(String err) {
                        Toast.makeText(UserActivities.this, err, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void ReturnActivityList(List<Activity> activities) {
                        // Null and empty both count as no activities: the empty image is shown and
                        // the list is hidden.
                        if (activities != null && !activities.isEmpty()) {
                            showActivities(UserActivities.this,activities);

                            binding.recycler.setVisibility(View.VISIBLE);
                            binding.empty.setVisibility(View.GONE);
                        } else {
                            binding.empty.setVisibility(View.VISIBLE);
                            binding.recycler.setVisibility(View.GONE);

                        }

                    }
                });

            }
        }).start();
    }


    private void UpDateUi(List<Activity> activities){
        // A grid with span 1 lays the items out as a single column.
        binding.recycler.setLayoutManager(new GridLayoutManager(this, 1));

        RecyclerView.Adapter<ActivitiesAdapter.ActivitiesViewHolder> adapter = new ActivitiesAdapter(activities);
        binding.recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // Views are looked up one by one, and i always holds the id being looked up, so the
        // exception below names the first missing view.
        View root = getLayoutInflater().inflate(R.layout.activity_user_activities,null,false);
        int i = R.id.image;
        ImageView imageView = ViewBindings.findChildViewById(root, R.id.image);
        if (imageView != null) {
            i = R.id.ad;
            LinearLayout linearLayout = ViewBindings.findChildViewById(root, R.id.ad);
            if (linearLayout != null) {
                i = R.id.empty;
                ImageView emptyImage = ViewBindings.findChildViewById(root, R.id.empty);
                if (emptyImage != null) {
                    ConstraintLayout layout = (ConstraintLayout) root;
                    i = R.id.recycler;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.recycler);
                    if (recyclerView != null) {
                        i = R.id.container;
                        FrameLayout frameLayout = ViewBindings.findChildViewById(root, R.id.container);
                        if (frameLayout != null) {
                            i = R.id.title;
                            TextView textView = ViewBindings.findChildViewById(root, R.id.title);
                            if (textView != null) {
                                 binding = ActivityUserActivitiesBinding.bind(root);
                                 setContentView(layout);
                                 // The listener goes on R.id.main; that id is looked up in the
                                 // content view and not through the binding.
                                 ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));
                                 getWindow().setStatusBarColor(Color.parseColor("#272052"));
                                 getWindow().setNavigationBarColor(Color.parseColor("#272052"));
                                 // Either extra can be null. With no "name", the title reads
                                 // "null’s Activities".
                                 id = getIntent().getStringExtra("id");
                                 name = getIntent().getStringExtra("name");
                                 // The observer is tied to this activity's lifecycle. Every new
                                 // token value starts a fresh request for the id from the intent.
                                 App.session.token.observe(this, new Observer<String>() {
                                     private String toke;

                                     @Override
                                     public void onChanged(String s) {
                                         toke = s;
                                         refreshActivities(UserActivities.this,getId(UserActivities.this),toke);
                                     }
                                 });
                                 binding.title.setText(name+"’s Activities");

                                 // The back button only finishes the activity; no ad is shown
                                 // here.
                                 binding.ad.setOnClickListener(v->onBackClick(UserActivities.this,v));
                                 return;
                            }
                        }
                    }
                }
            }
        }
        // Turns the id in i into its resource name for the message.
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Static wrappers below let lambdas and other classes reach private members.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets){
        return applyPadding(v,insets);
    }

    public static void onBackClick(UserActivities userActivities, View v){
        userActivities.finishFromBack(v);
    }

    public static ActivityUserActivitiesBinding getBinding(UserActivities activities){
        return activities.binding;
    }

    public static String getId(UserActivities activities){
        return activities.id;
    }

    public static void refreshActivities(UserActivities activities,String id,String toke){
        activities.UpDateActivity(id,toke);
    }

    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        // Copies the system bar insets into the view's padding and returns the insets unchanged, so
        // children still receive them.
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    private void finishFromBack(View v){
        finish();
    }

    public static void showActivities(UserActivities activities,List list){
        activities.UpDateUi(list);
    }

}
