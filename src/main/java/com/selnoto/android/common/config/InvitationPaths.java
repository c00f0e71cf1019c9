/*
 * Builds and creates the on-disk folder layout under the app's external files directory: numbered
 * image and overview folders under invitation/invitation, and theme, sticker and music folders
 * under invitation/resource. Each path template is a relative string that starts with a separator.
 * Most getters append a formatted template to the absolute external files path, create the folder
 * with mkdirs if it is absent, and return its absolute path. The class also holds shared
 * constants: URLs, a file name, a color, counts and sizes.
 */
package com.selnoto.android.common.config;

import android.content.Context;
import android.graphics.Color;

import java.io.File;

public class InvitationPaths {
    /**
     * Every path template begins with the separator, so it can be appended directly to an absolute
     * directory path without adding one.
     */
    public final static String invitationDirName = File.separator + "invitation";
    public final static String invitationRootDir = invitationDirName + File.separator + "invitation";
    /**
     * The %d slot takes an int. For example, pageIndex 3 gives /invitation/invitation/3/image on
     * Android, where the separator is a slash.
     */
    public final static String imageDirFormat = invitationRootDir + File.separator + "%d" + File.separator + "image";
    /**
     * Sits inside the image folder of the same number, so level 2 gives
     * /invitation/invitation/2/image/overview.
     */
    public final static String overviewDirFormat = invitationRootDir + File.separator + "%d" + File.separator + "image" + File.separator + "overview";
    public final static String resourceDirName = invitationDirName + File.separator + "resource";
    public final static String themeDirName = resourceDirName + File.separator + "theme";
    public final static String stickerDirName = resourceDirName + File.separator + "sticker";
    public final static String musicDirName = resourceDirName + File.separator + "music";

    public final static String themeCoverDirFormat = themeDirName + File.separator + "%s" + File.separator + "cover";
    public final static String themeFontsDirFormat = themeDirName + File.separator + "%s" + File.separator + "fonts";
    public final static String themeTemplatesDirFormat = themeDirName + File.separator + "%s" + File.separator + "templates";
    /**
     * Holds two %s slots: the first comes from the theme templates path and the second is added
     * here. With pid a and sid b it yields /invitation/resource/theme/a/templates/b/backgroundImg.
     * The mask, blockImg and exampleImg templates below use the same two-slot order.
     */
    public final static String backgroundImgDirFormat = themeTemplatesDirFormat + File.separator + "%s" + File.separator + "backgroundImg";
    public final static String maskDirFormat = themeTemplatesDirFormat + File.separator + "%s" + File.separator + "mask";
    public final static String blockImgDirFormat = themeTemplatesDirFormat + File.separator + "%s" + File.separator + "blockImg";
    public final static String exampleImgDirFormat = themeTemplatesDirFormat + File.separator + "%s" + File.separator + "exampleImg";

    /**
     * Creates the fixed top-level folders. mkdirs also creates missing parents, so the resource
     * folder gets no call of its own yet exists once theme, sticker or music is made. The exists
     * checks mean repeated calls leave existing folders as they are.
     */
    public static void createBaseDirs(Context context) {
        String externalDir = context.getExternalFilesDir(null).getAbsolutePath();
        File invitationDir = new File(externalDir.concat(invitationDirName));
        if (!invitationDir.exists()) {
            invitationDir.mkdirs();
        }
        File invitationRootDir = new File(externalDir.concat(InvitationPaths.invitationRootDir));
        if (!invitationRootDir.exists()) {
            invitationRootDir.mkdirs();
        }
        File themeDir = new File(externalDir.concat(themeDirName));
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }
        File stickerDir = new File(externalDir.concat(stickerDirName));
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        File musicDir = new File(externalDir.concat(musicDirName));
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
    }

    /**
     * As in every getter here except getInvitationDir, asking for the path also creates the
     * folder, so the returned path can be written to at once.
     */
    public static String getImageDir(Context context, int pageIndex) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(imageDirFormat, pageIndex));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getOverviewDir(Context context, int level) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(overviewDirFormat, level));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Only builds the path string and, unlike the other getters, does not create the folder. The
     * result equals the external files path plus invitationDirName.
     */
    public static String getInvitationDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "invitation";
    }


    public static String getStickerDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + stickerDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getThemeCoverDir(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(themeCoverDirFormat, name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getThemeFontsDir(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(themeFontsDirFormat, name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * pid fills the theme slot and sid the template slot, matching the order in
     * backgroundImgDirFormat.
     */
    public static String getBackgroundImgDir(Context context, String pid, String sid) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(backgroundImgDirFormat, pid, sid));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getMaskDir(Context context, String pid, String sid) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(maskDirFormat, pid, sid));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getBlockImgDir(Context context, String pid, String sid) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(blockImgDirFormat, pid, sid));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Concatenates instead of formatting. sid lands in the theme slot, the same folder level where
     * the cover, fonts and templates templates place their first %s.
     */
    public static String getThemeSubDir(Context context, String sid) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath().concat(InvitationPaths.themeDirName).concat(File.separator).concat(sid));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getExampleImgDir(Context context, String pid, String sid) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + String.format(exampleImgDirFormat, pid, sid));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getMusicDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + InvitationPaths.musicDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Value constants follow; they are shared with callers, and none is read by the methods above.
     */
    public final static String thumbnailSuffix = "?imageView2/0/w/400/h/400";
    public final static String animationFileName = "invitation_anim.json";
    public final static String defaultCoverUrl = "http://static.assets.example/ei/android/invitation_bless_cover.png";
    /**
     * Two lines, split by the newline.
     */
    public final static String defaultGreeting = "Allen先生\n敬启";
    public final static String defaultMapUrl = "http://static.assets.example/wi/invitation_map_default.png";
    public final static String normalStyle = "Normal";
    /**
     * Color.parseColor turns a six-digit hex string into an ARGB int with full alpha, so this
     * holds 0xFFFAFAFA.
     */
    public final static int backgroundColor = Color.parseColor("#fafafa");
    public final static int defaultCount = 20;
    public final static int defaultLimit = 5;
    public final static float defaultSizeDp = 50 * 1.0F;
    public final static float aspectRatio = 0.625F;
    /**
     * Sentinel index; -1 lies outside every zero-based index range.
     */
    public final static int noIndex = -1;
}
