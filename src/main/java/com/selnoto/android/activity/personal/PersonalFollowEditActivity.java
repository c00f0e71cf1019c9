/*
 * Shows a list of followed items of one kind (selected by the "followType" intent extra) and lets
 * the user delete any selection in bulk. setupContent reads the kind and the serialized list from
 * the intent and picks a layout manager and adapter; initViews then attaches that adapter and
 * registers this activity for selection changes, which show or hide the delete button. Pressing
 * delete routes the adapter's selection by kind to a method that fills one MiniFollowDeleteForm
 * and posts it to "/follow/deleteMulti". Each successful round adds the items to deletedItems,
 * which finish() returns to the caller with followType as the result code.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FollowListAdapter;
import com.selnoto.android.component.HotelFollowAdapter;
import com.selnoto.android.component.ServiceFollowAdapter;
import com.selnoto.android.component.WorksFollowAdapter;
import com.selnoto.android.model.MerchantFollow;
import com.selnoto.android.model.WorksFollow;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniFollowDeleteForm;
import com.selnoto.common.mini.domain.MiniMallFollow;

import java.util.ArrayList;
import java.util.List;

public class PersonalFollowEditActivity extends BaseActivity implements FollowListAdapter.FollowSelectListener {

    private RecyclerView contentList;
    private FollowListAdapter followAdapter;
    /**
     * Raw list taken from the "data" extra and handed to the adapter; its element type depends on
     * followType.
     */
    private ArrayList followData;
    private TextView finishView;
    private TextView deleteView;
    /**
     * Kind of follow, 1, 2 or 3, or -1 when the extra is absent; it chooses adapter, layout and
     * delete method, and is also the result code.
     */
    private int followType;
    /**
     * Accumulates every item deleted successfully during this screen's lifetime, across several
     * delete rounds, for the result intent.
     */
    private ArrayList deletedItems;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_follow_edit);
        // Must run before initViews, which uses contentList and followAdapter assigned here; with
        // a followType outside 1 to 3 no adapter is created.
        setupContent();
        initViews();
    }

    private void setupContent() {
        followType = getIntent().getIntExtra("followType", -1);
        contentList = $(R.id.personal_follow_edit_content_list);

        deletedItems = new ArrayList();

        // 1: service follows, 2: merchant follows, 3: works follows
        switch (followType){
            case 1:
                followData = (ArrayList) getIntent().getSerializableExtra("data");
                contentList.setLayoutManager(new LinearLayoutManager(this));
                // The trailing 2 is passed the same way to all three adapters.
                followAdapter = new HotelFollowAdapter(this, followData, 2);
                break;
            case 2:
                followData = (ArrayList) getIntent().getSerializableExtra("data");
                contentList.setPadding(0, 0, 0, 0);
                contentList.setLayoutManager(new LinearLayoutManager(this));
                followAdapter = new ServiceFollowAdapter(this, followData, 2);
                break;
            case 3:
                followData = (ArrayList) getIntent().getSerializableExtra("data");
                // Works are laid out two per row, the other kinds one per row.
                contentList.setLayoutManager(new GridLayoutManager(this, 2));
                followAdapter = new WorksFollowAdapter(this, followData, 2);
                break;
        }
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        finishView = $(R.id.personal_follow_edit_finish);
        deleteView = $(R.id.personal_follow_edit_delete);
        contentList.addItemDecoration(new ItemDecoration(this).spacing(10).leftSpacing(0).rightSpacing(0));
        contentList.setAdapter(followAdapter);
        followAdapter.setFollowSelectListener(this);
    }

    /**
     * Finish closes the screen with the result; delete does nothing when the selection is empty,
     * so an all-empty form is never posted.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.personal_follow_edit_finish:
                finish();
                break;
            case R.id.personal_follow_edit_delete:
                if (followAdapter.getSelectedItems().size() > 0){
                    deleteSelected();
                }
                break;
        }
    }

    @Override
    public void onFollowListChanged(List followList) {
        if (followList.size() > 0){
            if (deleteView.getVisibility() == View.INVISIBLE){
                deleteView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deleteView.getVisibility() == View.VISIBLE){
                deleteView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("deletedItems", deletedItems);
        setResult(followType, result);
        super.finish();
    }

    private void deleteSelected(){
        // The loading dialog stays up until onDeleteSucceeded or onDeleteFailed dismisses it.
        loadingDialog.show();

        // The selection is passed on unchanged; each delete method treats it as the element type
        // of its own kind.
        List deleteList = followAdapter.getSelectedItems();
        switch (followType){
            case 1:
                deleteServiceFollows(deleteList);
                break;
            case 2:
                deleteMerchantFollows(deleteList);
                break;
            case 3:
                deleteWorksFollows(deleteList);
                break;
        }
    }

    /**
     * Sends each selected item's targetId as a service id. For three selections with target ids 5,
     * 9 and 12 the form carries serviceIds [5, 9, 12] and an empty array for every other id kind,
     * so the form is complete whichever kind is deleted.
     */
    private void deleteServiceFollows(List<MiniMallFollow> followList){
        int[] serviceIds = new int[followList.size()];
        for (int i=0; i<followList.size(); i++){
            serviceIds[i] = followList.get(i).getTargetId();
        }
        MiniFollowDeleteForm form = new MiniFollowDeleteForm();
        form.setServiceIds(serviceIds);
        form.setWorkIds(new int[0]);
        form.setHotelIds(new int[0]);
        form.setPhotoWorksIds(new int[0]);
        form.setMerchantIds(new int[0]);
        form.setPhotoTeamIds(new int[0]);

        loadingDialog.show();
        ApiClient.post("/follow/deleteMulti", form, null, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean response) {
                // A false response is handled like a network failure, so the selection stays and
                // the user can retry.
                if (response == true){
                    onDeleteSucceeded(followList);
                } else {
                    onDeleteFailed();
                }
            }

            @Override
            public void onFailure() {
                onDeleteFailed();
            }
        });
    }

    /**
     * Splits the selection by the follow's type into hotel, photo team and mall ids. For
     * selections hotel 3, mall 7 and hotel 4 this gives hotelIds [3, 4], merchantIds [7] and an
     * empty photoTeamIds. A follow whose type matches none of the three cases adds no id.
     */
    private void deleteMerchantFollows(List<MerchantFollow> followList){
        List<Integer> hotelIds = new ArrayList<Integer>();
        List<Integer> photoTeamIds = new ArrayList<Integer>();
        List<Integer> merchantIds = new ArrayList<Integer>();
        for (MerchantFollow follow: followList){
            switch (follow.getFollowType()){
                case hotel:
                    hotelIds.add(follow.getMerchantId());
                    break;
                case photoTeam:
                    photoTeamIds.add(follow.getMerchantId());
                    break;
                case mall:
                    merchantIds.add(follow.getMerchantId());
                    break;
            }
        }
        // The form takes int arrays, so each boxed list is unboxed into an array of the same size.
        int[] hotelIdArray = new int[hotelIds.size()];
        int[] photoTeamIdArray = new int[photoTeamIds.size()];
        int[] merchantIdArray = new int[merchantIds.size()];

        for (int i=0; i<hotelIds.size(); i++){
            hotelIdArray[i] = hotelIds.get(i);
        }
        for (int i=0; i<photoTeamIds.size(); i++){
            photoTeamIdArray[i] = photoTeamIds.get(i);
        }
        for (int i=0; i<merchantIds.size(); i++){
            merchantIdArray[i] = merchantIds.get(i);
        }

        MiniFollowDeleteForm form = new MiniFollowDeleteForm();
        form.setHotelIds(hotelIdArray);
        form.setPhotoTeamIds(photoTeamIdArray);
        form.setMerchantIds(merchantIdArray);
        form.setPhotoWorksIds(new int[0]);
        form.setWorkIds(new int[0]);
        form.setServiceIds(new int[0]);

        ApiClient.post("/follow/deleteMulti", form, null, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean response) {
                if (response == true){
                    onDeleteSucceeded(followList);
                } else {
                    onDeleteFailed();
                }
            }

            @Override
            public void onFailure() {
                onDeleteFailed();
            }
        });
    }

    /**
     * mallWorks items go to workIds and photoTeamWorks items to photoWorksIds. The other four id
     * arrays are sent empty.
     */
    private void deleteWorksFollows(List<WorksFollow> followList){
        List<Integer> photoWorksIds = new ArrayList<Integer>();
        List<Integer> workIds = new ArrayList<Integer>();
        for (WorksFollow follow: followList){
            switch (follow.getFollowType()){
                case mallWorks:
                    workIds.add(follow.getWorksId());
                    break;
                case photoTeamWorks:
                    photoWorksIds.add(follow.getWorksId());
                    break;
            }
        }
        int[] photoWorksIdArray = new int[photoWorksIds.size()];
        int[] workIdArray = new int[workIds.size()];

        for (int i=0; i<photoWorksIds.size(); i++){
            photoWorksIdArray[i] = photoWorksIds.get(i);
        }
        for (int i=0; i<workIds.size(); i++){
            workIdArray[i] = workIds.get(i);
        }

        MiniFollowDeleteForm form = new MiniFollowDeleteForm();
        form.setPhotoWorksIds(photoWorksIdArray);
        form.setWorkIds(workIdArray);
        form.setServiceIds(new int[0]);
        form.setPhotoTeamIds(new int[0]);
        form.setMerchantIds(new int[0]);
        form.setHotelIds(new int[0]);

        ApiClient.post("/follow/deleteMulti", form, null, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean response) {
                if (response == true){
                    onDeleteSucceeded(followList);
                } else {
                    onDeleteFailed();
                }
            }

            @Override
            public void onFailure() {
                onDeleteFailed();
            }
        });
    }

    /**
     * Dismisses the dialog and leaves the adapter and deletedItems untouched.
     */
    private void onDeleteFailed(){
        loadingDialog.dismiss();
        ToastUtil.show(this, "删除失败");
    }

    /**
     * Receives the same list that was sent to the server. It is recorded in deletedItems first so
     * finish() can report it, then the adapter drops the selected rows.
     */
    private void onDeleteSucceeded(List followList){
        loadingDialog.dismiss();
        deletedItems.addAll(followList);
        followAdapter.removeSelectedItems();
        ToastUtil.show(this, "删除成功");
    }
}
