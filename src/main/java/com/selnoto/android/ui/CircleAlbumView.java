/*
 * A TextView that picks its drawable from its own text: each of seven fixed album names gets its
 * own icon, and any other text, null included, gets the default one. Because TextView's other
 * setText overloads end in setText(CharSequence, BufferType), the icon follows every text change.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.util.ViewUtils;

public class CircleAlbumView extends TextView {
	
	private Context context;

	public CircleAlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public CircleAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public CircleAlbumView(Context context) {
		super(context);
		initContext(context);
	}

	private void initContext(Context context) {
		this.context = context;		
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// String.equals only matches a String, so spanned text is converted first; null becomes an
		// empty string and falls to the default icon.
		text = text == null ? "" : text.toString();
		if (text.equals("全部相册")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_quanbuxiangce);
		} else if (text.equals("婚后甜蜜")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_hunhoutianmi);
		} else if (text.equals("蜜月时光")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_miyueshiguang);	
		} else if (text.equals("婚礼进行时")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_hunlijinxingshi);
		} else if (text.equals("求婚一刻")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_qiuhunyike);
		} else if (text.equals("婚纱美照")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_hunshameizhao);
		} else if (text.equals("恋爱回忆")) {
			ViewUtils.setDrawable(this, R.drawable.circle_album_lianaihunyi);
		} else {
			ViewUtils.setDrawable(this, R.drawable.circle_album_default);
		}
	}
}
