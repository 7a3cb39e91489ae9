package net.garrimex.settings2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.base.BaseSettingsUpdater;
import net.garrimex.config.enums.PublishCountryOrRegion;
import net.garrimex.model.FaqResponse;
import net.garrimex.model.TicketInfo;
import net.garrimex.settings.AppInfo;
import net.garrimex.util.DeviceHelper;
import net.garrimex.util.Installation;
import net.garrimex.util.LocaleUtils;

/**
 * Copies init and session results into static fields of ApiUrls, AppConfig and RequestDefaults,
 * plus persisted settings.
 */
public class ConfigStore extends BaseSettingsUpdater {

    public ConfigStore(Context context) {
        super(context);
    }

    /**
     * Save init params.
     */
    private void saveInitParams(int limit, String res, long time) {
        // A non-negative limit is stored in milliseconds, so 5 becomes 300000. Negative values are
        // kept as they are. Above 35791 the int product overflows.
        saveSetting("sp_init_request_limit", limit >= 0 ? (limit * 60 * 1000) : limit);
        saveSetting("sp_cache_init_response", res);
        saveSetting("sp_last_init_time", time);
    }

    /**
     * save data retrieved from initialize into local
     *
     * @param data     data want to persist
     * @param res      response body got from server
     * @param time     time the response was received
     */
    public void saveInitData(TicketInfo data, String res, long time) {
        // The version value is the one persisted as the init request limit.
        saveInitParams(data.getVersion(), res, time);

        net.garrimex.api.ApiUrls.cdnBaseUrl = data.getSubject();
        net.garrimex.api.ApiUrls.faqsPath = data.getAnswer();
        net.garrimex.api.ApiUrls.faqs1Path = data.getSummary();
        net.garrimex.api.ApiUrls.faqs2Path = data.getExtra();
        net.garrimex.api.ApiUrls.uploadPath = data.getPhone();
        net.garrimex.api.ApiUrls.uploadVideoPath = data.getAvatarUrl();
        net.garrimex.api.ApiUrls.uploadFilePath = data.getImageUrl();
        net.garrimex.api.ApiUrls.faqHtmlPath = data.getTicketNumber2();
        net.garrimex.api.ApiUrls.pointPath = data.getContent();
        net.garrimex.api.ApiUrls.customInfoPath = data.getTitle2();
        net.garrimex.api.ApiUrls.socketHost = data.getCreatedAt();
        net.garrimex.api.ApiUrls.mqttPortText = data.getUpdatedAt();
        net.garrimex.api.ApiUrls.mqttTopic = data.getContactEmail();
        // The catalogue paths name the data sets that the stored FAQ and operation rows belong to.
        net.garrimex.api.AppConfig.faqFileName = data.getSummary();
        net.garrimex.api.AppConfig.operateFileName = data.getExtra();

        // Expected as "host:port", for example "h:443" gives "h" and "443". Anything that does not
        // split into exactly two parts leaves the previous host and port in place.
        if (!TextUtils.isEmpty(data.getAuthor())) {
            String[] hostAndPort = data.getAuthor().split(":");
            if (hostAndPort.length == 2) {
                net.garrimex.api.ApiUrls.socketHostAlt = hostAndPort[0];
                net.garrimex.api.ApiUrls.mqttPort = hostAndPort[1];
            }
        }

        net.garrimex.api.AppConfig.ticketNumber = data.getTicketNumber();
        net.garrimex.api.AppConfig.title = data.getTitle();
        net.garrimex.api.AppConfig.rated = data.isRated();
        net.garrimex.api.AppConfig.anonymous = data.isAnonymous();
        net.garrimex.api.AppConfig.read = data.isRead();
        net.garrimex.api.AppConfig.urgent = data.isUrgent();
        net.garrimex.api.AppConfig.tag = data.getTag();
        net.garrimex.api.AppConfig.description = data.getDescription();
        net.garrimex.api.AppConfig.region = data.getRegion();
        net.garrimex.api.AppConfig.status = data.getStatus();
        net.garrimex.api.AppConfig.priority = data.getPriority();
        // saveUserProfile later replaces this when the profile has a non-empty key.
        net.garrimex.api.AppConfig.deviceId = DeviceHelper.getDeviceId(context);

        // A null attachment leaves the earlier attachment fields, including hasAttachment, as they
        // were.
        if (data.getAttachment() != null) {
            net.garrimex.api.AppConfig.hasAttachment = true;
            net.garrimex.api.AppConfig.attachmentFileName = data.getAttachment().getKey();
            net.garrimex.api.AppConfig.attachmentUrl = data.getAttachment().getValue();
        }

        // A null category leaves the earlier category as it was.
        if (data.getCategory() != null) {
            net.garrimex.api.AppConfig.category = data.getCategory().getName();
        }
    }

