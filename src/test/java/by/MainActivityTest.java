/*
 * Drives MainActivity under Robolectric and learns what it did from log lines written under the
 * tags GameEngine, ConchJNI (the scripts sent), TaiBaiSdk, JSBridge and "by". Tasks posted to the
 * main looper run only when a test idles it, so most steps idle before asserting. Login answers
 * arrive from a background thread, so they are polled. One LoginVerifyServer serves every test
 * through a static field, and verifyUrl is pointed at it before each test.
 */
package by;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taibai.gamesdk.core.open.TaiBaiSdk;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import verify.LoginVerifyServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every script call that carries a login answer starts with this prefix, and its JSON argument
     * runs to the closing parenthesis.
     */
    private static final String LOGIN = "window.natvieCallJs(3,";
    private static LoginVerifyServer server;

    @Before
    public void pointVerifyUrlHere() throws Exception {
        // The server is created lazily by the first test that runs and reused after that.
        if (server == null) {
            server = new LoginVerifyServer();
        }
        // This is reset before every test because loginWithVerifyServerDownKeepsTheAppRunning
        // points verifyUrl at a stopped server.
        MainActivity.verifyUrl = server.url();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> logs(String tag) {
        // Returns only the message texts, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    // Login answers reach the script from a background thread: waits for the count of them.
    private static List<String> logins(int count) throws InterruptedException {
        // Makes up to 100 tries, 100 ms apart, so it waits about ten seconds. On failure it
        // reports every ConchJNI line.
        for (int i = 0; i < 100; i++) {
            List<String> found = logs(ConchJNI.TAG).stream()
                    .filter(js -> js.startsWith(LOGIN)).collect(Collectors.toList());
            // The test is at least, not exactly, so a late extra login doesn't fail a caller
            // waiting for fewer.
            if (found.size() >= count) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not " + count + " logins in " + logs(ConchJNI.TAG));
    }

    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null means there is no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void startShowsSplashStartsEngineAndInitsSdkOneSecondLater() {
        MainActivity activity = start();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(MainActivity.mSplashDialog, ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // The first GameEngine line is the engine's init log, whose options must include the game
        // URL.
        assertTrue(logs("GameEngine").get(0).contains("gameUrl=https://cdn.example/app/index.js"));

        // SDK init is posted with a one-second delay: at 900 ms isInit is still false, and after
        // 100 ms more it is true.
        idleFor(900);
        assertFalse(activity.isInit);
        idleFor(100);
        assertTrue(activity.isInit);
    }

    @Test
    public void withoutNetworkAsksForSettingsAndStartsEngineOnReturn() {
        // With no active network, the activity shows this dialog instead of starting the engine,
        // so no GameEngine line is logged.
        setNetwork(null);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        assertTrue(logs("GameEngine").isEmpty());

        // The positive button opens the wireless settings for a result, using AR_CHECK_UPDATE as
        // the request code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // When settings returns and a network is now connected, the engine starts, which logs
        // exactly one GameEngine line.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(1, logs("GameEngine").size());

        setNetwork(null);
        // A second activity, again without a network, checks the negative button: it finishes the
        // activity.
        MainActivity refused = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void netStateReachesScriptAsStringAtStartAndOnChange() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first script call at start is the current network state, which Robolectric's default
        // network reports as "2g".
        assertEquals("window.natvieCallJs(2,\"2g\")", logs(ConchJNI.TAG).get(0));

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The activity reacts to CONNECTIVITY_ACTION, so after switching to wifi the broadcast
        // produces a second script call with "wifi".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("window.natvieCallJs(2,\"wifi\")", logs(ConchJNI.TAG).get(1));

        controller.destroy();
        setNetwork(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After destroy, the broadcast adds no script call, so the count stays at 2.
        assertEquals(2, logs(ConchJNI.TAG).size());
    }

    @Test
    public void scriptControlsSplash() throws Exception {
        start();
        Dialog splash = MainActivity.mSplashDialog;
        // The dialog's content frame holds SplashDialog's layout, whose children are the tips view
        // and then the percent view, in the order they were added.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        TextView tips = (TextView) layout.getChildAt(0);
        TextView percent = (TextView) layout.getChildAt(1);

        JSBridge.bgColor("#102030");
        JSBridge.setFontColor("#ff0000");
        JSBridge.setTips(new JSONArray("[\"勇者无敌\"]"));
        // 42.9 shows as "42%": the fraction is cut off, not rounded.
        JSBridge.loading(42.9);
        // The bridge only posts the view changes, so nothing shows until the looper is idled.
        idle();
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(Color.RED, tips.getCurrentTextColor());
        assertEquals(Color.RED, percent.getCurrentTextColor());
        assertEquals("勇者无敌", tips.getText().toString());
        assertEquals("42%", percent.getText().toString());

        // colours the parser rejects leave the splash as it was
        JSBridge.bgColor("#fff");
        JSBridge.setFontColor("#fff");
        // Idling without an exception shows that the colour parser's failure on "#fff" is caught,
        // unlike the bad server time further down, which escapes from idle.
        idle();
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(Color.RED, tips.getCurrentTextColor());

        JSBridge.showTextInfo(false);
        idle();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.GONE, percent.getVisibility());

        // hideSplash ends with the dialog dismissed.
        JSBridge.hideSplash();
        idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void channelQueries() {
        assertEquals("天穹骄子", JSBridge.channelName());
        assertEquals(10110002, JSBridge.channelID());
    }

    @Test
    public void loginAskedBeforeSdkInitReachesScriptThroughVerifyServer() throws Exception {
        MainActivity activity = start();
        // Login is asked right after start, before the one-second SDK init has run. The idles then
        // let init run and the login finish.
        JSBridge.login();
        idle();
        idleFor(1000);

        // TaiBaiSdk keeps its guest id in the taibai_guest preferences, and the verify server
        // echoes the uid back, so the script must receive that same id.
        String uid = activity.getSharedPreferences("taibai_guest", Context.MODE_PRIVATE).getString("uid", null);
        String js = logins(1).get(0);
        // Strips the prefix and the closing parenthesis, which leaves the JSON argument alone.
        JSONObject answer = new JSONObject(js.substring(LOGIN.length(), js.length() - 1));
        assertEquals(0, answer.getInt("code"));
        assertEquals(uid, answer.getString("uid"));
    }

    @Test
    public void loginWithVerifyServerDownKeepsTheAppRunning() throws Exception {
        // A server started and then stopped leaves a URL where nothing listens.
        LoginVerifyServer down = new LoginVerifyServer();
        MainActivity.verifyUrl = down.url();
        down.stop();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Uncaught exceptions on every thread go into this list instead of ending the run, so a
        // crash on the login thread shows up in the assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            start();
            idleFor(1000);
            JSBridge.login();
            idle();
            // Waits up to about ten seconds for the "by" log to show the err: reply, then 300 ms
            // more so any late crash has time to land.
            for (int i = 0; i < 100 && logs("by").stream().noneMatch(m -> m.startsWith("PHP返回密文===err: ")); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(300);
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the earlier handler so later tests get normal crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void logoutTellsScriptAndSdkLogoutSignsInAgain() throws Exception {
        start();
        idleFor(1000);
        JSBridge.login();
        idle();
        JSBridge.logout();
        idle();
        // one from Logout, one from the SDK's onLogoutSuccess
        assertEquals(2, logs(ConchJNI.TAG).stream().filter("window.natvieCallJs(5,)"::equals).count());
        // Logout also reaches the SDK's sdkLogout, which then reports the logout back through the
        // login callback.
        assertTrue(logs(TaiBaiSdk.TAG).contains("sdkLogout"));

        // One simulated second later, the sign-in that follows the SDK's logout has produced a
        // second login answer.
        idleFor(1000);
        assertEquals(2, logins(2).size());
    }

    @Test
    public void payParsesOrderAndRoleAndSdkAnswersUnpaid() {
        start();
        JSBridge.pay("{\"amount\":\"6\",\"count\":\"60\",\"orderId\":\"O42\",\"orderType\":\"2\","
                + "\"productName\":\"元宝\",\"productId\":\"p6\",\"roleId\":\"r9\",\"serverId\":\"s3\"}");
        idle();

        // Only idle() ran, not a timed idle, so the delayed sdkInit hasn't logged yet and the pay
        // line is the first TaiBaiSdk entry.
        String pay = logs(TaiBaiSdk.TAG).get(0);
        // productDesc repeats productName, and productPrice is the order's amount.
        assertTrue(pay, pay.contains("cpOrderId=O42, productId=p6, productName=元宝, productDesc=元宝, productPrice=6"));
        // extString joins the channel id, orderId, orderType and roleId with '|', giving
        // 10110002|O42|2|r9.
        assertTrue(pay, pay.contains("extString=10110002|O42|2|r9"));
        // The role sent with a payment has an empty roleName and server name 测试服, and its level
        // comes from the roleLevel the activity last kept, here 1.
        assertTrue(pay, pay.contains("event=5, roleId=r9, roleName=, serverId=s3, serverName=测试服, roleLevel=1"));
        // TaiBaiSdk's CODE_UNPAID of 1 and its message reach the app's failure log line.
        assertTrue(logs("by").contains("SdkPay Fail:1,msg:unpaid"));
    }

    @Test
    public void roleReportsSendEvents2And1And3() {
        start();
        JSBridge.createRole("{\"roleId\":\"r1\",\"roleName\":\"阿飞\",\"roleLevel\":\"1\",\"serverId\":\"s1\","
                + "\"serverName\":\"一服\",\"vip\":\"2\",\"rolePower\":\"900\"}");
        JSBridge.updatePlayerInfo("{\"roleId\":\"r1\",\"roleLevel\":\"5\"}");
        JSBridge.updateLevel("6");
        idle();

        // As with pay, sdkInit hasn't logged yet, so the three role reports are entries 0, 1 and
        // 2.
        List<String> reports = logs(TaiBaiSdk.TAG);
        assertTrue(reports.get(0), reports.get(0).endsWith("{event=2, roleId=r1, roleName=阿飞, serverId=s1, "
                + "serverName=一服, roleLevel=1, roleVip=2, combatNum=900}"));
        // player info without a key reports it as "nullValue", not as the old value
        assertTrue(reports.get(1), reports.get(1).endsWith("{event=1, roleId=r1, roleName=nullValue, serverId=nullValue, "
                + "serverName=nullValue, roleLevel=5, roleVip=0, combatNum=0}"));
        // updateLevel reports event 3 with the new level 6 for the same role.
        assertTrue(reports.get(2), reports.get(2).contains("event=3, roleId=r1") && reports.get(2).contains("roleLevel=6"));
    }

    @Test
    public void exitAndBackAskSdkAndCancelStays() {
        MainActivity activity = start();
        // The exit request shows the SDK's question dialog, and cancel closes it without leaving.
        JSBridge.exit("");
        idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isShowing());

        // The back key asks again in a new dialog, and cancelling leaves the activity running.
        activity.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(question, again);
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sdkInfoDescribesDevice() throws Exception {
        MainActivity activity = start();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string "46000" comes back as the integer network_code 46000.
        shadowOf(tm).setNetworkOperator("46000");
        // Without READ_PHONE_STATE granted, imei reads "no_permission".
        assertEquals("no_permission", new JSONObject(JSBridge.getSDKInfo("")).getString("imei"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setImei("860000000000001");
        JSONObject info = new JSONObject(JSBridge.getSDKInfo(""));
        assertEquals("860000000000001", info.getString("imei"));
        assertEquals(46000, info.getInt("network_code"));
        assertEquals(2, info.getInt("network_type"));
        assertEquals(Build.MODEL, info.getString("phone_model"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Android " + Build.VERSION.RELEASE, info.getString("os"));
        assertTrue(info.getString("resolution").matches("\\d+x\\d+"));
        assertFalse(info.getString("device_id").isEmpty());
        assertFalse(info.getString("cpu").isEmpty());
        assertTrue(info.has("platform_sign"));
    }

    @Test
    public void reportsLogAndServerTimeReachesParser() {
        start();
        JSBridge.reportLoginStep("step3");
        JSBridge.reportLogData("boss");
        // Both report calls only log under JSBridge.TAG and do so at once, with no idle needed.
        assertEquals(List.of("reportLoginStep 被调用,step:step3", "reportLogData 被调用,info:boss"), logs(JSBridge.TAG));

        JSBridge.setServerTime("{\"serverSTime\":1700000000}");
        idle();
        JSBridge.setServerTime("not json");
        // Bad JSON fails inside the posted task, so the exception comes out of idle, not out of
        // setServerTime.
        assertThrows(RuntimeException.class, MainActivityTest::idle);
    }

    @Test
    public void activityCallsKeepDeviceIdPushAndLevel() {
        MainActivity first = start();
        MainActivity second = start();
        // Two activities in the same run report the same device id.
        assertEquals(first.GetDeviceID(), second.GetDeviceID());

        // The push switch and level are kept as the strings that were passed in.
        first.ShieldPush("true");
        assertEquals("true", first.GetPushOpen());
        first.UpdateLevel("12");
        assertEquals("12", first.roleLevel);
    }
}
