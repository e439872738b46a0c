// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMMessage: one message of the in-process chat
// (see EMChatManager). A new message is from the logged-in user; setFrom names another sender, which is how a
// test sends as another user.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, CUSTOM }

    public enum ChatType { Chat }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    final Type type;
    final String msgId;
    final long msgTime;
    String from;
    String to;
    ChatType chatType = ChatType.Chat;
    EMMessageBody body;
    EMCallBack callback;
    /** A receiver's copy: it belongs to the receiver, in the conversation with the sender. */
    boolean received;
    /** A receiver's copy not yet marked read. */
    boolean unread;

    private EMMessage(Type type, String msgId, long msgTime) {
        this.type = type;
        this.msgId = msgId;
        this.msgTime = msgTime;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage(type, String.valueOf(NEXT_ID.incrementAndGet()), System.currentTimeMillis());
        message.from = EMClient.getInstance().currentUser;
        message.to = to;
        message.body = body;
        return message;
    }

    public static EMMessage createSendMessage(Type type) {
        return create(type, null, null);
    }

    public static EMMessage createTextSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(filePath), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return create(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return create(Type.VIDEO, new EMVideoMessageBody(videoPath, thumbPath, timeLength), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return create(Type.LOCATION, new EMLocationMessageBody(latitude, longitude, address), to);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /** The user whose store holds this message object. */
    String owner() {
        return received ? to : from;
    }

    /** The other user of the conversation this message object belongs to. */
    String peer() {
        return received ? from : to;
    }

    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type, msgId, msgTime);
        copy.from = from;
        copy.to = to;
        copy.chatType = chatType;
        copy.body = body;
        copy.received = true;
        copy.unread = true;
        return copy;
    }
}
