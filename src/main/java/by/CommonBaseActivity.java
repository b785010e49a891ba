/*
 * Base activity that keeps the current player's role, server, guild and payment details in public
 * fields and exchanges messages with the embedded script engine. Script-side messages arrive as
 * JSON strings through CreateRole, UpdatePlayerInfo and Pay, which parse them into those fields,
 * while Login, Logout, ShowCenter and Exit only log here. onCreate must run first, since it builds
 * the device id source and fixes the window to landscape with the screen kept on. Init then
 * reports the network type once and again on each connectivity broadcast, onDestroy removes that
 * receiver, and results reach the script through callToJs.
 */
package by;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaseActivity extends Activity
{
	public  String  httpUrl		= "http://cscenter.example/api";
		
	private static boolean isDebug       = true;
	public String roleId        = "0";
	public String roleName      = "";
	public String CreateRoleTime;
	public String roleLevel     = "1";
	public String rolePower;
	public String serverId      = "1";
	public String serverName    = "测试服";
	public String gold          = "0";
	public String vip           = "0";
	public String money;
	public String orderID;
	public String orderType;
	public String productName;
	public String productID;
	protected int lastType = -1;
	protected boolean isOpenExit = false;
	protected String dialogData = "";
	protected String isPush = "false";
	
	public int 		 guildID 	   = 0;
	public String	 guildName	   = "";
	public int		 guildJob	   = 0;
	public int		 profId 	   = 0;
	public String	 profName	   = "";
	public String    gender		   = "";
	public String    coinNum;
	public String    center_server;
	
	/**
	 * Writes to logcat under the tag lylx only while isDebug is true, and otherwise drops the
	 * message.
	 */
	public static void Print(String msg)
	{
		if(isDebug)
		{
			Log.d("lylx",msg);
		}
	}
	
	private DeviceUuidFactory deviceUuidFactory;
	private BroadcastReceiver netStateReceiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Print("CommanBaseActivity.onCreate");
		super.onCreate(savedInstanceState);
		deviceUuidFactory = new DeviceUuidFactory(this);
		
		// Seeds the creation time in whole seconds, since integer division drops the milliseconds;
		// a later player-info message replaces it.
		CreateRoleTime = "" + System.currentTimeMillis()/1000 ;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// Requests landscape only when another orientation is currently requested, so the call is
		// skipped when it would change nothing.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * Must follow onCreate; the receiver registered here is the one onDestroy unregisters.
	 */
	public  void Init()
	{
		Print("CommanBaseActivity.Init");
		GetNetState();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// A change of network reaches the script through GetNetState.
		netStateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				GetNetState();
			}
		};
		registerReceiver(netStateReceiver, filter);
	}

	
	public  void Login() 
	{
		Print("CommanBaseActivity.Login");
	}
	
	public  void Logout()
	{
		Print("CommanBaseActivity.Logout");  
	}
	
	public  void Login(String msg)
	{
		Print("CommanBaseActivity.LoginBylatform");
	}	
	
	/**
	 * Each call overwrites every field it reads, so a key missing from the JSON resets that field
	 * to its default ("nullValue", "0", 0 or "") instead of keeping the old value, unlike Pay. A
	 * null message changes nothing. A parse error, or a non-numeric value read with getInt, throws
	 * JSONException, which is printed, and fields after that point keep their earlier values.
	 */
	public void  doUpdatePlayerInfo( String msg ){
		if(msg!=null){
			
			try {
				JSONObject json=new JSONObject(msg);
				 
				 roleId =  json.has("roleId")?json.getString("roleId"):"nullValue";
				 roleName = json.has("roleName") ?json.getString("roleName"):"nullValue";
				 CreateRoleTime = json.has("CreateRoleTime") ?json.getString("CreateRoleTime"):"0";
				 roleLevel = json.has("roleLevel") ?json.getString("roleLevel"):"nullValue";
				 rolePower = json.has("rolePower") ?json.getString("rolePower"):"0";
				 serverId = json.has("serverId") ?json.getString("serverId"):"nullValue";
				 serverName = json.has("serverName") ?json.getString("serverName"):"nullValue";
				
				 gold = json.has("gold") ?json.getString("gold"):"0";
				 vip = json.has("vip") ?json.getString("vip"):"0";
				 profId = json.has("professionId") ?json.getInt("professionId"):0;
				 profName = json.has("professionName") ?json.getString("professionName"):"";
				 gender = json.has("gender") ? json.getString("gender"): "";
				 
				 guildID=json.has("guildID") ?json.getInt("guildID"):0;
			     guildName = json.has("guildName") ?json.getString("guildName"):"nullValue";
			     guildJob = json.has("guildJob") ?json.getInt("guildJob"):0;
			     
			     // This second read decides CreateRoleTime, so a message without that key leaves
			     // "nullValue" rather than the "0" set above.
			     CreateRoleTime = json.has("CreateRoleTime") ? json.getString("CreateRoleTime"):"nullValue";
			     center_server = json.has("center_server") ? json.getString("center_server"):"nullValue";
				  
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	public  void CreateRole(	String msg) 
	{

		Print("CommanBaseActivity.CreateRole--"+msg);
		doUpdatePlayerInfo(msg);
		
	}
	
	public  void UpdatePlayerInfo(String msg)
	{
		Print("CommanBaseActivity.UpdatePlayerInfo--"+msg);
		doUpdatePlayerInfo(msg);
	}
	
	public  void UpdateLevel(String level) 
	{
		Print("CommanBaseActivity.UpdateLevel--"+level);
		// Stores the text as given, with no parsing or range check.
		roleLevel = level;
	}
	
	public  void ShowCenter()
	{
		Print("CommanBaseActivity.ShowCenter");
	}
	public  void Exit()
	{
		Print("CommanBaseActivity.Exit");
	}
	
	/**
	 * Order fields fall back to fixed defaults when absent, but the role and server keys fall back
	 * to the current values, so a payment message only needs what differs; for example
	 * {"amount":"6"} keeps roleId and serverName from the last player update.
	 */
	public  void Pay(String msg) 
	{
		Print("CommanBaseActivity.Pay: "+msg);
		if(msg!=null){
			try {
				JSONObject json=new JSONObject(msg);
				 
				money =  json.has("amount")?json.getString("amount") :"nullValue";
				coinNum =  json.has("count")?json.getString("count") :"nullValue";
				orderID =  json.has("orderId")?json.getString("orderId"):"";//给个初始值 （非空）
				orderType =  json.has("orderType")?json.getString("orderType"):"0";//给个初始值 （非空）
				productName =  json.has("productName")? json.getString("productName"): "";
				productID =  json.has("productId")? json.getString("productId"): "";
				roleName =  json.has("roleName") ?json.getString("roleName"):roleName;
				 roleId =  json.has("roleId") ?json.getString("roleId"):roleId;
				 roleLevel = json.has("roleLevel") ?json.getString("roleLevel"):roleLevel;
				 serverId = json.has("serverId") ?json.getString("serverId"):serverId;
				 serverName = json.has("serverName") ?json.getString("serverName"):serverName;
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
		
   /**
    * Yields "wifi", "2g", "3g" or "4g" for a connected network and "null" otherwise. For example,
    * a connected mobile network on LTE gives "4g", while no active network, a mobile subtype not
    * listed in the switch, or a type that is neither mobile nor wifi keeps "null".
    */
   public String GetNetState()
{
    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

    String netState = "null";

    if (connMgr != null) {
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if(activeNetInfo != null) {
            if(activeNetInfo.isConnected())
            {
            	
            	if(activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
            	{
            		if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            	    {
            			switch(activeNetInfo.getSubtype())
            			{
            			case TelephonyManager.NETWORK_TYPE_GPRS:         //2G
                        case TelephonyManager.NETWORK_TYPE_EDGE:	     //2G
                        case TelephonyManager.NETWORK_TYPE_CDMA:         //2G
                        	 netState = "2g";
                        	 break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:		 //3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:       //3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:       //3g
                        case TelephonyManager.NETWORK_TYPE_HSDPA:        //3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:       //3G
                        	 netState = "3g";
                             break;
                        case TelephonyManager.NETWORK_TYPE_LTE: 		 //4G
                        	 netState = "4g";
                        	 break;
            			}
            			
            		}else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
            			netState = "wifi";
            		}
            		
            	}
            }
            
            
        } 
    }
    Print( "CommanBaseActivity.GetNetState: " + netState );
    
    // Every call also notifies the script with the result as a quoted string, including the call
    // made from Init.
    callToJs(MessageType.ON_CHANGE_NET_STATE,"\"" + netState + "\"" );//手机网络状态通知
    
    return netState;
}
   
   private String getWifiMacAddress()
   {
	    try {
            for (Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces())
                    .iterator(); it.hasNext();) {
               NetworkInterface intf = it.next();
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] buf = intf.getHardwareAddress();
                    if (buf == null) {
                        return "";
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : buf) {
                            sb.append(String.format("%02x:", b));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
        }
	    return "";
	   
   }
	
	@Override
	protected void onResume()
	{    
		super.onResume();
	}
	
	@Override
	protected void onStop()
    {
        super.onStop();
	}
    
	@Override
	protected void onDestroy()
	{
	    // Only Init sets the receiver, so an activity that never called Init has nothing to
	    // unregister.
	    if(netStateReceiver != null)
	        unregisterReceiver(netStateReceiver);
	    super.onDestroy();
	}
	
	
	/**
	 * Relies on onCreate having created deviceUuidFactory; an earlier call throws
	 * NullPointerException. The id is fetched twice, once for the console print and once for the
	 * return.
	 */
	public String GetDeviceID(){
		System.out.print("GetDeviceID"+deviceUuidFactory.getDeviceUuid().toString());
		return deviceUuidFactory.getDeviceUuid().toString();
	}
	
	public void ShieldPush(String msg){
		// Stores the text unchanged; GetPushOpen returns the same string, which starts as "false".
		isPush=msg;
		Print( "CommanBaseActivity.ShieldPush " + msg );
	}
	
	public String GetPushOpen(){
		return isPush;
	}
	
	/**
	 * Builds a script call from the message code and data; data is pasted in raw, so it must
	 * already be a valid script expression, for example a string must arrive with its quotes, as
	 * GetNetState sends it.
	 */
	public static void callToJs(MessageType msg , String data){
		
		ConchJNI.RunJS( "window.natvieCallJs("+msg.getCode()+","+ data +")");
	}
		
	public interface OnSureExitListener{
		void onSureExit();	
	}
}
