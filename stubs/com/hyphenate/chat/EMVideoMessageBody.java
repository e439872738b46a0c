// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMVideoMessageBody: the video of a video message.
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {
    final String localThumb;
    final int length;

    EMVideoMessageBody(String localUrl, String localThumb, int length) {
        super(localUrl);
        this.localThumb = localThumb;
        this.length = length;
    }

    public String getLocalThumb() {
        return localThumb;
    }
}
