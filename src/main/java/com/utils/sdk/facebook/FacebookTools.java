/*
 * Connects the game's native code to the Facebook SDK for login, link sharing, opening the
 * Facebook page and logging app events. FacebookInit must run first because it creates the
 * callback manager, a hidden login button, the share dialog and the shared event bundle. Login and
 * share both record the requested flow in fb_state. If a token is active they go straight to
 * FacebookLoginCallback; if not, they click the hidden button, and its success callback reaches
 * the same dispatcher. Results go back to native code on the GL thread through OnGetFacebookUserID
 * and OnShareFacebookSucc.
 */
package com.utils.sdk.facebook;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.hourgames.hazed.AppActivity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FacebookTools {
	protected static final String TAG = FacebookTools.class.getName();
    protected static final boolean DEBUG = true;
    /**
     * Stays null if creating it in init threw; every event method then returns early.
     */
    private static AppEventsLogger logger;
    /**
     * Parameter bundle that SetEventParam fills and FBEventDefine logs and then clears; it is
     * created in FacebookInit.
     */
    private static Bundle m_bundle;
    private static String email="";
    private static String mShareDescription="";
    private static String mShareLink="";
    private static String name="";
    private static String userID="";
    private static boolean m_isShareDown;
    /**
     * Chooses what FacebookLoginCallback does after login. It is not reset when a flow finishes,
     * so a later login success repeats the last requested flow.
     */
    private static FB_STATE fb_state=FB_STATE.FB_STATE_INIT;
    private static ShareDialog shareDialog;
    private static CallbackManager m_fbCallbackManager;
    private static LoginButton m_fbLoginButton;
    private static native void initJNI();
    private static native void releaseJNI();
    protected static boolean inviteFriends = false;
    protected static boolean share = false;
    
    public FacebookTools() {
    	init();
    }
    

    
   
    public static void init() {
    	initJNI();
    	try {
    		logger=AppEventsLogger.newLogger(AppActivity.instance.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    public static void onResume() {
    	
    }
    /**
     * Drops the current token locally, then asks the SDK to refresh the current token
     * asynchronously.
     */
    public static void FBcloseSession() {
    	AccessToken.setCurrentAccessToken(null);
    	AccessToken.refreshCurrentAccessTokenAsync();
    }
	public static void FBopenSessionRemoteToken(boolean allowLoginUI, String sAccid, String sToken) {

	}
    public static void onCreate() {
    	FacebookInit();

    }
    private void inviteFB() {

    }


    public static void purge() {
    	// releaseJNI runs on the GL thread, the same thread the native callbacks use.
    	AppActivity.instance.glView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	releaseJNI();
            }
        });
    }
    public static void FacebookInit() {
    	// Both callbacks below register on this one manager, so forwarding activity results
    	// through onActivityResult reaches both the share dialog and the login button.
    	m_fbCallbackManager = CallbackManager.Factory.create();
    	m_fbLoginButton = new LoginButton(AppActivity.instance);
    	m_fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
    	shareDialog = new ShareDialog(AppActivity.instance);
    	shareDialog.registerCallback(m_fbCallbackManager, new FacebookCallback<Sharer.Result>(){

			@Override
			public void onSuccess(Sharer.Result result) {
				// Moves to the GL thread before calling into native code.
				AppActivity.instance.glView.runOnGLThread(new Runnable() {
	                @Override
	                public void run() {
	                	OnShareFacebookSucc();
	                }
	            });
			}

			@Override
			public void onCancel() {
				// Cancel and error only show a toast; native code gets no callback for them.
				Toast.makeText(AppActivity.instance, "Cancel", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(AppActivity.instance, error.toString(), Toast.LENGTH_LONG).show();
			}

			
    		
    	});
    	
    	m_fbLoginButton.registerCallback(m_fbCallbackManager, new FacebookCallback<LoginResult>() {
    	    @Override
    	    public void onSuccess(LoginResult loginResult) {
    	    	// Sends a fresh login back through the dispatcher, so the flow recorded in
    	    	// fb_state continues.
    	    	FacebookLoginCallback();
    	    }

    	    @Override
    	    public void onCancel() {
    	    	
    	    }

    	    @Override
    	    public void onError(FacebookException exception) {
    	    	Toast.makeText(AppActivity.instance, exception.toString(), Toast.LENGTH_LONG).show();
    	    }
    	});

    	m_bundle = new Bundle();
    }
    
    public static void FacebookLoginCallback() {
    	// FB_STATE_LOGIN reports the user to native code; FB_STATE_SHARE shows the share dialog;
    	// FB_STATE_INIT does nothing.
    	switch (fb_state) {
		case FB_STATE_LOGIN:
			AppActivity.instance.glView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                	// Reached only after a login success or an active-token check, so a current
                	// token is expected here.
                	AccessToken accessToken = AccessToken.getCurrentAccessToken();
                	userID = accessToken.getUserId();
                    Profile profile = Profile.getCurrentProfile();
                    // A cached profile supplies the name at once; without one, a Graph "me"
                    // request fetches it first.
                    if(profile != null) {
                    	name = profile.getName();
                    	LoginCallback();
                    }else {
                    	UpdateProfile(accessToken);
                    }
                    
                }
            });
			break;
		case FB_STATE_SHARE:
			FacebookShare(mShareLink, mShareDescription);
			break;
		default:
			break;
		}
    }
    private static void UpdateProfile(AccessToken accessToken) {
    	// Both success and failure end in LoginCallback, so native code always gets the user ID;
    	// on failure the name is whatever was stored before.
    	AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(),
				        new Utility.GraphMeRequestWithCacheCallback() {

				    @Override
				    public void onSuccess(JSONObject userInfo) {
				        name = userInfo.optString("name");
				        LoginCallback();
				        
				    }

				    @Override
				    public void onFailure(FacebookException error) {
				        // Fail silently
				    	LoginCallback();
				    }
				});
			}
		});
		
    }
    public static void FacebookShare(String link,String description) {

    	// When the dialog cannot show link content, nothing is shown and native code gets no
    	// callback.
    	if (ShareDialog.canShow(ShareLinkContent.class)) {
    	    ShareLinkContent linkContent = new ShareLinkContent.Builder()
    	            .setContentUrl(Uri.parse(link))
    	            .setQuote(description)
    	            .build();

    	    shareDialog.show(linkContent);
    	}
    }
    public static void LoginCallback() {
    	// Passes the stored userID, email and name to native code on the GL thread.
    	AppActivity.instance.glView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	OnGetFacebookUserID(userID,email,name);
            }
        });
    }
    //调用sdk接口开始登陆
    public static void loginFacebook(boolean inviteFriends,boolean share) {
    	FacebookTools.inviteFriends = inviteFriends;
    	FacebookTools.share = share;
    	// The state is set before loginFB because that call can reach FacebookLoginCallback
    	// directly or later through the button callback, and both read it.
    	fb_state=FB_STATE.FB_STATE_LOGIN;
    	loginFB();
    }
    public void FacebookLoginOut() {
    	
    }
    //调用sdk接口开始分享
    public static void shareFacebook(String appUrl,String imageUrlThumb,String imageUrl,String title,String message) {
    	// appUrl becomes the shared link and message becomes the quote.
    	FacebookTools.mShareLink = appUrl;
    	FacebookTools.mShareDescription = message;
    	fb_state=FB_STATE.FB_STATE_SHARE;
    	shareFB();
    }
    public static void inviteFriends(String title,String message) {

    }
    public static void getFriends() {
    	
    }
    public static void OpenFacebookUrl(String url, String fbName) {
        if (AppActivity.instance == null) {
            return;
        }
        PackageManager packageManager = AppActivity.instance.getPackageManager();
        // The Facebook app's version code chooses the deep-link form: at or above the threshold a
        // facewebmodal link wraps the full URL, and below it a page link uses fbName.
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                AppActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=" + url)));
            }
            else {
                AppActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/" + fbName)));
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // Thrown when the Facebook app is not installed; the plain URL opens instead.
            AppActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
    }
    public static void SetEventParam(String name,String value) {
    	// Empty names or values are ignored. "42" is stored as an int, "3.5" as a double, and
    	// "-1", "1e3" or "abc" as strings; a digit string too long for an int makes
    	// Integer.valueOf throw NumberFormatException.
    	if ("".equals(name) || "".equals(value)) {
            return;
        }
    	if(isInteger(value)) {
    		m_bundle.putInt(name, Integer.valueOf(value));
    	}else if (isNumber(value)) {
    		m_bundle.putDouble(name, Double.valueOf(value));
    	}else {
    		m_bundle.putString(name, value);
    	}	
    }
    //记录facebook自主事件
    public static void FBEventDefine(String eventName,boolean isValueToSum,float valueToSum,String name, String value) {
    	// Logs the bundle, including any parameters set earlier through SetEventParam, with or
    	// without a value to sum, then clears it so nothing carries over to the next event.
    	if(logger==null) return;
		
		SetEventParam(name, value);
		if (isValueToSum) {
			logger.logEvent(eventName, valueToSum, m_bundle);
		} else {
			logger.logEvent(eventName, m_bundle);
		}
		m_bundle.clear();
    }
    //事件：收费
    public static void FBEventPurchase(float money) {
    	if(logger==null) return;
    	// Logs money as a purchase in US dollars.
    	logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("USD"));
    }
    //事件：收费流向
    public static void FBEventPurchaseMoneySum(float moneyUse, String moneyType,String place) {
    	if(logger==null) return;
    	// The spent amount is the value to sum; place goes in as the content ID and moneyType as
    	// the currency.
    	Bundle params = new Bundle();
    	params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, place);
    	params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, moneyType);
    	logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS,moneyUse, params);
    }
    //事件：收费人数
    public static void FBEventPurchasePeopleSum(float moneySum,String place) {
    	if(logger==null) return;
    	// Logs moneySum as the value of a purchased event, with place as the content ID.
    	Bundle params = new Bundle();
    	params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, place);
    	logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,moneySum, params);
    }
    //等级更新
    public static void FBEventLevelUp(int level) {
    	if(logger==null) return;
    	// The new level is logged as the event's value to sum.
    	logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,level);
    }

    public static boolean isInteger(String str) {
    	// Accepts only unsigned digit strings, so "-1" and "" fail; the pattern is compiled on
    	// each call.
    	Pattern pattern = Pattern.compile("[0-9]+");
    	return pattern.matcher(str).matches();
    }
    public static boolean isNumber(String str) {
    	// Needs digits on both sides of one dot: "3.5" matches, while ".5" and "3." do not.
    	Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+");
    	return pattern.matcher(str).matches();
    }
    /**
     * Implemented in native code and called only from the GL thread here.
     */
    public static native void OnGetFacebookUserID(String id,String email,String name);
	public static native void OnShareFacebookSucc();
	
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The activity must forward its results here. FacebookInit must have run first, because
		// the manager is null until then.
		return m_fbCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	public static void getFacebookInfo()
    {
        
        
    }



	private void getFriendsFB() {
		
	}
	private static void invite(String title, String message) {
		
	}

	private static void shareFB() {
		// With an active token the recorded flow runs now; otherwise clicking the hidden button
		// starts the login, and its success callback runs the flow.
		if(isLogin()) {
			FacebookLoginCallback();
		}else {
			m_fbLoginButton.performClick();
		}
	}
	private static void loginFB() {
		if(isLogin()) {
			FacebookLoginCallback();
		}else {
			m_fbLoginButton.performClick();
		}
	}
	private static void shareToFriend(String appUrl, String imageUrlThumb, String imageUrl, String title, String message) {
		
	}
	private static boolean isLogin() {
		// Checks whether the SDK holds a current access token that has not expired.
		return AccessToken.isCurrentAccessTokenActive();
	}
	public static boolean HasAvailableFacebookAccount()
    {
    	return isLogin();
    }
	
	public enum FB_STATE{
		FB_STATE_INIT,
		FB_STATE_LOGIN,
		FB_STATE_SHARE
	}
}
