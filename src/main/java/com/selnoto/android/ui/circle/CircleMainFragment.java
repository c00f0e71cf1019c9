/*
 * Drives the main screen of a wedding circle: a pull-to-refresh list of posts below a separately
 * inflated header that shows the couple, the wedding date, a day countdown and an album picker.
 * The circle and the user's role come from the CircleManager singleton through loadCircle, and
 * refreshHeader paints the header from those fields. The list view fetches its own pages using the
 * request info that loadPosts sets, and it hands the results to RefreshCallback and
 * NextPageCallback, which fill the shared posts list the adapter reads. A background polling task
 * watches the scroll state so it can slide the floating photo button off screen while the list
 * scrolls and back in after it settles. Activity results reload the circle, publish a new post, or
 * replace or remove an edited one.
 */
package com.selnoto.android.ui.circle;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.personal.PersonalEditActivity;
import com.selnoto.android.ui.personal.PersonalFeedbackActivity;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.CirclePostAdapter;
import com.selnoto.android.component.CirclePostPublishTask;
import com.selnoto.android.component.JsonListCallback;
import com.selnoto.android.widget.CircleAlbumView;
import com.selnoto.android.widget.RefreshListView;
import com.selnoto.android.widget.TouchImageView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.android.ui.dialog.CircleGuideDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 婚礼圈
 */
public class CircleMainFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, CircleAlbumDialog.OnAlbumSelectedListener {

    //启动的activity
    public static final int REQUEST_REFRESH = 0;//增删改活动
    /**
     * Request code for the photo screen; a RESULT_OK reply carries the new post and an image Uri,
     * which CirclePostPublishTask then uploads.
     */
    public static final int REQUEST_PUBLISH = 1;//发状态
    /**
     * Request code whose result replaces the post with the same id in place, or drops it when the
     * returned post is marked deleted.
     */
    public static final int REQUEST_EDIT = 2;//修改状态

    private ImageView menuButton, backButton, exitButton;
    private TextView titleView, headNameView, headTimeView, inviteView, messageUnreadView;
    private TextView countdownHundredsView, countdownTensView, countdownOnesView;
    private RelativeLayout progressLayout;
    private CircleAlbumView albumView;
    private NetworkDraweeView coverView;
    private RefreshListView listView;
    private View emptyView, headerView;
    private TouchImageView photoView;
    private CircleAlbumDialog albumDialog;
    /**
     * Id of the user this screen was loaded for, or -1 when no user was logged in; onResume
     * compares it with the current user to decide whether to reload.
     */
    private int currentUserId;

    private MiniCircle circle;
    private MiniCircleAlbum currentAlbum;
    /**
     * Role decides the header controls: creator and admin see the invite entry, and ghost gets the
     * back button instead of the menu and is sent to exitCircle by the photo button and the back
     * key.
     */
    private MiniCircleMember.Role role;
    /**
     * Shared list behind the adapter: loadCircle replaces it, RefreshCallback clears and refills
     * it, NextPageCallback appends to it, and onActivityResult edits it.
     */
    private List<MiniCirclePost> posts;
    private CirclePostAdapter adapter;
    /**
     * Sent as the "rows" request value for every page.
     */
    private final int pageSize = 10;
    /**
     * Whether the floating photo button sits at rest; only onProgressUpdate writes it, on the main
     * thread, while the background poll loop reads it.
     */
    private boolean photoShown = true;
    /**
     * Keeps ScrollAnimationTask's loop alive; bindViews sets it true when it starts the task and
     * onDestroy sets it false, which ends the loop on its next check.
     */
    private boolean taskRunning = false;//动画线程
    /**
     * Atomic because onScrollStateChanged writes it on the main thread while the polling task
     * reads it on a worker thread.
     */
    private AtomicInteger scrollState = new AtomicInteger();
    /**
     * Distance the photo button slides right to hide; 0 means not yet measured, and
     * onProgressUpdate measures it once.
     */
    private int slideDistance = 0;//偏移量

    //避免每次刷新都发送请求
    private long lastLoginUpdateTime = 0;

