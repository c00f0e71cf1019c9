/*
 * Shows a fixed confirmation dialog after a booking that can be closed only through its confirm
 * button. It also colours the phrase 24小时内 at its first occurrence in the layout's text.
 */
package com.selnoto.android.component;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;

public class HotelBookFinishDialog extends Dialog {

  public HotelBookFinishDialog(Context context) {
    super(context, R.style.CustomDialog);
    initViews();
  }

  private void initViews() {
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    setContentView(R.layout.dialog_hotel_book_finish);

    TextView finishContent = (TextView) findViewById(R.id.hotel_book_finish_content);
    View confirmBtn = findViewById(R.id.hotel_book_finish_confirm);

    String finishText = finishContent.getText().toString();
    final String key = "24小时内";
    // indexOf finds only the first match, and if the phrase is absent the text stays plain. For
    // text that starts with the phrase, the span covers 0 to 5, its five characters.
    int start = finishText.indexOf(key);
    if (start != -1) {
      int color = getContext().getResources().getColor(R.color.text_main_color);
      Spannable spanText = new SpannableString(finishText);
      spanText.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      finishContent.setText(spanText);
    }

    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }
}
