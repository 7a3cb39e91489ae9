/*
 * Static bridge between native code and the SDK layer. init registers the JNI side and fetches the
 * CustomSDK singleton, and the other static methods forward login, payment, event and
 * activity-result calls to it. init must run before those forwarding methods, since they
 * dereference m_sdkHelp.
 */
package com.utils.sdk;

import android.content.Intent;
import android.net.Uri;

import com.hourgames.hazed.AppActivity;

public class CommonSDK {
	private static CustomSDK m_sdkHelp;
	public static void init()
	{
		initJNI();
		m_sdkHelp = CustomSDK.GetInstance();
	}
	
	private static native void initJNI();
	private static native void releaseJNI();
	public static native void NormalCallToLua(String param0, String param1);
	
	public static void SDK_Login(int accountType, int loginType)
	{
		// A loginType of 1 is passed on as the auto-login flag.
		m_sdkHelp.CallLogin(accountType, loginType == 1);
	}
	
	public static void SDK_Login_Callback(final String result)
	{
		// Posts to the GL thread, so NormalCallToLua runs there rather than on the caller's
		// thread.
		AppActivity.instance.glView.runOnGLThread(new Runnable() {
			@Override
			public void run()
			{
				NormalCallToLua("OnSDKLoginCallback", result);
			}
		});
	}
	
	public static void AliPay(String strInfo)
	{
		m_sdkHelp.AliPay(strInfo);
	}
	
	public static void WechatPay(String orderNo,String commodityName,String price,
								 String notifyUrl, String currency, String eventItems)
	{
		m_sdkHelp.WechatPay(orderNo, commodityName, price, notifyUrl, currency, eventItems);
	}
	
	public static void SDK_SetEvent(String event1,String event2,String event3)
	{
		m_sdkHelp.SetEvent(event1, event2, event3);
	}
	
	public static void CallPhone(String strTel)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTel));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.instance.startActivity(intent);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(m_sdkHelp.onActivityResult(requestCode, resultCode, data))
			return true;
		return false;
	}
}
