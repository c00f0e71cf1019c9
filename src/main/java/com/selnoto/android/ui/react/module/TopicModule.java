/*
 * Starts the topic, comment and wedding-photo posting screens for script code and returns each
 * outcome through a callback. Each bridge method creates a one-slot queue if none exists. When the
 * user is logged in it starts the screen directly; otherwise it parks the target intent in a field
 * and starts login. It then blocks on take(). onActivityResult, registered in the constructor,
 * relaunches the parked intent after a successful login; for any other outcome it builds a
 * ReactActivityResult and puts it on the queue, which wakes the waiting method. The queue and the
 * parked intent are single fields shared by all three methods.
 */
package com.selnoto.android.ui.react.module;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.community.DiscoverPostDisperseActivity;
import com.selnoto.android.ui.community.DiscoverPostTopicTypeActivity;
import com.selnoto.android.ui.community.DiscoverPostWeddingPhotoActivity;
import com.selnoto.android.ui.community.DiscoverPostWrapActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.common.mini.domain.MiniDiscoverComment;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import java.util.concurrent.ArrayBlockingQueue;

public class TopicModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Hand-off between onActivityResult and the blocked bridge call. While it is null,
     * onActivityResult drops results.
     */
    public ArrayBlockingQueue<ReactActivityResult<Object>> resultBlockingQueue;
    /**
     * Holds the target screen while login runs; the matching login case starts it and then clears
     * it.
     */
    private Intent intent;

    public TopicModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registers for activity results so that login and posting outcomes reach onActivityResult
        // below.
        reactContext.addActivityEventListener(this);
    }

    /**
     * Opens the topic type screen for themeId and shareId, logging in first if needed, then waits.
     * On success the callback gets (0, topic id, topic type); on failure or cancel it gets (-1, 0,
     * ""); on interrupt it gets only -1.
     */
    @ReactMethod
    public void post(int themeId, String shareId, final Callback callback) {
        Activity activity = getCurrentActivity();
        // Without an activity nothing is started and the callback is never invoked.
        if (activity == null) return;

        // An existing queue is reused, for example after an interrupt, because the interrupt path
        // skips the reset to null below.
        if (resultBlockingQueue == null) {
            resultBlockingQueue = new ArrayBlockingQueue<>(1);
        }
        Intent intent = DiscoverPostTopicTypeActivity.createIntent(activity, themeId, shareId);
        if (DalneLixApplicationLike.isLogin()) {
            activity.startActivityForResult(intent, RequestCodes.topicResultCode);
        } else {
            // Kept for onActivityResult, which opens it under topicResultCode once login returns
            // RESULT_OK.
            this.intent = intent;
            LoginActivity.startForResult(activity, null, RequestCodes.topicPostLoginCode);
        }
        try {
            // Blocks this thread until onActivityResult adds a result. A successful login adds
            // nothing, so the wait continues through the posting screen as well.
            ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
            if (reactActivityResult.isSuccess()) {
                // On success the result holds the "topic" extra returned by the posting screen.
                MiniDiscoverTopic topic = (MiniDiscoverTopic) reactActivityResult.getResult();
                callback.invoke(0, topic.getId(), topic.getType());
            } else {
                callback.invoke(-1, 0, "");
            }
            // Cleared so that onActivityResult drops any later result that has no waiting call.
            resultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.invoke(-1);
        }
    }

    /**
     * 评论发帖(页面数据的id，页面数据的type，页面数据的parentId)
     */
    @ReactMethod
    public void comment(int id, String moduleType, int parentId, final Callback callback) {
        // Same login-then-wait flow as post. The callback gets (0, result) or (-1, result): on
        // success the result is the comment serialized as a JSON string, on failure it is null.
        Activity activity = getCurrentActivity();
        if (activity == null) return;

        if (resultBlockingQueue == null) {
            resultBlockingQueue = new ArrayBlockingQueue<>(1);
        }
        Intent intent = null;
        // Chooses the comment screen by moduleType. "guide" and "share" open the disperse screen
        // with its last flag true, and "theme" opens it with the flag false. "discuss" opens the
        // disperse screen only for a reply (parentId > 0) and the wrap screen otherwise. A null
        // moduleType throws NullPointerException from the string switch.
        switch (moduleType) {
            case "guide":
            case "share":
                intent = DiscoverPostDisperseActivity.createCommentIntent(activity, moduleType, id, parentId, true);
                break;
            case "theme":
                intent = DiscoverPostDisperseActivity.createCommentIntent(activity, moduleType, id, parentId, false);
                break;
            case "discuss":
                if (parentId > 0) {
                    intent = DiscoverPostDisperseActivity.createCommentIntent(activity, moduleType, id, parentId, false);
                } else {
                    intent = DiscoverPostWrapActivity.createCommentIntent(activity, moduleType, id, parentId);
                }
                break;
            default:
                break;
        }

        // For an unknown moduleType the method returns without invoking the callback, after the
        // queue has already been created.
        if (intent == null) {
            return;
        }

        if (DalneLixApplicationLike.isLogin()) {
            activity.startActivityForResult(intent, RequestCodes.commentResultCode);
        } else {
            this.intent = intent;
            LoginActivity.startForResult(activity, null, RequestCodes.commentLoginCode);
        }
        try {
            ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
            if (reactActivityResult.isSuccess()) {
                // The result is the JSON text built in onActivityResult from the "comment" extra.
                callback.invoke(0, reactActivityResult.getResult());
            } else {
                callback.invoke(-1, reactActivityResult.getResult());
            }
            resultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.invoke(-1);
        }

    }

    /**
     * Opens the topic type screen with themeId 100 and shareId "weddingPhoto", logging in first if
     * needed, then waits. The callback gets (0, id, type) on success, (-1, -1, "") on failure, and
     * -1 alone on interrupt.
     */
    @ReactMethod
    public void postWeddingPhoto(final Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;

        if (resultBlockingQueue == null) {
            resultBlockingQueue = new ArrayBlockingQueue<>(1);
        }

        Intent topicIntent = DiscoverPostTopicTypeActivity.createIntent(activity, 100, "weddingPhoto");
        if (DalneLixApplicationLike.isLogin()) {
            // Uses weddingPhotoResultCode, so the reply is handled in that case of
            // onActivityResult rather than the topic case. Both cases read the "topic" extra.
            activity.startActivityForResult(topicIntent, RequestCodes.weddingPhotoResultCode);
        } else {
            this.intent = topicIntent;
            LoginActivity.startForResult(activity, null, RequestCodes.weddingPhotoLoginCode);
        }

        try {
            ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
            if (reactActivityResult.isSuccess()) {
                MiniDiscoverTopic topic = (MiniDiscoverTopic) reactActivityResult.getResult();
                callback.invoke(0, topic.getId(), topic.getType());
            } else {
                callback.invoke(-1, -1, "");
            }
            resultBlockingQueue = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.invoke(-1);
        }

    }

    /**
     * Maps each request code to a follow-up launch or a queued result. A login code with RESULT_OK
     * starts the parked intent under its result code and queues nothing, so the waiting call keeps
     * waiting. Any other outcome, including a cancelled login, queues a result. Codes not listed
     * leave result null and are ignored.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactActivityResult result = null;
        switch (requestCode) {
            case RequestCodes.topicPostLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    // If no intent is parked, a successful login starts nothing and queues
                    // nothing.
                    if (intent != null) {
                        activity.startActivityForResult(intent, RequestCodes.topicResultCode);
                        intent = null;
                    }
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
            case RequestCodes.topicResultCode:
                if (resultCode == Activity.RESULT_OK) {
                    // The posting screen returns the new topic as the serializable "topic" extra.
                    MiniDiscoverTopic miniDiscoverTopic = (MiniDiscoverTopic) data.getSerializableExtra("topic");
                    result = new ReactActivityResult(true, miniDiscoverTopic);
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
            case RequestCodes.commentLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, RequestCodes.commentResultCode);
                        intent = null;
                    }
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
            case RequestCodes.commentResultCode:
                if (resultCode == Activity.RESULT_OK) {
                    MiniDiscoverComment miniDiscoverComment = (MiniDiscoverComment) data.getSerializableExtra("comment");
                    // fastjson serializes the comment so the callback passes plain text to script
                    // code.
                    result = new ReactActivityResult(true, JSON.toJSONString(miniDiscoverComment));
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
            // On RESULT_OK this chains to the wedding-photo post screen under
            // weddingPhotoResultCode, whose reply arrives in that case below. Only a failure
            // queues a result here.
            case RequestCodes.weddingPhotoDetailCode:
                if (resultCode == Activity.RESULT_OK) {
                    DiscoverPostWeddingPhotoActivity.startForResult(activity, RequestCodes.weddingPhotoResultCode);
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
            case RequestCodes.weddingPhotoLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, RequestCodes.weddingPhotoResultCode);
                        intent = null;
                    }
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
            case RequestCodes.weddingPhotoResultCode:
                if (resultCode == Activity.RESULT_OK) {
                    // Stored without the cast the topic case does; postWeddingPhoto casts it to
                    // MiniDiscoverTopic when it takes the result.
                    result = new ReactActivityResult(true, data.getSerializableExtra("topic"));
                } else {
                    result = new ReactActivityResult(false, null);
                }
                break;
        }
        if (result != null) {
            // Results are queued only while a bridge call is waiting.
            if (resultBlockingQueue != null) {
                // add throws IllegalStateException if the single slot is still full, that is, when
                // a second result arrives before take() removed the first.
                resultBlockingQueue.add((ReactActivityResult<Object>) result);
            }
        }
    }

    @Override
    public String getName() {
        // Script code reaches this module under this name.
        return "ReactTopic";
    }


    /**
     * Empty; ActivityEventListener requires it.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}
