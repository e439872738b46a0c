// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMVoiceMessageBody: the recording of a voice message.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    final int length;

    EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
