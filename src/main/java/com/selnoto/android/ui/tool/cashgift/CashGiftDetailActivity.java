/*
 * Edits one cash-gift record in a group: giver name, amount, tag and remark, prefilled from
 * CashGiftStore using the entry and group ids passed in the launching Intent. The amount field
 * always keeps a leading '¥', which onTextChanged maintains and saveEntry strips before parsing.
 * Tags are shown in a flow layout whose last cell is an inline editor for adding a tag. tagNames
 * and tags are kept in step, so any position before that last cell is also an index into tags.
 * Save and delete go to the server first; the local store is updated and the screen closed only on
 * a successful reply.
 */
package com.selnoto.android.ui.tool.cashgift;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CashGiftStore;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.dialog.CommonDialog;
import com.selnoto.common.mini.domain.MiniToolCashGiftEntry;
import com.selnoto.common.mini.domain.MiniToolCashGiftTag;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CashGiftDetailActivity extends ToolbarActivity implements TextWatcher, View.OnFocusChangeListener {
    @BindView(R.id.btn_delete)
    TextView mBtnDelete;
    @BindView(R.id.edt_given_name)
    EditText mEdtGivenName;
    @BindView(R.id.edt_amount)
    EditText mEdtPrice;
    @BindView(R.id.layout_cash_gift_tag)
    TagFlowLayout mLayoutCashGiftTag;
    @BindView(R.id.txt_remark)
    TextView mTxtRemark;

    private static final String EXTRA_ENTRY_ID = "cash_gift_entry_id";
    private static final String EXTRA_GROUP_ID = "group_id";

    private ToolCashGiftEntry entry;
    /**
     * The name as loaded; saveEntry compares against it to tell whether the user renamed the entry
     * before running the duplicate check.
     */
    private String giverName = "";
    /**
     * Tag names in the same order as tags, followed by the "新增标签" placeholder, which must always
     * stay last.
     */
    private List<String> tagNames = new ArrayList<>();
    private TagAdapter<String> tagAdapter;
    private ArrayList<ToolCashGiftTag> tags = new ArrayList<>();
    /**
     * -1 means no tag is selected; otherwise it indexes both tags and tagNames.
     */
    private int selectedTagIndex = -1;
    private int amount;
    private int tagId;
    private String remark;
    private int groupId;
    private int entryId;
    private LayoutInflater inflater;
    private EditText addTagEdit;

    public static void start(Activity activity, int entryId, int groupId) {
        Intent starter = new Intent(activity, CashGiftDetailActivity.class);
        starter.putExtra(EXTRA_ENTRY_ID, entryId);
        starter.putExtra(EXTRA_GROUP_ID, groupId);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_detail);
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        loadData();
        initViews();
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icon_cancel));
    }

    /**
     * The entry id defaults to -1, meaning none, and the group id to 0. If the entry isn't in the
     * store, the fields keep their defaults: empty name, amount 0, null remark and tag id 0. A tag
     * whose id equals tagId becomes selected, and if several match, the last one wins.
     */
    private void loadData() {
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        entryId = getIntent().getIntExtra(EXTRA_ENTRY_ID, -1);
        if (entryId != -1) {
            entry = CashGiftStore.getEntryByIdAndGroup(entryId, groupId);
            if (entry != null) {
                giverName = entry.getGiverName();
                amount = entry.getAmount();
                remark = entry.getRemark();
                tagId = entry.getTagId();
            }
        }
        tags.addAll(CashGiftStore.getTagsByGroup(groupId));
        for (ToolCashGiftTag t : tags) {
            if (t.getId() == tagId) {
                selectedTagIndex = tags.indexOf(t);
            }
        }
        for (ToolCashGiftTag t : tags) {
            tagNames.add(t.getName());
        }
        // Added last so the adapter and the click handler can treat the final position as the
        // add-tag cell.
        tagNames.add("新增标签");
    }

    private void initViews() {
        mEdtGivenName.setText(giverName);
        setTitle("礼金详情");
        // Shows an amount of 200 as "¥200"; a missing entry shows "¥0".
        mEdtPrice.setText(String.valueOf(String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), amount)));
        mTxtRemark.setText(remark);
        mEdtGivenName.setOnFocusChangeListener(this);
        mEdtPrice.setOnFocusChangeListener(this);
        mEdtPrice.addTextChangedListener(this);
        // Each field gets a length filter whose listener raises a toast when its limit is hit: 10
        // for the name, 9 for the amount text and 32 for the remark.
        mEdtGivenName.setFilters(new InputFilter[]{new MaxLengthFilter(10, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(CashGiftDetailActivity.this, "名称字数最多10个");
            }
        })});
        mEdtPrice.setFilters(new InputFilter[]{new MaxLengthFilter(9, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(CashGiftDetailActivity.this, "金额输入上限一个亿");
            }
        })});
        mEdtPrice.setHint(String.valueOf('¥') + "0");
        mTxtRemark.setFilters(new InputFilter[]{new MaxLengthFilter(32, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(CashGiftDetailActivity.this, "备注的字数最多32个");
            }
        })});
        setupTagFlow();

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog(CashGiftDetailActivity.this)
                        .setTitle("确认删除本条记录")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteEntry();
                            }
                        }).show();
            }
        });
    }

    private void deleteEntry() {
        // Sends the loaded entry to the entry URL formatted with entryId. Only a true reply
        // removes it from the store and closes the screen; a false reply leaves everything as it
        // was, with no message.
        HttpClient.getInstance().delete(String.format(ApiUrls.cashGiftEntryByIdUrl, entryId), entry, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    CashGiftStore.deleteEntry(entryId);
                    finish();
                }
            }
        });
    }

    private void setupTagFlow() {
        tagAdapter = new TagAdapter<String>(tagNames) {
            @Override
            public View getView(com.zhy.view.flowlayout.FlowLayout parent, int position, String tagName) {
                // 如果是当前的最后一项
                if (position == tagNames.size() - 1) {
                    // The final cell is inflated as an EditText and held in addTagEdit so the
                    // tag-click and focus handlers can clear it; every rebind replaces that
                    // reference.
                    addTagEdit = (EditText) inflater.inflate(R.layout.item_tag_add,
                            mLayoutCashGiftTag, false);
                    addTagEdit.setHint(tagName);
                    addTagEdit.setSingleLine(true);
                    addTagEdit.setFilters(new InputFilter[]{new MaxLengthFilter(6, new MaxLengthFilter.MaxLengthListener() {
                        @Override
                        public void onLimitReached() {
                            CustomToast.show(CashGiftDetailActivity.this, "标签字数最多6个");
                        }
                    })});
                    addTagEdit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Keys other than Enter pass through. Enter is consumed on both down
                            // and up, but addTag runs only on key up, so one press adds one tag.
                            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                                return false;
                            }
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                addTag(addTagEdit.getText().toString());
                            }
                            return true;
                        }
                    });
                    // Eleven names means ten real tags plus the placeholder, so the editor is
                    // disabled and its hint shows the limit.
                    if (tagNames.size() >= 11) {
                        addTagEdit.setEnabled(false);
                        addTagEdit.setHint("标签上限10个");
                    }

                    return addTagEdit;
                }
                TextView edt = (TextView) inflater.inflate(R.layout.item_cash_gift_tag,
                        mLayoutCashGiftTag, false);
                edt.setText(tagName);
                return edt;
            }
        };
        mLayoutCashGiftTag.setAdapter(tagAdapter);
        refreshTagSelection();
        mLayoutCashGiftTag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Clicking a real tag toggles its selection, while clicking the add cell leaves
                // the selection alone; in every case any half-typed tag text is cleared.
                if (position < tagNames.size() - 1) {
                    if (selectedTagIndex == position) {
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

    /**
     * Hands the selected index to the adapter only when one exists; with -1, setSelectedList isn't
     * called. In both cases the layout is then redrawn.
     */
    private void refreshTagSelection() {
        Set<Integer> selectIndex = new HashSet<>();
        if (selectedTagIndex > -1) {
            selectIndex.add(selectedTagIndex);
            tagAdapter.setSelectedList(selectIndex);
        }
        tagAdapter.notifyDataChanged();
    }

    /**
     * Rejects empty names and names already stored for the group, then creates the tag on the
     * server. On success the name goes in just before the placeholder and the returned tag is
     * appended to tags, which keeps both lists aligned, and the new tag is selected. With tags [A,
     * B], the names are [A, B, 新增标签]; adding C gives [A, B, C, 新增标签] and a selectedTagIndex of 2.
     */
    private void addTag(final String name) {
        if (StringUtils.isEmpty(name)) {
            showToast("标签不能为空");
            return;
        }
        if (CashGiftStore.hasTagNamed(name, groupId)) {
            showToast("已存在重复的标签");
            return;
        }
        MiniToolCashGiftTag miniToolCashGiftTag = new MiniToolCashGiftTag();
        miniToolCashGiftTag.setName(name);
        miniToolCashGiftTag.setCustomerGroupId(groupId);
        HttpClient.getInstance().post(ApiUrls.cashGiftTagUrl, miniToolCashGiftTag, null, new JsonCallback<ToolCashGiftTag>(ToolCashGiftTag.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(ToolCashGiftTag tag) {
                CashGiftStore.saveTag(tag);
                tagNames.add(tagNames.size() - 1, name);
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
        // Save runs first, then the default handling still runs for every item, including the home
        // button.
        if (item.getItemId() == R.id.menu_save) {
            saveEntry();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates, then posts to the entry URL: the name must be non-empty, the amount must not be
     * empty or "¥0", and a changed name must not match another entry in the group. The amount is
     * the text after its first character parsed as an integer, so "¥350" gives 350. Create time,
     * group id and update time are copied from the loaded entry; without one (not in the store)
     * the group id is the screen's.
     */
    private void saveEntry() {
        String name = mEdtGivenName.getText().toString();
        String price = mEdtPrice.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToast("名称不能为空");
            return;
        }
        if (StringUtils.isEmpty(price) || String.valueOf(price).substring(1).equals("0")) {
            showToast("礼金金额不能为0");
            return;
        }
        // An unchanged name skips the duplicate check so the entry doesn't collide with itself.
        if (!giverName.equals(name) && CashGiftStore.hasEntryFrom(name, groupId)) {
            showToast("已存在重复的昵称");
            return;
        }
        MiniToolCashGiftEntry miniToolCashGiftEntry = new MiniToolCashGiftEntry();
        // With nothing selected, no tag id is set on the request.
        if (selectedTagIndex != -1) {
            miniToolCashGiftEntry.setTagId(tags.get(selectedTagIndex).getId());
        }
        miniToolCashGiftEntry.setId(entryId);
        if (entry != null) {
            miniToolCashGiftEntry.setCreateTime(entry.getCreateTime());
        }
        miniToolCashGiftEntry.setAmount(Integer.valueOf(mEdtPrice.getText().toString().substring(1)));
        miniToolCashGiftEntry.setCustomerGroupId(entry != null ? entry.getCustomerGroupId() : groupId);
        miniToolCashGiftEntry.setGiverName(name);
        if (entry != null) {
            miniToolCashGiftEntry.setUpdateTime(entry.getUpdateTime());
        }
        miniToolCashGiftEntry.setRemark(mTxtRemark.getText().toString());
        HttpClient.getInstance().post(String.format(ApiUrls.cashGiftEntryByIdUrl, entryId), miniToolCashGiftEntry, null, new JsonCallback<ToolCashGiftEntry>(ToolCashGiftEntry.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(ToolCashGiftEntry entry) {
                // The store takes the server's returned entry and the screen closes only when the
                // reply is non-null; otherwise the user stays on the form.
                if (entry != null) {
                    CashGiftStore.saveEntry(entry);
                    finish();
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the name or amount field clears any half-typed tag text in the add cell.
        if (hasFocus) {
            if (addTagEdit != null) {
                addTagEdit.setText("");
            }
        }
    }

    /**
     * Keeps the '¥' prefix on the amount. Typing the first digit "5" into an empty field replaces
     * it with "¥5" and moves the cursor to the end. Deleting down to just "¥" empties the field so
     * the hint shows. A lone "0" after the prefix is cleared, so an amount can't start with zero.
     * Each setText here calls this method again. "¥5" has length 2 with a non-zero second
     * character, so the repeat stops there. Typing "0" first becomes "¥0", then "", then stops at
     * length 0.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        if (length > 1 && s.charAt(0) != '¥') {
            mEdtPrice.setText(String.valueOf(String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), s)));
            mEdtPrice.setSelection(1);
            return;
        }
        if (length == 1) {
            if (count > 0) {
                mEdtPrice.setText(String.valueOf(String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), s)));
                mEdtPrice.setSelection(mEdtPrice.getText().length());
            } else {
                mEdtPrice.setText("");
            }
        }
        if (length == 2) {
            if (s.toString().substring(1).equals("0")) {
                mEdtPrice.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
