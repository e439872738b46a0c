// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMCallBack: the outcome of a login, a send or a delete.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
