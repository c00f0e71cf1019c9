/*
 * Shows a list of invitation-say items fetched from a list endpoint, with loading, error and empty
 * states, plus a preview banner when the screen is launched with an "sn" extra. initViews sets up
 * the toolbar, views and adapter, then calls loadData. loadData hides all three result areas,
 * shows the dialog and refills the shared sayList before notifying the adapter. onClick handles
 * the reload, close-preview and preview buttons. onNewIntent adopts a new intent, so a fresh sn
 * re-shows the banner and reloads.
 */
package com.selnoto.android.ui.isay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class IsayMineActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private LoadingDialog progressDialog;

    /**
     * Passed to MineAdapter's constructor and refilled in place by loadData before
     * notifyDataSetChanged. It is created at the top of initViews so it exists before the adapter
     * is built.
     */
    private List<MiniInvitationSay> sayList;

    private LinearLayout isayLayout;

    /**
     * Banner offering a preview of the item named by the intent's "sn" extra. It is made visible
     * only when that extra is present, and hidden by its close button or 500 ms after the preview
     * opens.
     */
    private FrameLayout previewLayout;

    private LinearLayout errorLayout;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_mine);
        setTitle("我的喜帖说");
        progressDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        sayList = new ArrayList<>();
        setTitle("");
        // The toolbar must become the support action bar before getSupportActionBar is called, or
        // those calls have no bar to configure. The up arrow enabled here is handled in
        // onOptionsItemSelected by finishing.
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        previewLayout = (FrameLayout) findView(R.id.fl_preview);
        errorLayout = (LinearLayout) findView(R.id.ll_error);
        emptyView = (TextView) findView(R.id.tv_empty);
        recyclerView = (RecyclerView) findView(R.id.rv_mine);
        isayLayout = (LinearLayout) findView(R.id.ll_isay);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDividerDecoration(this)
                .setFirstSpacing(1)
                .setEdgeInsets(20, 0));
        recyclerView.setAdapter(new MineAdapter());

        // Only launches through startWithSn carry "sn". A plain start leaves the banner's
        // visibility as the layout sets it.
        if (getIntent().hasExtra("sn")) {
            previewLayout.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Loading starts only after the views and adapter exist, because both callbacks touch
        // them.
        loadData();
    }

    /**
     * Each call first hides the content, error and empty areas, so only this request's outcome
     * ends up visible. A null list counts as an error, an empty list shows the empty text, and
     * anything else replaces sayList and reveals the list. The dialog is dismissed on every path,
     * through showLoadError for both failure cases.
     */
    private void loadData() {
        progressDialog.show();
        isayLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        HttpClient.getInstance().get(ApiUrls.resourceListUrl, new ListCallback<MiniInvitationSay>(MiniInvitationSay.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                showLoadError();
            }

            @Override
            public void onSuccess(List<MiniInvitationSay> list) {
                IsayMineActivity.this.progressDialog.dismiss();
                if (list == null) {
                    showLoadError();
                } else if (list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Clearing before adding drops the rows of an earlier load. For example, a
                    // reload returning 3 items after a list of 5 leaves 3 rows, not 8.
                    sayList.clear();
                    sayList.addAll(list);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    isayLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shared by the network failure path and the null-list path. onClick's reload case can call
     * loadData again from the error state.
     */
    private void showLoadError() {
        progressDialog.dismiss();
        errorLayout.setVisibility(View.VISIBLE);
        CustomToast.makeText(this, "喜帖说列表获取失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * setIntent makes later getIntent calls read the new extras, including the sn used by the
     * preview button in onClick. An intent without "sn" neither reloads nor changes the banner.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().hasExtra("sn")) {
            previewLayout.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the event is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view id. Ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                loadData();
                break;
            case R.id.iv_close_preview:
                previewLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_preview:
                // The URL uses the sn of the current intent, so it matches the value from
                // startWithSn or from the latest onNewIntent.
                WebActivity.openWithTitle(this,
                        ServerConfig.invitationSayUrl + "/viewByLicense?source=app&sn=" + getIntent().getStringExtra("sn"),
                        "#auto_title#");

                // The banner is hidden 500 ms after the web screen is started, not at once.
                // Posting on the banner's own view runs the hide on the UI thread.
                previewLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previewLayout.setVisibility(View.GONE);
                    }
                }, 500);

                break;
        }

    }

    /**
     * Binds each row's title and two actions. The preview icon opens the item's sn page with
     * source=app. The share icon starts ShareActivity with the title, a fixed message, the image
     * and an sn URL that has no source parameter. A tap elsewhere on the row opens
     * IsayDetailActivity for that item's license id and sn.
     */
    private class MineAdapter extends BaseRecyclerAdapter<MiniInvitationSay> {

        public MineAdapter() {
            super(IsayMineActivity.this, sayList);
        }

        @Override
        public void bindItem(ItemViewHolder holder, final MiniInvitationSay say, int position) {
            holder.getTextView(R.id.tv_title)
                    .setText(say.getTitle());
            holder.getView(R.id.iv_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebActivity.openWithTitle(IsayMineActivity.this,
                            ServerConfig.invitationSayUrl + "/viewByLicense?source=app&sn=" + say.getSn(),
                            "#auto_title#");
                }
            });
            holder.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareActivity.start(IsayMineActivity.this,
                            say.getTitle(),
                            "我们结婚啦！谢谢亲友们的祝福。有些话,想说给你们听~",
                            say.getImageUrl(),
                            ServerConfig.invitationSayUrl + "/viewByLicense?sn=" + say.getSn());
                }
            });

        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniInvitationSay say, int position) {
            IsayDetailActivity.startWithLicense(IsayMineActivity.this, say.getLicenseId(), say.getSn());
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.invitation_mine_temp;
        }
    }

    /**
     * The "sn" extra turns on the preview banner and is the value the preview button opens.
     */
    public static void startWithSn(Context context, String sn) {
        Intent intent = new Intent(context, IsayMineActivity.class);
        intent.putExtra("sn", sn);
        context.startActivity(intent);
    }

    /**
     * Launches without "sn", so the banner is not forced visible and onNewIntent with this intent
     * would not reload.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, IsayMineActivity.class);
        context.startActivity(intent);
    }

}
