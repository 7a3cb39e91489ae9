/*
 * Runs one support chat screen: it sends text, image and video messages, tracks whether each one
 * was delivered, loads older history and switches to a rating form when the chat ends. Each
 * outgoing item is added to the adapter with status 1001 and keyed by its timestamp. The presenter
 * sends or uploads it, and a delayed handler message keyed by the same timestamp stands by. The
 * item ends as 1003 when updateMessageStatus hears success, or 1002 when that timeout fires first.
 * Full reloads in onMessagesLoaded merge in items that are still unconfirmed and send them again.
 * Once requestRating has run, the ticket counts as closed, and attachments and retries are
 * refused.
 */
package net.garrimex.ui.conversation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.common.network.state.monitor.NetworkMonitor;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.luban.Luban;
import net.garrimex.core.util.luban.OnCompressListener;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.PermissionRequest;
import net.garrimex.core.util.permission.PermissionRequester;
import net.garrimex.event.BundleEvent;
import net.garrimex.event.ObjectEvent;
import net.garrimex.model2.MediaItem;
import net.garrimex.presenter.ChatPresenter;
import net.garrimex.ui.adapter2.CompositeAdapter;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.ui.dialog2.AttachmentInfo;
import net.garrimex.ui.dialog2.AttachmentPicker;
import net.garrimex.ui.dialog2.EvaluateDialogs;
import net.garrimex.ui.dialog2.ImageUtils;
import net.garrimex.ui.dialog2.ReplyParser;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.widget.GarriMexSwipeRefreshLayout;
import net.garrimex.util.ColorUtils;
import net.garrimex.util.ListUtils;
import net.garrimex.util.MediaUtils;
import net.garrimex.util.PathUtils;
import net.garrimex.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationFragment extends BaseChatFragment<ChatPresenter> implements AttachmentPicker.Listener {

    /**
     * Shown in place of inputLayout, after a short delay, once requestRating runs.
     */
    private LinearLayout rateLayout;

    /**
     * Next history page for pull-to-refresh. It starts at 1, goes up by one after each non-null
     * older-messages result, and goes back to 1 on every full reload.
     */
    private int page = 1;
    /**
     * The flag from the last rating dialog that was actually shown, reused by the rate button.
     */
    private boolean rateFromRobotTransfer;
    /**
     * True only when the arguments carry support_mode 2. It makes onDestroy log out.
     */
    private boolean supportMode;
    /**
     * Only ever set to true in this class, by requestRating. From then on, onAttachmentReady and
     * retries do nothing.
     */
    private boolean ticketClosed;
    private LinearLayout inputLayout;
    private GarriMexSwipeRefreshLayout refreshLayout;

    /**
     * Every outgoing text gets a 20 second timeout keyed by its timestamp. If no status arrives in
     * time, onHandlerMessage marks it failed.
     */
    private void sendAndScheduleTimeout(long timestamp, String content) {
        presenter.sendChatMessage(timestamp, content);
        scheduleTimeout(timestamp, 20);
    }

    /**
     * Returns every item not yet confirmed as sent (status other than 1003), oldest first. Walking
     * backwards and inserting at index 0 keeps the adapter's order.
     */
    private List<MediaItem> getPendingItems() {
        List<MediaItem> pendings = new ArrayList<>();
        for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
            MediaItem item = adapter.getItems().get(i);
            if (item.getStatus() != 1003) {
                pendings.add(0, item);
            }
        }
        return pendings;
    }

    // The timeout message id is derived from the tail of the timestamp digits
    private int parseMessageId(String content) {
        int length = content.length();
        // The start index is length/5*2. For a 13-digit millisecond timestamp that is 13/5 = 2,
        // times 2 = 4, so the last 9 digits are kept, which always fit in an int.
        return Integer.parseInt(content.substring(length / 5 * 2));
    }

    public static ConversationFragment newInstance(Bundle args) {
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The timestamp travels in msg.obj so onHandlerMessage can find the item again. The derived what
     * lets updateMessageStatus cancel this exact timeout.
     */
    private void scheduleTimeout(long timestamp, long timeoutInSeconds) {
        Message msg = Message.obtain();
        msg.obj = timestamp;
        msg.what = parseMessageId(String.valueOf(timestamp));
        handler.sendMessageDelayed(msg, timeoutInSeconds * 1000);
    }

    /**
     * Compresses the picture before upload. If compression fails, the uncompressed original is
     * sent instead, so the user still gets a message.
     */
    private void uploadImage(final String path) {
        Luban.Builder compressor = Luban.with(getContext());
        compressor.load(path);
        compressor.setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File imageFile) {
                handleFile(imageFile);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {
                handleFile(new File(path));
            }

            private void handleFile(File imageFile) {
                // Type 6 is an image and 1001 is the pending status. The item is shown before the
                // upload starts so that progress and failure can be drawn on it.
                MediaItem item = new MediaItem(6, 1001);
                item.setImageSize(ImageUtils.getImageSize(imageFile.getPath()));
                item.setPath(imageFile.getPath());
                addMessage(item);
                presenter.uploadImage(imageFile, item.getTimestamp());
                // Images get 50 seconds before they count as failed, compared with 20 for text.
                scheduleTimeout(item.getTimestamp(), 50);
            }
        });

        compressor.launch();
    }

    private void uploadVideo(final String path) {
        // The chat item is created only after a frame has been extracted. The item keeps the
        // original video path, which retry and resend upload again later.
        MediaUtils.extractFrame(path, new MediaUtils.OnFrameSavedListener() {
            @Override
            public void onFrameSaved(File thumb) {
                MediaItem item = new MediaItem(7, 1001);
                item.setPath(path);
                addMessage(item);
                presenter.uploadVideo(new File(path), item.getTimestamp());
                // Videos get the longest window, 150 seconds, before the timeout marks them
                // failed.
                scheduleTimeout(item.getTimestamp(), 150);
            }
        });
    }

    @Override
    public void onAttachmentReady(AttachmentInfo info, Bundle args) {
        if (ticketClosed) {
            return;
        }

        // Turns the picker's URI into a file path. An empty result aborts with a toast.
        String path = PathUtils.getPath(getContext(), info.uri);

        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getContext(), "Failed to get file path.", false);
            return;
        }

        // Only absolute paths with an all-lowercase or all-uppercase image extension match. Any
        // other path, including every other file type, falls through both checks and nothing is
        // sent.
        if (Pattern.compile("^/.+\\.(png|jpg|jpeg|PNG|JPG|JPEG)$").matcher(path).matches()) {
            uploadImage(path);
        }

        if (Pattern.compile("^/.+\\.(mp4|MP4)$").matcher(path).matches()) {
            uploadVideo(path);
        }
    }

    public void requestRating(final boolean fromRobotTransfer) {
        // Set before the visibility check, so the ticket is closed even when no dialog appears.
        ticketClosed = true;

        // The swap from input bar to rate bar happens after 500 ms, whether or not the dialog is
        // shown.
        inputLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
            }
        }, 500);

        // Skips the dialog while the fragment is hidden or another evaluation is already open. The
        // rate button can bring it back later.
        if (!isVisible() || EvaluateDialogs.getInstance().getEvaluating()) {
            return;
        }
        rateFromRobotTransfer = fromRobotTransfer;

        EvaluateDialogs.getInstance().showRateDialog(getContext(), fromRobotTransfer, new EvaluateDialogs.EvaluateCallback() {
            @Override
            public boolean onSubmit(int score, String text, JSONArray array) {
                // Submission is refused only when both the presenter and NetworkMonitor report no
                // connection. The toast explains why and false is returned to the dialog.
                if (!presenter.isNetworkAvailable() && !NetworkMonitor.getInstance().isConnected()) {
                    Toast.makeText(getContext(), getString(R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
                    return false;
                }

                bottomLayout.setVisibility(View.GONE);
                presenter.sendEvaluation(score, text, array);
                SupportState.resetFlags();
                // Pull-to-refresh is turned off after rating, so no more history is requested.
                refreshLayout.setEnabled(false);
                return true;
            }
        });
    }

    public void appendMessage(String content) {
        adapter.replaceItems(ReplyParser.splitMediaMessages(content), false);
        // Jumps to the newest item, which is the last adapter position.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void onOlderMessagesLoaded(List<MediaItem> items) {
        // Stops the spinner on every result, including null. A null result leaves page unchanged,
        // so the next pull asks for the same page.
        refreshLayout.setRefreshing(false);

        if (items != null) {
            page++;
            adapter.prependItems(items);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager lm = (LinearLayoutManager) manager;
                int lastVisibleItem = lm.findLastVisibleItemPosition();
                // The target adds the count of prepended items to the last visible position. For
                // example, position 4 with 10 new items scrolls to 13. The 100-pixel upward nudge
                // then shows a little of the older content.
                recyclerView.scrollToPosition(lastVisibleItem + items.size() - 1);
                recyclerView.smoothScrollBy(0, -100);
            }
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onAttachmentError(int code, Long size) {
        switch (code) {
            // Code -3 is the size error. The size is divided by 1024 twice with integer division,
            // so 5,767,168 becomes "5".
            case -3:
                String str = getResources().getString(R.string.garrimex_media_upload_err_size);
                // If the localized string does not accept the argument, formatting throws. The
                // fallback joins the text and the limit by hand instead.
                try {
                    Toast.makeText(
                            getContext(),
                            String.format(str, String.valueOf(size / 1024 / 1024)),
                            Toast.LENGTH_LONG
                    ).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            getContext(),
                            str + ", < " + size / 1024 / 1024 + "M",
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case -5:
                Toast.makeText(getContext(), "Failed to get specific resource", Toast.LENGTH_LONG).show();
                break;
            // Any other code is ignored without feedback.
            default:
                break;
        }
    }

    public void updateMessageStatus(boolean success, long timestamp) {
        // Cancels the timeout first, using the same derived id as scheduleTimeout. A late
        // confirmation therefore stops a pending failure, and a timeout stops waiting for
        // confirmation.
        handler.removeMessages(parseMessageId(String.valueOf(timestamp)));
        // Searches from the newest item and updates only the first match. If nothing matches, only
        // the timeout is removed.
        for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
            MediaItem item = adapter.getItems().get(i);
            if (item.getTimestamp() == timestamp) {
                item.setStatus(success ? 1003 : 1002);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Besides agent messages, the channel's "chat.private" acknowledges a sent message by its
     * timeStamp, "chat.withdraw" removes an agent message and "chat.close" asks for the rating.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelMessage(ObjectEvent event) {
        super.onChannelMessage(event);
        if (!(event.getData() instanceof JSONObject)) return;
        String command = ((JSONObject) event.getData()).optString("cmd");
        JSONObject data = ((JSONObject) event.getData()).optJSONObject("data");
        if ("chat.private".equals(command)) {
            // A positive acknowledgement, matched by the timestamp the message was sent with.
            updateMessageStatus(true, data.optLong("timeStamp"));
        } else if ("chat.withdraw".equals(command)) {
            removeMessage(ReplyParser.getWithdrawKey(data.toString()));
        } else if ("chat.close".equals(command)) {
            requestRating(false);
        }
    }

    @Override
    protected void onAfterInit(Bundle args) {
        // A missing key reads as 0, so supportMode stays false.
        supportMode = 2 == args.getInt("support_mode");
    }

    /**
     * Removes only the newest item with this timestamp, redraws the whole list and tells the
     * presenter to update the unread count.
     */
    public void removeMessage(long timestamp) {
        for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
            MediaItem item = adapter.getItems().get(i);
            if (item.getTimestamp() == timestamp) {
                adapter.getItems().remove(i);
                adapter.notifyDataSetChanged();
                presenter.updateUnreadCount(true);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_conversation;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_conversation_root;
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Messages from scheduleTimeout carry the timestamp as a Long. Reaching this point means
        // no status arrived in time, because updateMessageStatus would have removed the message.
        updateMessageStatus(false, (Long) msg.obj);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        inputLayout = findView(R.id.garrimex_ll_input);
        rateLayout = findView(R.id.garrimex_ll_rate);
        refreshLayout = findView(R.id.garrimex_refresh_layout);

        // Restores text that onDestroy saved as a draft.
        inputEditText.setText(presenter.getDraft());

        adapter.setListener(new CompositeAdapter.CompositeListener() {
            @Override
            public void onRetryClicked(int position, MediaItem data) {
                // A retry is refused if either check reports no connection. This is stricter than
                // the rating submit.
                if (!presenter.isNetworkAvailable() || !NetworkMonitor.getInstance().isConnected()) {
                    Toast.makeText(getContext(), getString(R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ticketClosed) {
                    Toast.makeText(getContext(), getString(R.string.garrimex_ticket_closed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Retrying a message removes it. Text is re-added with a fresh timestamp, sending
                // again, and images and videos create new items through the upload path. The
                // type tells them apart: 2 is text, 6 is image, 7 is video. For text, the
                // content is held in the path.
                adapter.removeItem(position);
                adapter.notifyItemChanged(position);

                // The same object is reused. It gets a new timestamp and status 1001, so it sorts
                // as the newest message and gets a fresh timeout.
                if (data.getType() == 2) {
                    data.setTimestamp(System.currentTimeMillis());
                    data.setStatus(1001);
                    addMessage(data);
                    sendAndScheduleTimeout(data.getTimestamp(), data.getPath());
                }

                // The image is compressed again from its stored path and comes back as a new item.
                if (data.getType() == 6) {
                    uploadImage(data.getPath());
                }

                if (data.getType() == 7) {
                    uploadVideo(data.getPath());
                }
            }

            @Override
            public void onLinkClicked(String url) {
                if (presenter.checkNetwork()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new BundleEvent(1009, bundle));
                }
            }
        });

        // History paging exists only when AppConfig enables it. Otherwise the refresh gesture
        // stays disabled and no listener is set.
        refreshLayout.setEnabled(AppConfig.loadHistoryEnabled);
        refreshLayout.setColorSchemeResources(R.color.garrimex_color_main);

        if (AppConfig.loadHistoryEnabled) {
            refreshLayout.setOnRefreshListener(new GarriMexSwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Requests the current page. onOlderMessagesLoaded advances page after a
                    // successful result.
                    presenter.loadSessionList(page);
                }
            });
        }

        // The attach button is offered only if read-storage permission is already granted.
        // Otherwise it is hidden and the input field gets a 15 dp left margin to fill the gap.
        if (PermissionRequest.checkReadStoragePermission(getContext())) {
            findView(R.id.garrimex_iv_attach).setVisibility(View.VISIBLE);
            SkinResourceManager.loadImageInto(18, findView(R.id.garrimex_iv_attach));
            findView(R.id.garrimex_iv_attach).setOnClickListener(this);
        } else {
            findView(R.id.garrimex_iv_attach).setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputEditText.getLayoutParams();
            layoutParams.leftMargin = (int) ColorUtils.dp2px(getContext(), 15.0F);
            inputEditText.setLayoutParams(layoutParams);
        }

        findView(R.id.garrimex_btn_go_rate).setOnClickListener(this);

        // Clears the shared support flags for this new conversation.
        SupportState.resetFlags();

        if (AppConfig.positionListenerEnabled && AppConfig.positionListener != null) {
            AppConfig.positionListener.onPosition(0);
        }

        // A non-embedded chat starts its session right away. The embedded case is handled in
        // onResume.
        if (!humanEmbedded) {
            presenter.sendMessage(chatSession);
        }
    }

    /**
     * The answer to the attach button's storage request (code 1000): once granted, the picker
     * opens and hands the chosen file to this fragment.
     */
    @Permission(requestCode = 1000)
    private void onStoragePermission(Permission.Result result, PermissionRequest request) {
        if (result == Permission.Result.GRANTED) {
            AttachmentPicker.getInstance().setListener(this);
            AttachmentPicker.getInstance().launch(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data reach the picker. Cancelled or empty results are
        // dropped.
        if (data != null && resultCode == Activity.RESULT_OK) {
            AttachmentPicker.getInstance().onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.garrimex_btn_send) {
            if (presenter.checkNetwork()) {
                ActionTracker.reportSessionEnd();

                // The text is trimmed and the draft is cleared before sending, so a destroyed
                // fragment does not restore text that was already sent.
                String content = inputEditText.getText().toString().trim();
                presenter.clearDraft();
                MediaItem item = ReplyParser.createMessage(false, content);
                addMessage(item);
                sendAndScheduleTimeout(item.getTimestamp(), content);
            }
        }

        if (v.getId() == R.id.garrimex_iv_attach) {
            if (presenter.checkNetwork()) {
                PermissionRequester requester = PermissionRequester.getInstance();
                requester.setTarget(this);
                // This code must match the requestCode of onStoragePermission so that the granted
                // result opens the picker.
                requester.setRequestCode(1000);
                requester.setPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Manifest.permission.READ_EXTERNAL_STORAGE : "");
                requester.request();
            }
        }

        if (v.getId() == R.id.garrimex_btn_go_rate) {
            // Reopens the dialog with the flag from the last dialog that was shown. The flag is
            // false if none has been shown yet.
            requestRating(rateFromRobotTransfer);
        }
    }

    @Override
    public void onDestroy() {
        // The guard skips the draft save and logout when the fragment was destroyed before
        // presenter or adapter existed.
        if (presenter != null && adapter != null) {
            presenter.saveDraft(inputEditText.getText().toString().trim());

            // Embedded and support-mode sessions end with the screen.
            if (humanEmbedded || supportMode) {
                presenter.logout(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts as granted only when exactly one result came back and it was granted. requestCode
        // and permissions are not checked here.
        PermissionRequester.getInstance().notifyResult(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An embedded chat that finds itself offline on resume sends its session again. Otherwise
        // a pending wait for an agent is cleared, and the list jumps to the newest message.
        if (!NetworkMonitor.getInstance().isConnected() && humanEmbedded) {
            presenter.sendMessage(chatSession);
        } else if (SupportState.getWaitingForAgent()) {
            SupportState.setWaitingForAgent(false);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onMessagesLoaded(List<MediaItem> items) {
        // Merging happens only when items are already on screen. A first load takes the server
        // list as it is. The incoming list is changed in place, so it must be mutable.
        if (adapter.getItemCount() > 0) {
            List<MediaItem> pendings = getPendingItems();
            if (!ListUtils.isEmpty(pendings)) {
                items.addAll(pendings);
                // Sorts by timestamp ascending, so pending items land among the server messages in
                // time order.
                Collections.sort(items, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return Long.valueOf(o1.getTimestamp()).compareTo(o2.getTimestamp());
                    }
                });

                // Resend the messages that were still in progress
                for (MediaItem item : pendings) {
                    // Only items still at 1001 are sent again. Failed items at 1002 wait for a
                    // manual retry. Image and video uploads started here schedule no new timeout,
                    // while text goes through sendAndScheduleTimeout.
                    if (item.getStatus() == 1001) {
                        if (item.getType() == 6) {
                            presenter.uploadImage(new File(item.getPath()), item.getTimestamp());
                        } else if (item.getType() == 7) {
                            presenter.uploadVideo(new File(item.getPath()), item.getTimestamp());
                        } else {
                            sendAndScheduleTimeout(item.getTimestamp(), item.getPath());
                        }
                    }
                }
            }
        }

        // A full reload starts history paging over from the first page.
        page = 1;
        super.onMessagesLoaded(items);

        // If the shared state says the chat is open, the rating flow starts once the list is
        // shown, without a robot transfer.
        if (isVisible() && SupportState.getChatOpen()) {
            requestRating(false);
        }
    }
}
