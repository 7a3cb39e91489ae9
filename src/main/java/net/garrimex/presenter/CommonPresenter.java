/*
 * Adds shared presenter behaviour on top of BasePresenter: a connectivity check, a variant that
 * also warns the user when offline, and a logout that reports the session before clearing local
 * state. logout builds one JSON message from the stored conversation and tag order, sends it under
 * the name logout, then resets that state so the next session starts empty.
 */
package net.garrimex.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import net.garrimex.api.AppConfig;
import net.garrimex.mvp.network.channel.ChannelClient;
import net.garrimex.faq.FaqManager;
import net.garrimex.mvp.base.DataModel;
import net.garrimex.mvp.base.MvpView;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.dialog2.TagOrder;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CommonPresenter<V extends MvpView, R extends DataModel> extends
        net.garrimex.mvp.base.BasePresenter<V, R> {

    @Override
    public boolean isNetworkAvailable() {
        // With no context the system service cannot be reached, so the device counts as offline.
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return !(info == null || !info.isConnected());
    }

    public void logout(boolean active) {
        try {
            JSONObject params = new JSONObject();
            JSONArray list = FaqManager.getInstance().getConversationJson();

            // Sends 2 for an active logout and 1 otherwise.
            params.put("type", active ? 2 : 1);
            params.put("feedback", TagOrder.getCurrent());
            params.put("gameinfo", String.format("{\"platform\":\"android\",\"language\":\"%s\"}", AppConfig.language));
            params.put("session_msgs", list);
            // Tags come from the same conversation array sent as session_msgs, so both describe
            // one snapshot.
            params.put("tags", TagOrder.collectTags(list));
            ChannelClient.getInstance().send("logout", params);

            // The resets run only after send returns; if any step above throws, the catch skips
            // them and the stored state survives.
            TagOrder.reset();
            FaqManager.getInstance().clearConversations();
            SupportState.resetFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkNetwork() {
        boolean available = isNetworkAvailable();
        if (!available) {
            // The type parameter R shadows the resource class, so it is written out in full.
            Toast.makeText(context, context.getString(net.garrimex.R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    protected CommonPresenter(Context context) {
        super(context);
    }
}
