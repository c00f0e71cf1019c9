/*
 * Shows one guest photo issue: a list whose first row is a header with the month and issue number,
 * followed by one full-width image per photo. It first renders the header from the work passed in
 * the start intent. It then fetches the full record by id and replaces both that work and the
 * image list. Scrolling fades the toolbar background and title in as the header leaves the screen.
 * The footer opens customer service, sending the user through login first when needed, and the
 * book row opens the scheme screen.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudGuestWork;

import java.util.ArrayList;
import java.util.List;

public class PhotographyGuestWorkDetailActivity extends BaseActivity {

    /**
     * Request code for the login screen; onActivityResult matches it so that a successful login
     * continues straight into customer service.
     */
    private static final int REQUEST_LOGIN = 0;

    /**
     * The work travels as a Serializable extra under the key "guestWork"; initView reads the same
     * key, so both places must change together.
     */
    public static void start(Context context, MiniPhotoGuestWork guestWork) {
        Intent intent = new Intent(context, PhotographyGuestWorkDetailActivity.class);
        intent.putExtra("guestWork", guestWork);
        context.startActivity(intent);
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView titleTV;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Starts as the intent copy and is replaced by the server copy in loadData; every header
     * update, tracking call and booking reads whichever copy is current.
     */
    private MiniPhotoGuestWork guestWork;

    /**
     * Inflated once in initView and handed out by the adapter as the position-0 row, so the scroll
     * listener can measure the very view being shown.
     */
    private View headView;
    private TextView enNameTV, nameTV, issueNumberTV;

    /**
     * Backs every row after the header; the adapter reads index position - 1. Only loadData's
     * success path refills it, clearing it first.
     */
    private List<MiniPhotoImageCloudGuestWork> imageWorks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_guest_work_detail);
        initView();
        loadData();
    }

    @CallSuper
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only a RESULT_OK from the login request acts; a cancelled login or any other request code
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_LOGIN:
            if (resultCode == RESULT_OK)
                openCustomerService();
            break;
        }
    }

    /**
     * Dispatches by view id: the footer goes to customer service, or to login when no user is
     * signed in, and the book row opens the scheme screen and records a tracking event with the
     * work id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.footer:
            if (DalneLixApplicationLike.isLogin()) {
                openCustomerService();
            } else {
                LoginActivity.startForResult(this, null, REQUEST_LOGIN);
            }
            break;
        case R.id.ll_book:
            PhotographySchemeGetActivity.start(this, guestWork);
            EventTracker.track(this, "摄影-预约", "类型", "客照", "对象", guestWork.getId() + "");
            break;
        }
    }

    /**
     * Order matters here: guestWork and imageWorks must exist before the adapter is set and
     * updateHeader runs, and the header views must be found before updateHeader writes to them.
     */
    private void initView() {
        guestWork = (MiniPhotoGuestWork) getIntent().getSerializableExtra("guestWork");
        imageWorks = new ArrayList<>();
        ButterKnife.bind(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        headView = getLayoutInflater().inflate(R.layout.activity_photography_guest_work_detail_head, recycler, false);
        enNameTV = (TextView) headView.findViewById(R.id.tv_en_name);
        nameTV = (TextView) headView.findViewById(R.id.tv_name);
        issueNumberTV = (TextView) headView.findViewById(R.id.tv_issue_number);
        TintedDrawable backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),
                getResources().getColor(R.color.text_black));
        // Mutating the background gives this toolbar its own drawable state, so the alpha changes
        // in setToolbarAlpha do not spread to other views that share the same background resource.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        recycler.setAdapter(new GuestWorkAdapter());
        // The toolbar and title fade in while the header scrolls out of view
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Alpha stays 1 whenever the header is no longer the first visible row.
                float alpha = 1;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    int height = headView.getHeight();
                    int i = headView.getBottom();
                    // Fraction of the header scrolled away, divided by at least 210dp. Example:
                    // height 600px, bottom 300px, 210dp taken as 420px, so 300 / max(600, 420) =
                    // 0.5. An unscrolled header gives 0, and a header shorter than 210dp never
                    // reaches 1 while it is still visible.
                    alpha = (float) (height - i) / Math.max(height, DensityUtil.dpToPx(210.0F));
                }
                // Clamps to 0..1 so that overscroll or a bottom below the header's height cannot
                // produce alpha values outside the drawable range.
                alpha = Math.max(0, Math.min(alpha, 1));
                setToolbarAlpha(toolbar, alpha);
                titleTV.setAlpha(alpha);
            }
        });

        // Renders the header from the intent copy right away, so the screen is not blank while the
        // request runs.
        updateHeader();
    }

    private void loadData() {
        // Requests the full record by id. A null response is ignored and the intent copy stays on
        // screen; onFinish does nothing.
        ApiClient.request("/photoGuestWorks/" + guestWork.getId(), null, new ApiCallback<MiniPhotoGuestWork>(
                MiniPhotoGuestWork.class) {
            @Override
            public void onSuccess(MiniPhotoGuestWork data) {
                if (data != null) {
                    guestWork = data;
                    // Clearing first keeps a repeated success from duplicating images; a null
                    // image list leaves only the header row.
                    imageWorks.clear();
                    if (data.getPhotoImageCloudGuestWorks() != null) {
                        imageWorks.addAll(data.getPhotoImageCloudGuestWorks());
                    }
                    updateHeader();
                    // The period label takes characters 2–4 of the year, so it expects a
                    // four-digit year, for example 2017 gives "17年3月第2期".
                    EventTracker.track(PhotographyGuestWorkDetailActivity.this, "客照-进入", "期数",
                            String.format("%s年%d月第%d期", (guestWork.getYear() + "").substring(2, 4),
                            guestWork.getMonth(), guestWork.getIssueNumber()));
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Writes all header texts from guestWork and then refreshes the whole adapter, so it also
     * redraws the image rows after imageWorks changes.
     */
    private void updateHeader() {
        titleTV.setText(String.format("%d月客照 第%s期", guestWork.getMonth(), StringUtils.toChineseNumber(guestWork.getIssueNumber())));
        enNameTV.setText(StringUtils.toEnglishMonth(guestWork.getMonth()).toUpperCase());
        nameTV.setText(guestWork.getMonth() + "月客照");
        issueNumberTV.setText(String.format("第%s期", StringUtils.toChineseNumber(guestWork.getIssueNumber())));
        recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Row 0 is the header and rows 1..n are images, so getItemCount is 1 + imageWorks.size().
     */
    private class GuestWorkAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return 1 + imageWorks.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        public AdapterViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
            case TYPE_HEADER:
                // Reuses the single headView instead of inflating a new one; only one header
                // holder can therefore exist at any time.
                itemView = headView;
                break;
            case TYPE_ITEM:
                itemView = getLayoutInflater().inflate(R.layout.activity_photography_guest_work_detail_item, parent,
                        false);
                break;
            default:
                return null;
            }
            return AdapterViewHolder.create(itemView, viewType);
        }

        public void bindViewHolder(final AdapterViewHolder holder, final int position) {
            switch (holder.viewType) {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                // Shifts by one because position 0 is the header.
                MiniPhotoImageCloudGuestWork imageWork = imageWorks.get(position - 1);
                NetworkDraweeView imageIV = (NetworkDraweeView) holder.getView(R.id.dv_image);
                imageIV.loadImage(imageWork.getImageCloudFileName());
                // The aspect ratio comes from the stored width and height, so each row is sized
                // before the image arrives. requestLayout applies the new ratio to a recycled
                // view.
                imageIV.setAspectRatio((float) imageWork.getImageWidth() / imageWork.getImageHeight());
                imageIV.requestLayout();

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen viewer over all image names, starting at this
                        // image's index in imageWorks.
                        ImageDetailActivity.startWithImages(PhotographyGuestWorkDetailActivity.this,
                                getImageFileNames(), position - 1);
                    }
                });
                break;
            }
        }
    }

    /**
     * Cross-fades a two-layer background: layer 0 goes from opaque to clear while layer 1 goes
     * from clear to opaque. At alpha 0.5 both layers get 127. Any other background type is left as
     * it is.
     */
    private void setToolbarAlpha(View v, float alpha) {
        Drawable background = v.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layer = (LayerDrawable) background;
            layer.getDrawable(0).setAlpha((int) ((1 - alpha) * 255));
            layer.getDrawable(1).setAlpha((int) (alpha * 255));
        }
    }

    /**
     * Builds the ordered name list that the image viewer indexes, so its positions line up with
     * imageWorks.
     */
    private ArrayList<String> getImageFileNames() {
        ArrayList<String> ret = new ArrayList<>(imageWorks.size());
        for (MiniPhotoImageCloudGuestWork imageWork : imageWorks) {
            ret.add(imageWork.getImageCloudFileName());
        }
        return ret;
    }

    /**
     * Records the consult event twice with the same id, once under "对象" and once under "对象ID", and
     * then opens customer service tagged with the guest-work source.
     */
    private void openCustomerService() {
        EventTracker.track(this, "摄影-在线咨询", "类型", "客照", "对象", guestWork.getId() + "");
        EventTracker.track(this, "摄影-在线咨询", "类型", "客照", "对象ID", guestWork.getId() + "");
        CustomerServiceActivity.start(this, ServiceSource.photoGuestWork, guestWork, true);
    }
}
