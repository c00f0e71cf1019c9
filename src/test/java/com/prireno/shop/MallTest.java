package com.prireno.shop;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.common.mini.domain.MiniMallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "h2000dp")
public class MallTest extends ShopTest {

    static String names(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            s.append(name == null ? "" : name.getText()).append(' ');
        }
        return s.toString().trim();
    }

    /** Opens the service list's filter and waits for its options. */
    static Dialog openFilter(View page) {
        page.findViewById(R.id.mall_service_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        waitFor("the filter options", () -> filter.findViewById(R.id.mall_service_filter_layout).getVisibility() == View.VISIBLE);
        return filter;
    }

    @Test
    public void mallListsServicesMerchantsAndWorksAndSendsSortAndFilterChoices() {
        service("简约", "Planning", 8000);
        service("豪华", "Planning", 26000);
        JSONObject theme = insert("serviceOption", "{name:'中式主题',category:'Planning',tagCategory:'theme'}");
        service("中式", "Planning", 15000).put("serviceThemeId", theme.getString("id"));
        JSONObject red = insert("serviceOption", "{name:'红色',category:'Planning',tagCategory:'themeColor',url:'red.jpg'}");
        service("西式", "Planning", 12000).fluentPut("serviceThemeId", "0").put("serviceThemeColors", JSON.parseArray("[{id:" + red.getString("id") + "}]"));
        service("微电影", "Video", 5000);
        insert("merchant", "{comName:'喜事策划',category:'Planning',workNumber:3,serviceNumber:3,businessType:'direct'}");
        insert("mallWork", "{name:'海边婚礼',category:'Planning',merchant:{id:1,comName:'喜事策划'}}");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
        MallMainActivity.openWithCategory(home, MiniMallService.ServiceCategory.Planning);
        MallMainActivity mall = follow(home, MallMainActivity.class);
        RecyclerView services = recycler(mall.findViewById(R.id.mall_service_list));
        waitFor("the services", () -> names(services).equals("简约 豪华 中式 西式"));
        waitFor("the merchant", () -> names(recycler(mall.findViewById(R.id.mall_merchant_list))).equals("喜事策划"));
        waitFor("the work", () -> names(recycler(mall.findViewById(R.id.mall_work_list))).equals("海边婚礼"));

        View page = (View) mall.findViewById(R.id.mall_service_list).getParent();
        page.findViewById(R.id.mall_service_price).performClick();
        waitFor("cheapest first", () -> names(services).equals("简约 西式 中式 豪华"));
        page.findViewById(R.id.mall_service_price).performClick();
        waitFor("dearest first", () -> names(services).equals("豪华 中式 西式 简约"));

        Dialog filter = openFilter(page);
        filter.findViewById(R.id.mall_service_filter_price_layout).performClick();
        RecyclerView prices = filter.findViewById(R.id.mall_service_filter_recycler);
        waitFor("the price ranges", () -> prices.getChildCount() > 2);
        prices.getChildAt(2).findViewById(R.id.btn).performClick();
        assertEquals("1万-2万", ((TextView) filter.findViewById(R.id.mall_service_filter_price)).getText().toString());
        filter.findViewById(R.id.mall_service_filter_option_layout).performClick();
        waitFor("the themes", () -> prices.getChildCount() == 2);
        prices.getChildAt(1).findViewById(R.id.btn).performClick();
        filter.findViewById(R.id.mall_service_filter_ok).performClick();
        waitFor("the filtered list", () -> names(services).equals("中式"));

        mall.findViewById(R.id.mall_main_photography).performClick();
        waitFor("the video services", () -> names(services).equals("微电影"));
        mall.findViewById(R.id.mall_main_planning).performClick();
        waitFor("the planning services, dearest first", () -> names(services).equals("豪华 中式 西式 简约"));
        Dialog colors = openFilter(page);
        colors.findViewById(R.id.mall_service_filter_color_layout).performClick();
        RecyclerView colorList = colors.findViewById(R.id.mall_service_filter_recycler);
        waitFor("the colours", () -> colorList.getChildCount() == 1);
        colorList.getChildAt(0).performClick();
        colors.findViewById(R.id.mall_service_filter_detail_ok).performClick();
        assertEquals("红色", ((TextView) colors.findViewById(R.id.mall_service_filter_color)).getText().toString());
        colors.findViewById(R.id.mall_service_filter_ok).performClick();
        waitFor("the red services", () -> names(services).equals("西式"));
    }

    @Test
    public void merchantAndWorkSortsAreSent() {
        insert("merchant", "{comName:'甲策划',category:'Planning',workNumber:3,serviceNumber:1,businessType:'direct'}");
        insert("merchant", "{comName:'乙策划',category:'Planning',workNumber:8,serviceNumber:2,businessType:'direct'}");
        insert("mallWork", "{name:'旧作',category:'Planning',createTime:1,merchant:{id:1,comName:'甲策划'}}");
        insert("mallWork", "{name:'新作',category:'Planning',createTime:2,merchant:{id:1,comName:'甲策划'}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
        MallMainActivity.openWithCategory(home, MiniMallService.ServiceCategory.Planning);
        MallMainActivity mall = follow(home, MallMainActivity.class);
        RecyclerView merchants = recycler(mall.findViewById(R.id.mall_merchant_list));
        RecyclerView works = recycler(mall.findViewById(R.id.mall_work_list));
        waitFor("the merchants", () -> names(merchants).equals("甲策划 乙策划"));
        mall.findViewById(R.id.mall_merchant_work).performClick();
        waitFor("most works first", () -> names(merchants).equals("乙策划 甲策划"));
        mall.findViewById(R.id.mall_merchant_work).performClick();
        waitFor("fewest works first", () -> names(merchants).equals("甲策划 乙策划"));
        waitFor("the works", () -> names(works).equals("旧作 新作"));
        mall.findViewById(R.id.mall_work_new).performClick();
        waitFor("newest first", () -> names(works).equals("新作 旧作"));
    }

    @Test
    public void theMallOpenedOnACategoryMarksThatCategory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
        MallMainActivity.openWithCategory(home, MiniMallService.ServiceCategory.Host);
        MallMainActivity mall = follow(home, MallMainActivity.class);
        View host = mall.findViewById(R.id.mall_main_host);
        waitFor("the host tab marked", () -> host.getLeft() > 0
                && mall.findViewById(R.id.mall_main_select_bg).getTranslationX() == host.getLeft());
    }
}
