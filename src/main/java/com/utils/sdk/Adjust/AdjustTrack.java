/*
 * Sends game analytics events from native code to the Adjust SDK. Events with custom parameters
 * are built in steps on one shared static slot: NewtrackEvent creates the event, the Add methods
 * attach parameters, and SendTrackEvent sends and clears it. trackEvent sends a one-shot event
 * that may carry revenue. initAdjust starts the SDK in production or sandbox mode and right away
 * tracks one fixed event.
 */
package com.utils.sdk.Adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.hourgames.GameApplication;
import com.hourgames.hazed.PlistReader;

public class AdjustTrack {
	/**
	 * The single pending event shared by the builder methods; null means none is open, and
	 * parameters added while it is null are dropped.
	 */
	private static AdjustEvent m_curEvent=null;
    public static void AddCallbackParameter(String key, String value) {
    	if(m_curEvent!=null) {
        	m_curEvent.addCallbackParameter(key, value);
    	}        
    }
    public static void AddPartnerParameter(String key, String value) {
    	if(m_curEvent!=null) { 
    		m_curEvent.addPartnerParameter(key, value);
    	}        
    }
    /**
     * Replaces any pending event without sending it.
     */
    public static void NewtrackEvent(String typeId) {
    	m_curEvent=new AdjustEvent(typeId);
    }
    /**
     * Clearing the slot after sending keeps later parameters off an event already sent; a second
     * call in a row sends nothing.
     */
    public static void SendTrackEvent() {
    	if(m_curEvent!=null) Adjust.trackEvent(m_curEvent);
    	m_curEvent=null;
    }
    public static void init() {
    	initJNI();
    }
    
    public static void SetAdjustToken(String token) {
    	 Adjust.setPushToken(token, GameApplication.instance.getApplicationContext());
    }
    public static void initAdjust() {
    	String serverName="en_android";
    	String gameServer=PlistReader.getString("GameGateway");
    	String environment;
    	// The literal is the receiver, so a null gateway gives false: "en_android" selects
    	// production, and any other value selects sandbox.
    	if(serverName.equals(gameServer)) {
    		environment = AdjustConfig.ENVIRONMENT_PRODUCTION;   
    	}else {
    		environment = AdjustConfig.ENVIRONMENT_SANDBOX; 
    	}
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        AdjustConfig config = new AdjustConfig(GameApplication.instance, appToken, environment);

        config.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(config);
        AdjustEvent adjustEvent = new AdjustEvent("sm8mba");
        Adjust.trackEvent(adjustEvent);
    }
    
    /**
     * "0.99" gives 0.99 USD of revenue; "0" or a negative value sends the event with no revenue; a
     * non-numeric string makes Float.valueOf throw NumberFormatException to the caller.
     */
    public static void trackEvent(String eventId, String revenue) {
    	float floatRevenue = Float.valueOf(revenue);
        AdjustEvent adjEvent = new AdjustEvent(eventId);
        if (floatRevenue > 0) {
            adjEvent.setRevenue(floatRevenue, "USD");
        }

        Adjust.trackEvent(adjEvent);
    }

    private static native void initJNI();
    private static native void releaseJNI();
}
