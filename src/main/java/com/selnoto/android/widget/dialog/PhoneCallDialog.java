/*
 * Builds a message dialog whose Call button opens the phone dialer with a number filled in; Cancel
 * has no handler. The constructors differ only in where the message and the number come from.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 用于显示一个客服电话，自带点击拨打电话的动作
 */
public class PhoneCallDialog extends MessageDialog {
    private static final String HOTLINE_NUMBER = "400-000-0000";

    public PhoneCallDialog(Context context) {
        // The hotline caption is shown above the number, and the same constant is dialled.
        this(context, "免费客服热线\n" + HOTLINE_NUMBER, HOTLINE_NUMBER);
    }

    public PhoneCallDialog(final Context context, CharSequence message) {
        // The message text doubles as the number to dial.
        this(context, message, message);
    }

    public PhoneCallDialog(final Context context, CharSequence message, final CharSequence number) {
        super(new Builder(context).setMessage(message)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in. The
                        // resolveActivity check skips startActivity when no app can handle the
                        // intent, which would otherwise throw ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + String.valueOf(number)));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .getParams());
    }
}
