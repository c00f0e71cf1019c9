/*
 * Shows one decimal digit that can roll like a wheel: a numeric value is kept as its last digit
 * plus a fraction, and onDraw draws that digit and the next one, shifted vertically by the
 * fraction. ObjectAnimator drives the "number" property through setNumber and getNumber, so each
 * animation frame stores a new value and redraws. Non-numeric text falls back to normal TextView
 * drawing.
 */
package com.selnoto.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class WheelNumberView extends TextView {

    private static final long ANIMATION_DURATION = 80;
    private TextPaint paint;
    private float number;
    private Animator animator;

    public WheelNumberView(Context context) {
        super(context);
        initPaint();
    }

    public WheelNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WheelNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // Numeric text becomes a digit via setNumber; anything Float.valueOf rejects is shown
            // as plain text.
            Float number = Float.valueOf(text.toString());
            setNumber(number);
        } catch (NumberFormatException e) {
            super.setText(text, type);
        }
    }

    public void setNumber(float number) {
        // Only the value modulo 10 is kept, fraction included; 12.4 is stored as about 2.4 and
        // shown as "2".
        this.number = number % 10;
        super.setText(formatDigit(number), null);
        invalidate();
    }

    public float getNumber() {
        return number;
    }

    public void animateToNumber(float number) {
        // The target is its last digit plus ten per tens of the target; for 23 that is 3 + 20 =
        // 23, at 80 ms per unit between the whole part of the current value and the target, so
        // 1680 ms starting from 2.
        float curNumber = getNumber();
        float toNumber = number % 10;
        int addTen = (int) (number / 10);
        animateWheel(toNumber, addTen, (long) (ANIMATION_DURATION * Math.abs(number - (int) curNumber)));
    }

    /**
     * Animates the "number" property to the given digit plus ten for each tens increment.
     */
    public void animateWheel(float number, int numberOfTensDigitIncrements, long duration) {
        // Ending a running animator jumps it to its final value; given one target value, the new
        // ObjectAnimator then reads its start from getNumber when it starts.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        animator = ObjectAnimator.ofFloat(this, "number", (number % 10) + 10 * numberOfTensDigitIncrements);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the text has been changed to non-number so render this as default
        if (!getText().toString().equals(formatDigit(number))) {
            super.onDraw(canvas);
            return;
        }
        paint.setTextSize(getTextSize());
        paint.setColor(getTextColors().getDefaultColor());
        // center text horizontally and vertically
        float yPos = (int) ((getHeight() - (paint.descent() + paint.ascent())) / 2);
        float textHeight = paint.descent() - paint.ascent();
        // The current digit rises by fraction times the view height while the next digit climbs
        // from below towards the centred baseline, reaching it as fraction approaches 1.
        float fraction = fraction(number);
        float halfHeight = (getHeight() - textHeight) / 2;
        canvas.drawText(formatDigit(number), getWidth() / 2, yPos - (getHeight() * fraction), paint);
        canvas.drawText(formatDigit(number + 1), getWidth() / 2, yPos + ((halfHeight + textHeight) * (1 - fraction)), paint);
    }

    private void initPaint() {
        paint = new TextPaint();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private String formatDigit(float value) {
        String result = "";
        try {
            // The cast truncates before the modulo, so 17.9 gives "7".
            result = String.valueOf((int) value % 10);
        } catch (NumberFormatException e) {

        }
        return result;
    }

    private float fraction(float x) {
        return x - (int) x;
    }
}
