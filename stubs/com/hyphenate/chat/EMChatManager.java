// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMChatManager: an in-process chat for every user
// of this process. Each user has local conversations (what the device keeps) and server conversations (the
// history that asyncFetchHistoryMessages pages through). A sent message goes into the sender's local
// conversation at once; then, on the main thread, it is "uploaded", stored in both users' histories, its
// receiver's copy goes into the receiver's local conversation as unread, its status callback gets
// onSuccess, and, when the receiver is the logged-in user, the message listeners get that copy.
// A test sends as another user with EMMessage.setFrom(otherUser) on a message to the logged-in user.
// Like its callers, it is used from the main thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    static final int INVALID_USER_NAME = 101;
    static final int USER_NOT_LOGIN = 201;
    static final int NO_RECEIVER = 500;

    private final Map<String, Map<String, EMConversation>> local = new HashMap<>();
    private final Map<String, Map<String, EMConversation>> server = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private static String me() {
        return EMClient.getInstance().currentUser;
    }

    private static boolean isMe(String user) {
        return user != null && user.equals(me());
    }

    private Map<String, EMConversation> conversations(Map<String, Map<String, EMConversation>> store, String user) {
        return store.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    /** The user's conversation with peer in the store, made when missing. */
    private EMConversation conversation(Map<String, Map<String, EMConversation>> store, String user, String peer) {
        Map<String, EMConversation> conversations = conversations(store, user);
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
            if (store == local && isMe(user)) {
                EMClient.post(() -> {
                    for (EMConversationListener listener : conversationListeners) {
                        listener.onConversationUpdate();
                    }
                });
            }
        }
        return conversation;
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    /** The logged-in user's local conversation with id (a user name), or null. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                          boolean createIfNotExists) {
        String me = me();
        if (me == null || id == null) {
            return null;
        }
        return createIfNotExists ? conversation(local, me, id) : conversations(local, me).get(id);
    }

    public Map<String, EMConversation> getAllConversations() {
        String me = me();
        return me == null ? new HashMap<>() : new HashMap<>(conversations(local, me));
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    public void removeConversationListener(EMConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /** Keeps the message in its owner's local conversation (once per message id). */
    public void saveMessage(EMMessage message) {
        conversation(local, message.owner(), message.peer()).add(message);
    }

    public void sendMessage(EMMessage message) {
        String from = message.from;
        String to = message.to;
        if (from == null || to == null) {
            EMClient.post(() -> {
                if (message.callback != null) {
                    message.callback.onError(from == null ? USER_NOT_LOGIN : NO_RECEIVER,
                            from == null ? "not logged in" : "no receiver");
                }
            });
            return;
        }
        saveMessage(message);
        // Callbacks and listeners run on the main thread here, while the SDK calls them on its own
        // worker threads.
        EMClient.post(() -> {
            if (message.body instanceof EMFileMessageBody) {
                ((EMFileMessageBody) message.body).upload();
                if (message.callback != null) {
                    message.callback.onProgress(100, null);
                }
            }
            EMMessage copy = message.receivedCopy();
            conversation(server, from, to).add(message);
            conversation(server, to, from).add(copy);
            saveMessage(copy);
            if (message.callback != null) {
                message.callback.onSuccess();
            }
            if (isMe(to)) {
                List<EMMessage> messages = new ArrayList<>(Collections.singletonList(copy));
                for (EMMessageListener listener : messageListeners) {
                    listener.onMessageReceived(messages);
                }
            }
        });
    }

    /** Tells the other user of the conversation that the logged-in user has read it. */
    public void ackConversationRead(String conversationId) throws HyphenateException {
        String me = me();
        if (me == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "not logged in");
        }
        EMClient.post(() -> {
            if (isMe(conversationId)) {
                for (EMConversationListener listener : conversationListeners) {
                    listener.onConversationRead(me, conversationId);
                }
            }
        });
    }

    /**
     * Deletes the logged-in user's server conversation with conversationId and its history (whatever
     * isDeleteServerMessages says; the callers pass true), and, as the SDK does, the local conversation
     * and its messages on this device.
     */
    public void deleteConversationFromServer(String conversationId, EMConversation.EMConversationType type,
                                             boolean isDeleteServerMessages, EMCallBack callback) {
        String me = me();
        EMClient.post(() -> {
            if (me == null) {
                callback.onError(USER_NOT_LOGIN, "not logged in");
                return;
            }
            conversations(server, me).remove(conversationId);
            conversations(local, me).remove(conversationId);
            callback.onSuccess();
        });
    }

    /**
     * Pages the logged-in user's history with conversationId, newest page first: each page holds up to
     * pageSize messages older than cursor ("" = the newest), oldest first, and the cursor of the next page
     * ("" after the oldest). With option.setIsSave(true) the messages are also kept in the local conversation.
     */
    public void asyncFetchHistoryMessages(String conversationId, EMConversation.EMConversationType type,
                                          int pageSize, String cursor, EMFetchMessageOption option,
                                          EMValueCallBack<EMCursorResult<EMMessage>> callback) {
        String me = me();
        EMClient.post(() -> {
            if (me == null) {
                callback.onError(USER_NOT_LOGIN, "not logged in");
                return;
            }
            EMConversation history = conversations(server, me).get(conversationId);
            List<EMMessage> page = new ArrayList<>();
            String next = "";
            if (history != null) {
                page.addAll(history.page(cursor, pageSize));
                if (!page.isEmpty() && history.indexOf(page.get(0).msgId) > 0) {
                    next = page.get(0).msgId;
                }
            }
            if (option != null && option.isSave) {
                for (EMMessage message : page) {
                    saveMessage(message);
                }
            }
            callback.onSuccess(new EMCursorResult<>(page, next));
        });
    }

    /**
     * Pages the logged-in user's server conversations, the latest message first: up to limit after the
     * conversation id cursor ("" = from the start), and the cursor of the next page ("" after the last).
     */
    public void asyncFetchConversationsFromServer(int limit, String cursor,
                                                  EMValueCallBack<EMCursorResult<EMConversation>> callback) {
        String me = me();
        EMClient.post(() -> {
            if (me == null) {
                callback.onError(USER_NOT_LOGIN, "not logged in");
                return;
            }
            List<EMConversation> all = new ArrayList<>(conversations(server, me).values());
            all.removeIf(conversation -> conversation.getLastMessage() == null);
            Collections.sort(all, (a, b) -> Long.compare(b.getLastMessage().msgTime, a.getLastMessage().msgTime));
            int start = 0;
            for (int i = 0; cursor != null && !cursor.isEmpty() && i < all.size(); i++) {
                if (all.get(i).conversationId().equals(cursor)) {
                    start = i + 1;
                }
            }
            int end = Math.min(all.size(), start + limit);
            List<EMConversation> page = new ArrayList<>(all.subList(start, end));
            String next = page.isEmpty() || end == all.size() ? "" : page.get(page.size() - 1).conversationId();
            callback.onSuccess(new EMCursorResult<>(page, next));
        });
    }
}
