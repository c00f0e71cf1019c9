/*
 * Edits one page of an invitation: it renders the page template with its jigsaw pictures, texts,
 * stickers and signature board, lets the user change them, and then uploads the changed images and
 * saves the page. onCreate reads the intent, loads the invitation, theme and template, and posts
 * the layout-dependent setup (scale, JigsawLayout, StickerView and the PageRenderer) until the
 * views have been measured. On submit the flow is submit → prepareUploads → uploadBitmaps (token
 * request) → uploadBitmapsWithTokens → onImageUploaded, and then savePage or saveByPageType, which
 * ends in finishWithPage or applyCoverInvitation. The upload steps share miniPage, miniInvitation,
 * pendingUploads and the UploadedImage arrays; a page is posted once pendingUploads empties, and
 * the uploaded files are then moved into the invitation's local image directory.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import android.animation.AnimatorListenerAdapter;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationJigsawImage;
import com.selnoto.android.model.invitation.InvitationJigsawText;
import com.selnoto.android.model.invitation.InvitationPage;
import com.selnoto.android.model.invitation.InvitationPageBlock;
import com.selnoto.android.model.invitation.InvitationPageTemplate;
import com.selnoto.android.model.invitation.InvitationSticker;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.model.invitation.JigsawPictureModel;
import com.selnoto.android.model.invitation.JigsawStickerModel;
import com.selnoto.android.model.invitation.JigsawTextModel;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.ui.tool.invitation.model.SelectItem;
import com.selnoto.android.ui.tool.invitation.model.UploadedImage;
import com.selnoto.android.ui.tool.invitation.util.PageTitles;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.PageRenderer;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.DrawBoardView;
import com.selnoto.android.widget.JigsawLayout;
import com.selnoto.android.widget.JigsawView;
import com.selnoto.android.widget.StickerView;
import com.selnoto.android.widget.dialog.AttendanceStatisticsDialog;
import com.selnoto.android.widget.dialog.CommonDialog;
import com.selnoto.android.widget.dialog.WeddingContactDialog;
import com.selnoto.common.mini.domain.MiniWechatInvitation;
import com.selnoto.common.mini.domain.MiniWechatInvitationJigsawImage;
import com.selnoto.common.mini.domain.MiniWechatInvitationJigsawText;
import com.selnoto.common.mini.domain.MiniWechatInvitationPage;
import com.selnoto.common.mini.domain.MiniWechatInvitationPageSticker;

import okhttp3.Call;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InvitationJigsawActivity extends BaseActivity {

    /**
     * Intent extras handed to InvitationTextEditActivity: the text currently shown and the text
     * model's character limit.
     */
    public static final String currentTextKey = "current_text";
    public static final String textLimitCountKey = "current_text_limit_count";
    /**
     * Extras read in onCreate; invitationIdKey and templateTypeKey are used when isCreatedKey is
     * true, invitationPageIdKey otherwise.
     */
    public static final String invitationIdKey = "invitation_id";
    public static final String invitationPageIdKey = "invitation_page_id";
    public static final String templateTypeKey = "template_type";
    // 是否是操作已创建的喜帖
    public static final String isCreatedKey = "is_created";
    /**
     * Extra holding the picture Uris; it is read only when editing an existing invitation, handed
     * to the renderer as picture sources, and replaced entry by entry in replacePicture.
     */
    public static final String localBitmapUriListKey = "local_bitmap_uri_list";

    /**
     * Request codes that onActivityResult uses to tell apart results from the photo picker, the
     * text editor and the wedding-info screen.
     */
    private static final int pickPhotoRequestCode = 122;
    private static final int textEditRequestCode = 123;    //编辑文字
    private static final int weddingInfoRequestCode = 133;    //婚礼详情
    /**
     * Upload type tags: each one is both an entry in pendingUploads and a case label in
     * uploadBitmapsWithTokens and onImageUploaded, so the four values must stay distinct.
     */
    private static final String jigsawImageType = "jigsaw_image";   //拼图图片类型
    private static final String specialFontImgType = "special_font_img";    //花字类型
    private static final String signImgType = "sign_img";   //签名字图片类型
    private static final String coverPageImgType = "cover_page_img";    //封面图片类型
    /**
     * Sent as "ext" in the token request; pngExt also makes the bitmap be written as PNG rather
     * than JPEG before upload.
     */
    private static final String jpgExt = "jpg"; //从bitmap转化成文件的图片后缀
    private static final String pngExt = "png";


    @BindView(R.id.img_submit)
    ImageView ivSubmit;
    @BindView(R.id.txt_compose_edit)
    TextView tvEditCompose;
    @BindView(R.id.rc_select)
    RecyclerView rvSelectBottom;

    @BindView(R.id.close_edit)
    AppCompatImageView ivCloseEdit;
    @BindView(R.id.img_close)
    ImageView ivBack;

    /**
     * Full-size drawing board inside the bottom sign panel; its strokes are mirrored onto the
     * small board in jigsawLayout through copyPathsFrom.
     */
    @BindView(R.id.drawBoard)
    DrawBoardView mDrawBoardBottom;
    @BindView(R.id.bottom_base_bar)
    RelativeLayout mBaseBottomBar;
    @BindView(R.id.layout_select_bottom_bar)
    LinearLayout llySelectBottomBar;
    /**
     * Sign panel; it is hidden by a translationY equal to its height, which the posted runnable in
     * setupListeners sets.
     */
    @BindView(R.id.layout_bottom_sign)
    LinearLayout bottomSign;
    /**
     * Picture-edit bar; a translationY of exactly 0 means it is showing, which is what
     * onPictureSelected and hidePicturePanel test.
     */
    @BindView(R.id.layout_bottom_picture_edit)
    LinearLayout editPicBottomBar;
    @BindView(R.id.layout_content)
    FrameLayout contentLayout;
    @BindView(R.id.layout_common_bottom)
    LinearLayout commonBottomLayout;
    @BindView(R.id.layout_simple_navi_bar)
    ViewGroup tileBar;

    @BindView(R.id.clear_sign)
    Button btnClearSign;

    @BindView(R.id.layout_sign_board)
    FrameLayout mLayoutSignBottom;
    @BindView(R.id.img_sign)
    ImageView ivSignBottom;
    @BindView(R.id.sign_close)
    AppCompatImageView ivSignClose;
    @BindView(R.id.sign_complete)
    AppCompatImageView ivSignComplete;

    @BindView(R.id.txt_title)
    TextView tvTitle;
    @BindView(R.id.txt_compose)
    TextView tvCompose;
    @BindView(R.id.txt_sticker)
    TextView tvSticker;
    @BindView(R.id.txt_sign)
    TextView tvSign;
    @BindView(R.id.txt_info)
    TextView tvInfo;
    @BindView(R.id.img_guest_stat_select)
    ImageView imgGuestStatSelect;
    @BindView(R.id.layout_guest_stat)
    LinearLayout llyGuestStat;

    @BindView(R.id.txt_expression_edit)
    TextView tvEmotionSticker;
    @BindView(R.id.txt_figure_edit)
    TextView tvGraphicsSticker;
    @BindView(R.id.txt_character_edit)
    TextView tvTextSticker;
    @BindView(R.id.layout_sticker_edit)
    LinearLayout llyEditSticker;

    @BindView(R.id.txt_edit_rotate)
    TextView tvRotatePicture;
    @BindView(R.id.txt_edit_overturn)
    TextView tvtOverturnPicture;
    @BindView(R.id.close_picture_edit)
    AppCompatImageView ivClosePicBottomBar;
    @BindView(R.id.txt_edit_change_picture)
    TextView tvChangePicture;

    /**
     * Backing list of StickerAdapter; setStickerItems swaps its contents between the emotion,
     * text, graphics and template lists.
     */
    private ArrayList<SelectItem> displayItems = new ArrayList<>();
    JigsawLayout jigsawLayout;
    /**
     * Fit factor from computeScale; template sizes and block coordinates in dp are multiplied by
     * it before conversion to pixels.
     */
    private float scale;    //缩放比例
    private StickerView stickerView;
    private StickerAdapter stickerAdapter;
    private InvitationTheme theme;
    private Invitation invitation;
    private InvitationPage page;
    private int invitationId;
    private int pageId;
    private PageRenderer controller;
    /**
     * Set from isCreatedKey; in this mode page is never loaded, so it stays null and the template
     * comes from templateTypeKey.
     */
    private boolean editingExisting; // 编辑已创建的喜帖
    private int signColor;
    /**
     * True while the bottom list shows templates; item positions then index pageTemplates, because
     * templateItems was built in the same order.
     */
    private boolean composeMode;
    private InvitationPageTemplate pageTemplate;
    /**
     * Set by the last text click and read when the text editor returns, to write the new text back
     * into that view and model.
     */
    private TextView currentTextView;
    private int currentTextIndex;
    private ArrayList<Uri> localImageUris;
    /**
     * Completed-upload counters for jigsaw and special-font images, reset in prepareUploads and
     * compared with the batch size in onImageUploaded.
     */
    private int uploadedCount, specialFontUploadedCount;
    private String templateType;
    private MiniWechatInvitationPage miniPage;
    private JigsawView jigsawView;

    /**
     * Captured picture results for the current submit; entry i supplies the bitmap uploaded to
     * jigsawImages[i] and the id sent with it.
     */
    private ArrayList<JigsawView.ResultBitmap> jigsawPictures;
    private JigsawPictureModel currentPicture;
    /**
     * Uploaded images by type, filled by position as uploads complete; moveImagesToInvitation
     * copies the jigsaw, sign and cover entries into the invitation directory.
     */
    private UploadedImage[] jigsawImages;
    private UploadedImage[] specialFontImages;
    private UploadedImage[] signImages;
    private UploadedImage[] coverImages;
    /**
     * Types whose uploads are still outstanding; the page is saved when this list becomes empty.
     */
    private ArrayList<String> pendingUploads = new ArrayList<>(); // 待上传的不同类图片
    /**
     * Special-font models uploaded in this submit, used to pick which texts receive an image file
     * name.
     */
    private ArrayList<JigsawTextModel> uploadedSpecialFonts; // 本次上传的花字
    private int currentPictureIndex;
    private Bitmap signBitmap;
    /**
     * signCompleted makes prepareUploads capture and upload the signature; signSaved lets the
     * close button put back a block image that clearSign removed.
     */
    private boolean signCompleted; // 是否有签名，无论是编辑已创建喜帖还是制作新喜帖中
    private boolean signSaved; // 签名是否已保存过
    private TextView weddingInfoView;
    private ArrayList<SelectItem> emotionItems = new ArrayList<>(); // 表情Item
    private ArrayList<SelectItem> textItems = new ArrayList<>(); // 文字Item
    private ArrayList<SelectItem> graphicsItems = new ArrayList<>(); // 图形Item
    private ArrayList<SelectItem> templateItems = new ArrayList<>(); // 模板Item
    /**
     * Keeps showSignBoard to one board per template; choosing another template resets it so the
     * new layout can add its own board.
     */
    private boolean signBoardAdded;
    /**
     * False after the first sign board is built, so later boards copy the strokes already drawn on
     * the bottom board.
     */
    private boolean firstLayout = true;
    private Handler handler = new Handler();
    private DrawBoardView signBoard;
    private InvitationPageBlock signBlock;
    private List<InvitationSticker> stickers;
    private List<InvitationPageTemplate> pageTemplates;
    private MiniWechatInvitation miniInvitation;
    private boolean hasSpecialFontTexts;
    /**
     * Decor height minus title bar and base bar, set by the posted setup runnable; it stays 0
     * until then, and the panel scale code falls back to 0 in that case.
     */
    private int contentAvailableHeight;
    /**
     * Attendance-statistics switch state, loaded on blessing pages, toggled by the icon and sent
     * by saveBlessing.
     */
    private boolean statisticsClosed;

    /**
     * Drops any Runnable still queued on handler, such as the layout work that onCreate posts
     * through it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Loads the entities, then defers everything that needs measured view sizes to a posted
     * runnable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_jigsaw);
        ButterKnife.bind(this);
        // 页面事件监听
        setupListeners();
        // The two branches load the same fields from different sources: an invitation id plus
        // template name when editing, or a stored page otherwise.
        editingExisting = getIntent().getBooleanExtra(isCreatedKey, false);
        if (editingExisting) {
            templateType = getIntent().getStringExtra(templateTypeKey);
            invitationId = getIntent().getIntExtra(invitationIdKey, -1);
            // 根据id从数据库中读喜帖实体
            invitation = InvitationHelper.loadInvitation(invitationId);
            // Picture Uris for the editing branch; the renderer later receives them through
            // setPictureUris.
            localImageUris = (ArrayList<Uri>) getIntent().getSerializableExtra(localBitmapUriListKey);
            theme = InvitationHelper.loadTheme(invitation.getTheme());
            // Searches the theme's jigsaw templates, defaults included, for the one named
            // templateType; if none matches, pageTemplate stays null.
            for (InvitationPageTemplate pageTemplate : InvitationHelper.loadThemeWithDefaults(invitation.getTheme()).getJigsawPageTemplates()) {
                if (pageTemplate.getPageTemplate().equals(templateType)) {
                    this.pageTemplate = pageTemplate;
                    break;
                }
            }
            // page is null in this branch, so applyPageState only hides the sign button when the
            // template has no signature support.
            applyPageState(page);
            tvTitle.setText("");
        } else {
            // The page and its template come from local storage; templateType is taken from the
            // page so the back button can tell whether the template changed.
            pageId = getIntent().getIntExtra(invitationPageIdKey, 0);
            page = InvitationHelper.loadInvitationPage(pageId);
            pageTemplate = InvitationHelper.findPageTemplate(page);
            invitationId = page.getInvitationId();
            // 根据id从数据库中读喜帖实体
            invitation = InvitationHelper.loadInvitation(invitationId);
            theme = InvitationHelper.loadTheme(invitation.getTheme());
            applyPageState(page);
            templateType = page.getTemplateType();
            tvTitle.setText(PageTitles.getTitle(page.getPageType()));
        }

        // Needs theme and pageTemplate, so it has to come after both branches.
        initStickerData();
        signColor = InvitationHelper.parseSignatureColor(pageTemplate);
        // Posting to the decor view and then to the handler runs this after the first layout pass,
        // so contentLayout, the title bar and the base bar have real sizes for computeScale and
        // contentAvailableHeight.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                        // Example: a 2000 px decor view, a 150 px title bar and a 160 px base bar
                        // leave 1690 px for the page.
                        int containerHeight = getWindow().getDecorView().getHeight();
                        contentAvailableHeight = containerHeight - tileBar.getHeight() - mBaseBottomBar.getHeight();
                        jigsawView = new JigsawView(InvitationJigsawActivity.this);
                        jigsawView.setPictureSelectListener(new JigsawView.PictureSelectListener() {
                            @Override
                            public void onPictureSelect(final JigsawPictureModel pictureModel, final int requestCode) {
                                // A translationY of 0 means the sticker or template list is open;
                                // it is slid away and the page scale restored before the picture
                                // panel opens, and otherwise the panel opens at once.
                                if (llySelectBottomBar.getTranslationY() == 0) {
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llySelectBottomBar, "translationY", bottomSign.getHeight()).setDuration(500);
                                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            jigsawLayout.setPivotY(0);
                                            ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1).setDuration(500).start();
                                            ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1).setDuration(500).start();

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            onPictureSelected(pictureModel, requestCode);
                                        }
                                    });
                                    objectAnimator.start();
                                } else {
                                    onPictureSelected(pictureModel, requestCode);
                                }
                            }
                        });
                        // A tap that hits no picture refreshes the highlights, flashes the
                        // signature board if one exists and closes the picture panel.
                        jigsawView.setPictureNoSelectListener(new JigsawView.PictureNoSelectListener() {
                            @Override
                            public void onPictureNoSelect() {
                                jigsawLayout.refreshHighlight();
                                if (signBoard != null) {   //有签名板时点击照片闪烁签名板
                                    ViewUtils.flashBackground(signBoard, R.drawable.bg_light_pink_stroke_dash_pink, 1000);
                                }
                                hidePicturePanel();
                            }
                        });
                        jigsawView.setPictureCancelSelectListener(new JigsawView.PictureCancelSelectListener() {
                            @Override
                            public void onPictureCancelSelect() {
                                hidePicturePanel();
                            }
                        });

                        // Must run before the sizes below, since every size and position is
                        // multiplied by scale.
                        computeScale(pageTemplate);
                        // StickerView and JigsawLayout share the scaled background size, so
                        // sticker centre ratios and block positions refer to the same area; for
                        // example 360×640 dp at density 2 with scale 0.9 gives 648×1152 px.
                        stickerView = new StickerView(InvitationJigsawActivity.this, (int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgWidth()) * scale), (int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgHeight()) * scale));
                        jigsawLayout = new JigsawLayout(InvitationJigsawActivity.this);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgWidth()) * scale), (int) (DensityUtil.dp2px(
                                pageTemplate.getBackgroundImgHeight()) * scale));
                        layoutParams.gravity = Gravity.CENTER;
                        jigsawLayout.setLayoutParams(layoutParams);
                        contentLayout.addView(jigsawLayout);
                        stickerView.setmStickerClickListener(new StickerView.StickerClickListener() {
                            @Override
                            public void onStickerClick() {
                                jigsawView.clearSelection();
                                hidePicturePanel();
                            }
                        });
                        // The renderer calls bindSignatureBlock for the template's signature
                        // block. When editing, the empty board is shown. Otherwise a stored
                        // signature file is decoded, shown in the panel preview and placed as a
                        // block image whose click reopens the panel, and without a file the empty
                        // board is shown.
                        controller = new PageRenderer(InvitationJigsawActivity.this, jigsawView, stickerView, jigsawLayout) {
                            @Override
                            protected void bindSignatureBlock(final InvitationPageBlock block) {
                                if (block != null) {
                                    if (editingExisting) {
                                        showSignBoard(block);
                                    } else {  //非编辑模式
                                        if (page.getSignatureFileName() != null) {  //如果有签名图片
                                            String signPath = InvitationHelper.getSignatureFilePath(InvitationJigsawActivity.this, page);
                                            signBitmap = BitmapFactory.decodeFile(signPath);
                                            ivSignBottom.setImageBitmap(signBitmap);
                                            signBlock = block;
                                            showSignBoard(block);
                                            // Tapping the placed signature image opens the sign
                                            // panel and marks the signature as enabled again.
                                            addBlockImage(jigsawLayout, block, signBitmap, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showSignPanel();
                                                    controller.setSignatureEnabled(true);
                                                }
                                            });
                                        } else { // 没有签名字图片，显示签名板
                                            showSignBoard(block);
                                        }
                                    }
                                }
                            }
                        };

                        // A click on the wedding-details view opens the wedding-info screen; any
                        // other click opens the text editor with the current text and its limit.
                        controller.setTextClickListener(new PageRenderer.TextClickListener() {
                            @Override
                            public void onTextClick(View view, int sequence, JigsawTextModel textModel) {
                                boolean textView = view instanceof TextView;
                                if (textView && view == weddingInfoView) {
                                    InvitationWeddingInfoActivity.startForResult(InvitationJigsawActivity.this, invitationId, weddingInfoRequestCode);
                                } else {
                                    // For a view that is not a TextView, the stored
                                    // currentTextView and index from an earlier click are reused.
                                    if (textView) {    //非婚礼详情
                                        currentTextView = (TextView) view;
                                        currentTextIndex = sequence;
                                    }
                                    Intent intent = new Intent(InvitationJigsawActivity.this, InvitationTextEditActivity.class);
                                    intent.putExtra(currentTextKey, currentTextView.getText().toString());
                                    intent.putExtra(textLimitCountKey, textModel.getTextLimit());
                                    startActivityForResult(intent, textEditRequestCode);
                                }
                            }
                        }).setBlessingClickListener(new PageRenderer.BlessingClickListener() {
                            @Override
                            public void onBlessingClick() {
                                // The attendance dialog opens only while the statistics switch is
                                // on.
                                if (!statisticsClosed) {    //"出席统计"开启状态下点击才有对话框
                                    new AttendanceStatisticsDialog(InvitationJigsawActivity.this).show();
                                }
                            }
                        }).setInformationClickListener(new PageRenderer.InformationClickListener() {
                            @Override
                            public void onInformationClick() {
                                // Null contact fields are shown as empty strings, and each contact
                                // row is visible only when its name is non-empty.
                                String contactNameA = invitation.getContactNameA();
                                String contactNameB = invitation.getContactNameB();
                                String contactMobileA = invitation.getContactMobileA();
                                String contactMobileB = invitation.getContactMobileB();
                                new WeddingContactDialog(InvitationJigsawActivity.this)
                                        .setContactName1(contactNameA != null ? contactNameA : "")
                                        .setNumber1(contactMobileA != null ? contactMobileA : "")
                                        .setContactName2(contactNameB != null ? contactNameB : "")
                                        .setNumber2(contactMobileB != null ? contactMobileB : "")
                                        .setContact1Visible(!StringUtils.isEmpty(contactNameA))
                                        .setContact2Visible(!StringUtils.isEmpty(contactNameB))
                                        .show();
                            }
                        }).setOverlayVisible(!StringUtils.isEmpty(invitation.getContactNameA()) || !StringUtils.isEmpty(invitation.getContactNameB())).setPictureUris(localImageUris).setWeddingTextBinder(new PageRenderer.WeddingTextBinder() {
                            // The binder hands over the TextView that shows the wedding details;
                            // keeping it lets text clicks recognise it and lets onActivityResult
                            // rewrite its text.
                            @Override
                            public void bind(String textKey, TextView textView) {
                                weddingInfoView = textView;
                            }
                        });
                        // The first render; a template switch or a picture replacement renders
                        // again with the same page and scale.
                        controller.renderPage(page, pageTemplate, invitationId, scale);
                        jigsawLayout.refreshHighlight();
                        // Must follow the renderer's creation, because it shows or hides the
                        // renderer's block image.
                        setupGuestStatToggle();
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * 出席统计只在祝福页显示，开关状态取自喜帖实体
     */
    private void setupGuestStatToggle() {
        // The initial switch state is read only on blessing pages; elsewhere statisticsClosed
        // stays false.
        if (page != null && page.getPageType().equals("blessing")) {
            statisticsClosed = invitation.isCloseAttendanceStatistics();
            if (statisticsClosed) {
                imgGuestStatSelect.setImageDrawable(getResources().getDrawable(R.drawable.icon_unselect));
                controller.hideBlockImage();
            } else {
                imgGuestStatSelect.setImageDrawable(getResources().getDrawable(R.drawable.icon_selected));
                controller.showBlockImage();
            }
        }
        // 出席统计开关事件
        imgGuestStatSelect.setOnClickListener(new View.OnClickListener() {
            // Toggling changes only the icon and block image here; the value is sent to the server
            // by saveBlessing on submit.
            @Override
            public void onClick(View v) {
                statisticsClosed = !statisticsClosed;
                if (statisticsClosed) {
                    imgGuestStatSelect.setImageDrawable(getResources().getDrawable(R.drawable.icon_unselect));
                    controller.hideBlockImage();
                } else {
                    imgGuestStatSelect.setImageDrawable(getResources().getDrawable(R.drawable.icon_selected));
                    controller.showBlockImage();
                }
            }
        });
    }

    /**
     * 注册页面各种触屏事件监听
     */
    private void setupListeners() {
        // Back button: outside editing mode it closes at once only when nothing changed, and
        // otherwise asks whether to save.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 编辑已有喜帖不进入"保存修改"后退出模式
                if (!editingExisting) {
                    // Unchanged means no changed pictures, texts or stickers, no completed
                    // signature, and templateType still equal to pageTemplate's name; a template
                    // switch updates only templateType in this mode, so it counts as a change.
                    if (controller.getResultChangeBitmaps().size() == 0 && controller.getChangedTextModels().size() == 0 && !signCompleted && controller.getChangeStickerModels().size() == 0 && templateType.equals(pageTemplate.getPageTemplate())) {
                        finish();
                    } else {
                        confirmExit();
                    }
                } else {
                    // When editing an existing invitation, back closes without the save prompt.
                    finish();
                }

            }
        });
        ivSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        btnClearSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSign();
            }
        });
        ivSignClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close without completing: the bottom board goes back to its last saved state, a
                // saved signature image removed by clearSign is re-attached, and the small board
                // is re-synced from the restored strokes.
                mDrawBoardBottom.restoreState();

                if (signSaved && controller.getBlockImageView() != null) {
                    if (controller.getBlockImageView().getParent() == null) {
                        jigsawLayout.addView(controller.getBlockImageView());
                    }
                    ivSignBottom.setImageBitmap(signBitmap);
                }
                jigsawLayout.copyPathsFrom(mDrawBoardBottom);
                hideSignPanel();
            }
        });
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showSignBoard returns early once a board exists, so this mainly opens the panel.
                showSignBoard(signBlock);
                showSignPanel();
            }
        });
        ivSignComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keeps the current strokes as the state that a later close restores to.
                mDrawBoardBottom.saveState();
                // A saved signature is recorded only when the block image is attached to the
                // layout.
                if (controller.getBlockImageView() != null && controller.getBlockImageView().getParent() != null) {
                    signSaved = true;
                }
                hideSignPanel();
                // prepareUploads captures and uploads the signature only after this flag is set.
                signCompleted = true; // 每次在签名界面点击完成就置true
            }
        });
        tvCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Template mode: the list shows templateItems, and a tap switches the layout
                // instead of adding a sticker.
                composeMode = true;
                tvEditCompose.setVisibility(View.VISIBLE);
                llyEditSticker.setVisibility(View.GONE);
                setStickerItems(templateItems);
                showStickerPanel();
            }
        });
        tvSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticker mode opens on the emotion tab.
                composeMode = false;
                highlightStickerTab(tvEmotionSticker);
                llyEditSticker.setVisibility(View.VISIBLE);
                tvEditCompose.setVisibility(View.GONE);
                setStickerItems(emotionItems);
                showStickerPanel();
            }
        });
        tvEmotionSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStickerItems(emotionItems);
                highlightStickerTab(tvEmotionSticker);
            }
        });
        tvTextSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStickerItems(textItems);
                highlightStickerTab(tvTextSticker);
            }
        });
        tvGraphicsSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStickerItems(graphicsItems);
                highlightStickerTab(tvGraphicsSticker);
            }
        });
        ivCloseEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeStickerPanel();
            }
        });
        tvRotatePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPicture != null) {
                    // Adds 90 degrees per tap without wrapping, so four taps give 360; the change
                    // flag makes the picture count as edited.
                    currentPicture.setRotate(currentPicture.getRotate() + 90);
                    currentPicture.setChange(true);
                    jigsawView.refreshPicture();
                }
            }
        });
        tvtOverturnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPicture != null) {
                    // Negating scaleX mirrors the picture: 1 becomes -1 and a second tap gives 1
                    // again.
                    currentPicture.setScaleX(-currentPicture.getScaleX());
                    currentPicture.setChange(true);
                    jigsawView.refreshPicture();
                }
            }
        });
        ivClosePicBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel and clears the selection so no picture stays highlighted.
                hidePicturePanel();
                jigsawView.clearSelection();
            }
        });
        tvChangePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked Uri comes back in onActivityResult and goes to replacePicture.
                PickPhotoActivity.startSinglePick(InvitationJigsawActivity.this, false, pickPhotoRequestCode);
            }
        });
        // Sizes the sign panel once the window is laid out: its height is 80% of the window width,
        // so a 1080 px wide window gives 864 px, and it starts pushed down by that height.
        // showSignBoard divides by this panel's size, so it relies on this having run.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                int panelHeight = (int) (getWindow().getDecorView().getWidth() * 0.8);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomSign.getLayoutParams();
                layoutParams.height = panelHeight;
                bottomSign.setTranslationY(panelHeight);
                bottomSign.requestLayout();
            }
        });
    }

    /**
     * 表情、文字、图形标签点击高亮显示
     *
     * @param textView
     */
    private void highlightStickerTab(TextView textView) {
        // All three tabs are reset to grey and then the chosen one is coloured.
        tvEmotionSticker.setTextColor(Color.parseColor("#666666"));
        tvGraphicsSticker.setTextColor(Color.parseColor("#666666"));
        tvTextSticker.setTextColor(Color.parseColor("#666666"));
        textView.setTextColor(Color.parseColor("#ff7385"));
    }

    /**
     * 清除签名按钮
     */
    private void clearSign() {
        // Clears the strokes, removes the placed signature image and empties the preview;
        // disabling the signature means later submit checks no longer see it as present.
        mDrawBoardBottom.clear();
        if (controller.getBlockImageView() != null) {
            jigsawLayout.removeView(controller.getBlockImageView());
        }
        ivSignBottom.setImageBitmap(null);
        controller.setSignatureEnabled(false);
    }

    /**
     * 设置表情、文字、图形数据
     */
    private void initStickerData() {
        // Builds the three sticker lists and the template list for the bottom picker, and sets up
        // its RecyclerView.
        stickers = InvitationHelper.loadStickers();
        Map<Integer, String> stickerPathMap = InvitationHelper.buildStickerPaths(this, stickers);
        for (InvitationSticker sticker : stickers) {
            // Taken-down stickers are left out of every list.
            if (sticker.isTakenDown()) {
                continue;
            }
            int stickerId = sticker.getId();
            String stickerPath = stickerPathMap.get(stickerId);
            Uri uri = Uri.fromFile(new File(stickerPath));
            SelectItem item = new SelectItem();
            item.setId(stickerId);
            item.setUri(uri);
            String type = sticker.getType();
            // Stickers whose type is not one of the three known values appear in no tab.
            switch (type) {
                case "emotion":
                    emotionItems.add(item);
                    break;
                case "text":
                    textItems.add(item);
                    break;
                case "graphics":
                    graphicsItems.add(item);
                    break;
            }
        }

        // Only templates with the same jigsaw image count as the current one are offered, so a
        // switch keeps the number of pictures.
        pageTemplates = InvitationHelper.findTemplatesByImageCount(theme.getTheme(), pageTemplate.getJigsawImageCount());
        Map<String, Uri> pageTemplateExamples = InvitationHelper.buildTemplateExampleUris(this, theme);
        for (InvitationPageTemplate template : pageTemplates) {
            SelectItem item = new SelectItem();
            // The template's example image; templates without one get a null Uri.
            item.setUri(pageTemplateExamples.get(template.getPageTemplate()));
            templateItems.add(item);
        }
        // Horizontal list with 5 dp spacing between items; the emotion tab starts highlighted.
        rvSelectBottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSelectBottom.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(DensityUtil.dp2px(5)));
        stickerAdapter = new StickerAdapter();
        rvSelectBottom.setAdapter(stickerAdapter);
        tvEmotionSticker.setTextColor(Color.parseColor("#ff7385"));

    }

    /**
     * 计算页面布局的适应照片缩放比例
     *
     * @param pageTemplate
     */
    private void computeScale(InvitationPageTemplate pageTemplate) {
        // Uses the smaller ratio so the whole background fits. Example: content 1000×1500 px and a
        // 375×667 dp background at density 3 (1125×2001 px) give scaleX 0.889 and scaleY 0.750, so
        // scale is 0.750.
        float scaleX = (float) contentLayout.getWidth() / DensityUtil.dp2px(pageTemplate.getBackgroundImgWidth());
        float scaleY = (float) contentLayout.getHeight() / DensityUtil.dp2px(pageTemplate.getBackgroundImgHeight());
        scale = scaleX > scaleY ? scaleY : scaleX;
    }

    /**
     * 显示签名板：在拼图布局中插入一个签名画板
     * @param signBlock 签名板块对象
     */
    private void showSignBoard(InvitationPageBlock signBlock) {

        // Only one board is added until a template switch resets the flag.
        if (signBoardAdded) {   //执行过showSignBoard方法一次后置true
            return;
        }
        // Block geometry is in dp and is scaled before conversion; at scale 0.75, density 3 and a
        // width of 200 dp the board is 450 px wide.
        final int boardWidth = DensityUtil.dp2px(signBlock.getWidth() * scale);
        final int boardHeight = DensityUtil.dp2px(signBlock.getHeight() * scale);
        final int leftMargin = DensityUtil.dp2px(signBlock.getX() * scale);
        final int topMargin = DensityUtil.dp2px(signBlock.getY() * scale);
        // The board has a transparent background, so only the strokes cover the page.
        signBoard = new DrawBoardView(InvitationJigsawActivity.this, Color.parseColor("#00ffffff"));
        this.signBlock = signBlock;
        // Factors that map the large bottom board onto the small board; for example a 450×150 px
        // board and an 1080×864 px panel give 0.417 and 0.174.
        final float scaleX = (float) boardWidth / bottomSign.getWidth();
        final float scaleY = (float) boardHeight / bottomSign.getHeight();
        signBoard.setZoomEnabled(true).setSignColor(signColor).setScale(scaleX, scaleY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(boardWidth, boardHeight);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        signBoard.setLayoutParams(layoutParams);
        signBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignPanel();
            }
        });
        jigsawLayout.addView(signBoard);
        signBoardAdded = true;
        // Posted so the board has its size before it flashes and before the tip popup is placed
        // above it.
        signBoard.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.flashBackground(signBoard, R.drawable.bg_light_pink_stroke_dash_pink, 1000);
                View view = getLayoutInflater().inflate(R.layout.window_invitation_sign_tips, null);  //签名提示
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_tips);
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Shows the popup above the board, raised by the board's height plus 56 dp.
                popupWindow.showAsDropDown(signBoard, 0, -(signBoard.getHeight() + DensityUtil.dp2px(56f)));
                // The tip bounces 8 dp; five runs of 500 ms (one plus four repeats, reversing)
                // take 2.5 s, and the popup is dismissed when the animation ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", DensityUtil.dp2px(8)).setDuration(500);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(4);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        popupWindow.dismiss();
                    }
                });

                animator.start();
            }
        });

        // A board built after a template switch picks up the strokes already drawn on the bottom
        // board.
        if (!firstLayout) {
            jigsawLayout.copyPathsFrom(mDrawBoardBottom);
        }
        // Every stroke on the bottom board is mirrored onto the small board.
        mDrawBoardBottom.setDrawListener(new DrawBoardView.OnDrawnListener() {
            @Override
            public void onDrawn(DrawBoardView drawBoardView) {
                jigsawLayout.copyPathsFrom(drawBoardView);
            }
        });
        firstLayout = false;
    }

    /**
     * Adjusts the bottom bars for the page type: cover hides the base bar, information and
     * blessing swap the common bar for their own control, and jigsaw pages without signature
     * support hide the sign button; other types change nothing.
     */
    private void applyPageState(InvitationPage page) {
        if (page != null) {
            String pageType = page.getPageType();
            switch (pageType) {
                case "cover":
                    mBaseBottomBar.setVisibility(View.INVISIBLE);
                    break;
                case "information":
                    commonBottomLayout.setVisibility(View.INVISIBLE);
                    tvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationWeddingInfoActivity.startForResult(InvitationJigsawActivity.this, invitationId, weddingInfoRequestCode);
                        }
                    });
                    break;
                case "blessing":
                    commonBottomLayout.setVisibility(View.INVISIBLE);
                    llyGuestStat.setVisibility(View.VISIBLE);
                    break;
                case "jigsaw":
                    if (!pageTemplate.isSignatureSupported()) {
                        tvSign.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            // With no page (editing mode), only the template decides whether the sign button is
            // shown.
            if (pageTemplate != null) {
                if (!pageTemplate.isSignatureSupported()) {
                    tvSign.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 提交页面：无需上传图片时直接保存，否则先上传图片
     */
    private void submit() {
        // Clears the picture selection and panel first, so no selection highlight or scaled layout
        // is present when bitmaps are captured.
        jigsawView.clearSelection();
        hidePicturePanel();
        showProgress();
        // page is null in editing mode, so this branch builds a new page with id 0 for the add
        // request.
        if (page == null) { // 添加页面的情况

            miniPage = new MiniWechatInvitationPage();
            miniPage.setId(0);
            miniPage.setInvitationId(invitationId);
            miniPage.setTemplateType(templateType);
            // With no jigsaw pictures, no enabled signature, no special fonts and no cover bitmap
            // there is nothing to upload, so texts and stickers are filled in and the page is
            // added directly.
            if (pageTemplate.getJigsawImageCount() == 0 && !controller.isSignatureEnabled() && !controller.isSpecialFontUsed() && controller.getCoverBitmap() == null) { // 当前的模板没有签名或者其他需要上传的图片时
                fillTexts();
                fillStickers();
                savePage();
            } else {
                prepareUploads();
            }
        } else { // 编辑已有的页面
            // The page type picks the save route; blessing pages skip images entirely.
            String pageType = page.getPageType();

            switch (pageType) {
                // The blessing page sends its attendance setting right away. saveBlessing finishes
                // the activity on success; no page save follows.
                case "blessing": // 保存出席统计设置
                    saveBlessing();
                    return;
                case "cover": // 创建封面页
                    // miniInvitation is created here only for cover pages; the cover branches of
                    // onImageUploaded and saveCover write into it.
                    miniInvitation = new MiniWechatInvitation();
                    break;
            }

            miniPage = new MiniWechatInvitationPage();
            miniPage.setId(page.getId());
            miniPage.setInvitationId(page.getInvitationId());
            miniPage.setTemplateType(templateType);
            // Any of these conditions goes through the upload path; a template with signature
            // support alone is enough, even when nothing changed.
            if (page.getPageType().equals("cover") || controller.isSignatureEnabled() || controller.isSpecialFontUsed() || controller.getResultChangeBitmaps().size() != 0 || pageTemplate.isSignatureSupported()) { // 如果有封面图、签名、花字或者手绘签名的情况
                prepareUploads();
            } else {
                fillTexts();
                fillStickers();
                saveByPageType();
            }
        }
    }

    /**
     * 填充上传服务器所用的文字（带顺序）
     */
    private void fillTexts() {
        // Produces one entry per non-wedding text model, in list order; a null model yields an
        // empty entry so later positions keep their place.
        ArrayList<JigsawTextModel> textModels = controller.getNonWeddingTextModels();
        int textSize = textModels.size();
        ArrayList<MiniWechatInvitationJigsawText> miniTexts = new ArrayList<>();
        for (int i = 0; i < textSize; i++) {
            JigsawTextModel jigsawTextModel = textModels.get(i);
            MiniWechatInvitationJigsawText miniTextModel = new MiniWechatInvitationJigsawText();
            if (jigsawTextModel != null) {
                miniTextModel.setId(jigsawTextModel.getId());
                miniTextModel.setContent(jigsawTextModel.getTextView().getText().toString());
                miniTextModel.setSequence(jigsawTextModel.getSequence());
            }
            miniTexts.add(miniTextModel);
        }
        // Texts are set only when there is at least one, so saveCover can treat null texts as
        // nothing to send.
        if (textModels.size() > 0) {
            miniPage.setTexts(miniTexts);
        }
    }

    /**
     * 上传前的准备工作：
     * 列出待上传图片类型
     * 封面页用当前编辑页面的View截屏得到预览图片
     * 截取签名板得到签名的图片Bitmap
     * 将各类图片收集成List后上传
     */
    private void prepareUploads() {
        // Resets the per-submit upload state before the new batches start.
        pendingUploads.clear();
        uploadedCount = 0;
        specialFontUploadedCount = 0;
        ArrayList<Bitmap> jigsawImages = new ArrayList<>();
        ArrayList<JigsawTextModel> specialFonts;
        ArrayList<Bitmap> signImages;
        ArrayList<Bitmap> coverBitmaps = new ArrayList<>();
        // Editing sends every picture and special font; otherwise only the changed ones are
        // collected.
        if (editingExisting) {
            jigsawPictures = controller.getResultBitmapIds();
            specialFonts = controller.getSpecialFontModels();
            signImages = new ArrayList<>();

        } else {    //非编辑模式
            jigsawPictures = controller.getResultChangeBitmaps();
            specialFonts = controller.getChangedSpecialFontModels();
            signImages = new ArrayList<>();
            // A cover page also sends a preview: the whole layout captured at twice the template
            // size.
            if (page.getPageType().equals("cover")) {
                Bitmap bitmap = ViewUtils.captureScaledBitmap(jigsawLayout, pageTemplate.getBackgroundImgWidth() * 2, pageTemplate.getBackgroundImgHeight() * 2);
                coverBitmaps.add(bitmap);
            }
        }
        // Stored so onImageUploaded can match uploaded font images to their text models.
        uploadedSpecialFonts = specialFonts;
        // 有画签字且要保存的画板
        if (signCompleted && signBoard != null && signBlock != null) { //有签名且有签名板的情况下
            int currentDrawColor = mDrawBoardBottom.getmCurrentPathAndPaints().getPaint().getColor();
            mDrawBoardBottom.getmCurrentPathAndPaints().setColor(signColor);
            mDrawBoardBottom.invalidate();
            Bitmap bitmap = ViewUtils.captureScaledBitmap(mLayoutSignBottom, mLayoutSignBottom.getWidth() * 2, mLayoutSignBottom.getHeight() * 2); //裁切签名board部分
            mDrawBoardBottom.getmCurrentPathAndPaints().setColor(currentDrawColor);
            mDrawBoardBottom.invalidate();
            // The type tag is registered only for a non-null capture, while the capture is added
            // to signImages either way.
            if (bitmap != null) {   //签名board不为空
                pendingUploads.add(signImgType);
            }
            signImages.add(bitmap); //保存签名的图到signImages集合中
        }
        // Every type tag is registered before any upload starts; the completions arrive later
        // through callbacks, so pendingUploads can only empty after all batches finish.
        if (jigsawPictures != null && jigsawPictures.size() > 0) { //保存拼图页图片到jigsawImages集合
            for (JigsawView.ResultBitmap bitmapModel : jigsawPictures) {

                Bitmap bitmap = bitmapModel.getBitmap();
                jigsawImages.add(bitmap);
            }
            pendingUploads.add(jigsawImageType);
        }
        if (specialFonts != null && specialFonts.size() > 0) { //花字
            pendingUploads.add(specialFontImgType);
        }
        if (coverBitmaps.size() > 0) {
            pendingUploads.add(coverPageImgType);
        }
        // Each batch asks for its own tokens and uploads independently; batches may finish in any
        // order.
        if (jigsawPictures != null && jigsawPictures.size() > 0) {
            uploadBitmaps(jigsawImages, jpgExt, jigsawImageType);
        }

        if (specialFonts != null && specialFonts.size() > 0) { // 存在花字的情况下
            ArrayList<Bitmap> specialFontImages = new ArrayList<>();
            for (JigsawTextModel jigsawTextModel : specialFonts) { //遍历花字
                specialFontImages.add(jigsawTextModel.getSpecialFontBitmap());
            }
            uploadBitmaps(specialFontImages, pngExt, specialFontImgType);
        }
        if (signImages.size() > 0) {
            uploadBitmaps(signImages, pngExt, signImgType);
        }
        if (coverBitmaps.size() > 0) {
            uploadBitmaps(coverBitmaps, jpgExt, coverPageImgType);
        }
        // If nothing was collected, no callback would ever save the page, so it is saved here
        // directly: updated when a page exists, added otherwise.
        if (jigsawPictures.size() == 0 && specialFonts.size() == 0 && signImages.size() == 0 && coverBitmaps.size() == 0) {
            fillTexts();
            fillStickers();
            if (page != null) { // 编辑已有页面的情况
                saveJigsawPage();
            } else { // 创建页面至页面列表末尾
                savePage();
            }
        }

    }

    /**
     * 通过七牛的接口上传图片的bitmap
     * 首先是通过请求标识申请七牛token
     *
     * @param bitmaps   待上传的bitmap的集合
     * @param extension 后缀
     * @param type      上传的场景
     */
    private void uploadBitmaps(final List<Bitmap> bitmaps, final String extension, final String type) {
        // Requests one upload token per bitmap; the extension and count are passed so the server
        // can name the files.
        Map<String, String> params = new HashMap<>();
        final int count = bitmaps.size(); // 图片的个数
        params.put("ext", extension);
        params.put("count", String.valueOf(count));
        HttpClient.getInstance().get(ApiUrls.wechatInvitationTokenAltUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) { //调用httpclient
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> list) {
                // The token list is indexed per bitmap, so it is expected to hold at least count
                // entries.
                boolean isPng = extension.equals(pngExt); //bitmap保存成png还是jpg
                // 获取到上传所需的token
                uploadBitmapsWithTokens(bitmaps, list, isPng, type);
            }
        });
    }

    /*
     *有了token后调用七牛sdk上传每张照片
     */
    private void uploadBitmapsWithTokens(final List<Bitmap> bitmaps, List<CommonImageTokenModel> tokenModels, Boolean isPng, final String type) {
        // A fresh result array per type, sized to the batch, so positions from the callbacks index
        // directly into it.
        switch (type) {
            case jigsawImageType: //拼图页
                jigsawImages = new UploadedImage[bitmaps.size()];
                break;
            case specialFontImgType: //花字
                specialFontImages = new UploadedImage[bitmaps.size()];
                break;
            case coverPageImgType: //封面图片
                coverImages = new UploadedImage[bitmaps.size()];
                break;
            case signImgType: //签名
                signImages = new UploadedImage[bitmaps.size()];
                break;
        }
        // Each bitmap is written to a local file and uploaded under the token's file name; the key
        // returned by the upload becomes the stored file name.
        for (int i = 0; i < bitmaps.size(); i++) {
            CommonImageTokenModel imageTokenModel = tokenModels.get(i);
            final Uri uri = ImageUtil.saveBitmapToFile(InvitationJigsawActivity.this, bitmaps.get(i), isPng);

            // Captured for the callback, since completions can arrive in any order and must land
            // at their own index.
            final int position = i;
            // 上传图片
            UploadManager uploadManager = new UploadManager();

            uploadManager.put(uri.getPath(), imageTokenModel.fileName, imageTokenModel.token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // On failure the error is shown and the type stays in pendingUploads, so the
                    // page is not saved.
                    if (info.isOK()) {
                        onImageUploaded(bitmaps.size(), position, uri, key, type);
                    } else {
                        showNetworkError();
                    }
                }
            }, null);
        }

    }

    /**
     * 图片上传成功的回调
     * 对上传的图片进行管理
     * @param count
     * @param position
     * @param uri, 在本地的位置
     * @param keyName 七牛上的keyName
     * @param type
     */
    private void onImageUploaded(int count, int position, Uri uri, String keyName, String type) {
        // Records each finished upload and builds the request part for its type once the whole
        // batch is done; the last type to finish triggers the save.
        switch (type) {
            case jigsawImageType: // 拼图
                // The batch is complete when the counter reaches the batch size; for a batch of 3
                // the third callback, whichever position it is, builds the list.
                uploadedCount++;
                jigsawImages[position] = new UploadedImage(uri, keyName);
                if (uploadedCount == count) {
                    // On a cover page the jigsaw upload is not sent as page images; the key of the
                    // upload that completes last becomes the invitation's cover file name.
                    if (page != null && page.getPageType().equals("cover")) {
                        miniInvitation.setCoverImgFileName(keyName); //封面页
                    } else { //内页
                        ArrayList<MiniWechatInvitationJigsawImage> miniImages = new ArrayList<>();
                        for (int i = 0, size = jigsawImages.length; i < size; i++) {
                            MiniWechatInvitationJigsawImage miniJigsawImage = new MiniWechatInvitationJigsawImage();
                            if (jigsawImages[i] != null) {
                                miniJigsawImage.setFileName(jigsawImages[i].getFileName());
                            }
                            miniJigsawImage.setSequence(i);
                            // Image ids come from jigsawPictures by the same index, so both lists
                            // must keep the order they were uploaded in.
                            miniJigsawImage.setId(jigsawPictures.get(i).getId());
                            miniImages.add(miniJigsawImage);
                        }
                        if (miniImages.size() > 0) miniPage.setImages(miniImages);
                    }
                    // Removing the tag marks this type as finished for the check below.
                    pendingUploads.remove(jigsawImageType);
                }
                break;
            case specialFontImgType: //花字
                specialFontUploadedCount++;
                specialFontImages[position] = new UploadedImage(uri, keyName);
                if (specialFontUploadedCount == count) {
                    ArrayList<MiniWechatInvitationJigsawText> miniTexts = new ArrayList<>();
                    // All non-wedding texts are rebuilt here, not only the special-font ones, so
                    // the page carries the full text list.
                    int i = 0;
                    for (JigsawTextModel jigsawTextModel : controller.getNonWeddingTextModels()) {
                        if (jigsawTextModel.isSpecialFont() && uploadedSpecialFonts.contains(jigsawTextModel)) {
                            MiniWechatInvitationJigsawText miniText = new MiniWechatInvitationJigsawText();
                            miniText.setId(jigsawTextModel.getId());
                            // Special-font images are taken in the same order as the uploaded
                            // special-font list, so that order must match the iteration order
                            // of getNonWeddingTextModels filtered to the uploaded ones.
                            miniText.setImgFileName4SpecialFont(specialFontImages[i++].getFileName());
                            miniText.setContent(jigsawTextModel.getTextView().getText().toString());
                            miniText.setSequence(jigsawTextModel.getSequence());
                            miniTexts.add(miniText);
                        } else {
                            MiniWechatInvitationJigsawText miniText = new MiniWechatInvitationJigsawText();
                            miniText.setId(jigsawTextModel.getId());
                            miniText.setContent(jigsawTextModel.getTextView().getText().toString());
                            miniText.setSequence(jigsawTextModel.getSequence());
                            miniTexts.add(miniText);
                        }
                    }
                    if (miniTexts.size() > 0) {
                        miniPage.setTexts(miniTexts);
                        // Stops fillTexts below from replacing the list that holds the
                        // special-font file names.
                        hasSpecialFontTexts = true;
                    }
                    pendingUploads.remove(specialFontImgType);
                }
                break;
            // The cover preview is a single image, so the first completion finishes the type.
            case coverPageImgType:  //封面内页
                coverImages[position] = new UploadedImage(uri, keyName);
                miniInvitation.setImgFileName4CoverPage(keyName);
                pendingUploads.remove(coverPageImgType);
                break;
            // The signature file name goes on the page itself.
            case signImgType: //签名
                signImages[position] = new UploadedImage(uri, keyName);
                miniPage.setSignatureFileName(keyName);
                pendingUploads.remove(signImgType);
                break;
        }
        // Both routes fill texts (unless special fonts already did), then stickers, then save; a
        // new page is added and an existing one is saved by type.
        if (pendingUploads.size() == 0) { //所有待上传事项上传完毕，提交请求
            if (page == null) { // 添加页面
                if (!hasSpecialFontTexts)
                    fillTexts(); // 如果没有花字所需的文字，则填充所要替换的文字
                fillStickers(); // 填充所要替换的贴纸
                savePage(); // 添加页面至页面列表
            } else { // 编辑页面
                if (!hasSpecialFontTexts)
                    fillTexts(); // 如果没有花字所需的文字，则填充所要替换的文字
                fillStickers(); // 填充所要替换的贴纸
                saveByPageType();
            }
        }
    }

    /**
     * Picks the save request for an existing page from its type; types without a case send
     * nothing.
     */
    private void saveByPageType() {
        String pageType = page.getPageType();
        switch (pageType) {
            case "cover": // 编辑封面页
                saveCover();
                break;
            case "information": // 编辑信息页
                saveJigsawPage();
                break;
            case "blessing": //出席统计
                saveBlessing();
                break;
            // Jigsaw pages rebuild the sticker list before saving; the result is the same list
            // fillStickers just produced.
            case "jigsaw":
                fillStickers(); // 填充所要替换的贴纸
                saveJigsawPage();
                break;
        }
    }

    /**
     * 保存是否关闭出席统计
     */
    private void saveBlessing() {
        // Sends only the attendance switch, and on success stores it in the local invitation and
        // closes with the page id.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("closeAttendanceStatistics", statisticsClosed);
        HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationCloseAttendanceStatsAltUrl, invitationId), null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // A false reply hides the progress and shows the error; the activity stays open.
                if (aBoolean) {

                    // The local invitation is updated only after the server reports success.
                    invitation.setCloseAttendanceStatistics(statisticsClosed);
                    InvitationHelper.saveInvitation(invitation); //更新invitation对象
                    hideProgress();
                    CustomToast.show(InvitationJigsawActivity.this, "上传成功");
                    Intent intent = new Intent();
                    intent.putExtra("pageId", pageId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showNetworkError();
                }
            }
        });
    }

    /**
     * 保存封面页
     */
    private void saveCover() {
        // With no images, texts or cover-page preview there is nothing to send, so the activity
        // closes.
        if (miniPage.getImages() == null && miniPage.getTexts() == null && miniInvitation.getImgFileName4CoverPage() == null) {
            hideProgress();
            finish();
            return;
        }
        // Without a new cover image the stored name is reused: the part after the first "com/", so
        // a stored value of the form prefixcom/img/1.jpg is sent as img/1.jpg.
        if (miniInvitation.getCoverImgFileName() == null && !TextUtils.isEmpty(invitation.getCoverImgFileName()) && invitation.getCoverImgFileName().contains("com/")) {
            miniInvitation.setCoverImgFileName(invitation.getCoverImgFileName().split("com/")[1]);
        }
        // The cover page is sent inside the invitation request as its only page.
        miniPage.setPageType("cover");
        miniPage.setTemplateType(templateType);
        ArrayList<MiniWechatInvitationPage> pages = new ArrayList<>();
        pages.add(miniPage);
        miniInvitation.setPages(pages);
        HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationCoverPageUrl, invitationId), miniInvitation, null, new JsonCallback<Invitation>(Invitation.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(Invitation newInvitation) {
                applyCoverInvitation(newInvitation);
            }
        });
    }

    /**
     * 将服务器返回的invitation保存更新到本地数据库
     *
     * @param newInvitation 服务器返回的invitation
     */
    private void applyCoverInvitation(Invitation newInvitation) {
        // Copies the returned cover names into the local invitation, then replaces its cover page
        // with the edited page and saves it.
        if (newInvitation.getCoverImgFileName() != null)
            invitation.setCoverImgFileName(newInvitation.getCoverImgFileName());
        if (newInvitation.getImgFileName4CoverPage() != null)
            invitation.setImgFileName4CoverPage(newInvitation.getImgFileName4CoverPage());
        List<InvitationPage> pages = invitation.getPages();
        // The response's first page is treated as the cover page.
        InvitationPage coverPage = newInvitation.getPages().get(0);
        // Removes the first local page of the same type; the break stops the loop right after the
        // removal.
        for (InvitationPage p : pages) {
            if (coverPage.getPageType() != null && p.getPageType().equals(coverPage.getPageType())) {
                pages.remove(p);
                break;
            }
        }

        // Returned images replace the local entries with the same id, so new file names reach the
        // stored page.
        List<InvitationJigsawImage> coverImages = coverPage.getImages();
        if (coverImages != null) {
            // 更新图片filename
            for (InvitationJigsawImage image : coverImages) {
                int id = image.getId();
                List<InvitationJigsawImage> oldImages = page.getImages();
                for (int i = 0; i < oldImages.size(); i++) {
                    if (oldImages.get(i).getId() == id) {
                        oldImages.set(i, image);
                    }
                }
            }

        }
        // 更新文字
        List<InvitationJigsawText> texts = coverPage.getTexts();
        // Returned texts replace the local list entirely.
        if (texts != null) {
            page.getTexts().clear();
            page.getTexts().addAll(texts);
        }

        // The edited page goes back in at the front.
        pages.add(0, page);
        invitation.setPages(pages);
        InvitationHelper.saveInvitation(invitation); //更新invitation对象

        // Moves the uploaded files into the invitation directory before closing.
        moveImagesToInvitation();
        hideProgress();
        CustomToast.show(InvitationJigsawActivity.this, "上传成功");
        Intent intent = new Intent();
        intent.putExtra("pageId", page.getId());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 保存拼图页
     */
    private void saveJigsawPage() {
        // 未编辑，不需要保存
        if (controller.getChangeStickerModels().size() == 0 && miniPage.getSignatureFileName() == null && controller.getResultChangeBitmaps().size() == 0 && controller.getChangedTextModels().size() == 0 && pageTemplate.getPageTemplate().equals(templateType)) {
            hideProgress();
            finish();
            return;
        }
        // Update request; on success the returned page is stored locally and the activity closes.
        HttpClient.getInstance().post(ApiUrls.wechatInvitationPageUpdateUrl, miniPage, null, new JsonCallback<InvitationPage>(InvitationPage.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(InvitationPage newInvitationPage) {
                finishWithPage(newInvitationPage);
            }
        });

    }

    /**
     * 页面保存成功后更新本地数据并退出
     *
     * @param newInvitationPage
     */
    private void finishWithPage(InvitationPage newInvitationPage) {
        // Stores the returned page, moves the uploaded files, and closes with OK.
        InvitationHelper.saveInvitationPage(invitationId, newInvitationPage); //更新page对象
        moveImagesToInvitation();
        hideProgress();
        CustomToast.show(InvitationJigsawActivity.this, "上传成功");
        Intent intent = new Intent();
        // After an add (editing mode) the caller gets the new page id from the server; otherwise
        // the id this activity was opened with.
        intent.putExtra("pageId", editingExisting ? newInvitationPage.getId() : pageId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 添加页面
     */
    private void savePage() {
        // Add request used when no page exists yet; the server's reply goes through the same
        // finish path as an update.
        HttpClient.getInstance().post(ApiUrls.wechatInvitationPageAddUrl, miniPage, null, new JsonCallback<InvitationPage>(InvitationPage.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(InvitationPage newInvitationPage) {
                finishWithPage(newInvitationPage);
            }
        });
    }


    /**
     * 将已上传的拼图、签名、封面图片移到喜帖的本地图片目录
     */
    private void moveImagesToInvitation() {
        // Only jigsaw, sign and cover uploads are moved; special-font images stay where they were
        // written.
        if (jigsawImages != null) {
            for (int i = 0; i < jigsawImages.length; i++) {
                moveImage(jigsawImages[i]);
            }
        }

        if (signImages != null) {
            for (int i = 0; i < signImages.length; i++) {
                moveImage(signImages[i]);
            }
        }

        if (coverImages != null) {
            for (int j = 0; j < coverImages.length; j++) {
                moveImage(coverImages[j]);
            }
        }
    }

    /**
     * 保存到本地文件
     *
     * @param image
     */
    private void moveImage(UploadedImage image) {
        // Copies the uploaded local file into the invitation's image directory under its uploaded
        // file name and deletes the original.
        Uri localUri = image.getUri();
        String filePath = FileUtil.getPathFromUri(this, localUri);
        String fileName = image.getFileName();
        String destPath = InvitationPaths.getImageDir(this, invitationId) + File.separator + fileName;
        File srcFile = new File(filePath);
        File destFile = new File(destPath);
        // The source is deleted only after the copy returns; when copying throws, the source stays
        // and only the stack trace is printed.
        try {
            FileUtil.copyFile(srcFile, destFile); // 保存到本地文件
            srcFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path: hides the progress and shows a retry message; the activity stays open.
     */
    private void showNetworkError() {
        hideProgress();
        CustomToast.show(InvitationJigsawActivity.this, "网络出错，请重试");
    }

    /**
     * 填充Sticker
     */
    private void fillStickers() {
        // Editing sends every sticker; otherwise only changed ones, deleted ones included with
        // their deleted flag.
        ArrayList<MiniWechatInvitationPageSticker> miniStickers = new ArrayList<>();
        List<JigsawStickerModel> stickers = editingExisting ? controller.getResultStickerModels() : controller.getChangeStickerModels();
        for (JigsawStickerModel sticker : stickers) {
            MiniWechatInvitationPageSticker miniSticker = new MiniWechatInvitationPageSticker();
            miniSticker.setId(sticker.getId());
            miniSticker.setStickerId(sticker.getStickerId());
            // The rotation is truncated to an int, so 45.7 degrees is sent as 45; the centre
            // values are ratios of the sticker view size.
            miniSticker.setScaleFactor(sticker.getAbsoluteScale());
            miniSticker.setRotate((int) sticker.getResultDegree());
            miniSticker.setCenterX(sticker.getCenterXRatio());
            miniSticker.setCenterY(sticker.getCenterYRatio());
            miniSticker.setDeleted(sticker.isDelete());
            miniStickers.add(miniSticker);
        }
        miniPage.setStickers(miniStickers);
    }

    /**
     * 设置表情、文字、图形、模板-RecyclerView的子布局
     *
     * @param items item
     */
    private void setStickerItems(ArrayList<SelectItem> items) {
        // Replaces the list contents rather than the list object, so the adapter keeps reading the
        // same displayItems list.
        displayItems.clear();
        displayItems.addAll(items);
        stickerAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case textEditRequestCode:
                    // The returned text is shown at once, and the model is marked changed so it
                    // counts as edited and is submitted.
                    final String newText = data.getStringExtra(InvitationTextEditActivity.extraKey);
                    currentTextView.setText(newText);
                    JigsawTextModel textModel = controller.getNonWeddingTextModels().get(currentTextIndex);
                    textModel.setChange(true); // 改变过textModel实体的内容
                    // An existing page also gets the text written into its stored text list at
                    // currentTextIndex.
                    if (page != null) {
                        if (page.getTexts() != null) {
                            if (page.getTexts().size() > currentTextIndex) {
                                InvitationJigsawText text = page.getTexts().get(currentTextIndex);
                                text.setContent(newText);
                            } else {
                                InvitationJigsawText text = new InvitationJigsawText();
                                text.setContent(newText);
                                // Pads the list up to the index; for example with 1 stored text
                                // and index 3, empty texts are added at 1 and 2 and the new text
                                // at 3.
                                for (int i = page.getTexts().size(); i < currentTextIndex + 1; i++) {
                                    if (i < currentTextIndex) {
                                        page.getTexts().add(new InvitationJigsawText());
                                    } else {
                                        page.getTexts().add(text);
                                    }
                                }
                            }
                        }
                    } else {
                        // With no page, the text is saved as the default of the editText block
                        // with the same sequence, so later renders of the template show it.
                        for (InvitationPageBlock block : pageTemplate.getBlocks()) {  //"添加页面"过程中，修改textBlock的默认值
                            if (block.getClickedAction().equals("editText")) {
                                if (block.getSequence() == currentTextIndex) {
                                    block.setDefaultText(newText);
                                }
                            }
                        }
                    }
                    break;
                case pickPhotoRequestCode:
                    // The picked photo replaces the current picture.
                    Uri pickedUri = data.getData();
                    replacePicture(pickedUri);
                    break;
                case weddingInfoRequestCode:
                    StringBuilder builder = new StringBuilder();
                    // Reloads the invitation that the wedding-info screen edited, then rebuilds
                    // the details text; a missing time is left out and a missing hotel becomes
                    // empty.
                    invitation = InvitationHelper.loadInvitation(invitationId);
                    String time = null;
                    if (invitation.getWeddingTime() != null) {
                        time = DateUtils.format(invitation.getWeddingTime().getTime(), "yyyy年MM月dd日HH:mm");
                    }
                    builder.append(invitation.getBridegroom()).append("和").append(invitation.getBride()).append("\n").append("谨定于\n")
                            .append((time != null ? time + "\n" : ""))
                            .append("于").append((!StringUtils.isEmpty(invitation.getHotel()) ? invitation.getHotel() : ""));
                    if (weddingInfoView != null) {  //通过这个对象来设置它的text
                        weddingInfoView.setText(builder);
                    }
                    // The contact block image is shown only when at least one contact name is set.
                    if (StringUtils.isEmpty(invitation.getContactNameA()) && StringUtils.isEmpty(invitation.getContactNameB())) {    //设置电话bar的可见状态
                        controller.hideBlockImage();
                    } else {
                        controller.showBlockImage();
                    }
                    // Sets OK right away, so the caller refreshes even if the user leaves without
                    // saving.
                    Intent intent = new Intent();
                    intent.putExtra("pageId", pageId);
                    setResult(RESULT_OK, intent);
                    break;

            }
        }
    }

    /**
     * 替换block或照片（编辑过程）
     *
     * @param pickedUri
     */
    private void replacePicture(Uri pickedUri) {
        // Editing mode swaps the Uri at the selected index and re-renders; the re-render creates
        // new picture models, so currentPicture is looked up again.
        if (editingExisting) { //编辑模式
            localImageUris.remove(currentPictureIndex);
            localImageUris.add(currentPictureIndex, pickedUri);
            controller.renderPage(page, pageTemplate, invitationId, scale); // 重新渲染页面
            currentPicture = controller.getPictureModels().get(currentPictureIndex);
        } else {     //非编辑模式
            // On a cover page the renderer keeps the cover Uri, and after re-rendering the cover
            // picture becomes current.
            if (page.getPageType().equals("cover")) { //封面页
                controller.setCoverUri(pickedUri);  //替换照片
                controller.renderPage(page, pageTemplate, invitationId, scale); // 重新渲染页面
                List<JigsawPictureModel> pictures = controller.getPictureModels();
                for (JigsawPictureModel pictureModel : pictures) {
                    if (pictureModel.isCoverImage()) {
                        currentPicture = pictureModel;
                    }
                }
            } else { //拼图页
                // The picture's sequence indexes the page's image list; the "_uri" prefix stores
                // the file name as a local Uri string.
                int sequence = currentPicture.getSequence();    //确定替换照片的index
                InvitationJigsawImage image = page.getImages().get(sequence);
                image.setFileName("_uri" + pickedUri.toString()); //本地uri形式
                // Telling the renderer the sequence before rendering keeps that picture selected
                // in the new layout.
                controller.setSelectedSequence(sequence);  //select index确定
                controller.renderPage(page, pageTemplate, invitationId, scale); // 重新渲染页面
                List<JigsawPictureModel> pictures = controller.getPictureModels();
                for (JigsawPictureModel pictureModel : pictures) {
                    if (pictureModel.getSequence() == sequence) {
                        currentPicture = pictureModel;
                    }
                }
            }
        }
    }

    private void showSignPanel() {
        // 底部栏下移动画
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mBaseBottomBar, "translationY", 0, mBaseBottomBar.getHeight()).setDuration(200);
        // After the base bar has slid down, the sign panel slides up and the page moves up by the
        // panel height minus the bar height, e.g. 864 - 160 = 704 px; the page cannot be edited
        // while signing.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 签名面板
                ObjectAnimator.ofFloat(bottomSign, "translationY", bottomSign.getHeight(), 0).setDuration(500).start();
                ObjectAnimator.ofFloat(contentLayout, "translationY", -(bottomSign.getHeight() - mBaseBottomBar.getHeight())).setDuration(500).start();
                jigsawLayout.setEditableState(false); //签名时拼图布局不可编辑
            }
        });
        animator.start();
    }

    private void showStickerPanel() {
        // 底部栏下移动画
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mBaseBottomBar, "translationY", 0, mBaseBottomBar.getHeight()).setDuration(200);
        // After the base bar is down, the list slides up and the page shrinks from its top centre
        // so it fits above the list.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 选择栏上移
                ObjectAnimator.ofFloat(llySelectBottomBar, "translationY", llySelectBottomBar.getHeight(), 0).setDuration(500).start();
                // 页面布局缩放
                float scale;
                // Factor = (available - list height) / (available - base bar height); 1690 px
                // available, a 400 px list and a 160 px bar give 1290 / 1530 ≈ 0.84.
                if (contentAvailableHeight != 0) {
                    scale = (float) (contentAvailableHeight - llySelectBottomBar.getHeight()) / (contentAvailableHeight - mBaseBottomBar.getHeight());
                } else {
                    scale = 0;
                }
                jigsawLayout.setPivotY(0);
                jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
                ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1, scale).setDuration(500).start();
                ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1, scale).setDuration(500).start();
            }
        });
        animator.start();
    }

    private void closeStickerPanel() {
        // Hides the tab rows, slides the list down by the sign panel height, brings the base bar
        // back once it is gone, and returns the page to full size.
        tvEditCompose.setVisibility(View.GONE);
        llyEditSticker.setVisibility(View.GONE);
        // 选择栏下移
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llySelectBottomBar, "translationY", bottomSign.getHeight()).setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                restoreBaseBar();
            }
        });
        objectAnimator.start();  //收起选择栏
        // 页面布局恢复
        jigsawLayout.setPivotY(0);
        jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
        ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1).setDuration(500).start();
        ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1).setDuration(500).start();
    }

    private void hideSignPanel() {
        // Slides the sign panel away and moves the page back; editing is re-enabled and the base
        // bar restored when the slide ends.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomSign, "translationY", bottomSign.getHeight()).setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                restoreBaseBar();
                jigsawLayout.setEditableState(true); //恢复jigsawLayout的可编辑状态
            }
        });
        objectAnimator.start();
        ObjectAnimator.ofFloat(contentLayout, "translationY", 0).setDuration(500).start();
    }

    /**
     * 触屏选中图片时的底部bar、页面布局缩放效果
     *
     * @param pictureModel
     */
    private void onPictureSelected(JigsawPictureModel pictureModel, int sequence) {
        // Records the selection and opens the picture bar only if it is hidden; the base bar is
        // slid away first unless it already is.
        currentPicture = pictureModel;
        currentPictureIndex = sequence;
        if (editPicBottomBar.getTranslationY() != 0) { // 如果图片编辑底部栏还是在底下的情况
            if (mBaseBottomBar.getTranslationY() != mBaseBottomBar.getHeight()) {
                final ObjectAnimator animator = ObjectAnimator.ofFloat(mBaseBottomBar, "translationY", 0, mBaseBottomBar.getHeight()).setDuration(200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        InvitationJigsawActivity.this.showPicturePanel();
                    }
                });
                animator.start();
            } else {
                showPicturePanel();
            }
        }
    }

    /**
     * 显示照片编辑下方工具bar
     */
    private void showPicturePanel() {
        // 照片编辑栏上移
        ObjectAnimator.ofFloat(editPicBottomBar, "translationY", 0).setDuration(200).start();
        // Same fit as for the sticker list, using the picture bar's height: 1690 px available, a
        // 300 px bar and a 160 px base bar give 1390 / 1530 ≈ 0.91.
        float scale;
        if (contentAvailableHeight != 0) {
            scale = (float) (contentAvailableHeight - editPicBottomBar.getHeight()) / (contentAvailableHeight - mBaseBottomBar.getHeight());
        } else {
            scale = 0;
        }
        jigsawLayout.setPivotY(0);
        jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
        ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1, scale).setDuration(500).start();
        ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1, scale).setDuration(500).start();
    }

    /**
     * 隐藏照片编辑下方的工具栏，恢复底部栏、页面布局
     */
    private void hidePicturePanel() {
        // Acts only while the picture bar is showing, so repeated calls do nothing.
        if (editPicBottomBar.getTranslationY() == 0) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(editPicBottomBar, "translationY", 0, editPicBottomBar.getHeight()).setDuration(200);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    restoreBaseBar();
                }
            });
            objectAnimator.start();
            jigsawLayout.setPivotY(0);
            jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
            ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1).setDuration(500).start();
            ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1).setDuration(500).start();
        }
    }

    private void restoreBaseBar() {
        // Slides the base bar back only when it is fully hidden, so a bar still moving is left
        // alone.
        if (mBaseBottomBar.getTranslationY() == mBaseBottomBar.getHeight()) {
            ObjectAnimator.ofFloat(mBaseBottomBar, "translationY", 0).setDuration(200).start();
        }
    }

    /**
     * 是否保存此时编辑的结构
     */
    private void confirmExit() {
        // Save runs the normal submit; "don't save" closes without changes.
        CommonDialog dialog = new CommonDialog(this).setTitle("是否保存修改").setMessage("你修改了喜帖内容，是否保存后退出").setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }


    /**
     * A single adapter serves the sticker lists and the template list; composeMode decides what a
     * tap does.
     */
    private class StickerAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public ItemViewHolder inflateItem(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(InvitationJigsawActivity.this).inflate(R.layout.item_jigsaw_rc_bottom, parent, false);
            return new ItemViewHolder(v);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            // In template mode the template in use is outlined.
            if (composeMode && pageTemplates.get(position).getPageTemplate().equals(templateType)) {
                holder.imageView.setBackground(getResources().getDrawable(R.drawable.bg_tp_stroke_main_color));
            } else {
                holder.imageView.setBackground(null);
            }
            Uri imageUri = displayItems.get(position).getUri();
            GlideApp.with(InvitationJigsawActivity.this)
                    .load(imageUri)
                    .placeholder(R.drawable.image_hold)
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sticker mode: at most five stickers; the tapped item's file is decoded and
                    // added at the centre of the sticker view.
                    if (!composeMode) {
                        if (stickerView.getStickerModelDrawList().size() >= 5) {
                            showToast("贴纸上限为五个");
                            return;
                        }
                        // The tapped item's id selects the sticker entity; when none matches
                        // nothing is added.
                        String filePath = FileUtil.getPathFromUri(InvitationJigsawActivity.this, displayItems.get(position).getUri());
                        int stickerId = displayItems.get(position).getId();
                        InvitationSticker sticker = null;
                        for (InvitationSticker s : stickers) {
                            if (s.getId() == stickerId) {
                                sticker = s;
                                break;
                            }
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        Bitmap deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_delete);
                        Bitmap controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_control);
                        if (sticker == null) {
                            return;
                        }
                        // Stickers start at a third of their scaled size: 120 dp at density 3 and
                        // scale 0.75 gives 360 × 0.75 / 3 = 90 px.
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, (int) (DensityUtil.dp2px(sticker.getWidth()) * scale / 3f), (int) (DensityUtil.dp2px(sticker.getHeight()) * scale / 3f), true);
                        // GIF files also get a Movie for animation, plus the movie scale.
                        if (filePath.endsWith(".gif")) {
                            Movie movie = Movie.decodeFile(filePath);
                            JigsawStickerModel stickerModel = new JigsawStickerModel(true, movie, scaleBitmap, deleteBitmap, controlBitmap);
                            stickerModel.setStickerId(stickerId);
                            stickerModel.setInitCenterX(0.5f);
                            stickerModel.setInitCenterY(0.5f);
                            // The change flag is set only outside editing mode, since editing
                            // submits every sticker anyway.
                            if (!editingExisting) {
                                stickerModel.setChange(true);
                            }
                            stickerModel.setEditNew(true);
                            stickerModel.setAbsoluteScale(1);
                            stickerModel.setMovieScale(scale);
                            stickerModel.setStickerViewWidth((int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgWidth()) * scale));
                            stickerModel.setStickerViewHeight((int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgHeight()) * scale));
                            stickerView.addSticker(stickerModel);
                        } else {
                            JigsawStickerModel stickerModel = new JigsawStickerModel(scaleBitmap, deleteBitmap, controlBitmap);
                            stickerModel.setStickerId(stickerId);
                            stickerModel.setInitCenterX(0.5f);
                            stickerModel.setInitCenterY(0.5f);
                            if (!editingExisting) {
                                stickerModel.setChange(true);
                            }
                            stickerModel.setEditNew(true);
                            stickerModel.setAbsoluteScale(1);
                            stickerModel.setStickerViewWidth((int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgWidth()) * scale));
                            stickerModel.setStickerViewHeight((int) (DensityUtil.dp2px(pageTemplate.getBackgroundImgHeight()) * scale));
                            stickerView.addSticker(stickerModel);
                        }
                    } else {
                        // Template mode: allows a new sign board, re-renders the same page with
                        // the chosen template, and records its name.
                        InvitationPageTemplate template = pageTemplates.get(position);
                        signBoardAdded = false;
                        controller.renderPage(page, template, invitationId, scale);
                        templateType = template.getPageTemplate();
                        // Outside editing mode only templateType changes, which lets the back
                        // check see the switch; in editing mode pageTemplate follows as well.
                        if (editingExisting) {
                            pageTemplate = template;
                        }
                        // Rebinds the items so the outline moves to the chosen template.
                        notifyDataSetChanged();
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Follows displayItems, so the count changes with the active tab.
            return displayItems.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            private ItemViewHolder(View itemView) {
                super(itemView);
                // Every row has a single image view, used both for the thumbnail and for taps.
                this.imageView = (ImageView) itemView.findViewById(R.id.img_select);
            }
        }
    }


}
