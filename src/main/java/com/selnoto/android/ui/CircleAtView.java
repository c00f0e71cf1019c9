/*
 * An EditText with member mentions: typing a lone '@' opens CircleAtActivity for a result, and the
 * host activity must pass its result to handleActivityResult, which inserts the picked member as
 * '@name'. Mentions are tracked in atMembers and colored by highlightAtMembers. getAtText encodes
 * them as <@:name:id> tags and setText(String) turns such tags back into '@name'. The current
 * circle's member list is requested at construction and handed to the picker as raw JSON.
 * suppressTextWatcher keeps these programmatic edits from counting as typing, while ordinary edits
 * schedule a delayed re-highlight through SearchTask.
 */
package com.selnoto.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.activity.circle.CircleAtActivity;
import com.selnoto.android.manager.CircleManager;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.tool.CircleUtil;
import com.selnoto.android.component.JsonResponseCallback;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleAtView extends EditText {

	public static final int REQUEST_CODE_AT_MEMBER = 3451;

	private List<AtMember> atMembers = new ArrayList<AtMember>();
	private Context context;
	private String memberJson;
	/**
	 * Set while this class edits the text itself, so onTextChanged ignores those edits.
	 */
	private boolean suppressTextWatcher = false;
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * True while a SearchTask is pending; a new one starts only when it is false.
	 */
	private AtomicBoolean searching = new AtomicBoolean(false);
	/**
	 * Time of the latest ordinary edit, read by SearchTask to decide when input has paused.
	 */
	private long lastInputTime = 0;

	public CircleAtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public CircleAtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public CircleAtView(Context context) {
		super(context);
		initContext(context);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// While the superclass constructor runs, this class's field initializers have not run yet,
		// so atMembers is still null if onTextChanged fires then.
		if (atMembers == null || suppressTextWatcher) {
			return;
		}
		// Only a single typed '@' opens the picker, so pasted text containing '@' does not; the
		// field stays disabled until handleActivityResult, and the context must be an Activity to
		// start it for a result.
		if (lengthBefore == 0 && lengthAfter == 1
				&& text.subSequence(start, start + 1).toString().equals("@")) {
			setEnabled(false);
			Intent intent = new Intent(context, CircleAtActivity.class);
			if (memberJson != null && !memberJson.equals("")) {
				intent.putExtra("memberJson", memberJson);
			}
			((Activity) context).startActivityForResult(intent,
					REQUEST_CODE_AT_MEMBER);
		} else {
			// Any other edit restarts the pause timer and starts a SearchTask only if none is
			// pending.
			lastInputTime = System.currentTimeMillis();
			if (!searching.get()) {
				searching.set(true);
				new SearchTask().executeOnExecutor(executor);
			}
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_AT_MEMBER) {
			if (resultCode == Activity.RESULT_OK) {
				MiniCircleMember member = (MiniCircleMember) data
						.getSerializableExtra("circleMember");
				MiniCustomer customer = member.getMiniCustomer();
				insertAtMember(customer.getId(), CircleUtil.getShowName(customer.getName(), member.getIdentity()));
			}
			// The field is re-enabled whatever the result; focus and the soft keyboard are
			// requested 100 ms later.
			setEnabled(true);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
					setFocusableInTouchMode(true);
					requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(CircleAtView.this,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 100);
		}
	}

	public void insertAtMember(int id, String name) {
		suppressTextWatcher = true;
		atMembers.add(new AtMember(id, name));
		Editable editable = getText();
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		if (selectionStart != selectionEnd) {
			editable.replace(selectionStart, selectionEnd, "");
		}
		
		// When the character before the cursor is the '@' that opened the picker, the name goes
		// after it first and the space before it second, so the first insert does not shift the
		// second position. Example: 'hi@' with the cursor at 3 becomes 'hi@abc ' and then 'hi @abc
		// '.
		if(selectionStart != 0) {
			String preChar = editable.toString().substring(selectionStart - 1, selectionStart);
			if("@".equals(preChar)) {
				editable.insert(selectionStart, name + " ");
				editable.insert(selectionStart - 1, " ");
			} else {
				editable.insert(selectionStart, " @" + name + " ");				
			}
		} else {
			editable.insert(selectionStart, " @" + name + " ");	
		}
		
		suppressTextWatcher = false;
		highlightAtMembers();
	}

	public String getAtText() {
		String text = getText().toString();
		// Longer names are replaced first, so a name that is the prefix of another does not
		// split it.
		List<AtMember> sorted = new ArrayList<AtMember>(atMembers);
		Collections.sort(sorted, new Comparator<AtMember>() {
			@Override
			public int compare(AtMember a, AtMember b) {
				return b.name.length() - a.name.length();
			}
		});
		for (AtMember member : sorted) {
			// Each '@name' becomes a tag, e.g. member abc with id 7 turns '@abc' into '<@:abc:7>'.
			text = text.replace("@" + member.name,
					String.format("<@:%s:%d>", member.name, member.id));
		}
		return text;
	}

	public void setText(String text) {
		suppressTextWatcher = true;
		// The lazy .*? ends each match at the first ':digits>' after it, so adjacent tags stay
		// separate matches.
		Pattern pattern = Pattern.compile("<@:.*?:\\d+>");
		Matcher m = pattern.matcher(text);
		CharSequence name, id;
		String tag;
		while (m.find()) {
			tag = m.group();
			// The name runs from after "<@:" to the last ':' and the id sits after it, so a name
			// may itself contain ':'.
			name = tag.subSequence(3, tag.lastIndexOf(":"));
			id = tag.subSequence(tag.lastIndexOf(":") + 1, tag.length() - 1);
			atMembers.add(new AtMember(Integer.parseInt(id.toString()), name
					.toString()));
			text = text.replace(tag, "@" + name.toString());
		}
		super.setText(text);
		suppressTextWatcher = false;
		highlightAtMembers();
	}

	public void clearAtMembers() {
		this.atMembers.clear();
	}

	private void initContext(Context context) {
		this.context = context;
		// Skipped in the layout editor; if the request fails, memberJson stays null and the picker
		// opens without it.
		if (!isInEditMode()) {
			MiniCircle circle = CircleManager.getInstance().getCurrentCircle();
			if (circle != null) {
				RequestParams params = new RequestParams();
				params.add("circleId", String.valueOf(circle.getId()));
				ApiClient.request("/circleMember/list", params,
						new JsonResponseCallback(false) {

							@Override
							public void onFailure() {
							}

							@Override
							public void onSuccess(String content) {
								memberJson = content;
							}
						});
			}
		}
	}

	private void highlightAtMembers() {
		suppressTextWatcher = true;
		Editable editable = getText();
		editable.setSpan(new ForegroundColorSpan(getCurrentTextColor()), 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Each '@' followed by a tracked name gets a colored span over the '@' and the name; the
		// length check keeps subSequence inside the text. Example: '@abc hi' with member abc
		// colors the range 0 to 4, end exclusive.
		for(int i=0; i < editable.length(); i++) {
			if(editable.subSequence(i, i+1).toString().equals("@")) {
				for(AtMember m : atMembers) {
					if (i+1+m.name.length() <= editable.length() && editable.subSequence(i+1, i+1+m.name.length()).toString().equals(m.name)) {
						editable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hotel_detail_blue)), i, i+1+m.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}
		}
		editable.setSpan(new ForegroundColorSpan(getCurrentTextColor()), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		editable.setSpan(new ForegroundColorSpan(getCurrentTextColor()), editable.length(), editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);	
		invalidate();
		suppressTextWatcher = false;
	}

	private class AtMember {
		int id;
		String name;

		public AtMember(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	// Waits until input has paused for a second, then re-highlights the mentions
	private class SearchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sleeps in 500 ms steps until more than 1000 ms have passed since lastInputTime;
			// after a single edit that ends after the third sleep, about 1.5 s later.
			do {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} while (System.currentTimeMillis() - lastInputTime <= 1000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread, re-highlights and then clears the flag so the next edit can
			// start a new task.
			highlightAtMembers();
			searching.set(false);
		}

	}
}
