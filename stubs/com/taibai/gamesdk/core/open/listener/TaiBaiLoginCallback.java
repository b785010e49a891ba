// Stand-in for the channel SDK's sign-in listener.
package com.taibai.gamesdk.core.open.listener;

public interface TaiBaiLoginCallback<T> {
    void onLoginSuccess(T userInfo);

    void onLoginFail(int code, String msg);

    void onLogoutSuccess();

    void onLogoutFail(int code, String msg);
}
