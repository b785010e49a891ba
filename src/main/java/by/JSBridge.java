/*
 * Exposes static entry points that a script layer calls to drive the splash dialog, hand account,
 * payment and role events to MainActivity, and collect a device-information JSON string. Each
 * splash or activity action is wrapped in a Runnable and posted to m_Handler, so the caller
 * returns at once and the work runs later on the UI thread in posting order. The device probes
 * read mMainActivity directly and fall back to "unknown", 0 or "no_permission" when it is null or
 * a probe throws. getSDKInfo gathers them into one JSON object, and mMainActivity must be assigned
 * before any posted activity call runs.
 */
package by;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread, one at a time, in
     * the order it was posted.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Starts null and is not assigned in this class; while it stays null, every device probe
     * returns its fallback value.
     */
    public static MainActivity mMainActivity = null;

    public static String TAG = "JSBridge";

    public static void hideSplash()
    {
        // mSplashDialog is read when the Runnable runs, not when hideSplash is called, so the
        // dialog only has to exist by then.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });

    }

    public static void setFontColor(String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // A string Color.parseColor rejects is caught here and leaves the colour as it was.
                try {
                    MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A JSONException at any index abandons the whole update, because setTips is never reached and
     * the dialog keeps its previous tips.
     */
    public static void setTips(JSONArray tips) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] tipsTemp = new String[tips.length()];
                    for (int i = 0; i < tips.length(); i++)
                        tipsTemp[i] = tips.getString(i);

                    MainActivity.mSplashDialog.setTips(tipsTemp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void bgColor(String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same handling as setFontColor: parseColor accepts forms such as "#RRGGBB" or
                    // "#AARRGGBB", and a string it rejects only prints a stack trace.
                    MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loading(double percent) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast truncates toward zero, so 99.9 is shown as 99 and 0.7 as 0.
                MainActivity.mSplashDialog.setPercent((int) percent);
            }
        });
    }

    public static void showTextInfo(boolean bShow) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(bShow);
            }
        });
    }


    /**
     * Unlike the posted methods, this reads the static field on the calling thread and returns its
     * current value straight away.
     */
    public static String channelName() {
        return MainActivity.channelName;
    }

    /**
     * Returns MainActivity.spackage as the channel ID, read synchronously like channelName.
     */
    public static int channelID() {
        return MainActivity.spackage;
    }

    public static void login() {
        // login returns before Login has run, so no result comes back through this method.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.Login();

            }
        });
    }

    public static void logout() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.Logout();
            }
        });
    }

    public static void pay(String info) {
        // The info string is passed to Pay exactly as received, without being parsed here.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.Pay(info);
            }
        });
    }

    public static void createRole(String info) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.CreateRole(info);
            }
        });
    }

    public static void updatePlayerInfo(String info) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.UpdatePlayerInfo(info);
            }
        });
    }

    public static void updateLevel(String info) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.UpdateLevel(info);
            }
        });
    }

    public static void exit(String info) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.Exit();
            }
        });
    }
    public static void setServerTime(String timeStr) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The time string is forwarded unchanged; any parsing happens in parseServerSTime
                // on the UI thread.
                mMainActivity.parseServerSTime(timeStr);
            }
        });
    }

    /**
     * 上报登录步骤信息
     * @param stepInfo 步骤信息
     */
    public static void reportLoginStep(String stepInfo) {
        // Only writes stepInfo to the log at info level.
        Log.i(TAG, "reportLoginStep 被调用,step:"+stepInfo);
    }

    /**
     * 上报游戏日志数据
     * @param logInfo 日志信息
     */
    public static void reportLogData(String logInfo) {
        // Only writes logInfo to the log at info level.
        Log.i(TAG, "reportLogData 被调用,info:"+logInfo);
    }

    /**
     * 获取设备相关的 SDK 信息
     * @param json_str 传入的字符串参数（未使用）
     * @return 返回 SDK 信息的 JSON 字符串
     */
    public static String getSDKInfo(String json_str) {
        Log.i(TAG, "========== getSDKInfo 被调用 ==========");

        try {
            // phone_model and model both carry Build.MODEL. isEmulator has no catch of its own, so
            // an exception it throws lands in the catch below and yields the all-default object.
            JSONObject result = new JSONObject();
            result.put("platform_sign", isEmulator()?0:1);              // 检测模拟器 (0=模拟器, 1=真机)
            result.put("cpu", getCPUInfo());                // CPU 架构
            result.put("phone_model",Build.MODEL);           // 手机型号
            result.put("device_id", getDeviceId());         // 设备ID
            result.put("model", Build.MODEL);               // 手机模型
            result.put("network_code", getNetworkOperator()); // 运营商代码 (可选)
            result.put("network_type", getNetworkType());       // 网络类型
            result.put("resolution", getScreenResolution());     // 屏幕分辨率
            result.put("os", "Android " + Build.VERSION.RELEASE); // 系统版本
            result.put("imei", getIMEI());                  // IMEI

            String jsonResult = result.toString();
            Log.i(TAG, "返回 SDK 信息: " + jsonResult);
            Log.i(TAG, "========================================");

            return jsonResult;

        } catch (Exception e) {
            Log.e(TAG, "getSDKInfo 执行失败", e);
            // The fallback has the same ten keys with empty strings and zeros, so the result has
            // one shape whether or not a probe failed.
            return buildEmptyResult();
        }
    }

    /**
     * 获取 CPU 架构信息
     */
    private static String getCPUInfo() {
        // Always returns a non-null string, because both the empty-ABI case and any exception end
        // in "unknown".
        try {
            // 优先使用 CPU_ABI
            String abi = Build.CPU_ABI;

            // 如果为空，尝试使用新的 API
            if (abi == null || abi.isEmpty()) {
                // Used only when CPU_ABI is null or empty; the first entry in SUPPORTED_ABIS is
                // the device's preferred ABI, and an empty list gives "unknown".
                if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                    abi = Build.SUPPORTED_ABIS[0];
                } else {
                    abi = "unknown";
                }
            }

            Log.d(TAG, "CPU 架构: " + abi);
            return abi;

        } catch (Exception e) {
            Log.e(TAG, "获取 CPU 信息失败", e);
            return "unknown";
        }
    }

    /**
     * 获取设备 ID（优先 AndroidId，无效则用 UUID）
     */
    private static String getDeviceId() {
        // Without an activity there is no ContentResolver to read the ID from.
        if (mMainActivity == null) {
            return "unknown";
        }

        // The Android ID is returned only when it is non-null, non-empty and not the single
        // excluded value; every other case falls through to the UUID stored in preferences.
        try {
            // 方法 1: 使用 Android ID（首选）
            String androidId = Settings.Secure.getString(
                    mMainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // 检查 AndroidId 是否有效（某些设备可能返回 9774d56d682e549c）
            if (androidId != null && !androidId.isEmpty() &&
                    !"9774d56d682e549c".equals(androidId)) {
                Log.d(TAG, "使用 AndroidId: " + androidId);
                return androidId;
            }

            // 方法 2: 如果 AndroidId 无效，使用 UUID（存储在 SharedPreferences）
            return getOrCreateUUID();

        } catch (Exception e) {
            Log.e(TAG, "获取设备ID失败", e);
            return "unknown";
        }
    }

    /**
     * 获取或创建 UUID（存储在应用私有目录，卸载后消失）
     */
    private static String getOrCreateUUID() {
        if (mMainActivity == null) {
            return "unknown";
        }

        // 使用 SharedPreferences 存储（应用私有目录，卸载后清除）
        SharedPreferences prefs = mMainActivity.getSharedPreferences("device_prefs", Context.MODE_PRIVATE);
        // A UUID stored by an earlier call is returned first, so repeated calls give the same
        // value until the app's data is cleared.
        String uuid = prefs.getString("device_uuid", null);

        if (uuid != null && !uuid.isEmpty()) {
            Log.d(TAG, "使用已存储的 UUID: " + uuid);
            return uuid;
        }

        // 生成新 UUID 并保存
        uuid = UUID.randomUUID().toString().replace("-", "");

        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a call made straight afterwards still finds the ID; with the dashes stripped, the
        // 36-character UUID becomes 32 hex characters.
        prefs.edit()
                .putString("device_uuid", uuid)
                .apply();

        Log.d(TAG, "生成新 UUID: " + uuid);
        return uuid;
    }

    /**
     * 检测是否是模拟器（综合多种特征）
     */
    private static boolean isEmulator() {
        // 方法 1: 检查 Build.FINGERPRINT（模拟器常见特征）
        String fingerprint = Build.FINGERPRINT;
        // The checks run in order and the first match returns true; each value is lowercased
        // first, so "Generic" and "generic" both match.
        if (fingerprint != null) {
            fingerprint = fingerprint.toLowerCase();
            if (fingerprint.contains("generic") ||
                    fingerprint.contains("unknown") ||
                    fingerprint.contains("sdk") ||
                    fingerprint.contains("vbox")) {
                Log.w(TAG, "检测到模拟器（Fingerprint）: " + Build.FINGERPRINT);
                return true;
            }
        }

        // 方法 2: 检查 Build.MODEL（模拟器常见特征）
        String model = Build.MODEL;
        if (model != null) {
            model = model.toLowerCase();
            if (model.contains("google_sdk") ||
                    model.contains("emulator") ||
                    model.contains("android sdk built for x86") ||
                    model.contains("mumu") ||
                    model.contains("virtual")) {
                Log.w(TAG, "检测到模拟器（Model）: " + Build.MODEL);
                return true;
            }
        }

        // 方法 3: 检查 Build.HARDWARE
        String hardware = Build.HARDWARE;
        if (hardware != null) {
            hardware = hardware.toLowerCase();
            if (hardware.contains("goldfish") ||
                    hardware.contains("ranchu") ||
                    hardware.contains("vbox")) {// VirtualBox
                Log.w(TAG, "检测到模拟器（Hardware）: " + Build.HARDWARE);
                return true;
            }
        }

        // 方法 4: 检查 Build.MANUFACTURER
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
            if (manufacturer.contains("genymotion")) {
                Log.w(TAG, "检测到模拟器（Manufacturer）: " + Build.MANUFACTURER);
                return true;
            }
        }

        // 方法 5: 检查 CPU 架构（模拟器常用 x86/x86_64）
        String cpuArch = getCPUInfo();
        // getCPUInfo returns "unknown" rather than null, so this test always runs; an ABI such as
        // "x86_64" contains "x86" and counts as an emulator.
        if (cpuArch != null) {
            String cpuArchLower = cpuArch.toLowerCase();
            if (cpuArchLower.contains("x86") ||
                    cpuArchLower.contains("intel") ||
                    cpuArchLower.contains("amd")) {
                Log.w(TAG, "检测到模拟器（CPU 架构）: " + cpuArch);
                return true;
            }
        }

        // Reached only when none of the five checks matched.
        Log.d(TAG, "检测为真机");
        return false;
    }

    /**
     * 获取运营商代码（MCC+MNC）
     */
    private static int getNetworkOperator() {
        if (mMainActivity == null) {
            return 0;
        }

        try {
            TelephonyManager tm = (TelephonyManager)
                    mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                String operator = tm.getNetworkOperator();
                // The operator string is MCC followed by MNC, so "46000" parses to 46000; strings
                // shorter than 5 characters, including an empty one, give 0, and a non-numeric
                // value throws NumberFormatException, which the catch turns into 0.
                if (operator != null && operator.length() >= 5) {
                    int code = Integer.parseInt(operator);
                    Log.d(TAG, "运营商代码: " + code);
                    return code;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取运营商代码失败", e);
        }

        return 0;
    }

    /**
     * 获取网络类型
     * 返回值：0=无网络, 1=WIFI, 2=2G, 3=3G, 4=4G, 5=5G
     */
    private static int getNetworkType() {
        if (mMainActivity == null) {
            return 0;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager)
                    mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // Only a connected active network is classified: Wi-Fi gives 1, mobile goes
                // through getMobileNetworkClass, and any other connected type reaches the final
                // return 0.
                if (networkInfo != null && networkInfo.isConnected()) {
                    // WIFI
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.d(TAG, "网络类型: WIFI");
                        return 1;
                    }

                    // 移动网络
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // For example, subtype NETWORK_TYPE_LTE maps to 4 and is logged as "4G
                        // (subType=13)".
                        int subType = networkInfo.getSubtype();
                        int networkType = getMobileNetworkClass(subType);
                        Log.d(TAG, "网络类型: " + networkType + "G " +
                                "(subType=" + subType + ")");
                        return networkType;
                    }
                } else {
                    Log.d(TAG, "网络类型: 无网络");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取网络类型失败", e);
        }

        return 0;
    }

    /**
     * 获取移动网络类型
     */
    private static int getMobileNetworkClass(int subType) {
        // Any subtype not listed returns 0, which callers can't tell apart from "no network".
        switch (subType) {
            // 5G
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;

            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;

            // 3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;

            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * 获取屏幕分辨率
     */
    private static String getScreenResolution() {
        if (mMainActivity == null) {
            return "unknown";
        }

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the area under the system bars, and width comes first in the
            // current orientation, so a 1080x2400 panel reports "2400x1080" when it is in
            // landscape.
            mMainActivity.getWindowManager()
                    .getDefaultDisplay()
                    .getRealMetrics(metrics);

            String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
            Log.d(TAG, "屏幕分辨率: " + resolution);
            return resolution;

        } catch (Exception e) {
            Log.e(TAG, "获取屏幕分辨率失败", e);
            return "unknown";
        }
    }

    /**
     * 获取 IMEI
     */
    private static String getIMEI() {
        if (mMainActivity == null) {
            return "unknown";
        }

        try {
            TelephonyManager tm = (TelephonyManager)
                    mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);

            // Returns "no_permission" instead of "unknown" when READ_PHONE_STATE is not granted,
            // so the two cases stay distinguishable; a SecurityException from either read is
            // caught below and gives "unknown".
            if (tm != null) {
                // 检查 READ_PHONE_STATE 权限
                if (ActivityCompat.checkSelfPermission(mMainActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String imei = "";

                    // Android 8.0+ 使用 getImei()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    } else {
                        imei = tm.getDeviceId();
                    }
                    Log.d(TAG, "IMEI: " + imei);
                    // A null from either API is replaced with "unknown", so the JSON field is
                    // always a string.
                    return imei != null ? imei : "unknown";
                } else {
                    Log.w(TAG, "没有 READ_PHONE_STATE 权限");
                    return "no_permission";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取 IMEI 失败", e);
        }

        return "unknown";
    }

    /**
     * 构建空结果（异常时返回）
     */
    private static String buildEmptyResult() {
        // platform_sign 0 here is the same value an emulator result would give.
        try {
            JSONObject result = new JSONObject();
            result.put("platform_sign", 0);
            result.put("cpu", "");
            result.put("phone_model", "");
            result.put("device_id", "");
            result.put("model", "");
            result.put("network_code", 0);
            result.put("network_type", 0);
            result.put("resolution", "");
            result.put("os", "");
            result.put("imei", "");

            return result.toString();

        } catch (JSONException e) {
            // 如果 JSONObject 创建失败，返回硬编码的 JSON 字符串
            return "{\"platform_sign\":0,\"cpu\":\"\",\"phone_model\":\"\"," +
                    "\"device_id\":\"\",\"model\":\"\",\"network_code\":0," +
                    "\"network_type\":0,\"resolution\":\"\",\"os\":\"\",\"imei\":\"\"}";
        }
    }
}
