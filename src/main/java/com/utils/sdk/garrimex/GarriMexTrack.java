/*
 * Opens a help-desk SDK's conversation or FAQ screens when native code asks for them, and starts
 * the SDK only on first use. Each show method stores the requested action, plus any section or FAQ
 * ID, in static fields and then calls DoAction. While the SDK is not ready, DoAction starts
 * initialization and returns. The listener registered in InitSDK then marks the SDK ready and
 * calls DoAction again with the last stored action. UpdateUserInfo copies user fields from a JSON
 * string into the SDK's app info.
 */
package com.utils.sdk.garrimex;

import com.hourgames.hazed.AppActivity;

import net.garrimex.manager.GarriMexStarter;
import net.garrimex.settings.AppInfo;
import net.garrimex.settings.FaqConfig;
import net.garrimex.settings.SupportConfig;
import net.garrimex.config.enums.ConversationIntent;
import net.garrimex.config.enums.ShowConversationMoment;
import net.garrimex.ui.listener.OnCloseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GarriMexTrack {
	private static boolean m_isInit=false;
	private static boolean m_isInitDoing = false;
	private static int ACTION_CONVERSATION = 1;
	private static int ACTION_FAQ_ALL=2;
	private static int ACTION_FAQ_SECTION=3;
	private static int ACTION_FAQ_SINGLE=4;
	private static String m_faq_sec="";
	private static String m_faq_id="";
	private static int m_action=-1;
	
	private static native void releaseJNI();
    private static native void initJNI();

	private static void DoAction() {
		// Only the latest request survives until the SDK is ready. For example, showFAQs followed
		// by showConversation before the listener fires shows only the conversation.
		if(m_isInit == false) {
			InitSDK();
			return;
		}
		if(m_action == ACTION_CONVERSATION) {
			//Build your conversation config.
			SupportConfig.SupportConfigBuilder conversationConfigBuilder = new SupportConfig.SupportConfigBuilder();
			// The conversation path opens the human-support conversation directly, with no FAQ
			// page.
			conversationConfigBuilder.setIntent(ConversationIntent.HUMAN_SUPPORT);
			//Then show the conversation page.
			GarriMexStarter.startWithSectionItem(conversationConfigBuilder.build());
		}else {
			//Build your faq config.
			FaqConfig.FaqConfigBuilder faqConfigBuilder = new FaqConfig.FaqConfigBuilder();
			//Build your conversation config.
			SupportConfig.SupportConfigBuilder conversationConfigBuilder = new SupportConfig.SupportConfigBuilder();
			//Configure whether the conversation page is displayed.
			faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
			// FAQ pages carry a human-support conversation config and always offer the
			// conversation.
			conversationConfigBuilder.setIntent(ConversationIntent.HUMAN_SUPPORT);
			//Add the conversation page config to the faq config.
			faqConfigBuilder.setSupportConfig(conversationConfigBuilder.build());
			//Then show the faq page.
			if(m_action == ACTION_FAQ_ALL) {
				// The full FAQ list needs no ID; the section and single-FAQ views use the IDs
				// stored by their show methods.
				GarriMexStarter.startWithLaunchParams(faqConfigBuilder.build());
			}else if(m_action == ACTION_FAQ_SECTION) {
				GarriMexStarter.startSectionList(m_faq_sec, faqConfigBuilder.build());
			}else if(m_action == ACTION_FAQ_SINGLE) {
				GarriMexStarter.startSubSectionList(m_faq_id, faqConfigBuilder.build());
			}
		}
	}

	public static void showConversation() {
		m_action=ACTION_CONVERSATION;
		DoAction();
	}
		
	public static void showFAQs() {
		m_action = ACTION_FAQ_ALL;
		DoAction();
	}
	
	public static void showFAQSection(String sectionId) {
		m_faq_sec = sectionId;
		m_action = ACTION_FAQ_SECTION;
		DoAction();
	}

	public static void showSingleFAQ(String faqId) {
		m_faq_id = faqId;
		m_action = ACTION_FAQ_SINGLE;
		DoAction();
	}
	
	public static void InitSDK() {
		// While initialization is pending, repeated calls return here. The listener is registered
		// before init is called so it is in place when the SDK invokes it.
		if(m_isInitDoing) return;
		// Invoked once the SDK has finished initializing; then runs the pending action.
		GarriMexStarter.setUiCallback(new OnCloseListener() {
			@Override
			public void onClose() {
				// The flag is set before DoAction runs again, so the rerun shows the page instead
				// of starting initialization again.
				m_isInit = true;
				DoAction();
			}
		});
		GarriMexStarter.init(AppActivity.instance, "YOUR_GARRIMEX_APP_ID",
				"helpdesk.example",
				"YOUR_GARRIMEX_APP_KEY");
		m_isInitDoing = true;
	}
	
	public static boolean IsInited() {
		return m_isInit;
	}
	
	public static void UpdateUserInfo(String jsonInfo,String customTag) {
	try {
		// Expects the keys userID, userName, serverID and tags. A missing key makes get throw
		// JSONException, which is caught and printed, and nothing reaches the SDK. Values of any
		// type become strings, so a numeric userID 123 becomes "123".
		JSONObject jsonObj = new JSONObject(jsonInfo);
		AppInfo.AppInfoBuilder userConfigBuilder = new AppInfo.AppInfoBuilder();
		userConfigBuilder.setUserId(String.valueOf(jsonObj.get("userID")));
		userConfigBuilder.setUserName(String.valueOf(jsonObj.get("userName")));
		userConfigBuilder.setServerId(String.valueOf(jsonObj.get("serverID")));
		userConfigBuilder.setCustomData(customTag);
		// A JSON null or an empty string skips tags.
		String tags = String.valueOf(jsonObj.get("tags"));
		if(!jsonObj.isNull("tags") && !"".equals(tags)) {
			userConfigBuilder.setTags(tags);
		}
		GarriMexStarter.startSearch(userConfigBuilder.build());
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}
	
	public static void init() {
		// Registers the native side only; the SDK itself starts on the first show call.
		initJNI();
	}
}
