/*
 * Shows the invitation themes fetched from the server in a three-column grid and opens a preview
 * once a theme is picked. onCreate binds the views, builds the adapter over the shared themes
 * list, sends the theme list request and registers for bus events, and the list event then refills
 * themes and refreshes the grid. Tapping a cell requests that theme's content. That result saves
 * the category and then requests the "Normal" theme's content, carrying the picked theme along.
 * When the "Normal" result arrives, the preview opens for the picked theme. If the preview returns
 * RESULT_OK for request code 1, this screen closes too.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationThemeListActivity extends ToolbarActivity {
    @BindView(R.id.rv_theme)
    RecyclerView rvTheme;

    /**
     * Compared in onActivityResult. The preview is opened with 1 as the last argument of
     * openThemePreview.
     */
    private final int requestCode = 1;

    /**
     * Shared with ThemeAdapter, which reads its size and items directly. It is created in
     * initView, before any result can refill it.
     */
    private List<InvitationTheme> themes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_create);
        ButterKnife.bind(this);
        initView();
        loadData();
        // The two result handlers below run only while registered, which lasts from here until
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);
        themes = new ArrayList<>();
        // The column count of 3 matches the padding arithmetic in getItemCount.
        rvTheme.setLayoutManager(new GridLayoutManager(this, 3));
        rvTheme.setAdapter(new ThemeAdapter());
    }

    private void loadData() {
        showProgress();
        // The answer comes back as a ThemeListResult event and is handled in
        // onThemeTemplateListEvent.
        ApiRequests.loadInvitationThemes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preview that finished with RESULT_OK ends this list as well.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeTemplateListEvent(ResultTypes.ThemeListResult event) {
        hideProgress();
        if (event.isSuccess()) {
            List<InvitationTheme> themes = event.themes;
            // The list is cleared before adding, so a repeated result never duplicates cells. A
            // null list leaves the grid with zero cells.
            this.themes.clear();
            if (themes != null)
                this.themes.addAll(themes);
            rvTheme.getAdapter().notifyDataSetChanged();
        } else {
            CustomToast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationThemeEvent(ResultTypes.InvitationThemeResult event) {
        if (event.isSuccess()) {
            // An empty category skips storing. Otherwise the parsed theme is saved through
            // InvitationHelper.saveTheme.
            if (!TextUtils.isEmpty(event.category)) {
                InvitationHelper.saveTheme(JsonParser.getInstance().fromJson(event.category, InvitationTheme.class));
            }

            // The second step of the chain: the "Normal" content has arrived, so the progress
            // shown by the cell click is hidden and the preview opens for event.theme.
            if ("Normal".equals(event.name)) {
                hideProgress();
                IntentNavigator.openThemePreview(InvitationThemeListActivity.this, event.theme.getTheme(), event.theme.getUsageCount(), 1);
            } else {
                // The first step: fetch "Normal" content as well. It sends the stored update
                // version, or 0 when nothing is stored, and passes event.theme through so the next
                // event can open it.
                InvitationTheme theme = InvitationHelper.loadTheme("Normal");
                ApiRequests.loadThemeContent(theme == null ? 0 : theme.getUpdateVersion(), "Normal", event.theme);
            }
        } else {
            // Progress is hidden here too, because the cell click showed it and no later event
            // will hide it.
            hideProgress();
            CustomToast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders themes as theme cells, followed by empty cells that pad the last grid row.
     */
    private class ThemeAdapter extends RecyclerView.Adapter {
        private final int typeTheme = 1;
        private final int typeEmpty = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        // Pads the grid with empty cells so the last row is always full
        @Override
        public int getItemCount() {
            // With 7 themes, 7 % 3 = 1, so 7 + 3 - 1 = 9 cells, and the last two are empty. With 6
            // themes the count stays 6, and with 0 themes it is 0.
            return themes.size() % 3 == 0 ? themes.size() : themes.size() + 3 - themes.size() % 3;
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case typeTheme:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_theme, parent, false), viewType);
                case typeEmpty:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_theme_empty, parent, false), viewType);
            }
            // Returns null for any view type other than the two above.
            return null;
        }

        public void bindItem(ItemViewHolder holder, int position) {
            switch (holder.position) {
                case typeTheme:
                    final InvitationTheme item = themes.get(position);
                    holder.getTextView(R.id.tv_name).setText(item.getNameCn());
                    holder.setStyledText(R.id.iv_cover, item.getExampleImgUrl4CoverPage().concat("?imageView2/0/w/400/h/400"));
                    // The corner triangle appears only when the theme is hot or new.
                    holder.getView(R.id.triangle).setVisibility(item.isHot() || item.isNew() ? View.VISIBLE : View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Progress stays visible until onInvitationThemeEvent hides it on
                            // failure or after the "Normal" step.
                            showProgress();
                            InvitationTheme theme = InvitationHelper.loadTheme(item.getTheme());
                            // Sends the locally stored update version of this theme, or 0 when
                            // none is stored. The item is passed through to the result event.
                            ApiRequests.loadThemeContent(theme == null ? 0 : theme.getUpdateVersion(), item.getTheme(), item);
                        }
                    });
                    break;
                case typeEmpty:
                    break;
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Positions at or past themes.size() are padding cells added by getItemCount.
            return position >= themes.size() ? typeEmpty : typeTheme;
        }
    }
}
