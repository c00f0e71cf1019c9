package com.selnoto.android.ui.photography;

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

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.transform.CornerTransformation;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.ItemViewFactory2;
import com.selnoto.android.component.OnPermissionsResultListener;
import com.selnoto.android.component.StreamLayoutManager;
import com.selnoto.android.model.Contact;
import com.selnoto.android.model.FriendWeddingCountModel;
import com.selnoto.android.model.PhotoMainPhotographerData;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.react.activity.FriendsWeddingActivity;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.ContactsUtil;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.widget.RefreshStreamRecyclerView;
import com.selnoto.android.widget.StickyTabLayout;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.ReadContactsDescDialog;
import com.selnoto.android.widget.dialog.PhotoFilterDialog;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;
import com.selnoto.common.mini.domain.MiniPhotoTag;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen for the wedding-photography section; it shows banner, guest works, special albums,
 * photographer levels, scenic spots and a filterable photo stream. Entered from the home page or
 * from the friends flow, and the source changes which sections load and what the back icon does.
 */
public class PhotographyMainActivity extends BaseActivity {

    /**
     * Used when the launching intent carries no "source" extra. It holds the constant's value
     * because SOURCE_HOME is a compile-time constant.
     */
    private final int defaultSource = SOURCE_HOME;
    public static final int SOURCE_HOME = 1;
    public static final int SOURCE_FRIENDS = 2;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_select_monthly)
    TextView mTvSelectMore;
    @BindView(R.id.rl_friends)
    RelativeLayout mRlFriendsTips;
    @BindView(R.id.divider)
    View mDivider;
    @BindView(R.id.tv_friends_tips)
    TextView mTvFriendsTips;
    @BindView(R.id.ll_guest_work)
    ListLinearLayout mLlGuestWork;
    @BindView(R.id.ll_style)
    ListLinearLayout mLlSpecailAlbum;
    @BindView(R.id.tv_filter)
    TextView mTvFilter;
    @BindView(R.id.rv_select_photo)
    RefreshStreamRecyclerView mRvSelectPhoto;
    @BindView(R.id.ll_photographer)
    ListLinearLayout mLlPhotographer;
    @BindView(R.id.tl_scenic)
    TableLayout mTlScenic;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.fl_banner)
    FrameLayout mFlBanner;
    @BindView(R.id.fl_root)
    FrameLayout mFlRoot;
    @BindView(R.id.stl_container)
    StickyTabLayout mStlContainer;
    @BindView(R.id.fl_friends_tips_collapse)
    FrameLayout mFlFriendsTipsCollapse;
    @BindView(R.id.ll_plugin)
    LinearLayout mLlPlugins;
    @BindView(R.id.tv_new_count)
    TextView mTvNewCount;
    @BindView(R.id.tv_show_advantage)
    TextView mTvShowAdvantage;
    @BindView(R.id.tv_album)
    TextView mTvStyleMore;
    @BindView(R.id.tv_scenic)
    TextView mTvAttraction;
    @BindView(R.id.banner)
    LoopImageViewPager mBanner;
    @BindView(R.id.banner_dot)
    PagerDotView mBannerDot;
    private PhotoMainPhotographerData photographerData;
    private LoadingDialog progressDialog;

    private SharedPreferences behaviorPrefs;
    private List<MiniPhotoGuestWork> guestWorks;
    private List<MiniPhotoSpecialAlbum> specialAlbums;
    private List<MiniPhotoImageCloud> cloudImages;
    private List<MiniPhotoScenic> scenics;
    private PhotoFilterDialog tagDialog;
    private StreamLayoutManager layoutManager;
    private List<PhotoFilterDialog.FilterItem> selectedTags;

    /**
     * Size of the unfiltered first page of the last refresh, before images without a team or
     * photographer are dropped. Later pages are compared against it to decide whether loading more
     * can continue.
     */
    private int totalPhotoCount;
    private int source;

    /**
     * Counts the home-mode section loads that have succeeded. Only requests whose response is not
     * null increment it, so a failed or null section keeps the loading dialog up.
     */
    private int loadedCount;

    /**
     * Banner, guest works, special albums, photographers and scenics make five. The friend count,
     * tags and photo stream are not counted. Change this when a counted loader is added or
     * removed.
     */
    private final int requiredLoads = 5;

    /**
     * Extra key "source" must match the read in setupViews. Pass SOURCE_HOME or SOURCE_FRIENDS.
     */
    public static void start(Context context, int source) {
        Intent intent = new Intent(context, PhotographyMainActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_main);
        ButterKnife.bind(this);
        // Views and lists must exist before loadData, because the callbacks write into the lists
        // and rebuild the adapters.
        setupViews();
        loadData();
    }

    private void setupViews() {
        // Read here rather than in loadData because the end of this method and the back button
        // depend on it too.
        source = getIntent().getIntExtra("source", defaultSource);
        behaviorPrefs = getSharedPreferences("user_behavior", Context.MODE_PRIVATE);

        cloudImages = new ArrayList<>();

        guestWorks = new ArrayList<>();
        specialAlbums = new ArrayList<>();

        scenics = new ArrayList<>();

        selectedTags = new ArrayList<>();

        progressDialog = new LoadingDialog(this);

        setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ViewUtils.highlightTextByColorRes(mTvShowAdvantage, "星语婚纱摄影 定制你的专属婚纱照\n了解品牌优势 >", "品牌优势 >", R.color.main_color, 14);

        // Default true, so the full tip banner shows until the user closes it once. After that
        // only the collapsed side tab shows.
        if (behaviorPrefs.getBoolean("show_friends_tips_photo_main", true)) {
            mRlFriendsTips.setVisibility(View.VISIBLE);
            mFlFriendsTipsCollapse.setVisibility(View.GONE);
        } else {
            mRlFriendsTips.setVisibility(View.GONE);
            mFlFriendsTipsCollapse.setVisibility(View.VISIBLE);
        }

        mLlGuestWork.setAdapter(new GuestWorkAdapter());
        mLlSpecailAlbum.setAdapter(new StyleAdapter());
        mLlPhotographer.setAdapter(new PhotographerAdapter());

        mStlContainer.setOnScrollChangeListener(new StickyTabLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(StickyTabLayout view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Distance from the toolbar to the content edge: top-view height minus scroll.
                // Example: with a top view of 600px and scrollY 500 it is 100; with a 150px
                // toolbar the progress is 1-100/150≈0.33 and the alpha is ≈0.67.
                int contentScrollY = view.getTopViewHeight() - scrollY;
                // Fades the toolbar only in the last toolbar-height of the top view. At exactly 0
                // the toolbar is hidden and the back, filter and divider views take its place.
                if (contentScrollY < mToolbar.getHeight()) {
                    float progress = 1 - (float) contentScrollY / (float) mToolbar.getHeight();
                    float alpha = 1 - progress;
                    mToolbar.setAlpha(alpha);
                    mIvBack.setVisibility(contentScrollY == 0 ? View.VISIBLE : View.GONE);
                    mTvFilter.setVisibility(contentScrollY == 0 ? View.VISIBLE : View.GONE);
                    mDivider.setVisibility(contentScrollY == 0 ? View.VISIBLE : View.GONE);
                    mToolbar.setVisibility(contentScrollY == 0 ? View.GONE : View.VISIBLE);
                } else {
                    mToolbar.setAlpha(1f);
                }

                // Slides the collapsed friends tab off screen to the right once the plugin row
                // scrolls within a toolbar height of the bottom of the root. The translation
                // checks start each animation only from its resting state, so repeated scroll
                // events don't restart it.
                if (scrollY >= mLlPlugins.getTop() - mFlRoot.getHeight() + mToolbar.getHeight()
                        && mFlFriendsTipsCollapse.getTranslationX() == 0) {
                    mFlFriendsTipsCollapse.animate().translationX(mFlFriendsTipsCollapse.getWidth()).setDuration(150).start();
                }
                // Same threshold in reverse: bring the tab back only when it sits fully hidden at
                // its own width.
                if (scrollY < mLlPlugins.getTop() - mFlRoot.getHeight() + mToolbar.getHeight()
                        && mFlFriendsTipsCollapse.getTranslationX() == mFlFriendsTipsCollapse.getWidth()) {
                    mFlFriendsTipsCollapse.animate().translationX(0).setDuration(150).start();
                }
            }
        });

        // The row height is 200dp and the gap is 4dp, as dp2px arguments. getAspectRatio below
        // supplies the width ratio for each item.
        layoutManager = new StreamLayoutManager(DensityUtil.dp2px(200f), DensityUtil.dp2px(4f));
        mRvSelectPhoto.setLayoutManager(layoutManager);
        mRvSelectPhoto.setRefreshHandler(new RefreshStreamRecyclerView.RefreshHandler() {

            @Override
            public float getAspectRatio(int index) {
                // Falls back to square when the list is empty. Otherwise the index must be below
                // cloudImages.size().
                if (cloudImages.isEmpty()) {
                    return 1;
                } else {
                    MiniPhotoImageCloud image = cloudImages.get(index);
                    // A height of 0 gives Infinity or NaN from the float division.
                    return (float) image.getWidth() / (float) image.getHeight();
                }
            }

            @Override
            public void startRefresh() {
                loadPhotos(1);
            }

            @Override
            public void loadPage(int page) {
                loadPhotos(page);
            }
        });
        mRvSelectPhoto.setAdapter(new PhotoSelectAdapter());

        // Opened from friends, so jump straight past the top sections. loadData also skips those
        // sections in this mode.
        if (source == SOURCE_FRIENDS) {
            mStlContainer.scrollPastTopView();
        }
    }

    private void loadFriendWeddingCount() {
        // The count request is only made for logged-in users, and nothing changes the views
        // otherwise.
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        HttpClient.getInstance().request(ApiUrls.customerRelationOrderNewUrl, new JsonCallback<FriendWeddingCountModel>(FriendWeddingCountModel.class) {
            @Override
            public void onSuccess(FriendWeddingCountModel model) {
                if (model == null) {
                    return;
                }
                int count = model.count;
                String name = model.name;
                // The text is written only while the full tip banner is visible. The number badge
                // shows either way and is hidden again in onActivityResult after the friends
                // screen returns.
                if (count > 0) {
                    if (mRlFriendsTips.getVisibility() == View.VISIBLE) {
                        ViewUtils.highlightText(mTvFriendsTips, String.format("%s预定了星语旅拍服务", name), name, R.color.text_brown, 12, Typeface.BOLD);
                    }
                    mTvNewCount.setVisibility(View.VISIBLE);
                    mTvNewCount.setText(String.valueOf(count));
                }
            }
        });
    }

    private void uploadContacts() {
        progressDialog.show();
        // The dialog shown here must be dismissed on every path: empty contacts, request failure
        // and request success.
        ContactsUtil.readContacts(this, new ContactsUtil.OnContactsReadListener() {
            @Override
            public void onContactsRead(final List<Contact> contacts) {
                // No contacts to upload: open the friends screen with false instead of uploading.
                if (contacts.isEmpty()) {
                    progressDialog.dismiss();
                    FriendsWeddingActivity.start(PhotographyMainActivity.this, "weddingPhotoMain", false);
                } else {
                    // The upload is posted to the UI thread, since the progress dialog and the
                    // activity start happen in its callbacks.
                    PhotographyMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("customerRelations", contacts);
                            HttpClient.getInstance().request(ApiUrls.customerRelationAddUrl, paramsMap, null, new JsonCallback<Boolean>(Boolean.class) {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    progressDialog.dismiss();
                                    // The flag is saved on any successful response, even when the
                                    // server returns false.
                                    ContactsUtil.markContactsUploaded(PhotographyMainActivity.this);
                                    if (aBoolean) {
                                        FriendsWeddingActivity.start(PhotographyMainActivity.this, "weddingPhotoMain", true);
                                    } else {
                                        progressDialog.dismiss();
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
     * The explanation dialog is shown only when hasContactPermission returns true; on confirm the
     * system permission is requested. Otherwise the friends screen opens directly, given the
     * current READ_CONTACTS grant.
     */
    private void checkContactPermission() {
        if (ContactsUtil.shouldRequestPermission(this)) {
            new ReadContactsDescDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissionsWithCallback(10004, new OnPermissionsResultListener() {
                        @Override
                        public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                            // Reads only the first result, because one permission is requested. An
                            // empty result array, as on a cancelled request, would throw here.
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                uploadContacts();
                            } else {
                                // Request code 1 is handled in onActivityResult, which hides the
                                // new-count badge.
                                FriendsWeddingActivity.startForResult(PhotographyMainActivity.this, "weddingPhotoMain", false, 1);
                            }
                        }
                    }, Manifest.permission.READ_CONTACTS);
                }
            }).show();
        } else {
            FriendsWeddingActivity.startForResult(PhotographyMainActivity.this, "weddingPhotoMain", hasPermissions(new String[]{Manifest.permission.READ_CONTACTS}), 1);
        }
    }

    /**
     * These raw ids are meant to match the R.id cases in the switch below. Keep the two lists in
     * step when binding or removing a view.
     */
    @OnClick({2131690962, 2131690947, 2131690944, 2131690953, 2131690948, 2131690950, 2131690957, 2131689686,
            2131690959, 2131690942, 2131690952, 2131690954})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // On the home source the back icon scrolls the sticky layout back up instead of
                // leaving, since it is only visible when the top view is scrolled away.
                if (source == SOURCE_HOME) {
                    mStlContainer.flingWithDefaultVelocity();
                } else {
                    finish();
                }
                break;
            case R.id.tv_show_advantage:
                WebActivity.openWithTitle(this, ApiUrls.priceAdvUrl, "#auto_title#");
                break;
            case R.id.btn_to_friends:
            case R.id.fl_friends_tips_collapse:
                if (DalneLixApplicationLike.isLogin()) {
                    checkContactPermission();
                } else {
                    // 6277 is handled in onActivityResult, which resumes the contact check once
                    // login succeeds.
                    LoginActivity.startForResult(PhotographyMainActivity.this, null, 6277);
                }
                break;
            case R.id.iv_close_friends:
                mRlFriendsTips.setVisibility(View.GONE);
                // Persisted, so the full tips banner stays hidden on later visits.
                behaviorPrefs.edit().putBoolean("show_friends_tips_photo_main", false).apply();
                mFlFriendsTipsCollapse.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_select_monthly:
                PhotographyListActivity.start(this, PhotographyListActivity.TYPE_GUEST_WORK);
                break;
            case R.id.tv_album:
                PhotographyListActivity.start(this, PhotographyListActivity.TYPE_SPECIAL_ALBUM);
                break;
            case R.id.tv_more_album:
                PhotographyListActivity.start(this, PhotographyListActivity.TYPE_SPECIAL_ALBUM);
                break;
            case R.id.ll_plugin:
            case R.id.tv_plugin:
                AnalyticsUtils.trackEvent(this, "PhotoIndexTapDIY");
                // Falls back to the "www" subdomain when there is no current city.
                WebActivity.open(this, String.format("http://%s.wedding-app.example/photoOrder/plugin_mobile", CityManager.getCurrentCity() == null ? "www" : CityManager.getCurrentCity().getSubDomain()));
                break;
            case R.id.tv_photographer:
                PhotographyListActivity.start(this, PhotographyListActivity.TYPE_PHOTOGRAPHER);
                break;
            case R.id.tv_scenic:
                PhotographyListActivity.start(this, PhotographyListActivity.TYPE_SCENIC_SPOT);
                break;
            case R.id.tv_filter:
                // Tags haven't loaded yet, or the first load failed, so this fetches them and
                // opens the dialog when they arrive. Otherwise the current selection is pushed
                // back into the dialog.
                if (tagDialog == null) {
                    loadTags(true);
                } else {
                    tagDialog.showWithSelection(selectedTags);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the friends screen clears the badge, whatever the result code.
            case 1:
                mTvNewCount.setVisibility(View.GONE);
                break;
            case 6277:
                if (resultCode == RESULT_OK) {
                    checkContactPermission();
                }
                break;
        }
    }

    private void loadData() {
        // The five counted section loads run only in home mode. In friends mode the dialog isn't
        // shown, because nothing would dismiss it.
        if (source == SOURCE_HOME) {
            progressDialog.show();
            loadBanner();
            loadGuestWorks();
            loadSpecialAlbums();
            loadPhotographers();
            loadScenics();
            loadFriendWeddingCount();
        }
        // The photo stream and tags load in both modes. This refresh calls startRefresh, which
        // loads page 1.
        mRvSelectPhoto.startRefresh();
        loadTags(false);
    }

    private void loadBanner() {
        Map<String, String> params = new HashMap<>();
        params.put("position", "app_photo_banner");
        HttpClient.getInstance().request(ApiUrls.adSettingListUrl, params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadedCount++;
                if (loadedCount >= requiredLoads) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(final List<MiniAdSetting> bannerSettings) {
                if (bannerSettings != null) {
                    // An empty list hides the whole banner block. A null response leaves it as it
                    // is and does not count toward requiredLoads.
                    if (bannerSettings.isEmpty()) {
                        mFlBanner.setVisibility(View.GONE);
                    } else {
                        mBanner.setAdapter(new LoopImageViewPager.ImageSource() {
                            @Override
                            public int getCount() {
                                return bannerSettings.size();
                            }

                            @Override
                            public Uri getImageUri(int position, NetworkDraweeView imageView) {
                                // A null image url becomes an empty Uri instead of a null one.
                                return Uri.parse(bannerSettings.get(position).getImageUrl() == null ? "" : bannerSettings.get(position).getImageUrl());
                            }

                            @Override
                            public void onImageClick(int position) {
                                MiniAdSetting banner = bannerSettings.get(position);
                                if (banner.getContent() != null) {
                                    IntentNavigator.handleUrl(PhotographyMainActivity.this, banner.getContent());
                                }
                            }
                        });
                        mBannerDot.setupWithViewpager(mBanner);
                    }
                    // Counted for empty lists too, so an empty banner still lets the dialog close.
                    loadedCount++;
                    if (loadedCount >= requiredLoads) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadGuestWorks() {
        HttpClient.getInstance().request(ApiUrls.photoGuestWorksListForPhotoUrl, null, new ListCallback<MiniPhotoGuestWork>(MiniPhotoGuestWork.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadedCount++;
                if (loadedCount >= requiredLoads) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(List<MiniPhotoGuestWork> data) {
                if (data != null) {
                    // Cleared before adding so a repeated load doesn't duplicate rows.
                    // rebuildViews then rereads the list through the adapter.
                    guestWorks.clear();
                    guestWorks.addAll(data);
                    mLlGuestWork.rebuildViews();
                    loadedCount++;
                    if (loadedCount >= requiredLoads) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadSpecialAlbums() {
        HttpClient.getInstance().request(ApiUrls.photoSpecialAlbumListForPhotoUrl, new ListCallback<MiniPhotoSpecialAlbum>(MiniPhotoSpecialAlbum.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadedCount++;
                if (loadedCount >= requiredLoads) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(List<MiniPhotoSpecialAlbum> data) {
                if (data != null) {
                    specialAlbums.clear();
                    specialAlbums.addAll(data);
                    mLlSpecailAlbum.rebuildViews();
                    loadedCount++;
                    if (loadedCount >= requiredLoads) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadPhotographers() {
        HttpClient.getInstance().request(ApiUrls.photoTeamListForIndexUrl, new JsonCallback<PhotoMainPhotographerData>(PhotoMainPhotographerData.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadedCount++;
                if (loadedCount >= requiredLoads) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(PhotoMainPhotographerData data) {
                if (data != null) {
                    // PhotographerAdapter's getCount switches from 0 to 3 once this is non-null,
                    // so the rebuild creates the three level rows.
                    photographerData = data;
                    mLlPhotographer.rebuildViews();
                    loadedCount++;
                    if (loadedCount >= requiredLoads) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadScenics() {
        HttpClient.getInstance().request(ApiUrls.photoScenicListForPhotoUrl, new ListCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadedCount++;
                if (loadedCount >= requiredLoads) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(List<MiniPhotoScenic> data) {
                if (data != null) {
                    scenics.clear();
                    scenics.addAll(data);
                    // fillScenicTable adds rows without removing old ones, so a second successful
                    // load would append a second set.
                    fillScenicTable();
                    loadedCount++;
                    if (loadedCount >= requiredLoads) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private void loadTags(final boolean showDialog) {
        HttpClient.getInstance().request(ApiUrls.photoTagListUrl, new ListCallback<MiniPhotoTag>(MiniPhotoTag.class) {
            @Override
            public void onSuccess(List<MiniPhotoTag> data) {
                if (data != null) {
                    // A new dialog is built on every successful load, replacing any earlier one. A
                    // null response leaves tagDialog unchanged.
                    tagDialog = new PhotoFilterDialog(PhotographyMainActivity.this, data, new PhotoFilterDialog.OnFilterConfirmListener() {
                        @Override
                        public void onFilterConfirm(List<PhotoFilterDialog.FilterItem> selTags) {
                            selectedTags.clear();
                            selectedTags.addAll(selTags);
                            // The new filter restarts from page 1, so scroll to the top before
                            // refreshing.
                            mRvSelectPhoto.getRecyclerView().scrollToPosition(0);
                            mRvSelectPhoto.startRefresh();
                        }
                    });
                    if (showDialog) {
                        tagDialog.show();
                    }
                }
            }
        });
    }

    private void loadPhotos(final int page) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));

        // Tag ids joined with "-" and no trailing separator, for example ids 3, 7, 9 give "3-7-9".
        // The position comes from indexOf, so a repeated item would be placed at its first index.
        if (!selectedTags.isEmpty()) {
            String tagsStr = "";
            for (PhotoFilterDialog.FilterItem item : selectedTags) {
                tagsStr += selectedTags.indexOf(item) == selectedTags.size() - 1 ? item.getTag().getId() : item.getTag().getId() + "-";
            }
            paramsMap.put("tags", tagsStr);
        }

        HttpClient.getInstance().request(ApiUrls.photoImageCloudListUrl, paramsMap, new ListCallback<MiniPhotoImageCloud>(MiniPhotoImageCloud.class) {
            @Override
            public void onSuccess(List<MiniPhotoImageCloud> data) {
                if (data != null) {
                    List<MiniPhotoImageCloud> list = new ArrayList<>();
                    //过滤掉没有关联摄影团队及摄影师的图片
                    for (MiniPhotoImageCloud imageCloud : data) {
                        if (imageCloud.getPhotoTeam() != null && imageCloud.getPhotoTeam().getPhotographer() != null) {
                            list.add(imageCloud);
                        }
                    }
                    // Page 1 replaces the list and re-enables load more. Later pages append.
                    if (page == 1) {
                        layoutManager.setFillRows(true);
                        cloudImages.clear();
                    }
                    cloudImages.addAll(list);
                    if (page == 1) {
                        // Uses the raw response size, before filtering. Example: page 1 returns
                        // 20, so a later page returning 12 turns load more off after appending.
                        totalPhotoCount = data.size();
                        mRvSelectPhoto.refresh(true);
                    } else {
                        // An empty later page marks the end of the stream.
                        if (data.isEmpty()) {
                            mRvSelectPhoto.setLoadEnd();
                        } else {
                            if (data.size() < totalPhotoCount) {
                                layoutManager.setFillRows(false);
                            }
                            mRvSelectPhoto.finishLoadMore(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Reports the failure to whichever operation is pending, refresh or load more, so
                // its indicator stops.
                if (page == 1) {
                    mRvSelectPhoto.refresh(false);
                } else {
                    mRvSelectPhoto.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * Lays scenics out two per row. An odd count leaves one cell in the last row. Example: 5
     * scenics give rows of 2, 2, 1.
     */
    private void fillScenicTable() {
        for (int index = 0; index < scenics.size(); index += 2) {
            TableRow row = new TableRow(this);
            for (int i = 0; i < 2; i++) {
                if (index + i < scenics.size()) {
                    final MiniPhotoScenic scenic = scenics.get(index + i);
                    View scenicView = getLayoutInflater().inflate(R.layout.item_photo_main_scenic, row, false);
                    ImageView imageView = (ImageView) scenicView.findViewById(R.id.iv_scenic);
                    // The suffix is appended to the cover file name for the image request, and the
                    // corners are rounded by 4dp.
                    GlideImageLoader.loadImageTransformed(this, scenic.getCoverImageFileName() + "-mWeddingItem.a.jpg", imageView, new CenterCrop(), new CornerTransformation(DensityUtil.dip2px(this, 4), 0, CornerTransformation.CornerPosition.ALL));
                    TextView textView = (TextView) scenicView.findViewById(R.id.tv_title);
                    textView.setText(scenic.getName());
                    // Width 1 together with TableLayout's stretching gives cells equal shares. The
                    // 3.5dp margins on each side make 7dp between neighbours.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DensityUtil.dp2px(3.5f);
                    params.topMargin = DensityUtil.dp2px(3.5f);
                    params.rightMargin = DensityUtil.dp2px(3.5f);
                    params.bottomMargin = DensityUtil.dp2px(3.5f);

                    scenicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyScenicDetailActivity.start(PhotographyMainActivity.this, scenic);
                        }
                    });
                    row.addView(scenicView, params);
                }
            }
            mTlScenic.addView(row, new TableLayout.LayoutParams());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow always closes the screen, whatever the source, unlike the back
        // icon.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class GuestWorkAdapter extends ItemViewFactory2 {

        @Override
        public int getCount() {
            return guestWorks.size();
        }

        @Override
        public View newView(ViewGroup parent, int index) {
            final MiniPhotoGuestWork guestWork = guestWorks.get(index);

            View view = getLayoutInflater().inflate(R.layout.item_photo_main_select, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_select);
            TextView issueText = (TextView) view.findViewById(R.id.tv_issue);
            TextView monthText = (TextView) view.findViewById(R.id.tv_month);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotographyGuestWorkDetailActivity.start(PhotographyMainActivity.this, guestWork);
                }
            });

            // The cover is loaded only when the work has linked cloud images. Otherwise the image
            // view keeps whatever the layout sets.
            if (guestWork.getPhotoImageCloudGuestWorks() != null && !guestWork.getPhotoImageCloudGuestWorks().isEmpty()) {
                GlideImageLoader.loadImage(PhotographyMainActivity.this, guestWork.getCoverImgFileName(), imageView);
            }

            // Issue 1 shows only the month, such as "5月". Later issues add the Chinese issue
            // number, such as "5月第二期".
            issueText.setText(guestWork.getIssueNumber() == 1 ? String.format("%d月", guestWork.getMonth()) : String.format("%d月第%s期", guestWork.getMonth(), StringUtils.toChineseNumber(guestWork.getIssueNumber())));
            String monthStr;
            // Months outside 1–12 show "UNKNOW".
            switch (guestWork.getMonth()) {
                case 1:
                    monthStr = "JANUARY";
                    break;
                case 2:
                    monthStr = "FEBRUARY";
                    break;
                case 3:
                    monthStr = "MARCH";
                    break;
                case 4:
                    monthStr = "APRIL";
                    break;
                case 5:
                    monthStr = "MAY";
                    break;
                case 6:
                    monthStr = "JUNE";
                    break;
                case 7:
                    monthStr = "JULY";
                    break;
                case 8:
                    monthStr = "AUGUST";
                    break;
                case 9:
                    monthStr = "SEPTEMBER";
                    break;
                case 10:
                    monthStr = "OCTOBER";
                    break;
                case 11:
                    monthStr = "NOVEMBER";
                    break;
                case 12:
                    monthStr = "DECEMBER";
                    break;
                default:
                    monthStr = "UNKNOW";
                    break;
            }
            monthText.setText(monthStr);
            return view;
        }
    }

    private class StyleAdapter extends ItemViewFactory2 {

        @Override
        public int getCount() {
            return specialAlbums.size();
        }

        @Override
        public View newView(ViewGroup parent, int index) {
            final MiniPhotoSpecialAlbum specialAlbum = specialAlbums.get(index);
            View view = getLayoutInflater().inflate(R.layout.item_photo_main_style, parent, false);
            ImageView styleImage = (ImageView) view.findViewById(R.id.iv_style);
            GlideImageLoader.loadImage(PhotographyMainActivity.this, specialAlbum.getCoverImgFileName(), styleImage);
            TextView titleText = (TextView) view.findViewById(R.id.tv_title);
            titleText.setText(specialAlbum.getName());
            TextView descText = (TextView) view.findViewById(R.id.tv_desc);
            descText.setText(specialAlbum.getSummary());
            // Every item except the last gets a 15dp bottom gap. This relies on the inflated
            // layout params being margin params.
            if (index != specialAlbums.size() - 1) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = DensityUtil.dp2px(15f);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotographyAlbumDetailActivity.start(PhotographyMainActivity.this, specialAlbum);
                }
            });
            return view;
        }
    }

    private class PhotographerAdapter extends ItemViewFactory2 {

        @Override
        public int getCount() {
            // Always three level rows: licentiate, associate and fellow, matching the cases below.
            // The count is 0 until the photographer data arrives.
            return photographerData == null ? 0 : 3;
        }

        @Override
        public View newView(ViewGroup parent, int index) {
            View view = getLayoutInflater().inflate(R.layout.item_photo_main_photographer, parent, false);
            ImageView levelIcon = (ImageView) view.findViewById(R.id.iv_level);
            TextView levelTitle = (TextView) view.findViewById(R.id.tv_level);
            TextView desc = (TextView) view.findViewById(R.id.tv_desc);
            final PhotoMainPhotographerData.Data data;
            FrameLayout flAvatars = (FrameLayout) view.findViewById(R.id.fl_avatars);
            switch (index) {
                case 0:
                    data = photographerData.getLicentiate();
                    levelIcon.setImageResource(R.drawable.licentiate_grade_home);
                    levelTitle.setText(PhotographerLevelEnum.getName("Licentiate"));
                    desc.setText("专业 × 热情");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyListActivity.start(PhotographyMainActivity.this, PhotographyListActivity.TYPE_PHOTOGRAPHER);
                        }
                    });
                    break;
                case 1:
                    data = photographerData.getAssociate();
                    levelIcon.setImageResource(R.drawable.associate_grade_home);
                    levelTitle.setText(PhotographerLevelEnum.getName("Associate"));
                    desc.setText("匠心 × 探索");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyListActivity.start(PhotographyMainActivity.this, PhotographyListActivity.TYPE_PHOTOGRAPHER_ASSOCIATE);
                        }
                    });
                    break;
                case 2:
                    data = photographerData.getFellow();
                    levelIcon.setImageResource(R.drawable.fellow_grade_home);
                    levelTitle.setText(PhotographerLevelEnum.getName("Fellow"));
                    desc.setText("艺术 × 细节");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyListActivity.start(PhotographyMainActivity.this, PhotographyListActivity.TYPE_PHOTOGRAPHER_FELLOW);
                        }
                    });
                    break;
                default:
                    data = null;
                    break;
            }
            if (data != null) {
                // Avatars overlap inside the frame, each offset 22dp further right. Example: the
                // third avatar (i=2) sits 44dp in. Only the last one shows the total count.
                for (int i = 0; i < data.getImageUrls().size(); i++) {

                    View avatarView = getLayoutInflater().inflate(R.layout.item_photographer_avatar_more, flAvatars, false);
                    AvatarImageView avatarImageView = (AvatarImageView) avatarView.findViewById(R.id.avatar_more);
                    TextView countView = (TextView) avatarView.findViewById(R.id.tv_count);
                    avatarImageView.setImageUrl(data.getImageUrls().get(i) + "-index.c.jpg");
                    if (i == data.getImageUrls().size() - 1) {
                        countView.setVisibility(View.VISIBLE);
                        countView.setText("" + data.getCount());
                    }

                    // The params come from inflating against flAvatars, so they are FrameLayout
                    // params and can be reused when adding the view.
                    FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
                    avatarParams.leftMargin = DensityUtil.dp2px(22) * i;
                    flAvatars.addView(avatarView, avatarParams);
                }
            }
            // The 14dp gap is left off the last row, as in StyleAdapter.
            if (index != getCount() - 1) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = DensityUtil.dp2px(14f);
            }
            return view;
        }
    }

    private class PhotoSelectAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            bindItemHolder((ItemViewHolder) viewHolder, index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_select_photo, parent, false), viewType);
        }

        public void bindItemHolder(ItemViewHolder h, final int index) {
            final ImageView imageView = h.getImageView(R.id.iv_select);
            // The index must be valid in cloudImages. The list and the count both come from
            // cloudImages.
            String url = ImageUtil.appThumbUrl(cloudImages.get(index).getFileName());
            GlideImageLoader.loadImage(PhotographyMainActivity.this, url, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole list and the tapped index, with a shared-element transition
                    // named "detail" on the thumbnail.
                    PhotoSelectDetailActivity.start(PhotographyMainActivity.this, cloudImages, index, ActivityOptionsCompat.makeSceneTransitionAnimation(PhotographyMainActivity.this, imageView,
                            "detail").toBundle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return cloudImages.size();
        }
    }

}
