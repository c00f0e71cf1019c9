/*
 * Lets the user pick public or private visibility and returns the choice to the caller. start
 * launches it for a result, passing the current value in the "isVisible" extra. initViews reads
 * that value back, defaulting to visible, and shows the matching tick. A tap on either row updates
 * the flag, returns it under the same "isVisible" key with RESULT_OK and closes the page.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;

public class SetDiaryVisibilityActivity extends BaseActivity3 {

    public static void start(Activity context, boolean visible, int requestCode) {
        Intent intent = new Intent(context, SetDiaryVisibilityActivity.class);
        intent.putExtra("isVisible", visible);
        context.startActivityForResult(intent, requestCode);
    }

    private boolean visible;
    private ImageView publicTickIV;
    private ImageView privateTickIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_diary_visibility);
        initViews();
    }

    private void initViews() {
        visible = getIntent().getBooleanExtra("isVisible", true);
        publicTickIV = (ImageView) $(R.id.iv_public_tick);
        privateTickIV = (ImageView) $(R.id.iv_private_tick);
        if (visible) {
            selectPublic();
        } else {
            selectPrivate();
        }
    }

    /**
     * Taps on any other id fall through the switch without setting a result. Leaving by back also
     * returns no data, and the caller sees the default canceled result.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_public:
                selectPublic();
                intent.putExtra("isVisible", visible);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rl_private:
                selectPrivate();
                intent.putExtra("isVisible", visible);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * selectPublic and selectPrivate keep the flag and the two ticks in step, so exactly one tick
     * is visible at a time.
     */
    private void selectPublic() {
        visible = true;
        publicTickIV.setVisibility(View.VISIBLE);
        privateTickIV.setVisibility(View.GONE);
    }

    private void selectPrivate() {
        visible = false;
        publicTickIV.setVisibility(View.GONE);
        privateTickIV.setVisibility(View.VISIBLE);
    }

}
