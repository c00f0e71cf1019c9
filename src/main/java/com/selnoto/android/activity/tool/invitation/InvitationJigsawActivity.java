/*
 * Edits one invitation page laid out from a page template, either a new page (isCreated, no page
 * yet) or an existing one read from InvitationCache. Once the window has measured, onCreate builds
 * a scaled JigsawLayout and StickerView and hands loading and change tracking to a
 * JigsawController. Bottom panels for signature, template switching, stickers and picture editing
 * slide in and out with ObjectAnimators, and the page shrinks toward its top edge while a tall
 * panel is open. Saving renders bitmaps, fetches one upload token per image, and uploads them.
 * When pendingUploadTypes is empty it posts an add, update or cover-page request, updates the
 * cache, moves the uploaded files into the invitation's image directory and finishes with
 * RESULT_OK.
 */
package com.selnoto.android.activity.tool.invitation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.InvitationCache;
import com.selnoto.android.util.JigsawController;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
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
import com.selnoto.android.ui.DrawBoardView;
import com.selnoto.android.ui.JigsawLayout;
import com.selnoto.android.ui.JigsawView;
import com.selnoto.android.widget.StickerView;
import com.selnoto.android.ui.dialog.CommonDialog;
import com.selnoto.android.widget.dialog.WeddingContactDialog;
import com.selnoto.android.ui.dialog.TipDialog;
import com.selnoto.common.mini.domain.MiniWechatInvitation;
import com.selnoto.common.mini.domain.MiniWechatInvitationJigsawImage;
import com.selnoto.common.mini.domain.MiniWechatInvitationJigsawText;
import com.selnoto.common.mini.domain.MiniWechatInvitationPage;
import com.selnoto.common.mini.domain.MiniWechatInvitationPageSticker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Only one bottom panel is meant to be open at a time: the base bar slides down before a
 * signature, sticker/template or picture-edit panel slides up, and restoreBottomBar brings it back
 * when the panel closes. Panel visibility is read from translationY: 0 means shown, and the view's
 * height means hidden.
 */
public class InvitationJigsawActivity extends BaseActivity {

    /**
     * Request codes dispatched in onActivityResult: picking a replacement photo, editing a text
     * block, and editing the wedding information.
     */
    private static final int REQUEST_PICK_PHOTO = 122;
    /**
     * Intent extra that carries the tapped text's current content into InvitationTextEditActivity,
     * which returns the edited value under its own EXTRA_KEY.
     */
    public static final String EXTRA_CURRENT_TEXT = "current_text";
    private static final int REQUEST_EDIT_TEXT = 123;
    private static final int REQUEST_WEDDING_INFO = 133;
    private static final String KEY_TEMPLATE_TYPE = "template_type";
    /**
     * Last text view tapped for editing, with its index among the controller's created texts.
     * onActivityResult writes the edited result back into this view and into the model at this
     * index.
     */
    private TextView editingTextView;
    private int editingTextIndex;


    private static final String KEY_INVITATION_ID = "invitation_id";
    private static final String KEY_IS_CREATED = "is_created";
    private static final String KEY_LOCAL_BITMAP_URI_LIST = "local_bitmap_uri_list";
    private static final String KEY_INVITATION_PAGE_ID = "invitation_page_id";
    /**
     * Set to -1 when a new page is opened without the extra. For existing pages it comes from the
     * cached page.
     */
    private int invitationId;
    private Invitation invitation;
    private boolean isCreated;
    /**
     * Local images chosen before a new page is opened. They are handed to the controller, and
     * replacePicture swaps one entry in place at selectedIndex.
     */
    private ArrayList<Uri> localImageUris;
    /**
     * Request body for cover pages. savePage creates it only when the page type is cover, upload
     * callbacks fill in its image names, and submitCoverPage posts it.
     */
    private MiniWechatInvitation miniInvitation;
    private InvitationTheme theme;
    private InvitationPageTemplate pageTemplate;
    private JigsawLayout jigsawLayout;
    private FrameLayout contentLayout;
    private JigsawController jigsawController;
    private JigsawView jigsawView;
    private StickerView stickerView;
    private RecyclerView selectRecyclerView;
    private List<InvitationSticker> stickers;
    private List<InvitationPageTemplate> templates;
    private ArrayList<StickerItem> emotionItems = new ArrayList<>();
    private ArrayList<StickerItem> textItems = new ArrayList<>();
    private ArrayList<StickerItem> graphicItems = new ArrayList<>();
    private ArrayList<StickerItem> templateItems = new ArrayList<>();
    private ArrayList<StickerItem> bottomItems = new ArrayList<>();
    private TemplateAdapter bottomAdapter;
    /**
     * Measured once in the deferred setup in onCreate. bottomAvailableHeight is the height between
     * the navigation bar and the base bar, and the panel shrink factors are computed from it.
     */
    private int decorHeight;
    private int bottomAvailableHeight;
    private FrameLayout signBoardLayout;
    private RelativeLayout bottomBaseBar;
    private LinearLayout bottomSignLayout;
    private DrawBoardView drawBoard;
    private Button clearSignButton;
    private LinearLayout commonBottomLayout;
    private LinearLayout selectBottomBar;
    private AppCompatImageView signCloseButton;
    private AppCompatImageView signCompleteButton;
    private TextView signText;
    private TextView composeText;
    private TextView stickerText;
    private ViewGroup naviBar;
    private ImageView closeButton;
    private ImageView submitButton;
    private LinearLayout guestStatLayout;
    private ImageView guestStatSelectView;
    /**
     * signatureConfirmed is set when a completed signature has its overlay attached to the page,
     * and it lets the close button restore that overlay. hasSignature is set on any completion and
     * makes uploadImages capture the signature board.
     */
    private boolean signatureConfirmed;
    private boolean hasSignature;
    private Bitmap signatureBitmap;
    private ImageView signatureView;
    /**
     * Upload type tags. They are the entries of pendingUploadTypes and the keys that route each
     * finished upload in uploadToQiniu and onImageUploaded.
     */
    private static final String TYPE_SIGN_IMG = "sign_img";
    private static final String TYPE_JIGSAW_IMAGE = "jigsaw_image";
    private static final String TYPE_COVER_PAGE_IMG = "cover_page_img";
    private static final String TYPE_SPECIAL_FONT_IMG = "special_font_img";
    private static final String EXT_PNG = "png";
    private static final String EXT_JPG = "jpg";
    /**
     * True until drawSignBoard has run once. Only later calls copy the large board's state onto
     * the new small board.
     */
    private boolean isFirstLayout = true;
    private LinearLayout pictureEditLayout;
    private TextView changePictureText;
    private TextView rotateText;
    private TextView overturnText;
    private AppCompatImageView closePictureEditButton;
    private AppCompatImageView editCloseButton;
    private TextView characterText;
    private TextView figureText;
    private TextView expressionText;
    private LinearLayout stickerEditLayout;
    private TextView composeEditText;
    /**
     * True while the bottom list shows templates and false while it shows stickers. It decides
     * what a tap on a list item does and whether the current template is outlined.
     */
    private boolean isComposeMode;
    private JigsawPictureModel selectedPicture;
    private DrawBoardView signDrawBoard;
    private InvitationPageBlock signBlock;
    /**
     * Guards drawSignBoard so only one small signature board is added to the layout. A template
     * switch resets it so the new template's block gets a board.
     */
    private boolean blockDrawn;
    private InvitationPage page;
    /**
     * Position of the selected picture as reported by JigsawView. In created mode it indexes
     * localImageUris and the controller's picture models.
     */
    private int selectedIndex;
    private String templateType;
    /**
     * Fit factor from computeScale. It multiplies every template dimension in dp before or after
     * conversion to pixels.
     */
    private float scale;
    /**
     * Image types whose uploads have not all finished. The page request is submitted only when
     * this list becomes empty.
     */
    private ArrayList<String> pendingUploadTypes = new ArrayList<>();
    private boolean isEditMode;
    private int pageId;

    /**
     * Pairs the local file written for upload with the file name the server assigned to it, so the
     * file can be moved under that name after a successful save.
     */
    private class PendingImage {
        private Uri uri;
        private String fileName;

