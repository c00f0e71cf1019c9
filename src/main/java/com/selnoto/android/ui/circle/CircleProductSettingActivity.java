/*
 * Lets the user choose which of their products of one type (chosen by the "product" intent extra,
 * one of three fixed type strings) the current circle displays, or turn that display off.
 * initViews reads the circle and its stored product id into selectedId, loadProducts fetches the
 * user's products of that type, and refreshLayout switches between the off, empty and list views.
 * The switch, list clicks and the save menu item all work through the shared selectedId field.
 * Saving sends one PUT request, copies the choice into the locally held circle and closes the
 * screen.
 */
package com.selnoto.android.ui.circle;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.SwitchView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniAlbum;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniInvitation;
import com.selnoto.common.mini.domain.MiniInvitationSay;
import com.selnoto.common.mini.domain.MiniProduct;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleProductSettingActivity extends ToolbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwitchView.OnSwitchListener {

    private MiniCircle circle;
    private String productType;
    private View showLayout;
    private TextView showText;
    private SwitchView showSwitch;
    private View listLayout;
    private View emptyLayout;
    private View closeLayout;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    private ProductAdapter productAdapter;
    private List<MiniProduct> products;
    // 0: display switched off; -1: switched on with no product to choose
    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_product_setting);
        initViews();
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
                loadingDialog.show();
                String key = "";
                if (productType.equals("最美微相册")) {
                    key = "albumId";
                } else if (productType.equals("微信喜帖")) {
                    key = "invitationId";
                } else if (productType.equals("喜帖说")) {
                    key = "invitationSayId";
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", "relevance");
                HttpClient.getInstance().put(String.format(ApiUrls.circleByAlbumUrl, circle.getId(), key, selectedId != -1 ? selectedId : 0), null, params, new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean result) {
                        // Only a true result changes local state: the matching id on the circle is
                        // updated and passed to CircleManager before the activity finishes. A
                        // false result keeps the screen open with the current choice so the user
                        // can save again.
                        if (result) {
                            if (productType.equals("最美微相册")) {
                                circle.setAlbumId(selectedId == -1 ? 0 : selectedId);
                            } else if (productType.equals("微信喜帖")) {
                                circle.setInvitationId(selectedId == -1 ? 0 : selectedId);
                            } else if (productType.equals("喜帖说")) {
                                circle.setInvitationSayId(selectedId == -1 ? 0 : selectedId);
                            }
                            CircleManager.getInstance().updateCircle(circle);
                            CustomToast.makeText(CircleProductSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            CircleProductSettingActivity.this.finish();
                        } else {
                            CustomToast.makeText(CircleProductSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        CustomToast.makeText(CircleProductSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedId = products.get(position).getId();
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwitchChanged(boolean on) {
        if (on) {
            if (products.size() != 0) {
                selectedId = products.get(0).getId();
            } else {
                selectedId = -1;
            }
            productAdapter.notifyDataSetChanged();
        } else {
            selectedId = 0;
        }
        refreshLayout();
    }

    /**
     * Runs before any network call, so selectedId starts as the id stored on the circle for this
     * product type; a stored 0 therefore opens the screen in the off state.
     */
    private void initViews() {
        // The activity edits this object in place and later hands it back to CircleManager on a
        // successful save.
        circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            finish();
            return;
        }
        productType = getIntent().getStringExtra("product");

        showLayout = findViewById(R.id.circle_product_setting_show_layout);
        listLayout = findViewById(R.id.circle_product_setting_list_layout);
        TextView introduceText = (TextView) findViewById(R.id.circle_product_setting_introduce);
        showText = (TextView) findViewById(R.id.circle_product_setting_show_text);
        showSwitch = (SwitchView) findViewById(R.id.circle_product_setting_show_switch);
        TextView listText = (TextView) findViewById(R.id.circle_product_setting_list_text);
        ListView productList = (ListView) findViewById(R.id.circle_product_setting_list);
        emptyLayout = findViewById(R.id.circle_product_setting_empty_layout);
        TextView emptyText1 = (TextView) findViewById(R.id.circle_product_setting_empty_text1);
        TextView emptyText2 = (TextView) findViewById(R.id.circle_product_setting_empty_text2);
        ImageView emptyImage = (ImageView) findViewById(R.id.circle_product_setting_empty_image);
        closeLayout = findViewById(R.id.circle_product_setting_close_layout);
        TextView closeText = (TextView) findViewById(R.id.circle_product_setting_close_text);
        progressBar = (ProgressBar) findViewById(R.id.circle_product_setting_pb);
        loadingDialog = new LoadingDialog(this);

        products = new ArrayList<>();
        productAdapter = new ProductAdapter();
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(this);
        showSwitch.setOnSwitchListener(this);

        setTitle(String.format("%s展示设置", productType));
        introduceText.setText(String.format("挑选出你希望展示的%s，让好友可以在你的婚礼圈中欣赏", productType));
        showText.setText(String.format("展示%s", productType));
        listText.setText(String.format("%s的%s", DalneLixApplicationLike.user.getName(), productType));
        emptyText1.setText(String.format("你还没有%s", productType));
        emptyText2.setText(String.format("你可以在 “工具” --> “%s” 中了解更多", productType));
        closeText.setText(String.format("你已关闭 “%s” 的展示，点击开关打开展示", productType));

        // Only these three type strings set selectedId and the empty-state image; loadProducts and
        // the save handler branch on the same three strings.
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

    /**
     * Each product type has its own list endpoint and element class, but all three paths end in
     * onProductsLoaded or, on a request failure, in finishWithDelay.
     */
    private void loadProducts() {
        if (productType.equals("最美微相册")) {
            HttpClient.getInstance().get(ApiUrls.albumListDataUrl, new ListCallback<MiniAlbum>(MiniAlbum.class) {
                @Override
                public void onSuccess(List<MiniAlbum> albums) {
                    onProductsLoaded(albums);
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    finishWithDelay();
                }
            });
        } else if (productType.equals("微信喜帖")) {
            HttpClient.getInstance().get(ApiUrls.invitationListDataUrl, new ListCallback<MiniInvitation>(MiniInvitation.class) {
                @Override
                public void onSuccess(List<MiniInvitation> invitations) {
                    onProductsLoaded(invitations);
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    finishWithDelay();
                }
            });
        } else if (productType.equals("喜帖说")) {
            HttpClient.getInstance().get(ApiUrls.resourceListUrl, new ListCallback<MiniInvitationSay>(MiniInvitationSay.class) {
                @Override
                public void onSuccess(List<MiniInvitationSay> invitationSays) {
                    onProductsLoaded(invitationSays);
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    finishWithDelay();
                }
            });
        }
    }

    /**
     * Takes a raw List so each typed response list can be passed in; its elements are later read
     * back as MiniProduct by the adapter and the click handler. selectedId is not checked against
     * the loaded ids, so if the stored id matches no product, no row shows a check, yet that id is
     * still what gets saved.
     */
    private void onProductsLoaded(List products) {
        if (products != null) {
            // Clearing first keeps the adapter's backing list in step with the latest response
            // instead of adding to earlier items.
            this.products.clear();
            this.products.addAll(products);
            refreshLayout();
            productAdapter.notifyDataSetChanged();
        } else {
            CustomToast.makeText(this, String.format("获取%s数据失败", productType), Toast.LENGTH_LONG).show();
            finishWithDelay();
        }
    }

    private void finishWithDelay() {
        // Posting through a view runs finish on the main thread 2000 ms later, so the screen and
        // any toast stay up until then.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Maps selectedId and the product count to one of three visible panels. For example,
     * selectedId 0 shows the off panel whatever the count, -1 with no products shows the empty
     * panel, and any nonzero id with products shows the list. It also hides the progress bar, so
     * the first call marks loading as finished.
     */
    private void refreshLayout() {
        progressBar.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
        if (selectedId == 0) {
            // Setting the switch here keeps it in step with selectedId after both loading and user
            // toggles.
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
            if (convertView == null) {
                convertView = View.inflate(CircleProductSettingActivity.this, R.layout.activity_circle_product_setting_item, null);
            }
            MiniProduct product = products.get(position);
            TextView productText = (TextView) convertView;
            productText.setText(product.getTitle());
            // Exactly one row shows the green check when selectedId matches a loaded product; with
            // 0 or -1 every row shows the empty check.
            if (product.getId() == selectedId) {
                ViewUtils.setRightDrawable(productText, R.drawable.check_yes_green);
            } else {
                ViewUtils.setRightDrawable(productText, R.drawable.check_no);
            }
            return convertView;
        }
    }
}
