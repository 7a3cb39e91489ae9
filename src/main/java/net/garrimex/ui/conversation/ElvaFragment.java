/*
 * Runs the bot chat screen. Typed text, tapped actions and tapped suggestions all go through
 * sendQuestion, which shows the question and hands it to the base class handler. onHandlerMessage
 * then answers it from a local reply or sends it to the presenter. While the user types, matching
 * FAQ suggestions are searched off the main thread and listed above the input. Links in messages
 * open either a FaqDialog or, through an EventBus BundleEvent carrying "intent_url", a web page.
 * The rotating checking layout doubles as the human-mode flag, which makes a back press ask for
 * confirmation first.
 */
package net.garrimex.ui.conversation;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.R;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.thread.TaskExecutor;
import net.garrimex.common.network.state.monitor.NetworkMonitor;
import net.garrimex.ui.dialog.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.BundleEvent;
import net.garrimex.event.IntPairEvent;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.presenter.ElvaPresenter;
import net.garrimex.faq.FaqManager;
import net.garrimex.model3.Attachment;
import net.garrimex.ui.adapter2.CompositeAdapter;
import net.garrimex.ui.adapter2.EmptyTextWatcher;
import net.garrimex.ui.adapter2.FaqAlertAdapter;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.ui.dialog2.ReplyParser;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.dialog2.TagOrder;
import net.garrimex.util.KeyboardUtils;
import net.garrimex.util.Logger;

public class ElvaFragment extends BaseChatFragment<ElvaPresenter> {

    private RecyclerView alertRecycler;
    private FaqAlertAdapter alertAdapter;
    private LinearLayout netCheckingLayout;

    private AppCompatImageView checkingIcon;
    /** The checking icon's endless rotation, cancelled when the layout hides or turns again. */
    private ObjectAnimator checkingAnimator;

