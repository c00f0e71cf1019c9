/*
 * Shows the wedding-item packages of one wedding package for an order, lets the user open each
 * item that needs photos, and advances the order's select step once no item still needs matching.
 * onCreate reads the two ids and sets up the list. loadPackages then fetches the packages,
 * sortPackages folds series capacities together and moves matchable items to the front, and the
 * adapter picks one of three row layouts per item. Tapping a normal row stores selectedPosition
 * and opens MatchPhotoOverviewActivity for a result, which onActivityResult writes back into that
 * slot. The next-step button checks every package with needsPhotoMatch before calling
 * SelectStepStore.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 选配照片页面->选中的婚件页面
 */

public class ChosenWeddingItemActivity extends BaseActivity3{

    /**
     * Read in initViews with -1 when the extra is absent; passed to event tracking, the match
     * screen and SelectStepStore.
     */
    private int orderId;
    /**
     * Only used as the request parameter of loadPackages; -1 when the extra is absent.
     */
    private int weddingPackageId;

    private RecyclerView recyclerView;
    private TextView nextStepText;
    private CircleProgressBar progressBar;

    /**
     * Backing list of the adapter; the same instance is cleared and refilled rather than replaced,
     * so the adapter keeps reading current data.
     */
    private List<MiniPhotoWeddingItemPackage> weddingItemPackages;
    /**
     * Index of the last tapped normal row, set before the match screen opens so its result can be
     * written back into the same slot.
     */
    private int selectedPosition;

    /**
     * Request code given to MatchPhotoOverviewActivity and checked in onActivityResult.
     */
    private final int matchRequestCode = 1;

    /**
     * Puts both ids as int extras under the keys initViews reads back, and starts with
     * startActivity, so this screen returns no result to the caller.
     */
    public static void start(Activity activity,int weddingPackageId,int orderId){
        Intent intent = new Intent(activity,ChosenWeddingItemActivity.class);

        intent.putExtra("weddingPackageId",weddingPackageId);
        intent.putExtra("orderId",orderId);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_wedding_item);

        // Must run before loadPackages, because the request callback uses the list, progress bar
        // and adapter that initViews creates.
        initViews();

