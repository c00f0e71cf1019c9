/*
 * Adds a cash-gift entry to a group: the user types a name and an amount, optionally a remark and
 * one tag, then saves it with a POST. The group id arrives as an intent extra read in onCreate.
 * setupViews loads the group's cached tags, caps field lengths and keeps save enabled only while
 * name and amount are both non-empty. Saving rejects a name already stored for the group or a zero
 * amount, posts the entry, caches the server's result, clears the form and posts an EmptyEvent.
 * tags and tagNames stay index-aligned, and tagNames holds one extra trailing entry for the
 * new-tag input cell.
 */
package com.selnoto.android.ui.tool.cashgift;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.api.result.EmptyEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.CashGiftStore;
import com.selnoto.android.util.StringUtils;
import com.selnoto.common.mini.domain.MiniToolCashGiftEntry;
import com.selnoto.common.mini.domain.MiniToolCashGiftTag;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * description:新增礼金条目
 */

public class CashGiftPostActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Extra key shared by start and onCreate; when the extra is missing, the group id reads as 0.
     */
    private final static String GROUP_ID_EXTRA = "group_id";

    @BindView(R.id.layout_cash_gift_tag)
    TagFlowLayout mLayoutCashGiftTag;
    private LayoutInflater inflater;
    /**
     * Replaced by every setupTagFlow call; saveTag changes the selection through whichever adapter
     * is current.
     */
    private TagAdapter tagAdapter;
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

    // activity启动可以传递参数
    public static void start(Context context, int groupId) {
        // Launches the screen for one group; the id travels in the intent under GROUP_ID_EXTRA and
        // is read back in onCreate.
        Intent intent = new Intent(context, CashGiftPostActivity.class);
        intent.putExtra(GROUP_ID_EXTRA, groupId);
        context.startActivity(intent);
    }

    /**
     * Group whose entries and tags this screen checks and writes; stays 0 when the intent carries
     * no id.
     */
    private int groupId;
    /**
     * The EditText in the last tag cell; null until the adapter first renders that cell, which is
     * why the text and focus callbacks check it.
     */
    private EditText tagAddInput;
    // 标签
    private ArrayList<ToolCashGiftTag> tags = new ArrayList<>();
    /**
     * Names shown in the flow layout: one per tag at the same index, plus a trailing create-tag
     * label. With 3 tags its size is 4, and index 3 is the input cell.
     */
    private ArrayList<String> tagNames = new ArrayList<>();
    // 0 <= selectedTagIndex < tagNames.size() -1
    private int selectedTagIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_post);
        // Binding must come before setupViews, which uses the bound fields.
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        // Read before setupViews because loadTags looks up tags by this id.
        groupId = getIntent().getIntExtra(GROUP_ID_EXTRA, 0);
        setupViews();
    }

    private void setupViews() {
        // Fills tags and tagNames from the local store; the flow layout itself is not built until
        // setupTagFlow runs.
        loadTags();
        // Each filter calls back when input would pass its limit: 32 characters for the remark, 10
        // for the name and 8 for the price.
        mEdtRemark.setFilters(new InputFilter[]{new MaxLengthFilter(32, new MaxLengthFilter.MaxLengthListener() {
            @Override public void onLimitReached() {
                CustomToast.show(CashGiftPostActivity.this,"备注的字数最多32个");
            }
        })});

        mEtName.setFilters(new InputFilter[]{new MaxLengthFilter(10, new MaxLengthFilter.MaxLengthListener() {
            @Override public void onLimitReached() {
                CustomToast.show(CashGiftPostActivity.this,"名称字数最多10个");
            }
        })});

        mEdtPrice.setFilters(new InputFilter[]{new MaxLengthFilter(8, new MaxLengthFilter.MaxLengthListener() {
            @Override public void onLimitReached() {
                CustomToast.show(CashGiftPostActivity.this,"金额输入上限一个亿");
            }
        })});
        // Starts disabled because both required fields are empty; the watchers re-evaluate it
        // after each edit.
        mBtnSave.setEnabled(false);
        mEtName.requestFocus();
        // The activity itself watches the name field, and both name and price report focus changes
        // to onFocusChange.
        mEtName.addTextChangedListener(this);
        mEtName.setOnFocusChangeListener(this);
        mEdtPrice.setOnFocusChangeListener(this);
        mEdtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone 0 is wiped, so typing 0 then 5 leaves 5 rather than 05.
                if (s.toString().length() == 1 && s.toString().equals("0")) {
                    mEdtPrice.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the save button in step with the price field.
                updateSaveState();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so the screen closes with this enter/exit animation pair instead of
        // the default transition.
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    @OnClick({R.id.layout_background, R.id.btn_save, R.id.layout_more_info})
    public void onClick(View view) {
        // One handler serves the three views wired in the binding class, and the view id picks the
        // branch.
        switch (view.getId()) {
            // 关闭
            case R.id.layout_background:
                finish();
                break;
            // 保存
            case R.id.btn_save:
                // The duplicate-name check runs against the local store for this group only,
                // before any network call.
                if (CashGiftStore.hasEntryFrom(mEtName.getText().toString(), groupId)) {
                    showToast("已存在重复的昵称");
                    return;
                }
                // The watcher above only clears a single-character 0, so this catches zero values
                // such as 00 that reach save.
                if(Integer.valueOf(mEdtPrice.getText().toString()) == 0){
                    showToast("礼金金额不能为0");
                    return;
                }
                MiniToolCashGiftEntry entry = new MiniToolCashGiftEntry();
                entry.setGiverName(mEtName.getText().toString());
                entry.setAmount(Integer.valueOf(mEdtPrice.getText().toString()));
                entry.setRemark(mEdtRemark.getText().toString());
                entry.setCustomerGroupId(groupId);
                // With no tag selected, the entry is sent without a tag id; otherwise
                // selectedTagIndex indexes tags, which is aligned with tagNames.
                if (selectedTagIndex != -1) {
                    entry.setTagId(tags.get(selectedTagIndex).getId());
                }
                // On failure the form stays filled so the user can retry; on success the server's
                // returned entry is what gets cached.
                HttpClient.getInstance().post(ApiUrls.cashGiftEntryUrl, entry, null, new JsonCallback<ToolCashGiftEntry>(ToolCashGiftEntry.class) {
                    @Override
                    public void onFailure(Call call, Exception exception) {
                        showNetworkError();
                    }

                    @Override
                    public void onSuccess(ToolCashGiftEntry result) {
                        // The cached result feeds the duplicate-name check on later saves.
                        CashGiftStore.saveEntry(result);
                        showToast("保存成功");
                        resetInputs();
                        // The screen stays open, ready for the next gift.
                        mEtName.requestFocus();
                        // Signals that an entry was added; the event carries no data.
                        EventBus.getDefault().post(new EmptyEvent());
                    }
                });
                break;
            // 更多信息
            case R.id.layout_more_info:
                // Swaps the more-info row for the remark and tag section, and the tag layout is
                // built here for the first time.
                mLayoutMoreInfo.setVisibility(View.GONE);
                mLayoutRemarkTag.setVisibility(View.VISIBLE);
                mEdtRemark.requestFocus();
                setupTagFlow();
                break;
        }
    }

    /**
     * 保存成功后重置姓名、金额、备注
     */
    private void resetInputs() {
        // 重置输入
        mEtName.setText("");
        // Setting the text fires the watchers, which disable the save button again.
        mEdtPrice.setText("");
        mEdtRemark.setText("");
        // Rebuilding the adapter clears the selection shown in the view; the tag goes with it.
        selectedTagIndex = -1;
        setupTagFlow();
    }

    /**
     * 读取该分组的标签
     */
    private void loadTags() {
        // Copies the group's tags from the local store, and each name is appended to tagNames in
        // the same order, so index i in both lists refers to the same tag.
        tags.clear();
        List<ToolCashGiftTag> list = CashGiftStore.getTagsByGroup(groupId);
        tags.addAll(list);
        for (ToolCashGiftTag t : tags) {
            tagNames.add(t.getName());
        }
        // 最后一个标签是新建
        tagNames.add("新建标签");
    }

    /**
     * 网络异常提示
     */
    private void showNetworkError() {
        showToast("网络异常，请重试");
    }

    /**
     * 只有姓名和金额输入后，才让保存按钮可以点击
     */
    private void updateSaveState() {
        // Only emptiness is checked here; the amount's value is checked on save.
        if (StringUtils.isEmpty(mEtName.getText().toString()) ||
                StringUtils.isEmpty(mEdtPrice.getText().toString())) {
            mBtnSave.setEnabled(false);
            return;
        }
        mBtnSave.setEnabled(true);
    }

    /**
     * 标签流式布局处理
     */
    private void setupTagFlow() {
        // After loadTags the list holds at least the create-tag label, so this branch applies only
        // if that label is absent.
        if (tagNames.size() == 0) {
            mLayoutCashGiftTag.setVisibility(View.GONE);
            return;
        }
        // A new adapter on each call drops whatever selection the previous adapter held.
        tagAdapter = new TagAdapter<String>(tagNames) {
            @Override
            public View getView(FlowLayout parent, int position, String tagName) {
                // 最后一个标签用于新建标签
                if (position == tagNames.size() - 1) {
                    // The input cell is inflated fresh on each render, and tagAddInput always
                    // points to the latest one.
                    tagAddInput = (EditText) inflater.inflate(R.layout.item_tag_add, mLayoutCashGiftTag, false);
                    tagAddInput.setHint(tagName);
                    tagAddInput.setSingleLine(true);
                    // Limits a new tag name to 6 characters.
                    tagAddInput.setFilters(new InputFilter[]{new MaxLengthFilter(6, new MaxLengthFilter.MaxLengthListener() {
                        @Override public void onLimitReached() {
                            CustomToast.show(CashGiftPostActivity.this,"标签字数最多6个");
                        }
                    })});
                    tagAddInput.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only the key-up of Enter saves; key-down and other keys return false
                            // so the EditText handles them normally.
                            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) {
                                return false;
                            } else {
                                saveTag(tagAddInput.getText().toString());
                            }
                            // Consuming the Enter release stops the single-line input from acting
                            // on it further.
                            return true;
                        }
                    });
                    // 标签最多10个
                    if (tagNames.size() >= 11) {
                        // Ten real tags plus the input cell make 11 entries, so at ten tags the
                        // input is disabled and shows the limit hint instead.
                        tagAddInput.setEnabled(false);
                        tagAddInput.setHint("标签上限10个");
                    }
                    return tagAddInput;
                }
                // 非“新建标签”
                TextView textView = (TextView) inflater.inflate(R.layout.item_cash_gift_tag, mLayoutCashGiftTag, false);
                textView.setText(tagName);
                return textView;
            }
        };
        // The flow layout handles the highlight itself, and selectedTagIndex tracks the same
        // choice in the click listener below.
        mLayoutCashGiftTag.setAdapter(tagAdapter);
        mLayoutCashGiftTag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A click on the input cell, the last position, leaves the selection unchanged.
                if (position < tagNames.size() - 1) {
                    // 如果是最后一个标签“新建标签”则没有选中状态，不用处理，只有已经选中的，再被点击取消选择
                    if (selectedTagIndex == position) {
                        // For example, with selection 2, tapping 2 gives -1 and tapping 0 gives 0.
                        selectedTagIndex = -1;
                    } else {
                        // 只选中一个
                        selectedTagIndex = position;
                    }
                }
                // Any tag click throws away a half-typed new tag name.
                tagAddInput.setText("");
                // Returning true reports the click as handled.
                return true;
            }
        });
    }

    /**
     * 保存新建的标签
     */
    private void saveTag(final String name) {
        // Empty names and names already stored for this group are rejected locally, before any
        // POST.
        if (StringUtils.isEmpty(name)) {
            showToast("标签不能为空");
            return;
        }
        if (CashGiftStore.hasTagNamed(name, groupId)) {
            showToast("已存在重复的标签");
            return;
        }
        MiniToolCashGiftTag tag = new MiniToolCashGiftTag();
        tag.setName(name);
        tag.setCustomerGroupId(groupId);
        // On failure nothing changes and the typed name stays in the input for another try.
        HttpClient.getInstance().post(ApiUrls.cashGiftTagUrl, tag, null, new JsonCallback<ToolCashGiftTag>(ToolCashGiftTag.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                showTagNetworkError();
            }

            @Override
            public void onSuccess(ToolCashGiftTag result) {
                CashGiftStore.saveTag(result);
                // 标签最后一个是“新建标签”，所以添加的标签放在它前面
                tagNames.add(tagNames.size() - 1, name);
                // Appending keeps tags aligned with tagNames, since both lists grew just before
                // the label.
                tags.add(result);
                // 新加的标签是选中状态，且最多选中一个
                Set<Integer> set = new HashSet<>();
                // The new tag's index, tags.size() - 1, matches its position in tagNames, and the
                // adapter's selection is replaced by that index alone.
                selectedTagIndex = tags.size() - 1;
                set.add(selectedTagIndex);
                tagAdapter.setSelectedList(set);
                // Re-rendering inflates a fresh input cell, which clears the typed name and
                // re-checks the ten-tag limit.
                tagAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * 标签保存网络异常
     */
    private void showTagNetworkError() {
        // Shown when the tag POST fails, while a failed entry save uses showNetworkError.
        showToast("网络异常请重试");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 清空标签的编辑态
        if (tagAddInput != null) {
            // Any edit to the name field clears a half-typed tag name.
            tagAddInput.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the save button in step with the name field.
        updateSaveState();
    }

    @Override public void onFocusChange(View view, boolean hasFocus) {
        // 清空标签的编辑态
        if (hasFocus && tagAddInput != null) {
            // Runs for both name and price, since both register this listener.
            tagAddInput.setText("");
        }
    }

}
