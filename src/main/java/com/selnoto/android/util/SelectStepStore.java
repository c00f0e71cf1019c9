/*
 * Stores per-project progress of the select flow in the private preferences file
 * "select_behavior". The key "step_<projectId>" holds a SelectStep name and "download_<projectId>"
 * holds a downloaded flag. markDownloaded sets the flag and then moves the step forward through
 * advanceStep. clearDownloads wipes every such flag together with the local SelectImages directory
 * that getFilePath points into.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnelix.lib.random.FileUtil;
import com.selnoto.android.model.SelectStep;

import java.io.File;

/**
 * 选片步骤保存
 */
public class SelectStepStore {

    private static final String SELECT_IMAGES_DIR = "SelectImages";

    public static void advanceStep(Context context, int projectId, SelectStep target) {
        SharedPreferences sp = context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE);

        String key = "step_" + projectId;

        // The stored name, or the first step when none is stored, is compared with target. Unless
        // target.before(stored) holds, target.next() is written. A stored name that is not an enum
        // constant makes valueOf throw IllegalArgumentException.
        if (!target.before(SelectStep.valueOf(sp.getString(key, SelectStep.firstStep().toString())))) {
            sp.edit().putString(key, target.next().name()).apply();
        }
    }

    public static void saveStep(Context context, int projectId, SelectStep step) {
        SharedPreferences sp = context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE);

        String key = "step_" + projectId;
        sp.edit().putString(key, step.name()).apply();
    }

    public static SelectStep getStep(Context context, int projectId) {
        SharedPreferences sp = context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE);

        String key = "step_" + projectId;
        // contains is checked first because a missing key would otherwise hand null to valueOf,
        // which throws.
        if (sp.contains(key)) {
            return SelectStep.valueOf(sp.getString(key, null));
        }
        return SelectStep.firstStep();
    }

    public static void markDownloaded(Context context, int projectId) {
        SharedPreferences sp = context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE);

        String key = "download_" + projectId;
        sp.edit().putBoolean(key, true).apply();

        advanceStep(context, projectId, SelectStep.Download);
    }

    public static boolean isDownloaded(Context context, int projectId) {
        SharedPreferences sp = context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE);
        return sp.getBoolean("download_" + projectId, false);
    }

    public static String getFilePath(Context context, String url) {
        return context.getFilesDir().getAbsolutePath() + File.separator + SELECT_IMAGES_DIR + File.separator + ImageUtil.getFileName(url);
    }

    public static void clearDownloads(Context context) {
        SharedPreferences sp = context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            // Only keys made of download_ plus digits are removed, e.g. download_42 but not
            // step_42, so step progress survives the clear.
            if (key.matches("^download_\\d+$")) {
                editor.remove(key);
            }
        }
        editor.apply();

        FileUtil.deleteRecursively(new File(context.getFilesDir().getAbsolutePath() + File.separator + SELECT_IMAGES_DIR));
    }
}
