/*
 * A dialog builder that asks the user for a five-star store rating. The positive button opens the
 * app's own store page through a chooser for market: URIs, and the negative button only closes the
 * dialog. Constructing the builder also shows it, either unconditionally when force is true or at
 * most once per calendar day, tracked by a date string in the "reward" preferences.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.prireno.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RatingRewardDialog extends AlertDialog.Builder {

    public RatingRewardDialog(final Context context) {
        // The one-argument form is the once-per-day variant.
        this(context, false);
    }

    public RatingRewardDialog(final Context context, boolean force) {
        super(context, R.style.AlertDialog);
        setMessage("喜欢喜事鸟？五星评价赏个猫粮呗。");
        setPositiveButton("赏猫粮", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires this flag.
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
        if (force) {
            show();
        } else {
            SharedPreferences prefs = context.getSharedPreferences("reward", Context.MODE_PRIVATE);
            String data = prefs.getString("date", null);
            // yyyy-MM-dd strings sort lexically in date order, so compareTo acts as a date
            // comparison. A stored earlier day compares below zero and shows the dialog; the same
            // day compares equal and suppresses it, as does a stored day later than today.
            String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (data == null || data.compareTo(now) < 0) {
                show();
                // The date is written only when the dialog is actually shown, so a suppressed call
                // does not move the next showing.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("date", now);
                editor.apply();
            }
        }
    }
}
