/*
 * Lets the user mark a diary as public or private and returns the choice to the caller. start
 * passes the current setting under "isVisible". The screen shows a tick beside the matching row,
 * and tapping a row records the choice, returns it under the same key with RESULT_OK, and closes
 * the screen.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

public class SetDiaryVisibilityActivity extends ToolbarActivity {

    /**
     * The caller receives the choice in onActivityResult under `requestCode`.
     */
    public static void start(Activity ctx,boolean isVisibility,int requestCode){
        Intent intent = new Intent(ctx,SetDiaryVisibilityActivity.class);
        intent.putExtra("isVisible",isVisibility);
        ctx.startActivityForResult(intent,requestCode);
    }


    private ImageView publicTickIV;
    private ImageView privateTickIV;
    private boolean isPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_diary_visibility);
        initViews();
    }

    private void initViews() {
        // If no "isVisible" extra was passed, the screen starts with public selected.
        isPublic = getIntent().getBooleanExtra("isVisible",true);
        publicTickIV = (ImageView) findView(R.id.iv_public_tick);
        privateTickIV = (ImageView) findView(R.id.iv_private_tick);
        // selectPublic and selectPrivate are the only places that change isPublic, and each also
        // sets both ticks, so the flag and the visible tick stay in step.
        if (isPublic)selectPublic();
        else selectPrivate();
    }

    /**
     * Taps on any other id fall through the switch, so the screen stays open and no result is set.
     */
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()){
            case R.id.rl_public:{
                selectPublic();
                data.putExtra("isVisible",isPublic);
                setResult(RESULT_OK,data);
                finish();
                break;
            }

            case R.id.rl_private:{
                selectPrivate();
                data.putExtra("isVisible",isPublic);
                setResult(RESULT_OK,data);
                finish();
                break;
            }
        }
    }

    private void selectPublic(){
        isPublic = true;
        publicTickIV.setVisibility(View.VISIBLE);
        privateTickIV.setVisibility(View.GONE);
    }

    private void selectPrivate(){
        isPublic = false;
        publicTickIV.setVisibility(View.GONE);
        privateTickIV.setVisibility(View.VISIBLE);
    }


}
