/*
 * Routes one incoming URI to a target screen and then closes itself. The URI comes from the intent
 * data and may be replaced by a "redi" query value. Dispatch is by scheme: web URLs open in
 * WebActivity. For "hlmapp" URIs, an optional city switch runs first, and the host and path then
 * pick the screen. Most branches start another screen and fall through to finish(). The
 * preparation branch may instead wait for a login result, which onActivityResult handles; that is
 * why the URI and the shouldFinish flag live on the instance.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.util.EmptyUtil;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.isay.IsayCaptureActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.mall.MallWorkDetailActivity;
import com.selnoto.android.ui.photography.PhotographyPackageDetailActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.tool.BudgetActivity;
import com.selnoto.android.ui.tool.LuckyDayActivity_n;
import com.selnoto.android.ui.tool.RegistrationActivity;
import com.selnoto.android.ui.tool.StewardActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationMainActivity;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.android.ui.tripshoot.TripShootWorkDetailActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.CityManager;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

/**
 * An activity rather than a receiver: each launch handles the one URI in its intent and, unless it
 * is waiting for login, finishes inside onCreate.
 */
public class ServerActionBroadcastReceiver extends BaseActivity {

    public static final String SERVER_ACTION = "com.prireno.action.server";

    private final int mode = 1;
    /**
     * Kept on the instance so onActivityResult can rebuild the preparation page URL from the
     * orderId after login.
     */
    private Uri data;
    /**
     * Cleared only by the preparation branch when it starts a login for a result; in every other
     * case onCreate finishes the activity at its end.
     */
    private boolean shouldFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch without a URI has nothing to route, so the activity closes at once.
        if ((data = intent.getData()) == null) {
            finish();
            return;
        }
        String redi = data.getQueryParameter("redi");
        if (!TextUtils.isEmpty(redi) && (!redi.startsWith("http") || WebActivity.isOwnPage(redi))) {
            data = Uri.parse(redi);
        }
        // String.valueOf turns a missing scheme into the text "null", which matches no case, so
        // the activity just finishes; switching on a null String would throw instead.
        switch (String.valueOf(data.getScheme())) {
            case "http":
            case "https":
                WebActivity.openWithTitle(this, data.toString(), "#auto_title#");
                break;
            case "hlmapp":
                // The optional city parameter sets the current city before any routing. The two
                // short codes map to fixed city names, and any other value is passed through as a
                // name.
                String city = data.getQueryParameter("city");
                if (!TextUtils.isEmpty(city)) {
                    switch (city) {
                        case "sz":
                            CityManager.setCityByName(this, "深圳");
                            break;
                        case "gz":
                            CityManager.setCityByName(this, "广州");
                            break;
                        default:
                            CityManager.setCityByName(this, city);
                            break;
                    }
                }
                switch (String.valueOf(data.getHost())) {
                    case "photo":
                        switch (data.getPath()) {
                            case "/package":
                                String param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                // A non-numeric id is swallowed here, and in the similar branches
                                // below, so nothing opens and the activity simply finishes.
                                try {
                                    PhotographyPackageDetailActivity.startById(this, Integer.valueOf(param));
                                } catch (NumberFormatException e) {
                                }
                                break;
                            case "/select":
                                // This path needs a logged-in user; without one, this launch's own
                                // intent is passed to LoginActivity.startWithIntent.
                                if (!DalneLixApplicationLike.isLogin()) {
                                    LoginActivity.startWithIntent(this, null, intent);
                                    break;
                                }
                                param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                break;
                            case "/team":
                                MiniPhotoTeam miniPhotoTeam = new MiniPhotoTeam();
                                try {
                                    // Integer.parseInt throws NumberFormatException on a null id
                                    // as well, so a missing id is caught here too.
                                    miniPhotoTeam.setId(Integer.parseInt(data.getQueryParameter("id")));
                                    PhotographyTeamDetailActivity.start(this,miniPhotoTeam,true);
                                } catch (NumberFormatException e) {
                                }
                                break;
                        }
                        break;
                    case "trip":
                        switch (data.getPath()) {
                            case "/work":
                                String param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                try {
                                    TripShootWorkDetailActivity.startById(this, Integer.valueOf(param));
                                } catch (NumberFormatException e) {
                                }
                                break;
                            case "/package":
                                param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                try {
                                    PhotographyTripShootPackageDetailActivity.startWithId(this, Integer.valueOf(param));
                                } catch (NumberFormatException e) {
                                }
                                break;
                        }
                        break;
                    case "hotel":
                        // The hotel host ignores the path and only needs a non-empty id.
                        String param = data.getQueryParameter("id");
                        if (TextUtils.isEmpty(param)) {
                            break;
                        }
                        try {
                            IntentNavigator.openHotelDetailById(this, Integer.valueOf(param));
                        } catch (NumberFormatException e) {
                        }
                        break;
                    case "preparation":
                        String read = data.getQueryParameter("readAdvise");
                        // With readAdvise equal to 1 and a numeric orderId, a request is sent to
                        // mark the order's advice as read. Its response is dropped by an empty
                        // callback, and a bad number skips only this request, not the navigation
                        // below.
                        param = data.getQueryParameter("orderId");
                        if (EmptyUtil.isNotEmpty(read) && EmptyUtil.isNotEmpty(param)) {
                            try {
                                if (Integer.parseInt(read) == 1) {

                                    HttpClient.getInstance().request(String.format(ApiUrls.photoOrderReadAdviseUrl, Integer.parseInt(param)), null, null, new JsonCallback<Void>(Void.class) {
                                    });
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                        // The preparation page opens directly only when AppSession reports
                        // HomeActivity at the bottom of the stack. Otherwise, home and a fresh
                        // copy of this activity with the same URI are started together, so home
                        // sits beneath the copy when it handles the URI again.
                        if (AppSession.getBottomActivity() instanceof HomeActivity) {
                            if (DalneLixApplicationLike.isLogin()) {
                                try {
                                    // orderId is parsed again here; if it is missing or not a
                                    // number, nothing opens and the activity finishes.
                                    WebActivity.openWithTitle(this, String.format(ServerConfig.photoOrderPreparationUrlFormat, Integer.parseInt(data.getQueryParameter("orderId")), DalneLixApplicationLike.user.getId()), "#auto_title#");
                                } catch (NumberFormatException e) {
                                }
                            } else {
                                // Keeps this activity alive so that onActivityResult can receive
                                // request code 1 from the login screen.
                                shouldFinish = false;
                                LoginActivity.startForLoginResult(this, true, 1);
                            }
                        } else {

                            Intent iHome = new Intent(this, HomeActivity.class);
                            Intent iWeb = new Intent(this, ServerActionBroadcastReceiver.class);
                            iWeb.setData(data);
                            startActivities(new Intent[]{iHome, iWeb});
                        }
                        break;
                    case "mall":
                        switch (data.getPath()) {
                            case "/work":
                                param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                try {
                                    MallWorkDetailActivity.startWithId(this, Integer.valueOf(param));
                                } catch (NumberFormatException e) {
                                }
                                break;
                            case "/service":
                                param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                try {
                                    MallServiceDetailActivity.startNewTask(this, Integer.valueOf(param));
                                } catch (NumberFormatException e) {
                                }
                                break;
                            case "/merchant":
                                param = data.getQueryParameter("id");
                                if (TextUtils.isEmpty(param)) {
                                    break;
                                }
                                try {
                                    MallMerchantDetailActivity.startById(this, Integer.valueOf(param));
                                } catch (NumberFormatException e) {
                                }
                                break;
                        }
                        break;
                    case "luckDay":
                        Intent iLuckyDay = new Intent(this, LuckyDayActivity_n.class);
                        iLuckyDay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iLuckyDay);
                        break;
                    case "budget":
                        Intent iBudget = new Intent(this, BudgetActivity.class);
                        iBudget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iBudget);
                        break;
                    case "newInvitation":
                        // When logged out, login gets an intent for InvitationMainActivity rather
                        // than this launch's intent, unlike the invitation and album hosts below.
                        if (DalneLixApplicationLike.isLogin()) {
                            IntentNavigator.openInvitationMain(this);
                        } else {
                            LoginActivity.startWithIntent(this, null, new Intent(this, InvitationMainActivity.class));
                        }
                        break;
                    case "invitationSay":
                        Intent iIsay = new Intent(this, IsayCaptureActivity.class);
                        iIsay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iIsay);
                        break;
                    case "invitation":
                        if (!DalneLixApplicationLike.isLogin()) {
                            LoginActivity.startWithIntent(this, null, intent);
                        } else {
                            WebActivity.openWithTitle(this, AppSession.getInvitationUrl(this), null);
                        }
                        break;
                    case "album":
                        if (!DalneLixApplicationLike.isLogin()) {
                            LoginActivity.startWithIntent(this, null, intent);
                        } else {
                            WebActivity.openWithTitle(this, AppSession.buildAlbumUrl(this), null);
                        }
                        break;
                    case "steward":
                        Intent intentSteward = new Intent(this, StewardActivity.class);
                        intentSteward.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentSteward);
                        break;
                    case "registration":
                        Intent intentRegistration = new Intent(this, RegistrationActivity.class);
                        intentRegistration.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentRegistration);
                        break;
                    case "meiqia":
                        switch (data.getPath()) {
                            case "/reply":
                                // The reply path needs a non-empty customizedId, which is passed
                                // to CustomerServiceActivity as its id.
                                String customerServiceId = data.getQueryParameter("customizedId");
                                if (TextUtils.isEmpty(customerServiceId)) {
                                    break;
                                }
                                CustomerServiceActivity.startWithMessage(this, null, null, customerServiceId, false);
                                break;
                        }
                        break;
                    case "react":
                        switch (data.getPath()) {
                            case "/discover/topicDetail":
                                // Passes 1 as the home fragment index, with params that ask for
                                // the topic detail page; topicId and type are null when the URI
                                // lacks them.
                                Bundle bundle = new Bundle();
                                bundle.putString("openPage", "topic_detail");
                                bundle.putString("topicId", data.getQueryParameter("topicId"));
                                bundle.putString("type", data.getQueryParameter("type"));
                                IntentNavigator.openHomeFragmentWithParams(ServerActionBroadcastReceiver.this, 1, bundle);
                                break;
                        }
                        break;
                    case "timeMoment":
                        // Opens the home screen with fragment index 2 and no extra params.
                        IntentNavigator.openHomeFragment(this, 2);
                        break;
                }
                break;
        }

        // Reached by every branch, including unknown schemes, hosts and paths; only the
        // preparation login wait skips finish().
        if(shouldFinish){

            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the preparation branch passes to
        // LoginActivity.startForLoginResult.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // this.data holds the routed URI; the parameter named data is the result
                    // intent and shadows the field.
                    WebActivity.openWithTitle(this, String.format(ServerConfig.photoOrderPreparationUrlFormat, Integer.parseInt(this.data.getQueryParameter("orderId")), DalneLixApplicationLike.user.getId()), "#auto_title#");
                } catch (NumberFormatException e) {
                }
            }
            // Finishes on any result code for this request, so a cancelled login just closes the
            // activity without opening the page.
            finish();
        }
    }
}
