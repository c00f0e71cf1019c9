/*
 * A FrameLayout that records certain children as they are added through addView(View): TextViews
 * go into a list, and the latest DrawBoardView and JigsawView are kept as single references. The
 * editable flag ties it together: it is passed to JigsawView and StickerView children when they
 * are added, it decides whether refresh() pulses the text backgrounds, and when false the layout
 * intercepts every touch so its children get none.
 */
package com.selnoto.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnoto.android.model.invitation.JigsawTextModel;

import java.util.ArrayList;

public class JigsawLayout extends FrameLayout {

    private ArrayList<JigsawTextModel> textModels;
    private Drawable backgroundDrawable;
    private int width;
    private int height;

    /**
     * Filled only by addView(View); pulseTextBackground() animates each entry.
     */
    private ArrayList<View> textViews = new ArrayList<>();
    private DrawBoardView drawBoardView;
    private JigsawView jigsawView;

    /**
     * Defaults to true, so children added before setEditableState(false) receive editable state.
     */
    private boolean editable=true;

    public JigsawLayout(@NonNull Context context) {
        super(context);
    }

    public JigsawLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JigsawLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Wraps the bitmap in a BitmapDrawable and stores the text models and size for this layout.
     */
    public JigsawLayout(@NonNull Context context, ArrayList<JigsawTextModel> textModels,Bitmap bitmap, int width, int height) {
        super(context);
        this.textModels = textModels;
        backgroundDrawable=new BitmapDrawable(bitmap);
        this.width = width;
        this.height = height;
        init();
    }

    private void init() {

    }

    /**
     * 将传入画板的绘制路径复制到本画板
     */
    public void copyDrawBoardState(DrawBoardView drawBoardView){
        // Does nothing until a DrawBoardView has been added, because the target board is the one
        // recorded by addView.
        if(this.drawBoardView!=null){
            this.drawBoardView.setmCurrentPathAndPaints(drawBoardView.getmCurrentPathAndPaints());
        }
    }

    /**
     * 不可编辑时拦截所有touch事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !editable;
    }

    public void refresh(){
        // Redraws the jigsaw first, then starts the text highlight pulse.
        updateJigsawView();
        pulseTextBackground();
    }

    private void updateJigsawView() {
        if(jigsawView!=null){
            jigsawView.refresh();
        }
    }

    public void pulseTextBackground(){
        // When not editable no animation starts, so text backgrounds are left unchanged.
        if(editable){
            for(final View textView:textViews){
                // Each text view gets its own animator: alpha rises from 0 to 76 (about 30% of
                // 255) over 500 ms, then a second animator brings it back to 0, about one second
                // in all.
                ValueAnimator fadeAnim = ValueAnimator.ofInt(0, 76);
                fadeAnim.setDuration(500);
                fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        textView.setBackgroundColor(Color.argb(value, 0xFF, 0x73, 0x85));
                        // Invalidates the whole layout on each frame so the changing background is
                        // redrawn.
                        JigsawLayout.this.invalidate();
                    }
                });
                fadeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Started only from onAnimationEnd, so the fade back always follows the
                        // fade in for the same view.
                        ValueAnimator fadeAnim_back = ValueAnimator.ofInt(76,0);
                        fadeAnim_back.setDuration(500);
                        fadeAnim_back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                textView.setBackgroundColor(Color.argb(value, 0xFF, 0x73, 0x85));
                                JigsawLayout.this.invalidate();
                            }
                        });
                        fadeAnim_back.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fadeAnim.start();
            }
        }
    }

    /**判断触点 是否点中了指定view区间**/
    public static boolean isTouchInside(MotionEvent ev, View view){
        boolean touchIn=false;
        // Raw screen coordinates are compared with getLocationOnScreen, so both sides use the same
        // screen frame whatever the parent offsets.
        float x = ev.getRawX();
        float y = ev.getRawY();
        if (view != null) {
            int[] l = { 0, 0 };
            view.getLocationOnScreen(l);
            int left = l[0],
                    top = l[1],
                    right = left + view.getWidth(),
                    bottom = top + view.getHeight();
            // Strict comparisons leave the edges out: a view at (100, 200) sized 50 by 40 accepts
            // x from 101 to 149 but not 100 or 150; a null view gives false.
            touchIn = (x > left && x < right && y > top && y < bottom);
        }
        return touchIn;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if(child instanceof TextView){
            textViews.add(child);
        }
        if(child instanceof DrawBoardView){
            // A later DrawBoardView or JigsawView replaces the earlier reference.
            drawBoardView= (DrawBoardView) child;
        }
        if(child instanceof JigsawView){
            jigsawView=(JigsawView)child;
            jigsawView.setNeedHighlight(editable);
        }
        if(child instanceof StickerView){
            ((StickerView) child).setEditable(editable);
        }
    }

    /**设置可编辑状态**/
    public void setEditableState(boolean editable){
        // Only stores the flag; children already added keep the editable value they were given in
        // addView.
        this.editable=editable;
    }

    public boolean getEditable(){
        return editable;
    }
}
