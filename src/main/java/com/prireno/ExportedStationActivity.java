package com.prireno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.mall.MallWorkDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ExportedStationActivity extends BaseActivity {
    /**
     * Order matters: index 0 becomes the root of the new task and the last entry is the screen
     * shown.
     */
    private List<Intent> pendingIntents;

    public ExportedStationActivity() {
        pendingIntents = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_merchant_exported);
        // The Handler is bound to the thread running onCreate, so the Runnable runs there after
        // about 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDeepLink();
                // Finishes right after handling, whether or not any intent was launched.
                finish();
            }
        }, 1000);
    }

    private void handleDeepLink() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        int id = -1;
        // Each hash case only picks a candidate and the equals check confirms the exact string. A
        // miss leaves id at -1, so control goes straight to the default branch with an empty list.
        switch (scheme.hashCode()) {
            case -1214451304:
                if (scheme.equals("hlmapp")) {
                    id = 0;
                    break;
                }
                break;
        }
        switch (id) {
            case 0:
                // Home is queued first for every hlmapp link, so it sits at the bottom of the
                // launched stack; an unknown host launches home alone.
                addIntent(this.getHomeIntent());
                String host = uri.getHost();
                id = -1;
                // A null host matches no case, like an unknown host.
                switch (host == null ? 0 : host.hashCode()) {
                    case 3343892:
                        if (host.equals("mall")) {
                            id = 0;
                            break;
                        }
                        break;
                    case 99467700:
                        if (host.equals("hotel")) {
                            id = 1;
                            break;
                        }
                        break;
                }
                switch (id) {
                    case 0:
                        // Mall main is queued before the path is checked, so an unknown path still
                        // opens mall main on top of home.
                        this.addIntent(this.getMallMainIntent());
                        String path = uri.getPath();
                        id = -1;
                        // A null path throws here, because path.hashCode() is called directly.
                        switch (path.hashCode()) {
                            // This case has no break, so control continues into the merchant
                            // check. That equals test fails for "/service", so id stays 1.
                            case -2003106906:
                                if (path.equals("/service")) {
                                    id = 1;
                                }
                            case 443689719:
                                if (path.equals("/merchant")) {
                                    id = 0;
                                }
                                break;
                            case 47060928:
                                if (path.equals("/work")) {
                                    id = 2;
                                }
                                break;
                            default:
                                break;
                        }
                        switch (id) {
                            case 0:
                                try {
                                    // When the id is missing, getQueryParameter returns null and
                                    // Integer.valueOf throws NumberFormatException; "abc" throws
                                    // the same way. The catch then leaves only home and mall main
                                    // queued.
                                    int merchantId = Integer.valueOf(uri.getQueryParameter("id"));
                                    this.addIntent(this.getMerchantDetailIntent(merchantId));
                                } catch (NumberFormatException ignore) {
                                }
                                break;
                            case 1:
                                try {
                                    int serviceId = Integer.valueOf(uri.getQueryParameter("id"));
                                    this.addIntent(this.getServiceDetailIntent(serviceId));
                                } catch (NumberFormatException ignore) {
                                }
                                break;
                            case 2:
                                try {
                                    int workId = Integer.valueOf(uri.getQueryParameter("id"));
                                    this.addIntent(this.getWorkDetailIntent(workId));
                                } catch (NumberFormatException ex) {
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        // As in the mall cases, a missing or non-numeric id skips only the
                        // detail page.
                        try {
                            this.addIntent(this.getHotelDetailIntent(Integer.valueOf(uri.getQueryParameter("id"))));
                        } catch (NumberFormatException ignore) {
                        }
                        break;
                }
                // falls through: the collected activities are started in every case
            default:
                this.startPendingActivities();
        }
    }

    private void addIntent(Intent intent) {
        this.pendingIntents.add(intent);
    }

    private void startPendingActivities() {
        // The list is empty only when the scheme isn't "hlmapp"; this guard also keeps get(0)
        // below from running on an empty list.
        if (this.pendingIntents.isEmpty()) {
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TASK needs FLAG_ACTIVITY_NEW_TASK. Both are set only on the root
        // intent, so the launched stack replaces the existing task.
        this.pendingIntents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // startActivities shows the last intent and places the earlier ones beneath it in its back
        // stack.
        Intent[] intents = this.pendingIntents.toArray(new Intent[this.pendingIntents.size()]);
        this.startActivities(intents);
        // Replaces the default animation of the launch just started with a slide-in and fade-out
        // pair.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private Intent getHomeIntent() {
        return new Intent(this, HomeActivity.class);
    }

    private Intent getMallMainIntent() {
        return new Intent(this, MallMainActivity.class);
    }

    /**
     * Each detail intent comes from a factory method on the target activity, which receives the
     * parsed id.
     */
    private Intent getMerchantDetailIntent(int merchantId) {
        return MallMerchantDetailActivity.buildIntentById(this, merchantId);
    }

    private Intent getServiceDetailIntent(int serviceId) {
        return MallServiceDetailActivity.createIntentById(this, serviceId);
    }

    private Intent getWorkDetailIntent(int workId) {
        return MallWorkDetailActivity.createIntentWithId(this, workId);
    }

    private Intent getHotelDetailIntent(int hotelId) {
        return HotelDetailActivity.buildIntentById(this, hotelId);
    }
}
