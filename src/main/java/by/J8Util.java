/*
 * Provides a reversible two-layer text scrambling, MD5 hex digests and a form-encoded HTTP POST
 * helper. encodeString applies encodeString2 with flag 0 and then 1, and decodeString strips the
 * outer layer with type 0 before the inner one with type 1, so the two layouts must stay mirrored.
 * submitPostData builds its body with getRequestData and reads a success reply with
 * dealResponseResult.
 */
package by;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

public class J8Util
{
	public static String  encodeString(String str)
	{
		str = str.trim();
		
		String rel = encodeString2( str, 0 );
		String rel2 = encodeString2( rel, 1 );
		
		return rel2;
	}
	
	/**
	 * Base64-encodes the UTF-8 bytes, swaps '=' for '|', and adds a random pos with a key made of
	 * the first pos hex characters of the MD5 of the current second. Flag 0 lays out key + text +
	 * pos, any positive flag pos + text + key. Example: "ab" becomes "YWI|"; with pos 3 and key
	 * "3f0", flag 0 gives "3f0YWI|3".
	 */
	public static String encodeString2(String str, int flag)
	{
		byte[] data = null;
		try
		{
			data = str.getBytes( "utf-8" );
		}catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			data = null;
		}
		
		String rel = null;
		if(null != data)
		{
			rel = Base64.encodeToString( data, Base64.NO_WRAP );
		}
		
		rel = rel.replace( '=', '|' );
		
		
		Random rd = new Random();
		// pos runs from 1 to 8, one digit, which decodeString2 reads back from a single character.
		int pos = rd.nextInt( 8 ) + 1;
	
		String time = "" + System.currentTimeMillis() / 1000;
		String subKey = stringMD5( time );
		subKey = subKey.substring( 0, pos );
		
		if(flag > 0)
		{
			return pos + rel + subKey;
		}
		else
		{
			return subKey + rel + pos;
		}
	}
	
	public static String decodeString(String str)
	{
		str = str.trim();
		
		String rel = decodeString2( str, 0 );
		String rel2 = decodeString2( rel, 1 );
		return rel2;
	}
	
	/**
	 * Type 0 reads pos from the first character and drops it plus the last pos characters; type 1
	 * reads pos from the last character and drops it plus the first pos. Example: type 1 on
	 * "3f0YWI|3" takes pos 3, keeps "YWI|", restores "YWI=" and returns "ab". A non-digit marker
	 * leaves pos at 0, so no key characters are removed.
	 */
	public static String decodeString2(String str,int type)
	{
		int len = str.length();
		String strPos = "";
		if(type>0)
			strPos = str.substring( len-1, len );
		else
			strPos = str.substring( 0, 1 );
		
		int pos = 0;
		try
		{
			pos = Integer.parseInt( strPos );
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		if(pos > len)
		{
			return "";
		}
		
		byte[] data = null;
		String sub = null;
		if(type>0)
		{
		    sub = str.substring( pos, len-1 );
		}
		else
		{
			sub = str.substring( 1, len - pos );
		}
		sub = sub.replace( '|', '=' );
		
		data = Base64.decode( sub, Base64.NO_WRAP );
		return new String(data);
	}
	
	public static String stringMD5(String str)
	{
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			Log.d("lylx", "\ufffd\ufffd\u0221MD5\ufffd\ufffd\ufffd\ufffd");
			return "";
		}
		
		char[] ch = str.toCharArray();
		byte[] byteArray = new byte[ch.length];


		for (int i = 0; i < ch.length; i++) {
			// Each char is narrowed to its low byte; the digit strings hashed here pass unchanged.
			byteArray[i] = (byte) ch[i];
		}

		byte[] md5Bytes = md.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Pads values below 16 so each byte gives two hex digits, for example 0x0a becomes
			// "0a", 32 characters in all.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		
		return hexValue.toString();
	}
	
	/**
	 * Returns the body on HTTP 200, "-1" on any other code, and "err: " plus the message on
	 * IOException. The connect and read timeouts are 3000 ms.
	 */
	public static String submitPostData(String urlStr,Map<String,String> post_data,String encoding)
	{
		byte[] data = getRequestData(post_data,encoding).toString().getBytes();
		HttpURLConnection http_conn = null;
		try
		{
			//创建连接对象
			URL url = new URL(urlStr);
			http_conn = (HttpURLConnection) url.openConnection();
			http_conn.setConnectTimeout(3000);//连接超时时间
			http_conn.setReadTimeout(3000);//读取超时时间
			http_conn.setDoInput(true);//允许输入流
			http_conn.setDoOutput(true);//允许输出流
			http_conn.setRequestMethod("POST");//请求方式
			http_conn.setUseCaches(false);//不允许缓存
			
			http_conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			http_conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outputStream = http_conn.getOutputStream();//获取输出流
			outputStream.write(data);//post提交参数
			outputStream.close();
			int response_code = http_conn.getResponseCode();//获取响应码
			if(response_code == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = http_conn.getInputStream();
				return dealResponseResult(inputStream);//处理服务器的响应结果
			}
			else
			{
				return "-1";
			}
			
		}catch(IOException ex)
		{
			return "err: " + ex.getMessage();
		}
		finally
		{
			// Runs on every path, including both returns and the error return.
			if(http_conn != null)
				http_conn.disconnect();
		}
	}
	
	/**
	 * Joins pairs as key=value&..., URL-encoding only the values, so {a="x y"} gives "a=x+y". An
	 * empty map makes deleteCharAt fail, and the catch returns an empty buffer.
	 */
	public static StringBuffer getRequestData(Map<String,String> params,String encoding)
	{
		StringBuffer stringBuffer = new StringBuffer();
		try
		{
			for(Map.Entry<String,String> entry : params.entrySet())
			{
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),encoding)).append("&");
			}
			
			stringBuffer.deleteCharAt(stringBuffer.length()-1);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return stringBuffer;
	}
	
	/**
	 * Copies in 1024-byte chunks and decodes with the platform default charset; a read error
	 * returns whatever arrived before it.
	 */
	public static String dealResponseResult(InputStream inputStream)
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try
		{
			while((len=inputStream.read(data)) != -1)
			{
				byteArrayOutputStream.write(data, 0, len);
			}
		}catch(IOException ex)
		{
			ex.printStackTrace();
		}
		
		return new String(byteArrayOutputStream.toByteArray());
	}
}
