/*
 * Lets the user pick phone-book contacts and import them as wedding guests of a group. Two loads
 * run at once: a worker thread reads the device and SIM contacts, and an HTTP call fetches the
 * group's existing guest members. The pendingRequests counter holds the list back until both loads
 * have finished. The contacts are then flagged when a phone number is already a guest, and they
 * are shown sorted under letter headers with an index slider. The selected contacts are posted to
 * the import endpoint, and the created members are returned through the activity result and an
 * EventBus event.
 */
package com.selnoto.android.ui.tool.guest;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.LogUtil;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.api.result.GuestMemberListEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.PinyinUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.android.widget.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolGuestAddMemberFromContactsActivity extends ToolbarActivity {

    @BindView(R.id.recycler_contact)
    RecyclerView contactRecycler;
    @BindView(R.id.slider_key)
    IndexSlider keySlider;
    @BindView(R.id.ll_no_permission)
    LinearLayout noPermissionLL;
    @BindView(R.id.tv_empty)
    TextView emptyTV;

    private int groupId;
    private List<ContactItem> contacts;
    private List<String> keys;
    private ArrayList<ContactItem> selectedContacts;

    private LinearLayoutManager layoutManager;
    private LoadingDialog loadingDialog;

    private List<MiniToolGuestMember> members;

    private SharedPreferences preferences;

    /**
     * Passes -1 as the table id, which startForTable leaves out of the intent, so the imported
     * members get no table.
     */
    public static void startForGroup(Activity activity, int groupId, int requestCode) {
        startForTable(activity, groupId, -1, requestCode);
    }

    public static void startForTable(Activity activity, int groupId, int tableId, int requestCode) {
        Intent starter = new Intent(activity, ToolGuestAddMemberFromContactsActivity.class);
        starter.putExtra("groupId", groupId);
        // The extra is stored only for positive ids. importSelected checks whether it is present,
        // not its value.
        if (tableId > 0) {
            starter.putExtra("tableId", tableId);
        }
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_add_member_by_book);
        ButterKnife.bind(this);
        setTitle("通讯录导入");
        initViews();
        showImportTip();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guest_add_member_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private boolean colorApplied;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The toolbar's item views exist only after layout, so the lookup is posted. colorApplied
        // is set only when an item was found, so a miss is retried on the next prepare.
        if (!colorApplied) {
            contactRecycler.post(new Runnable() {
                @Override
                public void run() {
                    List<ActionMenuItemView> itemViewList = ViewUtils.getActionMenuItems(getToolbar());

                    ActionMenuItemView firstItem = itemViewList.isEmpty() ? null : itemViewList.get(0);

                    if (firstItem != null) {
                        firstItem.setTextColor(getResources().getColor(R.color.text_main_color));
                        colorApplied = true;
                    }
                }
            });
        }

        // Import stays disabled until something is selected. The adapter's clicks call
        // supportInvalidateOptionsMenu to run this again.
        menu.findItem(R.id.menu_import).setEnabled(!selectedContacts.isEmpty());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_import:
                importSelected();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean granted) {
        switch (requestCode) {
            case 10004:
                // Denial hides the progress and shows the no-permission layout along with a dialog
                // about the permission. A grant starts the contact reader thread.
                if (granted) {
                    new ContactLoaderThread().start();
                } else {
                    hideProgress();
                    noPermissionLL.setVisibility(View.VISIBLE);
                    new PermissionDialog(this, Manifest.permission.READ_CONTACTS).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result for request code 10000 asks for the contacts permission again.
            case 10000:
                checkAndRequestPermissions(10004, Manifest.permission.READ_CONTACTS);
                break;
        }
    }

    // Private Methods Region

    private void initViews() {
        // A missing extra gives group id 0, which is sent as is in both server calls.
        groupId = getIntent().getIntExtra("groupId", 0);
        contacts = new ArrayList<>();
        keys = new ArrayList<>();
        selectedContacts = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        preferences = getSharedPreferences("user_behavior", Context.MODE_PRIVATE);

        loadingDialog = new LoadingDialog(this);
        members = new ArrayList<>();

        contactRecycler.setLayoutManager(layoutManager);

        keySlider.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                int scrollPosition = findKeyPosition(position);
                if (scrollPosition != -1) {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                }
            }
        });

        // The flag is written every time the screen opens.
        preferences.edit().putBoolean("guestImportFromContactEntered", true).apply();
    }

    private void showImportTip() {
        // The explanation dialog appears only the first time. The flag is saved as soon as the
        // dialog is shown, so cancelling it still counts as seen.
        if (preferences.getBoolean("haveAddMember", false)) {
            startLoading();
        } else {
            new MessageDialog.Builder(this).setMessage("喜事助手能帮你将通讯录中的亲朋好友一键导入至宾客名单。")
                    .setPositiveButton("试一下", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startLoading();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();

            preferences.edit().putBoolean("haveAddMember", true).apply();
        }
    }

    private int pendingRequests;

    private void startLoading() {
        // Both the contacts and the guest members must be loaded before the list is shown
        pendingRequests = -2;
        showProgress();
        requestContactPermission();
        fetchGuestMembers();
    }

    private void requestContactPermission() {
        checkAndRequestPermissions(10004, Manifest.permission.READ_CONTACTS);
    }

    private void fetchGuestMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        // Zero guest group, zero table and an empty status are sent for every member of the group.
        params.put("guestGroupId", "0");
        params.put("guestTableId", "0");
        params.put("status", "");

        HttpClient.getInstance().get(ApiUrls.toolGuestMemberUrl, params,
                new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A failed fetch still counts as a finished load, so the list appears with
                        // the members left as they were, which is empty on the first load.
                        onMembersLoaded();
                    }

                    @Override
                    public void onSuccess(List<MiniToolGuestMember> data) {
                        members.clear();
                        if (data != null) {
                            members.addAll(data);
                        }
                        onMembersLoaded();
                    }
                });
    }

    private synchronized void onMembersLoaded() {
        // This method is called from the contact thread as well as from the HTTP callback. That is
        // why it is synchronized and the view work is posted with runOnUiThread, while
        // markImported runs on the calling thread.
        pendingRequests++;
        if (pendingRequests < 0) {
            return;
        }

        markImported();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is attached only now, once the loader thread no longer changes the
                // list it reads.
                contactRecycler.setAdapter(new ContactAdapter());
                keySlider.setItems(keys.toArray(new String[keys.size()]));
                hideProgress();

                // An empty contact list shows the empty text and leaves the no-permission layout
                // untouched. Otherwise that layout is hidden.
                if (contacts.isEmpty()) {
                    emptyTV.setVisibility(View.VISIBLE);
                } else {
                    noPermissionLL.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addContact(String name, String phone) {
        // Contacts are merged by exact display name. For example, two rows named "Li" with numbers
        // A and B become one item with phones [A, B]. The linear scan makes loading quadratic in
        // the number of contacts.
        for (ContactItem item : contacts) {
            if (name.equals(item.name)) {
                item.phones.add(phone);
                return;
            }
        }

        // The upper-cased pinyin of the name is both the sort key and the source of the index
        // letter. For example, a name whose pinyin is "zhangsan" gets key "ZHANGSAN" and initial
        // "Z".
        String sortKey = PinyinUtil.toPinyin(name).toUpperCase();

        this.contacts.add(new ContactItem(name, sortKey, phone));

        if (!TextUtils.isEmpty(sortKey)) {
            String key = String.valueOf(sortKey.charAt(0));
            if (!keys.contains(key)) {
                keys.add(key);
                // A header item has a null name and the initial as its sort key, and it is added
                // once per initial. It is appended at the end for now, and the sort in the loader
                // thread moves it in front of its group.
                this.contacts.add(new ContactItem(null, key));
            }
        }
    }

    private void importSelected() {
        loadingDialog.show();

        List<MiniToolGuestMember> importMembers = new ArrayList<>();
        for (ContactItem item : selectedContacts) {
            MiniToolGuestMember member = new MiniToolGuestMember();
            // A contact's phones are joined with "/", so [A, B] becomes "A/B". markImported splits
            // stored numbers on the same separator.
            member.setName(!TextUtils.isEmpty(item.name) ? item.name : "" + item.phones);
            member.setMobile(TextUtils.join("/", item.phones));
            // The table id is applied only when the screen was opened through startForTable with a
            // positive id.
            if (getIntent().hasExtra("tableId")) {
                member.setGuestTableId(getIntent().getIntExtra("tableId", 0));
            }
            importMembers.add(member);
        }
        Map<String, List<MiniToolGuestMember>> members = new HashMap<>();
        members.put("members", importMembers);

        Map<String, Object> param = new HashMap<>();
        param.put("groupId", groupId);

        HttpClient.getInstance().post(ApiUrls.toolGuestMemberImportUrl,
                members, param, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(List<MiniToolGuestMember> data) {
                        // A null body only closes the loading dialog, the same as a failure, and
                        // the screen stays open.
                        if (data == null) {
                            loadingDialog.dismiss();
                            return;
                        }

                        loadingDialog.dismiss();
                        CustomToast.show(ToolGuestAddMemberFromContactsActivity.this, "导入宾客成功");
                        Intent intent = new Intent();
                        // The created members are returned both to the caller, under "memberList",
                        // and to any EventBus subscriber.
                        intent.putExtra("memberList", (ArrayList) data);
                        setResult(RESULT_OK, intent);
                        GuestMemberListEvent event = new GuestMemberListEvent(data);
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
    }

    private void markImported() {
        Set<String> imported = new HashSet<>();

        // Builds a set of every number already stored on a guest by splitting on "/". For example,
        // a member whose mobile is "A/B" marks contacts that hold A or B.
        for (MiniToolGuestMember member : members) {
            if (!TextUtils.isEmpty(member.getMobile())) {
                Collections.addAll(imported, member.getMobile().split("/"));
            }
        }

        // Each flag is reset before it is recomputed, so a reload clears stale marks. Header items
        // have no phones and always stay false. Matching is exact string equality.
        for (ContactItem item : contacts) {
            item.imported = false;

            for (String phone : item.phones) {
                if (imported.contains(phone)) {
                    item.imported = true;
                    break;
                }
            }
        }
    }

    /**
     * Maps a slider index to the adapter position of that letter's header item. Both keys and
     * contacts are sorted by the same strings, so the order matches. Returns -1 when there is no
     * header, and the slider listener then skips the scroll.
     */
    private int findKeyPosition(int keyIndex) {
        String key = keys.get(keyIndex);
        int targetPosition = -1;

        for (int i = 0; i < contacts.size(); i++) {
            ContactItem item = contacts.get(i);
            if (item.sortKey.equals(key) && item.name == null) {
                targetPosition = i;
                break;
            }
        }

        return targetPosition;
    }

    // Inner Class Region

    private class ContactItem implements Serializable, Comparable {
        String name;
        String sortKey;
        ArrayList<String> phones = new ArrayList<>();

        boolean imported;

        ContactItem(String name, String sortKey, String... phones) {
            this.name = name;
            this.sortKey = sortKey;
            Collections.addAll(this.phones, phones);
        }

        @Override
        public int compareTo(Object o) {
            return compareWith((ContactItem) o);
        }

        public int compareWith(ContactItem another) {
            // True only when exactly one of the two is a header.
            if ((name == null || another.name == null) && !(name == null && another.name == null)) {
                // A key header sorts before the contacts sharing its initial
                // An empty sort key (no header of its own) sorts before every header.
                String sortKeyHeader = sortKey.isEmpty() ? sortKey : String.valueOf(sortKey.charAt(0));
                String anotherSortKeyHeader = another.sortKey.isEmpty() ? another.sortKey : String.valueOf(another.sortKey.charAt(0));
                // When the initials match, the header wins. For example, header "Z" compared with
                // "ZHANGSAN" returns -1. Header "L" compared with "ZHANGSAN" falls through to "L"
                // < "Z".
                if (sortKeyHeader.equals(anotherSortKeyHeader)) {
                    if (name == null) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

                return sortKeyHeader.compareTo(anotherSortKeyHeader);
            }

            // Two contacts, or two headers, are ordered by their full sort key.
            return sortKey.compareTo(another.sortKey);
        }
    }

    private class ContactLoaderThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread because content provider queries can block. It must be
            // started only after the contacts permission has been granted.
            ContentResolver resolver = getContentResolver();
            String[] PHONES_PROJECTION = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // Columns are read by their index in PHONES_PROJECTION: 0 is the display name
                    // and 1 is the number.
                    String phone = phoneCursor.getString(1);
                    String name = phoneCursor.getString(0);
                    // Rows without a name are skipped. addContact needs a name to merge contacts
                    // and to build the sort key.
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }

                    addContact(name, phone);

                    LogUtil.logDebug("sms phone", phoneCursor.getPosition() + 1 + "/" + phoneCursor.getCount());
                }

                phoneCursor.close();
            }

            // The second query reads more rows with the same projection, and addContact merges
            // them into the same list. A null cursor means the source gave nothing, and that query
            // is skipped.
            Cursor cursor = resolver.query(Uri.parse("content://icc/adn"),
                    PHONES_PROJECTION, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(1);
                    String name = cursor.getString(0);
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }

                    addContact(name, phone);

                    LogUtil.logDebug("sms sim", cursor.getPosition() + 1 + "/" + cursor.getCount());
                }

                cursor.close();
            }

            // Sorting puts each header in front of its contacts, which findKeyPosition and the
            // slider rely on.
            Collections.sort(contacts);
            Collections.sort(keys);

            // Counts as the contact half of the two loads awaited by pendingRequests.
            onMembersLoaded();
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter {
        private final int TYPE_CONTACT = 0;
        private final int TYPE_KEY = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder;
            switch (viewType) {
                case TYPE_CONTACT:
                    viewHolder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout
                            .activity_tool_guest_add_member_by_book_contact, parent, false), viewType);
                    break;

                case TYPE_KEY:
                    viewHolder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout
                            .activity_tool_guest_add_member_by_book_contact_key, parent, false), viewType);
                    break;

                // Only the two types returned by getItemViewType can reach this point.
                default:
                    viewHolder = null;
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final ContactItem item = contacts.get(position);

            // Switches on the holder's position field, which is compared against the view-type
            // constants here.
            switch (viewHolder.position) {
                case TYPE_CONTACT:
                    viewHolder.setText(R.id.tv_name, item.name);
                    viewHolder.getView(R.id.iv_select).setSelected(selectedContacts.contains(item));

                    viewHolder.getView(R.id.tv_import).setVisibility(item.imported ? View.VISIBLE : View.GONE);

                    // Clicks toggle membership in selectedContacts and set the check view to
                    // match. Both branches invalidate the menu so the import item's enabled state
                    // follows the selection.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedContacts.contains(item)) {
                                selectedContacts.remove(item);
                                viewHolder.getView(R.id.iv_select).setSelected(false);
                                supportInvalidateOptionsMenu();
                            } else {
                                selectedContacts.add(item);
                                viewHolder.getView(R.id.iv_select).setSelected(true);
                                supportInvalidateOptionsMenu();
                            }
                        }
                    });
                    break;

                case TYPE_KEY:
                    viewHolder.setText(R.id.tv_key, item.sortKey);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A null name marks a header row, matching how addContact creates headers.
            return contacts.get(position).name == null ? TYPE_KEY : TYPE_CONTACT;
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }
}