    //未读留言数
    private int unreadCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated on its own because bindViews attaches it to the list with
        // addHeaderView rather than finding it in the fragment layout.
        View v = inflater.inflate(R.layout.fragment_circle_main, container, false);
        headerView = View.inflate(getSafeActivity(), R.layout.activity_circle_main_head, null);
        // With no current circle the fragment returns a null view and asks the activity to refresh
        // its state; bindViews is skipped, so listView stays null, which onResume checks before
        // reloading.
        if (CircleManager.getInstance().getCurrentCircle() == null) {
            ((CircleMainActivity) getSafeActivity()).refreshState();
            v = null;
        } else {
            // Order matters: loadCircle sets an adapter on the list that bindViews found, and
            // refreshHeader reads the circle and role that loadCircle stored.
            bindViews(v);
            loadCircle();
            refreshHeader();
            listView.refresh();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = getSafeActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Only non-ghost users see the guide, and only while the "circle_guide" preference is
        // false; this method reads the flag but never writes it.
        if (CircleManager.getInstance().getCurrentRole() != MiniCircleMember.Role.ghost && !preferences.getBoolean("circle_guide", false)) {
            // The delay posts the measurement for later, so the views whose rectangles the guide
            // uses have been laid out first.
            showGuideOverlay(50);//第一次
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This local shadows the field, so the condition below compares the manager's circle with
        // the one this screen last loaded.
        MiniCircle circle = CircleManager.getInstance().getCurrentCircle();

        //婚礼圈或当前用户变化时重新加载
        if (isAdded() && listView != null
                && ((circle != null && (this.circle == null || circle.getId() != this.circle.getId()))
                || (DalneLixApplicationLike.user != null && currentUserId != DalneLixApplicationLike.user.getId()))) {
            // Reached when the list is bound and either the manager's circle has a different id
            // from the loaded one or the logged-in user id differs from currentUserId.
            loadCircle();
            refreshHeader();
            listView.refresh();
            adapter.notifyDataSetChanged();
            // Runs after loadCircle, so the request uses the newly loaded circle id.
            updateLastLoginTime();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ScrollAnimationTask's loop; it exits after its current sleep.
        taskRunning = false;
    }

    @Override
    public void onClick(View v) {
        // Most navigation entries also close the side menu, and those started with REQUEST_REFRESH
        // reload the whole screen when they return RESULT_OK.
        switch (v.getId()) {
            case R.id.circle_main_head_info:
                startActivityForResult(new Intent(getSafeActivity(), CircleInfoActivity.class), REQUEST_REFRESH);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_head_member:
                startActivityForResult(new Intent(getSafeActivity(), CircleMemberActivity.class), REQUEST_REFRESH);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_head_invite:
            case R.id.circle_main_menu_invite:
                startActivity(new Intent(getSafeActivity(), CircleInviteSmsActivity.class));
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_head_share:
                startActivity(new Intent(getSafeActivity(), CircleProductActivity.class));
                break;
            case R.id.circle_main_head_album:
                // The dialog is rebuilt by every loadCircle, and a pick comes back through
                // onAlbumSelected.
                albumDialog.show();
                break;
            case R.id.circle_main_menu_personal_info:
                PersonalEditActivity.start(getSafeActivity());
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_message_layout:
                startActivity(new Intent(getSafeActivity(), CircleMessageActivity.class));
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_list:
                startActivityForResult(new Intent(this.getSafeActivity(), CircleListActivity.class), REQUEST_REFRESH);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_create:
                startActivityForResult(new Intent(this.getSafeActivity(), CircleCreateFirstActivity.class), REQUEST_REFRESH);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_join:
                startActivityForResult(new Intent(this.getSafeActivity(), CircleJoinSearchActivity.class), REQUEST_REFRESH);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_album:
                startActivityForResult(new Intent(this.getSafeActivity(), CircleAlbumActivity.class), REQUEST_REFRESH);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_exit:
            case R.id.circle_main_exit:
                getSafeActivity().finish();
                break;
            case R.id.circle_main_menu_about:
                // Scrolls to the top first so the header views are on screen when the guide
                // measures them after 400 ms.
                listView.getListView().setSelection(0);
                showGuideOverlay(400);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_menu_feedback:
                Intent intent = new Intent(getSafeActivity(), PersonalFeedbackActivity.class);
                intent.putExtra("category", "婚礼圈里面的意见反馈");
                startActivity(intent);
                ((CircleMainActivity) getSafeActivity()).closeMenu();
                break;
            case R.id.circle_main_back:
                exitCircle();
                break;
            case R.id.circle_main_menu:
                ((CircleMainActivity) getSafeActivity()).openMenu();
                break;
            case R.id.circle_main_title:
                listView.getListView().setSelection(0);
                break;
            case R.id.circle_main_progress_close:
                // The close control on the progress layout only shows a toast.
                ToastUtil.makeText(getSafeActivity(), "关闭进度", Toast.LENGTH_SHORT).show();
                break;
            case R.id.circle_main_photo:
                // Ghost users get a prompt whose positive button leaves the circle; everyone else
                // opens the photo screen, whose result is handled under REQUEST_PUBLISH.
                if (role == MiniCircleMember.Role.ghost)
                    new AlertDialog.Builder(getSafeActivity(), R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！").setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitCircle();
                        }
                    }).setNegativeButton("继续看看", null).show();
                else
                    startActivityForResult(new Intent(getSafeActivity(), CirclePhotoActivity.class), REQUEST_PUBLISH);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only records the state; the background task reacts to it.
        this.scrollState.set(scrollState);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onAlbumSelected(MiniCircleAlbum album) {
        // Picking the album already shown does nothing; with no album chosen yet, any pick goes
        // through.
        if (currentAlbum == null || currentAlbum.getId() != album.getId()) {
            currentAlbum = album;
            albumView.setText(album.getName());
            // loadPosts writes the new album id into the request info before refresh, so the
            // refresh fetches the chosen album's posts.
            loadPosts();
            listView.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_REFRESH:
                // Reloads the circle, header and list from the manager, because the returned
                // screen may have changed the circle or switched to another one.
                if (resultCode == Activity.RESULT_OK) {
                    loadCircle();
                    refreshHeader();
                    listView.refresh();
                    adapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_PUBLISH:
                if (resultCode == Activity.RESULT_OK) {
                    // The post and the image Uri both come from the result intent.
                    MiniCirclePost post = (MiniCirclePost) intent.getSerializableExtra("circlePost");
                    Uri uri = intent.getData();
                    // The upload runs on a new cached thread pool; when it finishes, the post gets
                    // the current user attached, is put first in the list, and the empty view is
                    // updated.
                    new CirclePostPublishTask(getSafeActivity(), progressLayout, post, uri, new CirclePostPublishTask.PublishCallback() {
                        @Override
                        public void onPublished(MiniCirclePost post) {
                            post.setMiniCustomer(DalneLixApplicationLike.user);
                            posts.add(0, post);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }).executeOnExecutor(Executors.newCachedThreadPool());
                    // The event is tracked when the photo screen returns, without waiting for the
                    // upload to finish.
                    EventTracker.track(this.getSafeActivity(), "婚礼圈成功发状态");
                }
                break;
            case REQUEST_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    MiniCirclePost post = (MiniCirclePost) intent.getSerializableExtra("circlePost");
                    if (post != null) {
                        // Linear search by id: removing and then reinserting at the same index
                        // keeps the post's position, a deleted post is only removed, and an id
                        // with no match changes nothing.
                        for (int i = 0; i < posts.size(); i++) {
                            if (posts.get(i).getId() == post.getId()) {
                                posts.remove(i);
                                if (!post.isDeleted()) posts.add(i, post);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true when the back press is consumed; for ghost users it leaves the circle instead.
     */
    public boolean handleBack() {
        if (role == MiniCircleMember.Role.ghost) {
            exitCircle();
            return true;
        }
        return false;
    }

    /**
     * Resets the state for the circle that is now current: no album, login stamp 0, a fresh post
     * list and adapter, and a new album dialog. It only sets the request info, so callers must
     * call listView.refresh to fetch.
     */
    private void loadCircle() {
        circle = CircleManager.getInstance().getCurrentCircle();
        role = CircleManager.getInstance().getCurrentRole();
        albumDialog = new CircleAlbumDialog(getSafeActivity(), circle, false);
        albumDialog.setListener(this);
        currentAlbum = null;
        lastLoginUpdateTime = 0L;
        currentUserId = DalneLixApplicationLike.user == null ? -1 : DalneLixApplicationLike.user.getId();
        posts = new ArrayList<>();
        // currentAlbum was just set to null, so the adapter always starts with album id 0.
        adapter = new CirclePostAdapter(this.getSafeActivity(), this, posts, currentAlbum == null ? 0 : currentAlbum.getId());
        listView.setAdapter(adapter);
        loadPosts();
    }

    /**
     * Builds the page request; for example circle 12 with no album chosen sends circleId "12",
     * rows "10" and circleAlbumId "0".
     */
    private void loadPosts() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("circleId", String.valueOf(circle.getId()));
        data.put("rows", String.valueOf(pageSize));
        data.put("circleAlbumId", String.valueOf(currentAlbum == null ? 0 : currentAlbum.getId()));
        listView.setRequestInfo("/circlePost", "page", data);
    }

    /**
     * 控件初始化，列表需要特殊处理
     */
    private void bindViews(View v) {
        menuButton = (ImageView) v.findViewById(R.id.circle_main_menu);
        backButton = (ImageView) v.findViewById(R.id.circle_main_back);
        exitButton = (ImageView) v.findViewById(R.id.circle_main_exit);
        titleView = (TextView) v.findViewById(R.id.circle_main_title);
        photoView = (TouchImageView) v.findViewById(R.id.circle_main_photo);

        listView = (RefreshListView) v.findViewById(R.id.circle_main_list);
        listView.setId(R.id.unnameable_id);

        emptyView = v.findViewById(R.id.circle_main_empty);
        messageUnreadView = (TextView) v.findViewById(R.id.circle_main_menu_message_unread);
        progressLayout = (RelativeLayout) v.findViewById(R.id.circle_main_progress_layout);

        // Header views are looked up in headerView, not v, because the header lives outside the
        // fragment layout.
        coverView = (NetworkDraweeView) headerView.findViewById(R.id.circle_main_head_cover);
        headNameView = (TextView) headerView.findViewById(R.id.circle_main_head_name);
        headTimeView = (TextView) headerView.findViewById(R.id.circle_main_head_time);
        countdownHundredsView = (TextView) headerView.findViewById(R.id.circle_main_head_countdown_1);
        countdownTensView = (TextView) headerView.findViewById(R.id.circle_main_head_countdown_2);
        countdownOnesView = (TextView) headerView.findViewById(R.id.circle_main_head_countdown_3);
        inviteView = (TextView) headerView.findViewById(R.id.circle_main_head_invite);
        albumView = (CircleAlbumView) headerView.findViewById(R.id.circle_main_head_album);

        //动态计算间距
        emptyView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // One-shot listener that centres the empty view in the space below the header: a
                // 1200 px list, a 500 px header and a 200 px empty view give a margin of
                // (1200-500-200)/2 = 250. A negative result is clamped to 0.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
                int bottomMargin = (listView.getHeight() - headerView.getHeight() - emptyView.getHeight()) / 2;
                params.bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;
                emptyView.setLayoutParams(params);
                // Removing itself makes the margin calculation run on the first draw only.
                emptyView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        listView.getListView().addHeaderView(headerView);

        listView.setEmptyView(emptyView);
        listView.setNextPageCondition(3);
        listView.setRefreshPageRespnse(new RefreshCallback());
        listView.setNextPageRespnse(new NextPageCallback());

        // Guards against starting a second polling loop while one is still running.
        if (!taskRunning) {
            new ScrollAnimationTask().executeOnExecutor(Executors.newCachedThreadPool());
            taskRunning = true;
        }

        // Restores the unread badge from a count set earlier by setUnreadCount; during
        // onCreateView this runs before loadCircle, so role can still be null at that point.
        if (unreadCount > 0 && role != null && role != MiniCircleMember.Role.ghost)
            messageUnreadView.setVisibility(View.VISIBLE);
    }

    public void refreshHeader() {
        if (circle != null) {
            // Title and header name both take groom first, then bride.
            titleView.setText(String.format("%s 和 %s 的婚礼", circle.getGroom(), circle.getBride()));
            coverView.setImageUrl(circle.getImageFileName());
            headNameView.setText(String.format("%s & %s", circle.getGroom(), circle.getBride()));
            // The wedding date is formatted as year.month.day using the default locale.
            headTimeView.setText(String.format("婚礼时间：%s", new SimpleDateFormat("yyyy.MM.dd").format(circle.getWeddingDate())));
            // Spreads the day count over three digit views, for example 45 gives "0", "4", "5" and
            // 7 gives "0", "0", "7". A count string longer than three characters leaves the views
            // as they were.
            String countString = String.valueOf(DateFormatter.daysUntil(circle.getWeddingDate()));
            if (countString.length() == 1) {
                countdownHundredsView.setText("0");
                countdownTensView.setText("0");
                countdownOnesView.setText(String.valueOf(countString.charAt(0)));
            } else if (countString.length() == 2) {
                countdownHundredsView.setText("0");
                countdownTensView.setText(String.valueOf(countString.charAt(0)));
                countdownOnesView.setText(String.valueOf(countString.charAt(1)));
            } else if (countString.length() == 3) {
                countdownHundredsView.setText(String.valueOf(countString.charAt(0)));
                countdownTensView.setText(String.valueOf(countString.charAt(1)));
                countdownOnesView.setText(String.valueOf(countString.charAt(2)));
            }
            // Only creators and admins see the invite entry in the header.
            if (role != MiniCircleMember.Role.creator && role != MiniCircleMember.Role.admin) inviteView.setVisibility(View.GONE);
            else inviteView.setVisibility(View.VISIBLE);
            // Ghost users get the back button, which leaves the circle, in place of the menu and
            // exit buttons.
            if (role != MiniCircleMember.Role.ghost) {
                menuButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                exitButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.GONE);
            }
            albumView.setText(currentAlbum == null ? "全部相册" : currentAlbum.getName());
        }
    }

    public void showJoinCircleGuide() {
        exitCircle();
    }

    public void onPostDeleted() {
        updateEmptyView();
    }

    public void updateEmptyView() {
        // INVISIBLE rather than GONE keeps the empty view's place in the layout while it is
        // hidden.
        if (posts.size() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.INVISIBLE);
    }

    private void updateLastLoginTime() {
        if (circle == null) return;
        // The last-login call is sent at most once per 24 hours. The timestamp only
        // advances when the server answers true, so a failed or false reply lets the next resume
        // try again, and loadCircle resets it to 0 so a new circle always triggers one call.
        if (lastLoginUpdateTime == 0 || System.currentTimeMillis() - lastLoginUpdateTime > DateUtils.DAY_IN_MILLIS) {
            Map<String, Object> data = new HashMap<>();
            data.put("circleId", String.valueOf(circle.getId()));
            HttpClient.getInstance().post(ApiUrls.circleMemberUpdateLastLoginUrl, null, data, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean o) {
                    onLoginTimeUpdated(o);
                }

                public void onLoginTimeUpdated(Boolean result) {
                    if (result != null && result) {
                        lastLoginUpdateTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Stores the count so bindViews can apply it later; the badge is only toggled once the views
     * and the role exist and the user is not a ghost.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        if (messageUnreadView != null && this.role != null && this.role != MiniCircleMember.Role.ghost) {
            if (unreadCount > 0) messageUnreadView.setVisibility(View.VISIBLE);
            else messageUnreadView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to remove the user from the circle; on a true reply the circle is dropped
     * from the manager, and the activity refreshes its state if the fragment is still attached.
     */
    public void exitCircle() {
        Map<String, Object> data = new HashMap<>();
        // Unlike the other requests here, the id is sent as the number itself rather than as a
        // string.
        data.put("circleId", this.circle.getId());
        HttpClient.getInstance().post(ApiUrls.circleMemberExitUrl, null, data, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                onExitResult(data);
            }

            public void onExitResult(Boolean data) {
                if (data) {
                    CircleManager.getInstance().removeCircle(circle);
                    if (isAdded())
                        ((CircleMainActivity) getSafeActivity()).refreshState();
                }
            }
        });
    }


    /**
     * Collects the on-screen rectangles of the photo button, the empty view, the header action
     * buttons and the menu button, then shows them in CircleGuideDialog after delay milliseconds.
     * There are four action rectangles when the invite entry is visible and three otherwise.
     */
    private void showGuideOverlay(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect imageRect = new Rect();
                photoView.getGlobalVisibleRect(imageRect);

                Rect messageRect = new Rect();
                emptyView.getGlobalVisibleRect(messageRect);

                Rect[] infoRects;
                if (inviteView.getVisibility() == View.VISIBLE) {
                    infoRects = new Rect[4];
                    infoRects[0] = new Rect();
                    headerView.findViewById(R.id.circle_main_head_info).getGlobalVisibleRect(infoRects[0]);
                    infoRects[1] = new Rect();
                    headerView.findViewById(R.id.circle_main_head_member).getGlobalVisibleRect(infoRects[1]);
                    infoRects[2] = new Rect();
                    inviteView.getGlobalVisibleRect(infoRects[2]);
                    infoRects[3] = new Rect();
                    headerView.findViewById(R.id.circle_main_head_share).getGlobalVisibleRect(infoRects[3]);
                } else {
                    infoRects = new Rect[3];
                    infoRects[0] = new Rect();
                    headerView.findViewById(R.id.circle_main_head_info).getGlobalVisibleRect(infoRects[0]);
                    infoRects[1] = new Rect();
                    headerView.findViewById(R.id.circle_main_head_member).getGlobalVisibleRect(infoRects[1]);
                    infoRects[2] = new Rect();
                    headerView.findViewById(R.id.circle_main_head_share).getGlobalVisibleRect(infoRects[2]);
                }

                Rect menuRect = new Rect();
                menuButton.getGlobalVisibleRect(menuRect);

                new CircleGuideDialog(getSafeActivity(), imageRect, messageRect, infoRects, menuRect).show();
            }
        }, delay);
    }

    /**
     * Polls every 100 ms: if the list is scrolling while the button is shown, it asks at once for
     * the slide-out. Once the list is idle while the button is hidden, the first pass waits an
     * extra 800 ms and the next pass asks for the slide-in, so the button returns roughly 0.8 s
     * after scrolling stops.
     */
    private class ScrollAnimationTask extends AsyncTask<Void, Integer, Void> {
        boolean pendingHide = false;

        @Override
        protected Void doInBackground(Void... values) {
            while (taskRunning) {
                if (!photoShown && scrollState.get() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The first idle pass only arms the flag and sleeps, and continue skips the
                    // normal 100 ms sleep.
                    if (!pendingHide) {
                        pendingHide = true;
                        try { Thread.sleep(800L); } catch (InterruptedException e) { e.printStackTrace(); }
                        continue;
                    } else {
                        pendingHide = false;
                        publishProgress(0);
                    }
                } else if (photoShown && scrollState.get() != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //此处没有延迟
                    publishProgress(1);
                }
                // This sleep sets the pace of the loop; onDestroy's flag is only seen after it.
                try { Thread.sleep(100L); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread: value 0 animates translationX back to 0 and value 1
            // animates it to slideDistance, both over 800 ms with an overshoot.
            float duration = 800;
            // The first update is always a slide-out, because photoShown starts true, so rect.left
            // is the resting position; for example a 1080 px window and a left edge of 900 give
            // 180, which moves the button just past the right edge.
            if (slideDistance == 0) {
                int winWidth = getSafeActivity().getWindowManager().getDefaultDisplay().getWidth();
                Rect rect = new Rect();
                photoView.getGlobalVisibleRect(rect);
                slideDistance = winWidth - rect.left;
            }
            switch (values[0]) {
                case 0:
                    // Setting the flag before the animation starts stops the poll loop from asking
                    // for the same slide again.
                    photoShown = true;
                    ObjectAnimator inAnimator = ObjectAnimator.ofFloat(photoView, "translationX", 0);
                    inAnimator.setDuration( (long) duration);
                    inAnimator.setRepeatCount(0);
                    inAnimator.setInterpolator(new OvershootInterpolator());
                    inAnimator.start();
                    break;
                case 1:
                    photoShown = false;
                    ObjectAnimator outAnimator = ObjectAnimator.ofFloat(photoView, "translationX", slideDistance);
                    outAnimator.setDuration( (long) duration);
                    outAnimator.setRepeatCount(0);
                    outAnimator.setInterpolator(new OvershootInterpolator());
                    outAnimator.start();
                    break;
            }
        }
    }

    /**
     * Handles the first page: it replaces the posts and then fetches the circle by id so the
     * header and role stay current. Within this class, the adapter is told to redraw once that
     * circle request succeeds with a non-null circle.
     */
    private class RefreshCallback extends JsonListCallback<MiniCirclePost> {
        RefreshCallback() {
            super(MiniCirclePost.class);
        }

        @Override
        public void onListParsed(List<MiniCirclePost> posts) {
            CircleMainFragment.this.posts.clear();
            if (posts != null) {
                CircleMainFragment.this.posts.addAll(posts);
            }
            HttpClient.getInstance().get(String.format(ApiUrls.circleByIdUrl, circle.getId()), new JsonCallback<MiniCircle>(MiniCircle.class) {
                @Override
                public void onSuccess(MiniCircle data) {
                    onCircleLoaded(data);
                }

                public void onCircleLoaded(MiniCircle data) {
                    if (data != null) {
                        circle = data;
                        role = data.getRole();
                        // Storing the refreshed circle and role in the manager keeps onResume's id
                        // comparison in step with this screen.
                        CircleManager.getInstance().putCircle(circle, role);
                        refreshHeader();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFinish() {
        }
    }

    private class NextPageCallback extends JsonListCallback<MiniCirclePost> {
        NextPageCallback() {
            super(MiniCirclePost.class);
        }

        @Override
        public void onListParsed(List<MiniCirclePost> posts) {
            // A null or empty page leaves the list and the adapter untouched.
            if (posts != null && posts.size() != 0) {
                CircleMainFragment.this.posts.addAll(posts);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
