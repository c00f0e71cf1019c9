/*
 * Shows an invitation's pages as a horizontal strip of rendered thumbnails and lets the user
 * reorder, add, edit and delete pages, rename the invitation and change its music. The invitation
 * is loaded from local storage by id, and every page is rendered to an image file in pageImages.
 * The adapter reads pageImages and invitation.getPages() by the same position, so the two lists
 * must always change together. Each edit is sent to the server first, and only a true reply
 * changes and saves the local invitation. Results from child screens reload the invitation and
 * re-render only the affected pages.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.PageRenderer;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.DragSwipeCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.component.RecyclerItemClickListener;
import com.selnoto.android.model.event.EventDeleteInvitation;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationMusic;
import com.selnoto.android.model.invitation.InvitationPage;
import com.selnoto.android.model.invitation.InvitationPageBlock;
import com.selnoto.android.model.invitation.InvitationPageData;
import com.selnoto.android.model.invitation.InvitationPageTemplate;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.widget.JigsawLayout;
import com.selnoto.android.widget.JigsawView;
import com.selnoto.android.widget.StickerView;
import com.selnoto.android.widget.dialog.CommonDialog;
import com.selnoto.android.widget.dialog.InvitationMorePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InvitationOverviewActivity extends BaseActivity {

    /**
     * onActivityResult handles this code the same way as REQUEST_WEDDING_INFO: a RESULT_OK reply
     * re-renders the information and blessing pages.
     */
    public static final int REQUEST_CODE_OVERVIEW = 7;
    /**
     * Request codes for the child screens started from here, each matched in onActivityResult.
     */
    private final int REQUEST_SELECT_TEMPLATE = 1;
    private final int REQUEST_PICK_PHOTO = 2;
    private final int REQUEST_MUSIC = 3;
    private final int REQUEST_EDIT_PAGE = 4;
    private final int REQUEST_ADD_PAGE = 5;
    private final int REQUEST_WEDDING_INFO = 6;
    @BindView(R.id.et_name)
    EditText mEtTitle;

    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;

    @BindView(R.id.tv_music)
    TextView mTvMusic;

    @BindView(R.id.rv_module)
    RecyclerView mRvModule;
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Holds the template chosen in the template picker through the photo-picking step, so that
     * REQUEST_PICK_PHOTO can pass it to the page editor.
     */
    private String selectedTemplate;
    private PageAdapter pageAdapter;
    private ItemTouchHelper itemTouchHelper;
    @BindView(R.id.iv_notify_dot)
    View mIvNotifyDot;
    private boolean isNew;
    /**
     * onResume and most child results replace this with a fresh load from local storage, so page
     * objects must be read from it again after those points rather than kept.
     */
    Invitation invitation;
    private InvitationTheme theme;
    /**
     * Holds the rendered image of each page, in the same order as invitation.getPages().
     */
    List<File> pageImages;

    /**
     * initViews reads the "id" and "isNew" extras back; a missing id defaults to 0 there.
     */
    public static void start(Context context, int id, boolean isNew) {
        Intent intent = new Intent(context, InvitationOverviewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isNew",isNew);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_overview);
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        invitation = InvitationHelper.loadInvitation(getIntent().getIntExtra("id", 0));
        theme = InvitationHelper.loadThemeWithDefaults(invitation.getTheme());
        isNew = getIntent().getBooleanExtra("isNew",false);
        // A new invitation first opens the wedding-info screen. Its reply comes back as
        // REQUEST_WEDDING_INFO.
        if (isNew){
            InvitationWeddingInfoActivity.startForResult(InvitationOverviewActivity.this,invitation.getId(),REQUEST_WEDDING_INFO);
        }
        pageImages = new ArrayList<>();
        showProgress();
        // Every page is rendered before the adapter is attached, so pageImages already matches the
        // page list when the first item is bound.
        pageImages.addAll(InvitationHelper.renderAllPages(this, invitation, theme));
        hideProgress();

        // Paired with unregister in onDestroy, so the subscriber is dropped when the screen is
        // destroyed.
        EventBus.getDefault().register(this);

        pageAdapter = new PageAdapter();
        mRvModule.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvModule.setAdapter(pageAdapter);
        // The adapter acts as the DragSwipeCallback's ItemActionListener. Its onItemMoved and
        // onClearView keep the two lists and the server in step.
        itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback(pageAdapter));
        itemTouchHelper.attachToRecyclerView(mRvModule);
        mRvModule.addOnItemTouchListener(new RecyclerItemClickListener(mRvModule) {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                // Position 0 is the cover, which cannot be picked up; onItemMoved separately
                // refuses to drop anything onto position 0.
                if (vh.getLayoutPosition() != 0) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        // A music id of 0 means no music and shows the ban icon with the no-music label. Otherwise
        // the music's title is shown, or empty text when the music object is missing.
        if (invitation.getMusicId() == 0) {
            ViewUtils.setLeftDrawable(mTvMusic, R.drawable.invitation_music_ban);
            mTvMusic.setText("已设置不使用音乐");
        } else {
            ViewUtils.setLeftDrawable(mTvMusic, R.drawable.invitation_music);
            mTvMusic.setText(invitation.getMusic() == null ? "" : invitation.getMusic().getTitle());
        }

        mEtTitle.setText(invitation.getTitle());
        mEtTitle.setMaxLines(1);
        mEtTitle.setSingleLine(true);
        mEtTitle.setFilters(new InputFilter[]{new MaxLengthFilter(24, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                KeyboardUtil.hideKeyboard(mEtTitle);
                ToastUtil.show(InvitationOverviewActivity.this, "标题最多24个字");
            }
        })});


        mEtTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnterUp = event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN;
                // Enter or the IME done action ends title editing. Clearing focus runs
                // onFocusChanged(false), which restores the icon and saves the title.
                if (isEnterUp || actionId == EditorInfo.IME_ACTION_DONE) {
                    mEtTitle.clearFocus();
                    KeyboardUtil.hideKeyboard(mEtTitle);
                    return true;
                }
                return false;
            }
        });
        // Appends the edit icon after the loaded title; from here on, the field's text ends with
        // that one icon character whenever the field is not focused.
        setupTitleInput();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes this screen for any EventDeleteInvitation; the event's contents are not read.
     */
    @Subscribe
    public void onInvitationDeleted(EventDeleteInvitation event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a reload done for a result is
        // followed by this one.
        invitation = InvitationHelper.loadInvitation(invitation.getId());
    }

    /**
     * Back does not finish directly: the screen closes only after the afterEditing request
     * succeeds.
     */
    @Override
    public void onBackPressed() {
        finishEditing();
    }

    private void finishEditing() {
        showProgress();
        // The server replies with the invitation's new update version. On failure only the
        // progress indicator is hidden and the screen stays open.
        HttpClient.getInstance().put(String.format("/wechatInvitation/%d/afterEditing", invitation.getId()), null, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer integer) {
                handleResult(integer);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                hideProgress();
            }

            public void handleResult(Integer updateVersion) {
                hideProgress();
                // The version is set on a freshly loaded copy, so the saved invitation carries
                // everything already stored plus the new version.
                invitation = InvitationHelper.loadInvitation(invitation.getId());
                invitation.setUpdateVersion(updateVersion);
                InvitationHelper.saveInvitation(invitation);
                finish();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.iv_more, R.id.btn_create, R.id.tv_music, R.id.tv_preview, R.id.tv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishEditing();
                break;
            case R.id.iv_more:
                new InvitationMorePopup(this, mRlRoot, invitation.getId()).show();
                break;
            case R.id.btn_create:
                // Caps the invitation at 12 pages, counted by the number of rendered images.
                if (pageImages.size() >= 12) {
                    showToast("页面数量已达上限");
                } else {
                    // The template picker's reply arrives as REQUEST_SELECT_TEMPLATE.
                    InvitationSelectTemplateActivity.start(this, invitation.getTheme(), REQUEST_SELECT_TEMPLATE);
                }
                break;
            case R.id.tv_music:
                InvitationMusicActivity.start(this, invitation.getId(), REQUEST_MUSIC);
                break;
            case R.id.tv_preview:
                // Passes the invitation's cover image name, or the theme's example cover URL when
                // no cover image is set; Share below does the same.
                InvitationPreviewActivity.start(this, invitation.getId(), TextUtils.isEmpty(invitation.getImgFileName4CoverPage()) ? theme.getExampleImgUrl4CoverPage() : invitation.getImgFileName4CoverPage());
                break;
            case R.id.tv_share:
                InvitationShareActivity.start(this, invitation.getId(), TextUtils.isEmpty(invitation.getImgFileName4CoverPage()) ? theme.getExampleImgUrl4CoverPage() : invitation.getImgFileName4CoverPage());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_TEMPLATE:
                if (resultCode == RESULT_OK) {
                    // A template that needs photos goes through the photo picker with imageCount
                    // as the limit. A template needing none opens the page editor directly with no
                    // photos. Both paths end in REQUEST_ADD_PAGE.
                    selectedTemplate = data.getStringExtra("template");
                    int imageCount = data.getIntExtra("imageCount", 0);
                    if (imageCount > 0) {
                        PickPhotoActivity.startPickWithLimit(this, imageCount, null, true, true, REQUEST_PICK_PHOTO);
                    } else {
                        IntentNavigator.openInvitationJigsawCreated(InvitationOverviewActivity.this, invitation.getId(), selectedTemplate, null, REQUEST_ADD_PAGE);
                    }
                }
                break;
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The picked photos go to the page editor together with the template kept in
                    // selectedTemplate.
                    ArrayList photoList = data.getParcelableArrayListExtra("photoList");
                    IntentNavigator.openInvitationJigsawCreated(InvitationOverviewActivity.this, invitation.getId(), selectedTemplate, photoList, REQUEST_ADD_PAGE);
                }
                break;
            case REQUEST_MUSIC:
                if (resultCode == RESULT_OK) {
                    // The chosen music is applied locally only after updateMusic gets the server's
                    // approval.
                    updateMusic((InvitationMusic) data.getSerializableExtra("music"));
                }
                break;
            case REQUEST_WEDDING_INFO:
            case REQUEST_CODE_OVERVIEW:
                // After reloading, re-renders the information and blessing pages in place. If
                // several pages share a type, the last one in the list is used.
                if (resultCode ==RESULT_OK){
                    invitation = InvitationHelper.loadInvitation(invitation.getId());
                    InvitationPage weddingPage = null;
                    InvitationPage blessingPage = null;
                    for (InvitationPage page : invitation.getPages()) {
                        if ("information".equals(page.getPageType())) {
                            weddingPage = page;
                        }
                        if ("blessing".equals(page.getPageType())) {
                            blessingPage = page;
                        }
                    }
                    int weddingPageIndex = invitation.getPages().indexOf(weddingPage);
                    int blessingIndex = invitation.getPages().indexOf(blessingPage);

                    pageImages.set(weddingPageIndex, InvitationHelper.renderPageImage(InvitationOverviewActivity.this, invitation, InvitationHelper.buildPageDataFor(weddingPage, theme)));
                    pageAdapter.notifyItemChanged(weddingPageIndex);
                    pageImages.set(blessingIndex, InvitationHelper.renderPageImage(InvitationOverviewActivity.this, invitation, InvitationHelper.buildPageDataFor(blessingPage, theme)));
                    pageAdapter.notifyItemChanged(blessingIndex);
                }
                // Reset whatever the result code, so it is also cleared when the wedding-info
                // screen is cancelled.
                isNew = false;
                break;
            case REQUEST_ADD_PAGE:
            case REQUEST_EDIT_PAGE:
                if (resultCode == RESULT_OK) {
                    // The child screen returns the added or edited page's id, which is looked up
                    // in the reloaded invitation and rendered.
                    invitation = InvitationHelper.loadInvitation(invitation.getId());
                    InvitationPage page = null;
                    int pageId = data.getIntExtra("pageId", 0);
                    for (InvitationPage p : invitation.getPages()) {
                        if (p.getId() == pageId) {
                            page = p;
                            break;
                        }
                    }

                    File pageImage = InvitationHelper.renderPageImage(this, invitation, InvitationHelper.buildPageDataFor(page, theme));
                    // An added page's image is appended, so the new page is taken to be last in
                    // the reloaded list. An edited page's image replaces the one at the page's
                    // current index.
                    if (requestCode == REQUEST_ADD_PAGE) {
                        pageImages.add(pageImage);
                        pageAdapter.notifyItemInserted(pageImages.size() - 1);
                    } else {
                        int pageIndex = invitation.getPages().indexOf(page);
                        pageImages.set(pageIndex, pageImage);
                        pageAdapter.notifyItemChanged(pageIndex);
                    }
                }
                break;
        }
    }

    /**
     * Sends the new music id. On true, updates the label and icon and saves the invitation, with
     * id 0 showing the no-music state. A false reply is handled like a failure, which only hides
     * the progress indicator.
     */
    private void updateMusic(final InvitationMusic music) {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("musicId", music.getId());
        HttpClient.getInstance().put(String.format("/wechatInvitation/%d/musicId", invitation.getId()), params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                hideProgress();
            }

            public void handleResult(Boolean b) {
                hideProgress();
                if (b) {
                    if (music.getId() == 0) {
                        ViewUtils.setLeftDrawable(mTvMusic, R.drawable.invitation_music_ban);
                        mTvMusic.setText("已设置不使用音乐");
                    } else {
                        showToast("更换音乐成功");
                        ViewUtils.setLeftDrawable(mTvMusic, R.drawable.invitation_music);
                        mTvMusic.setText(music.getTitle());
                    }
                    invitation.setMusic(music);
                    invitation.setMusicId(music.getId());
                    InvitationHelper.saveInvitation(invitation);
                } else {
                    onFailure(null, null);
                }
            }
        });
    }

    /**
     * A touch outside the title field clears its focus. If the field had focus, this runs
     * onFocusChanged(false) and so saves the title.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!ViewUtils.isTouchInView(ev, mEtTitle)) {
            mEtTitle.clearFocus();
            KeyboardUtil.hideKeyboard(mEtTitle);
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnFocusChange(R.id.et_name)
    public void onFocusChanged(boolean hasFocus) {
        // Relies on the text ending in the icon character added by setupTitleInput. Losing focus
        // restores that character before saving, so saveTitle sees the icon as the last character.
        if (hasFocus) {
            // 去掉标题末尾的编辑图标
            mEtTitle.setText(mEtTitle.getText().delete(mEtTitle.getText().length() - 1, mEtTitle.getText().length()));
            mEtTitle.setSelection(mEtTitle.getText().length());
            KeyboardUtil.showKeyboard(this, mEtTitle);
        } else {
            setupTitleInput();
            saveTitle();
        }
    }

    /**
     * Allows up to three lines and 25 characters, icon included. It then appends "i", which an
     * ImageSpan draws as the edit icon.
     */
    private void setupTitleInput() {

        ImageSpan iconSpan = new ImageSpan(this, R.drawable.invitation_edit_title);
        SpannableString placeholderString = new SpannableString("i");
        placeholderString.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEtTitle.setMaxLines(3);
        mEtTitle.setSingleLine(false);
        mEtTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        mEtTitle.append(placeholderString);
    }

    private void saveTitle() {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        // Drops the last character, the icon: "Our Day" plus the icon is 8 characters and is sent
        // as "Our Day". The request is sent on every loss of focus, whether or not the title
        // changed.
        final String title = mEtTitle.getText().toString().substring(0,mEtTitle.getText().toString().length() - 1);
        params.put("title", title);
        HttpClient.getInstance().put(String.format("/wechatInvitation/%d/title", invitation.getId()), params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                hideProgress();
            }

            public void handleResult(Boolean b) {
                hideProgress();
                if (b) {
                    showToast("修改标题成功");
                    invitation.setTitle(title);
                    InvitationHelper.saveInvitation(invitation);
                } else {
                    onFailure(null, null);
                }
            }
        });
    }


    /**
     * Binds pageImages and invitation.getPages() by position and swaps both during drags. dragFrom
     * and dragTo span one whole drag gesture; -1 means no move yet.
     */
    private class PageAdapter extends RecyclerView.Adapter implements DragSwipeCallback.ItemActionListener {

        private int dragFrom = -1, dragTo = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_preview, parent, false), viewType);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            final File file = pageImages.get(position);
            final InvitationPage page = invitation.getPages().get(position);
            ImageView ivDelete = (ImageView) holder.getView(R.id.iv_delete);
            // Only jigsaw pages can be deleted. Cover, information and blessing pages hide the
            // button and clear any listener left on a recycled view.
            switch (page.getPageType()) {
                case "cover":
                case "information":
                case "blessing":
                    ivDelete.setVisibility(View.INVISIBLE);
                    ivDelete.setOnClickListener(null);
                    break;
                case "jigsaw":
                    ivDelete.setVisibility(View.VISIBLE);
                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the file rather than the position, so confirmDeletePage finds
                            // the page's current index at tap time even after moves.
                            confirmDeletePage(file);
                        }
                    });
                    break;
            }

            NetworkDraweeView ivScreenshot = (NetworkDraweeView) holder.getView(R.id.iv_screenshot);
            ivScreenshot.setUri(Uri.fromFile(file));

            FrameLayout itemJigsawFL = (FrameLayout) holder.getView(R.id.iv_item_jigsaw);
            // Tapping a thumbnail opens the page editor by page id; its reply arrives as
            // REQUEST_EDIT_PAGE.
            itemJigsawFL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageId = page.getId();
                    IntentNavigator.openInvitationJigsaw(InvitationOverviewActivity.this, pageId, REQUEST_EDIT_PAGE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the page list, so pageImages must have the same length.
            return invitation.getPages().size();
        }


        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            //排除第一页封面页
            if (toPosition != 0) {
                // Keeps only the gesture's first origin, while dragTo follows each step. For
                // example, moving from 3 to 2 and then to 1 leaves dragFrom 3 and dragTo 1. Each
                // step swaps the two positions in both lists.
                if (dragFrom == -1) {
                    dragFrom = fromPosition;
                }
                dragTo = toPosition;
                Collections.swap(pageImages, fromPosition, toPosition);
                Collections.swap(invitation.getPages(), fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onItemSwiped(int position) {

        }

        /**
         * Runs when the gesture ends and sends one reorder request for the whole gesture, then
         * resets the markers. A gesture with no moves passes -1 twice, so dragPage does nothing.
         */
        @Override
        public void onClearView() {
            dragPage(dragFrom, dragTo);
            dragFrom = -1;
            dragTo = -1;
        }
    }

    /**
     * Tells the server that the page now at position to has sequence to. On true, the pages
     * between the two positions get their list index as sequence and the invitation is saved. On
     * failure or false, positions from and to are swapped back in both lists and the strip is
     * redrawn.
     */
    private void dragPage(final int from, final int to) {
        if (from != to) {
            showProgress();
            Map<String, Object> params = new HashMap<>();
            params.put("newSequence", to);
            HttpClient.getInstance().put(String.format("/wechatInvitationPage/dragPage/%d", invitation.getPages().get(to).getId()), params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    handleResult(aBoolean);
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    hideProgress();
                    Collections.swap(pageImages, from, to);
                    Collections.swap(invitation.getPages(), from, to);
                    mRvModule.getAdapter().notifyDataSetChanged();
                }

                public void handleResult(Boolean b) {
                    hideProgress();
                    if (b) {
                        invitation.getPages().get(to).setSequence(to);
                        // Renumbers the shifted range. Moving 4 to 1 sets pages 1 to 4 to
                        // sequences 1 to 4; moving 1 to 3 sets pages 1 to 3 to sequences 1 to 3.
                        if (from > to) {
                            for (int i = to + 1; i < from + 1; i++) {
                                invitation.getPages().get(i).setSequence(i);
                            }
                        } else {
                            for (int i = from; i < to; i++) {
                                invitation.getPages().get(i).setSequence(i);
                            }
                        }
                        mRvModule.getAdapter().notifyDataSetChanged();
                        InvitationHelper.saveInvitation(invitation);
                    } else {
                        onFailure(null, null);
                    }
                }
            });
        }
    }


    /**
     * The index is taken when the dialog opens. DeletePageClickListener carries it to the delete
     * request and its callback.
     */
    private void confirmDeletePage(final File file) {
        final int index = pageImages.indexOf(file);
        new CommonDialog(this).setTitle("删除页面")
                .setMessage("页面删除后无法恢复,\n请谨慎操作")
                .setPositiveButton("删除", new DeletePageClickListener(this,index))
                .show();
    }

    private void placeholder() {
    }

    private JigsawLayout buildPageView(InvitationPageData pageData) {
        final InvitationPage page = pageData.getPage();
        InvitationPageTemplate template = pageData.getTemplate();
        int previewWidthPX = DensityUtil.dp2px(135);
        int previewHeightPX = DensityUtil.dp2px(216);
        int templateWidthPX = DensityUtil.dp2px(template.getBackgroundImgWidth());
        int templateHeightPX = DensityUtil.dp2px(template.getBackgroundImgHeight());

        float scaleX = (float) previewWidthPX / templateWidthPX;
        float scaleY = (float) previewHeightPX / templateHeightPX;
        float scaleXY = scaleX > scaleY ? scaleX : scaleY; // 计算缩放比例

        JigsawView jigsawView = new JigsawView(this);
        StickerView stickerView = new StickerView(this, previewWidthPX, previewHeightPX);
        final JigsawLayout jigsawLayout = new JigsawLayout(this);
        jigsawLayout.setEditableState(false);
        PageRenderer jigsawController = new PageRenderer(this, jigsawView, stickerView, jigsawLayout) {
            @Override
            protected void bindSignatureBlock(InvitationPageBlock signatureBlock) {
                if (page.getSignatureFileName() != null) {
                    Bitmap sign = BitmapFactory.decodeFile(InvitationHelper.getSignatureFilePath(InvitationOverviewActivity.this, page));
                    addBlockImage(jigsawLayout, signatureBlock, sign, null);
                }
            }
        };
        jigsawController.setOverlayVisible(!StringUtils.isEmpty(invitation.getContactNameA()) || !StringUtils.isEmpty(invitation.getContactNameB()));
        jigsawController.renderPage(page, template, invitation.getId(), scaleXY);
        return jigsawLayout;
    }
}