        loadPackages();
    }

    private void initViews(){
        weddingPackageId = getIntent().getIntExtra("weddingPackageId",-1);
        orderId = getIntent().getIntExtra("orderId",-1);

        // Created before the adapter is set, since getItemCount reads its size.
        weddingItemPackages = new ArrayList<>();

        recyclerView = $(R.id.rv_wedding_items);
        nextStepText = $(R.id.tv_next_step);
        progressBar = $(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDecoration(this).withSpacing(10));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with an empty list; rows appear when onSuccess notifies it.
        recyclerView.setAdapter(new WeddingItemAdapter());
    }

    private void loadPackages(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("weddingPackageId",weddingPackageId);

        // onFinish does nothing and the progress bar is hidden only in onSuccess, so after a
        // failed request the bar stays visible and the next-step button keeps ignoring taps.
        ApiClient.request("/photoWeddingItemPackage/listWeddingItem", requestParams, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingItemPackage> list) {
                // Replaces the contents in place, in sorted order.
                weddingItemPackages.clear();
                weddingItemPackages.addAll(sortPackages(list));

                // Hiding the bar is what lets the next-step button work.
                progressBar.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    //系列婚件的容量取其子婚件之和；需要选配照片的婚件排在前面
    private List<MiniPhotoWeddingItemPackage> sortPackages(List<MiniPhotoWeddingItemPackage> packages){
        // Stable two-bucket partition: each bucket keeps the server order and the matchable bucket
        // goes first. Example: [A with all counts 0, B with containCount 5] becomes [B, A]. Series
        // items are changed in place as a side effect.
        List<MiniPhotoWeddingItemPackage> matchesPackages = new ArrayList<>();
        List<MiniPhotoWeddingItemPackage> notMatchesPackages = new ArrayList<>();

        for(MiniPhotoWeddingItemPackage weddingItemPackage:packages){
            // A series item's min and max are replaced by sums over its sub-items. An album
            // sub-item adds its own min or max plus its containCount; any other sub-item adds
            // containCount to both. Example: an album with min 10, max 20, contain 4 plus a
            // sub-item with contain 1 gives min 15, max 25.
            if(weddingItemPackage.getPhotoWeddingItem().getType()==MiniPhotoWeddingItem.WeddingItemType.series){
                int minCount = 0;
                int maxCount = 0;

                List<MiniPhotoWeddingItemPackage> seriesPackages = weddingItemPackage.getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages();

                for(MiniPhotoWeddingItemPackage subPackage:seriesPackages){
                    if(subPackage.getPhotoWeddingItem().getType()==MiniPhotoWeddingItem.WeddingItemType.album){
                        minCount += (subPackage.getPhotoWeddingItem().getMinContainCount()+subPackage.getPhotoWeddingItem().getContainCount());
                        maxCount += (subPackage.getPhotoWeddingItem().getMaxContainCount()+subPackage.getPhotoWeddingItem().getContainCount());
                    }else{
                        minCount += subPackage.getPhotoWeddingItem().getContainCount();
                        maxCount += subPackage.getPhotoWeddingItem().getContainCount();
                    }
                }

                // The sums are recomputed from the sub-items every time, so a reload gives the
                // same values. Because they are set on the shared item, the capacity text and
                // getItemViewType see the summed values.
                weddingItemPackage.getPhotoWeddingItem().setMinContainCount(minCount);
                weddingItemPackage.getPhotoWeddingItem().setMaxContainCount(maxCount);
            }

            MiniPhotoWeddingItem weddingItem = weddingItemPackage.getPhotoWeddingItem();
            // Same test getItemViewType uses to return typeNormal, so normal rows are listed
            // before after-fine-fix and no-capacity rows.
            if(!weddingItem.isAfterFineFixSelect() && (weddingItem.getContainCount() !=0|| weddingItem.getMinContainCount() !=0||weddingItem.getMaxContainCount()!=0)){
                matchesPackages.add(weddingItemPackage);
            }else{
                notMatchesPackages.add(weddingItemPackage);
            }
        }

        matchesPackages.addAll(notMatchesPackages);
        return matchesPackages;
    }

    /**
     * Items marked after-fine-fix never need matching. Albums are checked by isAlbumMatched, and a
     * series needs matching if any sub-package does. Any other item needs matching when it has
     * some capacity and its image count is not exactly containCount. Example: a containCount of 1
     * with 0 images gives true, and with 1 image gives false.
     */
    private boolean needsPhotoMatch(MiniPhotoWeddingItemPackage weddingItemPackage){
        boolean isNeed = false;
        if(!weddingItemPackage.getPhotoWeddingItem().isAfterFineFixSelect()){
            if(weddingItemPackage.getPhotoWeddingItem().getType()== MiniPhotoWeddingItem.WeddingItemType.album){
                isNeed = !isAlbumMatched(weddingItemPackage);

            }else if(weddingItemPackage.getPhotoWeddingItem().getType()== MiniPhotoWeddingItem.WeddingItemType.series){
                List<MiniPhotoWeddingItemPackage> seriesPackages = weddingItemPackage.getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages();
                for(MiniPhotoWeddingItemPackage seriesPackage:seriesPackages){
                    // Recurses into the sub-package's own type rules and stops at the first one
                    // that still needs photos.
                    if(needsPhotoMatch(seriesPackage)){
                        isNeed = true;
                        break;
                    }
                }
            }else{
                // Only the exact count passes; more images than containCount also counts as
                // unfinished.
                if((weddingItemPackage.getPhotoWeddingItem().getContainCount() !=0|| weddingItemPackage.getPhotoWeddingItem().getMinContainCount() !=0||weddingItemPackage.getPhotoWeddingItem().getMaxContainCount()!=0)
                        &&(weddingItemPackage.getPhotoWeddingItem().getContainCount()!= weddingItemPackage.getPhotoImages().size())){
                    isNeed =  true;
                }
            }
        }
        return isNeed;
    }

    /**
     * Images not flagged as album images fill the fixed slots and must equal containCount exactly.
     * The album images must number at least minContainCount, and maxContainCount is not checked
     * here. Example: contain 2, min 10 passes with 2 plain and 12 album images, but fails with 2
     * plain and 8 album, or with 3 plain.
     */
    private boolean isAlbumMatched(MiniPhotoWeddingItemPackage weddingItemPackage){
        int matchedCount = 0;

        for(MiniPhotoImage photoImage:weddingItemPackage.getPhotoImages()){
            if(!photoImage.isAlbumImage()){
                matchedCount++;
            }
        }

        if(weddingItemPackage.getPhotoWeddingItem().getContainCount()==matchedCount) {
            if ((weddingItemPackage.getPhotoImages().size()-matchedCount) >= weddingItemPackage.getPhotoWeddingItem().getMinContainCount()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave the list as it was.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case matchRequestCode:
                    // With an empty list there is no slot to replace, so the list is fetched
                    // again. Showing the bar also blocks the next-step button until the reload
                    // succeeds.
                    if(weddingItemPackages.isEmpty()) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        progressBar.setVisibility(View.VISIBLE);

                        loadPackages();
                    }else {
                        // Expects the returned intent to carry the updated package under
                        // "weddingItemPackage".
                        MiniPhotoWeddingItemPackage weddingItemPackage = (MiniPhotoWeddingItemPackage) data.getSerializableExtra("weddingItemPackage");

                        // Only that row is rebound, which recomputes its view type and finish mark
                        // from the returned package.
                        weddingItemPackages.set(selectedPosition, weddingItemPackage);
                        recyclerView.getAdapter().notifyItemChanged(selectedPosition);
                    }
                    break;
            }
        }
    }

    /**
     * Only tv_next_step is handled; other view ids fall through with no effect.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next_step:
                // While the list is still loading or failed to load, the step is not advanced.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Stops at the first package that still needs photos. A successfully loaded empty
                // list counts as complete.
                boolean isMatchesComplete = true;

                for(MiniPhotoWeddingItemPackage weddingItemPackage:weddingItemPackages){
                    if(needsPhotoMatch(weddingItemPackage)){
                        isMatchesComplete = false;
                        break;
                    }
                }

                if(isMatchesComplete){
                    // The step is advanced only when no package needs matching, and the screen
                    // then closes.
                    SelectStepStore.advanceStep(this,orderId, SelectStep.Match);
                    finish();
                }else{
                    ToastUtil.show(this,"您还有未选配完照片的婚件");
                }
                break;
        }
    }

    /**
     * Row type comes from getItemViewType, and each type has its own layout. Only typeNormal rows
     * show capacity and a finish mark and open the match screen; the other two rows only show a
     * toast.
     */
    private class WeddingItemAdapter extends RecyclerView.Adapter{
        private final int typeNormal=1;
        private final int typeAfterFineFix=2;
        private final int typeNeedNotMatch=3;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AdapterViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        /**
         * getItemViewType returns only these three values, so a holder is always created. The
         * viewType stored on the holder is what bindItem switches on.
         */
        public AdapterViewHolder createHolder(ViewGroup parent,int viewType){
            AdapterViewHolder holder = null;
            switch (viewType){
                case typeNormal:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_chosen_wedding_item_normal,parent,false),viewType);
                    break;
                case typeAfterFineFix:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_chosen_wedding_item_after_fine_fix,parent,false),viewType);
                    break;
                case typeNeedNotMatch:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_chosen_wedding_item_need_not_match,parent,false),viewType);
                    break;
            }

            return holder;
        }

        /**
         * Name, pattern plus size, and image are bound for every row type before the type-specific
         * part.
         */
        public void bindItem(AdapterViewHolder holder,final int position){
            final MiniPhotoWeddingItemPackage weddingItemPackage = weddingItemPackages.get(position);

            holder.getTextView(R.id.tv_item_name).setText(weddingItemPackage.getPhotoWeddingItemProduct().getName());
            holder.getTextView(R.id.tv_item_spec).setText(weddingItemPackage.getPhotoWeddingItemProduct().getPattern()+" "+weddingItemPackage.getPhotoWeddingItemProduct().getSize());
            holder.getImageView(R.id.iv_item).load(weddingItemPackage.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName());

            switch (holder.viewType){
                case typeNormal:
                    // An album shows its min and max plus containCount: min 10, max 20, contain 4
                    // gives "14~24", and equal min and max of 10 give "14". Series values were
                    // already summed in sortPackages and are shown as they are. Other items show
                    // containCount.
                    int containCount = weddingItemPackage.getPhotoWeddingItem().getContainCount();
                    int minContainCount = weddingItemPackage.getPhotoWeddingItem().getMinContainCount();
                    int maxContainCount = weddingItemPackage.getPhotoWeddingItem().getMaxContainCount();

                    TextView capacityText = holder.getTextView(R.id.tv_item_capacity);

                    holder.itemView.setBackgroundResource(R.drawable.bg_chosen_wedding_item);
                    // Recomputed on every bind, so notifyItemChanged after a match result updates
                    // the mark.
                    if(needsPhotoMatch(weddingItemPackage)){//未完成
                        holder.getView(R.id.iv_finish).setVisibility(View.GONE);
                    }else{//完成
                        holder.getView(R.id.iv_finish).setVisibility(View.VISIBLE);
                    }

                    if(weddingItemPackage.getPhotoWeddingItem().getType()== MiniPhotoWeddingItem.WeddingItemType.album){
                        if(minContainCount==maxContainCount) {
                            capacityText.setText("可容纳照片数 "+(minContainCount + containCount));
                        }else{
                            capacityText.setText(String.format("可容纳照片数 %1$d~%2$d",minContainCount+containCount,maxContainCount+containCount));
                        }
                    }else if(weddingItemPackage.getPhotoWeddingItem().getType()== MiniPhotoWeddingItem.WeddingItemType.series){
                        if(minContainCount==maxContainCount) {
                            capacityText.setText("可容纳照片数 "+minContainCount);
                        }else{
                            capacityText.setText(String.format("可容纳照片数 %1$d~%2$d",minContainCount,maxContainCount));
                        }
                    }else{
                        capacityText.setText("可容纳照片数 " + containCount);
                    }

                    // The listener keeps the position it was bound with; onActivityResult later
                    // uses it as the slot to replace.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = position;

                            EventTracker.track(ChosenWeddingItemActivity.this, "选配照片列表页-列表中的婚件", "订单ID", orderId + "");
                            MatchPhotoOverviewActivity.startForResult(ChosenWeddingItemActivity.this, weddingItemPackage, orderId, matchRequestCode);
                        }
                    });
                    break;
                case typeAfterFineFix:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(ChosenWeddingItemActivity.this,"精修设计完成后，会通知你为这个婚件选配照片");
                        }
                    });
                    break;
                case typeNeedNotMatch:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(ChosenWeddingItemActivity.this,"这个婚件不需要选配照片");
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return weddingItemPackages.size();
        }

        /**
         * Order matters: an after-fine-fix item gets its own row even when all counts are zero.
         * Series counts are already summed here because onSuccess sorts before notifying.
         */
        @Override
        public int getItemViewType(int position) {
            MiniPhotoWeddingItemPackage weddingItemPackage = weddingItemPackages.get(position);

            int containCount = weddingItemPackage.getPhotoWeddingItem().getContainCount();
            int minContainCount = weddingItemPackage.getPhotoWeddingItem().getMinContainCount();
            int maxContainCount = weddingItemPackage.getPhotoWeddingItem().getMaxContainCount();

            if(weddingItemPackage.getPhotoWeddingItem().isAfterFineFixSelect()){
                return typeAfterFineFix;
            }else if(containCount==0&&minContainCount==0&&maxContainCount==0){
               return typeNeedNotMatch;
            }

            return typeNormal;
        }
    }
}
