package app.emoji.ui

import android.view.View
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.internal.EmojiImageView

// Forwards a long click on an emoji image to the image view's long-click listener, along with the emoji's variants.
internal class EmojiLongClickListener(
    val imageView: EmojiImageView,
    val emoji: Emoji,
    val variants: List<Emoji>,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        imageView.longClickListener?.onEmojiLongClick(imageView, emoji, variants)
        // Returns true even when no listener is set, so the long click is always consumed.
        return true
    }
}
