// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMImageMessageBody: the image of an image message.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }
}
