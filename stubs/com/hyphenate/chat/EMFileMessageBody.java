// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMFileMessageBody: a message body with a file.
// There is no file server: the chat is in one process, so "uploading" gives the file's own address as the
// remote URL (a content:// or other URI stays as it is, a plain path becomes a file:// URI).
package com.hyphenate.chat;

import android.net.Uri;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    final String localUrl;
    private String remoteUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    void upload() {
        if (localUrl != null) {
            remoteUrl = Uri.parse(localUrl).getScheme() != null ? localUrl : Uri.fromFile(new File(localUrl)).toString();
        }
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
