// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMFetchMessageOption: how a history fetch runs.
package com.hyphenate.chat;

public class EMFetchMessageOption {
    boolean isSave;

    public EMFetchMessageOption() {
    }

    /** Whether the fetched messages are also kept in the local conversation. */
    public void setIsSave(boolean isSave) {
        this.isSave = isSave;
    }
}
