// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMConversationListener: changes of the logged-in user's
// conversation list, and read acks from the other side.
package com.hyphenate;

public interface EMConversationListener {
    void onConversationUpdate();

    void onConversationRead(String from, String to);
}
