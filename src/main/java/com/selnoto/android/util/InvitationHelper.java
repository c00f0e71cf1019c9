/*
 * Stores and loads invitations, themes, pages and stickers in the default Realm, resolves where
 * each theme asset or user image sits on disk, and renders page thumbnails. Every Realm read
 * returns a detached copy made before the instance is closed, so callers may edit the result and
 * hand it back to a save method, which writes it inside its own transaction. Theme assets follow
 * one path scheme in collectDownloadItems, isThemeDownloaded and the find methods, so a change to
 * one must be made in the others. The "Normal" theme acts as a shared base: its jigsaw templates
 * and fonts are merged into other themes, and templates whose name starts with "normal" resolve
 * their files under it.
 */
package com.selnoto.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.DualActionListener;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationAnimation;
import com.selnoto.android.model.invitation.InvitationFont;
import com.selnoto.android.model.invitation.InvitationPage;
import com.selnoto.android.model.invitation.InvitationPageBlock;
import com.selnoto.android.model.invitation.InvitationPageData;
import com.selnoto.android.model.invitation.InvitationPageTemplate;
import com.selnoto.android.model.invitation.InvitationSticker;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.tool.invitation.activity.InvitationLoadingActivity;
import com.selnoto.android.widget.JigsawLayout;
import com.selnoto.android.widget.JigsawView;
import com.selnoto.android.widget.StickerView;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and keeps no state of its own; everything it shares lives in Realm or
 * on disk.
 */
public class InvitationHelper {

    /**
     * Returns null rather than a File when nothing exists at the final path, so callers can test
     * the result directly.
     */
    public static File findFile(Context context, String url) {
        File targetFile = new File(buildFilePath(context, url, false));
        return targetFile.exists() ? targetFile : null;
    }

    /**
     * The url is appended unchanged under the music directory, and the temp flag only adds a
     * suffix: url "a.mp3" gives ".../a.mp3" or ".../a.mp3.temp".
     */
    public static String buildFilePath(Context context, String url, boolean isTemp) {
        return InvitationPaths.getMusicDir(context)
                .concat(File.separator).concat(url.concat(isTemp == false ? "" : ".temp"));
    }

    /**
     * Returns null when no theme has this name. The Realm instance is closed on both paths, so the
     * object is copied out first, because a managed object can't be read once its instance is
     * closed.
     */
    public static InvitationTheme loadTheme(String themeName) {
        Realm realm = Realm.getDefaultInstance();
        InvitationTheme theme = realm.where(InvitationTheme.class)
                .equalTo("theme", themeName)
                .findFirst();
        if (theme == null) {
            realm.close();
            return null;
        }
        InvitationTheme copy = realm.copyFromRealm(theme);
        realm.close();
        return copy;
    }

    /**
     * Both the selected theme and "Normal" must be stored, or dereferencing the null result
     * throws. The merge only changes the detached copy and is not written back.
     */
    public static InvitationTheme loadThemeWithDefaults(String themeName) {
        InvitationTheme selectedTheme = loadTheme(themeName);
        InvitationTheme defaultTheme = loadTheme("Normal");
        //把默认主题的拼图页模板和特殊字体合并到所选主题上
        selectedTheme.getJigsawPageTemplates().addAll(defaultTheme.getJigsawPageTemplates());
        selectedTheme.getSpecialFonts().addAll(defaultTheme.getSpecialFonts());
        return selectedTheme;
    }


    /**
     * Results are keyed by template name, so a later template with the same name overwrites an
     * earlier one. Templates merged in from "Normal" are recognised by prefix and resolved under
     * the "Normal" example directory, not the selected theme's.
     */
    public static Map<String, Uri> buildTemplateExampleUris(Context context, InvitationTheme theme) {
        Map<String, Uri> result = new HashMap<>();
        for (InvitationPageTemplate template : theme.getJigsawPageTemplates()) {
            String exampleImgDir;
            if (isNormalTemplate(template)) {
                exampleImgDir = InvitationPaths.getExampleImgDir(context, "Normal", template.getPageTemplate());
            } else {
                exampleImgDir = InvitationPaths.getExampleImgDir(context, theme.getTheme(), template.getPageTemplate());
            }
            result.put(template.getPageTemplate(),
                    Uri.fromFile(new File(exampleImgDir.concat(File.separator).concat(FileUtil.getFileName(template.getExampleImgUrl())))));
        }

        return result;
    }

