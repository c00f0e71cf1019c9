package com.selnoto.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShortcutUtils {

    private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    public static void addShortcut(Context context, String name, int iconResId, Class<? extends Activity> launchClass) {
        Intent shortcut = new Intent(ACTION_INSTALL);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context, launchClass));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
        context.sendBroadcast(shortcut);
    }

    public static void removeShortcut(Context context, String name, Class<? extends Activity> launchClass) {
        Intent shortcut = new Intent(ACTION_UNINSTALL);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context, launchClass));
        context.sendBroadcast(shortcut);
    }

    private static Intent launchIntent(Context context, Class<? extends Activity> launchClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, launchClass);
        return intent;
    }
}
