/*
 * Shows a paged list of guest work issues loaded from "/photoGuestWorks/list", with each row
 * labelled by month and issue and carrying an image count and up to three thumbnails.
 * onViewCreated runs initViews first, which binds the recycler, builds the works list and an
 * adapter over it, and installs the endpoint and data handler; only then does it start the first
 * load with callRefresh. The data handler writes each result into works, the list handed to the
 * adapter. Tapping a row opens PhotographyGuestWorkDetailActivity for that item.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudGuestWork;

import java.util.ArrayList;
import java.util.List;

/**
 * 案例动态
 */
public class PhotographyListGuestWorkFragment extends BaseFragment {

    public static PhotographyListGuestWorkFragment newInstance() {
        return new PhotographyListGuestWorkFragment();
    }

    /**
     * Assigned by ButterKnife.bind in initViews, so it is null before that call.
     */
    @BindView(R.id.recycler)
    AutoRefreshRecyclerView<MiniPhotoGuestWork> recycler;
    /**
     * Created in initViews before the adapter, because the adapter's constructor passes it to the
     * base adapter. A refresh replaces its contents and each further page is appended.
     */
    private List<MiniPhotoGuestWork> works;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photography_list_guest_work, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view, getContext());
        // Runs after initViews so the endpoint, the paging parameter and the data handler are
        // already set when the first load starts.
        recycler.callRefresh();
    }

    private void initViews(View view, Context context) {
        // Must come before the adapter is built at setAdapter; otherwise the GuestWorkAdapter
        // constructor would hand a null list to its base class.
        works = new ArrayList<>();
        ButterKnife.bind(this,view);

        // Pull-to-refresh is off, so the fragment itself asks for a refresh only once, from
        // onViewCreated.
        recycler.setRefreshEnable(false);
        recycler.setAdapter(new GuestWorkAdapter());
        recycler.addItemDecoration(
                new LoadMoreListener(context).setSize(10).setColor(getResources().getColor(R.color.background))
        );
        // Sends no extra query parameters; "page" names the paging parameter.
        recycler.setup("/photoGuestWorks/list", "page", null, MiniPhotoGuestWork.class);
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoGuestWork>() {
            @Override
            public void onRefreshed(List<MiniPhotoGuestWork> objects) {
                // A refresh clears the list before adding, so reloading after several pages drops
                // the old pages instead of duplicating them.
                works.clear();
                works.addAll(objects);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoGuestWork> objects) {
                works.addAll(objects);
            }
        });
    }

    private class GuestWorkAdapter extends BaseRecyclerAdapter<MiniPhotoGuestWork> {

        GuestWorkAdapter() {
            // Reads the fragment's works field, so the fragment must create it before constructing
            // this adapter.
            super(getContext(), works);
        }

        @Override
        public int getLayoutId(int position) {
            // Every position uses the same row layout.
            return R.layout.fragment_photography_list_guest_work_item;
        }

        @Override
        public void onBindItem(AdapterViewHolder adapterViewHolder, final MiniPhotoGuestWork guestWork, int position) {
            // Issue 1 shows only the month, so month 3 gives "3月". Any other issue, such as issue
            // 2 of month 3, gives "3月 第" followed by StringUtils.formatNumber(2) and then "期".
            adapterViewHolder.setText(R.id.tv_name,
                    guestWork.getIssueNumber() == 1 ?
                            String.format("%d月", guestWork.getMonth()) :
                            String.format("%d月 第%s期", guestWork.getMonth(), StringUtils.formatNumber(guestWork.getIssueNumber()))
            );
            // A count of 12 is shown as "12+".
            adapterViewHolder.setText(R.id.tv_count, guestWork.getImageCount() + "+");
            // Fills at most three image slots, in list order. A null or short list hides the
            // remaining slots.
            List<MiniPhotoImageCloudGuestWork> images = guestWork.getPhotoImageCloudGuestWorks();
            int shownCount = images == null ? 0 : images.size();
            // Visibility is reset on every bind because rows are recycled, and INVISIBLE keeps
            // each slot's space. With two images, slots 1 and 2 show and slot 3 is hidden.
            adapterViewHolder.itemView.findViewById(R.id.dv_image_1).setVisibility(shownCount > 0 ? View.VISIBLE : View.INVISIBLE);
            adapterViewHolder.itemView.findViewById(R.id.dv_image_2).setVisibility(shownCount > 1 ? View.VISIBLE : View.INVISIBLE);
            adapterViewHolder.itemView.findViewById(R.id.dv_image_3).setVisibility(shownCount > 2 ? View.VISIBLE : View.INVISIBLE);
            if (images != null) {
                if (images.size() > 0) {
                    adapterViewHolder.setImage(R.id.dv_image_1, images.get(0).getImageCloudFileName());
                }
                if (images.size() > 1) {
                    adapterViewHolder.setImage(R.id.dv_image_2, images.get(1).getImageCloudFileName());
                }
                if (images.size() > 2) {
                    adapterViewHolder.setImage(R.id.dv_image_3, images.get(2).getImageCloudFileName());
                }
            }
        }

        @Override
        protected void onItemClick(AdapterViewHolder adapterViewHolder, final MiniPhotoGuestWork guestWork, int position) {
            // The item passed in is the tapped row's own entry, so the detail screen opens for
            // that issue.
            PhotographyGuestWorkDetailActivity.start(getContext(), guestWork);
        }
    }
}
