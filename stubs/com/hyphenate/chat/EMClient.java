// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMClient: the logged-in chat user and the chat
// manager. There is no chat server: the chat runs in this process (see EMChatManager), and every result
// comes back later on the main thread, as from a server.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    /** The logged-in user name, or null. */
    String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Logs the user in (in place of any other). There are no accounts: any non-empty user name logs in, and
     * the password is not checked.
     */
    public void login(String username, String password, EMCallBack callback) {
        post(() -> {
            if (username == null || username.isEmpty()) {
                if (callback != null) {
                    callback.onError(EMChatManager.INVALID_USER_NAME, "invalid user name");
                }
                return;
            }
            currentUser = username;
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
