/*
 * Base screen for a chat conversation. initView builds the message list, input box and send
 * button, and wires skin backgrounds, a text watcher and a keyboard listener. Messages arrive
 * through addMessage, called directly or from the event bus by onChannelMessage. addMessage may
 * first insert a time hint, resets the input after a user text, appends to the adapter and scrolls
 * to the end. onMessagesLoaded enables sending and shows loaded history depending on the concrete
 * subclass. initView must run before addMessage, showMessages or onMessagesLoaded, because they
 * use the views and adapter it assigns.
 */
package net.garrimex.ui.conversation;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.List;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntegerEvent;
import net.garrimex.event.ObjectEvent;
import net.garrimex.event.IntPairEvent;
import net.garrimex.model2.MediaItem;
import net.garrimex.presenter.SessionManager;
import net.garrimex.mvp.base.ViewAttacher;
import net.garrimex.mvp.network.channel.request.ChatMessageRequest;
import net.garrimex.ui.base.BaseFragment;
import net.garrimex.ui.adapter2.CompositeAdapter;
import net.garrimex.ui.adapter2.EmptyTextWatcher;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.widget.GarriMexRecyclerView;
import net.garrimex.util.KeyboardHeightListener;
import net.garrimex.util.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseChatFragment<P extends ViewAttacher> extends BaseFragment<P> implements View.OnClickListener {

  CompositeAdapter adapter;
  ChatMessageRequest chatSession;
  GarriMexRecyclerView recyclerView;
  EditText inputEditText;
  AppCompatImageButton sendButton;
  ViewGroup bottomLayout;
  /**
   * Read from the fragment arguments in onBeforeInit; onResume checks them together with the human
   * flag.
   */
  boolean botEmbedded;
  boolean humanEmbedded;
  /**
   * Read from the arguments in onMessagesLoaded, and only for ElvaFragment.
   */
  boolean alwaysOnline;

  /**
   * Most recent time hint; its path holds the timestamp that the next five-minute check compares
   * against. It is null until the first hint, so with time hints on, the first message always gets
   * one.
   */
  private MediaItem lastTimeMessage;
  private KeyboardHeightListener keyboardListener;

  // Inserts a time hint when more than five minutes passed since the last one
  private void sendTimeMessageIfNeeded(long time) {
    // With the last hint at 1,000,000 ms, a message at 1,300,000 gets no hint, because the
    // difference is exactly 300,000 and not greater, while one at 1,300,001 does.
    if (lastTimeMessage == null
        || time - Long.parseLong(lastTimeMessage.getPath()) > 300 * 1000) {

      // Type 4 is rendered by HintMessageItem. The hint goes through addMessage, which skips this
      // check for type 4, so it does not trigger another hint.
      lastTimeMessage = new MediaItem(4, 1003);
      lastTimeMessage.setPath(time + "");
      addMessage(lastTimeMessage);
    }
  }

  private void scrollToBottom() {
    recyclerView.post(new Runnable() {
      @Override public void run() {
        // Posted to the view's queue so the scroll runs after the current main-thread work,
        // including the item just added.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
      }
    });
  }

  private void updateSendButton(CharSequence c) {
    // A fresh drawable is inflated on each call and tinted blue when the trimmed text is non-empty
    // and gray otherwise. mutate keeps the tint off other users of the same resource.
    VectorDrawableCompat svg = VectorDrawableCompat.create(getResources(), R.drawable.garrimex_svg_ic_send_msg, null);
    if (svg != null) {
      int grayColor = Color.parseColor("#C6C9D7");
      int blueColor = Color.parseColor("#5C7EFF");
      // Whitespace-only input counts as empty, so the button stays unclickable.
      if (!TextUtils.isEmpty(c.toString().trim())) {
        sendButton.setClickable(true);
        DrawableCompat.setTint(DrawableCompat.wrap(svg).mutate(),
            blueColor);
      } else {
        sendButton.setClickable(false);
        DrawableCompat.setTint(DrawableCompat.wrap(svg).mutate(),
            grayColor);
      }

      // When the skin supplies a send image under key 17, the tinted drawable is not applied, but
      // clickability still follows the text.
      if (TextUtils.isEmpty(SkinResourceManager.getPath(17))) {
        sendButton.setImageDrawable(svg);
      }
    }
  }

  /**
   * Subclass hook, called on every input change before the send button is updated.
   */
  protected void onInputChanged(CharSequence s) { }

  public void onVisibilityChanged(boolean visible) { }

  public void showMessages(List<MediaItem> messages) {
    adapter.replaceItems(messages, true);
    scrollToBottom();
  }

  public void addMessage(MediaItem message) {
    // The hint is added before the message, so it sits above it in the list.
    if (AppConfig.showTimeMessages && message.getType() != 4) {
      sendTimeMessageIfNeeded(message.getTimestamp());
    }

    // A sent user text (type 2 or 3) empties the input and returns the button to its gray,
    // unclickable state.
    if (message.getType() == 2
        || message.getType() == 3) {
      inputEditText.setText("");
      updateSendButton("");
    }

    adapter.addItem(message);

    scrollToBottom();
  }

  @Override protected void onBeforeInit(Bundle args) {
    // args is read directly, so a null bundle would throw here. Keys missing from the bundle read
    // as false.
    botEmbedded = args.getBoolean("bot_embedded_in_operation", false);
    humanEmbedded = args.getBoolean("HUMAN_embedded_in_operation", false);
  }

  @Override
  protected boolean useEventBus() {
    return true;
  }

  @Override protected void initView(View rootView) {
    EventBus.getDefault().post(new IntPairEvent(1002));

    this.chatSession = SessionManager.newChatRequest();

    bottomLayout = findView(R.id.garrimex_chat_bottom_layout);
    inputEditText = findView(R.id.garrimex_et_input);
    sendButton = findView(R.id.garrimex_btn_send);
    recyclerView = findView(R.id.garrimex_rv_msg_list);
    adapter = new CompositeAdapter(getContext());
    recyclerView.setAdapter(adapter);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Skin key 20 styles the list background in portrait and key 21 in landscape.
      SkinResourceManager.applyBackground(20, recyclerView);
    } else {
      SkinResourceManager.applyBackground(21, recyclerView);
    }

    SkinResourceManager.applyBackground(6, inputEditText);
    SkinResourceManager.applyBackground(5, bottomLayout);
    SkinResourceManager.loadImageInto(17, sendButton);

    inputEditText.addTextChangedListener(new EmptyTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        onInputChanged(s);
        updateSendButton(s);
      }
    });

    keyboardListener = new KeyboardHeightListener(getView());
    keyboardListener.register();
    keyboardListener.setListener(new KeyboardHeightListener.OnKeyboardChangeListener() {
      @Override public void onKeyboardShown() {
        // If the list is not yet stacked from the end and its first fully visible item is below
        // the top (index above 0), stacking from the end is switched on and nothing here turns it
        // off again. An index of 0, or -1 when nothing is fully visible, leaves it unchanged.
        if(!layoutManager.getStackFromEnd()) {
          int index = layoutManager.findFirstCompletelyVisibleItemPosition();
          if(index > 0) {
            layoutManager.setStackFromEnd(true);
          }
        }

        scrollToBottom();
      }

      @Override public void onKeyboardHidden() { }
    });

    sendButton.setOnClickListener(this);
    // The button starts unclickable and disabled. Typing makes it clickable, and onMessagesLoaded
    // enables it.
    sendButton.setClickable(false);
    sendButton.setEnabled(false);
  }

  public boolean isHumanMode() {
    return false;
  }
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (recyclerView != null) {
      KeyboardUtils.hideKeyboard(getContext(), recyclerView);
      // The plain color is set first, so it remains when the skin has no image for the new
      // orientation.
      recyclerView.setBackgroundColor(Color.parseColor("#EFF1F6"));

      if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        if (!TextUtils.isEmpty(SkinResourceManager.getPath(20))) {
          SkinResourceManager.applyBackground(20, recyclerView);
        }
      } else {
        if (!TextUtils.isEmpty(SkinResourceManager.getPath(21))) {
          SkinResourceManager.applyBackground(21, recyclerView);
        }
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // keyboardListener is assigned only in initView, so it can still be null here.
    if (keyboardListener != null) {
      keyboardListener.unregister();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The event is posted unless both embedded flags are true.
    if (!botEmbedded || !humanEmbedded) {
      EventBus.getDefault().post(new IntegerEvent(1010));
    }
  }

  /**
   * A message that reached this chat over the channel (a bot reply or an agent message), posted
   * on the bus as an ObjectEvent holding the MediaItem.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChannelMessage(ObjectEvent event) {
    // Ignored until initView has created the adapter, and for payloads that are not a MediaItem.
    if (event.getData() instanceof MediaItem && adapter != null) {
      addMessage((MediaItem) event.getData());
    }
  }

  public void onMessagesLoaded(List<MediaItem> messages) {
    // Sending is enabled as soon as loading finishes, even when the fragment is not visible and
    // nothing is shown.
    sendButton.setEnabled(true);
    if (isVisible()) {
      if (this instanceof ElvaFragment) {
        if(getArguments() != null) {
          // A missing key reads as false.
          alwaysOnline = getArguments().getBoolean("isContactUsAlwaysOnline");
          if (alwaysOnline) {
            EventBus.getDefault().post(new IntPairEvent(1001, 1006));
          }
          // ElvaFragment shows messages only when its arguments exist and either a contact email
          // is set or directContactUs is off. ConversationFragment always shows them. An empty
          // answer (the local bot answers, not the server) keeps the local welcome on screen.
          if (!messages.isEmpty() && (!TextUtils.isEmpty(AppConfig.contactUsEmail) || !AppConfig.directContactUs)) {
            showMessages(messages);
          }
        }
      }

      if (this instanceof  ConversationFragment) {
        showMessages(messages);
      }
    }
  }
}
