package com.selnoto.android.config;

import com.selnoto.android.common.config.ServerConfig;

public class AppConfig {

    public static String SERVER_URL = ServerConfig.discoverUrl;
    public static String DISCOVER_BASE_URL = SERVER_URL;
    public static String API_BASE_URL = SERVER_URL;
    public static String apiUrl = SERVER_URL;
    public static String baseUrl = ServerConfig.timeServerUrl;
    public static String BASE_URL = baseUrl;
    public static String INVITATION_SAY_URL = ServerConfig.invitationSayUrl;
    public static String INVITATIONSAY_URL = INVITATION_SAY_URL;
    public static String ISAY_API = INVITATION_SAY_URL;
    public static String ALBUM_URL = ServerConfig.albumUrl;
    public static String EI_URL = ServerConfig.invitationUrl;
    public static String BLESS_WALL_URL = ServerConfig.blessWallUrl;
    public static String DOWNLOAD_URL = ServerConfig.appDownloadUrl;
    public static String GIFT_URL = ServerConfig.giftPackUrl;
    public static String INVITATION_PREVIEW_URL = ServerConfig.invitationPreviewUrlFormat;
    public static String INVITATION_SHARE_URL = ServerConfig.invitationUrlFormat;
    public static String SHARE_URL_FORMAT = INVITATION_SHARE_URL;
    public static String SHARE_URL = ServerConfig.merchantShareUrl;
    public static String shareBaseUrl = SHARE_URL;
    public static String WEB_URL = ServerConfig.mobileUrl;
    public static String HOST = ServerConfig.appServerUrl;
    public static String host = HOST;
    public static String SHARE_IMAGE_URL = ServerConfig.appServerUrl + "/image/share.png";
    public static String SHARE_IMAGE = SHARE_IMAGE_URL;
    public static String ALIBAICHUAN_URL = ServerConfig.appServerUrl + "/alibaichuan";
    public static String STRATEGY_URL = WEB_URL + "/strategy";
    public static String PRE_SHOOT_URL = ServerConfig.appServerUrl + "/preShootOrder/%d?cid=%d";
    public static String BRAND_ADVANTAGE_URL = WEB_URL + "/photo/advantage";
    public static String TRIP_ADVANTAGE_URL = WEB_URL + "/tripShoot/advantage";
    public static String WEDDING_ITEM_PREVIEW_URL = WEB_URL + "/weddingItem/preview";

    public static ServerConfig.Environment getEnvironment() {
        return ServerConfig.getEnvironment();
    }

    public static ServerConfig.Environment getVersion() {
        return ServerConfig.getEnvironment();
    }
}
