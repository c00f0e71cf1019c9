/*
 * Runs a full-screen, tap-driven guide that dims the screen and cuts see-through spotlights around
 * UI areas the caller passes in as rects. Drawing goes onto a translucent SurfaceView placed above
 * the window, so the overlay and holes are painted by hand with PorterDuff modes rather than by
 * views. Each tap advances step, and onClick chains 300 ms ValueAnimator fades through
 * fadeIn/fadeOut, which pick a draw method by stage number. The shared animating flag drops taps
 * while a chain runs, and surfaceGone stops every animation once the surface is destroyed. The
 * final tap fades everything out, dismisses the dialog and records in shared preferences that the
 * guide was shown.
 */
package com.selnoto.android.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class CircleGuideDialog extends ActivityDialog implements SurfaceHolder.Callback, View.OnClickListener {

    private Context context;

    /**
     * Dim colour used for the whole overlay; each draw method scales or cuts its alpha for the
     * current frame.
     */
    private final int overlayColor = Color.parseColor("#cc181818");
    private Rect cardRect;
    private Rect bottomRect;
    /**
     * The rows of items spotlighted by drawCircleHint; with four or more of them, the one at index
     * 2 gets a ring and its own hint bitmap.
     */
    private Rect[] itemRects;
    private Rect sideRect;
    private Paint paint;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Bitmap[] guideBitmaps;
    /**
     * How many taps have been handled: 0 before the first tap, and 3 once the closing fade has
     * started.
     */
    private int step = 0;
    /**
     * Set true when each animator starts and cleared only by the listener at the end of a whole
     * chain, so taps are ignored from the first fade to the last.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * Set by the surface callbacks and read on every animation frame, so no draw is attempted on a
     * destroyed surface.
     */
    private boolean surfaceGone = false;

    /**
     * The context must be an Activity, because of the cast below. The caller's Rect objects are
     * shifted and then kept, so they are changed in place, and passing the same rects to a second
     * dialog would shift them twice.
     */
    public CircleGuideDialog(Context context, Rect cardRect, Rect bottomRect, Rect[] itemRects, Rect sideRect) {
        super(context, R.style.CircleGuideDialog);
        this.context = context;
        // Shift the target rects from screen coordinates into the visible window area
        Rect statusBarRect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
        // The top of the visible display frame is the status bar height; subtracting it moves
        // screen coordinates into the coordinates of this dialog's window, for example a card top
        // of 300 with a 60-pixel bar becomes 240.
        int statusBarHeight = statusBarRect.top;
        cardRect.top -= statusBarHeight;
        cardRect.bottom -= statusBarHeight;
        bottomRect.top -= statusBarHeight;
        bottomRect.bottom -= statusBarHeight;
        for (Rect rect : itemRects) {
            rect.top -= statusBarHeight;
            rect.bottom -= statusBarHeight;
        }
        sideRect.top -= statusBarHeight;
        sideRect.bottom -= statusBarHeight;

        this.cardRect = cardRect;
        this.bottomRect = bottomRect;
        this.itemRects = itemRects;
        this.sideRect = sideRect;
        setupWindow(context);
    }

    /**
     * Builds a full-screen, non-cancelable window, so the back key cannot skip the guide; only
     * taps on the content view move it on.
     */
    private void setupWindow(Context context) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        this.setCancelable(false);

        View contentView = View.inflate(context, R.layout.dialog_circle_guide, null);
        contentView.setOnClickListener(this);
        setContentView(contentView);

        surfaceView = ((SurfaceView) contentView.findViewById(R.id.circle_guide_surface));
        // Placing the surface above the window and using a translucent format is what makes the
        // cleared pixels show the app underneath.
        surfaceView.setZOrderOnTop(true);

        holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);

        // Four hint images, indexed by stage: 0 and 1 for the first two hints, 2 for the item row
        // and 3 for the side control.
        guideBitmaps = new Bitmap[4];
        guideBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_guide_1_n);
        guideBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_guide_2_n);
        guideBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_guide_3_n);
        guideBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_guide_4_n);

        paint = new Paint();
        // The draw methods reset this shared paint before use, so this stroke width does not carry
        // into their drawing.
        paint.setStrokeWidth(2.0F);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Waits 50 ms before drawing, giving the surface time to be created, then fades in the
        // overlay and button (stage -1) before the first hint (stage 0).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(-1, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeIn(0, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating.set(false);
                            }
                        });
                    }
                });
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        // Taps during any fade are dropped, so step advances only once each chain has finished.
        if (animating.get()) {
            return;
        }
        step++;
        // First tap (step 1): fade out hint 0, then fade in hint 1.
        if (step < 2) {
            fadeOut(step - 1, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeIn(step, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating.set(false);
                        }
                    });
                }
            });
        } else if (step == 2) {
            // Second tap (step 2): fade out hint 1, then fade in the item-row hint and after it
            // the side hint, leaving both on screen together.
            fadeOut(step - 1, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeIn(step, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fadeIn(step + 1, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animating.set(false);
                                }
                            });
                        }
                    });
                }
            });
        } else if (step == 3) {
            // Third tap (step 3): both visible hints fade out together, and only the second fade
            // is watched, then the overlay and button fade out. The flag is never cleared
            // afterwards, so later taps are ignored; a fourth tap that did get through would match
            // no branch.
            fadeOut(step - 1, null);
            fadeOut(step, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut(-1, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dismiss();
                            // The flag is stored only after the whole guide has been tapped
                            // through; a dismiss caused by the surface being destroyed does not
                            // store it.
                            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("circle_guide", true).apply();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceGone = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface ends the guide: the flag makes each running animator cancel on its
        // next frame, and the dialog closes.
        surfaceGone = true;
        dismiss();
    }

    /**
     * Animates alpha from 0 to 255 over 300 ms and redraws the given stage on each frame; stage -1
     * is the overlay and button, and 0 to 3 are the hints in the order the guide shows them.
     */
    private void fadeIn(final int stage, AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (surfaceGone) {
                    valueAnimator.cancel();
                    return;
                }
                switch (stage) {
                    case 0:
                        drawFirstHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case 1:
                        drawSecondHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case 2:
                        drawCircleHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case 3:
                        drawSideHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case -1:
                        drawButton((int) valueAnimator.getAnimatedValue());
                        break;
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        // The flag goes up before start so a tap in the same frame is already blocked; only the
        // listener passed in can lower it.
        animating.set(true);
        animator.start();
    }

    /**
     * Mirror of fadeIn from 255 to 0 with a decelerating curve; the draw methods treat alpha 0 as
     * "overlay only", so fading a hint out refills its area with the dim overlay.
     */
    private void fadeOut(final int stage, AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (surfaceGone) {
                    valueAnimator.cancel();
                    return;
                }
                switch (stage) {
                    case 0:
                        drawFirstHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case 1:
                        drawSecondHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case 2:
                        drawCircleHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case 3:
                        drawSideHint((int) valueAnimator.getAnimatedValue());
                        break;
                    case -1:
                        drawButton((int) valueAnimator.getAnimatedValue());
                        break;
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animating.set(true);
        animator.start();
    }

    /**
     * The only draw that locks the whole surface: it clears everything, then draws the overlay at
     * Color.alpha(overlayColor) * alpha / 255 (about half the overlay's own alpha when alpha is
     * 128) and the button. This wipes any hint, which is why it runs first on entry and last on
     * exit.
     */
    private void drawButton(int alpha) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.circle_guide_btn);
        if (drawable == null) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        // lockCanvas returns null when no surface is available, in which case the frame is
        // skipped.
        if (canvas == null) {
            return;
        }
        paint.reset();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(overlayColor);
        paint.setAlpha(Color.alpha(overlayColor) * alpha / 255);
        canvas.drawPaint(paint);
        // The button is centred horizontally and placed 10 px below whichever of the card and the
        // bottom area ends lower.
        drawable.setBounds(new Rect(surfaceView.getWidth() / 2 - drawable.getIntrinsicWidth() / 2,
                Math.max(cardRect.bottom, bottomRect.bottom) + 10,
                surfaceView.getWidth() / 2 + drawable.getIntrinsicWidth() / 2,
                Math.max(cardRect.bottom, bottomRect.bottom) + 10 + drawable.getIntrinsicHeight()));
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Locks only a dirty rect around the card, so the rest of the surface keeps what drawButton
     * left there. The rect runs from the card's centre minus the bitmap width, and from a third of
     * the way down the card minus the bitmap height, to the card's bottom-right corner; a card
     * (0,100,600,700) with a 200x150 bitmap gives (100,150,600,700).
     */
    private void drawFirstHint(int alpha) {
        Rect rect = new Rect(cardRect.left + cardRect.width() / 2 - guideBitmaps[0].getWidth(),
                cardRect.top + cardRect.height() / 3 - guideBitmaps[0].getHeight(),
                cardRect.right,
                cardRect.bottom);
        Canvas canvas = holder.lockCanvas(rect);
        if (canvas == null) {
            return;
        }
        // The dirty area is cleared and fully refilled with the overlay on every frame, so the
        // previous frame's hole and bitmap never linger.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.reset();
        paint.setColor(overlayColor);
        paint.setAlpha(Color.alpha(overlayColor));
        canvas.drawPaint(paint);
        if (alpha > 0) {
            paint.setAntiAlias(true);
            paint.setAlpha(255 - alpha);
            // SRC_IN with the overlay colour at alpha 255 - alpha replaces the overlay inside the
            // shape with a copy whose opacity falls as alpha rises, so at 255 the shape is fully
            // see-through and at low alpha it is still dim.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The rect's right and bottom are the card's, so this circle is centred on the card
            // with a radius of half its width.
            canvas.drawCircle(rect.right - cardRect.width() / 2, rect.bottom - cardRect.height() / 2, cardRect.width() / 2, paint);
            paint.setAlpha(alpha);
            // Back to normal blending so the hint bitmap is painted over the overlay rather than
            // masked by it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawBitmap(guideBitmaps[0], rect.left, rect.top, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * The dirty rect spans 10% to 90% of the surface width, from one bitmap height above the
     * bottom area down to its bottom edge.
     */
    private void drawSecondHint(int alpha) {
        Rect rect = new Rect((int) (surfaceView.getWidth() * 0.1),
                bottomRect.top - guideBitmaps[1].getHeight(),
                (int) (surfaceView.getWidth() * 0.9),
                bottomRect.bottom);
        Canvas canvas = holder.lockCanvas(rect);
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.reset();
        paint.setColor(overlayColor);
        paint.setAlpha(Color.alpha(overlayColor));
        canvas.drawPaint(paint);
        if (alpha > 0) {
            paint.setAntiAlias(true);
            paint.setAlpha(255 - alpha);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The cut-out strip has the bottom area's height and sits at the rect's bottom, so it
            // covers the bottom area across the middle 80% of the width; the bitmap above it is
            // centred on the surface.
            canvas.drawRect(rect.left, rect.bottom - bottomRect.height(), rect.right, rect.bottom, paint);
            paint.setAlpha(alpha);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawBitmap(guideBitmaps[1], (surfaceView.getWidth() - guideBitmaps[1].getWidth()) / 2, rect.top, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * The dirty rect runs from the first item's left edge to the last item's right edge, and from
     * 80 px above the first item down to its bottom plus the bitmap height minus 20, leaving room
     * for the title above and the hint image below.
     */
    private void drawCircleHint(int alpha) {
        Rect rect = new Rect(itemRects[0].left,
                itemRects[0].top - 80,
                itemRects[itemRects.length - 1].right,
                itemRects[0].bottom + guideBitmaps[2].getHeight() - 20);
        Canvas canvas = holder.lockCanvas(rect);
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.reset();
        paint.setColor(overlayColor);
        paint.setAlpha(Color.alpha(overlayColor));
        canvas.drawPaint(paint);
        if (alpha > 0) {
            paint.setAntiAlias(true);
            paint.setAlpha(255 - alpha);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // With fewer than four items each one just gets a circular hole whose diameter is its
            // shorter side; the ring and hint image appear only with four or more.
            if (itemRects.length < 4) {
                for (Rect r : itemRects) {
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2, paint);
                }
            } else {
                Rect r;
                for (int i = 0; i < itemRects.length; i++) {
                    r = itemRects[i];
                    // The third item is highlighted with a ring and its hint bitmap
                    if (i == 2) {
                        // The ring is painted in the app's main colour at full fade alpha before
                        // the hole is cut, with a radius 8 px larger, so after the cut only an 8
                        // px band remains around the item.
                        paint.setColor(context.getResources().getColor(R.color.main_color));
                        paint.setAlpha(alpha);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        canvas.drawCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2 + 8, paint);
                    }
                    // The colour and mode are set again on every pass because the ring branch
                    // changes them.
                    paint.setColor(overlayColor);
                    paint.setAlpha(255 - alpha);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2, paint);
                    if (i == 2) {
                        paint.setAlpha(alpha);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        // The hint image is centred on the surface and placed so its bottom is 8
                        // px above the rect's bottom.
                        canvas.drawBitmap(guideBitmaps[2], (surfaceView.getWidth() - guideBitmaps[2].getWidth()) / 2, rect.bottom - guideBitmaps[2].getHeight() - 8, paint);
                    }
                }
            }
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            paint.setTextSize(DensityUtil.sp2px(context, 16.0F));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The title is drawn 100 px in from the left of the rect and 40 px above the first
            // item, within the 80 px margin reserved above it.
            canvas.drawText("婚礼圈的常用功能", rect.left + 100, itemRects[0].top - 40, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * The dirty rect extends 800 px to the right of the side control and 80 px below it, room for
     * the hint image and caption beside it.
     */
    private void drawSideHint(int alpha) {
        Rect rect = new Rect(sideRect.left,
                sideRect.top,
                sideRect.right + 800,
                sideRect.bottom + 80);
        Canvas canvas = holder.lockCanvas(rect);
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.reset();
        paint.setColor(overlayColor);
        paint.setAlpha(Color.alpha(overlayColor));
        canvas.drawPaint(paint);
        if (alpha > 0) {
            paint.setAntiAlias(true);
            paint.setAlpha(255 - alpha);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The hole is a circle centred on the side control with a radius of half its width.
            canvas.drawCircle(sideRect.centerX(), sideRect.centerY(), sideRect.width() / 2, paint);
            paint.setAlpha(alpha);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The hint image starts at the control's right edge, level with its vertical centre,
            // and the caption sits 20 px right of the control and 10 px above the bottom of the
            // dirty rect.
            canvas.drawBitmap(guideBitmaps[3], sideRect.right, sideRect.centerY(), paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            paint.setTextSize(DensityUtil.sp2px(context, 16.0F));
            canvas.drawText("侧边栏有更多功能", sideRect.right + 20, rect.bottom - 10, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
