// Stand-in for the RongCloud IM SDK: the IM server can't be reached here, so connecting fails and
// sent messages are kept in the local history and marked failed; history and deletion work on
// that local store. Callbacks run on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class RongIMClient {
    public enum ErrorCode {
        RC_NET_UNAVAILABLE
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback<T> {
        public abstract void onSuccess(T messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ReadReceiptListener readReceiptListener;

    private final List<Message> history = new ArrayList<>();
    private int lastMessageId;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    public static RongIMClient connect(String token, final ConnectCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
        return instance;
    }

    public void logout() {
    }

    private synchronized Message store(Conversation.ConversationType type, String targetId, MessageContent content) {
        long now = System.currentTimeMillis();
        Message message = new Message(++lastMessageId, type, targetId, null, Message.MessageDirection.SEND, content, now, now);
        history.add(message);
        return message;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final SendMessageCallback<Integer> callback, final ResultCallback<Message> resultCallback) {
        final Message message = store(type, targetId, content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
                message.setSentStatus(Message.SentStatus.FAILED);
                if (callback != null) {
                    callback.onError(message.getMessageId(), ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content, String pushContent,
                                 String pushData, final SendImageMessageCallback callback) {
        final Message message = store(type, targetId, content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(message);
                message.setSentStatus(Message.SentStatus.FAILED);
                callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   final ResultCallback<List<Message>> callback) {
        final List<Message> page = new ArrayList<>();
        synchronized (this) {
            for (int i = history.size() - 1; i >= 0 && page.size() < count; i--) {
                Message message = history.get(i);
                if (message.getConversationType() == type && message.getTargetId().equals(targetId)
                        && (oldestMessageId < 0 || message.getMessageId() < oldestMessageId)) {
                    page.add(message);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(page);
            }
        });
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(true);
                }
            });
        }
    }

    public void deleteMessages(int[] messageIds, final ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Iterator<Message> it = history.iterator(); it.hasNext(); ) {
                int id = it.next().getMessageId();
                for (int messageId : messageIds) {
                    if (id == messageId) {
                        it.remove();
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }
}
