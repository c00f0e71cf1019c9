/*
 * Lets the user choose which one of their albums, invitations or invitation-say items is shown on
 * their circle, or turn showing off. initViews reads the current circle from CircleManager and the
 * "product" intent extra, which picks the labels, the empty image and the starting selectedId.
 * onCreate then calls loadProducts, which fetches the matching list and hands it to showProducts.
 * The switch, list taps and refreshViews all share selectedId. Saving sends one PUT with the
 * chosen id and, on success, writes it back into the circle held by CircleManager before closing.
 */
package com.selnoto.android.activity.circle;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.SwitchView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniAlbum;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniInvitation;
import com.selnoto.common.mini.domain.MiniInvitationSay;
import com.selnoto.common.mini.domain.MiniProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleProductSettingActivity extends BaseActivity3 implements View.OnClickListener, AdapterView.OnItemClickListener, SwitchView.OnSwitchListener {

    private View showLayout;
    private View listLayout;
    private View emptyLayout;
    private View closeLayout;
    private TextView showText;
    private SwitchView showSwitch;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    private MiniCircle circle;
    /**
     * Display label from the "product" intent extra; it is both inserted into every text on screen
     * and compared with three fixed labels to pick the API path, the circle field and the saved id
     * name.
     */
    private String productType;
    // 0：关闭展示；-1：开启展示但没有可选的作品
    private int selectedId;
    /**
     * Last loaded list, shared by the adapter, the switch handler and refreshViews; it stays empty
     * until showProducts runs.
     */
    private List<MiniProduct> products;
    private ProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_product_setting);

        initViews();
        // initViews may call finish() without stopping this method, so the null check keeps
        // loadProducts from running with no circle, since finish() only schedules closing.
        if (circle != null) {
            loadProducts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_save, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // 保存展示设置
                loadingDialog.show();
                // Maps the display label to the id name used as the PUT path segment and, later,
                // to the circle setter to call.
                String product = "";
                if (productType.equals("最美微相册")) {
                    product = "albumId";
                } else if (productType.equals("微信喜帖")) {
                    product = "invitationId";
                } else if (productType.equals("喜帖说")) {
                    product = "invitationSayId";
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", "relevance");
                // -1 (shown but nothing to pick) is sent as 0, the same as hidden, so the server
                // only gets a real id or 0; e.g. circle 12, album type, selectedId -1 gives
                // "/circle/12/albumId/0".
                ApiClient.put(String.format("/circle/%d/%s/%d", circle.getId(), product, selectedId == -1 ? 0 : selectedId), null, params, new ApiCallback(Boolean.class) {
                    @Override
                    public void onResult(Object o) {
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean result) {
                        // Only on success is the new id copied into the local circle and stored
                        // back through CircleManager, so later readers of the shared circle see
                        // it; the dialog is dismissed on both branches.
                        if (result) {
                            if (productType.equals("最美微相册")) {
                                circle.setAlbumId(selectedId == -1 ? 0 : selectedId);
                            } else if (productType.equals("微信喜帖")) {
                                circle.setInvitationId(selectedId == -1 ? 0 : selectedId);
                            } else if (productType.equals("喜帖说")) {
                                circle.setInvitationSayId(selectedId == -1 ? 0 : selectedId);
                            }
                            CircleManager.getInstance().updateCircle(circle);
                            ToastUtil.makeText(CircleProductSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            CircleProductSettingActivity.this.finish();
                        } else {
                            ToastUtil.makeText(CircleProductSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError() {
                        // On error only the dialog closes; the screen stays open with the current
                        // selection, so saving can be tried again.
                        ToastUtil.makeText(CircleProductSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row makes its product the selection; notifyDataSetChanged redraws every row so
        // the old tick is cleared.
        selectedId = products.get(position).getId();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSwitch(boolean open) {
        // Turning the switch on preselects the first loaded product, or -1 when the list is empty,
        // so refreshViews shows the empty layout instead of reading 0 as closed.
        if (open) {
            if (products.size() != 0) {
                selectedId = products.get(0).getId();
            } else {
                selectedId = -1;
            }
            adapter.notifyDataSetChanged();
        } else {
            // Switching off drops the previous choice; switching back on picks the first product
            // again rather than restoring it.
            selectedId = 0;
        }
        refreshViews();
    }

    private void initViews() {
        // The circle comes from the CircleManager singleton; without it the screen finishes and
        // every view field below stays null.
        circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            finish();
        } else {
            productType = getIntent().getStringExtra("product");

            showLayout = findViewById(R.id.circle_product_setting_show_layout);
            listLayout = findViewById(R.id.circle_product_setting_list_layout);

            TextView introduceText = (TextView) findViewById(R.id.circle_product_setting_introduce);
            showText = (TextView) findViewById(R.id.circle_product_setting_show_text);
            showSwitch = (SwitchView) findViewById(R.id.circle_product_setting_show_switch);
            TextView listText = (TextView) findViewById(R.id.circle_product_setting_list_text);
            ListView listView = (ListView) findViewById(R.id.circle_product_setting_list);

            emptyLayout = findViewById(R.id.circle_product_setting_empty_layout);
            TextView emptyText1 = (TextView) findViewById(R.id.circle_product_setting_empty_text1);
            TextView emptyText2 = (TextView) findViewById(R.id.circle_product_setting_empty_text2);
            ImageView emptyImage = (ImageView) findViewById(R.id.circle_product_setting_empty_image);

            closeLayout = findViewById(R.id.circle_product_setting_close_layout);
            TextView closeText = (TextView) findViewById(R.id.circle_product_setting_close_text);

            progressBar = (ProgressBar) findViewById(R.id.circle_product_setting_pb);

            loadingDialog = new LoadingDialog(this);

            products = new ArrayList<>();
            adapter = new ProductAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            showSwitch.setOnSwitchListener(this);

            setTitle(String.format("%s展示设置", productType));
            introduceText.setText(String.format("挑选出你希望展示的%s，让好友可以在你的婚礼圈中欣赏", productType));
            showText.setText(String.format("展示%s", productType));
            listText.setText(String.format("%s的%s", DalneLixApplicationLike.user.getName(), productType));
            emptyText1.setText(String.format("你还没有%s", productType));
            emptyText2.setText(String.format("你可以在 “工具” --> “%s” 中了解更多", productType));
            closeText.setText(String.format("你已关闭 “%s” 的展示，点击开关打开展示", productType));

            // Starting selection is the id already stored on the circle for this product type, so
            // a stored 0 shows the closed layout once loading ends.
            if (productType.equals("最美微相册")) {
                selectedId = circle.getAlbumId();
                emptyImage.setImageResource(R.drawable.circle_product_setting_empty_micro_album);
            } else if (productType.equals("微信喜帖")) {
                selectedId = circle.getInvitationId();
                emptyImage.setImageResource(R.drawable.circle_product_setting_empty_wfchat_invitation);
            } else if (productType.equals("喜帖说")) {
                selectedId = circle.getInvitationSayId();
                emptyImage.setImageResource(R.drawable.circle_product_setting_empty_wedding_invitation);
            }
        }
    }

    /**
     * Each type uses its own host, path and element class, but all three results end in
     * showProducts, and a failed request closes the screen after a delay.
     */
    private void loadProducts() {
        if (productType.equals("最美微相册")) {
            ApiClient.get(ServerConfig.albumUrl + "/album/list/data", (RequestParams) null, new ListCallback<MiniAlbum>(MiniAlbum.class) {
                @Override
                public void onListResult(List<MiniAlbum> result) {
                    showProducts(result);
                }

                @Override
                public void onError() {
                    finishDelayed();
                }
            });
        } else if (productType.equals("微信喜帖")) {
            ApiClient.get(ServerConfig.invitationUrl + "/invitation/list/data", (RequestParams) null, new ListCallback<MiniInvitation>(MiniInvitation.class) {
                @Override
                public void onListResult(List<MiniInvitation> result) {
                    showProducts(result);
                }

                @Override
                public void onError() {
                    finishDelayed();
                }
            });
        } else if (productType.equals("喜帖说")) {
            ApiClient.get(ServerConfig.invitationSayUrl + "/list", (RequestParams) null, new ListCallback<MiniInvitationSay>(MiniInvitationSay.class) {
                @Override
                public void onListResult(List<MiniInvitationSay> result) {
                    showProducts(result);
                }

                @Override
                public void onError() {
                    finishDelayed();
                }
            });
        }
    }

    /**
     * Takes a raw List because the three callbacks pass lists of different classes; the adapter
     * and onItemClick then read the items as MiniProduct. A null list counts as failure: a toast
     * is shown and the screen closes after the delay.
     */
    private void showProducts(List result) {
        if (result != null) {
            products.clear();
            products.addAll(result);
            refreshViews();
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.makeText(this, String.format("获取%s数据失败", productType), Toast.LENGTH_LONG).show();
            finishDelayed();
        }
    }

    private void finishDelayed() {
        // Closes the screen 2000 ms later by posting to the progress bar's handler, so a toast
        // shown just before is still on screen when the activity goes.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Hides the progress bar and picks one of three states from selectedId and products: 0 shows
     * the closed layout with the switch off; any other value turns the switch on and shows the
     * list, or the empty layout when nothing was loaded. E.g. selectedId 5 with an empty list
     * shows the empty layout.
     */
    private void refreshViews() {
        progressBar.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
        if (selectedId == 0) {
            showSwitch.setSwitch(false);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            showSwitch.setSwitch(true);
            closeLayout.setVisibility(View.GONE);
            if (products.size() == 0) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads products and selectedId straight from the activity; onItemClick indexes products
     * itself, so getItem and getItemId are not used by the code shown.
     */
    private class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given one; the item layout's root is cast to TextView,
            // so it must be a TextView.
            if (convertView == null) {
                convertView = View.inflate(CircleProductSettingActivity.this, R.layout.activity_circle_product_setting_item, null);
            }
            MiniProduct product = products.get(position);
            ((TextView) convertView).setText(product.getTitle());
            // The tick drawable marks the row whose id equals selectedId; all other rows get the
            // empty check, so at most one distinct id is ticked.
            if (product.getId() == selectedId) {
                ViewUtils.setCompoundDrawable((TextView) convertView, R.drawable.check_yes_green);
            } else {
                ViewUtils.setCompoundDrawable((TextView) convertView, R.drawable.check_no);
            }
            return convertView;
        }
    }
}