    /**
     * Same load-copy-close pattern as loadTheme: null when no invitation has this id.
     */
    public static Invitation loadInvitation(int invitationId) {
        Realm realm = Realm.getDefaultInstance();
        Invitation invitation = realm.where(Invitation.class)
                .equalTo("id", invitationId)
                .findFirst();
        if (invitation == null) {
            realm.close();
            return null;
        }
        Invitation copy = realm.copyFromRealm(invitation);
        realm.close();
        return copy;
    }

    /**
     * copyToRealmOrUpdate inserts or replaces the whole object graph by primary key, so a copy
     * that was edited after loadInvitation overwrites the stored one.
     */
    public static void saveInvitation(Invitation invitation) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(invitation);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Pages are matched by id. An existing page is replaced in place, keeping its position, and a
     * new one is appended at the end. The invitation must already be stored, since a null from
     * loadInvitation would throw here.
     */
    public static void saveInvitationPage(int invitationId, InvitationPage page) {
        Invitation invitation = loadInvitation(invitationId);
        int idx = -1;
        for (int i = 0; i < invitation.getPages().size(); i++) {
            if (invitation.getPages().get(i).getId() == page.getId()) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            invitation.getPages().add(page);
        } else {
            invitation.getPages().set(idx, page);
        }

        saveInvitation(invitation);
    }

    /**
     * findFirst returns null when the id is absent, so an id must already be stored before calling
     * this.
     */
    public static void deleteInvitation(int invitationId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmObject.deleteFromRealm(realm.where(Invitation.class)
                .equalTo("id", invitationId)
                .findFirst());
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Deleting every stored sticker before inserting, inside one transaction, makes the stored set
     * match the given list exactly, so stickers missing from the list are removed.
     */
    public static void saveStickers(List<InvitationSticker> stickers) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(InvitationSticker.class)
                .findAll()
                .deleteAllFromRealm();
        realm.copyToRealmOrUpdate(stickers);
        realm.commitTransaction();
        realm.close();
    }

    public static List<InvitationSticker> loadStickers() {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches all results so the list stays readable after close.
        List<InvitationSticker> items = realm.copyFromRealm(realm.where(InvitationSticker.class).findAll());
        realm.close();
        return items;
    }

    /**
     * Maps sticker id to its expected file path without checking it exists; with duplicate ids the
     * last sticker wins.
     */
    public static Map<Integer, String> buildStickerPaths(Context context, List<InvitationSticker> stickers) {
        Map<Integer, String> result = new HashMap<>();
        String dirPath = InvitationPaths.getStickerDir(context);
        for (InvitationSticker sticker : stickers) {
            result.put(sticker.getId(), dirPath.concat(File.separator)
                    .concat(FileUtil.getFileName(sticker.getFileName())));
        }
        return result;
    }

    /**
     * Uses the same sticker directory as buildStickerPaths, so base files and stickers share one
     * folder and are cleared together by clearStickerFiles.
     */
    public static String getBaseFilePath(Context context, String baseFileName) {
        return InvitationPaths.getStickerDir(context).concat(File.separator)
                .concat(FileUtil.getFileName(baseFileName));
    }

    public static void saveTheme(InvitationTheme theme) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(theme);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Unlike loadTheme, the realm is closed once after the null check, and the result is null when
     * no page has the id.
     */
    public static InvitationPage loadInvitationPage(int invitationPageId) {
        Realm realm = Realm.getDefaultInstance();
        InvitationPage page = realm.where(InvitationPage.class)
                .equalTo("id", invitationPageId)
                .findFirst();
        if (page != null) {
            page = realm.copyFromRealm(page);
        }
        realm.close();
        return page;
    }


