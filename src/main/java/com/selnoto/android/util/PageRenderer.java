/*
 * Builds the views of one invitation page inside a JigsawLayout from a page template and, when
 * there is one, the saved page content. renderPage sorts the template blocks by their click action
 * and fills a text map and a bitmap map. It then hands these to applyPictures (masked pictures
 * over the background in the JigsawView), addImageBlocks, addTextViews and, depending on the page
 * type, an overlay image block or the sticker layer. Change marks are carried from one render to
 * the next through textModels, lastTextModels and the picture view's previous models, and coverUri
 * is used up by a single render. Listeners, picture URIs and the cover URI must be set before
 * renderPage, and the getters read the results of the most recent render.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationJigsawImage;
import com.selnoto.android.model.invitation.InvitationJigsawText;
import com.selnoto.android.model.invitation.InvitationPage;
import com.selnoto.android.model.invitation.InvitationPageBlock;
import com.selnoto.android.model.invitation.InvitationPageSticker;
import com.selnoto.android.model.invitation.InvitationPageTemplate;
import com.selnoto.android.model.invitation.JigsawHollowModel;
import com.selnoto.android.model.invitation.JigsawPictureModel;
import com.selnoto.android.model.invitation.JigsawStickerModel;
import com.selnoto.android.model.invitation.JigsawTextModel;
import com.selnoto.android.widget.JigsawLayout;
import com.selnoto.android.widget.JigsawView;
import com.selnoto.android.widget.StickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Abstract only so that a subclass can supply bindSignatureBlock. One instance owns the picture
 * view, sticker view and layout passed to its constructor, and reuses them on every render.
 */
public abstract class PageRenderer {


    private TextClickListener textClickListener;
    private WeddingTextBinder weddingTextBinder;
    /**
     * Written only by populatePage, when the template supports a signature, and by
     * setSignatureEnabled; renderPage does not clear it between pages.
     */
    private boolean signatureEnabled;
    /**
     * Becomes true once any text view gets a typeface loaded from a font file, and stays true for
     * later renders.
     */
    private boolean specialFontUsed;
    /**
     * Holds the image view made by the latest addBlockImage call; hideBlockImage and
     * showBlockImage act on this one view only.
     */
    private ImageView blockImageView;
    /**
     * Read only by addInformationBlock, where it overrides the visibility that addBlockImage
     * chose.
     */
    private boolean overlayVisible;
    private BlessingClickListener blessingClickListener;
    private InformationClickListener informationClickListener;
    /**
     * Indexed by block sequence and read only when a page is rendered without saved content.
     */
    private ArrayList<Uri> pictureUris;
    /**
     * Once true, addStickers stops loading the page's saved stickers, so they are added to the
     * sticker view only during the first render that has a page.
     */
    private boolean rendered;
    private Bitmap blessingBitmap;
    /**
     * One model per text view of the current render, in the order the text map was iterated.
     */
    private ArrayList<JigsawTextModel> textModels = new ArrayList<>();
    /**
     * Snapshot of the previous render's models, used only to carry their change marks over.
     */
    private ArrayList<JigsawTextModel> lastTextModels = new ArrayList<>();
    /**
     * -1 selects no picture; otherwise applyPictures marks the picture with this block sequence as
     * changed on the next render.
     */
    private int selectedSequence = -1;
    /**
     * Multiplier applied to every dp or sp value converted to pixels, so that the whole page can
     * be drawn at a smaller or larger size.
     */
    private float scale;
    private Invitation invitation;
    private String theme;
    private Context context;
    private JigsawView pictureView;
    private StickerView stickerView;
    private JigsawLayout layout;
    private InvitationPageTemplate template;
    /**
     * Decoded only on cover pages, and kept until the next cover page replaces it.
     */
    private Bitmap coverBitmap;
    /**
     * A newly picked cover image. While it is set, the cover is read from it and marked changed,
     * and renderPage clears it at the end of every path except an unsupported page type.
     */
    private Uri coverUri;

    /**
     * Must be called before renderPage, because the value is used up by that render.
     */
    public void setCoverUri(Uri coverUri) {
        this.coverUri = coverUri;
    }

    public PageRenderer(Context context, JigsawView pictureView, StickerView stickerView,
                        JigsawLayout layout) {
        this.context = context;
        this.pictureView = pictureView;
        this.stickerView = stickerView;
        this.layout = layout;
    }

    public PageRenderer setOverlayVisible(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
        return this;
    }

    public PageRenderer setTextClickListener(TextClickListener listener) {
        this.textClickListener = listener;
        return this;
    }

    public PageRenderer setWeddingTextBinder(WeddingTextBinder binder) {
        weddingTextBinder = binder;
        return this;
    }

    /**
     * Used only when renderPage gets a null page. Item i feeds the upload-image block whose
     * sequence is i.
     */
    public PageRenderer setPictureUris(ArrayList<Uri> pictureUris) {
        this.pictureUris = pictureUris;
        return this;
    }

