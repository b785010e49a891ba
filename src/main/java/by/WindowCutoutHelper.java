/*
 * Sets a window's display-cutout layout mode by writing the given mode directly into the passed
 * LayoutParams.
 */
package by;

import android.annotation.TargetApi;
import android.view.WindowManager;

/**
 * 设置窗口的刘海屏显示模式（API 28+）。
 */
public final class WindowCutoutHelper {
    private WindowCutoutHelper() {
    }

    @TargetApi(28)
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
