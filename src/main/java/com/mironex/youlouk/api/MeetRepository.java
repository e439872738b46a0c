package com.mironex.youlouk.api;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mironex.youlouk.App;
import com.mironex.youlouk.base.UserBase;

import java.util.List;

/**
 * The meet deck: pages of the users not yet liked or skipped, each after the last one of the page
 * before (last_id). The first page loads when the token arrives.
 */
public class MeetRepository {
    private static MeetRepository instance;

    private final App app;
    private final MutableLiveData<List<UserBase>> meets = new MutableLiveData<>();
    private String lastId = "";

    /** One per App, i.e. per signed-in run of the app. */
    public static MeetRepository getInstance() {
        // A new App instance means a new run, so the deck and its token observer are built again.
        if (instance == null || instance.app != App.instance) {
            instance = new MeetRepository(App.instance);
        }
        return instance;
    }

    private MeetRepository(App app) {
        this.app = app;
        // observeForever delivers a token that is already set at once. Each new token restarts
        // from the first page.
        app.token.observeForever(token -> {
            lastId = "";
            fetchMeets();
        });
    }

    public LiveData<List<UserBase>> observeMeets() {
        return meets;
    }

    public void fetchMeets() {
        // Captured so that the end check uses the id this request was sent with, even if lastId
        // has moved meanwhile.
        String after = lastId;
        new RegisterExample().GetListMeets(after, app.token.getValue(), new RegisterExample.GetListMeetsListener() {
            @Override
            public void onSuccess(List<UserBase> users, String newLastId) {
                // An empty first page (after is empty) is shown as empty and does not start over.
                if (users.isEmpty() && !after.isEmpty()) {
                    // past the end: start over, where the users passed over (or kept out by older filters) wait
                    lastId = "";
                    fetchMeets();
                    return;
                }
                lastId = newLastId;
                meets.setValue(users);
            }

            @Override
            public void onError(String s) {
                // lastId is left as it was, so the next fetch asks for the same page again.
                Log.e("MeetRepository", "GetListMeets: " + s);
            }
        });
    }
}
