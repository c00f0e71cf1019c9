/*
 * Draws an alphabetic side index. The view's height is split into equal rows, one per LETTERS
 * entry, with a special first entry before A to Z. Touching or dragging picks the row under the
 * finger, highlights it and reports it with touch true. Lifting clears the highlight and reports
 * the final row with touch false. A dark overlay is drawn while a touch is in progress.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideBar extends View{
	private Paint paint = new Paint();
	private boolean touching = false;
	private int selectedIndex = -1;
	
	public static String[] LETTERS = {"热门","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	public interface OnTouchLetterChangeListener{
		void onTouchLetterChanged(boolean touch,String letter);
	}
	
	private OnTouchLetterChangeListener listener;
	
	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlideBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// This is integer division: 540 pixels over 27 entries gives rows of 20, and each label
		// sits on its row's bottom edge.
		int singleHeight = height / LETTERS.length;
		if(touching){
			canvas.drawColor(Color.parseColor("#55000000"));
		}
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.parseColor("#0096ff"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(20);
			// The selected row is drawn in the highlight color with fake bold on top of the bold
			// typeface.
			if(i == selectedIndex){
				paint.setColor(Color.parseColor("#F88701"));
				paint.setFakeBoldText(true);
			}
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
			// Reset stops the highlight color and bold from carrying over to the next label. The
			// base style is set again at the top of each pass.
			paint.reset();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a row by its share of the height. For example, y 100 of 540 gives 100/540*27 =
		// 5, the entry E.
		int index = (int)(event.getY()/getHeight() * LETTERS.length);
		int preIndex = selectedIndex;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// Reports only when the row changes, lies inside the list and a listener is set.
			if(preIndex != index && listener != null && index >= 0 && index < LETTERS.length){
				selectedIndex = index;
				listener.onTouchLetterChanged(touching,LETTERS[selectedIndex]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(preIndex != index && listener != null && index >= 0 && index < LETTERS.length){
				selectedIndex = index;
				listener.onTouchLetterChanged(touching, LETTERS[selectedIndex]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			selectedIndex = -1;
			if(listener != null){
				// On lift, an index at or below 0 reports the first entry and one at or past the
				// end reports Z. Dragging off either end therefore still yields an entry.
				if(index>0){
					if(index<LETTERS.length){
						listener.onTouchLetterChanged(touching, LETTERS[index]);
					}else{
						listener.onTouchLetterChanged(touching, "Z");
					}
				}else{
					listener.onTouchLetterChanged(touching, "热门");
				}
			}
			invalidate();
		}
		// Consumes every event of the gesture without passing it on to onTouchEvent.
		return true;
	}
	
	public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener listener){
		this.listener = listener;
	}
}
