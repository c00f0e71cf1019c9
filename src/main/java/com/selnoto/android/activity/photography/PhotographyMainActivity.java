/*
 * Builds a photography landing screen: a scrolling header with banners, guest work issues, special
 * albums, photographer levels and scenic spots, above a sticky, paged stream of photos that tags
 * can filter. onCreate binds the views, then initViews sets up state, adapters and scroll
 * behaviour before loadData starts the requests. Each header request refills its own list or field
 * and notifies its view, and they all share loadedCount, which closes the loading dialog once five
 * of them have finished. The photo stream is driven by RefreshStreamRecyclerView through a
 * refresh handler that calls loadSelectPhotos with a page number and reads the same photos list
 * that SelectPhotoAdapter renders. Login, the contacts permission and the contacts upload are
 * chained through request codes 6277 and 1, which come back in onActivityResult.
 */
package com.selnoto.android.activity.photography;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.api.AdRouter;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.api.ContactsHelper;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.StreamLayoutManager;
import com.selnoto.android.component.LinearListAdapter;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.OnPermissionsResultListener;
import com.selnoto.android.model.Contact;
import com.selnoto.android.model.PhotoMainPhotographerData;
import com.selnoto.android.react.activity.FriendsWeddingActivity;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.ui.RefreshStreamRecyclerView;
import com.selnoto.android.ui.StickyTabLayout;
import com.selnoto.android.ui.dialog.ReadContactsDescDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.TagFilterDialog;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;
import com.selnoto.common.mini.domain.MiniPhotoTag;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyMainActivity extends BaseActivity {

    /**
     * Values for the "source" extra. SOURCE_HOME loads the whole header and makes the back icon
     * scroll the page back up. SOURCE_LIST jumps straight to the photo stream, skips the header
     * requests and makes the back icon finish the activity.
     */
    public static final int SOURCE_HOME = 0x01;
    public static final int SOURCE_LIST = 0x02;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.iv_back)
    ImageView mIvBack;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_filter)
    TextView mTvFilter;

    @BindView(R.id.divider)
    View mDivider;

    /**
     * Its height is part of the scroll threshold that decides when the collapsed friends tip
     * slides out of view.
     */
    @BindView(R.id.fl_root)
    FrameLayout mFlRoot;


    /**
     * Small version of the friends tip. It is shown when the full tip has been dismissed and is
     * slid sideways by its own width while the plugin area is on screen.
     */
    @BindView(R.id.fl_friends_tips_collapse)
    FrameLayout mFlFriendsTipsCollapse;

    @BindView(R.id.tv_show_advantage)
    TextView mTvShowAdvantage;

    /**
     * Sticky container around the header and the photo stream; its top view height and scroll
     * offset drive the toolbar fade.
     */
    @BindView(R.id.stl_container)
    StickyTabLayout mStlContainer;

    @BindView(R.id.rl_friends)
    RelativeLayout mRlFriendsTips;

    /**
     * New order badge: checkNewOrders fills it, and it is hidden again after returning from the
     * request with code 1.
     */
    @BindView(R.id.tv_new_count)
    TextView mTvNewCount;

    @BindView(R.id.tv_friends_tips)
    TextView mTvFriendsTips;

    @BindView(R.id.fl_banner)
    FrameLayout mFlBanner;

    @BindView(R.id.banner)
    LoopImageViewPager mBanner;

    @BindView(R.id.banner_dot)
    PagerDotView mBannerDot;

    @BindView(R.id.ll_guest_work)
    ListLinearLayout mLlGuestWork;

    @BindView(R.id.tv_select_monthly)
    TextView mTvSelectMore;

    @BindView(R.id.tv_album)
    TextView mTvStyleMore;

    @BindView(R.id.ll_style)
    ListLinearLayout mLlSpecailAlbum;

    /**
     * Filled by addScenicRows with two scenic cells per TableRow.
     */
    @BindView(R.id.tl_scenic)
    TableLayout mTlScenic;

    @BindView(R.id.tv_scenic)
    TextView mTvAttraction;

    @BindView(R.id.ll_photographer)
    ListLinearLayout mLlPhotographer;

    @BindView(R.id.rv_select_photo)
    RefreshStreamRecyclerView mRvSelectPhoto;

    /**
     * Its top position is the scroll threshold for sliding the collapsed friends tip, and it is
     * also a click target that opens the plugin page.
     */
    @BindView(R.id.ll_plugin)
    LinearLayout mLlPlugins;

    /**
     * Kept so that loadSelectPhotos can switch setHasMore on a first page and off on a short later
     * page.
     */
    private StreamLayoutManager layoutManager;

    /**
     * Created once in initViews and then cleared and refilled in place, so the adapters, which
     * read these fields at bind time, always see current data.
     */
    private List<MiniPhotoGuestWork> guestWorks;
    private List<MiniPhotoSpecialAlbum> specialAlbums;
    private List<MiniPhotoScenic> scenics;
    /**
     * Null until loadPhotographers succeeds; PhotographerAdapter reports zero rows while it is
     * null.
     */
    private PhotoMainPhotographerData photographerData;

    /**
     * Shared by SelectPhotoAdapter, the aspect-ratio callback and the detail screen. A page 1 load
     * clears it and later pages append to it.
     */
    private List<MiniPhotoImageCloud> photos;

    /**
     * Read from the intent in initViews. Only an exact SOURCE_HOME loads the header, and only an
     * exact SOURCE_LIST scrolls to the content.
     */
    private int source;
    private final int defaultSource = SOURCE_HOME;

    // number of counted header requests that have finished
    private int loadedCount;
    private LoadingDialog loadingDialog;

    /**
     * Stores the "show_friends_tips_photo_main" flag, which is written once the full friends tip
     * is closed.
     */
    private SharedPreferences preferences;

    /**
     * Null until the tag list loads. The filter click either builds it by loading the tags or
     * shows it with the current selection.
     */
    private TagFilterDialog tagDialog;

    /**
     * Current tag filter. The dialog callback clears and refills it in place, and loadSelectPhotos
     * reads it for every page.
     */
    private List<TagFilterDialog.TagItem> selectedTags;

    /**
     * Raw size of the last page 1 response, taken before filtering. A later page with fewer items
     * ends paging.
     */
    private int firstPageCount;
    // the loading dialog closes once this many header requests have finished
    private final int headerRequestCount = 5;

    /**
     * Puts the source in the "source" extra. A value other than the two constants counts as not
     * home, so for 3 the header is not loaded and the back icon finishes the activity, but the
     * page does not jump to the content either.
     */
    public static void start(Context context, int source) {
        Intent intent = new Intent(context, PhotographyMainActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and ButterKnife.bind must come first, and initViews must run before
        // loadData, because loadData uses source, loadingDialog and the refresh handler that
        // initViews installs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_main);
        ButterKnife.bind(this);
        initViews();
        loadData();
    }

    private void initViews() {
        // Analytics event for entering the photography home page, sent on every creation.
        EventTracker.onEvent(this,"摄影首页-进入");
        // Falls back to SOURCE_HOME when the extra is missing.
        source = getIntent().getIntExtra("source", defaultSource);
        preferences = getSharedPreferences("user_behavior", MODE_PRIVATE);
        // The lists exist before any adapter or request can touch them, so callbacks never see
        // null collections.
        photos = new ArrayList<>();
        guestWorks = new ArrayList<>();
        specialAlbums = new ArrayList<>();
        scenics = new ArrayList<>();
        selectedTags = new ArrayList<>();
        
        loadingDialog = new LoadingDialog(this);
        // An empty title keeps the toolbar free of the default activity label.
        setTitle("");
        setSupportActionBar(mToolbar);
        // The up indicator reaches onOptionsItemSelected as android.R.id.home, and that always
        // finishes the activity.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Colours only the "品牌优势 >" part of the two-line text, using main_color at size 14.
        ViewUtils.highlight(mTvShowAdvantage, "星辰婚纱摄影 定制你的专属婚纱照\n了解品牌优势 >", "品牌优势 >", R.color.main_color, 14);

        // The default is true, so the full tip shows until the user closes it. After that, only
        // the collapsed tip appears on every later visit.
        if (preferences.getBoolean("show_friends_tips_photo_main", true)) {
            mRlFriendsTips.setVisibility(View.VISIBLE);
            mFlFriendsTipsCollapse.setVisibility(View.GONE);
        } else {
            mRlFriendsTips.setVisibility(View.GONE);
            mFlFriendsTipsCollapse.setVisibility(View.VISIBLE);
        }

        // LinearListAdapter subclasses read the activity fields directly, so the loaders only have
        // to call notifyDataSetChanged on these views.
        mLlGuestWork.setAdapter(new GuestWorkAdapter());
        mLlSpecailAlbum.setAdapter(new SpecialAlbumAdapter());
        mLlPhotographer.setAdapter(new PhotographerAdapter());
        mStlContainer.setOnScrollChangeListener(new StickyTabLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(StickyTabLayout layout, int l, int t, int oldl, int oldt) {
                // fade the toolbar out as the content reaches the top
                int top = layout.getTopViewHeight() - t;
                // top is the distance from the header's bottom edge to the current scroll offset.
                // With a 600px header, a 150px toolbar and t = 500, top is 100, ratio is 1 -
                // 100/150 ≈ 0.33 and alpha ≈ 0.67. At t = 600, top is 0, the toolbar becomes GONE,
                // and the back icon, filter and divider appear in its place.
                if (top < mToolbar.getHeight()) {
                    float ratio = 1 - ((float) top / mToolbar.getHeight());
                    mToolbar.setAlpha(1 - ratio);
                    mIvBack.setVisibility(top == 0 ? View.VISIBLE : View.GONE);
                    mTvFilter.setVisibility(top == 0 ? View.VISIBLE : View.GONE);
                    mDivider.setVisibility(top == 0 ? View.VISIBLE : View.GONE);
                    mToolbar.setVisibility(top == 0 ? View.GONE : View.VISIBLE);
                    // Sends the photo list entry event on every scroll callback that lands with
                    // top exactly at 0, not only the first time.
                    if (top == 0) {
                    	EventTracker.onEvent(PhotographyMainActivity.this, "美图列表-进入");
                    }
                } else {
                    mToolbar.setAlpha(1);
                }

                // slide the collapsed friends tip out once the plugin area scrolls into view
                if (t >= mLlPlugins.getTop() - mFlRoot.getHeight() + mToolbar.getHeight() && mFlFriendsTipsCollapse.getTranslationX() == 0) {
                    // The threshold is the offset at which mLlPlugins' top reaches the root's
                    // bottom edge minus the toolbar height. The exact comparisons of translationX
                    // with 0 and with the width mean a slide starts only from a resting position,
                    // so scrolling during the 150 ms animation starts nothing new.
                    mFlFriendsTipsCollapse.animate().translationX(mFlFriendsTipsCollapse.getWidth()).setDuration(150).start();
                } else if (t < mLlPlugins.getTop() - mFlRoot.getHeight() + mToolbar.getHeight() && mFlFriendsTipsCollapse.getTranslationX() == mFlFriendsTipsCollapse.getWidth()) {
                    mFlFriendsTipsCollapse.animate().translationX(0).setDuration(150).start();
                }
            }
        });
        
        // Both layout arguments are given in dp and converted to pixels before they reach
        // StreamLayoutManager.
        layoutManager = new StreamLayoutManager(DensityUtil.dpToPx(200), DensityUtil.dpToPx(4));
        mRvSelectPhoto.setLayoutManager(layoutManager);
        mRvSelectPhoto.setRefreshHandler(new RefreshStreamRecyclerView.RefreshHandler() {
            @Override
            public float getAspectRatio(int position) {
                // Falls back to a square item when photos is empty. Otherwise the float casts
                // avoid integer division: a 800x600 photo gives 1.33 and not 1.
                float ratio = 1;
                if (!photos.isEmpty()) {
                    MiniPhotoImageCloud photo = photos.get(position);
                    ratio = (float) photo.getWidth() / (float) photo.getHeight();
                }
                return ratio;
            }

            @Override
            public void onLoadMore(int page) {
                // Page numbers come from the view. Pages after the first append to photos.
                loadSelectPhotos(page);
            }

            @Override
            public void onRefresh() {
                // A refresh always reloads page 1, which clears photos and resets hasMore.
                loadSelectPhotos(1);
            }
        });
        mRvSelectPhoto.setAdapter(new SelectPhotoAdapter());

        // Opening from the list scrolls straight to the photo stream and sends the list entry
        // event here, because the scroll listener may not see top at 0.
        if (source == SOURCE_LIST) {
        	EventTracker.onEvent(this, "美图列表-进入");
            mStlContainer.scrollToContent();
        }
    }

    /**
     * Runs only for a logged-in user and does not touch loadedCount, so the loading dialog never
     * waits for it. A failure leaves the tip and badge as they are.
     */
    private void checkNewOrders() {
        if (DalneLixApplicationLike.isLogin()) {
            ApiClient.get("/customerRelationOrder/new", null, new ApiCallback(Map.class) {

                @Override
                public void onSuccess(Object o) {
                    handleResult((Map) o);
                }

                @Override
                public void onFailure() {

                }

                public void handleResult(Map map) {
                    // The response map is expected to hold an integer "count" and a string "name".
                    // The cast unboxes count, so a missing count cannot pass this line.
                    int count = (int) map.get("count");
                    String name = (String) map.get("name");
                    if (count > 0) {
                        // The name is written into the tip only while the full tip is visible, but
                        // the badge is shown whenever count is above zero.
                        if (mRlFriendsTips.getVisibility() == View.VISIBLE) {
                            ViewUtils.highlightWithStyle(mTvFriendsTips, String.format("%s预定了星辰旅拍服务", name), name, R.color.text_brown, 12, Typeface.BOLD);
                        }
                        mTvNewCount.setVisibility(View.VISIBLE);
                        mTvNewCount.setText(String.valueOf(count));
                    }
                }
            });
        }
    }

    /**
     * Shows the loading dialog for the whole read-and-upload flow. Each branch ends by dismissing
     * it, and every branch except a failed post then opens the friends wedding page.
     */
    private void uploadContacts() {
        loadingDialog.show();
        ContactsHelper.readContacts(this, new ContactsHelper.OnContactsReadListener() {
            @Override
            public void onContactsRead(final List<Contact> contacts) {
                // With no contacts there is nothing to post, so the friends page opens with false
                // as its third argument.
                if (contacts.isEmpty()) {
                    loadingDialog.dismiss();
                    FriendsWeddingActivity.start(PhotographyMainActivity.this, "weddingPhotoMain", false);
                } else {
                    // The upload request and the dialog calls that follow it are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("customerRelations", contacts);
                            ApiClient.post("/customerRelation/add", params, null, new ApiCallback(Boolean.class) {

                                @Override
                                public void onSuccess(Object o) {
                                    handleResult((Boolean) o);
                                }

                                @Override
                                public void onFailure() {
                                    loadingDialog.dismiss();
                                }

                                public void handleResult(Boolean uploaded) {
                                    loadingDialog.dismiss();
                                    // The contacts are marked as uploaded as soon as any result
                                    // arrives, even false. A false result only goes through
                                    // onFailure, which dismisses the dialog again.
                                    ContactsHelper.markUploaded(PhotographyMainActivity.this);
                                    if (uploaded) {
                                        FriendsWeddingActivity.start(PhotographyMainActivity.this, "weddingPhotoMain", true);
                                    } else {
                                        onFailure();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * When ContactsHelper says to ask, an explanation dialog comes first and the system permission
     * request follows only from its button. Otherwise the friends page opens directly with the
     * current READ_CONTACTS state, using request code 1.
     */
    private void requestContactsPermission() {
        if (ContactsHelper.shouldRequestContacts(this)) {
            new ReadContactsDescDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    needPermissions(10004, new OnPermissionsResultListener() {

                        @Override
                        public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                            // Only READ_CONTACTS is requested, so the first result is the only
                            // one. If it is denied, the friends page still opens, with false, and
                            // its return clears the badge.
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                uploadContacts();
                            } else {
                                FriendsWeddingActivity.startForResult(PhotographyMainActivity.this, "weddingPhotoMain", false, 1);
                            }
                        }
                    }, Manifest.permission.READ_CONTACTS);
                }
            }).show();
        } else {
            FriendsWeddingActivity.startForResult(this, "weddingPhotoMain", checkPermission(Manifest.permission.READ_CONTACTS), 1);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_show_advantage, R.id.btn_to_friends, R.id.iv_close_friends, R.id.tv_select_monthly,
            R.id.tv_album, R.id.tv_more_album, R.id.ll_plugin, R.id.tv_photographer, R.id.tv_scenic, R.id.tv_plugin, R.id.fl_friends_tips_collapse})
    public void onClick(View view) {
        // Covers the ids in the annotation. tv_album and tv_more_album lead to the same list
        // screen with index 1.
        switch (view.getId()) {
            case R.id.iv_back:
                // On the home source the back icon scrolls the sticky container back to the header
                // instead of leaving the screen.
                if (source == SOURCE_HOME) {
                    mStlContainer.flingUp();
                } else {
                    finish();
                }
                break;
            case R.id.tv_show_advantage:
                WebActivity.start(this, AppConfig.BRAND_ADVANTAGE_URL, "#auto_title#");
                break;
            case R.id.btn_to_friends:
            // Both friend entry points share this path. A logged-out user goes to login first, and
            // a RESULT_OK there resumes the permission flow through request code 6277.
            case R.id.fl_friends_tips_collapse:
                if (DalneLixApplicationLike.isLogin()) {
                    requestContactsPermission();
                } else {
                    LoginActivity.startForResult(this, null, 6277);
                }
                break;
            case R.id.iv_close_friends:
                // The choice is saved with apply(), so later visits start with the collapsed tip.
                mRlFriendsTips.setVisibility(View.GONE);
                preferences.edit().putBoolean("show_friends_tips_photo_main", false).apply();
                mFlFriendsTipsCollapse.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_select_monthly:
            	EventTracker.onEvent(this, "摄影首页-更多客照");
                // The integer tells PhotographyListActivity which list to show. This screen uses
                // 0, 1, 2, 3, 4 and 5 across its links.
                PhotographyListActivity.start(this, 0);
                break;
            case R.id.tv_album:
            	EventTracker.onEvent(this, "摄影首页-更多专题");
                PhotographyListActivity.start(this, 1);
                break;
            case R.id.tv_more_album:
                EventTracker.onEvent(this, "摄影首页-更多专题");
                PhotographyListActivity.start(this, 1);
                break;
            case R.id.ll_plugin:
            case R.id.tv_plugin:
                // Uses the current city's subdomain, or "www" when no city is set.
                WebActivity.start(this, String.format("http://%s.studio.example/photoOrder/plugin_mobile", CityHelper.getCurrentCity() == null ? "www" : CityHelper.getCurrentCity().getSubDomain()));
                break;
            case R.id.tv_photographer:
                EventTracker.onEvent(this, "摄影首页-更多摄影师");
                PhotographyListActivity.start(this, 2);
                break;
            case R.id.tv_scenic:
                EventTracker.onEvent(this, "摄影首页-更多景点");
                PhotographyListActivity.start(this, 5);
                break;
            case R.id.tv_filter:
                // tagDialog is still null if the tag list has not loaded or its request failed.
                // loadTags(true) then shows the dialog once the list arrives.
                if(tagDialog == null){
                    loadTags(true);
                } else {
                    tagDialog.showWithSelected(selectedTags);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the friends wedding page, whatever its result. Code 6277 comes from
        // login and continues only on RESULT_OK.
        switch (requestCode) {
            // back from the friends wedding page
            case 1:
                mTvNewCount.setVisibility(View.GONE);
                break;
            // back from login
            case 6277:
                if (resultCode == RESULT_OK) {
                    requestContactsPermission();
                }
                break;
        }
    }

    private void loadData() {
        // Only the home source shows the loading dialog and starts the five counted header
        // requests, plus the uncounted new-order check.
        if (source == SOURCE_HOME) {
            loadingDialog.show();
            
            loadBanners();
            loadGuestWorks();
            loadSpecialAlbums();
            loadPhotographers();
            loadScenics();
            checkNewOrders();
        }
        // The photo stream and the tag list load for every source. loadTags(false) builds the
        // filter dialog in advance without showing it.
        mRvSelectPhoto.refresh();
        loadTags(false);
    }

    private void loadBanners() {
        Map<String, Object> params = new HashMap<>();
        params.put("position", "app_photo_banner");
        ApiClient.get("/adSetting/list", params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {

            @Override
            public void onFailure() {
                loadedCount++;
                if (loadedCount >= headerRequestCount) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onListSuccess(final List<MiniAdSetting> list) {
                // A null list is not counted. An empty list hides the banner area but still counts
                // toward closing the dialog.
                if (list != null) {
                    if (list.isEmpty()) {
                        mFlBanner.setVisibility(View.GONE);
                    } else {
                        mBanner.setAdapter(new LoopImageViewPager.BannerDataSource() {

                            @Override
                            public int getCount() {
                                return list.size();
                            }

                            @Override
                            public Uri getImageUri(int position, NetworkDraweeView imageView) {
                                // A missing image URL becomes an empty Uri string, not a null.
                                return Uri.parse(list.get(position).getImageUrl() == null ?  "" : list.get(position).getImageUrl());
                            }

                            @Override
                            public void onItemClick(int position) {
                                MiniAdSetting adSetting = list.get(position);
                                // Banners without content do nothing when tapped.
                                if (adSetting.getContent() != null) {
                                    AdRouter.open(PhotographyMainActivity.this, adSetting.getContent());
                                }
                            }
                        });
                        // The dot indicator is attached only after the adapter is set, so it sees
                        // the final page count.
                        mBannerDot.setupWithViewpager(mBanner);
                    }
                    // The same counter and check appear in all five header callbacks. The one that
                    // brings the count to five closes the dialog, whatever order they finish in.
                    loadedCount++;
                    if (loadedCount >= headerRequestCount) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadGuestWorks() {
        ApiClient.get("/photoGuestWorks/listForPhoto", null, new ListCallback<MiniPhotoGuestWork>(MiniPhotoGuestWork.class) {

            @Override
            public void onFailure() {
                loadedCount++;
                if (loadedCount >= headerRequestCount) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onListSuccess(List<MiniPhotoGuestWork> list) {
                if (list != null) {
                    // Cleared and refilled instead of replaced, because GuestWorkAdapter reads
                    // this same list instance.
                    guestWorks.clear();
                    guestWorks.addAll(list);
                    mLlGuestWork.notifyDataSetChanged();
                    loadedCount++;
                    if (loadedCount >= headerRequestCount) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadSpecialAlbums() {
        ApiClient.get("/photoSpecialAlbum/listForPhoto", null, new ListCallback<MiniPhotoSpecialAlbum>(MiniPhotoSpecialAlbum.class) {

            @Override
            public void onFailure() {
                loadedCount++;
                if (loadedCount >= headerRequestCount) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onListSuccess(List<MiniPhotoSpecialAlbum> list) {
                if (list != null) {
                    specialAlbums.clear();
                    specialAlbums.addAll(list);
                    mLlSpecailAlbum.notifyDataSetChanged();
                    loadedCount++;
                    if (loadedCount >= headerRequestCount) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadPhotographers() {
        ApiClient.get("/photoTeam/listForIndex", null, new ApiCallback(PhotoMainPhotographerData.class) {

            @Override
            public void onSuccess(Object o) {
                handleResult((PhotoMainPhotographerData) o);
            }

            @Override
            public void onFailure() {
                loadedCount++;
                if (loadedCount >= headerRequestCount) {
                    loadingDialog.dismiss();
                }
            }

            public void handleResult(PhotoMainPhotographerData data) {
                // A null result is neither stored nor counted, so PhotographerAdapter keeps
                // reporting zero rows.
                if (data != null) {
                    photographerData = data;
                    mLlPhotographer.notifyDataSetChanged();
                    loadedCount++;
                    if (loadedCount >= headerRequestCount) {
                        loadingDialog.dismiss();
                    }
                }
            }

        });
    }

    private void loadScenics() {
        ApiClient.get("/photoScenic/listForPhoto", null, new ListCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {

            @Override
            public void onFailure() {
                loadedCount++;
                if (loadedCount >= headerRequestCount) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onListSuccess(List<MiniPhotoScenic> list) {
                if (list != null) {
                    scenics.clear();
                    scenics.addAll(list);
                    // Rows are built from the refilled scenics list and added to mTlScenic.
                    addScenicRows();
                    loadedCount++;
                    if (loadedCount >= headerRequestCount) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds a new TagFilterDialog from the tag list on each successful call. show decides whether
     * it opens at once: false when preloading, true when the user tapped filter before the tags
     * had loaded.
     */
    private void loadTags(final boolean show) {
        ApiClient.get("/photoTag/list", null, new ListCallback<MiniPhotoTag>(MiniPhotoTag.class) {
            
            @Override
            public void onFailure() {
                
            }

            @Override
            public void onListSuccess(List<MiniPhotoTag> list) {
                if(list != null){
                    tagDialog = new TagFilterDialog(PhotographyMainActivity.this, list, new TagFilterDialog.OnTagsSelectedListener() {
                        @Override
                        public void onTagsSelected(List<TagFilterDialog.TagItem> tags) {
                            // The selection is copied into the shared list, the stream scrolls to
                            // the top, and refresh reloads page 1 with the new tags.
                            selectedTags.clear();
                            selectedTags.addAll(tags);
                            mRvSelectPhoto.getRecyclerView().scrollToPosition(0);
                            mRvSelectPhoto.refresh();
                        }
                    });

                    if(show){
                        tagDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Loads one page of photos, filtered by the selected tags when there are any. Page 1 resets
     * the list and paging state, and later pages append or end paging.
     */
    private void loadSelectPhotos(final int page) {
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        if(!selectedTags.isEmpty()){
            // tag ids joined with "-"
            String tagIds = "";
            for (TagFilterDialog.TagItem tag : selectedTags) {
                // Only the last element, found by indexOf, gets no "-" after it: ids 3, 7 and 9
                // give "3-7-9".
                tagIds += (selectedTags.indexOf(tag) == selectedTags.size() - 1?tag.getTag().getId():(tag.getTag().getId() + "-"));
            }
            param.put("tags", tagIds);
        }
        ApiClient.get("/photoImageCloud/list", param, new ListCallback<MiniPhotoImageCloud>(MiniPhotoImageCloud.class) {

            @Override
            public void onFailure() {
                // A failed page 1 ends the refresh and a failed later page ends the load-more,
                // both with false.
                if (page == 1) {
                    mRvSelectPhoto.finishRefresh(false);
                } else {
                    mRvSelectPhoto.finishLoadMore(false);
                }
            }

            @Override
            public void onListSuccess(List<MiniPhotoImageCloud> list) {
                if (list != null) {

                    // only keep photos whose team has a photographer
                    List<MiniPhotoImageCloud> separate = new ArrayList<>();
                    // Filtering runs before the page checks, so photos can grow by fewer items
                    // than the server returned.
                    for (MiniPhotoImageCloud photo : list) {
                        if (photo.getPhotoTeam() != null && photo.getPhotoTeam().getPhotographer() != null) {
                            separate.add(photo);
                        }
                    }
                    if (page == 1) {
                        // A fresh first page re-enables paging that an earlier short page turned
                        // off.
                        layoutManager.setHasMore(true);
                        photos.clear();
                    }
                    photos.addAll(separate);
                    if (page == 1) {
                        // firstPageCount uses the unfiltered size. If page 1 returned 20 and page
                        // 3 returns 12, hasMore goes false. An empty later page calls markLoadEnd
                        // instead.
                        firstPageCount = list.size();
                        mRvSelectPhoto.finishRefresh(true);
                    } else {
                        if (list.isEmpty()) {
                            mRvSelectPhoto.markLoadEnd();
                        } else {
                            if (list.size() < firstPageCount) {
                                layoutManager.setHasMore(false);
                            }
                            mRvSelectPhoto.finishLoadMore(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lays scenics out two to a row: five scenics give rows of 0 and 1, 2 and 3, then 4 alone.
     * Each cell opens its own detail page.
     */
    private void addScenicRows() {
        final int size = 2;
        for (int i = 0; i < scenics.size(); i += size) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < size; j++) {
                // Stops the inner loop at the list end, so an odd count leaves the last row with a
                // single cell.
                if (i + j < scenics.size()) {
                    final MiniPhotoScenic scenic = scenics.get(i + j);
                    // Inflated against the row without attaching it, and then added with the
                    // TableRow params built below.
                    View view = getLayoutInflater().inflate(R.layout.item_photo_main_scenic, row, false);
                    ((NetworkDraweeView) view.findViewById(R.id.iv_scenic)).loadImage(scenic.getCoverImageFileName() + "-mWeddingItem.a.jpg");
                    ((TextView) view.findViewById(R.id.tv_title)).setText(scenic.getName());
                    // The cell width is the literal 1 and the height wraps the content. All four
                    // margins are 3.5dp.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = params.topMargin = params.rightMargin = params.bottomMargin = DensityUtil.dpToPx(3.5f);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.onEvent(PhotographyMainActivity.this,"摄影首页-景点");
                            // Each cell's listener captures its own final scenic, so taps open the
                            // right item.
                            PhotographyScenicDetailActivity.start(PhotographyMainActivity.this, scenic);
                        }
                    });
                    row.addView(view, params);
                }
            }
            // Each row is added even when it holds only one cell.
            mTlScenic.addView(row, new TableLayout.LayoutParams());
        }
    }

    /**
     * Builds one guest work item per call for ListLinearLayout, reading guestWorks at that moment.
     */
    private class GuestWorkAdapter extends LinearListAdapter {

        @Override
        public int getCount() {
            return guestWorks.size();
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            final MiniPhotoGuestWork guestWork = guestWorks.get(position);
            View view = getLayoutInflater().inflate(R.layout.item_photo_main_select, parent, false);
            NetworkDraweeView iv = (NetworkDraweeView) view.findViewById(R.id.iv_select);
            TextView tvIssue = (TextView) view.findViewById(R.id.tv_issue);
            TextView tvMonth = (TextView) view.findViewById(R.id.tv_month);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	EventTracker.onEvent(PhotographyMainActivity.this, "摄影首页-客照");
                    PhotographyGuestWorkDetailActivity.start(PhotographyMainActivity.this, guestWork);
                }
            });

            // The cover is the first cloud image. If there are none, the image view is left
            // without a load.
            if (guestWork.getPhotoImageCloudGuestWorks() != null && !guestWork.getPhotoImageCloudGuestWorks().isEmpty()) {
                iv.loadImage(guestWork.getPhotoImageCloudGuestWorks().get(0).getImageCloudFileName());
            }

            // Issue 1 shows only the month, for example "5月". Other issues add the number in text
            // form, such as month 5 with issue 2 giving "5月第" + numberToText(2) + "期".
            tvIssue.setText(guestWork.getIssueNumber() == 1 ? String.format("%d月", guestWork.getMonth()) : String.format("%d月第%s期", guestWork.getMonth(), StringUtils.numberToText(guestWork.getIssueNumber())));

            // Any month outside 1 to 12 keeps the "UNKNOW" label.
            String month = "UNKNOW";
            switch (guestWork.getMonth()) {
                case 1:
                    month = "JANUARY";
                    break;
                case 2:
                    month = "FEBRUARY";
                    break;
                case 3:
                    month = "MARCH";
                    break;
                case 4:
                    month = "APRIL";
                    break;
                case 5:
                    month = "MAY";
                    break;
                case 6:
                    month = "JUNE";
                    break;
                case 7:
                    month = "JULY";
                    break;
                case 8:
                    month = "AUGUST";
                    break;
                case 9:
                    month = "SEPTEMBER";
                    break;
                case 10:
                    month = "OCTOBER";
                    break;
                case 11:
                    month = "NOVEMBER";
                    break;
                case 12:
                    month = "DECEMBER";
                    break;
            }

            tvMonth.setText(month);

            return view;
        }
    }

    /**
     * Binds guest works for a RecyclerView, using the same content and click behaviour as
     * GuestWorkAdapter, but with each image set to a fixed width.
     */
    private class GuestWorkRecyclerAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        /**
         * Half of the screen width left after 55dp, using integer division. A 1080px screen at 3x
         * density gives (1080 - 165) / 2 = 457px.
         */
        private int itemWidth = (DensityUtil.getScreenWidth(PhotographyMainActivity.this) - DensityUtil.dpToPx(55)) / 2;

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_photo_main_select, parent, false);
            return AdapterViewHolder.create(view, viewType);
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, int position) {
            final MiniPhotoGuestWork guestWork = guestWorks.get(position);
            NetworkDraweeView iv = (NetworkDraweeView) holder.getView(R.id.iv_select);
            // The width is written into the existing layout params before the image loads.
            // Recycled holders get it again on every bind.
            iv.getLayoutParams().width = itemWidth;
            if (guestWork.getPhotoImageCloudGuestWorks() != null && !guestWork.getPhotoImageCloudGuestWorks().isEmpty()) {
                iv.loadImage(guestWork.getPhotoImageCloudGuestWorks().get(0).getImageCloudFileName());
            }

            holder.getTextView(R.id.tv_issue).setText(guestWork.getIssueNumber() == 1 ? String.format("%d月", guestWork.getMonth()) : String.format("%d月第%s期", guestWork.getMonth(), StringUtils.numberToText(guestWork.getIssueNumber())));

            // Same month mapping as GuestWorkAdapter, with "UNKNOW" outside 1 to 12.
            String month = "UNKNOW";
            switch (guestWork.getMonth()) {
                case 1:
                    month = "JANUARY";
                    break;
                case 2:
                    month = "FEBRUARY";
                    break;
                case 3:
                    month = "MARCH";
                    break;
                case 4:
                    month = "APRIL";
                    break;
                case 5:
                    month = "MAY";
                    break;
                case 6:
                    month = "JUNE";
                    break;
                case 7:
                    month = "JULY";
                    break;
                case 8:
                    month = "AUGUST";
                    break;
                case 9:
                    month = "SEPTEMBER";
                    break;
                case 10:
                    month = "OCTOBER";
                    break;
                case 11:
                    month = "NOVEMBER";
                    break;
                case 12:
                    month = "DECEMBER";
                    break;
            }

            holder.getTextView(R.id.tv_month).setText(month);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	EventTracker.onEvent(PhotographyMainActivity.this, "摄影首页-客照");
                    PhotographyGuestWorkDetailActivity.start(PhotographyMainActivity.this, guestWork);
                }
            });
        }

        @Override
        public int getItemCount() {
            return guestWorks.size();
        }
    }

    /**
     * One special album card per position, taking cover, name and summary from specialAlbums.
     */
    private class SpecialAlbumAdapter extends LinearListAdapter {

        @Override
        public int getCount() {
            return specialAlbums.size();
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            final MiniPhotoSpecialAlbum album = specialAlbums.get(position);
            View view = getLayoutInflater().inflate(R.layout.item_photo_main_style, parent, false);
            ((NetworkDraweeView) view.findViewById(R.id.iv_style)).loadImage(album.getCoverImgFileName());
            ((TextView) view.findViewById(R.id.tv_title)).setText(album.getName());
            ((TextView) view.findViewById(R.id.tv_desc)).setText(album.getSummary());
            // Every card except the last gets a 15dp bottom margin. This relies on the params that
            // inflating with a parent produced.
            if (position != specialAlbums.size() - 1) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = DensityUtil.dpToPx(15);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	EventTracker.onEvent(PhotographyMainActivity.this, "摄影首页-专题");
                    PhotographyAlbumDetailActivity.start(PhotographyMainActivity.this, album);
                }
            });
            
            return view;
        }
    }

    /**
     * Shows three fixed level rows once photographerData has loaded. Positions 0, 1 and 2 map to
     * licentiate, associate and fellow, and each row opens list index 2, 3 or 4.
     */
    private class PhotographerAdapter extends LinearListAdapter {

        @Override
        public int getCount() {
            return photographerData == null ? 0 : 3;
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_photo_main_photographer, parent, false);
            // Stays null if the level getter returns null, and then the row shows no avatars.
            PhotoMainPhotographerData.Data data = null;
            ImageView ivLevel = (ImageView) view.findViewById(R.id.iv_level);
            TextView tvLevel = (TextView) view.findViewById(R.id.tv_level);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            FrameLayout flCovers = (FrameLayout) view.findViewById(R.id.fl_avatars);
            switch (position) {
                case 0:
                    data = photographerData.getLicentiate();
                    ivLevel.setImageResource(R.drawable.licentiate_grade_home);
                    tvLevel.setText(PhotographerLevelEnum.getName("Licentiate"));
                    tvDesc.setText("专业 × 热情");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	EventTracker.onEvent(PhotographyMainActivity.this, "摄影首页-摄影师");
                            PhotographyListActivity.start(PhotographyMainActivity.this, 2);
                        }
                    });
                    break;
                case 1:
                    data = photographerData.getAssociate();
                    ivLevel.setImageResource(R.drawable.associate_grade_home);
                    tvLevel.setText(PhotographerLevelEnum.getName("Associate"));
                    tvDesc.setText("匠心 × 探索");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	EventTracker.onEvent(PhotographyMainActivity.this, "摄影首页-摄影师");
                            PhotographyListActivity.start(PhotographyMainActivity.this, 3);
                        }
                    });
                    break;
                case 2:
                    data = photographerData.getFellow();
                    ivLevel.setImageResource(R.drawable.fellow_grade_home);
                    tvLevel.setText(PhotographerLevelEnum.getName("Fellow"));
                    tvDesc.setText("艺术 × 细节");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	EventTracker.onEvent(PhotographyMainActivity.this, "摄影首页-摄影师");
                            PhotographyListActivity.start(PhotographyMainActivity.this, 4);
                        }
                    });
                    break;
            }

            // overlapping avatars, the last one shows the total count
            if (data != null) {
                // Avatars stack in flCovers, each 22dp further right than the one before, so the
                // third sits at 44dp. Only the last avatar shows the total count.
                for (int i = 0; i < data.getImageUrls().size(); i++) {
                    View subView = getLayoutInflater().inflate(R.layout.item_photographer_avatar_more, flCovers, false);
                    AvatarImageView ivMore = (AvatarImageView) subView.findViewById(R.id.avatar_more);
                    TextView tvCount = (TextView) subView.findViewById(R.id.tv_count);
                    ivMore.loadAvatar(data.getImageUrls().get(i) + "-index.c.jpg");
                    if (i == data.getImageUrls().size() - 1) {
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(data.getCount() + "");
                    }
                    FrameLayout.LayoutParams subParams = (FrameLayout.LayoutParams) subView.getLayoutParams();
                    subParams.leftMargin = DensityUtil.dpToPx(28 - 6) * i;
                    flCovers.addView(subView, subParams);
                }
            }

            // Positions here only run from 0 to 2, so every row gets the 14dp bottom margin.
            if (position != 3) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = DensityUtil.dpToPx(14);
            }

            return view;
        }
    }

    /**
     * Binds the filtered photos list into the stream. The listener captures the bind position and
     * the image view for the shared element transition.
     */
    private class SelectPhotoAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
            return AdapterViewHolder.create(view, viewType);
        }

        @Override
        public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
            final NetworkDraweeView iv = (NetworkDraweeView) holder.getView(R.id.iv_select);
            // The list image is the file name plus a fixed suffix.
            iv.loadImage(photos.get(position).getFileName() + "-is.a.jpg");
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole photos list and the tapped position, with the image view
                    // shared under the name "detail".
                    PhotoSelectDetailActivity.start(PhotographyMainActivity.this, photos, position, ActivityOptionsCompat.makeSceneTransitionAnimation(PhotographyMainActivity.this, iv, "detail").toBundle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button always finishes the activity, unlike the back icon, which only
        // scrolls up on the home source.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
