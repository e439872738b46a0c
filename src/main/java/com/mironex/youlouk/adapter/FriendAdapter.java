package com.mironex.youlouk.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ItemFriendBinding;
import com.mironex.youlouk.ui.ChatActivity;
import com.mironex.youlouk.ui.fragment.MessagesFragment;

import java.util.List;
import java.util.Set;

/**
 * The conversation list: a row per conversation with its user (users, in the same order), the
 * last message and a red dot while it is unread. A tap clears the unread mark and opens the chat.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.Holder> {

    public interface ClearConversationsLister {
        void ClickClear(String conversationId);
    }

    /**
     * conversations and users run in parallel: users.get(i) is the other side of
     * conversations.get(i), so users needs at least as many entries.
     */
    public List<EMConversation> conversations;
    public Set<String> unreadIds;
    public List<UserBase> users;
    public ClearConversationsLister clearLister;
    public MessagesFragment fragment;

    public static class Holder extends RecyclerView.ViewHolder {
        public final ItemFriendBinding binding;

        Holder(ItemFriendBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemFriendBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EMConversation conversation = conversations.get(position);
        UserBase user = users.get(position);
        String id = conversation.conversationId();
        ItemFriendBinding b = holder.binding;
        // Without a username the row shows the conversation id.
        b.nameText.setText(user.getUsername() != null ? user.getUsername() : id);
        b.messageText.setText(preview(conversation.getLastMessage()));
        // A row is unread if it is marked here by id or if the chat SDK still counts unread
        // messages for it.
        boolean unread = unreadIds.contains(id) || conversation.getUnreadMsgCount() > 0;
        b.unreadDot.setVisibility(unread ? View.VISIBLE : View.GONE);
        List<String> pictures = user.getProfilePictures();
        // Loading null clears a reused row's old avatar.
        Glide.with(b.avatar).load(pictures == null || pictures.isEmpty() ? null : pictures.get(0)).into(b.avatar);
        b.getRoot().setOnClickListener(v -> open(id, user));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    private void open(String id, UserBase user) {
        // The unread mark is cleared even when no chat opens below.
        clearLister.ClickClear(id);
        if (user.getHx_username() == null) {
            return;  // the backend does not know this chat user
        }
        Intent intent = new Intent(fragment.requireContext(), ChatActivity.class);
        intent.putExtra("userBase", user);
        // the backend names its robots' chat users "root<id>"
        intent.putExtra("type", user.getHx_username().startsWith("root") ? "root" : "user");
        // The user id goes on as a string.
        intent.putExtra("id", String.valueOf(user.getId()));
        fragment.startActivity(intent);
    }

    private static String preview(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[Photo]";
            case VOICE:
                return "[Voice]";
            case VIDEO:
                return "[Video]";
            case LOCATION:
                return "[Location]";
            // Every other type, custom ones included, shows as [Gift].
            default:
                return "[Gift]";
        }
    }
}
