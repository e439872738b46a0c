package app.emoji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.mironex.youlouk.R;
import com.vanniktech.emoji.Emoji;
import com.vanniktech.emoji.EmojiCategory;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.vanniktech.emoji.internal.EmojiImageView;
import com.vanniktech.emoji.internal.EmojiViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test here builds emoji views or holders, which need an installed provider, so one is
     * installed before each test.
     */
    @Before public void installProvider() {
        EmojiManager.install(new GoogleEmojiProvider());
    }

    /**
     * Returns the first emoji, in category order, that has variants. It fails the test if the
     * provider has none, so the long-click checks never run with an empty variant list.
     */
    private static Emoji emojiWithVariants() {
        for (EmojiCategory category : new GoogleEmojiProvider().getCategories())
            for (Emoji emoji : category.getEmojis())
                if (!emoji.getVariants().isEmpty()) return emoji;
        throw new AssertionError("no emoji with variants");
    }

    @Test public void longClickHandsEmojiAndVariantsToTheListenerAndIsConsumed() {
        Emoji emoji = emojiWithVariants();
        EmojiImageView view = new EmojiImageView(context);
        List<Object[]> calls = new ArrayList<>();
        view.setLongClickListener$emoji_release((v, e, variants) -> calls.add(new Object[] {v, e, variants}));
        // The click must be consumed (true), and the listener must get the very same view, emoji
        // and variants list, as checked with assertSame.
        assertTrue(new EmojiLongClickListener(view, emoji, emoji.getVariants()).onLongClick(view));
        assertEquals(1, calls.size());
        assertSame(view, calls.get(0)[0]);
        assertSame(emoji, calls.get(0)[1]);
        assertSame(emoji.getVariants(), calls.get(0)[2]);

        // A view with no listener set must still report the long click as consumed rather than
        // throw.
        EmojiImageView bare = new EmojiImageView(context);
        assertNull(bare.getLongClickListener$emoji_release());
        assertTrue(new EmojiLongClickListener(bare, emoji, emoji.getVariants()).onLongClick(bare));
    }

    @Test public void itemViewFinderFindsTheSearchRowViews() {
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(context, R.style.Theme_Youlouk));
        EmojiViewHolder holder = new EmojiViewHolder(parent);  // the library's own search-item layout
        // Index 0 gives the text view, and 1 or any other index, even a negative one, gives the
        // short-codes view.
        assertSame(holder.getTextView(), new ItemViewFinder(holder, 0).invoke());
        assertSame(holder.getShortCodes(), new ItemViewFinder(holder, 1).invoke());
        assertSame(holder.getShortCodes(), new ItemViewFinder(holder, -7).invoke());
    }
}