    /**
     * The invitation must exist and its theme and "Normal" must both be stored, since
     * loadThemeWithDefaults is used so that "normal" jigsaw templates can match.
     */
    public static InvitationPageTemplate findPageTemplate(InvitationPage page) {
        Invitation invitation = InvitationHelper.loadInvitation(page.getInvitationId());
        InvitationTheme theme = InvitationHelper.loadThemeWithDefaults(invitation.getTheme());
        InvitationPageTemplate pageTemplate = null;
        // "default" 类型的页面使用该页面类型的第一个模板
        if (page.getTemplateType().equals("default")) {
            switch (page.getPageType()) {
                case "cover":
                    pageTemplate = theme.getCoverPageTemplates().get(0);
                    break;
                case "information":
                    pageTemplate = theme.getInfoPageTemplates().get(0);
                    break;
                case "blessing":
                    pageTemplate = theme.getBlessingPageTemplates().get(0);
                    break;
            }
        } else {
            // Non-default types are matched by exact template name, and the result is null when
            // nothing matches.
            for (InvitationPageTemplate template : theme.getJigsawPageTemplates()) {
                if (template.getPageTemplate().equals(page.getTemplateType())) {
                    pageTemplate = template;
                    break;
                }
            }
        }
        return pageTemplate;
    }

