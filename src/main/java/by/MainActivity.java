/*
 * Hosts a LayaAir game engine view in a landscape, fullscreen activity and connects it to the
 * TaiBaiSdk for init, login, payment, role reporting and exit. onCreate shows a splash and starts
 * the engine only if the network check passes. If it fails, the user is sent to the system
 * settings screen and onActivityResult checks again on return. SDK init is scheduled one second
 * later. Login can be requested before or after SDK init finishes: isLogin and isInit are both
 * set, and whichever finishes second calls SdkLogin. The login token is verified on a background
 * thread, and the decoded reply is forwarded to the script side through callToJs.
 */
package by;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taibai.gamesdk.core.open.TaiBaiSdk;
import com.taibai.gamesdk.core.open.entity.TaiBaiPayInfo;
import com.taibai.gamesdk.core.open.entity.TaiBaiRoleInfo;
import com.taibai.gamesdk.core.open.entity.TaiBaiUserInfo;
import com.taibai.gamesdk.core.open.listener.TaiBaiCallback;
import com.taibai.gamesdk.core.open.listener.TaiBaiExitCallback;
import com.taibai.gamesdk.core.open.listener.TaiBaiLoginCallback;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonBaseActivity {

    /**
     * Request code for the network settings screen; when a result with this code comes back,
     * onActivityResult runs the network check and engine start again.
     */
    public static final int AR_CHECK_UPDATE = 1;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread even when posted from
     * SDK or background callbacks.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Sent as the fixed protocol field of the login verify payload.
     */
    public static int protocol = 101;
    /**
     * Sent as the package field of the login payload and also used as the first segment of the pay
     * extension string.
     */
    public static int spackage = 10110002;
    public static String channelName = "天穹骄子"; //开发商app渠道名
    public static String verifyUrl = "https://login.example/apil/a10101"; // 开发商验证接口

    public static SplashDialog mSplashDialog;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Becomes true only after initEngine has installed the engine view.
     */
    boolean isLoad = false;
    boolean isExit = false;

    public final String TAG = "by";
    /**
     * Set when the game asks to log in, so the SDK init callback can start a login that was
     * requested before init completed.
     */
    public boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // A second instance that is not the task root finishes at once, and the return skips all
        // setup, including SDK lifecycle forwarding and engine start.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before content is set; setContentView only happens
        // later, in initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUI();
        // Static back-reference assigned before the engine starts, so bridge calls made during
        // engine start already find this activity.
        JSBridge.mMainActivity = this;

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();


        checkNetworkAndInitEngine();

        // The SDK receives onCreate here, and every later lifecycle callback below is forwarded to
        // it the same way.
        TaiBaiSdk.getInstance().getActivityLifecycle().onCreate(this, savedInstanceState);

        // This Handler uses the main thread's looper; initSdk runs one second after the splash and
        // engine start have been triggered.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            MainActivity.this.initSdk();
        }, 1000);
    }

    public void initEngine()
    {
        // The proxy and both options are all set before game_plugin_init(3), and the engine view
        // is only fetched after init.
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        mPlugin.game_plugin_set_option("gameUrl", "https://cdn.example/app/index.js");
        mPlugin.game_plugin_init(3);

        // Replaces the activity content with the engine view, which is why the no-title feature
        // had to be requested earlier in onCreate.
        setContentView(mPlugin.game_plugin_get_view());

        isLoad = true;
        Init();
    }

    //有网络时启动引擎，否则提示去设置网络
    void checkNetworkAndInitEngine()
    {
        // When offline, the engine is not started here; it is retried from onActivityResult when
        // the settings screen returns with AR_CHECK_UPDATE.
        if (isOpenNetwork(this)) {
            initEngine();
        } else {
            settingNetwork(this, AR_CHECK_UPDATE);
        }
    }

    public boolean isInit = false;

    /**
     * On success, sets isInit and, if Login was already requested, starts SdkLogin right away. A
     * failure is only logged and leaves isInit false, so later Login calls only record isLogin.
     */
    void initSdk() {
        TaiBaiSdk.getInstance().getSdk().sdkInit(MainActivity.this, new TaiBaiCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                MainActivity.this.isInit = true;
                if (MainActivity.this.isLogin)
                {
                    SdkLogin();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "on Init fail code:" + code + ",msg:" + msg);
            }
        });
    }

    /**
     * Opens the SDK login. On success the token and uid go to the verify endpoint. On logout
     * success the game is told ON_LOGOUT, and Login runs again one second later.
     */
    void SdkLogin()
    {
        TaiBaiSdk.getInstance().getSdk().sdkLogin(new TaiBaiLoginCallback<TaiBaiUserInfo>() {
            @Override
            public void onLoginSuccess(TaiBaiUserInfo userInfo) {
                Log.e(TAG, "onLoginSuccess:" + userInfo);
                String userId = userInfo.getUserId();
                String token = userInfo.getToken();
                // Encoding and posting run on a new thread, off the callback's thread. As a
                // result, callToJs is called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //token，uid，protocol，package 字段名称是固定的，token和uid是从sdk中获取的。
                            JSONObject object = new JSONObject();
                            object.put("token",token);
                            object.put("uid",userId);
                            object.put("protocol",MainActivity.protocol);
                            object.put("package",MainActivity.spackage);
                            // 1、组装数据
                            String data = object.toString();
                            // 2、对明文数据进行加密
                            String result = J8Util.encodeString(data);
                            Log.d(TAG,"请求链接:"+verifyUrl);
                            Log.d(TAG,"请求密文:"+result);

                            // 3、数据对接PHP方接口
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("data", result);
                            String encodeData = J8Util.submitPostData(verifyUrl,map,"utf-8");
                            Log.d(TAG, "PHP返回密文===" +encodeData);
                            Log.d(TAG, "PHP返回明文===" + J8Util.decodeString(encodeData));
                            //将登录结果传递给前端界面
                            callToJs(MessageType.ON_LOGIN, J8Util.decodeString(encodeData));
                        } catch (JSONException | IllegalArgumentException e) {
                            // On a JSON or illegal-argument failure the exception is only printed,
                            // and the game receives no ON_LOGIN message for this login.
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

            @Override
            public void onLoginFail(int code, String msg) {
                Log.e(TAG, "onLoginFail:" + code + ",msg:" + msg);
            }

            @Override
            public void onLogoutSuccess() {
                CommonBaseActivity.callToJs(MessageType.ON_LOGOUT, "");

                // Because SdkLogin only runs after init succeeds, isInit is already true here, so
                // the delayed Login call goes straight back into SdkLogin.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    MainActivity.this.Login();
                }, 1000);
            }

            @Override
            public void onLogoutFail(int code, String msg) {
                Log.e(TAG, "onLoginFail:" + code + ",msg:" + msg);

            }
        });
    }

    /**
     * Records the request, then starts SdkLogin now only if SDK init has completed; otherwise the
     * init success callback picks it up.
     */
    @Override
    public void Login()
    {
        super.Login();
        this.isLogin = true;
        if (isInit) {
            SdkLogin();
        }
    }

    @Override
    public void Logout()
    {
        super.Logout();

        // Posted to the main looper so sdkLogout and the ON_LOGOUT message run on the UI thread,
        // whatever thread calls Logout.
        m_Handler.post(new Runnable() {
            @Override
            public void run()
            {
                //注销登陆
                TaiBaiSdk.getInstance().getSdk().sdkLogout();

                callToJs(MessageType.ON_LOGOUT, "");
                Print("send Logout Event");
            }
        });
    }

    //检测网络状态
    public boolean isOpenNetwork(Context context) {
        // When the engine config turns network checking off, the device counts as online and the
        // engine starts without probing.
        if(!config.GetInstance().m_bCheckNetwork)
            return true;

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as online only if an active network exists and is both available and connected;
        // with no active network, for example in airplane mode, this returns false.
        if (connManager.getActiveNetworkInfo() != null
                && connManager.getActiveNetworkInfo().isAvailable()
                && connManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    //开启系统网络设置界面
    public void settingNetwork(final Context context, final int requestCode) {
        // Choosing Yes opens wireless settings for a result with requestCode, which leads back
        // into the network check. Choosing No cancels the dialog and finishes the activity, so the
        // engine never starts.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系")
                .setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent wirelessSettingsIntent;
                    // Above API 10 the public wireless settings action is used; older releases
                    // address the settings component directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        wirelessSettingsIntent = new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        wirelessSettingsIntent = new Intent();
                        ComponentName comp = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        wirelessSettingsIntent.setComponent(comp);
                        wirelessSettingsIntent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(wirelessSettingsIntent, requestCode);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    public void Pay(String msg)
    {
        // Fields read below, such as money, orderID, roleId and productName, are inherited; this
        // method reads them only after super.Pay(msg) has returned.
        super.Pay(msg);

        Log.d(TAG, "payInfo:" + msg);

        // Pipe-joined pass-through value. For example, order A1 of type 2 for role 99 gives
        // 10110002|A1|2|99.
        String extendInfo = spackage+ "|" +orderID + "|" + orderType+ "|"+roleId;

        Log.d(TAG, "payInfo: money:" + money + " ,coinNum:" + coinNum + " ,orderID:" + orderID + " ,productName:" + productName
                + " ,productID:" + productID + " ,orderType:" + orderType + " ,extendInfo:" + extendInfo);


        // A null or empty power is sent as "0". The role info attached to a payment uses event
        // "5", next to "1" update, "2" create and "3" level used with sdkRole.
        String combatNum = rolePower == null || rolePower.isEmpty()?"0":rolePower; //角色战力

        //角色信息对象，上报游戏内中角色数据
        TaiBaiRoleInfo roleInfo = new TaiBaiRoleInfo()
                .setEvent("5")
                .setRoleId(roleId)  //游戏中角色id
                .setRoleName(roleName)  //游戏中角色名
                .setServerId(serverId)  //游戏服id
                .setServerName(serverName)  //游戏服名
                .setRoleLevel(roleLevel)  //游戏中角色等级
                .setRoleVip(vip) //游戏中角色vip等级
                .setCombatNum(combatNum); //角色战力
        //支付参数
        TaiBaiPayInfo payParams = new TaiBaiPayInfo()
                .setCurrency("CNY") //货币类型
                .setCpOrderId(orderID)   //游戏订单号(cp)
                .setProductId(productID)  //产品Id
                .setProductName(productName)  //产品名称
                .setProductDesc(productName) //产品描述
                .setProductPrice(money)   //产品价格
                .setExtString(extendInfo) //拓展字段透传
                .setRoleInfo(roleInfo);
        // Payment results are only logged; nothing about success or failure is reported back to
        // the game from here.
        TaiBaiSdk.getInstance().getSdk().sdkPay(payParams, new TaiBaiCallback<Void>() {
            @Override
            public void onSuccess(Void msg) {
                Log.e(TAG, "SdkPay Success");
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "SdkPay Fail:" + code + ",msg:" + msg);
            }
        });
    }


    @Override
    public void Exit()
    {
        // The exit prompt is left to the SDK. Confirming kills the process outright, and
        // cancelling leaves the game running unchanged.
        TaiBaiSdk.getInstance().getSdk().sdkExitGame(new TaiBaiExitCallback() {
            @Override
            public void onExitConfirm() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onExitCancel() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key shows the same SDK exit prompt as Exit instead of the default finish, so
        // back never closes the activity directly.
        TaiBaiSdk.getInstance().getSdk().sdkExitGame(new TaiBaiExitCallback() {
            @Override
            public void onExitConfirm() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onExitCancel() {

            }
        });
    }

    @Override
    public void UpdatePlayerInfo(String msg)
    {
        // Reports event "1" with the current inherited role fields after the base class has
        // handled msg.
        super.UpdatePlayerInfo(msg);
        // 更新角色信息
        sdkRole("1");
    }

    @Override
    public void CreateRole(String msg)
    {
        // Reports event "2" once the base class has handled the new role.
        super.CreateRole(msg);
        // 创建角色
        sdkRole("2");
    }

    @Override
    public void UpdateLevel(String level)
    {
        // Reports event "3" after the base class has handled the new level.
        super.UpdateLevel(level);
        //更新角色等级
        sdkRole("3");
    }

    /**
     * Builds role info from the inherited role fields and reports it under the caller's event
     * code; the power is sent as "0" when it is null or empty.
     */
    private void sdkRole(String event){
        Log.d(TAG, "sdkRole:" + event);
        String combatNum = rolePower == null || rolePower.isEmpty()?"0":rolePower; //角色战力

        //角色信息对象，上报游戏内中角色数据，创建角色，角色升级，角色等级变化时，需上报
        TaiBaiRoleInfo roleInfo = new TaiBaiRoleInfo()
            .setEvent(event)
            .setRoleId(roleId)  //游戏中角色id
            .setRoleName(roleName)  //游戏中角色名
            .setServerId(serverId)  //游戏服id
            .setServerName(serverName)  //游戏服名
            .setRoleLevel(roleLevel)  //游戏中角色等级
            .setRoleVip(vip) //游戏中角色vip等级
            .setCombatNum(combatNum);
        TaiBaiSdk.getInstance().getSdk().sdkReportRoleInfo(roleInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    //隐藏系统UI
    private void hideSystemUI() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Cutout mode exists only from API 28; short-edges lets the fullscreen view extend into
        // the display notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        // The layout flags size content as if the bars were already hidden, while the hide flags
        // remove the navigation and status bars in immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaiBaiSdk.getInstance().getActivityLifecycle().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TaiBaiSdk.getInstance().getActivityLifecycle().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaiBaiSdk.getInstance().getActivityLifecycle().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaiBaiSdk.getInstance().getActivityLifecycle().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaiBaiSdk.getInstance().getActivityLifecycle().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // The SDK is notified before super.onDestroy, the reverse of the super-first order used in
        // the other forwarded callbacks.
        TaiBaiSdk.getInstance().getActivityLifecycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TaiBaiSdk.getInstance().getActivityLifecycle().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TaiBaiSdk.getInstance().getActivityLifecycle().onActivityResult(requestCode, resultCode, data);
        // Coming back from the network settings screen runs the check again: if online, the engine
        // starts; if still offline, the dialog is shown again.
        if (requestCode == AR_CHECK_UPDATE) {
            checkNetworkAndInitEngine();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TaiBaiSdk.getInstance().getActivityLifecycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * JSON格式处理
     * @param jsonData
     */
    public void parseServerSTime(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            if (jsonObject.has("serverSTime")) {
            }

        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked instead of being logged, so it propagates to
            // the caller.
            throw new RuntimeException(e);
        }
    }

}
