/*
 * An AlertDialog builder that asks the user to rate the app, offering a store button and a dismiss
 * button. Building it also shows it, either every time or at most once per calendar day as tracked
 * in SharedPreferences.
 */
package com.selnoto.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.prireno.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RewardDialogBuilder extends AlertDialog.Builder {

    public RewardDialogBuilder(final Context context) {
        this(context, false);
    }

    /**
     * Construction both configures and shows the dialog. When showAlways is false, the last shown
     * day is read from and written to the "reward" preferences file.
     */
    public RewardDialogBuilder(final Context context, boolean showAlways) {
        super(context, R.style.AlertDialog);
        setMessage("喜欢婚礼猫？五星评价赏个猫粮呗。");
        setPositiveButton("赏猫粮", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this package's store details page through a chooser.
                // FLAG_ACTIVITY_NEW_TASK allows starting it from a Context that is not an
                // Activity.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "选择评分市场"));
                dialog.dismiss();
            }
        });
        setNegativeButton("冷落它", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (showAlways) {
            show();
        } else {
            SharedPreferences sp = context.getSharedPreferences("reward", Context.MODE_PRIVATE);
            String dateTime = sp.getString("date", null);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Zero-padded yyyy-MM-dd strings sort the same way as calendar days. So compareTo < 0
            // means the stored day is earlier than today, and a second call on the same day shows
            // nothing.
            if (dateTime == null || dateTime.compareTo(today) < 0) {
                show();
                // The date is saved only when the dialog is actually shown. apply() writes
                // asynchronously.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("date", today);
                editor.apply();
            }
        }
    }
}
