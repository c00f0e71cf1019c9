/*
 * Runs a one-to-one chat screen with the single peer named by the targetId intent extra, using the
 * Rong IM client for history, sending and read status. Messages live in one list kept
 * newest-first, and the activity and its adapter share it. A reversed vertical RecyclerView shows
 * it, so the newest message sits at the bottom and an extra footer row sits at the top. History is
 * fetched a page at a time: first from onCreate, then whenever scrolling reaches the footer while
 * loadState is wait. Sent, resent and incoming messages all enter at index 0 through addMessage,
 * and send callbacks update a message's sent status in place and redraw.
 */
package com.selnoto.android.activity.personal;

import com.selnoto.android.ui.personal.PersonalDialogueMoreFragment;
import com.selnoto.android.util.ImageUploader;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.util.LogUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.FriendRepository;
import com.selnoto.android.util.RongImBus;
import com.selnoto.android.model.Friend;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PersonalDialogueActivity extends ToolbarBaseActivity implements View.OnClickListener {

    /**
     * Request code passed to the photo picker and matched in onActivityResult to recognise its
     * result.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 0;
    /**
     * Number of messages asked for in each history request.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Conversation peer id read from the intent. Every IM call here pairs it with the PRIVATE
     * conversation type, and the merchant menu item parses a merchant id back out of it.
     */
    private String targetId;

    /**
     * Holds the newest message at index 0 and the oldest at the end. The adapter holds this same
     * list instance, so every change here must be followed by a notify call on the adapter.
     */
    private List<Message> messages;

    private Fragment fragment;
    private RecyclerView messageList;
    private EditText inputEdit;
    private TextView sendButton;
    private ImageView moreButton;
    /**
     * Built with reverseLayout true, so adapter position 0 (the newest message) is drawn at the
     * bottom and the last position (the footer) at the top.
     */
    private LinearLayoutManager layoutManager;

    private Fragment moreFragment;

    /**
     * State of the history pager. wait allows a scroll-triggered fetch, loading marks a request in
     * progress, end means an empty page came back, and fail means the last request errored; the
     * footer row is drawn from it.
     */
    private RefreshRecyclerView.LoadState loadState = RefreshRecyclerView.LoadState.wait;

    /**
     * Opens the chat for an already built target id. createIntent returns the same intent for
     * callers that start it themselves.
     */
    public static void start(Context context, @NonNull String targetId) {
        Intent intent = createIntent(context, targetId);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, String targetId) {
        Intent intent = new Intent(context, PersonalDialogueActivity.class);
        intent.putExtra("targetId", targetId);
        return intent;
    }

    /**
     * Builds the target id from the merchant's id with the merchant friend type. The merchant
     * object rides along as an extra.
     */
    public static void startWithMerchant(Context context, MiniMerchant miniMerchant) {
        Intent intent = new Intent(context, PersonalDialogueActivity.class);
        intent.putExtra("targetId", FriendRepository.buildTargetId(miniMerchant.getId(), Friend.Type.merchant));
        intent.putExtra("merchant", miniMerchant);
        context.startActivity(intent);
    }

    /**
     * Same as startWithMerchant, but the target id comes from the service's merchant and the
     * service itself is the extra.
     */
    public static void startWithService(Context context, MiniMallService miniMallService) {
        Intent intent = new Intent(context, PersonalDialogueActivity.class);
        intent.putExtra("targetId", FriendRepository.buildTargetId(miniMallService.getMerchant().getId(), Friend.Type.merchant));
        intent.putExtra("mallService", miniMallService);
        context.startActivity(intent);
    }

    /**
     * Same as startWithService, using the work's merchant and putting the work in as the extra.
     */
    public static void startWithWork(Context context, MiniMallWork miniMallWork) {
        Intent intent = new Intent(context, PersonalDialogueActivity.class);
        intent.putExtra("targetId", FriendRepository.buildTargetId(miniMallWork.getMerchant().getId(), Friend.Type.merchant));
        intent.putExtra("mallWork", miniMallWork);
        context.startActivity(intent);
    }

    /**
     * Views must exist before the first history load, because the load callback notifies the
     * adapter installed in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_dialogue);
        initViews();
        loadHistoryMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.personal_dialogue, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.merchant:
                MiniMerchant miniMerchant = new MiniMerchant();
                miniMerchant.setId(FriendRepository.parseId(targetId));
                MallMerchantDetailActivity.start(this, miniMerchant);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_dialogue_send:
                // The text is read into a message before the input is cleared. Clearing fires
                // afterTextChanged, which swaps the send button back out for the more button.
                sendTextMessage(buildTextMessage());
                inputEdit.setText("");
                break;
            case R.id.personal_dialogue_more_photo:
                // The picked photo comes back through onActivityResult under
                // REQUEST_CODE_PICK_PHOTO.
                PickPhotoActivity.startSinglePick(this, true, REQUEST_CODE_PICK_PHOTO);
                break;
        }
    }

    /**
     * Event-bus handler for incoming IM messages. It only receives events while registered, which
     * lasts from initViews until onDestroy.
     */
    @Subscribe
    public void onIMMessageReceive(RongImBus.MessageEvent messageEvent) {
        Message message = messageEvent.message;
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                && targetId.equals(message.getTargetId())) {
            addMessage(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_PHOTO:
                // Only a confirmed pick carries a data intent whose URI is read; cancelled picks
                // are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    ImageMessage imageMessage = buildImageMessage(data.getData());
                    sendImageMessage(imageMessage);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            //监听返回事件
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so the destroyed activity stops receiving
        // message events.
        RongImBus.RongMessageReceiveBus.unregister(this);
    }

    /**
     * Reads the target id, creates the shared list, and wires the views, adapter, scroll listener
     * and message bus. It runs once from onCreate before any history is requested.
     */
    private void initViews() {
        targetId = getIntent().getStringExtra("targetId");
        messages = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        moreFragment = new PersonalDialogueMoreFragment();
        messageList = (RecyclerView) findView(R.id.personal_dialogue_recycler);
        inputEdit = (EditText) findView(R.id.personal_dialogue_input);
        sendButton = (TextView) findView(R.id.personal_dialogue_send);
        moreButton = (ImageView) findView(R.id.personal_dialogue_more);

        // FriendRepository fills the title view with the peer's display name.
        FriendRepository.showName(targetId, getTitleTV());
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(new MessageAdapter(this, messages));
        // Every scroll, in either direction, goes through checkLoadMore.
        messageList.addOnScrollListener(new LoadMoreScrollListener());
        RongImBus.RongMessageReceiveBus.register(this);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly one of the two buttons is visible: send when the input has text, more
                // when it is empty. The send button therefore cannot be tapped with an empty
                // input.
                boolean haveText = s.length() != 0;
                sendButton.setVisibility(haveText ? View.VISIBLE : View.INVISIBLE);
                moreButton.setVisibility(haveText ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * Requests the page just older than what is loaded, then appends it.
     */
    private void loadHistoryMessages() {
        // The oldest loaded message is the last element. When nothing is loaded yet (the first
        // call, from onCreate), -1 is passed instead.
        int oldestMessageId = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).getMessageId();
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId,
                oldestMessageId, PAGE_SIZE, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onHistoryLoaded((List<Message>) o);
                    }

                    // A null or empty page sets end, so checkLoadMore stops requesting. Otherwise
                    // the older messages are appended after the current ones, keeping newest-first
                    // order, and the pager returns to wait. Example: with 12 messages loaded, a
                    // full page fills positions 12 to 23 and the footer moves to 24.
                    private void onHistoryLoaded(List<Message> newMessages) {
                        if (newMessages == null || newMessages.isEmpty()) {
                            loadState = RefreshRecyclerView.LoadState.end;
                        } else {
                            messages.addAll(newMessages);
                            loadState = RefreshRecyclerView.LoadState.wait;
                        }
                        messageList.getAdapter().notifyDataSetChanged();
                        // Each loaded page also clears the conversation's unread status on the IM
                        // side.
                        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,
                                targetId, null);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Only the footer is redrawn; its position equals messages.size() because
                        // it always follows the last message. In fail state the footer becomes
                        // tappable to retry.
                        loadState = RefreshRecyclerView.LoadState.fail;
                        messageList.getAdapter().notifyItemChanged(messages.size());

                    }
                });
    }

    /**
     * Inserts at index 0, the newest slot, which the reversed layout draws at the bottom.
     */
    private void addMessage(Message message) {
        messages.add(0, message);
        // post queues the refresh on the view's UI thread, whichever thread called addMessage.
        // Scrolling to position 0 then brings the new message into view.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                messageList.getAdapter().notifyDataSetChanged();
                messageList.smoothScrollToPosition(0);
            }
        });

    }

    private TextMessage buildTextMessage() {
        String text = inputEdit.getText().toString();
        return TextMessage.obtain(text);
    }

    /**
     * Sends with the message's own text as the push content. The result callback adds the stored
     * message to the list. The send callback later finds it by message id and sets SENT or FAILED,
     * which the row shows through its sending and failed indicators.
     */
    private void sendTextMessage(TextMessage message) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, message,
                message.getContent(), null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onSendSuccess((Integer) o);
                    }

                    private void onSendSuccess(Integer msgId) {

                        // Matching is by id, since the send callback only carries the message id.
                        for (Message message : messages) {
                            if (message.getMessageId() == msgId) {
                                message.setSentStatus(Message.SentStatus.SENT);
                            }
                        }
                        messageList.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Integer msgId, RongIMClient.ErrorCode errorCode) {
                        LogUtil.error("im", "errorCode:" + errorCode);
                        for (Message message : messages) {
                            if (message.getMessageId() == msgId) {
                                message.setSentStatus(Message.SentStatus.FAILED);
                            }
                        }
                        messageList.getAdapter().notifyDataSetChanged();
                    }
                }, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onSentMessage((Message) o);
                    }

                    private void onSentMessage(Message message) {
                        addMessage(message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Toast shown when the IM client reports an error on this result callback,
                        // the one that otherwise adds the message to the list.
                        ToastUtil.show(PersonalDialogueActivity.this, "发送消息失败");
                    }
                });
    }

    /**
     * Creates a thumbnail URI from the picked image and stores it alongside the original local
     * URI; rows display the thumbnail.
     */
    private ImageMessage buildImageMessage(Uri data) {
        Uri uri = ImageUploader.createThumbnail(PersonalDialogueActivity.this, data);
        return ImageMessage.obtain(uri, data);
    }

    /**
     * Image sending reports through a single callback. onAttached adds the message to the list,
     * and the error and success branches only redraw so the row shows the message's current
     * status. The push content is fixed text rather than the image.
     */
    private void sendImageMessage(ImageMessage imageMessage) {
        RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, targetId, imageMessage,
                "[图片]", null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        addMessage(message);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        LogUtil.error("im", "errorCode:" + errorCode);
                        messageList.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(Message message) {
                        messageList.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(Message message, int progress) {

                    }
                });
    }

    /**
     * Deletes the stored failed message first. Once the delete reports success, it removes the
     * message from the list and sends the same content again. The resent message returns through
     * addMessage as the newest item rather than at its old position.
     */
    private void resendMessage(final Message message) {
        RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onDeleted((Boolean) o);
            }

            private void onDeleted(Boolean success) {
                messages.remove(message);
                messageList.getAdapter().notifyDataSetChanged();
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof TextMessage) {
                    sendTextMessage((TextMessage) messageContent);
                } else if (messageContent instanceof ImageMessage) {
                    sendImageMessage((ImageMessage) messageContent);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtil.show(PersonalDialogueActivity.this, "重发消息失败");
            }
        });
    }

    /**
     * Forwards every scroll event to checkLoadMore.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            PersonalDialogueActivity.this.checkLoadMore();
        }
    }

    /**
     * Starts a fetch only while loadState is wait and only when the footer (the last adapter
     * position) is on screen. With the reversed layout, that means the user has scrolled up past
     * the oldest message. Example: 12 messages give 13 items, so seeing position 12 triggers
     * loadMore.
     */
    public void checkLoadMore() {
        if (loadState == RefreshRecyclerView.LoadState.wait && layoutManager.getItemCount() > 0) {
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                loadMore();
            }
        }
    }

    private void loadMore() {
        // Switching to loading before the request makes later scrolls skip checkLoadMore's fetch
        // and redraws the footer with its progress bar.
        loadState = RefreshRecyclerView.LoadState.loading;
        messageList.getAdapter()
                .notifyItemChanged(messageList.getAdapter().getItemCount() - 1);

        loadHistoryMessages();
    }

    /**
     * Rows are all messages in list order, followed by one footer at position messages.size().
     */
    private class MessageAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private static final int TYPE_FOOTER = 4097;
        private static final int TYPE_SEND_TEXT = 100;
        private static final int TYPE_SEND_IMAGE = 101;
        private static final int TYPE_RECEIVE_TEXT = 200;
        private static final int TYPE_RECEIVE_IMAGE = 201;

        private Activity activity;
        private List<Message> messages;

        public MessageAdapter(Activity activity, List<Message> messages) {
            this.activity = activity;
            this.messages = messages;
        }

        /**
         * The last position is always the footer. Other positions get one of four types, chosen by
         * the message's direction and by whether its content is text or an image.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType;
            if (position == getItemCount() - 1) {
                viewType = TYPE_FOOTER;
            } else {
                Message message = messages.get(position);
                MessageContent content = message.getContent();
                Message.MessageDirection messageDirection = message.getMessageDirection();
                switch (messageDirection) {
                    case SEND:
                        if (content instanceof TextMessage) {
                            return TYPE_SEND_TEXT;
                        } else if (content instanceof ImageMessage) {
                            return TYPE_SEND_IMAGE;
                        }
                        break;
                    case RECEIVE:
                        if (content instanceof TextMessage) {
                            return TYPE_RECEIVE_TEXT;
                        } else if (content instanceof ImageMessage) {
                            return TYPE_RECEIVE_IMAGE;
                        }
                        break;
                }
                viewType = messageDirection == Message.MessageDirection.SEND ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
            }
            return viewType;
        }

        /**
         * Each view type inflates its own layout. The type is stored in the holder so
         * onBindViewHolder can branch on it.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            LayoutInflater inflater = activity.getLayoutInflater();
            switch (viewType) {
                case TYPE_SEND_TEXT:
                    holder = ItemViewHolder.create(inflater.inflate(R.layout.activity_personal_dialogue_item_send_text,
                            parent, false), viewType);
                    break;
                case TYPE_SEND_IMAGE:
                    holder = ItemViewHolder.create(inflater.inflate(R.layout.activity_personal_dialogue_item_send_image,
                            parent, false), viewType);
                    break;
                case TYPE_RECEIVE_TEXT:
                    holder = ItemViewHolder.create(inflater.inflate(R.layout.activity_personal_dialogue_item_receive_text,
                            parent, false), viewType);
                    break;
                case TYPE_RECEIVE_IMAGE:
                    holder = ItemViewHolder.create(inflater.inflate(R.layout.activity_personal_dialogue_item_receive_image,
                            parent, false), viewType);
                    break;
                case TYPE_FOOTER:
                    holder = ItemViewHolder.create(inflater.inflate(R.layout.refresh_foot_n, parent, false), viewType);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            if (holder.viewType == TYPE_FOOTER) {
                int lastVisibleItem = ((LinearLayoutManager) messageList.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                boolean notLastVisible = lastVisibleItem != position;
                holder.itemView.setVisibility(notLastVisible ? View.VISIBLE : View.GONE);
                // Every state sets the footer's visibility. wait uses INVISIBLE, which keeps the
                // row's space, so the layout manager still reports it as the last visible item
                // when the user reaches it.
                switch (loadState) {
                    case wait:
                        holder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    case loading:
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.getView(R.id.refresh_foot_pb).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.refresh_foot_text).setText("正在加载");
                        holder.itemView.setOnClickListener(null);
                        break;
                    case fail:
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.getView(R.id.refresh_foot_pb).setVisibility(View.GONE);
                        holder.getTextView(R.id.refresh_foot_text).setText("加载失败，点击重新加载");
                        // In fail state, tapping the footer retries through loadMore.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMore();
                            }
                        });
                        break;
                    case end:
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.getView(R.id.refresh_foot_pb).setVisibility(View.GONE);
                        holder.getTextView(R.id.refresh_foot_text).setText("无更多历史消息");
                        holder.itemView.setOnClickListener(null);
                        break;
                }
            } else {
                // Message rows get the sender's avatar from FriendRepository, then a timestamp, a
                // status indicator and the content.
                final Message message = messages.get(position);
                FriendRepository.showAvatar(message.getSenderUserId(), holder.getView(R.id.avatar));
                // The timestamp is hidden when the next older message, at position + 1, is within
                // ten minutes (600000 ms). The oldest loaded message always shows it. Example: a
                // message at 10:05 after one at 09:58 differs by 7 minutes, so its time is hidden.
                if (position != messages.size() - 1 && getMessageTime(message) - getMessageTime(messages.get(position + 1)) <= 10 * 60 * 1000) {
                    holder.getTextView(R.id.time).setVisibility(View.GONE);
                } else {
                    holder.getTextView(R.id.time).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.time).setText(formatTime(getMessageTime(message)));
                }

                // SENDING shows the sending view, FAILED shows the failed view, and any other
                // status hides both.
                switch (message.getSentStatus()) {
                    case SENDING:
                        holder.getView(R.id.sending).setVisibility(View.VISIBLE);
                        holder.getView(R.id.failed).setVisibility(View.INVISIBLE);
                        break;
                    case FAILED:
                        holder.getView(R.id.sending).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.failed).setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.getView(R.id.sending).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.failed).setVisibility(View.INVISIBLE);
                        break;
                }

                // Tapping the failed marker asks for confirmation before calling resendMessage
                // with this row's message.
                holder.getView(R.id.failed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(PersonalDialogueActivity.this)
                                .setTitle("发送失败")
                                .setMessage("重发该消息？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        resendMessage(message);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                });
                // The image cast matches the content, because getItemViewType returns image types
                // only for ImageMessage content. Text types also cover other content, shown as a
                // placeholder.
                switch (holder.viewType) {
                    case TYPE_SEND_TEXT:
                    case TYPE_RECEIVE_TEXT:
                        MessageContent textContent = message.getContent();
                        holder.getTextView(R.id.text)
                                .setText(textContent instanceof TextMessage ? ((TextMessage) textContent).getContent() : "[暂不支持的消息类型]");
                        break;
                    case TYPE_SEND_IMAGE:
                    case TYPE_RECEIVE_IMAGE:
                        final ImageMessage imageMessage = (ImageMessage) message.getContent();
                        // The thumbnail is shown inline. Tapping it opens the full image by its
                        // remote URI.
                        holder.setStyledText(R.id.image, imageMessage.getThumUri().toString());
                        holder.getImageView(R.id.image).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageDetailActivity.startWithUrl(PersonalDialogueActivity.this, imageMessage.getRemoteUri()
                                        .toString());
                            }
                        });
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the footer, so an empty list still has one item.
            return messages.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // The footer reports -1; message rows use their IM message id.
            if (position == getItemCount() - 1) {
                return -1;
            }
            return messages.get(position).getMessageId();
        }

        /**
         * Outgoing messages use their sent time and incoming ones their received time; any other
         * direction gives 0.
         */
        private long getMessageTime(Message message) {
            long timeMillis = 0;
            Message.MessageDirection messageDirection = message.getMessageDirection();
            switch (messageDirection) {
                case SEND:
                    timeMillis = message.getSentTime();
                    break;
                case RECEIVE:
                    timeMillis = message.getReceivedTime();
                    break;
            }
            return timeMillis;
        }

        /**
         * Builds a label by comparing the message with one calendar boundary that starts at
         * today's midnight and keeps moving back. After today's midnight gives hour:minute, after
         * yesterday's midnight gives the yesterday label, and after seven days back gives a
         * weekday label. After January 1 of the current year gives month and day, and anything
         * older gives the full date. Example: on a Wednesday, a Sunday 18:30 message fails the
         * first two checks and passes the seven-day one, giving the Sunday label with 18:30.
         */
        private String formatTime(long timeMillis) {
            Calendar messageCalendar = Calendar.getInstance();
            messageCalendar.setTimeInMillis(timeMillis);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);

            //今天
            if (messageCalendar.after(calendar)) {
                return new SimpleDateFormat("HH:mm").format(messageCalendar.getTime());
            }

            // The boundary moves to yesterday's midnight.
            calendar.add(Calendar.DATE, -1);

            //昨天
            if (messageCalendar.after(calendar)) {
                return new SimpleDateFormat("昨天 HH:mm").format(messageCalendar.getTime());
            }

            //最近一周
            calendar.add(Calendar.DATE, -6);
            // Combined with the earlier one-day step, the boundary is now midnight seven days
            // before today.
            if (messageCalendar.after(calendar)) {
                String week = "";
                switch (messageCalendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        week = "周日";
                        break;
                    case Calendar.MONDAY:
                        week = "周一";
                        break;
                    case Calendar.TUESDAY:
                        week = "周二";
                        break;
                    case Calendar.WEDNESDAY:
                        week = "周三";
                        break;
                    case Calendar.THURSDAY:
                        week = "周四";
                        break;
                    case Calendar.FRIDAY:
                        week = "周五";
                        break;
                    case Calendar.SATURDAY:
                        week = "周六";
                        break;
                }
                // SimpleDateFormat copies non-Latin characters literally, so the weekday label can
                // be spliced straight into the pattern.
                return new SimpleDateFormat(week + " HH:mm").format(messageCalendar.getTime());
            }

            //今年
            calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            // The boundary is now midnight on January 1 of the current year. Older messages after it get
            // month and day; anything earlier falls through to the full date.
            if (messageCalendar.after(calendar)) {
                return new SimpleDateFormat("MM月dd日 HH:mm").format(messageCalendar.getTime());
            }

            return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(messageCalendar.getTime());
        }
    }
}
