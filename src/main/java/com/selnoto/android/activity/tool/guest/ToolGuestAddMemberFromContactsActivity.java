/*
 * Lets the user pick people from the phone's contacts and import them as guest members of a group,
 * optionally onto a table. After a first-use prompt, startLoading asks for READ_CONTACTS and
 * fetches the group's existing members in parallel. The ContactLoader thread builds contacts, with
 * letter header rows, and keys; onDataReady shows the list once both sources have reported.
 * Tapping rows fills selectedContacts, which enables the import menu item. importSelected posts
 * the selection and hands the created members back both as the activity result and on the
 * EventBus.
 */
package com.selnoto.android.activity.tool.guest;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.util.LogUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.event.EventImportGuestFromContact;
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.PermissionDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.PinyinUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolGuestAddMemberFromContactsActivity extends BaseActivity3 {

    @BindView(R.id.recycler_contact)
    RecyclerView contactRecycler;
    @BindView(R.id.slider_key)
    IndexSlider keySlider;
    @BindView(R.id.ll_no_permission)
    LinearLayout noPermissionLL;
    @BindView(R.id.tv_empty)
    TextView emptyTV;

    /**
     * Flat list the adapter shows, mixing contact rows with header rows (name null, key one
     * letter), sorted so each header comes before its contacts; it is filled on the loader thread.
     */
    private List<ContactEntry> contacts;
    /**
     * Distinct first letters of the contacts' uppercase pinyin keys, sorted; these are the
     * slider's items, and findKeyPosition maps a slider index back to its header row.
     */
    private List<String> keys;
    /**
     * Contacts picked by the user; contains and remove compare by identity, since ContactEntry
     * does not override equals.
     */
    private ArrayList<ContactEntry> selectedContacts;
    private LinearLayoutManager layoutManager;
    private SharedPreferences prefs;

    private List<MiniToolGuestMember> existingMembers;
    private LoadingDialog importDialog;
    /**
     * Read from the "groupId" extra, or 0 when it is absent; sent with both the member query and
     * the import.
     */
    private int groupId;

    public static void start(Activity context, int groupId, int requestCode) {
        // -1 means no table, so the four-argument start leaves out the "tableId" extra.
        start(context, groupId, -1, requestCode);
    }

    /**
     * Only a positive tableId is put in the intent; when the extra is present, importSelected
     * assigns that table to every imported member.
     */
    public static void start(Activity context, int groupId, int tableId, int requestCode) {
        Intent intent = new Intent(context, ToolGuestAddMemberFromContactsActivity.class);
        intent.putExtra("groupId", groupId);
        if (tableId > 0) {
            intent.putExtra("tableId", tableId);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_add_member_by_book);
        setTitle("通讯录导入");
        initViews();
        // Runs after initViews, so prefs and the lists exist before loading can start.
        showFirstUseDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guest_add_member_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The toolbar's item views exist only after layout, so the lookup is posted to the
        // recycler's queue; the flag is set only once an item is found, so a miss is retried on
        // the next prepare.
        if (!titleColorSet) {
            contactRecycler.post(new Runnable() {
                @Override
                public void run() {
                    ActionMenuItemView item = null;
                    List<ActionMenuItemView> itemViews = ViewUtils.findActionMenuItemViews(getToolbar());
                    if (!itemViews.isEmpty()) {
                        item = itemViews.get(0);
                    }
                    if (item != null) {
                        item.setTextColor(getResources().getColor(R.color.text_main_color));
                        titleColorSet = true;
                    }
                }
            });
        }
        MenuItem item = menu.findItem(R.id.menu_import);
        // Import is enabled only while at least one contact is selected; row clicks call
        // supportInvalidateOptionsMenu so this is checked again.
        item.setEnabled(!selectedContacts.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_import:
                importSelected();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private boolean titleColorSet;

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean isGranted) {
        switch (requestCode) {
            // On denial the loader never runs, so onDataReady gets only the member call and
            // pendingTasks stays at -1; the spinner is hidden and the no-permission layout is
            // shown instead of the list.
            case 10004:
                if (isGranted) {
                    new ContactLoader().start();
                    EventTracker.onEvent(this, "宾客管理-通讯录导入-同意授权");
                }
                else {
                    EventTracker.onEvent(this, "宾客管理-通讯录导入-禁止授权");
                    hideLoadingPB();
                    noPermissionLL.setVisibility(View.VISIBLE);
                    new PermissionDialog(this, Manifest.permission.READ_CONTACTS).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request 10000 asks for the contacts permission again under 10004; if it is
        // granted then, the loader's onDataReady call moves pendingTasks from -1 to 0 and the list
        // appears.
        if (requestCode == 10000) {
            needPermissions(10004, Manifest.permission.READ_CONTACTS);
        }
    }

    private void initViews() {
        groupId = getIntent().getIntExtra("groupId", 0);
        contacts = new ArrayList<>();
        keys = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        // The "user_behavior" preferences hold the flags this screen reads and writes.
        prefs = getSharedPreferences("user_behavior", MODE_PRIVATE);
        importDialog = new LoadingDialog(this);
        existingMembers = new ArrayList<>();
        contactRecycler.setLayoutManager(layoutManager);
        keySlider.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                // Maps the slider's index in keys to the position of that letter's header row; -1
                // means no header was found and nothing scrolls.
                int pos = findKeyPosition(position);
                if (pos != -1) {
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                }
            }
        });
        // Records that this screen has been opened; nothing here reads the flag back.
        prefs.edit().putBoolean("guestImportFromContactEntered", true).apply();
    }

    private void showFirstUseDialog() {
        // haveAddMember is written as soon as the intro dialog is shown, so the dialog appears
        // only on the first visit, whichever button is chosen, and later visits load at once;
        // cancelling closes the screen without loading.
        if (prefs.getBoolean("haveAddMember", false)) {
            startLoading();
        }
        else {
            new MessageDialog.Builder(this).setMessage("小助手能帮你将通讯录中的亲朋好友一键导入至宾客名单。").setPositiveButton("试一下", new DialogInterface.OnClickListener() {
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
            prefs.edit().putBoolean("haveAddMember", true).apply();
        }
    }

    // Counts up from -2; the list is shown once both the contacts and the existing members are loaded
    private int pendingTasks;

    private void startLoading() {
        // Reset each time loading starts, so that two onDataReady calls, one per source, bring it
        // to 0.
        pendingTasks = -2;
        showLoadingPB();
        requestContactPermission();
        loadExistingMembers();
    }

    private void requestContactPermission() {
        needPermissions(10004, Manifest.permission.READ_CONTACTS);
    }

    private void loadExistingMembers() {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("guestGroupId", 0);
        params.put("guestTableId", 0);
        params.put("status", "");
        // Asks for all members of the group, passing 0 for guest group and table and an empty
        // status; on error onDataReady is still called, so the list appears without
        // already-imported marks.
        ApiClient.get("/tool/guest/member", params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class, false) {
            @Override
            public void onListSuccess(List<MiniToolGuestMember> result) {
                existingMembers.clear();
                if (result != null) {
                    existingMembers.addAll(result);
                }
                onDataReady();
            }

            @Override
            public void onError() {
                onDataReady();
            }
        });
    }

    private synchronized void onDataReady() {
        // Called from the contact thread and from the network callback, so the method is
        // synchronized. Work below runs only once both calls have arrived.
        pendingTasks++;
        // Example: the member reply moves -2 to -1 and nothing happens; the loader's call moves it
        // to 0, marks imported contacts on the calling thread and builds the adapter on the UI
        // thread. Any later call rebuilds it again.
        if (pendingTasks >= 0) {
            markAlreadyImported();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is attached only here, after the loader thread has finished
                    // filling and sorting contacts.
                    contactRecycler.setAdapter(new ContactAdapter());
                    keySlider.setItems(keys.toArray(new String[keys.size()]));
                    hideLoadingPB();
                    // An empty list shows the empty text; otherwise the no-permission layout is
                    // hidden, which matters when permission is granted on a later attempt.
                    if (contacts.isEmpty()) {
                        emptyTV.setVisibility(View.VISIBLE);
                    }
                    else {
                        noPermissionLL.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // 把手机联系人添加到集合中
    private class ContactLoader extends Thread {

        @Override
        public void run() {
            ContentResolver resolver = getContentResolver();
            // Rows are read by index in this projection's order: 0 is the display name and 1 the
            // number.
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            };

            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    String number = phoneCursor.getString(1);
                    String name = phoneCursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        addContact(name, number);
                        LogUtil.debug("sms phone", phoneCursor.getPosition() + 1 + "/" + phoneCursor.getCount());
                    }
                }
                phoneCursor.close();
            }

            // Contacts stored on the SIM are read with the same projection and merged by name into
            // the same list; a null cursor skips this source.
            Cursor simCursor = resolver.query(Uri.parse("content://icc/adn"), projection, null, null, null);
            if (simCursor != null) {
                while (simCursor.moveToNext()) {
                    String number = simCursor.getString(1);
                    String name = simCursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        addContact(name, number);
                        LogUtil.debug("sms sim", simCursor.getPosition() + 1 + "/" + simCursor.getCount());
                    }
                }
                simCursor.close();
            }

            // Sorting through compareByKey places each header before the contacts that share its
            // first letter; keys is sorted alphabetically to match the slider.
            Collections.sort(contacts);
            Collections.sort(keys);
            onDataReady();
        }
    }

    private void addContact(String name, String phone) {
        // Entries with the same display name are merged: the number joins that entry's phones and
        // no new row or header is made. The scan also passes header entries, whose name is null.
        for (ContactEntry contactEntry : contacts) {
            if (name.equals(contactEntry.name)) {
                contactEntry.phones.add(phone);
                return;
            }
        }
        // The key is the name's pinyin in upper case; if getPinyin returns zhangsan the key is
        // ZHANGSAN, and if Z is new a header entry with key Z and no phones is added.
        String key = PinyinUtil.getPinyin(name).toUpperCase();
        contacts.add(new ContactEntry(name, key, phone));
        // A name whose pinyin key is empty gets no header and sorts before every header.
        if (!TextUtils.isEmpty(key)) {
            String firstKey = String.valueOf(key.charAt(0));
            if (!keys.contains(firstKey)) {
                keys.add(firstKey);
                contacts.add(new ContactEntry(null, firstKey));
            }
        }
    }

    private void importSelected() {
        importDialog.show();
        List<MiniToolGuestMember> members = new ArrayList<>();
        for (ContactEntry contactEntry : selectedContacts) {
            MiniToolGuestMember member = new MiniToolGuestMember();
            // A contact with no name would fall back to the string form of its phone list; entries
            // built by addContact always have a non-empty name.
            member.setName(!TextUtils.isEmpty(contactEntry.name) ? contactEntry.name : (""+contactEntry.phones));
            // Several numbers are joined with a slash, so 138 and 139 become 138/139;
            // markAlreadyImported splits existing mobiles on the same separator.
            member.setMobile(TextUtils.join("/", contactEntry.phones));
            if (getIntent().hasExtra("tableId")) {
                member.setGuestTableId(getIntent().getIntExtra("tableId", 0));
            }
            members.add(member);
        }
        Map<String, Object> memberMap = new HashMap<>();
        memberMap.put("members", members);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.post("/tool/guest/member/import", memberMap, params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onListSuccess(List<MiniToolGuestMember> result) {
                // A null list is treated as failure: the dialog closes and the screen stays open
                // with the selection kept.
                if (result != null) {
                    importDialog.dismiss();
                    ToastUtil.show(ToolGuestAddMemberFromContactsActivity.this, "导入宾客成功");
                    Intent data = new Intent();
                    // The callback's list is cast to ArrayList so it can be put as a Serializable
                    // extra.
                    data.putExtra("memberList", (ArrayList<MiniToolGuestMember>) result);
                    setResult(RESULT_OK, data);
                    // Besides the caller's onActivityResult, EventBus subscribers also receive the
                    // new members.
                    EventBus.getDefault().post(new EventImportGuestFromContact(result));
                    finish();
                }
                else {
                    onError();
                }
            }

            @Override
            public void onError() {
                importDialog.dismiss();
            }
        });
    }

    /**
     * A contact counts as already imported when any of its numbers matches any part of an existing
     * member's slash-separated mobile. Example: a member mobile of 138/139 yields the set {138,
     * 139}, so a contact holding 139 is marked. Header rows have no phones and stay false.
     */
    private void markAlreadyImported() {
        Set<String> existingPhones = new HashSet<>();
        for (MiniToolGuestMember member : existingMembers) {
            if (!TextUtils.isEmpty(member.getMobile())) {
                Collections.addAll(existingPhones, member.getMobile().split("/"));
            }
        }
        for (ContactEntry contact : contacts) {
            contact.alreadyImported = false;
            for (String phone : contact.phones) {
                if (existingPhones.contains(phone)) {
                    contact.alreadyImported = true;
                    break;
                }
            }
        }
    }


    private int findKeyPosition(int index) {
        String key = keys.get(index);
        for (int i = 0; i < contacts.size(); i++) {
            ContactEntry entry = contacts.get(i);
            // Headers are the only entries with a null name, so a contact whose key is the same
            // single letter is passed over.
            if (entry.key.equals(key) && entry.name == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One list row: either a contact (name, pinyin key, phones) or a letter header (name null, key
     * one letter, no phones); alreadyImported drives the tag shown on contact rows.
     */
    private class ContactEntry implements Serializable, Comparable {
        String name;
        String key;
        ArrayList<String> phones = new ArrayList<>();
        boolean alreadyImported;

        @Override
        public int compareTo(Object another) {
            return compareByKey((ContactEntry) another);
        }

        public int compareByKey(ContactEntry other) {
            int result;
            // Two contacts, or two headers, compare by full key. A contact against a header
            // compares first letters only, and on a tie the header sorts first: header Z against
            // contact ZHANG gives -1 for the header. A contact with an empty key compares as the
            // empty string, so it sorts before every header, including A.
            if (name != null && other.name != null || name == null && other.name == null) {
                result = key.compareTo(other.key);
            }
            else {
                String firstKey = key.isEmpty() ? key : String.valueOf(key.charAt(0));
                String otherKey = other.key.isEmpty() ? other.key : String.valueOf(other.key.charAt(0));
                if (firstKey.equals(otherKey)) {
                    if (name == null) {
                        result = -1;
                    }
                    else {
                        result = 1;
                    }
                }
                else {
                    result = firstKey.compareTo(otherKey);
                }
            }
            return result;
        }

        ContactEntry(String name, String key, String... phones) {
            this.name = name;
            this.key = key;
            // Headers are built with no phones, so their list stays empty.
            Collections.addAll(this.phones, phones);
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        private final int TYPE_CONTACT = 0;
        private final int TYPE_KEY = 1;

        /**
         * Row type follows from name: null marks a header.
         */
        @Override
        public int getItemViewType(int position) {
            ContactEntry entry = contacts.get(position);
            if (entry.name == null) {
                return TYPE_KEY;
            }
            return TYPE_CONTACT;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder;
            switch (viewType) {
                case TYPE_CONTACT:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_tool_guest_add_member_by_book_contact, parent, false), viewType);
                    break;
                case TYPE_KEY:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_tool_guest_add_member_by_book_contact_key, parent, false), viewType);
                    break;
                default:
                    holder = null;
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final AdapterViewHolder holder, int position) {
            final ContactEntry entry = contacts.get(position);
            switch (holder.viewType) {
                case TYPE_CONTACT:
                    holder.setText(R.id.tv_name, entry.name);
                    // Selection is read again from selectedContacts on each bind, so recycled
                    // views show the right check mark.
                    holder.getView(R.id.iv_select).setSelected(selectedContacts.contains(entry));
                    holder.getView(R.id.tv_import).setVisibility(entry.alreadyImported ? View.VISIBLE : View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the entry in or out of selectedContacts and the check view,
                            // then invalidates the menu so the import item's enabled state follows
                            // the selection.
                            if (selectedContacts.contains(entry)) {
                                selectedContacts.remove(entry);
                                holder.getView(R.id.iv_select).setSelected(false);
                                supportInvalidateOptionsMenu();
                            }
                            else {
                                selectedContacts.add(entry);
                                holder.getView(R.id.iv_select).setSelected(true);
                                supportInvalidateOptionsMenu();
                            }
                        }
                    });
                    break;
                case TYPE_KEY:
                    holder.setText(R.id.tv_key, entry.key);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }
}
