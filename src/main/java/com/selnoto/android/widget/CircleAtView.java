/*
 * An EditText that supports mentioning circle members. Typing a single "@" opens a member picker
 * activity, and the host must pass its results to handleActivityResult, which inserts "@nickname"
 * and records the member. getAtText and setText(String) convert between the displayed "@nickname"
 * form and a "<@:nickname:id>" form. highlightMentions colors every "@nickname" of a recorded
 * member. The updatingText flag keeps the view's own edits out of onTextChanged, and a background
 * task re-runs the highlighting once typing pauses.
 */
package com.selnoto.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.circle.CircleAtActivity;
import com.selnoto.android.util.CircleNameResolver;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleAtView extends EditText {

    /**
     * Request code shared by onTextChanged and handleActivityResult to recognise the picker's
     * result.
     */
    public static final int REQUEST_CODE_AT = 3451;

    private Context context;

    /**
     * Recorded mentions. The list grows with each inserted member or parsed token and is emptied
     * only by clearMembers.
     */
    private List<AtMember> members = new ArrayList<>();

    /**
     * True while this class edits the text, so onTextChanged ignores those edits.
     */
    private boolean updatingText = false;

    /**
     * Raw response of the member list request, passed to the picker as "memberJson". It stays null
     * until the request succeeds.
     */
    private String memberJson;

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * True while a DelayedRefreshTask is pending, so at most one runs at a time.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Time of the last edit, read by the background task to detect a pause.
     */
    private long lastInputTime = 0;

    public CircleAtView(Context context) {
        super(context);
        init(context);
    }

    public CircleAtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleAtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (members == null || updatingText) {
            return;
        }
        // Only a single typed "@" opens the picker; pasting or deleting goes to the delayed
        // refresh instead. The field stays disabled until handleActivityResult re-enables it, and
        // the context must be an Activity.
        if (lengthBefore == 0 && lengthAfter == 1 && text.subSequence(start, start + 1).toString().equals("@")) {
            setEnabled(false);
            Intent intent = new Intent(context, CircleAtActivity.class);
            if (memberJson != null && !memberJson.equals("")) {
                intent.putExtra("memberJson", memberJson);
            }
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_AT);
        } else {
            // refresh the highlighting once typing has paused
            lastInputTime = System.currentTimeMillis();
            // Starts a task only if none is pending. A pending task sees the new lastInputTime and
            // keeps waiting.
            if (!loading.get()) {
                loading.set(true);
                new DelayedRefreshTask().executeOnExecutor(executor);
            }
        }
    }

    /**
     * Call this from the host's onActivityResult. On success it reads the chosen member and
     * inserts it. For this request code it always re-enables the field, then after 100 ms restores
     * focus and shows the soft keyboard.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AT) {
            if (resultCode == Activity.RESULT_OK) {
                MiniCircleMember circleMember = (MiniCircleMember) data.getSerializableExtra("circleMember");
                MiniCustomer customer = circleMember.getMiniCustomer();
                int customerId = customer.getId();
                String nickname = CircleNameResolver.resolveCircleName(customer.getName(), circleMember.getIdentity());
                insertMember(customerId, nickname);
            }
            setEnabled(true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(CircleAtView.this, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    public void insertMember(int customerId, String nickname) {
        updatingText = true;
        members.add(new AtMember(customerId, nickname));
        Editable edit = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start != end) {
            edit.replace(start, end, "");
        }
        if (start != 0) {
            String prevChar = getText().toString().substring(start-1, start);
            if ("@".equals(prevChar)) {
                edit.insert(start, nickname + " ");
                edit.insert(start-1, " ");
            } else {
                edit.insert(start, " " + "@" + nickname + " ");
            }
        } else {
            edit.insert(start, " " + "@" + nickname + " ");
        }
        updatingText = false;
        highlightMentions();
    }

    public String getAtText() {
        String atText = getText().toString();
        // Sorts a copy by nickname length, longest first, leaving members in insertion order.
        List<AtMember> sorted = new ArrayList<>(members);
        Collections.sort(sorted, new Comparator<AtMember>() {
            @Override
            public int compare(AtMember a, AtMember b) {
                return b.nickname.length() - a.nickname.length();
            }
        });
        for (AtMember member : sorted) {
            // Each "@nickname" is replaced with "<@:nickname:id>", the format that setText(String)
            // parses back. Longer nicknames are replaced first, so a nickname that is the prefix
            // of another does not split it.
            atText = atText.replace("@" + member.nickname, String.format("<@:%s:%d>", member.nickname, member.customerId));
        }
        return atText;
    }

    public void setText(String atText) {
        updatingText = true;
        Matcher matcher = Pattern.compile("<@:.*?:\\d+>").matcher(atText);
        while (matcher.find()) {
            String item = matcher.group();
            // The nickname runs from index 3 to the last ":", so it may itself contain ":".
            // The id runs from the last ":" to just before ">".
            String nickname = (String) item.subSequence(3, item.lastIndexOf(":"));
            String customerId = (String) item.subSequence(item.lastIndexOf(":") + 1, item.length() - 1);
            members.add(new AtMember(Integer.parseInt(customerId), nickname));
            atText = atText.replace(item, "@" + nickname);
        }
        super.setText(atText);
        updatingText = false;
        highlightMentions();
    }

    public void clearMembers() {
        members.clear();
    }

    /**
     * In the layout editor nothing is fetched. Otherwise it requests the current circle's member
     * list and keeps the response as memberJson for the picker.
     */
    private void init(Context context) {
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        MiniCircle circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("circleId", String.valueOf(circle.getId()));
        HttpClient.getInstance().request(ApiUrls.circleMemberListUrl, params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                memberJson = s;
            }
        });
    }

    /**
     * Paints the whole text in the current text color. Then, for each "@" directly followed by a
     * recorded nickname, it colors "@" plus that nickname with the highlight color. Several
     * members can match at one "@", such as "Ann" and "Anna", and each match adds a span.
     */
    private void highlightMentions() {
        updatingText = true;
        Editable edit = getText();
        ForegroundColorSpan span = new ForegroundColorSpan(getCurrentTextColor());
        edit.setSpan(span, 0, edit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        for (int index = 0; index < edit.length(); index++) {
            String currentChar = edit.subSequence(index, index + 1).toString();
            if (currentChar.equals("@")) {
                for (AtMember member : members) {
                    if (index + 1 + member.nickname.length() <= edit.length()) {
                        String currentSubStr = edit.subSequence(index + 1, index + 1 + member.nickname.length()).toString();
                        if (currentSubStr.equals(member.nickname)) {
                            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                                    getResources().getColor(R.color.hotel_detail_blue));
                            edit.setSpan(foregroundSpan, index, index + 1 + member.nickname.length(),
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }
        // Zero-length inclusive spans at the start and end expand over text inserted exactly
        // there, giving that text the normal color.
        edit.setSpan(new ForegroundColorSpan(getCurrentTextColor()),
                0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        edit.setSpan(new ForegroundColorSpan(getCurrentTextColor()),
                edit.length(), edit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        invalidate();
        updatingText = false;
    }

    /**
     * One recorded mention: the id written into the encoded text and the nickname matched in the
     * visible text.
     */
    private class AtMember {

        int customerId;

        String nickname;

        public AtMember(int customerId, String nickname) {
            this.customerId = customerId;
            this.nickname = nickname;
        }
    }

    /**
     * Delays the highlighting until typing pauses. It polls every 500 ms on the executor until
     * more than a second has passed since lastInputTime. It then highlights on the UI thread and
     * clears the loading flag.
     */
    private class DelayedRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long current = System.currentTimeMillis();
                if (current - lastInputTime > 1000) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            highlightMentions();
            loading.set(false);
        }
    }
}
