/*
 * Holds the Activity it is given and adds no methods of its own.
 */
package by;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * 交给引擎的运行时代理，持有游戏所在的 Activity。
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }
}
