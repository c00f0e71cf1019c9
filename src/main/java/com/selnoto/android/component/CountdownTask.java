/*
 * Runs a 60-second countdown on a TextView. The view is disabled, and a background loop appends
 * the remaining seconds to its label once per second. When the loop ends, the original label and
 * the enabled state come back.
 */
package com.selnoto.android.component;

import android.os.AsyncTask;
import android.widget.TextView;

public class CountdownTask extends AsyncTask<Void, Integer, Void>{

    private final int totalSeconds = 60;
    private TextView textView;
    private String originalText;

    public CountdownTask(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onPreExecute() {
        // Captured on the UI thread before the loop starts, so each update and the final reset
        // build from the unchanged label.
        originalText = textView.getText().toString();
        textView.setEnabled(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = totalSeconds; i > 0; i--) {
            publishProgress(i);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stops the loop early instead of continuing to count.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A label "Resend" shows "Resend 60秒" first and "Resend 1秒" last.
        textView.setText(originalText + " " + values[0] + "秒");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        textView.setText(originalText);
        textView.setEnabled(true);
    }
}
