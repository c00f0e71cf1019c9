/*
 * Bridges JavaScript requests to post a topic, write a comment or post a wedding photo into native
 * screens, and reports the outcome through a callback. Each request method builds an intent. When
 * logged in it starts that intent for a result; otherwise it parks the intent in the intent field
 * and starts login first. The method then blocks on the one-slot resultBlockingQueue.
 * onActivityResult relaunches parked intents after login, turns returned screens into
 * ReactActivityResult values and adds them to the queue, which wakes the waiting method. All three
 * request methods share the intent field and the queue.
 */
package com.selnoto.android.react.module;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.community.DiscoverPostDisperseActivity;
import com.selnoto.android.activity.community.DiscoverPostTopicTypeActivity;
import com.selnoto.android.activity.community.DiscoverPostWeddingPhotoActivity;
import com.selnoto.android.activity.community.DiscoverPostWrapActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.model.ReactActivityResult;
import com.selnoto.android.ui.react.module.RequestCodes;
import com.selnoto.common.mini.domain.MiniDiscoverComment;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import java.util.concurrent.ArrayBlockingQueue;

public class TopicModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Intent parked while login runs. onActivityResult starts it after a successful login and then
     * sets it back to null so it runs only once.
     */
    private Intent intent;
    /**
     * Holds at most one result. Each request method creates it lazily and sets it back to null
     * once it has consumed a result. While it is null, onActivityResult drops results.
     */
    public ArrayBlockingQueue<ReactActivityResult<Object>> resultBlockingQueue;

    public TopicModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Once registered, onActivityResult sees every activity result in this React context, so
        // its switch filters by request code.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "ReactTopic";
    }

    @ReactMethod
    public void post(int typeId, String src, Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // An existing queue is reused, so a result added while no call was waiting would be
            // taken by the next call.
            if (resultBlockingQueue == null) {
                resultBlockingQueue = new ArrayBlockingQueue<>(1);
            }
            Intent intent = DiscoverPostTopicTypeActivity.createIntent(activity, typeId, src);
            if (DalneLixApplicationLike.isLogin()) {
                // topicResultCode is answered in onActivityResult with the posted topic. Login
                // first goes through topicPostLoginCode, which relaunches this intent under
                // topicResultCode.
                activity.startActivityForResult(intent, RequestCodes.topicResultCode);
            } else {
                this.intent = intent;
                LoginActivity.startForResult(activity, null, RequestCodes.topicPostLoginCode);
            }
            try {
                // Blocks the bridge thread that runs this method until onActivityResult adds a
                // result. After a successful login, nothing is added until the relaunched topic
                // screen returns.
                ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
                if (reactActivityResult.isSuccess()) {
                    // The cast relies on the topicResultCode branch storing the "topic" extra. The
                    // callback gets (0, id, type).
                    MiniDiscoverTopic topic = (MiniDiscoverTopic) reactActivityResult.getResult();
                    callback.invoke(0, topic.getId(), topic.getType());
                } else {
                    // Cancelled login and cancelled posting both yield (-1, 0, "").
                    callback.invoke(-1, 0, "");
                }
                // Clearing the queue lets the next call create a fresh one.
                resultBlockingQueue = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interruption the callback gets only -1.
                callback.invoke(-1);
            }
        }
    }

    @ReactMethod
    public void comment(int currentTopicId, String src, int currentCommentId, Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {

            Intent intent = null;
            if (resultBlockingQueue == null) {
                resultBlockingQueue = new ArrayBlockingQueue<>(1);
            }
            int type = -1;
            // Maps src to a type: "share"→0, "guide"→1, "discuss"→2, "theme"→3. Any other string
            // keeps -1.
            switch (src) {
                case "share":
                    type = 0;
                    break;
                case "discuss":
                    type = 2;
                    break;
                case "theme":
                    type = 3;
                    break;
                case "guide":
                    type = 1;
                    break;
            }
            // Types 0 and 1 open DiscoverPostDisperseActivity with the last flag true, and type 3
            // opens it with false. Type 2 depends on the comment id.
            switch (type) {
                case 0:
                case 1:
                    intent = DiscoverPostDisperseActivity.createIntent(activity, src, currentTopicId, currentCommentId, true);
                    break;
                case 2:

                    // For example, src "discuss" with currentCommentId 0 opens
                    // DiscoverPostWrapActivity. With 7 it opens the disperse screen with the flag
                    // false.
                    if (currentCommentId > 0) {
                        //评论的回复
                        intent = DiscoverPostDisperseActivity.createIntent(activity, src, currentTopicId, currentCommentId, false);
                    } else {
                        //发布主题评论
                        intent = DiscoverPostWrapActivity.makeCommentIntent(activity, src, currentTopicId, currentCommentId);
                    }
                    break;
                case 3:
                    intent = DiscoverPostDisperseActivity.createIntent(activity, src, currentTopicId, currentCommentId, false);
                    break;
                default:
                    // An unknown src returns here without calling the callback or starting any
                    // screen.
                    return;
            }
            if (DalneLixApplicationLike.isLogin()) {
                // commentResultCode returns the comment serialized to a JSON string. Login first
                // goes through commentLoginCode, which relaunches this intent under
                // commentResultCode.
                activity.startActivityForResult(intent, RequestCodes.commentResultCode);
            } else {
                this.intent = intent;
                LoginActivity.startForResult(activity, null, RequestCodes.commentLoginCode);
            }
            try {
                ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
                if (reactActivityResult.isSuccess()) {
                    // On success the result is the comment JSON built in onActivityResult. On
                    // failure it is null, so the callback gets (-1, null).
                    callback.invoke(0,reactActivityResult.getResult());
                } else {
                    callback.invoke(-1,reactActivityResult.getResult());
                }
                resultBlockingQueue = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                callback.invoke(-1);
            }
        }
    }

    @ReactMethod
    public void postWeddingPhoto(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            if (resultBlockingQueue == null) {
                resultBlockingQueue = new ArrayBlockingQueue<>(1);
            }
            // Opens the same topic type screen as post with type id 100 and source "weddingPhoto",
            // but the result arrives under the wedding photo codes.
            Intent intent = DiscoverPostTopicTypeActivity.createIntent(activity, 100, "weddingPhoto");
            if (DalneLixApplicationLike.isLogin()) {
                activity.startActivityForResult(intent, RequestCodes.weddingPhotoResultCode);
            } else {
                this.intent = intent;
                // Login goes through weddingPhotoLoginCode, which relaunches this intent under
                // weddingPhotoResultCode.
                LoginActivity.startForResult(activity, null, RequestCodes.weddingPhotoLoginCode);
            }
            try {
                ReactActivityResult<Object> reactActivityResult = resultBlockingQueue.take();
                if (reactActivityResult.isSuccess()) {
                    // The weddingPhotoResultCode branch stores the "topic" extra without casting,
                    // so the cast happens here.
                    MiniDiscoverTopic topic = (MiniDiscoverTopic) reactActivityResult.getResult();
                    callback.invoke(0, topic.getId(), topic.getType());
                } else {
                    // Failure yields (-1, -1, ""), unlike post's (-1, 0, "").
                    callback.invoke(-1, -1, "");
                }
                // Same reset as in post, so the next call gets a new queue.
                resultBlockingQueue = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                callback.invoke(-1);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Stays null for codes that only relaunch a screen (the login codes and
        // weddingPhotoDetailCode on success) or that are not listed, so the waiting call keeps
        // blocking.
        ReactActivityResult<Object> reactActivityResult = null;
        switch (requestCode) {
            case RequestCodes.topicResultCode:
                if (resultCode == Activity.RESULT_OK) {
                    // The posted topic comes back as the serializable "topic" extra.
                    MiniDiscoverTopic topic = (MiniDiscoverTopic) data.getSerializableExtra("topic");
                    reactActivityResult = new ReactActivityResult<>(true, topic);
                } else {
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;
            case RequestCodes.commentResultCode:
                if (resultCode == Activity.RESULT_OK) {
                    MiniDiscoverComment comment = (MiniDiscoverComment) data.getSerializableExtra("comment");
                    // The comment is turned into a JSON string with fastjson before it crosses the
                    // bridge.
                    reactActivityResult = new ReactActivityResult<>(true, JSON.toJSONString(comment));
                } else {
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;
            case RequestCodes.commentLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    // With no parked intent, nothing is relaunched and no result is added.
                    if (intent != null) {
                        activity.startActivityForResult(intent, RequestCodes.commentResultCode);
                        intent = null;
                    }
                } else {
                    // Login was cancelled, so the waiting comment call is released with a failure.
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;
            case RequestCodes.topicPostLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, RequestCodes.topicResultCode);
                        intent = null;
                    }
                } else {
                    // Same as the comment login case, for a waiting post call.
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;

            // No method shown here starts an activity with weddingPhotoDetailCode. On success it
            // opens the wedding photo screen under weddingPhotoResultCode.
            case RequestCodes.weddingPhotoDetailCode:
                if (resultCode == Activity.RESULT_OK) {
                    DiscoverPostWeddingPhotoActivity.startForResult(activity, RequestCodes.weddingPhotoResultCode);
                } else {
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;
            case RequestCodes.weddingPhotoLoginCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, RequestCodes.weddingPhotoResultCode);
                        intent = null;
                    }
                } else {
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;
            case RequestCodes.weddingPhotoResultCode:
                if (resultCode == Activity.RESULT_OK) {
                    // Stored uncast; postWeddingPhoto casts it to MiniDiscoverTopic.
                    reactActivityResult = new ReactActivityResult<>(true, data.getSerializableExtra("topic"));
                } else {
                    reactActivityResult = new ReactActivityResult<>(false, null);
                }
                break;
        }
        // ArrayBlockingQueue.add throws IllegalStateException if the slot already holds an
        // unconsumed result.
        if (reactActivityResult != null && resultBlockingQueue != null) {
            resultBlockingQueue.add(reactActivityResult);
        }
    }

    /**
     * Required by ActivityEventListener; new intents are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }
}
