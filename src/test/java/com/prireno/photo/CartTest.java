package com.prireno.photo;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.ui.select.WeddingItemListActivity;
import com.selnoto.android.util.SelectStepStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The wedding items cart (ShoppingBar): only the customer's own items count towards its total and count. */
public class CartTest extends PhotoTestBase {

    @Test
    public void theCartSumsTheChosenItemsAndFinishingTheChoiceMovesOn() {
        login();
        JSONObject order = insert("photoFollowOrder", "{weddingPackageId:31}");
        int orderId = order.getIntValue("id");
        SelectStepStore.markDownloaded(RuntimeEnvironment.application, orderId);
        SelectStepStore.advanceStep(RuntimeEnvironment.application, orderId, SelectStep.FineFix);
        insert("photoWeddingItem", "{type:'normal',typeName:'相册',slogan:'留住每一页',weddingItems:[{id:5,name:'水晶相册',type:'normal'}]}");
        String item = "{weddingPackageId:31,followOrderId:" + orderId + ",photoImages:[],photoWeddingItem:{id:5,name:'水晶相册',type:'normal'},";
        insert("photoWeddingItemPackage", item + "source:'Custom',price:300,photoWeddingItemProduct:{id:1,name:'水晶相册 大',photoWeddingItemPattern:{imageFileName:'p.jpg'}}}");
        insert("photoWeddingItemPackage", item + "source:'Custom',price:300,photoWeddingItemProduct:{id:1,name:'水晶相册 大',photoWeddingItemPattern:{imageFileName:'p.jpg'}}}");
        insert("photoWeddingItemPackage", item + "source:'Custom',price:120,photoWeddingItemProduct:{id:2,name:'水晶相册 小',photoWeddingItemPattern:{imageFileName:'p.jpg'}}}");
        insert("photoWeddingItemPackage", item + "source:'Package',price:999,photoWeddingItemProduct:{id:3,name:'套餐相册',photoWeddingItemPattern:{imageFileName:'p.jpg'}}}");

        WeddingItemListActivity list = Robolectric.buildActivity(WeddingItemListActivity.class, new Intent(RuntimeEnvironment.application,
                WeddingItemListActivity.class).putExtra("weddingPackageId", 31).putExtra("orderId", orderId)).setup().get();
        waitFor("the cart total", () -> "720".equals(((TextView) list.findViewById(R.id.tv_total_price)).getText().toString()));
        assertEquals("3", ((TextView) list.findViewById(R.id.tv_chosen_count)).getText().toString());
        list.findViewById(R.id.tv_finish).performClick();
        assertEquals(SelectStep.Match, SelectStepStore.getStep(list, orderId));
    }
}
