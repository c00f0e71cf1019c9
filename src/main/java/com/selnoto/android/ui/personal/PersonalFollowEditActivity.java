/*
 * Lets the user select followed items of one kind (mall services, merchants or works) and unfollow
 * them in bulk through one server endpoint, then returns the removed items to the calling screen.
 * onCreate reads the follow kind and the item list from the launching Intent, builds the matching
 * selectable adapter and layout, and registers the activity as the selection listener. A delete
 * click sends the adapter's current selection to a kind-specific method, which sorts ids into a
 * MiniFollowDeleteForm and posts it. A true reply removes the items from the adapter and adds them
 * to deletedItems, which finish() hands back as the activity result.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.MallServiceFollowAdapter;
import com.selnoto.android.component.MerchantFollowAdapter;
import com.selnoto.android.component.SelectableListAdapter;
import com.selnoto.android.component.WorksFollowAdapter;
import com.selnoto.android.model.MerchantFollow;
import com.selnoto.android.model.WorksFollow;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniFollowDeleteForm;
import com.selnoto.common.mini.domain.MiniMallFollow;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class PersonalFollowEditActivity extends BaseActivity implements SelectableListAdapter.SelectionListener {

    /**
     * The adapter is attached in setupViews, so setupList must run first to create it.
     */
    private RecyclerView contentList;
    private SelectableListAdapter adapter;
    private TextView finishButton, deleteButton;
    private LoadingDialog loadingDialog;

    /**
     * Read from the "followType" extra, defaulting to -1. It selects the adapter and layout, the
     * delete routine, and the result code that finish() sets.
     */
    private int followType;
    /**
     * Raw list taken from the "data" extra and passed straight to the adapter, which shows it and
     * removes entries from it.
     */
    private ArrayList data;
    /**
     * Collects every item deleted while the screen is open, across repeated deletes, so the caller
     * can drop them from its own list.
     */
    private ArrayList deletedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_follow_edit);
        setupList();
        setupViews();
    }

    private void setupList() {
        // Only the three PersonalFollowActivity kinds are handled. Any other value leaves data and
        // adapter unset.
        followType = getIntent().getIntExtra("followType", -1);
        contentList = (RecyclerView) findView(R.id.personal_follow_edit_content_list);
        deletedItems = new ArrayList();

        // 1: mall services, 2: merchants, 3: works
        switch (followType) {
            case PersonalFollowActivity.FOLLOW_TYPE_SERVICE:
                data = (ArrayList) getIntent().getSerializableExtra("data");
                contentList.setLayoutManager(new LinearLayoutManager(this));
                adapter = new MallServiceFollowAdapter(this, data, 2);
                break;
            case PersonalFollowActivity.FOLLOW_TYPE_MERCHANT:
                data = (ArrayList) getIntent().getSerializableExtra("data");
                // Only the merchant list clears the RecyclerView padding. The other kinds keep the
                // padding from the layout.
                contentList.setPadding(0, 0, 0, 0);
                contentList.setLayoutManager(new LinearLayoutManager(this));
                adapter = new MerchantFollowAdapter(this, data, 2);
                break;
            case PersonalFollowActivity.FOLLOW_TYPE_WORKS:
                data = (ArrayList) getIntent().getSerializableExtra("data");
                // Works are shown as a two-column grid. Services and merchants use a vertical
                // list.
                contentList.setLayoutManager(new GridLayoutManager(this, 2));
                adapter = new WorksFollowAdapter(this, data, 2);
                break;
        }
    }

    private void setupViews() {
        loadingDialog = new LoadingDialog(this);
        finishButton = (TextView) findView(R.id.personal_follow_edit_finish);
        deleteButton = (TextView) findView(R.id.personal_follow_edit_delete);
        // Spacing comes only from this decoration: 10 set through the chain setter, with the
        // middle and last spacing set to 0.
        contentList.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10).setMiddleSpacing(0).setLastSpacing(0));
        contentList.setAdapter(adapter);
        // Every selection change is reported back through onSelectionChanged, which shows or hides
        // the delete button.
        adapter.setSelectionListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_follow_edit_finish:
                finish();
                break;
            case R.id.personal_follow_edit_delete:
                // A click with nothing selected is ignored, so the server never receives a form
                // with all id arrays empty.
                if (adapter.getSelectedItems().size() > 0) {
                    deleteSelected();
                }
                break;
        }
    }

    @Override
    public void onSelectionChanged(List selectedItems) {
        // The delete button is VISIBLE while at least one item is selected and INVISIBLE
        // otherwise. INVISIBLE keeps its space in the layout.
        if (selectedItems.size() > 0) {
            if (deleteButton.getVisibility() == View.INVISIBLE) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("deletedItems", deletedItems);
        // followType is used as the result code instead of a success flag, so the caller can tell
        // which list the deletions belong to. deletedItems may be empty.
        setResult(followType, intent);
        super.finish();
    }

    private void deleteSelected() {
        // The dialog stays up until one of the HTTP callbacks calls onDeleteSucceeded or
        // onDeleteFailed.
        loadingDialog.show();
        List list = adapter.getSelectedItems();
        switch (followType) {
            case PersonalFollowActivity.FOLLOW_TYPE_SERVICE:
                deleteServiceFollows(list);
                break;
            case PersonalFollowActivity.FOLLOW_TYPE_MERCHANT:
                deleteMerchantFollows(list);
                break;
            case PersonalFollowActivity.FOLLOW_TYPE_WORKS:
                deleteWorksFollows(list);
                break;
        }
    }

    /**
     * Each selected MiniMallFollow contributes its target id. For example, targets 4 and 7 give
     * serviceIds {4, 7}, and every other id array is sent empty.
     */
    private void deleteServiceFollows(final List<MiniMallFollow> list) {
        int[] serviceIds = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            serviceIds[i] = list.get(i).getTargetId();
        }
        MiniFollowDeleteForm form = new MiniFollowDeleteForm();
        form.setServiceIds(serviceIds);
        form.setWorkIds(new int[0]);
        form.setHotelIds(new int[0]);
        form.setPhotoWorksIds(new int[0]);
        form.setMerchantIds(new int[0]);
        form.setPhotoTeamIds(new int[0]);
        // The dialog is already showing from deleteSelected, so this call shows it a second time.
        loadingDialog.show();
        // All three delete routines post to the same endpoint with the same callback logic. A
        // transport failure and a false reply are both reported as a failed delete.
        HttpClient.getInstance().post(ApiUrls.followDeleteMultiUrl, form, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onDeleteFailed();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    // The list passed in is final so that this anonymous callback can hand the
                    // same selected items to onDeleteSucceeded.
                    onDeleteSucceeded(list);
                } else {
                    onDeleteFailed();
                }
            }
        });
    }

    private void deleteMerchantFollows(final List<MerchantFollow> list) {
        List<Integer> hotelIdList = new ArrayList<>();
        List<Integer> mallIdList = new ArrayList<>();
        List<Integer> photoTeamIdList = new ArrayList<>();
        // Merchant follows are split by their follow type. For example, selecting hotel 5, mall 8
        // and hotel 9 gives hotelIds {5, 9}, merchantIds {8} and empty photoTeamIds. Types other
        // than these three are not sent.
        for (MerchantFollow merchantFollow : list) {
            switch (merchantFollow.getFollowType()) {
                case hotel:
                    hotelIdList.add(merchantFollow.getMerchantId());
                    break;
                case mall:
                    mallIdList.add(merchantFollow.getMerchantId());
                    break;
                case photoTeam:
                    photoTeamIdList.add(merchantFollow.getMerchantId());
                    break;
            }
        }
        // The form takes int arrays, so each boxed list is copied into an array of the same
        // length.
        int[] hotelIds = new int[hotelIdList.size()];
        int[] mallIds = new int[mallIdList.size()];
        int[] photoTeamIds = new int[photoTeamIdList.size()];
        for (int i = 0; i < hotelIdList.size(); i++) {
            hotelIds[i] = hotelIdList.get(i);
        }
        for (int i = 0; i < photoTeamIdList.size(); i++) {
            photoTeamIds[i] = photoTeamIdList.get(i);
        }
        for (int i = 0; i < mallIdList.size(); i++) {
            mallIds[i] = mallIdList.get(i);
        }

        MiniFollowDeleteForm form = new MiniFollowDeleteForm();
        form.setHotelIds(hotelIds);
        form.setPhotoTeamIds(photoTeamIds);
        // Mall merchant ids go into the merchantIds field, which has no separate mall setter.
        form.setMerchantIds(mallIds);
        form.setPhotoWorksIds(new int[0]);
        form.setWorkIds(new int[0]);
        form.setServiceIds(new int[0]);

        HttpClient.getInstance().post(ApiUrls.followDeleteMultiUrl, form, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onDeleteFailed();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    onDeleteSucceeded(list);
                } else {
                    onDeleteFailed();
                }
            }
        });
    }

    private void deleteWorksFollows(final List<WorksFollow> list) {
        List<Integer> workIdList = new ArrayList<>();
        List<Integer> photoWorkIdList = new ArrayList<>();
        // Mall works go to workIds and photo-team works go to photoWorksIds. Any other type is not
        // sent.
        for (WorksFollow worksFollow : list) {
            switch (worksFollow.getFollowType()) {
                case mallWorks:
                    workIdList.add(worksFollow.getWorksId());
                    break;
                case photoTeamWorks:
                    photoWorkIdList.add(worksFollow.getWorksId());
                    break;
            }
        }
        int[] photoWorkIds = new int[photoWorkIdList.size()];
        int[] workIds = new int[workIdList.size()];
        for (int i = 0; i < photoWorkIdList.size(); i++) {
            photoWorkIds[i] = photoWorkIdList.get(i);
        }
        for (int i = 0; i < workIdList.size(); i++) {
            workIds[i] = workIdList.get(i);
        }

        // Fields unrelated to works are still set to empty arrays, so every field of the form is
        // filled before the post.
        MiniFollowDeleteForm form = new MiniFollowDeleteForm();
        form.setPhotoWorksIds(photoWorkIds);
        form.setWorkIds(workIds);
        form.setServiceIds(new int[0]);
        form.setPhotoTeamIds(new int[0]);
        form.setMerchantIds(new int[0]);
        form.setHotelIds(new int[0]);

        HttpClient.getInstance().post(ApiUrls.followDeleteMultiUrl, form, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onDeleteFailed();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    onDeleteSucceeded(list);
                } else {
                    onDeleteFailed();
                }
            }
        });
    }

    /**
     * The selection and the list are left unchanged, so the user can try the delete again.
     */
    private void onDeleteFailed() {
        loadingDialog.dismiss();
        CustomToast.show(this, "删除失败");
    }

    private void onDeleteSucceeded(List list) {
        loadingDialog.dismiss();
        // The items are recorded in deletedItems before the adapter is asked to remove its
        // selected entries.
        deletedItems.addAll(list);
        // The adapter removes the selected entries from its own data.
        adapter.deleteSelectedItems();
        CustomToast.show(this, "删除成功");
    }
}
