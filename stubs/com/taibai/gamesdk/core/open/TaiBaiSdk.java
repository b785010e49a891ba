// Stand-in for the channel SDK (sign-in, billing, role reports, exit), which is not rebuilt here.
// It signs in a local guest, answers every payment as unpaid, logs role reports under the tag
// "TaiBaiSdk" and asks the exit question in a plain dialog. The lifecycle calls do nothing but keep
// the activity that the dialog and the guest's id need.
package com.taibai.gamesdk.core.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.taibai.gamesdk.core.open.entity.TaiBaiPayInfo;
import com.taibai.gamesdk.core.open.entity.TaiBaiRoleInfo;
import com.taibai.gamesdk.core.open.entity.TaiBaiUserInfo;
import com.taibai.gamesdk.core.open.listener.TaiBaiCallback;
import com.taibai.gamesdk.core.open.listener.TaiBaiExitCallback;
import com.taibai.gamesdk.core.open.listener.TaiBaiLoginCallback;

import java.util.UUID;

public class TaiBaiSdk {
    public static final String TAG = "TaiBaiSdk";
    public static final int CODE_UNPAID = 1;

    private static final TaiBaiSdk sInstance = new TaiBaiSdk();

    private final Sdk mSdk = new Sdk();
    private final ActivityLifecycle mLifecycle = new ActivityLifecycle();
    private Activity mActivity;

    public static TaiBaiSdk getInstance() {
        return sInstance;
    }

    public Sdk getSdk() {
        return mSdk;
    }

    public ActivityLifecycle getActivityLifecycle() {
        return mLifecycle;
    }

    public class Sdk {
        private TaiBaiLoginCallback<TaiBaiUserInfo> mLoginCallback;
        private String mToken;

        public void sdkInit(Activity activity, TaiBaiCallback<String> callback) {
            Log.i(TAG, "sdkInit");
            callback.onSuccess("init ok");
        }

        public void sdkLogin(TaiBaiLoginCallback<TaiBaiUserInfo> callback) {
            mLoginCallback = callback;
            mToken = UUID.randomUUID().toString().replace("-", "");
            callback.onLoginSuccess(new TaiBaiUserInfo(guestId(), "guest", mToken));
        }

        public void sdkLogout() {
            Log.i(TAG, "sdkLogout");
            if (mToken != null) {
                mToken = null;
                mLoginCallback.onLogoutSuccess();
            }
        }

        public void sdkPay(TaiBaiPayInfo payInfo, TaiBaiCallback<Void> callback) {
            Log.i(TAG, "sdkPay " + payInfo);
            callback.onFail(CODE_UNPAID, "unpaid");
        }

        public void sdkReportRoleInfo(TaiBaiRoleInfo roleInfo) {
            Log.i(TAG, "sdkReportRoleInfo " + roleInfo);
        }

        public void sdkExitGame(TaiBaiExitCallback callback) {
            new AlertDialog.Builder(mActivity)
                    .setMessage("确定退出游戏？")
                    .setCancelable(false)
                    .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                    .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                    .show();
        }

        // The guest's id is made once and kept for the install.
        private String guestId() {
            SharedPreferences prefs = mActivity.getSharedPreferences("taibai_guest", Activity.MODE_PRIVATE);
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uid", uid).apply();
            }
            return uid;
        }
    }

    public class ActivityLifecycle {
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            mActivity = activity;
        }

        public void onStart() {
        }

        public void onRestart() {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onStop() {
        }

        public void onDestroy() {
        }

        public void onNewIntent(Intent intent) {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
