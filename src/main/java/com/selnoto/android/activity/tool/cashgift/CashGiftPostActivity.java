/*
 * Shows a form for recording one cash gift (giver name, amount, optional remark and tag) for the
 * customer group named in the launching intent, and posts it to the server. onCreate reads the
 * group id, and initViews loads the cached tags, sets length limits and keeps the save button
 * enabled only while name and amount both hold text. Opening the extra section builds a tag flow
 * whose last cell is an input for new tags; a posted tag is added to both tag lists and selected.
 * Saving checks for a duplicate name and a zero amount, posts the entry, caches the result, clears
 * the form and posts a list refresh event.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CashGiftCache;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.model.event.RefreshCashGiftListEvent;
import com.selnoto.common.mini.domain.MiniToolCashGiftEntry;
import com.selnoto.common.mini.domain.MiniToolCashGiftTag;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is itself the text watcher and focus listener for the name field; both callbacks
 * clear any half-typed new tag.
 */
public class CashGiftPostActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener {
    private static final String GROUP_ID_EXTRA = "group_id";

    @BindView(R.id.layout_cash_gift_tag)
    TagFlowLayout mLayoutCashGiftTag;
    @BindView(R.id.layout_background)
    FrameLayout mLayoutBackground;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.edt_price)
    EditText mEdtPrice;
    @BindView(R.id.edt_remark)
    EditText mEdtRemark;
    @BindView(R.id.btn_save)
    Button mBtnSave;
    @BindView(R.id.layout_more_info)
    LinearLayout mLayoutMoreInfo;
    @BindView(R.id.layout_remark_tag)
    LinearLayout mLayoutRemarkTag;

    /**
     * Rebuilt on every refreshTagFlow; addTag only runs from a key listener inside this adapter's
     * views, so it is set by then.
     */
    private TagAdapter tagAdapter;
    /**
     * Kept in step with tagNames: position i in tagNames below the last one is the name of
     * tags.get(i), so a clicked position indexes this list directly.
     */
    private ArrayList<ToolCashGiftTag> tags = new ArrayList<ToolCashGiftTag>();
    /**
     * Always one longer than tags, because the final entry is the placeholder whose text becomes
     * the hint of the new-tag input.
     */
    private ArrayList<String> tagNames = new ArrayList<String>();

    /**
     * Null until the tag flow is first built; reassigned whenever the adapter inflates its last
     * cell.
     */
    private EditText tagEditText;
    /**
     * Index into tags, or -1 when no tag is chosen.
     */
    private int selectedTagIndex = -1;
    private LayoutInflater inflater;
    /**
     * Falls back to 0 when the intent has no group extra.
     */
    private int groupId;

    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, CashGiftPostActivity.class);
        intent.putExtra(GROUP_ID_EXTRA, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_post);
        ButterKnife.bind(this);

        inflater = LayoutInflater.from(this);
        groupId = getIntent().getIntExtra(GROUP_ID_EXTRA, 0);
        initViews();
    }

    private void initViews() {
        //加载标签
        loadTags();

        //备注字数限制
        mEdtRemark.setFilters(new InputFilter[]{new MaxLengthFilter(32, new MaxLengthFilter.MaxLengthListener() {
            // Remark is capped at 32 characters, name at 10 and amount at 8; each listener toasts
            // when its limit is hit.
            @Override
            public void onLimitReached() {
                ToastUtil.show(CashGiftPostActivity.this, "备注的字数最多32个");
            }

        })});
        //名字字数限制
        mEtName.setFilters(new InputFilter[]{new MaxLengthFilter(10, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(CashGiftPostActivity.this, "名称字数最多10个");
            }
        })});
        //金额字数限制
        mEdtPrice.setFilters(new InputFilter[]{new MaxLengthFilter(8, new MaxLengthFilter.MaxLengthListener() {
            // Eight characters cap the amount at 99,999,999, which is well inside int range for
            // the Integer.valueOf calls on save.
            @Override
            public void onLimitReached() {
                ToastUtil.show(CashGiftPostActivity.this, "金额输入上限一个亿");
            }
        })});

        // Starts disabled; updateSaveState turns it on once both name and amount are non-empty.
        mBtnSave.setEnabled(false);
        mEtName.requestFocus();
        mEtName.addTextChangedListener(this);
        // Name and price share the focus listener, but only the name uses the activity as its
        // watcher; the remark has neither.
        mEtName.setOnFocusChangeListener(this);
        mEdtPrice.setOnFocusChangeListener(this);
        mEdtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone leading "0" is wiped, so typing "0" leaves the field empty while "10"
                // passes (length 2); the empty text then reaches afterTextChanged and disables
                // save.
                if (s.toString().length() == 1 && s.toString().equals("0")) {
                    mEdtPrice.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveState();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    @OnClick({R.id.layout_background, R.id.btn_save, R.id.layout_more_info})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_background:
                // A tap on the backdrop around the panel closes the screen.
                finish();
                break;
            case R.id.btn_save:
                // Duplicates are checked against the local cache for this group only, before any
                // request is sent.
                if (CashGiftCache.hasGiverName(mEtName.getText().toString(), groupId)) {//校验名字重复
                    showToast("已存在重复的昵称");
                    return;
                }
                // The text is non-empty here because save is disabled otherwise; this still
                // catches values such as "00", which parse to 0.
                if (Integer.valueOf(mEdtPrice.getText().toString()) == 0) {//金额为0错误提示
                    showToast("礼金金额不能为0");
                    return;
                }
                MiniToolCashGiftEntry entry = new MiniToolCashGiftEntry();
                entry.setGiverName(mEtName.getText().toString());
                entry.setAmount(Integer.valueOf(mEdtPrice.getText().toString()));
                entry.setRemark(mEdtRemark.getText().toString());
                entry.setCustomerGroupId(groupId);
                // The tag is optional; without a selection the entry is sent with no tag id.
                if (selectedTagIndex != -1) {
                    entry.setTagId(tags.get(selectedTagIndex).getId());
                }
                // The request runs asynchronously; on success the returned object is cast to
                // ToolCashGiftEntry, the class also handed to ApiCallback.
                ApiClient.post("/tool/cashGiftEntry", entry, null, new ApiCallback(ToolCashGiftEntry.class) {
                    @Override
                    public void onSuccess(Object o) {
                        onEntrySaved((ToolCashGiftEntry) o);
                    }

                    @Override
                    public void onFailure() {
                        showNetworkError();
                    }

                    public void onEntrySaved(ToolCashGiftEntry entry) {
                        // Caching the saved entry lets the next duplicate-name check see it.
                        CashGiftCache.saveEntry(entry);
                        showToast("保存成功");
                        // The form is cleared but the activity stays open, so several entries can
                        // be added in a row; the tag selection is cleared along with it.
                        selectedTagIndex = -1;
                        resetForm();
                        mEtName.requestFocus();
                        // Screens listing gifts refresh when they receive this event.
                        EventBus.getDefault().post(new RefreshCashGiftListEvent());
                    }
                });
                break;
            case R.id.layout_more_info:
                // The remark and tag section stays hidden until asked for, so the tag flow and
                // tagEditText are first created here.
                mLayoutMoreInfo.setVisibility(View.GONE);
                mLayoutRemarkTag.setVisibility(View.VISIBLE);
                mEdtRemark.requestFocus();
                refreshTagFlow();
                break;
        }
    }

    private void resetForm() {
        // Clearing name and price runs their watchers, which disables save again and clears the
        // tag input.
        mEtName.setText("");
        mEdtPrice.setText("");
        mEdtRemark.setText("");
        // Rebuilding the adapter also drops the selection shown in the flow, matching the reset
        // selectedTagIndex.
        refreshTagFlow();
    }

    /**
     * With cached tags A and B, tags becomes [A, B] and tagNames [A, B, 新建标签].
     */
    private void loadTags() {
        tags.clear();
        List<ToolCashGiftTag> list = CashGiftCache.getTags(groupId);
        tags.addAll(list);
        for (ToolCashGiftTag tag : tags) {
            tagNames.add(tag.getName());
        }
        tagNames.add("新建标签");
    }

    private void showNetworkError() {
        showToast("网络异常，请重试");
    }

    /**
     * Runs after each change to the name or price text.
     */
    private void updateSaveState() {
        if (StringUtils.isEmpty(mEtName.getText().toString()) || StringUtils.isEmpty(mEdtPrice.getText().toString())) {
            mBtnSave.setEnabled(false);
        } else {
            mBtnSave.setEnabled(true);
        }
    }

    private void refreshTagFlow() {
        if (tagNames.size() == 0) {
            mLayoutCashGiftTag.setVisibility(View.GONE);
        } else {
            // A fresh adapter is created on every call, built from the current tagNames.
            tagAdapter = new TagAdapter<String>(tagNames) {
                @Override
                public View getView(FlowLayout parent, int position, String tagName) {
                    // The last position is the placeholder, drawn as an input field with the
                    // placeholder text as its hint rather than as a tag.
                    if (position == tagNames.size() - 1) {
                        tagEditText = (EditText) inflater.inflate(R.layout.item_tag_add, mLayoutCashGiftTag, false);
                        tagEditText.setHint(tagName);
                        tagEditText.setSingleLine(true);
                        tagEditText.setFilters(new InputFilter[]{new MaxLengthFilter(6, new MaxLengthFilter.MaxLengthListener() {
                            @Override
                            public void onLimitReached() {
                                ToastUtil.show(CashGiftPostActivity.this, "标签字数最多6个");
                            }
                        })});
                        tagEditText.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                boolean isHandle = true;
                                switch (event.getKeyCode()) {
                                    // Only the key-up of Enter submits the tag; the key-down falls
                                    // through to default and is reported as unhandled.
                                    case KeyEvent.KEYCODE_ENTER:
                                        if (event.getAction() == KeyEvent.ACTION_UP) {
                                            addTag(tagEditText.getText().toString());
                                            break;
                                        }
                                        //非抬起的回车事件落入default，不处理
                                    default:
                                        isHandle = false;
                                }
                                return isHandle;
                            }
                        });
                        // Eleven entries means ten real tags plus the placeholder, so the input is
                        // disabled once ten tags exist.
                        if (tagNames.size() >= 11) {
                            tagEditText.setEnabled(false);
                            tagEditText.setHint("标签上限10个");
        }
                        return tagEditText;
                    } else {
                        // Every other position is a plain label showing the tag name.
                        TextView tv = (TextView) inflater.inflate(R.layout.item_cash_gift_tag, mLayoutCashGiftTag, false);
                        tv.setText(tagName);
                        return tv;
                    }
                }
            };
            mLayoutCashGiftTag.setAdapter(tagAdapter);
            mLayoutCashGiftTag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Tapping a real tag toggles it: tapping the selected one clears the choice,
                    // any other replaces it; tapping the input cell leaves the selection
                    // unchanged.
                    if (position < tagNames.size() - 1) {
                        if (selectedTagIndex == position) {
                            selectedTagIndex = -1;
                        } else {
                            selectedTagIndex = position;
                        }
                    }
                    // Any tag tap discards whatever was typed into the new-tag input.
                    tagEditText.setText("");
                    return true;
                }
            });
        }

    }

    private void addTag(String tag) {
        // An empty name, or one already cached for this group, is rejected before posting.
        if (StringUtils.isEmpty(tag)) {
            showToast("标签不能为空");
            return;
        }

        if (CashGiftCache.hasTagName(tag, groupId)) {
            showToast("已存在重复的标签");
            return;
        }

        MiniToolCashGiftTag miniToolCashGiftTag = new MiniToolCashGiftTag();
        miniToolCashGiftTag.setName(tag);
        miniToolCashGiftTag.setCustomerGroupId(groupId);
        ApiClient.post("/tool/cashGiftTag", miniToolCashGiftTag, null, new ApiCallback(ToolCashGiftTag.class) {
            @Override
            public void onSuccess(Object o) {
                onTagSaved((ToolCashGiftTag) o);
            }

            @Override
            public void onFailure() {
                showTagNetworkError();
            }

            public void onTagSaved(ToolCashGiftTag savedTag) {
                CashGiftCache.saveTag(savedTag);
                // Inserting before the placeholder keeps it last: [A, B, 新建标签] becomes [A, B, C,
                // 新建标签], while tags gets C appended at index 2.
                tagNames.add(tagNames.size() - 1, tag);
                tags.add(savedTag);
                //这样做是为了在tagNames更新后仍然处于选中状态
                Set<Integer> set = new HashSet<Integer>();
                // The new tag is the last element of tags, so with [A, B, C] the selection becomes
                // 2, and the adapter is told to show that position as checked before it redraws.
                selectedTagIndex = tags.size() - 1;
                set.add(selectedTagIndex);
                tagAdapter.setSelectedList(set);
                tagAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * Shown when posting a new tag fails; the typed text is left in place.
     */
    private void showTagNetworkError() {
        showToast("网络异常请重试");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit to the name discards a half-typed tag.
        if (tagEditText != null) {
            tagEditText.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Save availability follows every name edit.
        updateSaveState();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus moving to the name or price field discards a half-typed tag; losing focus does
        // nothing.
        if (hasFocus && tagEditText != null) {
            tagEditText.setText("");
        }
    }
}
