/*
 * Runs a sixty-second countdown on a TextView: it disables the view, appends the remaining seconds
 * to its original text, then restores the text and enables the view. Each update and the final
 * restore are built from the text saved in onPreExecute.
 */
package com.selnoto.android.component;

import android.os.AsyncTask;
import android.widget.TextView;

public class CaptchaTask extends AsyncTask<Void, Integer, Void> {

    private final int TIME_INTERNAL = 60;

    private TextView targetView;

    private String lastText;

    public CaptchaTask(TextView view) {
        this.targetView = view;
    }

    @Override
    protected void onPreExecute() {
        lastText = targetView.getText().toString();
        targetView.setEnabled(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Publishes 60, 59, down to 1, one per second; 0 is never shown.
        for (int i = TIME_INTERNAL; i > 0; --i) {
            publishProgress(i);
            try {
                Thread.sleep(1 * 1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the loop early instead of counting on.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... param) {
        // For example, original text "Send" with 42 shows "Send 42".
        targetView.setText(lastText + " " + param[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        targetView.setText(lastText);
        targetView.setEnabled(true);
    }

}