    public PageRenderer setBlessingClickListener(BlessingClickListener listener) {
        this.blessingClickListener = listener;
        return this;
    }

    public PageRenderer setInformationClickListener(InformationClickListener listener) {
        this.informationClickListener = listener;
        return this;
    }

    /**
     * Returns the bitmap decoded by the latest cover-page render, or null if no cover page has
     * been rendered yet.
     */
    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Rebuilds the layout for one page and returns that same layout. A null page renders the
     * template with default texts and the set picture URIs. Otherwise the page type picks the
     * path: "jigsaw" goes through populatePage, while the other types build their pictures, texts
     * and overlay here.
     */
    public JigsawLayout renderPage(InvitationPage page, InvitationPageTemplate template,
                                   int invitationId, float scale) {
        // Every view is added again below, including the reused picture view and sticker view, so
        // the old children have to go first.
        layout.removeAllViews();
        // The previous render's text models are kept only to carry their change marks over.
        lastTextModels = new ArrayList<>(textModels);
        textModels.clear();

        this.template = template;
        // The loaded invitation supplies the theme used to find every asset below, as well as the
        // names, time and hotel for the information page.
        invitation = InvitationHelper.loadInvitation(invitationId);
        theme = invitation.getTheme();
        this.scale = scale;

        // This local shadows the field. It only tells populatePage whether to bind the signature
        // block.
        boolean signatureEnabled = template.isSignatureSupported();
        // 背景图将作为镂空显示的背景
        String bgPath = InvitationHelper.findImagePath(context, theme,
                template.getPageTemplate(), template.getBackgroundImgUrl());
        // Decoded near the target size and then scaled exactly. For example, if dpToPx returns
        // 1080 for the template width and the scale is 0.5, the background is 540 px wide.
        int bgWidth = (int) (DensityUtil.dpToPx(template.getBackgroundImgWidth()) * scale);
        int bgHeight = (int) (DensityUtil.dpToPx(template.getBackgroundImgHeight()) * scale);
        Bitmap bgBitmap = ImageUtil.decodeScaledBitmap(bgPath, bgWidth, bgHeight);
        bgBitmap = ImageUtil.scaleBitmap(bgBitmap, bgWidth, bgHeight);

        ArrayList<InvitationPageBlock> blocks = new ArrayList<>(template.getBlocks());
        Map<InvitationPageBlock, String> textMap = new HashMap<>();
        // Insertion order is kept so that pictures reach the picture view in block order, with a
        // cover picture added last.
        Map<InvitationPageBlock, Bitmap> imageMap = new LinkedHashMap<>();

        ArrayList<InvitationPageBlock> plainImages = new ArrayList<>();
        ArrayList<InvitationPageBlock> embeddableImages = new ArrayList<>();
        ArrayList<InvitationPageBlock> embeddableTexts = new ArrayList<>();
        InvitationPageBlock signatureBlock = null;
        InvitationPageBlock weddingInfoBlock = null;
        InvitationPageBlock attendanceStatisticBlock = null;
        InvitationPageBlock contactBlock = null;
        InvitationPageBlock coverBlock = null;

        // The click action must be non-null, because a switch on a null String throws. Unknown
        // actions are ignored, and for the single-block kinds only the last matching block is
        // kept.
        for (InvitationPageBlock block : blocks) {
            String clickedAction = block.getClickedAction();
            switch (clickedAction) {
                case "noAction":
                    plainImages.add(block);
                    break;
                case "uploadImage":
                    embeddableImages.add(block);
                    break;
                case "editText":
                    embeddableTexts.add(block);
                    break;
                case "uploadCover":
                    coverBlock = block;
                    break;
                case "editSignature":
                    signatureBlock = block;
                    break;
                case "editWeddingInfo":
                    weddingInfoBlock = block;
                    break;
                case "attendance":
                    attendanceStatisticBlock = block;
                    break;
                case "contact":
                    contactBlock = block;
                    break;
            }
        }

        //新建模板
        final boolean isNewTemplate = page == null;
        // A new template has no page type, so no overlay block is added, and populatePage sets
        // rendered.
        if (isNewTemplate) {
            populatePage(layout, null, bgBitmap, pictureUris, textMap, imageMap, plainImages, embeddableImages, embeddableTexts, signatureBlock, signatureEnabled);
            coverUri = null;
            return layout;
        }

        //内容模板
        for (int i = 0, len = embeddableTexts.size(); i < len; i++) {
            InvitationPageBlock block = embeddableTexts.get(i);
            String text = page.getTexts() != null
                    && page.getTexts().size() > block.getSequence()
                    && page.getTexts().get(block.getSequence()) != null ?
                    page.getTexts().get(block.getSequence()).getContent() :
                    null;
            if (text == null) {
                text = block.getDefaultText();
            }
            textMap.put(block, text);
        }
        // The page must hold an image item at every upload-image block's sequence. On a jigsaw
        // page, populatePage recycles and replaces these bitmaps whenever it finds a path.
        for (int i = 0, len = embeddableImages.size(); i < len; i++) {
            InvitationPageBlock block = embeddableImages.get(i);
            InvitationJigsawImage jigsawImage = page.getImages().get(block.getSequence());
            String fileName = jigsawImage.getFileName();
            String path = InvitationHelper.getInvitationFilePath(context,
                    page.getInvitationId(), fileName);

            // Pictures are decoded larger than their frame: twice the size with three or more
            // image blocks, and 1.5 times with fewer. For example, with three blocks, a frame that
            // is 100 px wide after scaling is decoded at 200 px.
            int scaledWidth = (int) (DensityUtil.dpToPx(block.getWidth()) * scale * (len > 2 ? 2.0F : 1.5F));
            int scaledHeight = (int) (DensityUtil.dpToPx(block.getHeight()) * scale * (len > 2 ? 2.0F : 1.5F));
            // 应用图片
            Bitmap bitmap = ImageUtil.decodeScaledBitmap(path, scaledWidth, scaledHeight);
            imageMap.put(block, bitmap);
        }

        String pageType = page.getPageType();
        Bitmap informationBitmap = null;
        // The page type must be non-null for the same switch reason. For a type not listed, the
        // shared steps below still run.
        switch (pageType) {
            case "jigsaw":
                populatePage(layout, page, bgBitmap, pictureUris, textMap, imageMap, plainImages, embeddableImages, embeddableTexts, signatureBlock, signatureEnabled);
                return layout;
            case "blessing": {
                // A blessing page expects its template to have an attendance block, whose image
                // becomes the overlay.
                String imgUrl = attendanceStatisticBlock.getBlockImgUrl();
                String imgUrlPath = InvitationHelper.findBlockImagePath(context,
                        theme, template.getPageTemplate(), imgUrl);
                blessingBitmap = BitmapFactory.decodeFile(imgUrlPath);
                break;
            }
            case "information": {
                // Puts the composed wedding text into the text map under the wedding-info block,
                // so addTextViews draws it with the other texts.
                bindInformationBlock(textMap, weddingInfoBlock);
                if (contactBlock != null) {
                    String imgUrl = contactBlock.getBlockImgUrl();
                    String imgUrlPath = InvitationHelper.findBlockImagePath(context,
                            theme, template.getPageTemplate(), imgUrl);
                    informationBitmap = BitmapFactory.decodeFile(imgUrlPath);
                }
                break;
            }
            case "cover":
                String coverPath;
                if (coverUri != null) {
                    coverPath = FileUtil.getPathFromUri(context, coverUri);
                } else {
                    coverPath = InvitationHelper.getCoverImagePath(context, invitation);
                }

                // This uses twice the template's own background numbers, with no dp conversion or
                // scale, so the cover keeps more detail than the page shows.
                int reCoverBitmapWidth = template.getBackgroundImgWidth() * 2;
                int reCoverBitmapHeight = template.getBackgroundImgHeight() * 2;
                coverBitmap = ImageUtil.decodeScaledBitmap(coverPath, reCoverBitmapWidth, reCoverBitmapHeight);

                // The cover bitmap is still kept for getCoverBitmap when the template has no cover
                // block; only the picture is left out.
                if (coverBlock == null || coverBitmap == null) {
                    break;
                }
                imageMap.put(coverBlock, coverBitmap);
                break;
        }

        // Views are added in drawing order: pictures under fixed images, then texts, then the
        // overlay image on top.
        applyPictures(bgBitmap, imageMap, page);
        addImageBlocks(layout, plainImages);
        addTextViews(layout, textMap, page);
        if (page.getPageType().equals("information")) {
            addInformationBlock(contactBlock, informationBitmap);
        } else if (page.getPageType().equals("blessing")) {
            addBlessingBlock(attendanceStatisticBlock);
        }


        coverUri = null;

        rendered = true;

        return layout;
    }