    /**
     * save last time DAU was posted
     *
     * @param time mills
     */
    public void saveDauTime(long time) {
        saveSetting("sp_log_dau_time", time);
    }

    /**
     * save input parameters
     *
     * @param appKey  key of app
     * @param domain  domain of app
     * @param appId   id of app
     * @param language default language of app
     */
    public void saveEnvironment(String appKey, String domain, String appId, String language) {
        net.garrimex.api.AppConfig.appKey = appKey;
        if (net.garrimex.api.AppConfig.publishCountryOrRegion == PublishCountryOrRegion.CN) {
            domain += ".cn";
        } else if (net.garrimex.api.AppConfig.publishCountryOrRegion == PublishCountryOrRegion.IN) {
            domain += ".in";
        }
        net.garrimex.api.ApiUrls.domain = domain.replace("https://", "").replace("http://", "");
        net.garrimex.api.AppConfig.appId = appId;

        /* language */
        String curLanguage = LocaleUtils.getSavedLanguage();
        String sysLanguage = Locale.getDefault().toString();

        /* Switch the language between applications based on the language saved by the application. */
        if (!TextUtils.isEmpty(curLanguage)) {
            updateStaticConfig("AppConfig.language", LocaleUtils.normalizeLanguage(curLanguage));
        }
        /* Set default language passed in. */
        else if (!TextUtils.isEmpty(language) && !language.equals(sysLanguage)) {
            updateStaticConfig("AppConfig.language", LocaleUtils.normalizeLanguage(language));
        } else {
            updateStaticConfig("AppConfig.language", LocaleUtils.normalizeLanguage(sysLanguage));
        }
        /* default anonymous user */
        RequestDefaults.userId = Installation.getInstallationId(context);
        RequestDefaults.serverId = "-1";
        RequestDefaults.userName = "anonymous";
    }

    /**
     * save user code
     *
     * @param code: user code
     * @param type: user type
     */
    public void saveUserCode(String code, int type) {
        // For example, code "abc" with type 2 gives "abc|2"; a null code gives "null|2".
        net.garrimex.api.AppConfig.userCode = String.format("%s|%s", code, type);
    }

    public void saveCustomInfo(FaqResponse result) {
        if (result == null)
            return;

        // The profile is saved even when the flags are missing. Missing flags leave every flag
        // field unchanged.
        saveUserProfile(result.getCategory());
        FaqResponse.FaqFlags flags = result.getFlags();
        if (flags == null)
            return;

        net.garrimex.api.AppConfig.enabled = flags.isEnabled();
        net.garrimex.api.AppConfig.visible = flags.isVisible();
        net.garrimex.api.AppConfig.pinned = flags.isPinned();
        net.garrimex.api.AppConfig.locked = flags.isLocked();
        net.garrimex.api.AppConfig.hidden = flags.isHidden();
        net.garrimex.api.AppConfig.featured = flags.isFeatured();
    }

    /**
     * save session user info
     *
     * @param info user info
     */
    public void saveSessionInfo(AppInfo info) {
        RequestDefaults.defaultCustomMetadata = info.getCustomMetadata();
        RequestDefaults.userId = info.getUserId();
        RequestDefaults.userName = info.getUserName();
        RequestDefaults.serverId = info.getServerId();
    }

    /**
     * save the support entry's texts
     *
     * @param welcomeMessage welcome message
     * @param supportHint    support hint
     */
    public void saveSupportTexts(String welcomeMessage, String supportHint) {
        net.garrimex.api.AppConfig.welcomeMessage = welcomeMessage;
        net.garrimex.api.AppConfig.supportHint = supportHint;
    }

    /**
     * save user profile
     *
     * @param user user profile from initialization result
     */
    public void saveUserProfile(FaqResponse.FaqCategory user) {
        if (user == null)
            return;

        // Empty values leave the previously stored fields untouched.
        if (!TextUtils.isEmpty(user.getKey()))
            net.garrimex.api.AppConfig.deviceId = user.getKey();
        if (!TextUtils.isEmpty(user.getName()))
            net.garrimex.api.AppConfig.categoryName = user.getName();
    }
}
