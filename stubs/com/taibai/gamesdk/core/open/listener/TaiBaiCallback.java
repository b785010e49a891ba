// Stand-in for the channel SDK's result listener.
package com.taibai.gamesdk.core.open.listener;

public interface TaiBaiCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
