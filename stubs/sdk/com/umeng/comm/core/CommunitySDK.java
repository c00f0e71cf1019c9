// Stand-in for the Umeng community SDK: sign-in, sign-out and the signed-in user's profile are
// kept locally; the community server can't be reached here, so every other request answers its
// listener, on the main thread, with a network error.
package com.umeng.comm.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.comm.core.nets.responses.PostCommentResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.comm.core.nets.responses.UsersResponse;

public class CommunitySDK {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public void initSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    private <T> void answer(final Listeners.FetchListener<T> listener, final T response) {
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public void loginToUmengServer(Context context, final CommUser user, final LoginListener listener) {
        CommConfig.getConfig().loginedUser = user;
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(0, user);
            }
        });
    }

    public void logout(Context context, final LoginListener listener) {
        CommConfig.getConfig().loginedUser = null;
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(200, null);
            }
        });
    }

    public void updateUserProfile(CommUser user, Listeners.CommListener listener) {
        Response response = new Response();
        if (CommConfig.getConfig().loginedUser == null) {
            response.errCode = Response.NETWORK_ERROR;
        } else {
            CommConfig.getConfig().loginedUser = user;
        }
        answer(listener, response);
    }

    public void updateUserProtrait(String url, Listeners.FetchListener<PortraitUploadResponse> listener) {
        answer(listener, new PortraitUploadResponse(null));
    }

    public void fetchRecommendedTopics(Listeners.FetchListener<TopicResponse> listener) {
        answer(listener, new TopicResponse(null));
    }

    public void fetchUserProfile(String userId, Listeners.FetchListener<ProfileResponse> listener) {
        answer(listener, new ProfileResponse(null));
    }

    public void fetchFeedWithId(String feedId, Listeners.FetchListener<FeedItemResponse> listener) {
        answer(listener, new FeedItemResponse(null));
    }

    public void fetchFeedComments(String feedId, Comment.CommentOrder order, Listeners.FetchListener<CommentResponse> listener) {
        answer(listener, new CommentResponse(null));
    }

    public void postFeed(FeedItem feed, Listeners.FetchListener<FeedItemResponse> listener) {
        answer(listener, new FeedItemResponse(null));
    }

    public void postLike(String feedId, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void postUnLike(String feedId, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void likeComment(Comment comment, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void favoriteFeed(String feedId, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void cancelFavoriteFeed(String feedId, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void spammerFeed(String feedId, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void spamUser(String userId, Listeners.FetchListener<SimpleResponse> listener) {
        answer(listener, new SimpleResponse(null));
    }

    public void followUser(CommUser user, Listeners.FetchListener<Response> listener) {
        answer(listener, new Response(null));
    }

    public void cancelFollowUser(CommUser user, Listeners.FetchListener<Response> listener) {
        answer(listener, new Response(null));
    }

    public void followTopic(Topic topic, Listeners.FetchListener<Response> listener) {
        answer(listener, new Response(null));
    }

    public void cancelFollowTopic(Topic topic, Listeners.FetchListener<Response> listener) {
        answer(listener, new Response(null));
    }

    public void postCommentforResult(Comment comment, Listeners.FetchListener<PostCommentResponse> listener) {
        answer(listener, new PostCommentResponse(null));
    }

    public void searchUser(String keyword, Listeners.FetchListener<UsersResponse> listener) {
        answer(listener, new UsersResponse(null));
    }

    public void searchFeed(String keyword, Listeners.FetchListener<FeedsResponse> listener) {
        answer(listener, new FeedsResponse(null));
    }
}
