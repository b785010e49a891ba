// Stand-in for the channel SDK's exit listener.
package com.taibai.gamesdk.core.open.listener;

public interface TaiBaiExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
