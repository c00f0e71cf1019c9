/*
 * A FrameLayout that moves itself by a fraction of its own width or height. A fraction of 0 leaves
 * it in place, 1 or -1 shifts it by one full size, and at exactly ±1 it also becomes fully
 * transparent.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FractionTranslateLayout extends FrameLayout {

	private float fractionX;
	private float fractionY;

	public FractionTranslateLayout(Context context) {
		super(context);
	}

	public FractionTranslateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FractionTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public float getFractionX() {
		return fractionX;
	}

	public void setFractionX(float fractionX) {
		this.fractionX = fractionX;
		int width = getWidth();
		// Before layout the width is 0, so the view stays untranslated. With a width of 400 and a
		// fraction of 0.25 it moves 100px.
		setTranslationX(width > 0 ? width * fractionX : 0);
		if (fractionX == 1f || fractionX == -1f) {
			setAlpha(0f);
		} else if ((fractionX < 1f || fractionX > -1f) && getAlpha() != 1f) {
			setAlpha(1f);
		}
	}

	public float getFractionY() {
		return fractionY;
	}

	public void setFractionY(float fractionY) {
		this.fractionY = fractionY;
		int height = getHeight();
		// Follows the same rule along Y. Both setters share one alpha, so reaching an end on
		// either axis hides the view.
		setTranslationY(height > 0 ? height * fractionY : 0);
		if (fractionY == 1f || fractionY == -1f) {
			setAlpha(0f);
		} else if ((fractionY < 1f || fractionY > -1f) && getAlpha() != 1f) {
			setAlpha(1f);
		}
	}

}
