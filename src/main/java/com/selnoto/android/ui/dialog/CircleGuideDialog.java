/*
 * Shows a full-screen guide overlay that dims the activity and, step by step, cuts see-through
 * spotlights over areas whose rectangles the caller supplies, each with a hint image. Drawing goes
 * straight onto a translucent SurfaceView. showGuide and hideGuide run 300 ms alpha animations,
 * and every frame calls one draw method chosen by position: -1 for the dim base and 0 to 3 for the
 * spotlights. Each of the first three taps chains hide and show animations through listener
 * callbacks. runFlag stays true while a chain runs, so taps are ignored until its last callback
 * clears it. After the last step the dialog dismisses itself and writes circle_guide = true to the
 * user_info preferences.
 */
package com.selnoto.android.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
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

import java.util.concurrent.atomic.AtomicBoolean;

public class CircleGuideDialog extends Dialog implements View.OnClickListener, SurfaceHolder.Callback {

	private Context mContext;

	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	private Paint mPaint;
	/**
	 * Overlay color with alpha 0xcc (204 of 255); drawGuideBase scales this alpha while fading,
	 * and the spotlight methods always paint it at the full 204.
	 */
	private final int COLOR_BACKGROUND = Color.parseColor("#cc181818");

	/**
	 * Target areas in dialog coordinates after the constructor's shift; mHeadRects[0] is always
	 * read, so that array must hold at least one rect.
	 */
	private Rect mPhotoRect;
	private Rect mEmptyRect;
	private Rect[] mHeadRects;
	private Rect mMenuRect;
	
	private Bitmap[] mBitmaps;
	/**
	 * Taps handled so far; it is 0 while guide 0 shows and selects the step onClick plays.
	 */
	private int progress = 0;

	/**
	 * Set by every showGuide and hideGuide and cleared only by a chain's final listener; onClick
	 * does nothing while it is true.
	 */
	private AtomicBoolean runFlag = new AtomicBoolean(false);

	public CircleGuideDialog(Context context, Rect photoRect, Rect emptyRect, Rect[] headRects, Rect menuRect) {
		super(context, R.style.CircleGuideDialog);
		mContext = context;
		// The visible frame's top is the status bar height. With a height of 72, a photo rect
		// spanning 300 to 500 on screen becomes 228 to 428, matching this full-screen dialog's
		// surface. The caller's Rect objects are changed in place and then kept.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		photoRect.top -= statusBarHeight;
		photoRect.bottom -= statusBarHeight;
		emptyRect.top -= statusBarHeight;
		emptyRect.bottom -= statusBarHeight;
		for (Rect aRect : headRects) {
			aRect.top -= statusBarHeight;
			aRect.bottom -= statusBarHeight;
		}
		menuRect.top -= statusBarHeight;
		menuRect.bottom -= statusBarHeight;
		mPhotoRect = photoRect;
		mEmptyRect = emptyRect;
		mHeadRects = headRects;
		mMenuRect = menuRect;
		init(context);
	}

