package com.mironex.youlouk.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ItemSearchUserBinding;
import com.mironex.youlouk.ui.UserInfoActivity;

import java.util.List;

/** A list of users, one row each; a row opens the user's profile. */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
    private final List<UserBase> users;

    public SearchAdapter(List<UserBase> users) {
        this.users = users;
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        final ItemSearchUserBinding binding;

        SearchViewHolder(ItemSearchUserBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchViewHolder(ItemSearchUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        UserBase user = users.get(position);
        ItemSearchUserBinding b = holder.binding;
        List<String> pictures = user.getProfilePictures();
        // A null model still replaces the previous request, so a recycled row does not keep the
        // last user's photo.
        Glide.with(holder.itemView).load(pictures == null || pictures.isEmpty() ? null : pictures.get(0)).into(b.photo);
        // Plain concatenation, e.g. name and 25 give "name, 25"; a null username prints as "null".
        b.name.setText(user.getUsername() + ", " + user.getAge());
        // City and country are joined by one space, with no comma.
        b.place.setText(user.getCity() + " " + user.getCountry());
        // GONE lets the row close the gap, and both branches are needed because rows are recycled.
        b.online.setVisibility(user.isOnline() ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind and captures this row's user, so a recycled row
        // opens the right profile.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
            // The id is sent as a String, whatever type getId returns.
            intent.putExtra("id", String.valueOf(user.getId()));
            intent.putExtra("type", "user");
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
