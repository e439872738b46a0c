package com.mironex.youlouk;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.Tags;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.base.VideoInfo;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.util.List;
import java.util.UUID;

/**
 * The application: it signs this device's user in and holds what the screens share. The screens
 * reach it under several names (instance, shared, session, globalData, userState) and read each
 * value under several names; every name of a value is the same object, so what one screen sets the
 * others read.
 */
public class App extends Application {
    public static App instance;
    public static App shared;
    public static App session;
    public static App globalData;
    public static App userState;

    public final MutableLiveData<String> token = new MutableLiveData<>();
    /**
     * tokenLiveData and tokenData are the same MutableLiveData as token, not copies, so a setValue
     * through any name reaches the observers of all three.
     */
    public final MutableLiveData<String> tokenLiveData = token;
    public final MutableLiveData<String> tokenData = token;

    public final MutableLiveData<UserBase> userInfo = new MutableLiveData<>();
    public final MutableLiveData<UserBase> userLiveData = userInfo;

    /** The signed-in user's gold balance, following the user. */
    public final LiveData<Integer> gold = Transformations.map(userInfo, UserBase::getGold_balance);
    /**
     * These are other names for gold, and like it they change only through userInfo.
     */
    public final LiveData<Integer> countData = gold;
    public final LiveData<Integer> countLiveData = gold;

    public final MutableLiveData<List<Tags>> tags = new MutableLiveData<>();
    public final MutableLiveData<List<Tags>> tagsLiveData = tags;

    /** The short dramas the feed has loaded. */
    public final MutableLiveData<List<VideoInfo>> videoListData = new MutableLiveData<>();
    public final MutableLiveData<List<VideoInfo>> allVideos = videoListData;
    public final MutableLiveData<List<VideoInfo>> videoInfos = videoListData;
    public final MutableLiveData<List<VideoInfo>> videoList = videoListData;

    /** Open system pickers, counted by the screens that start them. */
    public int pickerOpenCount;
    /**
     * Unlike the LiveData aliases above, these are three separate ints, so changing one leaves the
     * others as they were.
     */
    public int pickerLaunchCount;
    public int externalActivityCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // All five names are set before sign-in starts, so anything reading App.instance during
        // the rest of startup finds this object.
        instance = shared = session = globalData = userState = this;
        EmojiManager.install(new GoogleEmojiProvider());
        signIn();
    }

    /** Signs this device's user in with a new token (at start and after a logout): the user, its tags and the chat. */
    public void signIn() {
        new RegisterExample().DeviceLogin(deviceId(), new RegisterExample.DeviceLoginLister() {
            @Override
            public void onLogin(String newToken, UserBase user) {
                // The token is set before the user because setValue notifies active observers at
                // once, so an observer of userInfo that reads token gets the new one.
                token.setValue(newToken);
                userInfo.setValue(user);
                // The new token is passed on here rather than read back from the field.
                loadTags(newToken);
                // the chat signs in as the same user
                EMClient.getInstance().login(user.getHx_username(), newToken, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String error) {
                        // A failed chat login is only logged, and the backend sign-in above stays
                        // in place.
                        Log.e("App", "chat login: " + error);
                    }
                });
            }

            @Override
            public void onError(String s) {
                // On failure nothing is set, so token and userInfo keep the values they had.
                Log.e("App", "DeviceLogin: " + s);
            }
        });
    }

    /** Fetches the signed-in user again, e.g. after its gold has changed. */
    public void refreshUser() {
        // This uses the token held at call time, which is still null until DeviceLogin has
        // answered.
        new RegisterExample().GetMe(token.getValue(), new RegisterExample.GetMeImageLister() {
            @Override
            public void ReturnToKen(UserBase userBase) {
                userInfo.setValue(userBase);
            }

            @Override
            public void Err(String s) {
                Log.e("App", "GetMe: " + s);
            }
        });
    }

    private void loadTags(String token) {
        new RegisterExample().GetUserTags(token, new RegisterExample.GetUserTagsListener() {
            @Override
            public void GetTags(List<Tags> list) {
                tags.setValue(list);
            }

            @Override
            public void Err(String s) {
                Log.e("App", "GetUserTags: " + s);
            }
        });
    }

    /** A random id made on the first start and kept, so the backend knows this device again. */
    private String deviceId() {
        SharedPreferences prefs = getSharedPreferences("device", MODE_PRIVATE);
        // apply() writes in the background but updates the in-memory prefs at once, so a second
        // call in the same process returns the same id. Clearing the app's data makes a new id,
        // which the backend sees as a new device.
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
