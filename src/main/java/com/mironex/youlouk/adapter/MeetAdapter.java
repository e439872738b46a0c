package com.mironex.youlouk.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.base.UserCollection;
import com.mironex.youlouk.base.UserLike;
import com.mironex.youlouk.base.UserNoLike;
import com.mironex.youlouk.databinding.ItemMeetCardBinding;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The meet cards, one per user. A card's view carries its UserBase as tag; its buttons post the
 * like, skip and collect events that HomeFragment handles (the card is still to be swiped off).
 */
public class MeetAdapter extends RecyclerView.Adapter<MeetAdapter.CardViewHolder> {
    /**
     * This must be set before the list is shown, because getItemCount reads it directly.
     */
    public List<UserBase> userList;

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ItemMeetCardBinding binding;

        CardViewHolder(ItemMeetCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(ItemMeetCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        UserBase user = userList.get(position);
        ItemMeetCardBinding b = holder.binding;
        // The tag is set on each bind, so whoever swipes the card reads the user now bound to it.
        holder.itemView.setTag(user);
        List<String> pictures = user.getProfilePictures();
        // Loading null leaves no old photo on a reused card.
        Glide.with(holder.itemView).load(pictures == null || pictures.isEmpty() ? null : pictures.get(0)).into(b.photo);
        b.name.setText(user.getUsername() + ", " + user.getAge());
        // String concatenation shows a missing city or country as "null".
        b.place.setText(user.getCity() + " " + user.getCountry());
        b.bio.setText(user.getBio());
        // The events carry the user id as a string.
        String id = String.valueOf(user.getId());
        b.likeButton.setOnClickListener(v -> EventBus.getDefault().post(new UserLike(id, true)));
        b.skipButton.setOnClickListener(v -> EventBus.getDefault().post(new UserNoLike(id, true)));
        b.collectButton.setOnClickListener(v -> EventBus.getDefault().post(new UserCollection(id)));
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }
}
