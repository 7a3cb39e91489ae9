/*
 * Process-wide singleton that initialises the SDK and then opens its screens. init keeps the
 * application context, sets up locale, image loading, logging and network monitoring, and creates
 * the InitPresenter, which every later call goes through. The open methods return silently until
 * LocaleManager.initialized is true. Once it is, they save the support config on the presenter and
 * then start an activity from the stored context. A close callback set before init is held in a
 * field and handed to the presenter when init creates it.
 */
package net.garrimex.manager;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.api.IntentFactory;
import net.garrimex.common.base.data.state.SessionState;
import net.garrimex.common.network.state.monitor.NetworkMonitor;
import com.squareup.picasso.Picasso;
import net.garrimex.presenter.InitPresenter;
import net.garrimex.settings.AppInfo;
import net.garrimex.settings.FaqConfig;
import net.garrimex.settings.LocaleManager;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.listener.OnCloseListener;
import net.garrimex.util.Logger;
import net.garrimex.util.PreferenceStore;
import net.garrimex.util.SdkInitUtils;

class GarriMexManager {
    private Context context;
    private InitPresenter presenter;
    private OnCloseListener uiCallback;

    /**
     * The holder class is loaded only on first call, so the JVM creates the instance lazily and
     * exactly once.
     */
    public static GarriMexManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns true while LocaleManager's initialized flag is false. Callers then return at once,
     * so an early open request is dropped, not queued.
     */
    private boolean isInitInProgress() {
        try {
            if (!LocaleManager.initialized.get()) {
                Logger.log("GarriMex init is still in progress!");

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isPresenterMissing() {
        try {
            if (presenter == null) {
                Logger.log("GarriMex method called too early, init presenter is still NULL!");

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public synchronized void init(Context context, String appId, String domain, String appKey, String appConfig) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                appId = appId.trim();
            }

            if (!TextUtils.isEmpty(domain)) {
                domain = domain.trim();
            }

            if (!TextUtils.isEmpty(appKey)) {
                appKey = appKey.trim();
            }

            // Validation runs on the trimmed values. Its IllegalArgumentException is rethrown
            // below to the caller, while any other failure is only printed.
            SdkInitUtils.checkInitParams(context, appId, domain, appKey);

            // Only the application context is kept, so the singleton holds no reference to an
            // Activity.
            this.context = context.getApplicationContext();
            LocaleManager.getInstance().initContext(this.context);
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(this.context).build());
            } catch (IllegalStateException e) {
                // Picasso already has its instance (from an earlier init or from the host): keep it.
            }

            presenter = new InitPresenter(this.context, appId, domain, appKey, appConfig);
            if (PreferenceStore.getInstance().getBoolean("sp_log_toggle")) {
                Logger.setEnabled(true);
            }

            NetworkMonitor.getInstance().register(this.context);
            // Passes on a callback given to setUiCallback before the presenter existed, or null if
            // none was given.
            presenter.setListener(uiCallback);
            presenter.init();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void setUiCallback(OnCloseListener uiCallback) {
        try {
            // Before init, the callback is kept in the field for init to pass on. Afterwards it
            // goes straight to the presenter and the field is not updated.
            if (presenter == null) {
                this.uiCallback = uiCallback;

                return;
            }

            presenter.setListener(uiCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openWithLaunchParams(FaqConfig faqConfig) {
        try {
            if (isInitInProgress()) {
                return;
            }

            presenter.saveSupportConfig(faqConfig.getSupportConfig());

            context.startActivity(IntentFactory.getLaunchIntent(context, faqConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openWithSectionItem(SupportConfig supportConfig) {
        try {
            // Unlike the other open methods, this one also does nothing while SessionState reports
            // busy.
            if (isInitInProgress() || SessionState.getInstance().isBusy()) {
                return;
            }

            presenter.saveSupportConfig(supportConfig);

            context.startActivity(IntentFactory.getSupportIntent(context, supportConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openSectionList(String sectionId, FaqConfig faqConfig) {
        try {
            if (isInitInProgress()) {
                return;
            }

            presenter.saveSupportConfig(faqConfig.getSupportConfig());

            context.startActivity(IntentFactory.getSectionIntent(context, sectionId, faqConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openSubSectionList(String sectionId, FaqConfig faqConfig) {
        try {
            if (isInitInProgress()) {
                return;
            }

            presenter.saveSupportConfig(faqConfig.getSupportConfig());

            context.startActivity(IntentFactory.getSubSectionIntent(context, sectionId, faqConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the presenter exists, not the initialized flag, so it takes effect as soon
     * as init has created the presenter.
     */
    void setUserInfo(AppInfo appInfo) {
        try {
            if (isPresenterMissing()) {
                return;
            }

            presenter.setUserInfo(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {
        private static final GarriMexManager instance = new GarriMexManager();
    }

    private GarriMexManager() {
    }
}
