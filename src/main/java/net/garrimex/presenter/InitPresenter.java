/*
 * Starts the SDK. The constructor stores the environment in the config model, and init reports a
 * daily-active ping, loads the init config from cache or the server, and resets tag order. A
 * resolved init response is saved with its creation time and may trigger a custom-info fetch. It
 * then marks the context and locale as ready and calls the single registered close listener. Push
 * tokens and user info are uploaded only when they pass local checks, and the DAU time and push
 * info are saved only after a successful response.
 */
package net.garrimex.presenter;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.base.BasePresenter;
import net.garrimex.mvp.base.MvpView;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.http.callback.StringCallback;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.logging.ErrorReporter;
import net.garrimex.model.FaqResponse;
import net.garrimex.model.TicketInfo;
import net.garrimex.settings2.ConfigStore;
import net.garrimex.settings.AppInfo;
import net.garrimex.settings.LocaleManager;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.dialog2.TagOrder;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.listener.OnCloseListener;
import net.garrimex.util.AppUtils;
import net.garrimex.util.DateUtils;
import net.garrimex.util.Installation;
import net.garrimex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initializes the GarriMex SDK.
 */
public class InitPresenter extends BasePresenter<MvpView, ConfigStore> {
    private OnCloseListener listener;

    public InitPresenter(Context context, String appId, String domain, String appKey, String appConfig) {
        super(context);
        model.saveEnvironment(appKey, domain, appId, appConfig);
    }

    // Handle init response
    private void handleInitResponse(String data, long created) {
        // A response that does not parse or is not resolved is reported and logged, and nothing is
        // saved.
        TicketInfo info = JsonUtils.fromJson(data, TicketInfo.class);
        if (info != null && info.isResolved()) {
            // created is the cache's own time for a reused response and the current time for a
            // fresh one.
            model.saveInitData(info, data, created);

            if (!TextUtils.isEmpty(ApiUrls.customInfoPath)) {
                postRequest(ApiUrls.customInfoPath, null, new StringCallback<FaqResponse>() {
                    @Override public void onSuccess(FaqResponse response) {
                        if (response != null) {
                            model.saveCustomInfo(response);
                            SkinResourceManager.downloadSkinImages(context, response.getDetail(), response.getItems());
                        }
                    }
                });
            }

            AppUtils.initContext(context);
            LocaleManager.initialized.set(true);

            // With a cached response this runs inside init, so setListener must be called before
            // init to be notified.
            if (listener != null) {
                listener.onClose();
            }
        } else {
            ErrorReporter.report("init error", new UnknownError(data));
            Logger.error(String.format("GarriMex SDK init failed, %s", data));
        }
    }

    private void requestInitConfig() {
        long created = prefs.getLong("sp_last_init_time", System.currentTimeMillis());
        int delta = prefs.getInt("sp_init_request_limit");
        String data = prefs.getString("sp_cache_init_response");
        // The cache is used only when a response is stored, the limit is not negative and the age
        // is within the limit. Example: created 10000, now 70000 and limit 60000 give an age of
        // 60000, which is within the limit, so the stored response is reused; at 70001 it is
        // fetched again.
        if (!TextUtils.isEmpty(data) && delta >= 0 && (System.currentTimeMillis() - created) <= delta) {
            handleInitResponse(data, created);
        } else {
            // Load from server
            try {
                JSONObject json = new JSONObject();
                json.put("domain", ApiUrls.domain);
                HttpClient.getInstance().post(ApiUrls.initGetPath, json, new StringCallback<String>() {
                    @Override public void onSuccess(String data) {
                        handleInitResponse(data, System.currentTimeMillis());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportDau() {
        // Get cached time
        long timeMillis = prefs.getLong("sp_log_dau_time");
        // At most one report per calendar day. The time is saved only on success, so a failed
        // report is retried on the next init that day.
        if (!DateUtils.isToday(timeMillis)) {
            try {
                JSONObject json = new JSONObject();
                json.put("deviceid", Installation.getInstallationId(context));
                enqueueRequest(ApiUrls.initSetPath, json, new StringCallback<String>() {
                    @Override public void onSuccess(String data) {
                        // Cache current time when dau log success
                        model.saveDauTime(System.currentTimeMillis());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidPushType(int type) {
        // Push types 1 to 4 are accepted; any other value skips the upload.
        final int[] types = {1, 2, 3, 4};
        for (int item : types) {
            if (item == type) return true;
        }
        return false;
    }

    public void init() {
        reportDau();
        requestInitConfig();
        TagOrder.reset();
    }

    public void setListener(OnCloseListener closeListener) {
        // Only the first non-null listener is kept; later calls cannot replace it.
        if (closeListener != null && listener == null) {
            listener = closeListener;
        }
    }

    // Upload the push token if it has changed
    public void uploadPushToken(String token, int type) {
        if (AppConfig.pushEnabled && !TextUtils.isEmpty(RequestDefaults.userId)
                && !TextUtils.isEmpty(token) && isValidPushType(type)) {
            // Save to config
            model.saveUserCode(token, type);
            // The user code is saved before the change check. The upload is skipped when the
            // "user|token|type" string, for example "u9|abc|2", equals the last successfully
            // uploaded value.
            final String info = String.format("%s|%s|%s", RequestDefaults.userId, token, type);
            if (!info.equals(prefs.getString("sp_crm_push_info"))) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("token", token);
                    json.put("pushTypeId", type);
                    json.put("playerId", RequestDefaults.userId);
                    json.put("playerName", RequestDefaults.userName);
                    json.put("language", AppConfig.language);
                    json.put("deviceId", Installation.getInstallationId(context));
                    enqueueRequest(ApiUrls.crmTokenPath, json, new StringCallback<String>() {
                        @Override public void onSuccess(String data) {
                            prefs.putString("sp_crm_push_info", info);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Save the support texts
    public void saveSupportConfig(SupportConfig config) {
        // config must not be null.
        model.saveSupportTexts(config.getWelcomeMessage(), config.getSupportHint());
    }

    // Set user info
    public void setUserInfo(AppInfo appInfo) {
        // A null AppInfo changes nothing. Otherwise session info is saved and the flags are reset
        // before any request is made.
        if (appInfo == null) return;
        model.saveSessionInfo(appInfo);
        // Set flag
        AppConfig.userInfoSet = true;
        // Reset support flags
        SupportState.resetFlags();

        if (appInfo.isLoggedIn()) {
            JSONObject json = new JSONObject();
            try {
                json.put("userName", appInfo.getUserName());
                json.put("uId", appInfo.getUserId());
                json.put("tags", appInfo.getTags());
                enqueueRequest(ApiUrls.vipInfoPath, json, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Upload push token
        if (appInfo.getPushToken() != null) {
            // A non-null token requires getPushConfig to be non-null. An empty token or an invalid
            // type is still rejected inside uploadPushToken.
            uploadPushToken(appInfo.getPushToken(), appInfo.getPushConfig().getPushType());
        }
    }
}