    /**
     * Lookup order: the invitation's own cover file in its image directory, then the theme's
     * downloaded default cover, then "". The fallback needs the theme to be stored.
     */
    public static String getCoverImagePath(Context context, Invitation invitation) {
        String path = InvitationPaths.getImageDir(context, invitation.getId());
        File coverFile = new File(path.concat(File.separator)
                .concat(FileUtil.getFileName(invitation.getCoverImgFileName())));
        if (!StringUtils.isEmpty(invitation.getCoverImgFileName()) && coverFile.exists()) {
            return coverFile.getAbsolutePath();
        }

        InvitationTheme theme = loadTheme(invitation.getTheme());
        File themeCoverFile = new File(InvitationPaths.getThemeCoverDir(context, invitation.getTheme())
                .concat(File.separator)
                .concat(FileUtil.getFileName(theme.getDefaultCoverImgUrl())));
        if (themeCoverFile.exists()) {
            return themeCoverFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * "Normal".toLowerCase() is "normal", so template "normal_2" resolves under the "Normal"
     * theme's block directory whatever theme is passed. Returns "" when the file is absent.
     */
    public static String findBlockImagePath(Context context, String theme, String template, String block) {
        String dir = template.startsWith("Normal".toLowerCase()) ? InvitationPaths.getBlockImgDir(context, "Normal", template)
                : InvitationPaths.getBlockImgDir(context, theme, template);
        File file = new File(dir.concat(File.separator).concat(FileUtil.getFileName(block)));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    public static String getInvitationFilePath(Context context, int invitationId, String fileName) {
        File file = new File(InvitationPaths.getImageDir(context, invitationId)
                .concat(File.separator).concat(FileUtil.getFileName(fileName)));
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * The theme argument is swapped for "Normal" when the template has the "normal" prefix,
     * matching findBlockImagePath.
     */
    public static String findImagePath(Context context, String theme, String template, String image) {
        theme = template.startsWith("Normal".toLowerCase()) ? "Normal" : theme;
        File file = new File(InvitationPaths.getBackgroundImgDir(context, theme, template)
                .concat(File.separator)
                .concat(FileUtil.getFileName(image)));
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Looks in the mask directory for this theme and template, the same directory
     * collectDownloadItems fills from block mask URLs. There is no "normal" prefix redirect here,
     * and the result is "" when the file is absent.
     */
    public static String findFontPath(Context context, String theme, String template, String font) {
        File file = new File(InvitationPaths.getMaskDir(context, theme, template)
                .concat(File.separator)
                .concat(FileUtil.getFileName(font)));
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Because it uses loadThemeWithDefaults, the result also includes "Normal" jigsaw templates
     * with the same image count, in merged order: the selected theme's templates first.
     */
    public static List<InvitationPageTemplate> findTemplatesByImageCount(String theme, int imageCount) {
        List<InvitationPageTemplate> templates = new ArrayList<>();
        InvitationTheme themeData = loadThemeWithDefaults(theme);
        for (InvitationPageTemplate template : themeData.getJigsawPageTemplates()) {
            if (template.getJigsawImageCount() == imageCount) {
                templates.add(template);
            }
        }
        return templates;
    }

    /**
     * Builds the path only; callers must check the file exists, as renderPageImage does through
     * the null check on the file name.
     */
    public static String getSignatureFilePath(Context context, InvitationPage page) {
        return InvitationPaths.getImageDir(context, page.getInvitationId())
                .concat(File.separator)
                .concat(FileUtil.getFileName(page.getSignatureFileName()));
    }

    public static String findFileContaining(Context context, String theme, String keyword) {
        // An empty keyword would match every file through contains(""), so it returns "" instead.
        if (StringUtils.isEmpty(keyword)) {
            return "";
        }
        File dir = new File(InvitationPaths.getThemeFontsDir(context, theme));
        File[] files = dir.listFiles();
        // listFiles gives null when the fonts directory is missing or is not a directory.
        if (files == null) {
            return "";
        }
        for (File f : files) {
            // The keyword is matched against the file name only, and the first match in listing
            // order wins. Listing order is not defined.
            if (f.getName().contains(keyword)) {
                return f.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Output follows page order, but pages of an unknown type, and jigsaw pages whose template is
     * absent from this theme, are skipped. The list can therefore be shorter than the pages, and
     * indexes don't line up. Non-jigsaw pages always take the first template of their type's list,
     * whatever their template type.
     */
    public static List<InvitationPageData> buildPageData(Invitation invitation, InvitationTheme theme) {
        List<InvitationPageData> data = new ArrayList<>();
        for (InvitationPage page : invitation.getPages()) {
            switch (page.getPageType()) {
                case "cover":
                    data.add(new InvitationPageData(page, theme.getCoverPageTemplates().get(0)));
                    break;
                case "information":
                    data.add(new InvitationPageData(page, theme.getInfoPageTemplates().get(0)));
                    break;
                case "blessing":
                    data.add(new InvitationPageData(page, theme.getBlessingPageTemplates().get(0)));
                    break;
                // The theme passed must include any "Normal" templates, for example from
                // loadThemeWithDefaults, for "normal" jigsaw pages to find a match.
                case "jigsaw": {
                    for (InvitationPageTemplate template : theme.getJigsawPageTemplates()) {
                        if (template.getPageTemplate().equals(page.getTemplateType())) {
                            data.add(new InvitationPageData(page, template));
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Same matching as buildPageData for a single page, returning null for an unknown type or an
     * unmatched jigsaw template.
     */
    public static InvitationPageData buildPageDataFor(InvitationPage page, InvitationTheme theme) {
        switch (page.getPageType()) {
            case "cover":
                return new InvitationPageData(page, theme.getCoverPageTemplates().get(0));
            case "information":
                return new InvitationPageData(page, theme.getInfoPageTemplates().get(0));
            case "blessing":
                return new InvitationPageData(page, theme.getBlessingPageTemplates().get(0));
            case "jigsaw": {
                for (InvitationPageTemplate template : theme.getJigsawPageTemplates()) {
                    if (template.getPageTemplate().equals(page.getTemplateType())) {
                        return new InvitationPageData(page, template);
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * 返回主题所需的全部下载项
     */
    public static List<InvitationLoadingActivity.DownloadTask> collectDownloadItems(Activity context, InvitationTheme theme) {
        // Tasks come out in a fixed order: default cover, fonts, then for each template its
        // background, example and each block's mask and overlay.
        List<InvitationLoadingActivity.DownloadTask> urls = new ArrayList<>();

        // default cover
        if (!TextUtils.isEmpty(theme.getDefaultCoverImgUrl())) {
            String fileName = FileUtil.getFileName(theme.getDefaultCoverImgUrl());
            File dest = new File(InvitationPaths.getThemeCoverDir(context, theme.getTheme()).concat(File.separator).concat(fileName));
            urls.add(new InvitationLoadingActivity.DownloadTask(theme.getDefaultCoverImgUrl(), dest));
        }

        // Fonts
        if (!theme.getSpecialFonts().isEmpty()) {
            File dir = new File(InvitationPaths.getThemeFontsDir(context, theme.getTheme()));
            for (InvitationFont font : theme.getSpecialFonts()) {
                String fileName = FileUtil.getFileName(font.getUrl());
                File f = new File(dir.getAbsolutePath() + File.separator + fileName);
                urls.add(new InvitationLoadingActivity.DownloadTask(font.getUrl(), f));
            }
        }

        // All four template lists are walked with one loop; the destination folder depends only on
        // the theme and template name, not on which list a template came from.
        List<InvitationPageTemplate> templates = new ArrayList<>();
        templates.addAll(theme.getCoverPageTemplates());
        templates.addAll(theme.getBlessingPageTemplates());
        templates.addAll(theme.getInfoPageTemplates());
        templates.addAll(theme.getJigsawPageTemplates());

        // Integer division: a 1080 px wide screen gives 540.
        int screenThumbSize = DensityUtil.getScreenWidth(context) / 2;
        for (InvitationPageTemplate template : templates) {
            // Background
            if (!TextUtils.isEmpty(template.getBackgroundImgUrl())) {
                String fileName = FileUtil.getFileName(template.getBackgroundImgUrl());
                File f = new File(InvitationPaths.getBackgroundImgDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                urls.add(new InvitationLoadingActivity.DownloadTask(template.getBackgroundImgUrl(), f));

            }

            // Example
            if (!TextUtils.isEmpty(template.getExampleImgUrl())) {
                String fileName = FileUtil.getFileName(template.getExampleImgUrl());
                File f = new File(InvitationPaths.getExampleImgDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                // Only the request URL gets the resize query, for example
                // "?imageView2/0/w/540/h/540". The destination file name comes from the bare URL,
                // so isThemeDownloaded finds it under the same name.
                urls.add(new InvitationLoadingActivity.DownloadTask(template.getExampleImgUrl().concat(String.format("?imageView2/0/w/%d/h/%d", screenThumbSize, screenThumbSize)), f));
            }

            for (InvitationPageBlock block : template.getBlocks()) {
                // Mask
                if (!TextUtils.isEmpty(block.getMaskSvg())) {
                    String fileName = FileUtil.getFileName(block.getMaskSvg());
                    File f = new File(InvitationPaths.getMaskDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                    urls.add(new InvitationLoadingActivity.DownloadTask(block.getMaskSvg(), f));
                }

                // Overlay
                if (!TextUtils.isEmpty(block.getBlockImgUrl())) {
                    String fileName = FileUtil.getFileName(block.getBlockImgUrl());
                    File f = new File(InvitationPaths.getBlockImgDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));

                    urls.add(new InvitationLoadingActivity.DownloadTask(block.getBlockImgUrl(), f));
                }
            }
        }
        return urls;
    }

    /**
     * Checks the same paths collectDownloadItems writes, in the same order, and returns false at
     * the first missing file. A theme with no asset URLs counts as downloaded.
     */
    public static boolean isThemeDownloaded(Context context, InvitationTheme theme) {
        if (theme == null) return false;
        // default cover
        if (!TextUtils.isEmpty(theme.getDefaultCoverImgUrl())) {
            String fileName = FileUtil.getFileName(theme.getDefaultCoverImgUrl());
            File dest = new File(InvitationPaths.getThemeCoverDir(context, theme.getTheme()).concat(File.separator).concat(fileName));
            if (!dest.exists()) {
                return false;
            }
        }

        // Fonts
        if (!theme.getSpecialFonts().isEmpty()) {
            File dir = new File(InvitationPaths.getThemeFontsDir(context, theme.getTheme()));
            for (InvitationFont font : theme.getSpecialFonts()) {
                String fileName = FileUtil.getFileName(font.getUrl());
                File f = new File(dir.getAbsolutePath() + File.separator + fileName);
                if (!f.exists()) {
                    return false;
                }
            }
        }

        List<InvitationPageTemplate> templates = new ArrayList<>();
        templates.addAll(theme.getCoverPageTemplates());
        templates.addAll(theme.getBlessingPageTemplates());
        templates.addAll(theme.getInfoPageTemplates());
        templates.addAll(theme.getJigsawPageTemplates());

        // Like collectDownloadItems, this check skips an empty background URL.
        for (InvitationPageTemplate template : templates) {
            // Background
            String fileName;
            File f;
            if (!TextUtils.isEmpty(template.getBackgroundImgUrl())) {
                fileName = FileUtil.getFileName(template.getBackgroundImgUrl());
                f = new File(InvitationPaths.getBackgroundImgDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                if (!f.exists()) {
                    return false;
                }
            }

            // Example
            if (!TextUtils.isEmpty(template.getExampleImgUrl())) {
                fileName = FileUtil.getFileName(template.getExampleImgUrl());
                f = new File(InvitationPaths.getExampleImgDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                if (!f.exists()) {
                    return false;
                }
            }

            for (InvitationPageBlock block : template.getBlocks()) {
                // Mask
                if (!TextUtils.isEmpty(block.getMaskSvg())) {
                    fileName = FileUtil.getFileName(block.getMaskSvg());
                    f = new File(InvitationPaths.getMaskDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                    if (!f.exists()) {
                        return false;
                    }
                }

                // Overlay
                if (!TextUtils.isEmpty(block.getBlockImgUrl())) {
                    fileName = FileUtil.getFileName(block.getBlockImgUrl());
                    f = new File(InvitationPaths.getBlockImgDir(context, theme.getTheme(), template.getPageTemplate()).concat(File.separator).concat(fileName));
                    if (!f.exists()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * With no stored cover file name, it falls back to the theme's example cover URL, or null if
     * the theme isn't stored. When the name is set but no such local file exists, the raw stored
     * value is parsed as a Uri, so it may point off the device.
     */
    public static Uri getCoverUri(Context context, Invitation invitation) {
        String filename = FileUtil.getFileName(invitation.getImgFileName4CoverPage());
        if (StringUtils.isEmpty(filename)) {
            InvitationTheme theme = InvitationHelper.loadTheme(invitation.getTheme());
            if (theme == null) {
                return null;
            }
            return Uri.parse(theme.getExampleImgUrl4CoverPage());
        }
        File file = new File(InvitationPaths.getImageDir(context, invitation.getId())
                .concat(File.separator)
                .concat(filename));
        if (!file.exists()) {
            return Uri.parse(invitation.getImgFileName4CoverPage());
        }
        return Uri.fromFile(file);
    }

    /**
     * Reads the bundled asset text and parses it with fastjson into a list of InvitationAnimation.
     */
    public static List<InvitationAnimation> loadAnimations(Context context) {
        return JSON.parseArray(FileUtil.readAssetText(context, "invitation_anim.json"),
                InvitationAnimation.class);
    }

    /**
     * Deletes the invitation's images, its theme's files, the shared "Normal" theme files and all
     * sticker files. Other invitations using these themes or stickers will need them downloaded
     * again, and isThemeDownloaded reports false for any of them that has asset URLs.
     */
    public static void clearInvitationCache(Context context, Invitation invitation) {
        clearInvitationFiles(context, invitation.getId());
        clearThemeFiles(context, invitation.getTheme());
        clearThemeFiles(context, "Normal");
        clearStickerFiles(context);
    }

    public static void clearInvitationFiles(Context context, int invitationId) {
        FileUtil.deleteRecursively(new File(InvitationPaths.getImageDir(context, invitationId)));
    }

    public static void clearThemeFiles(Context context, String theme) {
        FileUtil.deleteRecursively(new File(InvitationPaths.getThemeSubDir(context, theme)));
    }

    public static void clearStickerFiles(Context context) {
        FileUtil.deleteRecursively(new File(InvitationPaths.getStickerDir(context)));
    }

    /**
     * Runs two requests one after the other: the selected theme first, then "Normal" only once the
     * first succeeds. A failure at either step calls onSecondaryAction and ends the chain, and
     * onPrimaryAction fires only after both succeed. A theme not yet stored sends version 0.
     */
    public static void updateThemes(final String themeName, final DualActionListener listener) {
        InvitationTheme theme = loadTheme(themeName);
        requestThemeUpdate(themeName, theme == null ? 0 : theme.getUpdateVersion(), new StringCallback() {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                listener.onSecondaryAction();
            }

            @Override
            public void onSuccess(String response) {
                // An empty body means nothing is saved for this theme, and the chain carries on.
                if (!TextUtils.isEmpty(response)) {
                    InvitationTheme theme = JsonParser.getInstance().fromJson(response, InvitationTheme.class);
                    saveTheme(theme);
                }

                // 主题更新完成后再更新默认主题
                InvitationTheme normal = loadTheme("Normal");
                requestThemeUpdate("Normal", normal == null ? 0 : normal.getUpdateVersion(), new StringCallback() {
                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        listener.onSecondaryAction();
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            InvitationTheme theme = JsonParser.getInstance().fromJson(response, InvitationTheme.class);
                            saveTheme(theme);
                        }
                        listener.onPrimaryAction();
                    }
                });
            }
        });
    }

    /**
     * The theme name fills the URL template and the stored version goes as a query parameter.
     */
    public static void requestThemeUpdate(String theme, int version, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(version));
        HttpClient.getInstance().get(String.format(ApiUrls.wechatInvitationThemeTemplateByNameAltUrl, theme),
                params, callback);
    }

    /**
     * The "Normal".toLowerCase() check uses the same "normal" prefix as the find methods and
     * buildTemplateExampleUris.
     */
    public static boolean isNormalTemplate(InvitationPageTemplate template) {
        return template.getPageTemplate().startsWith("Normal".toLowerCase());
    }

    /**
     * Key and code are put into the query string exactly as given.
     */
    public static String buildVerifyUrl(String key, String code) {
        return String.format(ServerConfig.musicUploadViewUrl
                + "?verifyKey=%s&verifyCode=%s", key, code);
    }

    /**
     * Renders one page off-screen into a 135x216 dp image. zoom is the larger of the two ratios,
     * so the background covers the whole box. For example, a 270x300 dp background gives zoomX 0.5
     * and zoomY 0.72, so zoom is 0.72.
     */
    public static File renderPageImage(final Context context, Invitation invitation, InvitationPageData data) {
        final InvitationPage page = data.getPage();
        InvitationPageTemplate template = data.getTemplate();

        final int width = DensityUtil.dpToPx(135);
        final int height = DensityUtil.dpToPx(216);
        int realWidth = DensityUtil.dpToPx(template.getBackgroundImgWidth());
        int realHeight = DensityUtil.dpToPx(template.getBackgroundImgHeight());
        float zoomX = ((float) width) / realWidth;
        float zoomY = ((float) height) / realHeight;
        float zoom = zoomX > zoomY ? zoomX : zoomY;

        JigsawView jigsawView = new JigsawView(context);
        StickerView stickerView = new StickerView(context, width, height);
        final JigsawLayout layout = new JigsawLayout(context);
        layout.setEditableState(false);
        // Signatures are drawn from the invitation's image directory, and only when the page has a
        // signature file name.
        PageRenderer renderer = new PageRenderer(context, jigsawView, stickerView, layout) {
            @Override
            protected void bindSignatureBlock(InvitationPageBlock block) {
                if (page.getSignatureFileName() != null) {
                    Bitmap signature = BitmapFactory.decodeFile(InvitationHelper.getSignatureFilePath(context, page));
                    addBlockImage(layout, block, signature, null);
                }
            }
        };

        // Overlays show when at least one contact name is non-empty.
        renderer.setOverlayVisible(!StringUtils.isEmpty(invitation.getContactNameA()) || !StringUtils.isEmpty(invitation.getContactNameB()));

        renderer.renderPage(page, template, invitation.getId(), zoom);

        // The layout is never attached to a window, so it must be measured and laid out by hand at
        // the exact target size before it is captured, or it would have no size.
        layout.setWillNotCacheDrawing(false);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, width, height);

        Bitmap bitmap = ViewUtils.captureScaledBitmap(layout, width, height);
        // Files are named by the current time in milliseconds. The bitmap is recycled right after
        // saving and can't be used again.
        File file = FileUtil.saveBitmap(InvitationPaths.getOverviewDir(context, invitation.getId())
                .concat(File.separator)
                .concat(new Date().getTime() + ".jpg"), bitmap);
        bitmap.recycle();
        return file;
    }

    /**
     * Clears the overview directory first so images from earlier renders don't remain. Files come
     * back in buildPageData order, which can leave out some pages.
     */
    public static List<File> renderAllPages(Context context, Invitation invitation, InvitationTheme theme) {
        FileUtil.deleteRecursively(new File(InvitationPaths.getOverviewDir(context, invitation.getId())));
        List<InvitationPageData> data = buildPageData(invitation, theme);
        List<File> files = new ArrayList<>();
        for (InvitationPageData d : data) {
            files.add(renderPageImage(context, invitation, d));
        }
        return files;
    }

    /**
     * An empty or missing colour falls back to black. Color.parseColor throws
     * IllegalArgumentException on a string it can't parse.
     */
    public static int parseSignatureColor(InvitationPageTemplate template) {
        String signatureColor = template.getSignatureColor();
        if (TextUtils.isEmpty(signatureColor)) {
            signatureColor = "#000000";
        }
        return Color.parseColor(signatureColor);
    }
}