    /**
     * Adds the attendance image as a clickable overlay. addBlockImage chooses whether it shows
     * from the invitation's attendance setting.
     */
    private void addBlessingBlock(InvitationPageBlock block) {
        addBlockImage(layout, block, blessingBitmap, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (blessingClickListener != null) {
                    blessingClickListener.onBlessingClick();
                }
            }
        });
    }

    /**
     * With both names present, builds the groom, bride, wedding date and time, and hotel as
     * separate lines. A missing time falls back to the current time, and a blank hotel leaves the
     * last line empty. Without both names, the block's default text is used.
     */
    private void bindInformationBlock(Map<InvitationPageBlock, String> textMap,
                                      InvitationPageBlock block) {
        String text = null;
        // 婚礼信息
        if (invitation.getBride() != null && invitation.getBridegroom() != null) {
            String dateTime;
            Date weddingTime = invitation.getWeddingTime();
            if (weddingTime == null) {
                weddingTime = new Date();
            }
            dateTime = DateUtils.format(weddingTime.getTime(), "yyyy年MM月dd日" + "HH:mm");
            text = new StringBuilder()
                    .append(invitation.getBridegroom()).append("和").append(invitation.getBride())
                    .append("\n谨定于\n").append(dateTime).append("\n于")
                    .append(StringUtils.isBlank(invitation.getHotel()) ? "" : invitation.getHotel())
                    .toString();
        } else {
            text = block.getDefaultText();
        }
        textMap.put(block, text);
    }

    /**
     * A template without a contact block gets no overlay, and blockImageView keeps its earlier
     * value.
     */
    private void addInformationBlock(InvitationPageBlock block, Bitmap bitmap) {
        if (block == null) {
            return;
        }

        addBlockImage(layout, block, bitmap, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (informationClickListener != null) {
                    informationClickListener.onInformationClick();
                }
            }
        });

        // This replaces the visibility that addBlockImage derived from the attendance setting.
        blockImageView.setVisibility(overlayVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSelectedSequence(int selectedSequence) {
        this.selectedSequence = selectedSequence;
    }

    public boolean isSpecialFontUsed() {
        return specialFontUsed;
    }

    public ArrayList<JigsawPictureModel> getPictureModels() {
        return pictureView.getPictureModels();
    }

    /**
     * Shared by new templates (page null) and jigsaw pages. It resolves picture paths and texts
     * into the two maps, then adds the pictures, fixed images, texts, the signature block and the
     * stickers in that order.
     */
    private void populatePage(JigsawLayout layout, InvitationPage page,
                              Bitmap Background, ArrayList<Uri> PictureUris, Map<InvitationPageBlock, String> textMap,
                              Map<InvitationPageBlock, Bitmap> imageMap,
                              ArrayList<InvitationPageBlock> ArrayPlainImages,
                              ArrayList<InvitationPageBlock> ArrayEmpImage,
                              ArrayList<InvitationPageBlock> ArrayEmpText,
                              InvitationPageBlock fieldSignature, boolean isSignature) {
        for (int i = 0, len1 = ArrayEmpImage.size(); i < len1; i++) {
            InvitationPageBlock block = ArrayEmpImage.get(i);
            String path;
            // Without a page, a block gets the URI at its sequence. A short or null list leaves
            // the path null, so that picture is skipped.
            if (page == null) {
                if (PictureUris == null || PictureUris.size() <= block.getSequence()) {
                    path = null;
                } else {
                    path = FileUtil.getPathFromUri(context, PictureUris.get(block.getSequence()));
                }
            } else {
                InvitationJigsawImage jigsawImage = page.getImages().get(block.getSequence());
                String fileName = jigsawImage.getFileName();
                // A file name of "_uri" followed by a URI string points at a picked image.
                // substring(4) removes exactly those four prefix characters before parsing.
                if (fileName != null && fileName.startsWith("_uri")) {
                    Uri uri = Uri.parse(fileName.substring(4));
                    path = FileUtil.getPathFromUri(context, uri);
                } else {
                    path = InvitationHelper.getInvitationFilePath(context, page.getInvitationId(), fileName);
                }
            }

            // A blank path leaves the map entry untouched, so a bitmap decoded earlier by
            // renderPage stays in use.
            if (!StringUtils.isBlank(path)) {
                // 应用图片
                Bitmap oldBitmap = imageMap.get(block);
                // The entry is set to null before recycling, so the map does not keep a recycled
                // bitmap if decoding fails.
                if (oldBitmap != null) {
                    imageMap.put(block, null);
                    oldBitmap.recycle();
                }
                // Uses the same oversize factor as renderPage, again based on how many image
                // blocks there are.
                int scaledWidth = (int) (DensityUtil.dpToPx(ArrayEmpImage.get(i).getWidth()) * scale * (len1 > 2 ? 2.0F : 1.5F));
                int scaledHeight = (int) (DensityUtil.dpToPx(ArrayEmpImage.get(i).getHeight()) * scale * (len1 > 2 ? 2.0F : 1.5F));

                Bitmap bitmap = ImageUtil.decodeScaledBitmap(path, scaledWidth, scaledHeight);
                imageMap.put(block, bitmap);
            }
        }

        //循环数据填充对应相应位置可填充的文本块数据
        for (int i = 0, len = ArrayEmpText.size(); i < len; i++) {
            InvitationPageBlock block = ArrayEmpText.get(i);
            if (page == null) {
                textMap.put(block, block.getDefaultText());
            } else {
                // A null item gives the block no map entry and so no text view. A missing item or
                // a null content falls back to the default text.
                InvitationJigsawText jigsawText = page.getTexts().size() > block.getSequence()
                        ? page.getTexts().get(block.getSequence()) : new InvitationJigsawText();
                if (jigsawText != null) {
                    String strText = jigsawText.getContent();
                    if (strText != null) {
                        strText = jigsawText.getContent();
                        textMap.put(ArrayEmpText.get(i), strText);
                    } else {
                        textMap.put(block, block.getDefaultText());
                    }
                }
            }
        }


        applyPictures(Background, imageMap, page);
        // 添加无需嵌入的图片元素
        addImageBlocks(layout, ArrayPlainImages);
        addTextViews(layout, textMap, page);

        // 启用签名块
        if (isSignature) {
            bindSignatureBlock(fieldSignature);
            signatureEnabled = true;
        }

        // Stickers are added last so that the sticker layer sits above the texts.
        addStickers(page);

        rendered = true;

    }

    /**
     * Called only from populatePage, and only when the template supports a signature.
     */
    protected abstract void bindSignatureBlock(InvitationPageBlock block);

    public boolean isSignatureEnabled() {
        return signatureEnabled;
    }

    /**
     * Turns each non-null bitmap into a picture model, with its frame in pixels, an optional mask
     * shape and rotation. It then installs the background and the models in the picture view and
     * adds that view to fill the layout.
     */
    private void applyPictures(Bitmap bgBitmap, Map<InvitationPageBlock, Bitmap> imageMap, InvitationPage page) {
        // 图片加入到镂空图层
        ArrayList<JigsawPictureModel> pictureModels = new ArrayList<>();
        if (imageMap != null) {
            for (Map.Entry<InvitationPageBlock, Bitmap> entry : imageMap.entrySet()) {
                InvitationPageBlock imageBlock = entry.getKey();

                // Each key must have a non-null click action, since equals is called on it.
                boolean isCoverImage = imageBlock.getClickedAction().equals("uploadCover");

                Bitmap bitmap = entry.getValue();
                String maskSvg = imageBlock.getMaskSvg();
                ArrayList<Path> maskPaths = null;
                int sequence = imageBlock.getSequence();
                if (!StringUtils.isBlank(maskSvg)) {
                    // The mask file is looked up through findFontPath using the block's mask name.
                    // A blank result leaves maskPaths null, so the picture has no mask shape.
                    String maskSvgPath = InvitationHelper.findFontPath(context, theme,
                            template.getPageTemplate(), maskSvg);
                    if (!StringUtils.isBlank(maskSvgPath)) {
                        maskPaths = ShapePathLoader.loadShapePaths(maskSvgPath);
                    }
                }

                if (bitmap == null) {
                    continue;
                }

                JigsawPictureModel pictureModel = new JigsawPictureModel();
                pictureModel.setBitmapPicture(bitmap);
                pictureModel.setSequence(sequence);
                pictureModel.setIsCoverImage(isCoverImage);
                // A cover picked for this render counts as changed even though no earlier model
                // marks it.
                if (isCoverImage && coverUri != null) {
                    pictureModel.setChange(true);
                }

                JigsawPictureModel lastPictureModel = null;
                // If several earlier models share a sequence, the last one in that list decides.
                ArrayList<JigsawPictureModel> lastPictureModelList = pictureView.getLastPictureModels();

                if (lastPictureModelList != null) {
                    for (JigsawPictureModel lastPictureTemModel : lastPictureModelList) {
                        if (lastPictureTemModel.getSequence() == sequence) {
                            lastPictureModel = lastPictureTemModel;
                        }
                    }
                }
                // A picture is marked for saving when it is the selected one or was already
                // changed before this render.
                if (selectedSequence == sequence
                        || (lastPictureModel != null && lastPictureModel.isChange())) {
                    pictureModel.setChange(true);
                }

                JigsawHollowModel model = new JigsawHollowModel();
                if (page != null) {
                    if (page.getImages() != null) {
                        if (page.getImages().size() > 0) {
                            // When the page has any image items, one must exist at this sequence,
                            // including the cover block's sequence.
                            pictureModel.setId(page.getImages().get(sequence).getId());
                        }
                    }
                }
                // The frame is the block's dp position and size converted to pixels and multiplied
                // by the scale, matching how the texts are laid out.
                model.setHollowX((int) (DensityUtil.dpToPx(imageBlock.getX()) * scale));
                model.setHollowY((int) (DensityUtil.dpToPx(imageBlock.getY()) * scale));
                model.setWidth((int) (DensityUtil.dpToPx(imageBlock.getWidth()) * scale));
                model.setHeight((int) (DensityUtil.dpToPx(imageBlock.getHeight()) * scale));
                model.setPathList(maskPaths);
                model.setRotate(imageBlock.getRotate());
                pictureModel.setHollowModel(model);
                pictureModels.add(pictureModel);
            }
        }

        pictureView.setBitmapBackGround(bgBitmap);
        pictureView.setPictureModels(pictureModels);

        FrameLayout.LayoutParams pictureViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pictureViewParams.gravity = Gravity.CENTER;
        pictureView.setLayoutParams(pictureViewParams);

        layout.addView(pictureView);
    }

    /**
     * Sorts textModels in place by their natural ordering, and so changes the order every later
     * getter sees. Wedding-info models are skipped, and special-font models get a bitmap captured
     * at twice their block size.
     */
    public ArrayList<JigsawTextModel> getNonWeddingTextModels() {
        ArrayList<JigsawTextModel> models = new ArrayList<>();
        Collections.sort(textModels);
        for (JigsawTextModel model : textModels) {
            if (!model.isWeddingInfo()) {
                if (model.isSpecialFont()) {
                    model.setSpecialFontBitmap(ViewUtils.captureScaledBitmap(
                            model.getTextView(), model.getBlockWidth() * 2, model.getBlockHeight() * 2));
                }
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Returns one slot per non-wedding text, with null for an unchanged one, so positions match
     * getNonWeddingTextModels. For example, three texts with only the second changed give [null,
     * model, null].
     */
    public ArrayList<JigsawTextModel> getChangedTextModels() {
        ArrayList<JigsawTextModel> models = new ArrayList<>();
        Collections.sort(textModels);
        for (JigsawTextModel model : textModels) {
            if (!model.isWeddingInfo()) {
                if (model.isChange()) {
                    if (model.isSpecialFont()) {
                        model.setSpecialFontBitmap(ViewUtils.captureScaledBitmap(
                                model.getTextView(), model.getBlockWidth() * 2, model.getBlockHeight() * 2));
                    }
                    models.add(model);
                } else {
                    models.add(null);
                }
            }
        }

        return models;
    }

    /**
     * Goes through getNonWeddingTextModels, so it also re-sorts textModels and captures bitmaps
     * for every special-font model.
     */
    public ArrayList<JigsawTextModel> getSpecialFontModels() {
        ArrayList<JigsawTextModel> models = new ArrayList<>();
        for (JigsawTextModel model : getNonWeddingTextModels()) {
            if (!model.isWeddingInfo() && model.isSpecialFont()) {
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Wedding-info models are already filtered out by getNonWeddingTextModels, so only the change
     * and font flags are checked here.
     */
    public ArrayList<JigsawTextModel> getChangedSpecialFontModels() {
        ArrayList<JigsawTextModel> models = new ArrayList<>();
        for (JigsawTextModel model : getNonWeddingTextModels()) {
            if (model.isChange() && model.isSpecialFont()) {
                models.add(model);
            }
        }

        return models;
    }

    public ArrayList<JigsawView.ResultBitmap> getResultBitmapIds() {
        return pictureView.getResultBitmapIds();
    }

    //获取自定义图片集合
    public ArrayList<JigsawView.ResultBitmap> getResultChangeBitmaps() {
        return pictureView.getResultChangeBitmaps();
    }


    public LinkedList<JigsawStickerModel> getResultStickerModels() {
        return stickerView.getmStickerModelResultList();
    }

    public LinkedList<JigsawStickerModel> getChangeStickerModels() {
        return stickerView.getmStickerModelChangeList();
    }
    /**
     * Makes one TextView and one JigsawTextModel per map entry. Because the map is not ordered by
     * sequence, the views and models follow the map's iteration order.
     */
    private void addTextViews(JigsawLayout layout, Map<InvitationPageBlock, String> textMap, InvitationPage page) {
        for (Map.Entry<InvitationPageBlock, String> entry : textMap.entrySet()) {
            final InvitationPageBlock textBlock = entry.getKey();
            String text = entry.getValue();
            int fontSize = textBlock.getFontSize();
            final TextView textView = new TextView(context);

            // A zero font size keeps the TextView default. Otherwise, for example, a size of 14 at
            // scale 0.5 becomes spToPx(14) × 0.5 pixels.
            if (fontSize != 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DensityUtil.spToPx(context, fontSize) * scale);
            }
            String color = textBlock.getFontColor();
            if (!StringUtils.isBlank(color)) {
                // Colors are stored without "#". A value such as "FF0000" becomes "#FF0000", and a
                // malformed value makes Color.parseColor throw IllegalArgumentException.
                textView.setTextColor(Color.parseColor("#" + color));
            }

            int textViewWidth = (int) (DensityUtil.dpToPx(textBlock.getWidth()) * scale);
            int textViewHeight = (int) (DensityUtil.dpToPx(textBlock.getHeight()) * scale);
            FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(
                    textViewWidth, textViewHeight);
            textViewParams.leftMargin = (int) (DensityUtil.dpToPx(textBlock.getX()) * scale);
            textViewParams.topMargin = (int) (DensityUtil.dpToPx(textBlock.getY()) * scale);
            int gravity;
            // A null alignment, or one other than left, center or right, leaves the TextView's
            // default gravity. Information pages center their text whatever the block says.
            if (textBlock.getFontAlign() != null) {
                // 婚礼信息页面文字居中
                boolean isOverlayInfo = page != null ? "information".equals(page.getPageType()) : false;
                if (isOverlayInfo) {
                    textView.setGravity(Gravity.CENTER);
                } else {
                    switch (textBlock.getFontAlign()) {
                        case "left":
                            gravity = Gravity.START;
                            textView.setGravity(gravity);
                            break;
                        case "center":
                            gravity = Gravity.CENTER;
                            textView.setGravity(gravity);
                            break;
                        case "right":
                            gravity = Gravity.END;
                            textView.setGravity(gravity);
                            break;
                    }
                }
            }


            final JigsawTextModel textModel = new JigsawTextModel();
            textModel.setSequence(textBlock.getSequence());
            textModel.setTextView(textView);
            textModel.setBlockHeight(textBlock.getHeight());
            textModel.setBlockWidth(textBlock.getWidth());
            textModel.setTextLimit(textBlock.getLimitTextCount());
            textModel.setIsWeddingInfo(textBlock.getClickedAction().equals("editWeddingInfo"));
            // A text edited before this render stays marked for saving, as pictures do.
            for (JigsawTextModel lastTextModel : lastTextModels) {
                if (lastTextModel.getSequence() == textBlock.getSequence() && lastTextModel.isChange()) {
                    textModel.setChange(true);
                }
            }
            // The text item's id is copied only when the item exists and is non-null, so the model
            // can be matched to its saved text.
            if (page != null) {
                if (page.getTexts() != null) {
                    if (page.getTexts().size() > textBlock.getSequence()) {
                        if (page.getTexts().get(textBlock.getSequence()) != null) {
                            textModel.setId(page.getTexts().get(textBlock.getSequence()).getId());
                        }
                    }
                }
            }


            textView.setLayoutParams(textViewParams);
            // Adds 4 dp of extra line spacing, multiplied by the scale, with a line-height
            // multiplier of 1.
            textView.setLineSpacing(DensityUtil.dpToPx(4f) * scale, 1f);
            // A font file found for the block's font family makes this a special-font text, and
            // getNonWeddingTextModels later captures it as a bitmap.
            String fontPath = InvitationHelper.findFileContaining(context,
                    theme, textBlock.getFontFamily());
            if (!StringUtils.isBlank(fontPath)) {
                Typeface typeface = Typeface.createFromFile(fontPath);
                if (typeface != null) {
                    specialFontUsed = true;
                    textView.setTypeface(typeface);
                    textModel.setSpecialFont(true);
                }
            }
            textView.setText(text);
            // The wedding-info text goes through the binder last, so what it applies is kept.
            if (textBlock.getClickedAction().equals("editWeddingInfo")) {
                if (weddingTextBinder != null) {
                    weddingTextBinder.bind(text, textView);
                }
            }
            // The click hands the view, block sequence and model to the listener read at click
            // time, so a listener set after rendering still applies.
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (textClickListener != null) {
                        textClickListener.onTextClick(textView, textBlock.getSequence(), textModel);
                    }
                }
            });
            layout.addView(textView);
            textModels.add(textModel);
            // Called after each text view is added, not once at the end.
            layout.pulseTextViews();
        }
    }

    public void setSignatureEnabled(boolean enabled) {
        signatureEnabled = enabled;
    }

    public ImageView getBlockImageView() {
        return blockImageView;
    }

    /**
     * Places one image at the block's scaled frame and replaces blockImageView with it. The image
     * is shown only while the invitation's attendance statistics are not closed.
     */
    public void addBlockImage(JigsawLayout layout, InvitationPageBlock block, Bitmap bitmap, View.OnClickListener onClickListener) {
        int left = (int) (DensityUtil.dpToPx(block.getX()) * scale);
        int top = (int) (DensityUtil.dpToPx(block.getY()) * scale);
        int width = (int) (DensityUtil.dpToPx(block.getWidth()) * scale);
        int height = (int) (DensityUtil.dpToPx(block.getHeight()) * scale);

        blockImageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        blockImageView.setLayoutParams(params);


        blockImageView.setImageBitmap(bitmap);
        blockImageView.setOnClickListener(onClickListener);
        layout.addView(blockImageView);
        blockImageView.setVisibility(!invitation.isCloseAttendanceStatistics() ?
                View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Needs a prior blessing or information render, because blockImageView is null until
     * addBlockImage runs.
     */
    public void hideBlockImage() {
        blockImageView.setVisibility(View.INVISIBLE);
    }

    public void showBlockImage() {
        blockImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Each fixed image is decoded at its file size and scaled only by the ImageView to fit the
     * block's frame. A missing file gives an empty view.
     */
    private void addImageBlocks(JigsawLayout layout, ArrayList<InvitationPageBlock> blocks) {
        for (InvitationPageBlock block : blocks) {
            int left = (int) (DensityUtil.dpToPx(block.getX()) * scale);
            int top = (int) (DensityUtil.dpToPx(block.getY()) * scale);
            int width = (int) (DensityUtil.dpToPx(block.getWidth()) * scale);
            int height = (int) (DensityUtil.dpToPx(block.getHeight()) * scale);


            Bitmap bitmap = BitmapFactory.decodeFile(InvitationHelper.findBlockImagePath(
                    context, theme, template.getPageTemplate(), block.getBlockImgUrl()));
            ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = left;
            params.topMargin = top;
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(bitmap);
            layout.addView(imageView);
        }
    }

    /**
     * The sticker view is added again on every render to fill the layout. Saved stickers are
     * loaded only once: on the first render that has a page, before rendered is set.
     */
    private void addStickers(final InvitationPage page) {
        FrameLayout.LayoutParams stickerViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        stickerView.setLayoutParams(stickerViewParams);

        layout.addView(stickerView);

        if (page == null || rendered) {
            return;
        }

        for (Iterator<InvitationPageSticker> iterator = page.getStickers().iterator(); iterator.hasNext();) {
            InvitationPageSticker pageSticker = iterator.next();
            // Deleted stickers and stickers whose file cannot be decoded are skipped.
            if (pageSticker.isDeleted()) {
                continue;
            }

            Bitmap bitmapDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_delete);
            Bitmap bitmapControl = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_control);
            String stickerPath = InvitationHelper.getBaseFilePath(context, pageSticker.getFileName());
            Bitmap bitmap = BitmapFactory.decodeFile(stickerPath);
            if (bitmap == null) {
                continue;
            }

            // The delete and control handle icons are scaled by the same page scale as everything
            // else.
            Bitmap bitmapDeleteScaled = Bitmap.createScaledBitmap(bitmapDelete,
                    (int) (bitmapDelete.getWidth() * scale),
                    (int) (bitmapDelete.getHeight() * scale), true);
            Bitmap bitmapControlScaled = Bitmap.createScaledBitmap(bitmapControl,
                    (int) (bitmapControl.getWidth() * scale),
                    (int) (bitmapControl.getHeight() * scale), true);
            // Stickers are stored at three times their drawn size, so one third is used. For
            // example, if dpToPx returns 900 and the scale is 0.5, the result is 150 px.
            Bitmap stickerScaled = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (DensityUtil.dpToPx(pageSticker.getWidth()) * scale / 3),
                    (int) (DensityUtil.dpToPx(pageSticker.getHeight()) * scale / 3), true);
            // The bounds of the sticker view come from this page's own template background, scaled
            // like the picture background.
            InvitationPageTemplate invitationPageTemplate = InvitationHelper.findPageTemplate(page);
            int pageWidth = (int) (DensityUtil.dpToPx(invitationPageTemplate.getBackgroundImgWidth()) * scale);
            int pageHeight = (int) (DensityUtil.dpToPx(invitationPageTemplate.getBackgroundImgHeight()) * scale);

            if (stickerScaled != null) {
                // The suffix check is case-sensitive. A ".gif" file is also decoded as a Movie and
                // given the page scale for drawing its frames.
                if (stickerPath.endsWith(".gif")) {
                    Movie movie = Movie.decodeFile(stickerPath);
                    JigsawStickerModel stickerModel = new JigsawStickerModel(true, movie,
                            stickerScaled, bitmapDeleteScaled, bitmapControlScaled);
                    stickerModel.setId(pageSticker.getId());
                    stickerModel.setStickerId(pageSticker.getStickerId());
                    stickerModel.setInitCenterX(pageSticker.getCenterX());
                    stickerModel.setInitCenterY(pageSticker.getCenterY());
                    stickerModel.setAbsoluteScale(pageSticker.getScaleFactor());
                    stickerModel.setMovieScale(scale);
                    stickerModel.setInitRotate(pageSticker.getRotate());
                    stickerModel.setStickerViewWidth(pageWidth);
                    stickerModel.setStickerViewHeight(pageHeight);
                    stickerView.addSticker(stickerModel);
                } else {
                    JigsawStickerModel stickerModel = new JigsawStickerModel(stickerScaled,
                            bitmapDeleteScaled, bitmapControlScaled);
                    stickerModel.setId(pageSticker.getId());
                    stickerModel.setStickerId(pageSticker.getStickerId());
                    stickerModel.setInitCenterX(pageSticker.getCenterX());
                    stickerModel.setStickerViewWidth(pageWidth);
                    stickerModel.setStickerViewHeight(pageHeight);
                    stickerModel.setInitCenterY(pageSticker.getCenterY());
                    stickerModel.setAbsoluteScale(pageSticker.getScaleFactor());
                    stickerModel.setInitRotate(pageSticker.getRotate());
                    stickerView.addSticker(stickerModel);
                }
            }
        }
    }

    /**
     * Receives the clicked text view, its block sequence and its model from addTextViews.
     */
    public interface TextClickListener {
        void onTextClick(View view, int sequence, JigsawTextModel model);
    }

    /**
     * Called for the wedding-info block after its text is set, with that same text.
     */
    public interface WeddingTextBinder {
        void bind(String data, TextView textView);
    }

    /**
     * Called when the blessing page's attendance image is clicked.
     */
    public interface BlessingClickListener {
        void onBlessingClick();
    }

    /**
     * Called when the information page's contact image is clicked.
     */
    public interface InformationClickListener {
        void onInformationClick();
    }
}