	private void init(Context context) {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		// Not cancelable, so Back does not close the guide; within this class it ends only through
		// the tap sequence or surfaceDestroyed.
		setCancelable(false);
		View rootView = View.inflate(context, R.layout.dialog_circle_guide, null);
		rootView.setOnClickListener(this);
		setContentView(rootView);

		mSurfaceView = (SurfaceView) rootView.findViewById(R.id.circle_guide_surface);
		// Placing the surface on top and using a translucent format lets pixels the draw methods
		// leave transparent show what lies underneath.
		mSurfaceView.setZOrderOnTop(true);
		mHolder = mSurfaceView.getHolder();
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);
		mBitmaps = new Bitmap[4];
		mBitmaps[0] = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.circle_guide_1_n);
		mBitmaps[1] = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.circle_guide_2_n);
		mBitmaps[2] = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.circle_guide_3_n);
		mBitmaps[3] = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.circle_guide_4_n);
		// One Paint is shared by every draw method, and each method resets it first because the
		// previous frame leaves color, alpha and xfermode changed.
		mPaint = new Paint();
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The 50 ms delay gives the surface time to be created. If it still is not ready,
		// lockCanvas returns null and that frame is skipped. The base dim fades in, then guide 0
		// fades in, then runFlag is cleared.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuide(-1, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						showGuide(0, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								runFlag.set(false);
							}
						});
					}
				});
			}
		}, 50);
	}

	@Override
	public void onClick(View v) {
		// At progress 1, guide 0 hides and guide 1 shows. At 2, guide 1 hides and then guides 2
		// and 3 show one after the other. At 3, guides 2 and 3 fade out together, then the base
		// fades out, then the dialog closes. Any higher value does nothing.
		if (!runFlag.get()) {
			progress++;
			if (progress < 2) {
				hideGuide(progress - 1, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						showGuide(progress, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								runFlag.set(false);
							}
						});
					}
				});
			} else if (progress == 2) {
				hideGuide(progress - 1, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						showGuide(progress, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								showGuide(progress + 1, new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										runFlag.set(false);
									}
								});
							}
						});
					}
				});
			} else if (progress == 3) {
				// This hide has no listener and runs alongside the next one over the same 300 ms;
				// only the second one's end continues the chain.
				hideGuide(progress - 1, null);
				hideGuide(progress, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						hideGuide(-1, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// runFlag is left set here, so no later tap reaches the branches.
								dismiss();
								SharedPreferences sharedPreferences = mContext
										.getSharedPreferences("user_info",
												Context.MODE_PRIVATE);
								sharedPreferences
										.edit()
										.putBoolean("circle_guide", true)
										.apply();
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface ends the guide early, without writing the circle_guide preference.
		dismiss();
	}

	/**
	 * Fades a layer in: the int animator goes from 0 to 255 over 300 ms with acceleration, and
	 * each update redraws the layer at that alpha. Positions outside -1..3 draw nothing but still
	 * set runFlag and reach the adapter.
	 */
	private void showGuide(final int position, AnimatorListenerAdapter adapter) {
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
		valueAnimator.setDuration(300);
		valueAnimator.setInterpolator(new AccelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				switch (position) {
				case -1:
					drawGuideBase((Integer) animation.getAnimatedValue());
					break;
				case 0:
					drawGuide0((Integer) animation.getAnimatedValue());
					break;
				case 1:
					drawGuide1((Integer) animation.getAnimatedValue());
					break;
				case 2:
					drawGuide2((Integer) animation.getAnimatedValue());
					break;
				case 3:
					drawGuide3((Integer) animation.getAnimatedValue());
					break;
				default:
					break;
				}
			}
		});
		if (adapter != null) {
			valueAnimator.addListener(adapter);
		}
		// Set before start, so a tap during the animation is ignored.
		runFlag.set(true);
		valueAnimator.start();
	}

	/**
	 * Mirror of showGuide, going from 255 to 0 with deceleration. At 0 the spotlight methods paint
	 * only the dim, closing the hole, and the base becomes fully clear.
	 */
	private void hideGuide(final int position, AnimatorListenerAdapter adapter) {
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
		valueAnimator.setDuration(300);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				switch (position) {
				case -1:
					drawGuideBase((Integer) animation.getAnimatedValue());
					break;
				case 0:
					drawGuide0((Integer) animation.getAnimatedValue());
					break;
				case 1:
					drawGuide1((Integer) animation.getAnimatedValue());
					break;
				case 2:
					drawGuide2((Integer) animation.getAnimatedValue());
					break;
				case 3:
					drawGuide3((Integer) animation.getAnimatedValue());
					break;
				default:
					break;
				}
			}
		});
		if (adapter != null) {
			valueAnimator.addListener(adapter);
		}
		runFlag.set(true);
		valueAnimator.start();
	}

	/**
	 * Redraws the whole surface. It clears it, fills it with the overlay color at alpha
	 * 204*alpha/255 (an alpha of 128 gives 102), and draws the button drawable at the same alpha.
	 * The drawable is fetched every frame.
	 */
	private void drawGuideBase(int alpha) {
		Drawable btnDrawable = mContext.getResources().getDrawable(R.drawable.circle_guide_btn);
		if (btnDrawable != null) {
			Canvas canvas = mHolder.lockCanvas();
			if (canvas == null) {
				return;
			}
			mPaint.reset();
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			mPaint.setColor(COLOR_BACKGROUND);
			mPaint.setAlpha(Color.alpha(COLOR_BACKGROUND) * alpha / 255);
			canvas.drawPaint(mPaint);
			// The button is centered horizontally, 10 px below whichever of the photo and empty
			// rects ends lower. A 1080 px surface and a 200 px drawable give left 440 and right
			// 640.
			Rect lockRect = new Rect(mSurfaceView.getWidth() / 2 - btnDrawable.getIntrinsicWidth()
					/ 2, Math.max(mPhotoRect.bottom, mEmptyRect.bottom) + 10, mSurfaceView
					.getWidth() / 2 + btnDrawable.getIntrinsicWidth() / 2,
					Math.max(mPhotoRect.bottom, mEmptyRect.bottom) + 10
							+ btnDrawable.getIntrinsicHeight());
			btnDrawable.setBounds(lockRect);
			btnDrawable.setAlpha(alpha);
			btnDrawable.draw(canvas);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	private void drawGuide0(int alpha) {
		// The locked region runs from the photo's bottom-right corner up and left far enough for
		// bitmap 0. The bitmap's top-left sits one bitmap size above and left of the point halfway
		// across and a third down the photo.
		Rect lockRect = new Rect(mPhotoRect.left + mPhotoRect.width() / 2 - mBitmaps[0].getWidth(),
				mPhotoRect.top + mPhotoRect.height() / 3 - mBitmaps[0].getHeight(), mPhotoRect.right,
				mPhotoRect.bottom);
		Canvas canvas = mHolder.lockCanvas(lockRect);
		if (canvas == null) {
			return;
		}
		// The locked region is wiped and refilled with the dim at full 204 alpha, so every frame
		// starts from a closed overlay.
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		mPaint.reset();
		mPaint.setColor(COLOR_BACKGROUND);
		mPaint.setAlpha(Color.alpha(COLOR_BACKGROUND));
		canvas.drawPaint(mPaint);
		if (alpha > 0) {
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(255 - alpha);
			// SRC_IN keeps the existing coverage but takes this paint's alpha, so the circle's
			// opacity scales with 255 - alpha; at 255 it becomes a fully transparent hole.
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			// lockRect's right and bottom minus half the photo's size give the photo's center; the
			// radius is half its width.
			canvas.drawCircle(lockRect.right - mPhotoRect.width() / 2, lockRect.bottom
					- mPhotoRect.height() / 2, mPhotoRect.width() / 2, mPaint);
			mPaint.setAlpha(alpha);
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
			canvas.drawBitmap(mBitmaps[0], lockRect.left, lockRect.top, mPaint);
		}
		mHolder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Spans 10% to 90% of the surface width (108 to 972 on a 1080 px surface), from one bitmap-1
	 * height above the empty rect down to its bottom.
	 */
	private void drawGuide1(int alpha) {
		Rect lockRect = new Rect((int) (mSurfaceView.getWidth() * 0.1), mEmptyRect.top
				- mBitmaps[1].getHeight(), (int) (mSurfaceView.getWidth() * 0.9), mEmptyRect.bottom);
		Canvas canvas = mHolder.lockCanvas(lockRect);
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		mPaint.reset();
		mPaint.setColor(COLOR_BACKGROUND);
		mPaint.setAlpha(Color.alpha(COLOR_BACKGROUND));
		canvas.drawPaint(mPaint);
		if (alpha > 0) {
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(255 - alpha);
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			// The rectangular hole covers the empty rect's own rows, across the 10% to 90% span.
			canvas.drawRect(lockRect.left, lockRect.bottom - mEmptyRect.height(), lockRect.right,
					lockRect.bottom, mPaint);
			mPaint.setAlpha(alpha);
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
			canvas.drawBitmap(mBitmaps[1], (mSurfaceView.getWidth() - mBitmaps[1].getWidth()) / 2,
					lockRect.top, mPaint);
		}
		mHolder.unlockCanvasAndPost(canvas);
	}

	private void drawGuide2(int alpha) {
		// Runs from the first head's left to the last head's right, 80 px above the first head and
		// below it by bitmap 2's height minus 20. Only mHeadRects[0] sets the rows.
		Rect lockRect = new Rect(mHeadRects[0].left, mHeadRects[0].top - 80,
				mHeadRects[mHeadRects.length - 1].right, mHeadRects[0].bottom
						+ mBitmaps[2].getHeight() - 20);
		Canvas canvas = mHolder.lockCanvas(lockRect);
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		mPaint.reset();
		mPaint.setColor(COLOR_BACKGROUND);
		mPaint.setAlpha(Color.alpha(COLOR_BACKGROUND));
		canvas.drawPaint(mPaint);
		if (alpha > 0) {
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(255 - alpha);
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			// With fewer than four heads, each gets a plain round hole. With four or more, head 2
			// also gets a ring and bitmap 2.
			if (mHeadRects.length < 4) {
				for (Rect aRect : mHeadRects) {
					canvas.drawCircle(aRect.centerX(), aRect.centerY(),
							Math.min(aRect.width(), aRect.height()) / 2, mPaint);
				}
			} else {
				for (int i = 0; i < mHeadRects.length; i++) {
					Rect aRect = mHeadRects[i];
					if (i == 2) {
						// A main_color disc is drawn 8 px wider in radius first; the hole below
						// then cuts its middle, leaving an 8 px band around head 2.
						mPaint.setColor(mContext.getResources().getColor(R.color.main_color));
						mPaint.setAlpha(alpha);
						mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
						canvas.drawCircle(aRect.centerX(), aRect.centerY(),
								Math.min(aRect.width(), aRect.height()) / 2 + 8, mPaint);
					}
					// Color, alpha and SRC_IN are restored on each pass because head 2's ring
					// changed them.
					mPaint.setColor(COLOR_BACKGROUND);
					mPaint.setAlpha(255 - alpha);
					mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
					canvas.drawCircle(aRect.centerX(), aRect.centerY(),
							Math.min(aRect.width(), aRect.height()) / 2, mPaint);
					if (i == 2) {
						mPaint.setAlpha(alpha);
						mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
						canvas.drawBitmap(mBitmaps[2],
								(mSurfaceView.getWidth() - mBitmaps[2].getWidth()) / 2, lockRect.bottom
										- mBitmaps[2].getHeight() - 8, mPaint);
					}
				}
			}
			// White 16 sp caption, placed 100 px in from the left and 40 px above the first head,
			// inside the 80 px margin added above.
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(alpha);
			mPaint.setTextSize(DensityUtil.sp2px(mContext, 16));
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
			canvas.drawText("婚礼圈的常用功能", lockRect.left + 100, mHeadRects[0].top - 40, mPaint);
		}
		mHolder.unlockCanvasAndPost(canvas);
	}

	private void drawGuide3(int alpha) {
		// Extends 800 px right of and 80 px below the menu rect to fit bitmap 3 and the caption.
		Rect lockRect = new Rect(mMenuRect.left, mMenuRect.top, mMenuRect.right + 800,
				mMenuRect.bottom + 80);
		Canvas canvas = mHolder.lockCanvas(lockRect);
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		mPaint.reset();
		mPaint.setColor(COLOR_BACKGROUND);
		mPaint.setAlpha(Color.alpha(COLOR_BACKGROUND));
		canvas.drawPaint(mPaint);
		if (alpha > 0) {
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(255 - alpha);
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawCircle(mMenuRect.centerX(), mMenuRect.centerY(), mMenuRect.width() / 2, mPaint);
			mPaint.setAlpha(alpha);
			mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
			canvas.drawBitmap(mBitmaps[3], mMenuRect.right, mMenuRect.centerY(), mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(alpha);
			mPaint.setTextSize(DensityUtil.sp2px(mContext, 16));
			// The baseline is 10 px above the lock rect's bottom, i.e. at menuRect.bottom + 70.
			canvas.drawText("侧边栏有更多功能", mMenuRect.right + 20, lockRect.bottom - 10, mPaint);
		}
		mHolder.unlockCanvasAndPost(canvas);
	}

}
