// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMMessageListener: messages that reach the logged-in user.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
