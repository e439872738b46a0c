// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMValueCallBack: the outcome of a fetch.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
