/*
 * Shows one cash-gift record of a group for editing. The launcher passes the entry and group ids;
 * the record and the group's tags are read from CashGiftCache, and the form fields and a tag flow
 * layout are filled from them. The amount field always keeps a "¥" prefix, which the text watcher
 * maintains and which saving strips off. Tags live in two parallel lists, the tag objects and
 * their names plus a trailing add-tag input, and selectedTagIndex points into both. Saving,
 * deleting and adding a tag each call the API and, on success, update CashGiftCache; saving and
 * deleting then close the screen.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.CashGiftCache;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.ui.dialog.CommonDialog;
import com.selnoto.common.mini.domain.MiniToolCashGiftEntry;
import com.selnoto.common.mini.domain.MiniToolCashGiftTag;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 礼金条目详情
 */
public class CashGiftDetailActivity extends BaseActivity3 implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Intent extra keys written by start and read back by loadIntentData.
     */
    private static final String GROUP_ID_EXTRA = "group_id";
    private static final String ENTRY_ID_EXTRA = "cash_gift_entry_id";

    @BindView(R.id.edt_given_name)
    EditText mEdtGivenName;
    @BindView(R.id.edt_amount)
    EditText mEdtPrice;
    @BindView(R.id.txt_remark)
    TextView mTxtRemark;
    @BindView(R.id.layout_cash_gift_tag)
    TagFlowLayout mLayoutCashGiftTag;
    @BindView(R.id.btn_delete)
    TextView mBtnDelete;

    /**
     * Values of the record as loaded; giverName is later compared with the edited name to decide
     * whether the duplicate-name check in saveEntry is needed.
     */
    private String giverName = "";
    private int amount;
    private String remark;
    private int tagId;

    private int groupId;
    private int entryId;
    /**
     * tagNames mirrors tags index for index, plus one extra last item used as the hint of the
     * add-tag input, so tagNames.size() is always tags.size() + 1.
     */
    private List<String> tagNames = new ArrayList<>();
    private ArrayList<ToolCashGiftTag> tags = new ArrayList<>();
    /**
     * Index into tags of the chosen tag, or -1 for none; because both lists share their order, it
     * is also the adapter position of that tag.
     */
    private int selectedTagIndex = -1;
    private TagAdapter<String> tagAdapter;
    /**
     * Reassigned every time the adapter builds its last position, so it refers to the input view
     * currently on screen.
     */
    private EditText addTagEdit;//标签新增框
    private LayoutInflater inflater;
    private ToolCashGiftEntry entry;

    /**
     * Opens the detail screen for one record; entryId and groupId are the keys used to look up the
     * record and its tags in CashGiftCache.
     */
    public static void start(Activity activity, int entryId, int groupId) {
        Intent intent = new Intent(activity, CashGiftDetailActivity.class);
        intent.putExtra(ENTRY_ID_EXTRA, entryId);
        intent.putExtra(GROUP_ID_EXTRA, groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_detail);
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        // Intent data must be loaded before setupViews, which writes the loaded values and tag
        // lists into the views.
        loadIntentData();
        setupViews();
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icon_cancel));
    }

    private void loadIntentData() {
        groupId = getIntent().getIntExtra(GROUP_ID_EXTRA, 0);
        // A missing entry id defaults to -1 and skips the cache lookup; if the lookup finds
        // nothing, the fields keep their defaults (empty name, amount 0, tagId 0).
        entryId = getIntent().getIntExtra(ENTRY_ID_EXTRA, -1);
        if (entryId != -1) {
            entry = CashGiftCache.getEntry(entryId, groupId);
            if (entry != null) {
                giverName = entry.getGiverName();
                amount = entry.getAmount();
                remark = entry.getRemark();
                tagId = entry.getTagId();
            }
        }
        tags.addAll(CashGiftCache.getTags(groupId));
        // Finds the position of the record's tag; the last matching tag wins, and with no match
        // the index stays -1.
        for (ToolCashGiftTag tag : tags) {
            if (tag.getId() == tagId) {
                selectedTagIndex = tags.indexOf(tag);
            }
        }
        for (ToolCashGiftTag tag : tags) {
            tagNames.add(tag.getName());
        }
        // Name for the extra last adapter position, shown as the hint of the add-tag input ("add
        // tag").
        tagNames.add("新增标签");
    }

    private void setupViews() {
        mEdtGivenName.setText(giverName);
        setTitle("礼金详情");
        // Shows the amount with the "¥" prefix, e.g. amount 200 gives "¥200". This runs before the
        // text watcher is attached below, so onTextChanged does not rewrite it.
        mEdtPrice.setText(String.valueOf(String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), amount)));
        mTxtRemark.setText(remark);

        mEdtGivenName.setOnFocusChangeListener(this);
        mEdtPrice.setOnFocusChangeListener(this);

        mEdtPrice.addTextChangedListener(this);
        mEdtGivenName.setFilters(new InputFilter[]{new MaxLengthFilter(10, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(CashGiftDetailActivity.this, "名称字数最多10个");
            }
        })});
        mEdtPrice.setFilters(new InputFilter[]{
                new MaxLengthFilter(9, new MaxLengthFilter.MaxLengthListener() {
                    @Override
                    public void onLimitReached() {
                        ToastUtil.show(CashGiftDetailActivity.this, "金额输入上限一个亿");
                    }
                })
        });
        // The hint follows the same prefixed format as the value, "¥0".
        mEdtPrice.setHint(String.valueOf('¥') + "0");
        mTxtRemark.setFilters(new InputFilter[]{
                new MaxLengthFilter(32, new MaxLengthFilter.MaxLengthListener() {
                    @Override
                    public void onLimitReached() {
                        ToastUtil.show(CashGiftDetailActivity.this, "备注的字数最多32个");
                    }
                })
        });
        setupTagLayout();

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only runs after the user confirms in this dialog.
                new CommonDialog(CashGiftDetailActivity.this)
                        .setTitle("确认删除本条记录")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteEntry();
                            }
                        })
                        .show();
            }
        });
    }

    private void deleteEntry() {
        // Sends the cached record with the delete request. A false result leaves both the cache
        // and the screen unchanged; a failure shows the network toast.
        ApiClient.delete("/tool/cashGiftEntry/" + entryId, entry, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object result) {
                handleDeleteResult((Boolean) result);
            }

            @Override
            public void onFailure() {
                showNetworkError();
            }

            public void handleDeleteResult(Boolean result) {
                if (result) {
                    CashGiftCache.removeEntry(entryId);
                    CashGiftDetailActivity.this.finish();
                }
            }
        });
    }

    private void setupTagLayout() {
        // Position tagNames.size() - 1 is rendered as an editable input for a new tag; every other
        // position is a plain tag label.
        tagAdapter = new TagAdapter<String>(tagNames) {
            @Override
            public View getView(FlowLayout parent, final int position, String tagName) {
                TextView view;
                if (position == tagNames.size() - 1) {
                    addTagEdit = (EditText) inflater.inflate(R.layout.item_tag_add,
                            mLayoutCashGiftTag, false);
                    addTagEdit.setHint(tagName);
                    addTagEdit.setSingleLine(true);
                    addTagEdit.setFilters(new InputFilter[]{new MaxLengthFilter(6, new MaxLengthFilter.MaxLengthListener() {
                        @Override
                        public void onLimitReached() {
                            ToastUtil.show(CashGiftDetailActivity.this, "标签字数最多6个");
                        }
                    })});
                    // ENTER is consumed on both key down and key up, but addTag runs only on key
                    // up, so one press submits once.
                    addTagEdit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_ENTER:
                                    if (event.getAction() == KeyEvent.ACTION_UP) {
                                        addTag(addTagEdit.getText().toString());
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    // Eleven names means ten real tags plus the placeholder, so the input is
                    // disabled at ten tags. Because notifyDataChanged rebuilds the views, this
                    // check runs again after every addition.
                    if (tagNames.size() >= 11) {
                        addTagEdit.setEnabled(false);
                        addTagEdit.setHint("标签上限10个");
                    }
                    view = addTagEdit;
                } else {
                    view = (TextView) inflater.inflate(R.layout.item_cash_gift_tag,
                            mLayoutCashGiftTag, false);
                    view.setText(tagName);
                }
                return view;
            }
        };
        mLayoutCashGiftTag.setAdapter(tagAdapter);
        // Applies the preloaded selection to the freshly set adapter.
        refreshTagSelection();
        mLayoutCashGiftTag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Clicks on the last position, the add-tag input, leave the selection alone. Any
                // click clears the text in that input.
                if (position < tagNames.size() - 1) {
                    if (selectedTagIndex == position) {// 再次点击已选标签则取消选择
                        selectedTagIndex = -1;
                    } else {
                        selectedTagIndex = position;
                    }
                }
                addTagEdit.setText("");
                return true;
            }
        });
    }

    private void refreshTagSelection() {
        // Passes selectedTagIndex to the adapter as a one-element set only when a tag is chosen.
        // It then redraws all tag views, which also recreates addTagEdit.
        Set<Integer> selectedSet = new HashSet<>();
        if (selectedTagIndex > -1) {
            selectedSet.add(selectedTagIndex);
            tagAdapter.setSelectedList(selectedSet);

        }
        tagAdapter.notifyDataChanged();
    }

    // 添加标签方法
    private void addTag(final String tagName) {
        // Empty names and names already cached for the group are rejected before any request is
        // sent.
        if (StringUtils.isEmpty(tagName)) {
            showToast("标签不能为空");
            return;
        }
        if (CashGiftCache.hasTag(tagName, groupId)) {
            showToast("已存在重复的标签");
            return;
        }
        MiniToolCashGiftTag miniToolCashGiftTag = new MiniToolCashGiftTag();
        miniToolCashGiftTag.setName(tagName);
        miniToolCashGiftTag.setCustomerGroupId(groupId);
        ApiClient.post("/tool/cashGiftTag", miniToolCashGiftTag, null,
                new ApiCallback(ToolCashGiftTag.class) {
                    @Override
                    public void onSuccess(Object result) {
                        handleTagAdded((ToolCashGiftTag) result);
                    }

                    @Override
                    public void onFailure() {
                        showNetworkError();
                    }

                    // Caches the new tag and inserts its name just before the placeholder, so the
                    // input stays last, then selects it. Example: with tags [A, B], tagNames goes
                    // from [A, B, add] to [A, B, C, add] and selectedTagIndex becomes 2.
                    public void handleTagAdded(ToolCashGiftTag tag) {
                        CashGiftCache.saveTag(tag);
                        tagNames.add(tagNames.size() - 1, tagName);
                        tags.add(tag);
                        selectedTagIndex = tags.size() - 1;
                        refreshTagSelection();
                    }
                });
    }

    private void showNetworkError() {
        showToast("网络异常请重试");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_gift_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every item is still passed on to the base class.
        if (item.getItemId() == R.id.menu_save) {
            saveEntry();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveEntry() {
        String name = mEdtGivenName.getText().toString();
        String price = mEdtPrice.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToast("名称不能为空");
        } else if (StringUtils.isEmpty(price) || String.valueOf(price).substring(1).equals("0")) {
            showToast("礼金金额不能为0");
        } else {
            // The duplicate-name check runs only when the name was changed, so an unchanged record
            // is not flagged against itself.
            if (!giverName.equals(name)) {
                if (CashGiftCache.hasGiverName(name, groupId)) {
                    showToast("已存在重复的昵称");
                    return;
                }
            }
            // Builds the request from the edited fields and copies the times and group id from the
            // cached record. No tag id is set when no tag is selected.
            MiniToolCashGiftEntry miniEntry = new MiniToolCashGiftEntry();
            if (selectedTagIndex != -1) {
                miniEntry.setTagId(tags.get(selectedTagIndex).getId());
            }
            miniEntry.setId(entryId);
            if (entry != null) {
                miniEntry.setCreateTime(entry.getCreateTime());
            }
            // Strips the prefix, e.g. "¥1500" gives 1500.
            miniEntry.setAmount(Integer.valueOf(mEdtPrice.getText().toString().substring(1)));
            miniEntry.setCustomerGroupId(entry != null ? entry.getCustomerGroupId() : groupId);
            miniEntry.setGiverName(name);
            if (entry != null) {
                miniEntry.setUpdateTime(entry.getUpdateTime());
            }
            miniEntry.setRemark(mTxtRemark.getText().toString());

            ApiClient.post("/tool/cashGiftEntry/" + entryId, miniEntry,
                    null, new ApiCallback(ToolCashGiftEntry.class) {
                        @Override
                        public void onSuccess(Object result) {
                            handleEntrySaved((ToolCashGiftEntry) result);
                        }

                        @Override
                        public void onFailure() {
                            showNetworkError();
                        }

                        // The returned record replaces the cached one before the screen closes; a
                        // null result keeps the screen open.
                        public void handleEntrySaved(ToolCashGiftEntry entry) {
                            if (entry != null) {
                                CashGiftCache.saveEntry(entry);
                                CashGiftDetailActivity.this.finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && addTagEdit != null) {
            addTagEdit.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        int len = text.length();
        if (len > 1 && text.charAt(0) != '¥') {
            mEdtPrice.setText(String.valueOf(String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), text)));
            mEdtPrice.setSelection(1);
            return;
        }
        if (len == 1) {
            if (count > 0) {
                mEdtPrice.setText(String.valueOf(String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), text)));
                mEdtPrice.setSelection(mEdtPrice.getText().length());
            } else {
                mEdtPrice.setText("");
            }

        }
        if (len == 2 && text.toString().substring(1).equals("0")) {
            mEdtPrice.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
