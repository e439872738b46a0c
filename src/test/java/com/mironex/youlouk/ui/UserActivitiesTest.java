package com.mironex.youlouk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mironex.youlouk.App;
import com.mironex.youlouk.Backend;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.UserBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserActivitiesTest {

    /**
     * The id goes as a string extra, and the name feeds the screen's title.
     */
    private static UserActivities open(UserBase user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivities.class)
                .putExtra("id", String.valueOf(user.getId())).putExtra("name", user.getUsername());
        return Robolectric.buildActivity(UserActivities.class, intent).setup().get();
    }

    @Test
    public void aUsersPostsListAndOpenOneInDetail() {
        Backend.await(() -> App.instance.token.getValue() != null);
        UserBase me = App.instance.userInfo.getValue();
        String photo = Backend.server.baseUrl() + "files/post.jpg";
        // One post with two photos is created and awaited before the list opens.
        Backend.result(RegisterExample.ReleaseActivitiesLister.class,
                (r, l) -> r.ReleaseActivities("Sunny day", List.of(photo, photo), App.instance.token.getValue(), l));

        UserActivities list = open(me);
        // The title uses a typographic apostrophe (’), not '.
        assertEquals(me.getUsername() + "’s Activities", ((TextView) list.findViewById(R.id.title)).getText().toString());
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The adapter is set, and the first row is bound, only after the posts arrive.
        Backend.await(() -> recycler.getAdapter() != null && recycler.findViewHolderForAdapterPosition(0) != null);
        // A count of 1 holds only if the signed-in user had no posts before this one.
        assertEquals(1, recycler.getAdapter().getItemCount());
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PostInformationActivity.class.getName(), detail.getComponent().getClassName());

        // The detail screen is built from the very intent the list started, so it gets the list's
        // extras.
        PostInformationActivity post = Robolectric.buildActivity(PostInformationActivity.class, detail).setup().get();
        assertEquals("Sunny day", ((TextView) post.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(me.getUsername(), ((TextView) post.findViewById(R.id.tvUsername)).getText().toString());
        // Both photos of the post are shown.
        assertEquals(2, ((RecyclerView) post.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());
        post.findViewById(R.id.ivBack).performClick();
        assertTrue(post.isFinishing());
    }

    @Test
    public void aUserWithoutPostsShowsTheEmptyImage() {
        Backend.await(() -> App.instance.token.getValue() != null);
        UserActivities list = open(App.instance.userInfo.getValue());
        // With no posts, the empty image shows and the list is hidden.
        Backend.await(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.recycler).getVisibility());
    }
}
