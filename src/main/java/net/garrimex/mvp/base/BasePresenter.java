/*
 * Gives presenters a common base. The constructor stores the context, builds the model by
 * reflection from the second type argument, fetches the PreferenceStore singleton and then runs
 * the onInit hook. The view is supplied afterwards through attachView. The three request helpers
 * each check connectivity first: if the device is offline, they show a "no connection" toast and
 * send nothing.
 */
package net.garrimex.mvp.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.garrimex.mvp.network.channel.ChannelClient;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.http.callback.ResponseCallback;
import net.garrimex.util.PreferenceStore;

import okhttp3.Call;

import org.json.JSONObject;

public abstract class BasePresenter<V extends MvpView, R extends DataModel> implements ViewAttacher<V> {

    protected V view;
    protected R model;
    protected final Context context;

    protected PreferenceStore prefs;

    /**
     * onInit runs inside this superclass constructor, so field initializers in the subclass have
     * not run yet when it executes.
     */
    public BasePresenter(Context context) {
        this.context = context;
        // context must already be assigned here, because createModel passes it to the model's
        // constructor.
        this.model = createModel();
        prefs = PreferenceStore.getInstance();
        onInit();
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    protected void onInit() {
        // 预留初始化方法
    }

    /**
     * When the device is offline, the callback is never invoked, so callers waiting on it get no
     * failure signal.
     */
    protected <T> void postRequest(String url, JSONObject body, ResponseCallback<T> callback) {
        if (isNetworkAvailable()) {
            HttpClient.getInstance().post(url, body, callback);
        } else {
            // 弹出Toast，提示用户网络不可用
            Toast.makeText(context, context.getString(net.garrimex.R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the generic superclass of the runtime class. For FooPresenter extends
     * BasePresenter<FooView, FooModel>, types[1] is FooModel, which is built through its (Context)
     * constructor. If the direct superclass is not parameterized, the result is null.
     */
    protected R createModel() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) superClass).getActualTypeArguments();
            Class<?> modelClass = (Class<?>) types[1];
            // DataModel itself as the type argument means the presenter has no model.
            if (modelClass == DataModel.class) {
                return null; // 没有传 model
            }
            // Any failure is printed and gives a null model, for example a missing (Context)
            // constructor, one that cannot be reached, or one that throws.
            try {
                //noinspection unchecked
                return (R) modelClass.getDeclaredConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns false when context is null, when there is no ConnectivityManager, or when there is
     * no connected active network.
     */
    public boolean isNetworkAvailable() {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Sends through ChannelClient rather than HttpClient, and no response is handled here.
     */
    protected void postRequestNoCallback(String url, JSONObject body) {
        if (isNetworkAvailable()) {
            ChannelClient.getInstance().send(url, body);
        } else {
            // 弹出Toast，提示用户网络不可用
            Toast.makeText(context, context.getString(net.garrimex.R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发起请求并返回 Call 实例
     */
    protected <T> Call enqueueRequest(String url, JSONObject body, ResponseCallback<T> callback) {
        if (isNetworkAvailable()) {
            // The returned Call lets the caller cancel the request.
            return HttpClient.getInstance().postCancelable(url, body, callback);
        } else {
            Toast.makeText(context, context.getString(net.garrimex.R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
            // Callers must null-check the result, because an offline call returns null.
            return null;
        }
    }

}
