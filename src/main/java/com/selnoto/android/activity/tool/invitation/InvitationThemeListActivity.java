/*
 * Shows the invitation themes fetched from the server in a three-column grid, padded with empty
 * cells. onCreate binds the views, creates the empty list and the adapter, then requests the theme
 * list; the response replaces the list contents and refreshes the grid. Tapping a theme first
 * fetches it into InvitationCache, then opens InvitationThemePreviewActivity for a result. This
 * screen closes itself when that preview reports RESULT_OK.
 */
package com.selnoto.android.activity.tool.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ResultCallback;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.InvitationCache;

import java.util.ArrayList;
import java.util.List;

public class InvitationThemeListActivity extends BaseActivity3 {

    @BindView(R.id.rv_theme)
    RecyclerView mRvTheme;
    private List<InvitationTheme> themes;
    /**
     * Request code for the preview screen; onActivityResult matches it with the literal 1.
     */
    private final int requestCode = 1;

    /**
     * The caller's requestCode is separate from the code this screen uses for its own preview
     * requests.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, InvitationThemeListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_create);
        ButterKnife.bind(this);

        setupViews();
        loadThemes();
    }

    private void setupViews() {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);

        // Created before the adapter is attached, because getItemCount and getItemViewType read
        // its size.
        this.themes = new ArrayList<>();
        // Three columns, matching the padding arithmetic in getItemCount.
        mRvTheme.setLayoutManager(new GridLayoutManager(this, 3));
        mRvTheme.setAdapter(new ThemeAdapter());
    }

    private void loadThemes() {
        ApiClient.get("/wechatInvitationTheme/template", null, new ApiCallback<String>(String.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String response) {
                // The body is parsed as a JSON array of themes. The field list is cleared and
                // refilled in place because the adapter reads that same list object.
                List<InvitationTheme> themes = new Gson().fromJson(response, new TypeToken<List<InvitationTheme>>() {
                }.getType());
                InvitationThemeListActivity.this.themes.clear();
                InvitationThemeListActivity.this.themes.addAll(themes);
                InvitationThemeListActivity.this.mRvTheme.getAdapter().notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the preview request are handled. The preview sends RESULT_OK only after
        // it has opened the new invitation's overview, so this screen closes as well.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter {
        /**
         * View types for real theme cells and for blank filler cells after the last theme.
         */
        private final int viewTypeTheme = 1;
        private final int viewTypeEmpty = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            // Only the two types returned by getItemViewType are ever requested here.
            switch (viewType) {
                case viewTypeTheme:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_theme, parent, false), viewType);
                    break;
                case viewTypeEmpty:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_theme_empty, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindItem(AdapterViewHolder holder, int position) {
            // Filler cells get no data and no click handler.
            if (holder.viewType == viewTypeTheme) {
                final InvitationTheme theme = themes.get(position);
                holder.getTextView(R.id.tv_name).setText(theme.getNameCn());
                // A fixed query suffix is appended to the cover URL before it is loaded.
                holder.setImage(R.id.iv_cover, theme.getExampleImgUrl4CoverPage().concat("?imageView2/0/w/400/h/400"));
                // The corner marker shows when the theme is flagged hot or new.
                holder.getView(R.id.triangle).setVisibility(theme.isHot() || theme.isNew() ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The theme must be in InvitationCache before the preview opens, because
                        // the preview reads it from there. On failure the spinner is hidden and
                        // nothing opens.
                        showLoadingPB();
                        InvitationCache.fetchTheme(theme.getTheme(), new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                hideLoadingPB();
                                InvitationThemePreviewActivity.start(InvitationThemeListActivity.this, theme.getTheme(), theme.getUsageCount(), requestCode);
                            }

                            @Override
                            public void onFailure() {
                                hideLoadingPB();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 7 themes, positions 0 to 6 are themes and positions 7 and 8 are
            // filler.
            return position >= themes.size() ? viewTypeEmpty : viewTypeTheme;
        }

        // Pads the grid with empty cells so the last row of three is full
        @Override
        public int getItemCount() {
            // Example: 7 themes gives 7 % 3 = 1, so 7 + 3 - 1 = 9 cells; 6 themes gives 6; no
            // themes gives 0.
            return themes.size() % 3 == 0 ? themes.size() : themes.size() + 3 - themes.size() % 3;
        }
    }
}
