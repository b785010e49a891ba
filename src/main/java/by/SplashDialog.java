/*
 * Builds a full-screen dialog on a black background with a tip line above a percentage line, both
 * gathered at the bottom centre. The public methods are thin wrappers that show or dismiss the
 * dialog, or change the colour, text or visibility of the layout and its two TextViews. As with
 * any Android view, they belong on the main thread.
 */
package by;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 游戏加载时盖在引擎画面上的全屏闪屏：背景色、一条提示语和加载百分比。
 */
public class SplashDialog extends Dialog {

    private final LinearLayout mLayout;
    private final TextView mTipsView;
    private final TextView mPercentView;
    private final Random mRandom = new Random();

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The back key doesn't close it, so it stays up until code dismisses it.
        setCancelable(false);

        mLayout = new LinearLayout(activity);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mLayout.setBackgroundColor(Color.BLACK);

        mTipsView = new TextView(activity);
        mPercentView = new TextView(activity);
        mPercentView.setText("0%");
        mLayout.addView(mTipsView);
        mLayout.addView(mPercentView);
        // Runs only after both TextViews exist, because it colours both; the default is white text
        // on black.
        setFontColor(Color.WHITE);

        setContentView(mLayout);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        dismiss();
    }

    public void setFontColor(int color) {
        mTipsView.setTextColor(color);
        mPercentView.setTextColor(color);
    }

    //从给出的提示语中随机显示一条
    public void setTips(String[] tips) {
        // An empty array keeps the current tip and never reaches nextInt(0), which would throw; a
        // null array throws NullPointerException here. With three tips, nextInt(3) picks index 0,
        // 1 or 2 with equal odds.
        if (tips.length > 0) {
            mTipsView.setText(tips[mRandom.nextInt(tips.length)]);
        }
    }

    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        // No range check is made: 42 shows as "42%", and 150 or -1 show exactly as given.
        mPercentView.setText(percent + "%");
    }

    public void showTextInfo(boolean bShow) {
        // GONE rather than INVISIBLE, so hidden lines take no room in the layout.
        int visibility = bShow ? View.VISIBLE : View.GONE;
        mTipsView.setVisibility(visibility);
        mPercentView.setVisibility(visibility);
    }
}
