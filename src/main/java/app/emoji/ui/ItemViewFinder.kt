package app.emoji.ui

import android.view.View
import android.widget.TextView
import com.vanniktech.emoji.EmojiTextView
import com.vanniktech.emoji.R
import com.vanniktech.emoji.internal.EmojiViewHolder
import kotlin.jvm.functions.Function0

// Finds a child view of the holder's item view; kind 0 selects the emoji text view, anything else the text view.
internal class ItemViewFinder(
    val holder: EmojiViewHolder,
    val kind: Int
) : Function0<View?> {
    /**
     * Any kind other than 0, including negative values, selects the text view; a missing child
     * gives null instead of throwing.
     */
    override fun invoke(): View? = when(kind) {
        0 -> holder.itemView.findViewById<EmojiTextView>(R.id.textView)
        else -> holder.itemView.findViewById<TextView>(R.id.shortCodes)
    }
}
