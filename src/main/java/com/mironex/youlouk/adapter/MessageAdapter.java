package com.mironex.youlouk.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.mironex.youlouk.R;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ItemMessageBinding;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The messages of one chat, oldest first: the signed-in user's (me) on the right, the other
 * user's on the left. A tap on a voice message plays it.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    public List<EMMessage> messages;
    private final UserBase other;
    private final UserBase me;

    public MessageAdapter(List<EMMessage> messages, UserBase other, UserBase me) {
        this.messages = messages;
        this.other = other;
        this.me = me;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ItemMessageBinding binding;

        Holder(ItemMessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemMessageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EMMessage message = messages.get(position);
        ItemMessageBinding b = holder.binding;
        Context context = b.getRoot().getContext();
        // The sender is decided by chat username, so me must have a chat username.
        boolean mine = me.getHx_username().equals(message.getFrom());
        // RTL mirrors the row, so the signed-in user's messages sit on the right using the same
        // layout.
        b.getRoot().setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        b.bubble.setBackgroundResource(mine ? R.color.chat_bubble_sent : R.color.chat_bubble_received);
        int textColor = ContextCompat.getColor(context, mine ? android.R.color.white : R.color.chat_text_dark);
        b.text.setTextColor(textColor);
        b.caption.setTextColor(textColor);
        List<String> pictures = (mine ? me : other).getProfilePictures();
        load(b.avatar, pictures == null || pictures.isEmpty() ? null : pictures.get(0));
        // Every part is hidden and the tap removed first because holders are reused; each case
        // below then shows only what its type needs.
        b.text.setVisibility(View.GONE);
        b.image.setVisibility(View.GONE);
        b.caption.setVisibility(View.GONE);
        b.bubble.setOnClickListener(null);
        switch (message.getType()) {
            case TXT:
                show(b.text, ((EMTextMessageBody) message.getBody()).getMessage());
                break;
            case IMAGE:
                b.image.setVisibility(View.VISIBLE);
                // This loads the remote URL once the file is uploaded, else the local file.
                load(b.image, url((EMFileMessageBody) message.getBody()));
                break;
            case VOICE:
                EMVoiceMessageBody voice = (EMVoiceMessageBody) message.getBody();
                // The caption reads e.g. Voice 7" for a length of 7.
                show(b.caption, "Voice " + voice.getLength() + "\"");
                b.bubble.setOnClickListener(v -> play(context, url(voice)));
                break;
            case VIDEO:
                b.image.setVisibility(View.VISIBLE);
                // Only the local thumbnail is loaded for a video.
                load(b.image, ((EMVideoMessageBody) message.getBody()).getLocalThumb());
                show(b.caption, "Video");
                break;
            case LOCATION:
                EMLocationMessageBody location = (EMLocationMessageBody) message.getBody();
                show(b.caption, "Location: " + location.getAddress());
                show(b.text, location.getLatitude() + ", " + location.getLongitude());
                break;
            case CUSTOM:
                EMCustomMessageBody custom = (EMCustomMessageBody) message.getBody();
                // Custom messages of any other event leave the bubble empty.
                if ("gift".equals(custom.event())) {
                    Map<String, String> params = custom.getParams();
                    b.image.setVisibility(View.VISIBLE);
                    load(b.image, params.get("imageUrl"));
                    // A missing parameter prints as "null".
                    show(b.caption, "Gift: " + params.get("name") + " x" + params.get("count"));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private static void show(TextView view, String text) {
        view.setVisibility(View.VISIBLE);
        view.setText(text);
    }

    private static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /** The uploaded file, or the local one before the upload. */
    private static String url(EMFileMessageBody body) {
        return body.getRemoteUrl() != null ? body.getRemoteUrl() : body.getLocalUrl();
    }

    private static void play(Context context, String url) {
        // Each tap makes its own player, so two taps play at once.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(url));
            // The player is released when playback ends, so finished players do not pile up.
            player.setOnCompletionListener(MediaPlayer::release);
            // prepare() returns only once the source is ready, on the calling thread.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("MessageAdapter", "play: " + e);
            // The player is released on failure too, since no completion will come.
            player.release();
        }
    }
}
