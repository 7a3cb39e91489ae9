/*
 * Manages the FAQ feedback area through one shared panel. bindViews stores the list, result and
 * title views and shows or hides the entry according to config. setPanelState switches to the
 * result view after a helpful or unhelpful vote and records the vote. showFeedbackDialog collects
 * a text message and posts it as JSON. bindViews must run before setPanelState or the confirm
 * click, since both use the stored views; args, set separately, only affects the unhelpful branch.
 */
package net.garrimex.ui.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.ui.dialog.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntPairEvent;
import net.garrimex.faq.FaqManager;
import net.garrimex.ui.adapter2.EmptyTextWatcher;

import org.json.JSONObject;

/**
 * 常用问题、反馈入口区域
 */
public class FeedbackPanel {

    private LinearLayout feedbackLayout;
    private ViewGroup listContainer;
    private ViewGroup resultContainer;
    private AppCompatTextView titleView;
    /**
     * May stay null, in which case setPanelState posts no event.
     */
    private Bundle args;

    private FeedbackPanel() {
    }

    private static class Holder {
        private final static FeedbackPanel instance = new FeedbackPanel();
    }

    public static FeedbackPanel getInstance() {
        return FeedbackPanel.Holder.instance;
    }

    public void bindViews(LinearLayout feedbackLayout, ViewGroup listContainer, ViewGroup resultContainer, AppCompatTextView titleView) {
        this.feedbackLayout = feedbackLayout;
        this.listContainer = listContainer;
        this.resultContainer = resultContainer;
        this.titleView = titleView;
        this.feedbackLayout.setVisibility(AppConfig.showEntry ? View.VISIBLE : View.GONE);
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    /**
     * detailType selects Type 1 in the posted body, otherwise Type 2.
     */
    public void showFeedbackDialog(final Context context, final String faqId, final boolean detailType) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setCustomLayout(R.layout.garrimex_dia_advice);
        builder.setWidthByScreen();
        final CustomDialog dialog = builder.create();
        final EditText feedback = dialog.getView(R.id.garrimex_et_feedback);
        final TextView confirm = dialog.getView(R.id.garrimex_tv_confirm);
        dialog.setViewOnClick(R.id.garrimex_tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        feedback.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled and fully opaque only for non-blank text; alpha 0.5 shows the
                // disabled state.
                confirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                confirm.setAlpha(TextUtils.isEmpty(s.toString().trim()) ? 0.5f : 1.0f);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, because the enabled state changes only on text edits and
                // otherwise keeps whatever the layout gives it.
                if (TextUtils.isEmpty(feedback.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.garrimex_faq_feedback), Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // CreateTime is epoch milliseconds as a string. The feedback area is hidden right
                // after sending, without waiting for a response.
                FeedbackPanel.submitFeedback(faqId, feedback.getText().toString().trim(), String.valueOf(System.currentTimeMillis()), detailType);
                feedbackLayout.setVisibility(View.GONE);
            }
        });
        dialog.show();
    }

    /**
     * Both branches hide the list and show the result container; only the unhelpful branch shows
     * the title. It also posts IntPairEvent(1001, 1006) when args has "faq_support_moment" equal
     * to 1004; a missing key defaults to 1001, so no event is sent.
     */
    public void setPanelState(boolean isLike, String faqId, String contentId) {
        if (isLike) {
            listContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            listContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (null != args && args.getInt("faq_support_moment", 1001) == 1004) {
                EventBus.getDefault().post(new IntPairEvent(1001, 1006));
            }
        }
        // The vote is stored locally and reported in both branches.
        FaqManager.getInstance().setFaqHelpful(faqId, isLike);
        ActionTracker.reportHelpfulness(contentId, isLike);
    }

    /**
     * PlayerId joins the app id and user id with "|", for example "app|42". A failed put is
     * printed and the partly filled object is still posted, with no response callback.
     */
    private static void submitFeedback(String faqId, String message, String createTime, boolean detailType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Language", AppConfig.language);
            jsonObject.put("PlayerId", AppConfig.appId + "|" + RequestDefaults.userId);
            jsonObject.put("PlayerName", RequestDefaults.userName);
            jsonObject.put("FaqId", faqId);
            jsonObject.put("Message", message);
            jsonObject.put("Type", detailType ? 1 : 2);
            jsonObject.put("CreateTime", createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().postJson(ApiUrls.faqLikePath, jsonObject, null);
    }
}
