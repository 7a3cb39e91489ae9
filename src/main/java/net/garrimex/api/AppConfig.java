package net.garrimex.api;

import net.garrimex.config.enums.PublishCountryOrRegion;
import net.garrimex.ui.listener.OnIdSelectedListener;
import net.garrimex.ui.listener.OnPositionListener;

/**
 * Process-wide SDK settings: the host's init arguments, the values of the init response that
 * ConfigStore copies in, and the host's switches. ConfigStore writes some fields by reflection.
 */
public class AppConfig {
    /* init arguments */
    public static String appId = "";
    public static String appKey = "";
    /** Init config used by GarriMexStarter.init when the host passes none. */
    public static String defaultConfig = "";
    public static PublishCountryOrRegion publishCountryOrRegion = PublishCountryOrRegion.DEFAULT;
    /** SDK language such as "en" or "zh_CN", written by ConfigStore under "AppConfig.language". */
    public static String language = "";

    /* user */
    /** Id the support session assigns to the user; empty until it is known. */
    public static String userId = "";
    /** "pushToken|pushType" of the last push token. */
    public static String userCode = "";
    public static String deviceId = "";
    public static String categoryName = "";
    public static boolean userInfoSet;

    /* init response (ConfigStore.saveInitData) */
    public static String ticketNumber = "";
    public static String title = "";
    public static boolean rated;
    public static boolean anonymous;
    public static boolean read;
    public static boolean urgent;
    public static String tag = "";
    public static String description = "";
    public static String region = "";
    public static int status;
    public static int priority;
    public static boolean hasAttachment;
    public static String attachmentFileName = "";
    public static String attachmentUrl = "";
    public static String category = "";

    /* custom info flags (ConfigStore.saveCustomInfo) */
    public static boolean enabled;
    public static boolean visible;
    public static boolean pinned;
    public static boolean locked;
    public static boolean hidden;
    public static boolean featured;

    /* support config (ConfigStore.saveSupportTexts) */
    public static String welcomeMessage = "";
    public static String supportHint = "";
    public static String defaultWelcome = "";

    /* stored data sets: the catalogue file names saved with each row */
    public static String faqFileName = "";
    public static String operateFileName = "";

    /* bot */
    public static boolean botEnabled = true;
    public static String botKey = "";
    public static String botName = "elva";
    public static String aimlFolder = "default";

    /* conversation and FAQ screens */
    public static boolean chatEnabled = true;
    public static boolean showEntry = true;
    public static boolean showPortrait = true;
    public static boolean showTimeMessages = true;
    public static boolean showChatTimestamp;
    public static boolean loadHistoryEnabled = true;
    public static boolean footerEnabled = true;
    public static boolean directContactUs;
    public static String contactUsEmail = "";
    public static boolean hasExpandedSection;
    public static boolean fragmentReady;
    public static boolean enableGameInfo;
    public static boolean pushEnabled = true;
    public static long uploadSizeLimit;
    public static String trackConfig = "";
    /** Set when the host points the SDK at its own server; links then use that domain. */
    public static Object serverConfig;
    public static boolean positionListenerEnabled;
    public static OnPositionListener positionListener;

    /* network diagnosis */
    public static boolean networkCheckEnabled;
    public static String pingHost = "";
    public static String pingKeywords = "";
    public static String traceKeywords = "";
    public static OnIdSelectedListener idSelectedListener;

    /* logs */
    public static boolean logUploadEnabled;
    public static boolean logUploadRequested;
    public static String logFilePath = "";
}
