package com.prireno.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.GetServiceSchemeActivity;
import com.selnoto.android.ui.mall.GetServiceSchemeFinishActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.mall.MallWorkDetailActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MallItemTest extends ShopTest {

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int follows(String type) {
        return AppServer.get().store.table("mallFollow").where(f -> f.getString("type").equals(type)).size();
    }

    @Test
    public void serviceIsLikedUnlikedAndAFreeQuoteIsAsked() {
        JSONObject merchant = insert("merchant", "{comName:'喜事策划',category:'Planning',businessType:'direct'}");
        JSONObject row = service("浪漫策划", "Planning", 6800);
        row.put("merchant", merchant);
        MiniMallService fromList = parse(row, MiniMallService.class);
        row.put("orderNumber", 12);
        login("13900000011", "小林");
        HomeActivity home = home();
        MallServiceDetailActivity.start(home, fromList);
        MallServiceDetailActivity detail = follow(home, MallServiceDetailActivity.class);
        waitFor("the detail", () -> text(detail.findViewById(R.id.mall_service_detail_count_order)).equals("12人已咨询"));

        ImageView like = detail.findViewById(R.id.btn_like);
        Drawable unliked = like.getDrawable();
        detail.findViewById(R.id.fl_like).performClick();
        waitFor("the like", () -> follows("Service") == 1 && like.getDrawable() != unliked);
        detail.findViewById(R.id.fl_like).performClick();
        waitFor("the unlike", () -> follows("Service") == 0);

        detail.findViewById(R.id.tv_get_service_scheme).performClick();
        GetServiceSchemeActivity scheme = follow(detail, GetServiceSchemeActivity.class);
        assertEquals("13900000011", text(scheme.findViewById(R.id.tv_book_phone)));
        scheme.findViewById(R.id.tv_commit).performClick();
        GetServiceSchemeFinishActivity finish = follow(scheme, GetServiceSchemeFinishActivity.class);
        waitFor("the order", () -> AppServer.get().store.table("mallOrder").first(o -> "小林".equals(o.getString("name"))
                && "Service".equals(o.getString("consultingPage")) && row.getString("id").equals(o.getString("serviceId"))) != null);
        waitFor("the done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("the result", () -> text(finish.findViewById(R.id.tv_content)).equals("请等待顾问的来电！"));
    }

    @Test
    public void merchantShowsItsWorksAndMapAndAWorkOpens() {
        JSONObject merchant = insert("merchant", "{comName:'喜事策划',category:'Planning',businessType:'direct',address:'天河路1号',longitude:113.3,latitude:23.1}");
        JSONObject work = insert("mallWork", "{name:'海边婚礼',category:'Planning'}");
        work.put("merchant", merchant);
        HomeActivity home = home();
        MallMerchantDetailActivity.start(home, parse(merchant, MiniMerchant.class));
        MallMerchantDetailActivity detail = follow(home, MallMerchantDetailActivity.class);
        waitFor("the merchant", () -> text(detail.findViewById(R.id.mall_merchant_detail_name)).equals("喜事策划"));
        detail.findViewById(R.id.mall_merchant_detail_address).performClick();
        follow(detail, MapActivity.class);
        login("13900000012", "小周");
        detail.findViewById(R.id.fl_like).performClick();
        waitFor("the like", () -> follows("Merchant") == 1);

        MallWorkDetailActivity.start(home, parse(work, MiniMallWork.class));
        MallWorkDetailActivity workDetail = follow(home, MallWorkDetailActivity.class);
        waitFor("the work", () -> text(workDetail.findViewById(R.id.mall_work_detail_name)).equals("海边婚礼"));
    }

    @Test
    public void aMerchantWithoutCategoriesCanBeSharedWithoutACrash() {
        JSONObject merchant = insert("merchant", "{comName:'无类商家',category:'Planning',businessType:'direct'}");
        HomeActivity home = home();
        MallMerchantDetailActivity.start(home, parse(merchant, MiniMerchant.class));
        MallMerchantDetailActivity detail = follow(home, MallMerchantDetailActivity.class);
        waitFor("the merchant", () -> text(detail.findViewById(R.id.mall_merchant_detail_name)).equals("无类商家"));
        assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share));
    }

    @Test
    public void aServiceShowsItsDetailsWhenAnImageSizeCannotBeRead() {
        JSONObject merchant = insert("merchant", "{comName:'图片策划',category:'Planning',businessType:'direct'}");
        JSONObject row = service("图片策划案", "Planning", 4000);
        row.put("merchant", merchant);
        row.put("displayImages", JSON.parseArray("[{url:'http://127.0.0.1:1/gone.jpg'}]"));
        HomeActivity home = home();
        MallServiceDetailActivity.start(home, parse(row, MiniMallService.class));
        MallServiceDetailActivity detail = follow(home, MallServiceDetailActivity.class);
        waitFor("the details", () -> detail.findViewById(R.id.mall_service_detail_extend).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.mall_service_detail_pb).getVisibility() == View.GONE);
    }

    @Test
    public void theFreeQuoteFormHidesItsProgressWhenTheCountCannotBeFetched() {
        JSONObject merchant = insert("merchant", "{comName:'离线策划',category:'Planning',businessType:'direct'}");
        HomeActivity home = home();
        String countUrl = ApiUrls.mallRecentCountUrl;
        ApiUrls.mallRecentCountUrl = "http://127.0.0.1:1/mall/recentCount";
        try {
            GetServiceSchemeActivity.start(home, parse(merchant, MiniMerchant.class));
            follow(home, GetServiceSchemeActivity.class);
            waitFor("the progress hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiUrls.mallRecentCountUrl = countUrl;
        }
    }
}
