/*
 * Static helpers that build an Intent for a screen, put its extras under the string keys that
 * screen reads, and start it. Methods taking a request code start the screen for a result, so the
 * calling Activity gets it back in its result callback. URL and server links go either to
 * WebActivity or to an implicit intent with a custom action. The share helpers build a title,
 * text, image URL and page URL from a MiniHotel and pass them to ShareActivity.
 */
package com.selnoto.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.model.MiniHotelParam;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;
import com.selnoto.android.ui.hotel.HotelWeddingMenuActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationJigsawActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationLoadingActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationMainActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationOverviewActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationPreviewActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationThemeListActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationThemePreviewActivity;
import com.selnoto.common.mini.domain.MiniHotel;

import java.util.ArrayList;

public class IntentNavigator {

    /**
     * Opens the jigsaw editor for an existing page; is_created false tells the screen to read
     * invitation_page_id rather than the keys set for a newly created invitation.
     */
    public static void openInvitationJigsaw(Activity activity, int id, int requestCode) {
        Intent intent = new Intent(activity, InvitationJigsawActivity.class);
        intent.putExtra("invitation_page_id", id);
        intent.putExtra("is_created", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Variant for a newly created invitation: is_created true, plus the invitation id, the
     * template type and the local image URIs under their own keys.
     */
    public static void openInvitationJigsawCreated(Activity activity, int invitationId, String templateType, ArrayList<Uri> localBitmapList, int requestCode) {
        Intent intent = new Intent(activity, InvitationJigsawActivity.class);
        intent.putExtra("invitation_id", invitationId);
        intent.putExtra("is_created", true);
        intent.putExtra("local_bitmap_uri_list", localBitmapList);
        intent.putExtra("template_type", templateType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openInvitationMain(Context context) {
        Intent intent = new Intent(context, InvitationMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * The loading screen reads the id under "id", not "invitationId" as the preview screen does,
     * so keys must match each target exactly.
     */
    public static void openInvitationLoading(Activity activity, int invitationId, int requestCode) {
        Intent intent = new Intent(activity, InvitationLoadingActivity.class);
        intent.putExtra("id", invitationId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openInvitationPreview(Context context, int invitationId, String defaultCover) {
        Intent intent = new Intent(context, InvitationPreviewActivity.class);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("defaultCover", defaultCover);
        context.startActivity(intent);
    }

    public static void openInvitationOverview(Context context, int invitationId, boolean isSuccess) {
        Intent intent = new Intent(context, InvitationOverviewActivity.class);
        intent.putExtra("id", invitationId);
        intent.putExtra("isNew", isSuccess);
        context.startActivity(intent);
    }

    /**
     * Builds the page URL from the configured wiki base, e.g. id 42 gives wikiUrl + "/entry/42";
     * "#auto_title#" is passed in place of a fixed title.
     */
    public static void openWebEntry(Context context, int id) {
        String url = ServerConfig.wikiUrl + "/entry/" + id;
        WebActivity.openWithTitle(context, url, "#auto_title#");
    }

    public static void openWeb(Context context, String url) {
        WebActivity.openWithTitle(context, url, "#auto_title#");
    }

    public static boolean handleUrl(Context context, String url) {
        return openServerUri(context, Uri.parse(url));
    }

    /**
     * Returns false without starting anything when no activity on the device handles the action
     * and URI. NEW_TASK is added because the context may not be an Activity, and Android requires
     * that flag to start an activity from any other context.
     */
    public static boolean openServerUri(Context context, Uri uri) {
        Intent intent = new Intent("com.prireno.action.server");
        intent.setData(uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openThemeList(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, InvitationThemeListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends a MiniHotel with only its id set, so the detail screen must load the rest itself.
     * NEW_TASK lets a non-Activity context start it.
     */
    public static void openHotelDetailById(Context context, int hotelId) {
        MiniHotel hotel = new MiniHotel();
        hotel.setId(hotelId);
        Intent intent = new Intent(context, HotelDetailActivity.class);
        intent.putExtra("hotel", hotel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The Bundle's entries become ordinary intent extras, so the target reads "hotel" and
     * "menuIndex" just as it would after putExtra.
     */
    public static void openWeddingMenu(Context context, MiniHotel hotel, int menuIndex) {
        Intent intent = new Intent(context, HotelWeddingMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("hotel", hotel);
        bundle.putInt("menuIndex", menuIndex);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openThemePreview(Activity activity, String url, int usageCount, int requestCode) {
        Intent intent = new Intent(activity, InvitationThemePreviewActivity.class);
        intent.putExtra("theme", url);
        intent.putExtra("usageCount", usageCount);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openHotelDetail(Activity activity, MiniHotel hotel) {
        Intent intent = new Intent(activity, HotelDetailActivity.class);
        intent.putExtra("hotel", hotel);
        activity.startActivity(intent);
    }

    /**
     * A null param adds no "hotelParam" extra, so the result screen must cope with it being
     * absent.
     */
    public static void openHotelSearch(Context context, @Nullable MiniHotelParam param) {
        Intent intent = new Intent(context, HotelSearchResultActivity.class);
        if (param != null) {
            intent.putExtra("hotelParam", param);
        }
        context.startActivity(intent);
    }

    public static void openHomeFragment(Context context, int fragmentId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", fragmentId);
        context.startActivity(intent);
    }

    /**
     * Same "fragment" key as openHomeFragment, plus a nested Bundle under "params".
     */
    public static void openHomeFragmentWithParams(Context context, int fragmentId, Bundle params) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fragment", fragmentId);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * Needs at least one slide image, since the share image is the first one's URL with a suffix
     * added. The page URL is the hotel base URL with the id appended, e.g. id 7 gives hotelUrl +
     * "7".
     */
    public static void shareHotel(Context context, MiniHotel hotel) {
        String shareTitle = hotel.getName() + "-喜乐园";
        String text = "我在喜乐园看中" + hotel.getName() + "，快来看看吧~下载喜乐园app还可以免费制作微信喜帖及微相册哦~";
        String image = hotel.getSlideImageGroup().get(0).getUrl() + "-app.b.jpg";
        String url = ServerConfig.hotelUrl + hotel.getId();
        ShareActivity.start(context, shareTitle, text, image, url);
    }

    public static void shareHotelPanorama(Context context, MiniHotel hotel) {
        String shareTitle = hotel.getName() + "的三维全景-喜乐园";
        String text = hotel.getName() + "的三维全景，快来看看吧~下载喜乐园app还可以免费制作微信喜帖及微相册哦~";
        String image = hotel.getSlideImageGroup().get(0).getUrl() + "-app.b.jpg";
        // hotelFullViewUrl is a format pattern, and the hotel id is substituted into it.
        String url = String.format(ServerConfig.hotelFullViewUrl, hotel.getId());
        ShareActivity.start(context, shareTitle, text, image, url);
    }

    public static void openNotifications(Activity activity) {
        Intent intent = new Intent(activity, PersonalNotificationActivity.class);
        activity.startActivity(intent);
    }

}