    public static ElvaFragment newInstance(Bundle args) {
        ElvaFragment fragment = new ElvaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_elva_bot;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_elva_root;
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // msg.obj is cast to String, so every message sent to this handler must carry the query
        // text, as sendQuestion does.
        final String query = (String) msg.obj;
        final MediaDetail reply = ReplyParser.getLocalReply(query);

        // A network request is made only when the local parser has no answer and the presenter
        // reports a connection; otherwise the local reply, answered or not, is shown.
        if (reply.isUnanswered() && presenter.isNetworkAvailable()) {
            presenter.sendMessage(query);
        } else {
            // The local reply is added 800 ms later through the recycler, after the user's
            // question that sendQuestion already added.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMessage(reply);
                }
            }, 800);
        }
    }

    @Override
    protected void initView(final View root) {
        super.initView(root);

        ActionTracker.reportPageOpen();

        // Elva网络检查界面
        netCheckingLayout = findView(R.id.garrimex_ll_net_checking);

        checkingIcon = findView(R.id.garrimex_iv_checking);

        // 智能提示相关
        alertRecycler = findView(R.id.garrimex_rv_faq_alert);
        alertRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tapping a suggestion clears the list, sends its text as a new question and reports the
        // session end; the clicked view is cast to TextView, so the adapter's rows must be
        // TextViews.
        alertAdapter = new FaqAlertAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertAdapter.clear();
                sendQuestion(((TextView) view).getText().toString());

                ActionTracker.reportSessionEnd();
            }
        });
        alertRecycler.setAdapter(alertAdapter);

        // 注册listener
        adapter.setListener(new CompositeAdapter.CompositeListener() {
            @Override
            public void onActionClicked(String query) {
                sendQuestion(query);
            }

            @Override
            public void onFaqLinkClicked(MediaDetail detail) {
                // Nothing opens when the presenter's network check fails or the answer has no FAQ
                // link; each tap that passes builds a fresh FaqDialog.
                if (!presenter.checkNetwork() || detail == null || detail.getFaqLink() == null) {
                    return;
                }

                final FaqDialog dialogHelper = new FaqDialog(ElvaFragment.this);
                dialogHelper.showFaq(detail.getFaqLink().getUrl());
            }

            @Override
            public void onAdviceClicked(final TextView advice, final MediaDetail detail, final String faqId) {
                showFeedbackDialog(advice, detail, faqId);
            }

            @Override
            public void onHelpfulVoted(boolean solved, long timestamp) {
                presenter.sendLikeFeedback(solved, timestamp);

                // The vote also advances TagOrder, with "1" for solved and "2" otherwise.
                TagOrder.advance(solved ? "1" : "2");
            }

            @Override
            public void onFormLinkClicked(long timestampInMillis, String url) {
                // When offline, the chat is restarted first; checkNetwork still decides afterwards
                // whether the form opens.
                if (!NetworkMonitor.getInstance().isConnected()) {
                    presenter.startChat(chatSession);
                }
                if (!presenter.checkNetwork()) {
                    return;
                }
                // The URL travels under the "intent_url" key, the same key
                // IntentUrlFragment.onAfterInit reads.
                Bundle bundle = new Bundle();
                bundle.putString("intent_url", url);
                EventBus.getDefault().post(new BundleEvent(1009, bundle));

                TagOrder.advance("7");
                ActionTracker.reportTimeEvent(timestampInMillis, 2);
                // 回调API
                onUrlOpened();
            }

            @Override
            public void onLinkClicked(String url) {
                if (!presenter.checkNetwork()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("intent_url", url);
                EventBus.getDefault().post(new BundleEvent(1009, bundle));
            }
        });

        // A standalone bot starts its chat here; an embedded one instead calls startChat from
        // onResume, and only while offline.
        if (!botEmbedded) {
            presenter.startChat(chatSession);
        }
    }

    /**
     * Elva打开某Web
     */
    public void onUrlOpened() {

    }

    /**
     * Shows the question as the user's message, then routes it through the handler so that
     * onHandlerMessage answers it; Message.obtain takes a message from the shared pool.
     */
    private void sendQuestion(final String query) {
        this.addMessage(ReplyParser.createMessage(true, query));

        final Message msg = Message.obtain();
        msg.obj = query;
        handler.sendMessage(msg);
    }

    @Override
    protected void onInputChanged(final CharSequence input) {
        // Blank or whitespace-only input hides and empties the suggestion list without running a
        // search.
        if (TextUtils.isEmpty(input.toString().trim())) {
            alertRecycler.setVisibility(View.GONE);
            alertAdapter.clear();
            return;
        }

        // 在后台线程搜索建议文章，结果回到主线程展示
        final TaskExecutor executor = AsyncExecutors.getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The search runs on the executor's worker thread; only the view updates are
                // posted back through executeAndPostResult.
                final ArrayList<Attachment> results = FaqManager.getInstance().searchSuggestions(String.valueOf(input));
                executor.executeAndPostResult(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result hides the list: zero matches set GONE, while three
                        // matches make it visible and fill the adapter.
                        alertRecycler.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
                        alertAdapter.replaceItems(results, true);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled, and the input text is sent untrimmed.
        if (v.getId() == R.id.garrimex_btn_send) { // 发送按钮
            // report关闭
            ActionTracker.reportSessionEnd();

            this.sendQuestion(inputEditText.getText().toString());
        }
    }

    /**
     * 提交反馈意见
     */
    private void showFeedbackDialog(final TextView advice, final MediaDetail detail, final String faqId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setCustomLayout(R.layout.garrimex_dia_advice);
        builder.setCancelable(true);
        builder.setWidthByScreen();
        final CustomDialog dialog = builder.create();

        final TextView confirm = dialog.findViewById(R.id.garrimex_tv_confirm);
        final EditText feedback = dialog.findViewById(R.id.garrimex_et_feedback);
        // Confirm stays disabled and half transparent until the feedback has non-blank text; for
        // example, "  " keeps it at alpha 0.5.
        feedback.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                confirm.setAlpha(TextUtils.isEmpty(s.toString().trim()) ? 0.5f : 1);
            }
        });

        dialog.setViewOnClick(R.id.garrimex_tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setViewOnClick(R.id.garrimex_tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text is checked again on confirm; it shows a toast and keeps the dialog
                // open.
                if (TextUtils.isEmpty(feedback.getText().toString().trim())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.garrimex_faq_feedback), Toast.LENGTH_SHORT).show();
                    return;
                }

                presenter.submitTicket(detail, faqId, feedback.getText().toString().trim());
                dialog.dismiss();
                // 隐藏键盘
                KeyboardUtils.hideKeyboard(getContext(), feedback);

                // After submitting, the advice view is disabled and greyed, so it no longer takes
                // clicks for that answer.
                advice.setEnabled(false);
                advice.setTextColor(Color.parseColor("#666666"));
            }
        });

        dialog.show();
    }

    @Override
    public void addMessage(MediaItem item) {
        // Every MediaDetail added, local replies included, is also handed to
        // presenter.handleTicket after the base class shows it.
        super.addMessage(item);

        if (item instanceof MediaDetail) {
            presenter.handleTicket((MediaDetail) item);
        }
    }

    @Override
    public void onDestroy() {
        // The null check guards logout, which runs before the base class teardown.
        if (presenter != null) {
            presenter.logout(false);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Embedded bots only restart the chat when offline and skip the status event; other bots
        // send SupportState's status with alwaysOnline.
        if (botEmbedded) {
            if (!NetworkMonitor.getInstance().isConnected()) {
                presenter.startChat(chatSession);
            }
            return;
        }

        SupportState.sendStatusEvent(alwaysOnline);
    }

    @Override
    public boolean isHumanMode() {
        // Human mode is read straight from the checking layout's visibility, so both
        // onVisibilityChanged and the back dialog's confirm button change it.
        return netCheckingLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // The previous rotation is cancelled first, so repeated calls never leave two animators
        // turning the same icon.
        if (checkingAnimator != null) {
            checkingAnimator.cancel();
        }
        if (isVisibleToUser) {
            netCheckingLayout.setVisibility(View.VISIBLE);

            // 自定义图标自动进行旋转;
            final ObjectAnimator anim = ObjectAnimator.ofFloat(checkingIcon, "rotation", 0f, 360f);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(-1);
            anim.start();
            checkingAnimator = anim;
        } else {
            netCheckingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessagesLoaded(List<MediaItem> items) {
        super.onMessagesLoaded(items);

        // The event is posted only while the fragment is visible and realtime support is enabled.
        if (isVisible() && SupportState.getRealtimeEnabled()) {
            EventBus.getDefault().post(new BundleEvent(1008));
        }
    }

    public void onSessionEnd() {
        // The in-chat flag is set even when the fragment is hidden; only the event depends on
        // visibility.
        SupportState.setInChat(true);

        if (isVisible()) {
            EventBus.getDefault().post(new IntPairEvent(1001, 1007));
        }
    }

    public boolean handleBackPressed() {
        // Returns false after showing the confirm dialog, and true when not in human mode.
        if (isHumanMode()) {
            showNetCheckDialog();
            return false;
        }

        return true;
    }

    private void showNetCheckDialog() {
        // Without an attached activity nothing is shown.
        if (getActivity() == null) {
            return;
        }

        final CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setCustomLayout(R.layout.garrimex_dia_interrupt_net_check);
        builder.setWidthByScreen();
        final CustomDialog dialog = builder.create();

        dialog.setViewOnClick(R.id.garrimex_tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setViewOnClick(R.id.garrimex_tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The layout is hidden before onBackPressed is called, so isHumanMode reads false
                // if that press reaches handleBackPressed again, and the dialog does not reappear.
                netCheckingLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // A detached or finishing activity gets a log line instead of the dialog.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        } else {
            Logger.log("Activity finished when network dialog is about to show.");
        }
    }

    public void updateItemStatus(final String token, final boolean succeed, final String url) {
        // Scans every item and updates each one of type 5 whose timestamp, as a string, equals
        // token; for example, timestamp 1700 matches token "1700". Several matches are all
        // updated.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MediaItem item = adapter.getItems().get(i);

            if (item.getType() == 5 && String.valueOf(item.getTimestamp()).equals(token)) {
                // Success selects status 200 and failure 300; the url is stored either way before
                // that row is redrawn.
                item.setStatus(succeed ? 200 : 300);
                item.setUrl(url);

                adapter.notifyItemChanged(i);
            }
        }
    }
}
