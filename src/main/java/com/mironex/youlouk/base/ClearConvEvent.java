package com.mironex.youlouk.base;

/** EventBus event: the chat with this conversation has been left, its unread mark goes. */
public class ClearConvEvent {
    /**
     * Final, so every subscriber sees the id given when the event was posted.
     */
    public final String conversationId;

    public ClearConvEvent(String conversationId) {
        this.conversationId = conversationId;
    }
}
