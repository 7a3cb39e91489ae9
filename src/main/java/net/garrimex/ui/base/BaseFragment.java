/*
 * Base fragment that inflates its layout once and builds its presenter by reflection from the
 * class's generic argument. It runs a one-time init sequence: presenter, optional loading helper,
 * onBeforeInit, initView, onAfterInit. The root view and the initialized flag persist while the
 * instance lives, so a re-created view reuses the first one and init does not run again. It clears
 * AppConfig.fragmentReady on attach and sets it after resume, and registers with EventBus from
 * attach to detach when asked. Handler messages reach onHandlerMessage through a weak reference.
 */
package net.garrimex.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.garrimex.api.AppConfig;
import net.garrimex.mvp.base.MvpView;
import net.garrimex.mvp.base.ViewAttacher;
import net.garrimex.ui.loading.LoadingHelper;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntegerEvent;
import net.garrimex.settings.LocaleManager;
import net.garrimex.util.Logger;

public abstract class BaseFragment<P extends ViewAttacher> extends Fragment implements MvpView {
    protected P presenter;
    protected View rootView;

    /**
     * Created with the instance, so it uses the constructing thread's looper; pending work is
     * dropped in onDetach.
     */
    protected FragmentHandler handler = new FragmentHandler(this);

    protected LoadingHelper loadingHelper = null;

    /**
     * Set at the end of the first onViewCreated; it keeps both inflation and the init sequence
     * from running twice.
     */
    private boolean initialized;

    private boolean checkStatusView() {
        if (loadingHelper == null) {
            Logger.error("You must return a right target view for loading");
            return false;
        }
        return true;
    }

    /**
     * Static, so once setRetainInstance fails in any fragment, every BaseFragment caches and
     * restores its child manager.
     */
    private static boolean retainFailed = false;

    private void initPresenter() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            // Only the first type argument of the direct superclass is read. A deeper subclass
            // sees a plain class there, and its presenter stays null.
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            Class<?> presenterClass = (Class<?>) type;
            // A bare ViewAttacher argument means no presenter.
            if (presenterClass == ViewAttacher.class) {
                return;
            }
            try {
                // The presenter class must declare a constructor taking a Context. Any failure is
                // printed and leaves presenter null, so attachView is skipped.
                Constructor<?> constructor = presenterClass.getDeclaredConstructor(Context.class);
                presenter = (P) constructor.newInstance(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public Context getContext() {
        // Falls back to the application context when detached, so showToast still gets a Context.
        Context context = super.getContext();
        return context != null ? context : LocaleManager.getInstance().getAppContext();
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    private FragmentManager childFragmentManager;
    public FragmentManager getChildManager() {
        // When retention works, the framework manager is returned directly. Otherwise the first
        // one is cached so onAttach can put it back.
        if (retainFailed) {
            if (childFragmentManager == null) {
                childFragmentManager = getChildFragmentManager();
            }
            return childFragmentManager;
        }
        return getChildFragmentManager();
    }

    @Override
    public void onAttach(Context context) {
        // Cleared here and set again 300 ms after onResume.
        AppConfig.fragmentReady = false;
        // Applied before super.onAttach so resources read during attach use the chosen locale.
        LocaleManager.applyLocaleToResources(context);
        super.onAttach(context);

        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }

        try {
            // A failure is recorded in the static flag and attach carries on.
            setRetainInstance(true);
        } catch (Exception ex) {
            retainFailed = true;
        }

        if (LocaleManager.getInstance().getAppContext() == null) {
            LocaleManager.getInstance().initContext(context.getApplicationContext());
        }

        // Without instance retention, put the cached child fragment manager back into the fragment
        if (retainFailed) {
            if (childFragmentManager != null) {
                Field field = null;
                try {
                    field = Fragment.class.getDeclaredField("mChildFragmentManager");
                    field.setAccessible(true);
                    field.set(this, childFragmentManager);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter || isRemoving()) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            // Keeps the outgoing fragment fully visible while the transition runs
            Animation anim = new AlphaAnimation(1.0f, 1.0f);
            anim.setDuration(200);
            return anim;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the kept view. Inflating with a null
        // parent drops the layout params the container would have supplied.
        if (rootView == null && !initialized) {
            if (getLayoutId() == 0) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            rootView = inflater.inflate(getLayoutId(), null);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending messages and runnables, including the fragmentReady update if it has not
        // run yet.
        handler.removeCallbacksAndMessages(null);
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new IntegerEvent(1011));
        // fragmentReady becomes true only after 300 ms, and only if the fragment is still attached
        // by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConfig.fragmentReady = true;
            }
        }, 300);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!initialized) {
            initPresenter();

            View contentView = view.findViewById(getContentViewId());
            // loadingHelper stays null unless a view carries the content id. The show/hide methods
            // then only log.
            if (contentView != null && loadingHelper == null) {
                loadingHelper = new LoadingHelper(contentView);
            }

            // Covers the case where onCreateView returned the super result, so findView works
            // afterwards.
            rootView = view;

            // Both hooks run only when arguments were set; initView runs either way.
            if (getArguments() != null) {
                onBeforeInit(getArguments());
            }

            initView(view);

            if (getArguments() != null) {
                onAfterInit(getArguments());
            }
            initialized = true;
        }
    }

    public void showLoading() {
        if (checkStatusView()) {
            loadingHelper.showLoading("");
        }
    }

    public void showStatus(int... ids) {
        if (checkStatusView()) {
            loadingHelper.showView(ids);
        }
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showEmpty() {
        showStatus();
    }

    public void showNetworkError() {
        if (checkStatusView()) {
            loadingHelper.showNetworkError();
        }
    }

    public void hideLoading() {
        if (checkStatusView()) {
            loadingHelper.restoreOriginal();
        }
    }

    protected void onAfterInit(Bundle args) {

    }

    protected void onBeforeInit(Bundle args) {

    }

    protected abstract int getLayoutId();

    protected int getContentViewId() {
        return 0;
    }

    protected boolean useEventBus() {
        return false;
    }

    protected void onHandlerMessage(Message msg) {

    }

    protected abstract void initView(View rootView);

    public static class FragmentHandler extends Handler {

        private WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment f) {
            super();
            fragmentRef = new WeakReference(f);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference keeps a queued message from holding the fragment in memory.
            // Messages for a collected fragment are ignored.
            if (fragmentRef.get() != null) {
                fragmentRef.get().onHandlerMessage(msg);
            }
        }
    }
}