        public PendingImage(Uri uri, String fileName) {
            this.uri = uri;
            this.fileName = fileName;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Upload results for each type, stored by the position of the bitmap in its batch so the
     * completion order does not matter.
     */
    private PendingImage[] jigsawUploads;
    private PendingImage[] signUploads;
    private PendingImage[] coverUploads;
    private PendingImage[] fontUploads;
    /**
     * Completion counters for the two multi-image types. uploadImages resets them at the start of
     * each save.
     */
    private int uploadedJigsawCount;
    private int uploadedFontCount;
    /**
     * Set when the special-font upload has already built the page's text list. The final
     * submission then skips collectTexts so that list is not replaced.
     */
    private boolean textsUpdated;
    /**
     * Request being assembled for the current save. Its id is 0 for a page that is not yet
     * created.
     */
    private MiniWechatInvitationPage pageRequest;
    /**
     * Jigsaw items captured at save time. onImageUploaded reads their bitmap ids by the same index
     * as jigsawUploads.
     */
    private ArrayList<JigsawView.JigsawImageItem> jigsawImages;
    private boolean isAttendanceClosed;
    /**
     * Handler bound to the looper of the thread that constructs the activity. onDestroy clears its
     * queue.
     */
    private Handler uiHandler = new Handler(Looper.myLooper());
    private TextView infoText;
    private boolean coverUploaded;
    private boolean coverSaved;

    /**
     * One entry of the horizontal bottom list. Template entries set only the uri, so their
     * stickerId stays 0.
     */
    private class StickerItem {
        private int stickerId;
        private Uri uri;

        public int getStickerId() {
            return stickerId;
        }

        public void setStickerId(int stickerId) {
            this.stickerId = stickerId;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Text view the controller reported through TextBindListener. Taps on it open the wedding-info
     * editor, and its content is rebuilt when that editor returns.
     */
    private TextView weddingInfoText;
    private TextView titleView;

    /**
     * Opens the editor for a page that does not exist on the server yet. page stays null, and
     * onCreate picks the template by templateType from the invitation theme's jigsaw templates.
     */
    public static void startForNewPage(Activity activity, int invitationId, String templateType, ArrayList<Uri> localImageUris, int requestCode) {
        Intent intent = new Intent(activity, InvitationJigsawActivity.class);
        intent.putExtra(KEY_INVITATION_ID, invitationId);
        intent.putExtra(KEY_IS_CREATED, true);
        intent.putExtra(KEY_LOCAL_BITMAP_URI_LIST, localImageUris);
        intent.putExtra(KEY_TEMPLATE_TYPE, templateType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the editor for a cached page. onCreate resolves the page, template, invitation and
     * theme from the page id, and uses 0 if the extra is missing.
     */
    public static void startForPage(Activity activity, int pageId, int requestCode) {
        Intent intent = new Intent(activity, InvitationJigsawActivity.class);
        intent.putExtra(KEY_INVITATION_PAGE_ID, pageId);
        intent.putExtra(KEY_IS_CREATED, false);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Looks up the layout views and wires every static click listener, so it has to run right
     * after setContentView. Several listeners use jigsawController and jigsawLayout, which the
     * deferred setup in onCreate creates later.
     */
    private void bindViews() {
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        naviBar = (ViewGroup) findViewById(R.id.layout_simple_navi_bar);
        closeButton = (ImageView) naviBar.findViewById(R.id.img_close);
        submitButton = (ImageView) naviBar.findViewById(R.id.img_submit);
        drawBoard = (DrawBoardView) findViewById(R.id.drawBoard);
        bottomSignLayout = (LinearLayout) findViewById(R.id.layout_bottom_sign);
        signBoardLayout = (FrameLayout) findViewById(R.id.layout_sign_board);
        bottomBaseBar = (RelativeLayout) findViewById(R.id.bottom_base_bar);
        selectBottomBar = (LinearLayout) findViewById(R.id.layout_select_bottom_bar);
        pictureEditLayout = (LinearLayout) findViewById(R.id.layout_bottom_picture_edit);
        commonBottomLayout = (LinearLayout) findViewById(R.id.layout_common_bottom);
        closePictureEditButton = (AppCompatImageView) findViewById(R.id.close_picture_edit);
        signCloseButton = (AppCompatImageView) findViewById(R.id.sign_close);
        signCompleteButton = (AppCompatImageView) findViewById(R.id.sign_complete);
        editCloseButton = (AppCompatImageView) findViewById(R.id.close_edit);
        changePictureText = (TextView) findViewById(R.id.txt_edit_change_picture);
        rotateText = (TextView) findViewById(R.id.txt_edit_rotate);
        overturnText = (TextView) findViewById(R.id.txt_edit_overturn);
        guestStatLayout = (LinearLayout) findViewById(R.id.layout_guest_stat);
        infoText = (TextView) findViewById(R.id.txt_info);
        expressionText = (TextView) findViewById(R.id.txt_expression_edit);
        figureText = (TextView) findViewById(R.id.txt_figure_edit);
        characterText = (TextView) findViewById(R.id.txt_character_edit);
        composeEditText = (TextView) findViewById(R.id.txt_compose_edit);
        stickerEditLayout = (LinearLayout) findViewById(R.id.layout_sticker_edit);
        clearSignButton = (Button) findViewById(R.id.clear_sign);
        selectRecyclerView = (RecyclerView) findViewById(R.id.rc_select);
        signText = (TextView) findViewById(R.id.txt_sign);
        composeText = (TextView) findViewById(R.id.txt_compose);
        stickerText = (TextView) findViewById(R.id.txt_sticker);
        guestStatSelectView = (ImageView) findViewById(R.id.img_guest_stat_select);
        titleView = (TextView) naviBar.findViewById(R.id.txt_title);
        signatureView = (ImageView) findViewById(R.id.img_sign);
        //返回按钮监听事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an existing page, leaving asks whether to save when the controller reports
                // changed items, texts or stickers, a signature was completed, or another template
                // was picked. New pages close without asking.
                if (!isCreated) {
                    // For existing pages pageTemplate keeps the loaded template and only
                    // templateType follows a template switch, so a mismatch here means the user
                    // picked a different template.
                    if (jigsawController.getJigsawItems().size() != 0 || jigsawController.getEditedTexts().size() != 0 || hasSignature || jigsawController.getEditedStickers().size() != 0 || !templateType.equals(pageTemplate.getPageTemplate())) {
                        new CommonDialog(InvitationJigsawActivity.this).withTitle("是否保存修改").withMessage("你修改了喜帖内容，是否保存后退出").withPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                savePage();
                            }
                        }).withNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        //保存按钮监听事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePage();
            }
        });
        //签名清除按钮监听事件
        clearSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSignature();
            }
        });
        //签名关闭按钮监听处理事件
        signCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetToDefault reverts the large board to what the last completion saved, which
                // discards strokes made since then. If a signature had been confirmed, its overlay
                // is re-added when clearSignature detached it, and the preview bitmap is restored
                // before the state is mirrored onto the page.
                drawBoard.resetToDefault();
                if (signatureConfirmed && jigsawController.getSignatureView() != null) {
                    if (jigsawController.getSignatureView().getParent() == null) {
                        jigsawLayout.addView(jigsawController.getSignatureView());
                    }
                    signatureView.setImageBitmap(signatureBitmap);
                }
                jigsawLayout.copyDrawBoardState(drawBoard);
                hideComposePanel();
            }
        });
        //点击签名按钮的监听事件
        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawSignBoard(signBlock);
                showSignPanel();
            }
        });
        //签名完成按钮的监听事件
        signCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveAsDefault makes the current strokes the state that a later close reverts to.
                // The overlay counts as confirmed only when it is attached to the page, while
                // hasSignature is set in every case so the next save uploads the board.
                drawBoard.saveAsDefault();
                if (jigsawController.getSignatureView() != null && jigsawController.getSignatureView().getParent() != null) {
                    signatureConfirmed = true;
                }
                hideComposePanel();
                hasSignature = true;
            }
        });
        //合成按钮点击事件
        composeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the template list. RecyclerView binds after notifyDataSetChanged on a
                // later layout pass, so the isComposeMode value set below is the one
                // bindItemHolder reads.
                composeEditText.setVisibility(View.VISIBLE);
                showBottomItems(templateItems);
                showComposePanel();
                isComposeMode = true;
            }
        });
        //贴纸控件的点击事件
        stickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker panel opens on the emotion tab, which matches the tab
                // initBottomLists colours as active.
                stickerEditLayout.setVisibility(View.VISIBLE);
                showBottomItems(emotionItems);
                showComposePanel();
                isComposeMode = false;
            }
        });
        //表情按钮的点击事件
        expressionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomItems(emotionItems);
                highlightTab(expressionText);
            }
        });
        //字符页签的点击事件
        characterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomItems(textItems);
                highlightTab(characterText);
            }
        });
        //图形页签的点击事件
        figureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomItems(graphicItems);
                highlightTab(figureText);
            }
        });
        //关闭贴纸/模版编辑栏
        editCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStickerPanel();
            }
        });
        //图片旋转90度
        rotateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 90 to the stored rotation, which keeps growing (90, 180, 270, 360,
                // …). setChange marks the picture so the controller treats it as edited.
                if (selectedPicture != null) {
                    selectedPicture.setRotate(selectedPicture.getRotate() + 90);
                    selectedPicture.setChange(true);
                    jigsawView.refreshPicture();
                }

            }
        });
        //左右翻转图片
        overturnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPicture != null) {
                    // Negating scaleX mirrors the picture horizontally: 1 becomes -1, and a second
                    // tap gives 1 again.
                    selectedPicture.setScaleX(-selectedPicture.getScaleX());
                    selectedPicture.setChange(true);
                    jigsawView.refreshPicture();
                }
            }
        });
        //关掉图片编辑按钮
        closePictureEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the picture editor and also clears the selection in JigsawView, so the
                // picture loses its highlight.
                hidePictureEditBar();
                jigsawView.clearSelection();
            }
        });
        //点击拼图上更替图片的选项
        changePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one photo. onActivityResult hands it to replacePicture, which uses
                // selectedPicture and selectedIndex to know which slot to replace.
                PickPhotoActivity.start(InvitationJigsawActivity.this, false, REQUEST_PICK_PHOTO);
            }
        });

        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // 签名面板高度为屏幕宽度的80%，初始时移出屏幕
                int bottomHeight = (int) (getWindow().getDecorView().getWidth() * 0.8);
                // Runs after the decor view is laid out so its width is known. The signature panel
                // is made 80% of that width tall and pushed down by the same amount so it starts
                // hidden, for example 1080 px wide gives 864 px. showSignPanel animates it from
                // that offset to 0.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomSignLayout.getLayoutParams();
                params.height = bottomHeight;
                bottomSignLayout.setTranslationY(bottomHeight);
                bottomSignLayout.requestLayout();
            }
        });
    }

    /**
     * Greys all three sticker tabs, then colours only the chosen one in the accent pink.
     */
    private void highlightTab(TextView textView) {
        expressionText.setTextColor(Color.parseColor("#666666"));
        figureText.setTextColor(Color.parseColor("#666666"));
        characterText.setTextColor(Color.parseColor("#666666"));
        textView.setTextColor(Color.parseColor("#ff7385"));
    }

    /**
     * Wipes the strokes, detaches the page overlay and empties the preview. hasSignature and
     * signatureConfirmed keep their values, so closing the panel afterwards re-attaches the
     * previously confirmed overlay.
     */
    private void clearSignature() {
        drawBoard.clear();
        if (jigsawController.getSignatureView() != null) {
            jigsawLayout.removeView(jigsawController.getSignatureView());
        }

        signatureView.setImageBitmap(null);
        jigsawController.setSignatureVisible(false);
    }

    @Override
    protected void onDestroy() {
        // Drops the runnable queued by onCreate if it has not run yet, so page setup does not
        // touch an activity that is being destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Resolves mode, invitation, theme and template from the intent and the cache, and adjusts
     * panels for the page type. It then fills the bottom lists, which need theme and pageTemplate.
     * Building the page itself waits for a posted runnable because it needs measured view sizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_jigsaw);

        bindViews();
        isCreated = getIntent().getBooleanExtra(KEY_IS_CREATED, false);
        // New page: page stays null, and the first theme template whose name equals templateType
        // is chosen. If none matches, pageTemplate stays null.
        if (isCreated) {
            templateType = getIntent().getStringExtra(KEY_TEMPLATE_TYPE);
            invitationId = getIntent().getIntExtra(KEY_INVITATION_ID, -1);
            invitation = InvitationCache.getInvitation(invitationId);
            localImageUris = (ArrayList<Uri>) getIntent().getSerializableExtra(KEY_LOCAL_BITMAP_URI_LIST);

            theme = InvitationCache.getTheme(invitation.getTheme());

            for (InvitationPageTemplate pageTemplate : theme.getJigsawPageTemplates()) {
                if (pageTemplate.getPageTemplate().equals(templateType)) {
                    this.pageTemplate = pageTemplate;
                    break;
                }
            }
            applyPageTypeLayout(page);
            titleView.setText("");
        } else {
            // Existing page: the template type comes from the page and is later compared with
            // templateType to detect a template switch.
            pageId = getIntent().getIntExtra(KEY_INVITATION_PAGE_ID, 0);
            page = InvitationCache.getPage(pageId);
            pageTemplate = InvitationCache.getTemplate(page);
            invitationId = page.getInvitationId();
            invitation = InvitationCache.getInvitation(invitationId);
            theme = InvitationCache.getTheme(invitation.getTheme());
            applyPageTypeLayout(page);
            templateType = page.getTemplateType();
            // Sets the navigation title from the page type: cover, wedding information and guest
            // blessing get titles, and jigsaw pages get an empty one.
            switch (page.getPageType()) {
                case "cover":
                    titleView.setText("封面");
                    break;
                case "information":
                    titleView.setText("婚礼信息");
                    break;
                case "blessing":
                    titleView.setText("宾客祝福");
                    break;
                case "jigsaw":
                    titleView.setText("");
                    break;
            }
        }

        initBottomLists();

        // Posted so that the code inside runs after layout, when contentLayout, naviBar and
        // bottomBaseBar report real sizes for computeScale and bottomAvailableHeight.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 拼图区域
                        showLoadingPB();

                        // Example: a 1920 px tall window with a 144 px navigation bar and a 160 px
                        // base bar leaves bottomAvailableHeight = 1616.
                        decorHeight = getWindow().getDecorView().getHeight();

                        bottomAvailableHeight = decorHeight - naviBar.getHeight() - bottomBaseBar.getHeight();

                        jigsawView = new JigsawView(InvitationJigsawActivity.this);

                        jigsawView.setmPictureSelectListener(new JigsawView.PictureSelectListener() {

                            @Override
                            public void onPictureSelected(final JigsawPictureModel pictureModel, final int index) {
                                // If the sticker or template bar is open, it slides away and the
                                // page scales back to 1 first. The picture editor opens only when
                                // that animation ends, so the two bars never stack.
                                if (selectBottomBar.getTranslationY() == 0) {//贴纸编辑界面已经显示着
                                    // 关闭贴纸编辑界面
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectBottomBar, "translationY", bottomSignLayout.getHeight()).setDuration(500);
                                    objectAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            jigsawLayout.setPivotY(0);
                                            ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1).setDuration(500).start();
                                            ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1).setDuration(500).start();
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // 显示图片编辑界面
                                            InvitationJigsawActivity.this.onPictureSelected(pictureModel, index);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    objectAnimator.start();
                                } else {
                                    InvitationJigsawActivity.this.onPictureSelected(pictureModel, index);
                                }
                            }
                        });

                        jigsawView.setmPictureNoSelectListener(new JigsawView.PictureNoSelectListener() {

                            @Override
                            public void onPictureNoSelect() {
                                // A tap that selects no picture refreshes the layout and closes
                                // the picture editor if it is open.
                                jigsawLayout.refresh();
                                hidePictureEditBar();
                            }
                        });

                        jigsawView.setmPictureCancelSelectListener(new JigsawView.PictureCancelSelectListener() {

                            @Override
                            public void onPictureCancelSelect() {
                                hidePictureEditBar();
                            }
                        });
                        // computeScale has to run first because the sticker view and the page
                        // layout are both sized from the template's background size times scale.
                        // For example, 375 dp at density 3 is 1125 px, and with a scale of 0.75
                        // that gives 843 px.
                        computeScale(pageTemplate);
                        stickerView = new StickerView(InvitationJigsawActivity.this, (int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgWidth()) * scale), (int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgHeight()) * scale));

                        jigsawLayout = new JigsawLayout(InvitationJigsawActivity.this);
                        FrameLayout.LayoutParams jigsawParams = new FrameLayout.LayoutParams((int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgWidth()) * scale), (int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgHeight()) * scale));
                        jigsawParams.gravity = Gravity.CENTER;
                        jigsawLayout.setLayoutParams(jigsawParams);


                        contentLayout.addView(jigsawLayout);
                        // Touching a sticker drops any picture selection so that only one kind of
                        // editing is active.
                        stickerView.setmStickerClickListener(new StickerView.StickerClickListener() {
                            @Override
                            public void onStickerClick() {
                                jigsawView.clearSelection();
                                hidePictureEditBar();
                            }
                        });


                        // The controller reports the template block it binds through onBlockBound,
                        // and this code treats that block as the signature area.
                        jigsawController = new JigsawController(InvitationJigsawActivity.this, jigsawView, stickerView, jigsawLayout, isCreated) {
                            @Override
                            protected void onBlockBound(InvitationPageBlock block) {
                                if (block != null) {
                                    // A new page gets an empty small board. An existing page with
                                    // a saved signature file also shows that image in the preview
                                    // and in an overlay whose tap reopens the signature panel. Any
                                    // other existing page gets an empty board.
                                    if (isCreated) {
                                        drawSignBoard(block);
                                    } else if (page.getSignatureFileName() != null) {
                                        //绘制签名到页面
                                        String signaturePath = InvitationCache.getSignaturePath(InvitationJigsawActivity.this, page);
                                        // The signature file path comes from the cache for this
                                        // page, and the decoded bitmap is kept so that closing the
                                        // panel can restore the preview.
                                        signatureBitmap = BitmapFactory.decodeFile(signaturePath);
                                        signatureView.setImageBitmap(signatureBitmap);
                                        signBlock = block;

                                        drawSignBoard(block);

                                        addSignatureOverlay(jigsawLayout, block, signatureBitmap, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showSignPanel();
                                                jigsawController.setSignatureVisible(true);
                                            }
                                        });
                                    } else {
                                        drawSignBoard(block);
                                    }
                                }
                            }
                        };

                        // The text treated as wedding info opens the wedding-info editor. Any
                        // other tap opens the text editor with editingTextView's content. If the
                        // tapped view is not a TextView, the previously tapped text is the one
                        // edited.
                        jigsawController.setItemClickListener(new JigsawController.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int index) {
                                if (view instanceof TextView && view == weddingInfoText) {
                                    InvitationWeddingInfoActivity.start(InvitationJigsawActivity.this, invitationId, REQUEST_WEDDING_INFO);
                                } else {
                                    if (view instanceof TextView) {
                                        editingTextView = (TextView) view;
                                        editingTextIndex = index;
                                    }

                                    Intent editTextIntent = new Intent(InvitationJigsawActivity.this, InvitationTextEditActivity.class);
                                    editTextIntent.putExtra(EXTRA_CURRENT_TEXT, editingTextView.getText().toString());
                                    startActivityForResult(editTextIntent, REQUEST_EDIT_TEXT);
                                }
                            }
                        }).setAttendanceListener(new JigsawController.AttendanceListener() {
                            @Override
                            public void onTipRequested() {
                                // The attendance tip is shown only while attendance statistics are
                                // switched on.
                                if (!isAttendanceClosed) {
                                    new TipDialog(InvitationJigsawActivity.this).show();
                                }
                            }
                        }).setContactInfoListener(new JigsawController.ContactInfoListener() {
                            @Override
                            public void onContactRequested() {
                                // Missing contact names and numbers become empty strings, and an
                                // entry is hidden when its name is empty.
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
                        }).setContactEnabled(!StringUtils.isEmpty(invitation.getContactNameA())
                                || !StringUtils.isEmpty(invitation.getContactNameB()))
                                .setLocalImages(localImageUris)
                                .setTextBindListener(new JigsawController.TextBindListener() {
                                    // Each call replaces weddingInfoText, so the last text the
                                    // controller binds this way is the one treated as wedding
                                    // info.
                                    @Override
                                    public void onTextBound(String sequence, TextView textView) {
                                        weddingInfoText = textView;
                                    }
                                });

                        // Builds the page content at the computed scale. page is null for a new
                        // page, and the controller then works from the template and
                        // localImageUris.
                        jigsawController.loadPage(page, pageTemplate, invitationId, scale);

                        jigsawLayout.refresh();

                        // Must follow controller creation because the toggle shows or hides the
                        // controller's guest panel.
                        setupAttendanceToggle();

                        hideLoadingPB();
                    }
                });
            }
        });


    }

    /**
     * For blessing pages the toggle starts from the invitation's stored flag. The click listener
     * is attached for every page type, but only the blessing layout makes the toggle visible. The
     * flipped flag is sent to the server only when the page is saved.
     */
    private void setupAttendanceToggle() {
        if (page != null && page.getPageType().equals("blessing")) {
            isAttendanceClosed = invitation.isCloseAttendanceStatistics();
            if (isAttendanceClosed) {
                guestStatSelectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_unselect));
                jigsawController.hideGuestPanel();
            } else {
                guestStatSelectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_selected));
                jigsawController.showGuestPanel();
            }
        }

        guestStatSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAttendanceClosed = !isAttendanceClosed;
                if (isAttendanceClosed) {
                    guestStatSelectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_unselect));
                    jigsawController.hideGuestPanel();
                } else {
                    guestStatSelectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_selected));
                    jigsawController.showGuestPanel();
                }
            }
        });
    }


    /**
     * Clears the picture selection and the edit bar, then decides whether images must be uploaded
     * before the request can be sent. A new page uploads when the template has jigsaw images, the
     * cover or signature changed, or a cover picture exists. Otherwise it collects texts and
     * stickers and posts an add right away.
     */
    private void savePage() {
        jigsawView.clearSelection();
        hidePictureEditBar();
        showLoadingPB();

        if (page == null) {
            pageRequest = new MiniWechatInvitationPage();
            pageRequest.setId(0);
            pageRequest.setInvitationId(invitationId);
            pageRequest.setTemplateType(templateType);
            if (pageTemplate.getJigsawImageCount() != 0 || jigsawController.isCoverChanged() || jigsawController.isSignChanged() || jigsawController.getCoverPicture() != null) {
                uploadImages();
            } else {
                collectTexts();
                collectStickers();
                addPage();
            }
        } else {
            switch (page.getPageType()) {
                case "cover":
                    // miniInvitation exists only for cover pages. The cover branches in
                    // onImageUploaded and submitCoverPage write to it, and they run only for cover
                    // pages.
                    miniInvitation = new MiniWechatInvitation();
                    break;
                case "information":
                    break;
                case "blessing":
                    // This posts the attendance flag and finishes when the post succeeds. No page
                    // request is built for blessing pages.
                    updateAttendanceStatistics();
                    return;
                case "jigsaw":
                    break;
            }
            // Existing pages upload when the page is a cover, the cover or signature changed,
            // jigsaw items exist, or the template supports signatures. Otherwise the request goes
            // straight to submitPageByType.
            pageRequest = new MiniWechatInvitationPage();
            pageRequest.setId(page.getId());
            pageRequest.setInvitationId(page.getInvitationId());
            pageRequest.setTemplateType(templateType);
            if (page.getPageType().equals("cover") || jigsawController.isCoverChanged() || jigsawController.isSignChanged() || jigsawController.getJigsawItems().size() != 0 || pageTemplate.isSignatureSupported()) {
                uploadImages();
            } else {
                collectTexts();
                collectStickers();
                submitPageByType();
            }
        }
    }


    /**
     * Created mode reads all created texts, and edit mode reads only edited ones. A null model
     * still adds an empty entry, so the list keeps its positions. An empty result leaves any text
     * list set earlier on the request in place.
     */
    private void collectTexts() {
        ArrayList<JigsawTextModel> textModels;
        if (isCreated) {
            textModels = jigsawController.getCreatedTexts();
        } else {
            textModels = jigsawController.getEditedTexts();
        }

        int size = textModels.size();
        ArrayList<MiniWechatInvitationJigsawText> textRequests = new ArrayList<>();
        MiniWechatInvitationJigsawText jigsawText;
        JigsawTextModel textModel;
        for (int i = 0; i < size; i++) {
            textModel = textModels.get(i);
            jigsawText = new MiniWechatInvitationJigsawText();
            if (textModel != null) {
                jigsawText.setId(textModel.getId());
                jigsawText.setContent(textModel.getTextView().getText().toString());
                jigsawText.setSequence(textModel.getSequence());
            }
            textRequests.add(jigsawText);
        }

        if (textModels.size() > 0) {
            pageRequest.setTexts(textRequests);
        }
    }


    /**
     * Gathers the bitmaps for each upload type and registers every type in pendingUploadTypes
     * before any upload starts. Because of that, an early completion cannot empty the list while
     * other types are still to come. New pages take created items and texts, existing pages take
     * edited ones, and only existing cover pages capture a cover image.
     */
    private void uploadImages() {
        pendingUploadTypes.clear();
        uploadedJigsawCount = 0;
        uploadedFontCount = 0;
        ArrayList<Bitmap> jigsawBitmaps = new ArrayList<>();
        ArrayList<Bitmap> signBitmaps;
        ArrayList<JigsawTextModel> fontTextModels;
        ArrayList<Bitmap> coverBitmaps = new ArrayList<>();
        if (isCreated) {
            jigsawImages = jigsawController.getCreatedJigsawItems();
            fontTextModels = jigsawController.getCreatedSpecialFontTexts();
            signBitmaps = new ArrayList<>();
        } else {
            jigsawImages = jigsawController.getJigsawItems();
            fontTextModels = jigsawController.getEditedSpecialFontTexts();
            signBitmaps = new ArrayList<>();
            if (page.getPageType().equals("cover")) {
                // The cover image is the whole page layout captured at twice the template's
                // background size, for example 375 × 667 gives 750 × 1334.
                Bitmap coverBitmap = ViewUtils.captureView(jigsawLayout, pageTemplate.getBackgroundImgWidth() * 2, pageTemplate.getBackgroundImgHeight() * 2);
                coverBitmaps.add(coverBitmap);
            }
        }
        if (hasSignature && signDrawBoard != null && signBlock != null) {
            // The signature board is captured at twice its measured size. The type is registered
            // only when a bitmap came back.
            Bitmap signBitmap = ViewUtils.captureView(signBoardLayout, signBoardLayout.getWidth() * 2, signBoardLayout.getHeight() * 2);
            if (signBitmap != null) {
                pendingUploadTypes.add(TYPE_SIGN_IMG);
            }
            signBitmaps.add(signBitmap);
        }

        //上传拼图图片
        if (jigsawImages != null && jigsawImages.size() > 0) {
            // Only the jigsaw item bitmaps are collected here. Their upload starts after every
            // type has been registered.
            for (JigsawView.JigsawImageItem jigsawModel : jigsawImages) {
                jigsawBitmaps.add(jigsawModel.getBitmap());
            }
            pendingUploadTypes.add(TYPE_JIGSAW_IMAGE);
        }

        //上传特殊字体文字图片
        if (fontTextModels != null && fontTextModels.size() > 0) {
            // Special-font texts are uploaded as PNG renderings of the text, so their uploaded
            // file names can replace the font.
            pendingUploadTypes.add(TYPE_SPECIAL_FONT_IMG);
        }

        //上传封面图片
        if (coverBitmaps.size() > 0) {
            // The cover capture is a JPG upload that sets the invitation's cover-page image.
            pendingUploadTypes.add(TYPE_COVER_PAGE_IMG);
        }


        if (jigsawImages != null && jigsawImages.size() > 0) {
            uploadBitmaps(jigsawBitmaps, EXT_JPG, TYPE_JIGSAW_IMAGE);
        }

        if (fontTextModels != null && fontTextModels.size() > 0) {
            ArrayList<Bitmap> fontBitmaps = new ArrayList<>();
            for (JigsawTextModel textModel : fontTextModels) {
                fontBitmaps.add(textModel.getSpecialFontBitmap());
            }
            uploadBitmaps(fontBitmaps, EXT_PNG, TYPE_SPECIAL_FONT_IMG);
        }

        if (signBitmaps.size() > 0) {
            uploadBitmaps(signBitmaps, EXT_PNG, TYPE_SIGN_IMG);
        }

        if (coverBitmaps.size() > 0) {
            uploadBitmaps(coverBitmaps, EXT_JPG, TYPE_COVER_PAGE_IMG);
        }

        // With nothing to upload no completion callback will fire, so the request is finished
        // here: an update for an existing page, an add for a new one.
        if (jigsawImages.size() == 0 && fontTextModels.size() == 0 && signBitmaps.size() == 0 && coverBitmaps.size() == 0) {
            collectTexts();
            collectStickers();
            if (page != null) {
                submitPageUpdate();
            } else {
                addPage();
            }
        }
    }

    /**
     * Asks the server for one upload token per bitmap with the given extension. Each returned map
     * supplies a fileName and a token for the bitmap at the same position. A failed request shows
     * the network error and leaves the type pending, so nothing is submitted.
     */
    private void uploadBitmaps(final List<Bitmap> bitmaps, final String ext, final String imgType) {
        Map<String, Object> tokenParams = new HashMap<>();
        int actualSize = bitmaps.size();
        tokenParams.put("ext", ext);
        tokenParams.put("count", actualSize);
        ApiClient.request(AppConfig.baseUrl + "/wechatInvitation/token", tokenParams, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onSuccess(List<Map<String, String>> tokenList) {
                Boolean isPng = ext.equals(EXT_PNG);
                uploadToQiniu(bitmaps, tokenList, isPng, imgType);
            }

            @Override
            public void onError() {
                showUploadError();
            }
        });
    }

    /**
     * Allocates the result array for this type, sized to the batch, then writes each bitmap to a
     * local PNG or JPG file and uploads it under token i's file name. tokenList must have at least
     * as many entries as bitmaps. Uploads run concurrently and report in any order.
     */
    private void uploadToQiniu(final List<Bitmap> bitmaps, final List<Map<String, String>> tokenList, final Boolean isPng, final String imgType) {
        switch (imgType) {
            case TYPE_JIGSAW_IMAGE:
                jigsawUploads = new PendingImage[bitmaps.size()];
                break;
            case TYPE_SIGN_IMG:
                signUploads = new PendingImage[bitmaps.size()];
                break;
            case TYPE_SPECIAL_FONT_IMG:
                fontUploads = new PendingImage[bitmaps.size()];
                break;
            case TYPE_COVER_PAGE_IMG:
                coverUploads = new PendingImage[bitmaps.size()];
                break;
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            Map<String, String> tokenItem = tokenList.get(i);
            final Uri uri = ImageUploader.saveForUpload(this, bitmaps.get(i), isPng);
            final int index = i;
            new UploadManager().put(uri.getPath(), tokenItem.get("fileName"), tokenItem.get("token"), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // On success the uploaded key becomes the stored file name. On failure the
                    // error toast is shown and the type stays pending, so the page is not
                    // submitted.
                    if (info.isOK()) {
                        onImageUploaded(bitmaps.size(), index, uri, key, imgType);
                    } else {
                        showUploadError();
                    }
                }
            }, null);
        }
    }

    /**
     * Handles one finished upload. Jigsaw and font types count completions against the batch size
     * and build their request part only when the last one arrives. Sign and cover complete on
     * their single image. When no type is left pending, texts and stickers are collected and the
     * page is added or submitted.
     */
    private void onImageUploaded(int actualSize, int index, Uri uri, String fileName, String imgType) {
        switch (imgType) {
            case TYPE_JIGSAW_IMAGE:
                // The counters are reset by uploadImages at the start of each save.
                uploadedJigsawCount++;
                jigsawUploads[index] = new PendingImage(uri, fileName);
                if (uploadedJigsawCount == actualSize) {
                    // For a cover page the jigsaw upload becomes the invitation's cover image,
                    // using the file name of whichever upload completed last.
                    if (page != null && page.getPageType().equals("cover")) {
                        miniInvitation.setCoverImgFileName(fileName);
                        coverSaved = true;
                    } else {
                        // Rebuilds the image list in sequence order, whatever the finish order. If
                        // three uploads finish as 2, 0, 1, the count reaches 3 on index 1 and the
                        // requests still come out as 0, 1, 2. Each request's id comes from the
                        // jigsaw item at the same index.
                        ArrayList<MiniWechatInvitationJigsawImage> imageRequests = new ArrayList<>();
                        int totalCount = jigsawUploads.length;
                        for (int i = 0; i < totalCount; i++) {
                            MiniWechatInvitationJigsawImage imageRequest = new MiniWechatInvitationJigsawImage();
                            if (jigsawUploads[i] != null) {
                                imageRequest.setFileName(jigsawUploads[i].getFileName());
                            }
                            imageRequest.setSequence(i);
                            imageRequest.setId(jigsawImages.get(i).getBitmapId());
                            imageRequests.add(imageRequest);
                        }
                        if (imageRequests.size() > 0) {
                            pageRequest.setImages(imageRequests);
                        }
                    }
                    pendingUploadTypes.remove(TYPE_JIGSAW_IMAGE);
                }
                break;
            case TYPE_SPECIAL_FONT_IMG:
                uploadedFontCount++;
                fontUploads[index] = new PendingImage(uri, fileName);
                if (uploadedFontCount == actualSize) {
                    // Rebuilds the full text list from the created texts. The n-th special-font
                    // text takes fontUploads[n]'s file name, and other texts carry only content
                    // and sequence. With texts [plain, font, font], the fonts get fontUploads[0]
                    // and fontUploads[1].
                    ArrayList<MiniWechatInvitationJigsawText> textRequests = new ArrayList<>();
                    ArrayList<JigsawTextModel> textModels = jigsawController.getCreatedTexts();
                    int sequence = 0;
                    MiniWechatInvitationJigsawText textRequest;
                    for (JigsawTextModel textModel : textModels) {
                        if (textModel.isSpecialFont()) {
                            textRequest = new MiniWechatInvitationJigsawText();
                            textRequest.setImgFileName4SpecialFont(fontUploads[sequence].getFileName());
                            textRequest.setContent(textModel.getTextView().getText().toString());
                            textRequest.setSequence(textModel.getSequence());
                            textRequests.add(textRequest);
                            sequence++;
                        } else {
                            textRequest = new MiniWechatInvitationJigsawText();
                            textRequest.setContent(textModel.getTextView().getText().toString());
                            textRequest.setSequence(textModel.getSequence());
                            textRequests.add(textRequest);
                        }
                    }
                    if (textRequests.size() > 0) {
                        pageRequest.setTexts(textRequests);
                        textsUpdated = true;
                    }
                    pendingUploadTypes.remove(TYPE_SPECIAL_FONT_IMG);
                }
                break;
            case TYPE_SIGN_IMG:
                signUploads[index] = new PendingImage(uri, fileName);
                // The signature is a single image, so its one completion sets the request's
                // signature name and clears the type.
                pageRequest.setSignatureFileName(fileName);
                pendingUploadTypes.remove(TYPE_SIGN_IMG);
                break;
            case TYPE_COVER_PAGE_IMG:
                coverUploads[index] = new PendingImage(uri, fileName);
                // The cover capture sets the cover-page image name that submitCoverPage checks to
                // decide whether anything changed.
                miniInvitation.setImgFileName4CoverPage(fileName);
                coverUploaded = true;
                pendingUploadTypes.remove(TYPE_COVER_PAGE_IMG);
                break;
        }
        // Runs for the completion that empties the pending list. Texts collected from the font
        // upload are kept, and stickers are gathered last from their current state.
        if (pendingUploadTypes.size() == 0) {
            if (page == null) {
                if (!textsUpdated) {
                    collectTexts();
                }
                collectStickers();
                addPage();
            } else {
                if (!textsUpdated) {
                    collectTexts();
                }
                collectStickers();
                submitPageByType();
            }
        }
    }

    /**
     * Routes an existing page to the call for its type: cover pages post through the invitation,
     * information and jigsaw pages post a page update, and blessing pages post only the attendance
     * flag.
     */
    private void submitPageByType() {
        switch (page.getPageType()) {
            case "cover":
                submitCoverPage();
                break;
            case "information":
                submitPageUpdate();
                break;
            case "blessing":
                updateAttendanceStatistics();
                break;
            case "jigsaw":
                collectStickers();
                submitPageUpdate();
                break;
        }
    }

    /**
     * On a true result the flag is stored on the cached invitation and the editor finishes with
     * the page id. A false result or a failure shows the network error and keeps the editor open.
     */
    private void updateAttendanceStatistics() {
        showLoadingPB();
        Map<String, Object> params = new HashMap<>();
        params.put("closeAttendanceStatistics", isAttendanceClosed);
        ApiClient.post("/wechatInvitation/" + invitationId + "/closeAttendanceStatistics", null, params, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    invitation.setCloseAttendanceStatistics(isAttendanceClosed);
                    InvitationCache.saveInvitation(invitation);
                    hideLoadingPB();
                    ToastUtil.show(InvitationJigsawActivity.this, "上传成功");

                    Intent intent = new Intent();
                    intent.putExtra("pageId", pageId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showUploadError();
                }
            }

            @Override
            public void onError() {
                showUploadError();
            }
        });
    }

    /**
     * Finishes without posting when no images, texts or cover-page image were set. When no new
     * cover image name exists, the stored one is reused from the segment after its first "com/"
     * (up to any later "com/"), so "xcom/dir/p.jpg" becomes "dir/p.jpg".
     */
    private void submitCoverPage() {
        if (pageRequest.getImages() == null && pageRequest.getTexts() == null && miniInvitation.getImgFileName4CoverPage() == null) {
            hideLoadingPB();
            finish();
        } else {
            if (miniInvitation.getCoverImgFileName() == null) {
                if (!TextUtils.isEmpty(invitation.getCoverImgFileName()) && invitation.getCoverImgFileName().contains("com/")) {
                    miniInvitation.setCoverImgFileName(invitation.getCoverImgFileName().split("com/")[1]);
                }
            }
            pageRequest.setPageType("cover");
            pageRequest.setTemplateType(templateType);

            ArrayList<MiniWechatInvitationPage> pages = new ArrayList<>();
            pages.add(pageRequest);
            miniInvitation.setPages(pages);

            // The request posts the invitation body with this page as its only page, and the
            // server returns the updated invitation.
            ApiClient.post("/wechatInvitation/" + invitationId + "/coverPage", miniInvitation, null, new ApiCallback<Invitation>(Invitation.class) {
                @Override
                public void onSuccess(Invitation result) {
                    applyCoverResult(result);
                }

                @Override
                public void onError() {
                    showUploadError();
                }
            });
        }
    }

    /**
     * Merges the server's cover result into the cached invitation. New image names are copied, the
     * first cached page of the returned type is dropped, and returned images and texts replace
     * entries of the local page with equal ids. The local page then goes back in at index 0 before
     * the invitation is saved.
     */
    private void applyCoverResult(Invitation newInvitation) {
        if (newInvitation.getCoverImgFileName() != null) {
            invitation.setCoverImgFileName(newInvitation.getCoverImgFileName());
        }
        if (newInvitation.getImgFileName4CoverPage() != null) {
            invitation.setImgFileName4CoverPage(newInvitation.getImgFileName4CoverPage());
        }

        List<InvitationPage> invitationPages = invitation.getPages();

        InvitationPage coverPage = newInvitation.getPages().get(0);
        for (Iterator<InvitationPage> iterator = invitationPages.iterator(); iterator.hasNext(); ) {
            InvitationPage invitationPage = iterator.next();
            if (coverPage.getPageType() != null && invitationPage.getPageType().equals(coverPage.getPageType())) {
                // Removing through the list while iterating would break the iterator, so the loop
                // stops right after the one removal.
                invitationPages.remove(invitationPage);
                break;
            }
        }
        List<InvitationJigsawImage> images = coverPage.getImages();
        if (images != null) {
            for (InvitationJigsawImage jigsawImage : images) {
                int bitmapId = jigsawImage.getId();
                List<InvitationJigsawImage> pageImages = page.getImages();
                for (int i = 0; i < pageImages.size(); i++) {
                    if (pageImages.get(i).getId() == bitmapId) {
                        pageImages.set(i, jigsawImage);
                    }
                }
            }

        }

        List<InvitationJigsawText> texts = coverPage.getTexts();
        if (texts != null) {
            for (InvitationJigsawText jigsawText : texts) {
                int textId = jigsawText.getId();
                List<InvitationJigsawText> pageTexts = page.getTexts();
                for (int i = 0; i < pageTexts.size(); i++) {
                    if (pageTexts.get(i).getId() == textId) {
                        pageTexts.set(i, jigsawText);
                    }
                }
            }

        }

        invitationPages.add(0, page);

        invitation.setPages(invitationPages);

        InvitationCache.saveInvitation(invitation);

        moveUploadsToInvitation();
        hideLoadingPB();
        ToastUtil.show(InvitationJigsawActivity.this, "上传成功");

        Intent intent = new Intent();
        intent.putExtra("pageId", page.getId());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Finishes without a request when no stickers, signature, jigsaw items or texts were edited
     * and the template is the original one. If only the template changed, the empty branch falls
     * through and the update is still posted.
     */
    private void submitPageUpdate() {
        if (jigsawController.getEditedStickers().size() == 0 && pageRequest.getSignatureFileName() == null && jigsawController.getJigsawItems().size() == 0 && jigsawController.getEditedTexts().size() == 0) {
            if (!(pageTemplate.getPageTemplate().equals(templateType))) {//修改了当前模版

            } else {//没有修改当前模版
                hideLoadingPB();
                finish();
                return;
            }
        }

        ApiClient.post("/wechatInvitationPage/update", pageRequest, null, new ApiCallback<InvitationPage>(InvitationPage.class) {
            @Override
            public void onSuccess(InvitationPage result) {
                applyPageResult(result);
            }

            @Override
            public void onError() {
                showUploadError();
            }
        });
    }

    /**
     * Stores the returned page in the cache and moves the uploaded files locally. A new page
     * returns the server's id, and an existing page returns the id it was opened with.
     */
    private void applyPageResult(InvitationPage invitationPage) {
        InvitationCache.savePage(invitationId, invitationPage);

        moveUploadsToInvitation();

        hideLoadingPB();
        ToastUtil.show(InvitationJigsawActivity.this, "上传成功");

        Intent intent = new Intent();
        intent.putExtra("pageId", isCreated ? invitationPage.getId() : pageId);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void addPage() {
        ApiClient.post("/wechatInvitationPage/add", pageRequest, null, new ApiCallback<InvitationPage>(InvitationPage.class) {
            @Override
            public void onSuccess(InvitationPage page) {
                applyPageResult(page);
            }

            @Override
            public void onError() {
                showUploadError();
            }
        });
    }

    /**
     * Moves the jigsaw, signature and cover uploads of the last save. Arrays left null by a save
     * that had no such images are skipped.
     */
    private void moveUploadsToInvitation() {
        if (jigsawUploads != null) {
            for (int i = 0; i < jigsawUploads.length; i++) {
                moveUploadedFile(jigsawUploads[i]);
            }
        }

        if (signUploads != null) {
            for (int i = 0; i < signUploads.length; i++) {
                moveUploadedFile(signUploads[i]);
            }
        }

        if (coverUploads != null) {
            for (int i = 0; i < coverUploads.length; i++) {
                moveUploadedFile(coverUploads[i]);
            }
        }
    }

    /**
     * Copies the file written for upload into the invitation's image directory under its server
     * file name, then deletes the source. An IOException from the copy is logged and the source
     * file is kept.
     */
    private void moveUploadedFile(PendingImage pendingImage) {
        String sourcePath = FileUtil.getPath(this, pendingImage.getUri());
        String targetPath = InvitationPaths.getImageDir(this, invitationId) + File.separator + pendingImage.getFileName();
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        try {
            FileUtil.copyFile(sourceFile, targetFile);
            sourceFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the progress indicator and shows the network error toast. The editor stays open so the
     * user can save again.
     */
    private void showUploadError() {
        hideLoadingPB();
        ToastUtil.show(InvitationJigsawActivity.this, "网络出错，请重试");
    }

    /**
     * Sends every created or edited sticker, including deleted ones flagged by setDeleted.
     * Positions are centre ratios of the page and the rotation is truncated to whole degrees, so
     * 45.7 becomes 45. The list replaces any earlier one on the request.
     */
    private void collectStickers() {
        ArrayList<MiniWechatInvitationPageSticker> stickerRequests = new ArrayList<>();
        MiniWechatInvitationPageSticker stickerRequest;
        List<JigsawStickerModel> samples = isCreated ? jigsawController.getCreatedStickers() : jigsawController.getEditedStickers();
        for (JigsawStickerModel sticker : samples) {
            stickerRequest = new MiniWechatInvitationPageSticker();
            stickerRequest.setId(sticker.getId());
            stickerRequest.setStickerId(sticker.getStickerId());
            stickerRequest.setScaleFactor(sticker.getAbsoluteScale());
            stickerRequest.setRotate((int) sticker.getResultDegree());
            stickerRequest.setCenterX(sticker.getCenterXRatio());
            stickerRequest.setCenterY(sticker.getCenterYRatio());
            stickerRequest.setDeleted(sticker.isDelete());
            stickerRequests.add(stickerRequest);
        }
        pageRequest.setStickers(stickerRequests);
    }

    /**
     * Copies the chosen list into the shared bottomItems that the adapter renders.
     */
    private void showBottomItems(ArrayList<StickerItem> list) {
        bottomItems.clear();
        bottomItems.addAll(list);
        bottomAdapter.notifyDataSetChanged();
    }

    /**
     * Places a transparent small board over the signature block and mirrors the large panel's
     * strokes onto it. The block rectangle is the template's dp values times scale, converted to
     * pixels, for example x = 100 dp at scale 0.9 gives dipToPx(90). Its drawing scale is its size
     * relative to the panel, for example 300 / 1080 ≈ 0.28 wide. The board needs
     * bottomSignLayout's measured size.
     */
    private void drawSignBoard(InvitationPageBlock signBlock) {
        if (!blockDrawn) {
            int x = DensityUtil.dipToPx(signBlock.getX() * scale);
            int y = DensityUtil.dipToPx(signBlock.getY() * scale);
            int w = DensityUtil.dipToPx(signBlock.getWidth() * scale);
            int h = DensityUtil.dipToPx(signBlock.getHeight() * scale);
            final DrawBoardView smallDrawView = new DrawBoardView(InvitationJigsawActivity.this, Color.parseColor("#00ffffff"));

            this.signDrawBoard = smallDrawView;
            this.signBlock = signBlock;

            float widthPercent = w / (float) bottomSignLayout.getWidth();
            float heightPercent = h / (float) bottomSignLayout.getHeight();
            smallDrawView.setScaleEnabled(true).setScale(widthPercent, heightPercent);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
            smallDrawView.setLayoutParams(params);

            smallDrawView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSignPanel();
                }
            });

            jigsawLayout.addView(smallDrawView);
            blockDrawn = true;

            // On the first call there are no earlier strokes to carry over. Later calls, after a
            // template switch, copy the large board's current strokes onto the new small board.
            if (!isFirstLayout) {
                jigsawLayout.copyDrawBoardState(drawBoard);
            }
            // Each stroke on the large board is copied to the page, so the signature area updates
            // while the user draws.
            drawBoard.setOnDrawCallback(new DrawBoardView.OnDrawCallback() {
                @Override
                public void onDrawn(DrawBoardView db) {
                    jigsawLayout.copyDrawBoardState(db);
                }
            });
            isFirstLayout = false;
        }
    }

    /**
     * Adjusts the bottom area per page type. Cover pages hide the base bar, blessing pages show
     * the attendance toggle, information pages show the wedding-info entry, and jigsaw pages hide
     * the signature tab when the template has no signature. A null page means a new jigsaw page.
     */
    private void applyPageTypeLayout(InvitationPage page) {
        if (page != null) {
            switch (page.getPageType()) {
                case "cover":
                    bottomBaseBar.setVisibility(View.INVISIBLE);
                    break;
                case "jigsaw":
                    if (!pageTemplate.isSignatureSupported()) {
                        signText.setVisibility(View.GONE);
                    }
                    break;
                case "blessing":
                    commonBottomLayout.setVisibility(View.INVISIBLE);
                    guestStatLayout.setVisibility(View.VISIBLE);
                    break;
                case "information":
                    commonBottomLayout.setVisibility(View.INVISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationWeddingInfoActivity.start(InvitationJigsawActivity.this, invitationId, REQUEST_WEDDING_INFO);
                        }
                    });
                    break;
            }
        } else {
            if (pageTemplate != null && !pageTemplate.isSignatureSupported()) {
                signText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the smaller of the width and height ratios so the whole page fits. Example: a 1080 ×
     * 1500 area and a 375 × 667 dp template at density 3 (1125 × 2001 px) give 0.96 and 0.75, so
     * scale is 0.75.
     */
    private void computeScale(InvitationPageTemplate pageTemplate) {
        float horizontalScale = (float) contentLayout.getWidth() / DensityUtil.dipToPx(pageTemplate.getBackgroundImgWidth());
        float verticalScale = (float) contentLayout.getHeight() / DensityUtil.dipToPx(pageTemplate.getBackgroundImgHeight());
        scale = horizontalScale > verticalScale ? verticalScale : horizontalScale;
    }

    /**
     * Sorts cached stickers into emotion, graphic and text lists, and drops other types. Templates
     * are limited to the theme's ones with the same jigsaw image count, so a template switch keeps
     * the number of pictures. One template item is added per template in the same order, which
     * lets the adapter index templates by position.
     */
    private void initBottomLists() {
        stickers = InvitationCache.getStickers();
        Uri uri;
        StickerItem stickerItem;
        Map<Integer, String> stickerPaths = InvitationCache.getStickerPaths(this, stickers);
        for (InvitationSticker sticker : stickers) {
            int stickerId = sticker.getId();
            String stickerPath = stickerPaths.get(stickerId);
            // Each sticker must have a local path in the map returned from the cache. The file uri
            // is what the list shows and what a tap decodes.
            uri = Uri.fromFile(new File(stickerPath));
            stickerItem = new StickerItem();
            stickerItem.setStickerId(stickerId);
            stickerItem.setUri(uri);
            switch (sticker.getType()) {
                case "emotion":
                    emotionItems.add(stickerItem);
                    break;
                case "graphics":
                    graphicItems.add(stickerItem);
                    break;
                case "text":
                    textItems.add(stickerItem);
                    break;
            }
        }

        templates = InvitationCache.getJigsawTemplates(theme.getTheme(), pageTemplate.getJigsawImageCount());
        Map<String, Uri> templateUris = InvitationCache.getTemplateUris(this, theme);
        for (InvitationPageTemplate jigsawTemplate : templates) {
            stickerItem = new StickerItem();
            stickerItem.setUri(templateUris.get(jigsawTemplate.getPageTemplate()));
            templateItems.add(stickerItem);
        }

        selectRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectRecyclerView.addItemDecoration(new ItemDecoration(this).setSpacing(DensityUtil.dipToPx(5.0f)));
        bottomAdapter = new TemplateAdapter();
        selectRecyclerView.setAdapter(bottomAdapter);
        expressionText.setTextColor(Color.parseColor("#ff7385"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelled pickers and editors change
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    Uri uri = data.getData();
                    replacePicture(uri);
                    break;
                case REQUEST_EDIT_TEXT:
                    String editResult = data.getStringExtra(InvitationTextEditActivity.EXTRA_KEY);
                    // A changed result updates the text view and marks the created text at the
                    // same index as changed. For an existing page it is also written into the
                    // page's text list. For a new page it becomes the default text of the matching
                    // template block.
                    if (!editingTextView.getText().equals(editResult)) {
                        //更新界面
                        editingTextView.setText(editResult);
                        //标记更改
                        jigsawController.getCreatedTexts().get(editingTextIndex).setChange(true);
                        if (page != null) {//非创建页
                            if (page.getTexts() != null) {//页已经有文字内容
                                // When the page has fewer texts than the index, blank texts pad
                                // the gap. With 2 texts and index 4, blanks go to 2 and 3 and the
                                // edited text goes to 4.
                                if (page.getTexts().size() > editingTextIndex) {//存在要更改的文字
                                    page.getTexts().get(editingTextIndex).setContent(editResult);
                                } else {//已有文字没有更改的列表大
                                    InvitationJigsawText insertedJigsawText = new InvitationJigsawText();
                                    insertedJigsawText.setContent(editResult);
                                    int textSize = page.getTexts().size();
                                    for (int i = textSize; i < editingTextIndex + 1; i++) {
                                        if (i < editingTextIndex) {
                                            InvitationJigsawText defaultText = new InvitationJigsawText();
                                            page.getTexts().add(defaultText);
                                        } else {
                                            page.getTexts().add(insertedJigsawText);
                                        }
                                    }
                                }
                            }
                        } else {//还没有创建
                            // Storing the edit as the block's default text keeps it when the
                            // template is reloaded, because a new page has no page object to hold
                            // it.
                            List<InvitationPageBlock> blocks = pageTemplate.getBlocks();
                            for (Iterator<InvitationPageBlock> iterator = blocks.iterator(); iterator.hasNext(); ) {
                                InvitationPageBlock block = iterator.next();
                                if (block.getClickedAction().equals("editText") && block.getSequence() == editingTextIndex) {
                                    block.setDefaultText(editResult);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_WEDDING_INFO:
                    // Reloads the invitation the wedding-info editor saved and rebuilds the bound
                    // text from groom, bride, optional date and hotel. The guest panel follows
                    // whether any contact name is set. RESULT_OK is set without finishing, so the
                    // caller sees the change even if the page itself is not saved.
                    StringBuilder sb = new StringBuilder();
                    //刷新内存缓存
                    invitation = InvitationCache.getInvitation(invitationId);
                    String date = null;
                    if (invitation.getWeddingTime() != null) {
                        date = DateFormatter.format(invitation.getWeddingTime().getTime(), "yyyy年MM月dd日HH:mm");
                    }
                    sb.append(invitation.getBridegroom())
                            .append("先生和")
                            .append(invitation.getBride())
                            .append("小姐\n谨定于\n")
                            .append(date != null ? date + "\n" : "")
                            .append("于")
                            .append(StringUtils.isEmpty(invitation.getHotel()) ? "" : invitation.getHotel());

                    if (weddingInfoText != null) {
                        weddingInfoText.setText(sb);
                    }

                    if (StringUtils.isEmpty(invitation.getContactNameA())
                            && StringUtils.isEmpty(invitation.getContactNameB())) {
                        jigsawController.hideGuestPanel();
                    } else {
                        jigsawController.showGuestPanel();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("pageId", pageId);
                    setResult(RESULT_OK, intent);
                    break;
            }
        }
    }

    /**
     * Reloads the page with the new photo and selects the matching picture model again. New pages
     * swap the uri at selectedIndex, and cover pages pass the uri to the controller. Other pages
     * store the uri in the page image's file name behind a "_uri" prefix and reset that picture
     * before reloading.
     */
    private void replacePicture(Uri uri) {
        if (isCreated) {
            localImageUris.remove(selectedIndex);
            localImageUris.add(selectedIndex, uri);
            jigsawController.loadPage(page, pageTemplate, invitationId, scale);
            selectedPicture = jigsawController.getPictureModels().get(selectedIndex);
        } else {
            if (page.getPageType().equals("cover")) {
                jigsawController.setCoverUri(uri);

                jigsawController.loadPage(page, pageTemplate, invitationId, scale);
                for (JigsawPictureModel temp : jigsawController.getPictureModels()) {
                    if (temp.isCoverImage()) {
                        selectedPicture = temp;
                    }
                }
            } else {

                // The index comes from the picture's own sequence rather than selectedIndex, and
                // it addresses page.getImages().
                int correctSelectedIndex = selectedPicture.getSequence();
                page.getImages().get(correctSelectedIndex).setFileName("_uri" + uri.toString());
                jigsawController.resetPicture(correctSelectedIndex);
                jigsawController.loadPage(page, pageTemplate, invitationId, scale);
                for (JigsawPictureModel temp : jigsawController.getPictureModels()) {
                    if (temp.getSequence() == correctSelectedIndex) {
                        selectedPicture = temp;
                    }
                }
            }
        }
    }

    /**
     * Hides the base bar in 200 ms, then raises the signature panel and lifts the content by the
     * panel height minus the base bar height, for example 864 − 160 = 704 px. Page editing is
     * disabled until hideComposePanel re-enables it.
     */
    private void showSignPanel() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(bottomBaseBar, "translationY", 0, bottomBaseBar.getHeight());
        hideAnimator.setDuration(200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(bottomSignLayout, "translationY", bottomSignLayout.getHeight(), 0).setDuration(500).start();
                ObjectAnimator.ofFloat(contentLayout, "translationY", -(bottomSignLayout.getHeight() - bottomBaseBar.getHeight())).setDuration(500).start();
                jigsawLayout.setEditableState(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
        isEditMode = true;
    }

    /**
     * After the base bar hides, the template or sticker bar rises and the page scales about its
     * top centre to fit above it. The factor is (available − bar) / (available − base bar): with
     * 1616, 400 and 160 that is 1216 / 1456 ≈ 0.84. It stays 0 if bottomAvailableHeight was never
     * measured.
     */
    private void showComposePanel() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(bottomBaseBar, "translationY", 0, bottomBaseBar.getHeight());
        hideAnimator.setDuration(200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(selectBottomBar, "translationY", selectBottomBar.getHeight(), 0).setDuration(500).start();

                float heightScale = 0;
                if (bottomAvailableHeight != 0) {
                    int currentHeight = (bottomAvailableHeight - selectBottomBar.getHeight());
                    int diff = (bottomAvailableHeight - bottomBaseBar.getHeight());
                    heightScale = (float) currentHeight / diff;
                }

                jigsawLayout.setPivotY(0);
                jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
                ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1, heightScale).setDuration(500).start();
                ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1, heightScale).setDuration(500).start();


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator.start();
    }


    /**
     * Hides both tab rows, parks the bar off screen by the signature panel's height, and brings
     * the base bar back when that ends. The page scales back to 1 at the same time.
     */
    private void hideStickerPanel() {
        composeEditText.setVisibility(View.GONE);
        stickerEditLayout.setVisibility(View.GONE);

        ObjectAnimator stickerAnimator = ObjectAnimator.ofFloat(selectBottomBar, "translationY", bottomSignLayout.getHeight()).setDuration(500);
        stickerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restoreBottomBar();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        stickerAnimator.start();

        jigsawLayout.setPivotY(0);
        jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
        ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1).setDuration(500).start();
        ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1).setDuration(500).start();

    }

    /**
     * Closes the signature panel. It slides down and the content drops back to 0, and only after
     * the slide ends does the base bar return and page editing come back on.
     */
    private void hideComposePanel() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(bottomSignLayout, "translationY", bottomSignLayout.getHeight()).setDuration(500);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restoreBottomBar();
                jigsawLayout.setEditableState(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
        ObjectAnimator.ofFloat(contentLayout, "translationY", 0).setDuration(500).start();
        isEditMode = false;
    }

    /**
     * Records the selection every time. The editor animates open only when it is not already
     * shown, and the base bar is hidden first when it is not already fully hidden.
     */
    private void onPictureSelected(JigsawPictureModel pictureModel, final int index) {
        selectedPicture = pictureModel;
        selectedIndex = index;
        if (pictureEditLayout.getTranslationY() != 0) {
            // 先隐藏底部基础栏，再显示图片编辑界面
            if (bottomBaseBar.getTranslationY() != bottomBaseBar.getHeight()) {
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(bottomBaseBar, "translationY", 0, bottomBaseBar.getHeight());
                hideAnimator.setDuration(200).addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showPictureEditBar();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                hideAnimator.start();
            } else {
                showPictureEditBar();
            }
        }
    }

    /**
     * Same shrink as showComposePanel, computed with the picture editor's height.
     */
    private void showPictureEditBar() {
        ObjectAnimator.ofFloat(pictureEditLayout, "translationY", 0).setDuration(200).start();

        float heightScale = 0;
        if (bottomAvailableHeight != 0) {
            int currentHeight = (bottomAvailableHeight - pictureEditLayout.getHeight());
            int diff = (bottomAvailableHeight - bottomBaseBar.getHeight());
            heightScale = (float) currentHeight / diff;
        }

        jigsawLayout.setPivotY(0);
        jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
        ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1, heightScale).setDuration(500).start();
        ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1, heightScale).setDuration(500).start();
    }

    /**
     * Does nothing unless the picture editor is fully shown. Otherwise it slides the editor down,
     * brings the base bar back afterwards and scales the page back to 1.
     */
    private void hidePictureEditBar() {
        if (pictureEditLayout.getTranslationY() == 0) { // 图片编辑界面已经显示着
            // 关闭图片编辑界面
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pictureEditLayout, "translationY", 0, pictureEditLayout.getHeight()).setDuration(200);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    restoreBottomBar();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();

            jigsawLayout.setPivotY(0);
            jigsawLayout.setPivotX(jigsawLayout.getWidth() / 2);
            ObjectAnimator.ofFloat(jigsawLayout, "scaleX", 1).setDuration(500).start();
            ObjectAnimator.ofFloat(jigsawLayout, "scaleY", 1).setDuration(500).start();
        }
    }

    /**
     * Shows the base bar again only if it is fully hidden, which avoids restarting the animation
     * from a partly hidden bar.
     */
    private void restoreBottomBar() {
        if (bottomBaseBar.getTranslationY() == bottomBaseBar.getHeight()) {
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(bottomBaseBar, "translationY", 0).setDuration(200);
            showAnimator.start();
        }
    }


    /**
     * Renders bottomItems. In template mode a position also indexes templates, which works because
     * templateItems holds one item per template in the same order.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return bottomItems.size();
        }


        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(InvitationJigsawActivity.this).inflate(R.layout.item_jigsaw_rc_bottom, parent, false);
            return new ItemViewHolder(itemView);
        }

        public void bindItemHolder(final ItemViewHolder holder, final int position) {
            // Holders are reused, so the outline is cleared before each bind and added only for
            // the current template.
            holder.image.setBackgroundDrawable(null);
            holder.image.loadUri(bottomItems.get(position).getUri());
            if (isComposeMode) {
                String jigsawTemplate = templates.get(position).getPageTemplate();
                if (jigsawTemplate.equals(templateType)) {
                    holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tp_stroke_main_color));
                } else {
                    holder.image.setBackgroundDrawable(null);
                }
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isComposeMode) {//贴纸编辑
                        // At most five stickers are drawn. A tap beyond that shows a toast and
                        // adds nothing.
                        if (stickerView.getStickerModelDrawList().size() >= 5) {
                            showToast("贴纸上限为五个");
                            return;
                        } else {
                            //获取当前贴纸id对应的贴纸图片
                            String stickerPath = FileUtil.getPath(InvitationJigsawActivity.this, bottomItems.get(position).getUri());
                            int stickerId = bottomItems.get(position).getStickerId();
                            InvitationSticker stickerInfo = null;
                            for (InvitationSticker sticker : stickers) {
                                if (sticker.getId() == stickerId) {
                                    stickerInfo = sticker;
                                    break;
                                }
                            }


                            Bitmap stickerBitmap = BitmapFactory.decodeFile(stickerPath);
                            Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_delete);
                            Bitmap controlIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_control);
                            if (stickerInfo == null) {
                                return;
                            }
                            // Stickers start at a third of their dp size times scale, for example
                            // 150 dp at density 3 and scale 0.75 gives 450 × 0.75 / 3 = 112 px.
                            int w = (int) (DensityUtil.dipToPx(stickerInfo.getWidth()) * scale / 3);
                            int h = (int) (DensityUtil.dipToPx(stickerInfo.getHeight()) * scale / 3);

                            Bitmap scaledStickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, w, h, true);

                            // GIF stickers also carry a decoded Movie for animation and the page
                            // scale. Both kinds start centred at 0.5, 0.5 with scale 1 and are
                            // flagged as new, and existing pages also mark them as changed.
                            if (stickerPath.endsWith(".gif")) {
                                Movie movie = Movie.decodeFile(stickerPath);
                                JigsawStickerModel gifStickerModel = new JigsawStickerModel(true, movie, scaledStickerBitmap, deleteIcon, controlIcon);
                                gifStickerModel.setStickerId(stickerId);
                                gifStickerModel.setInitCenterX(0.5f);
                                gifStickerModel.setInitCenterY(0.5f);
                                if (!isCreated) {
                                    gifStickerModel.setChange(true);
                                }
                                gifStickerModel.setEditNew(true);
                                gifStickerModel.setAbsoluteScale(1.0f);
                                gifStickerModel.setMovieScale(scale);
                                gifStickerModel.setStickerViewWidth((int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgWidth()) * scale));
                                gifStickerModel.setStickerViewHeight((int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgHeight()) * scale));
                                stickerView.addSticker(gifStickerModel);
                            } else {
                                JigsawStickerModel stickerModel = new JigsawStickerModel(scaledStickerBitmap, deleteIcon, controlIcon);
                                stickerModel.setStickerId(stickerId);
                                stickerModel.setInitCenterX(0.5f);
                                stickerModel.setInitCenterY(0.5f);
                                if (!isCreated) {
                                    stickerModel.setChange(true);
                                }
                                stickerModel.setEditNew(true);
                                stickerModel.setAbsoluteScale(1.0f);
                                stickerModel.setStickerViewWidth((int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgWidth()) * scale));
                                stickerModel.setStickerViewHeight((int) (DensityUtil.dipToPx(pageTemplate.getBackgroundImgHeight()) * scale));
                                stickerView.addSticker(stickerModel);
                            }


                        }
                    } else {//模版切换
                        // Switching templates resets blockDrawn so the new template's signature
                        // block gets a board, then reloads the page and records the new template
                        // type. pageTemplate itself is replaced only for new pages, which lets an
                        // existing page's close button see the switch.
                        InvitationPageTemplate pageTemplate = templates.get(position);
                        blockDrawn = false;
                        jigsawController.loadPage(page, pageTemplate, invitationId, scale);
                        templateType = pageTemplate.getPageTemplate();
                        if (isCreated) {
                            InvitationJigsawActivity.this.pageTemplate = pageTemplate;
                        }

                    }
                    // Rebinds every item so the outline moves to the newly chosen template.
                    TemplateAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Holds the image view of one list item, loaded from the item's uri when bound.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            NetworkDraweeView image;

            public ItemViewHolder(View itemView) {
                super(itemView);
                image = (NetworkDraweeView) itemView.findViewById(R.id.img_select);
            }
        }
    }
}
