package com.mironex.youlouk.api;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mironex.youlouk.App;
import com.mironex.youlouk.base.UserBase;

import java.util.List;

/** The user list: the first page of the users the saved filters let through, loaded when the token arrives. */
public class UserRepository {
    private static UserRepository instance;

    private final App app;
    private final MutableLiveData<List<UserBase>> users = new MutableLiveData<>();
    private final MutableLiveData<Boolean> empty = new MutableLiveData<>(false);

    /** One per App, i.e. per signed-in run of the app. */
    public static UserRepository get() {
        // Rebuilt when App.instance changes, so a new App gets a repository bound to its own
        // token.
        if (instance == null || instance.app != App.instance) {
            instance = new UserRepository(App.instance);
        }
        return instance;
    }

    private UserRepository(App app) {
        this.app = app;
        // observeForever has no lifecycle owner, so this stays registered for the repository's
        // life and must be called on the main thread. Every token value triggers a fetch.
        app.token.observeForever(token -> fetchUsers());
    }

    public LiveData<List<UserBase>> observeUsers() {
        return users;
    }

    public LiveData<Boolean> observeEmpty() {
        return empty;
    }

    public void fetchUsers() {
        new RegisterExample().GetListUsers(1, app.token.getValue(), new RegisterExample.GetListUsersListener() {
            @Override
            public void onSuccess(List<UserBase> list) {
                // setValue must run on the main thread.
                users.setValue(list);
                empty.setValue(list.isEmpty());
            }

            @Override
            public void onError(String s) {
                // Errors are only logged, and users and empty keep their previous values.
                Log.e("UserRepository", "GetListUsers: " + s);
            }
        });
    }
}
