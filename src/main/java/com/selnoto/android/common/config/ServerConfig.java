/*
 * Holds server URLs and URL formats as public static fields that the rest of the app reads.
 * setEnvironment fills every field but surveyUrl from one of four fixed sets. useServer can then
 * point each http or https value, and the photo selection image arrays, at one server while
 * keeping paths. Fields are null until setEnvironment runs, and values copied elsewhere at class
 * load, as in WeddingConstants, don't follow later calls.
 */
package com.selnoto.android.common.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ServerConfig {

    /**
     * Base of the app server; null until setEnvironment runs.
     */
    public static String appServerUrl;

    public static String timeServerUrl;

    /**
     * One %d placeholder, filled with String.format; useServer changes only the part before the
     * path, so the placeholder survives.
     */
    public static String invitationUrlFormat;

    /**
     * Takes two %d values and then one %s, in that order.
     */
    public static String photoLogisticsUrlFormat;



    public static String blessWallUrl;

    public static String invitationPreviewUrlFormat;

    public static String musicUploadViewUrl;

    /**
     * Takes two %d values; in every environment the second fills the cid query parameter.
     */
    public static String photoOrderPreparationUrlFormat;

    /**
     * Anchored regular expression for the expected server host. The STAGING pattern includes a
     * port, and the NORMAL one accepts any subdomain of one fixed domain. useServer replaces it
     * with the quoted host and port of its server.
     */
    public static String hostPattern;

    public static String invitationSayUrl;

    public static String invitationUrl;

    public static String photoOrderPluginUrl;

    public static String albumUrl;

    public static String invitationSayAboutUrl;

    public static String docUrl;


    /**
     * Wi4W的问题集合
     */
    public static String questionsUrl;

    /**
     * 礼物商店
     */
    public static String giftPackUrl;

    /**
     * app 下载页
     */
    public static String appDownloadUrl;

    /**
     * 酒店全景包
     */
    public static String hotelFullViewUrl;

    /**
     * 宴会厅全景包
     */
    public static String banquetHallFullViewUrl;

    /**
     * 喜帖说DEMO
     */
    public static String invitationSayDemoUrl;

    /**
     * 宝贝地址
     */
    public static String baichuanItemUrl;

    /**
     * 移动站
     */
    public static String mobileUrl;

    /**
     * 酒店列表
     */
    public static String hotelUrl;

    /**
     * 论坛
     */
    public static String bbsUrl;

    private static final String testServerSuffix = "233";

    /**
     * Null until setEnvironment is first called; getEnvironment returns it as is.
     */
    private static Environment currentEnvironment;

    /**
     * 问卷调查
     */
    public static String surveyUrl = "http://cn.mikecrm.com/svptzaA";

    /**
     * 婚礼知道
     */
    public static String wikiUrl;

    /**
     * 商家分享链接
     */
    public static String merchantShareUrl;

    /**
     * 乐活圈
     */
    public static String discoverUrl;



    /**
     * Every case assigns the same 28 fields, so no value from a previous environment remains, and
     * surveyUrl keeps its initializer. Calling this after useServer discards that override. A null
     * environment makes the switch throw NullPointerException.
     */
    public static void setEnvironment(Environment environment) {
        currentEnvironment = environment;
        switch (environment) {
            case DEVELOPMENT:
                appServerUrl = "http://192.168.2.56/appserver";
                photoLogisticsUrlFormat = "http://192.168.2.11/appserver/photoLogistics?followOrderId=%d&cid=%d&key=%s";
                questionsUrl = "http://192.168.2.11/wi/questions";
                timeServerUrl = "http://192.168.2.11/time";
                invitationUrlFormat = "https://192.168.2.11/wi/%d";
                blessWallUrl = "http://192.168.2.11/appserver/blesswall";
                invitationPreviewUrlFormat = "http://192.168.2.11/wi/preview/%d";
                musicUploadViewUrl = "http://192.168.2.11/wi/invitationMusic/uploadView";
                photoOrderPreparationUrlFormat = "http://192.168.2.11/appserver/photoOrder/%d/preparation?cid=%d";
                hostPattern = "^192\\.168\\.2\\.11$";
                invitationSayUrl = "http://192.168.2.11/invitationSay";
                invitationUrl = "http://192.168.2.11/invitation";
                photoOrderPluginUrl = "http://192.168.2.11/photoOrder/plugin_mobile";
                albumUrl = "http://192.168.2.11/album";
                invitationSayAboutUrl = "http://192.168.2.11/invitationSay/about_invitationSay?";
                docUrl = "http://192.168.2.11/doc";
                giftPackUrl = "http://www.marryapp.example/giftPack/giftPack_mobile";
                appDownloadUrl = "http://www.marryapp.example/download/app";
                hotelFullViewUrl = "http://rs.marryapp.example/fullview/hotel/%d/_html5/Project1.html";
                banquetHallFullViewUrl = "http://rs.marryapp.example/fullview/banquetHall/%d/_html5/Project1.html";
                invitationSayDemoUrl = "http://www.marryapp.example/invitationSayDemo_mobile";
                baichuanItemUrl = "http://baichuan.marryapp.example/item";
                mobileUrl = "http://192.168.2.11/m";
                // Derived from mobileUrl, so this line must stay after that assignment; placed
                // above it, hotelUrl would take the previous environment's value or null.
                hotelUrl = mobileUrl + "/hotel/";
                bbsUrl = "http://192.168.2.11/bbs";
                wikiUrl = "http://192.168.2.11/appserver/wiki";
                merchantShareUrl = "http://192.168.2.11/appserver/merchant/shareUrl";
                discoverUrl = "http://192.168.2.11/discover";


                break;

            case STAGING:
                // Some staging fields use port 5556 and others the default port, so they share no
                // single base.
                appServerUrl = "http://staging.devcorp.example:5556/appserver";
                photoLogisticsUrlFormat = "http://staging.devcorp.example/appserver/photoLogistics?followOrderId=%d&cid=%d&key=%s";
                questionsUrl = "http://staging.devcorp.example/Invitation4Wechat/questions";
                timeServerUrl = "http://staging.devcorp.example:5556/time";
                invitationUrlFormat = "http://staging.devcorp.example/Invitation4Wechat/%d";
                photoOrderPreparationUrlFormat = "http://staging.devcorp.example/appserver/photoOrder/%d/preparation?cid=%d";
                blessWallUrl = "http://staging.devcorp.example/appserver/blesswall";
                invitationPreviewUrlFormat = "http://staging.devcorp.example/Invitation4Wechat/preview/%d";
                musicUploadViewUrl = "http://staging.devcorp.example/Invitation4Wechat/invitationMusic/uploadView";
                hostPattern = "^staging\\.devcorp\\.example:5556$";
                invitationSayUrl = "http://staging.devcorp.example:5556/invitationSay";
                invitationUrl = "http://staging.devcorp.example:5556/invitation";
                photoOrderPluginUrl = "http://staging.devcorp.example/photoOrder/plugin_mobile";
                albumUrl = "http://staging.devcorp.example:5556/album";
                invitationSayAboutUrl = "http://staging.devcorp.example:5556/invitationSay/about_invitationSay?";
                docUrl = "http://staging.devcorp.example:5556/doc";
                giftPackUrl = "http://www.marryapp.example/giftPack/giftPack_mobile";
                appDownloadUrl = "http://www.marryapp.example/download/app";
                hotelFullViewUrl = "http://staging.devcorp.example:5556/hotel/%d/fullView";
                banquetHallFullViewUrl = "http://staging.devcorp.example:5556/hotel/%d/hall/fullView";
                invitationSayDemoUrl = "http://www.marryapp.example/invitationSayDemo_mobile";
                baichuanItemUrl = "http://baichuan.marryapp.example/item";
                mobileUrl = "http://staging.devcorp.example:5556/m";
                hotelUrl = mobileUrl + "/hotel/";
                bbsUrl = "http://staging.devcorp.example:5556/bbs";
                wikiUrl = "http://staging.devcorp.example:5556/appserver/wiki";
                merchantShareUrl = "http://staging.devcorp.example:5556/appserver/merchant/shareUrl";
                discoverUrl = "http://staging.devcorp.example:5556/discover";
                break;

            case TEST:
                appServerUrl = "http://192.168.2.233/appserver";
                photoLogisticsUrlFormat = "http://192.168.2.233/appserver/photoLogistics?followOrderId=%d&cid=%d&key=%s";
                questionsUrl = "http://192.168.2.233/wi/questions";
                musicUploadViewUrl = "http://192.168.2.233/wi/invitationMusic/uploadView";
                timeServerUrl = "http://192.168.2.233/time";
                invitationUrlFormat = "https://192.168.2.233/wi/%d";
                blessWallUrl = "http://192.168.2.233/appserver/blesswall";
                photoOrderPreparationUrlFormat = "http://192.168.2.233/appserver/photoOrder/%d/preparation?cid=%d";
                invitationPreviewUrlFormat = "http://192.168.2.233/wi/preview/%d";
                hostPattern = "^192\\.168\\.2\\.233$";
                invitationSayUrl = "http://192.168.2.233/invitationSay";
                invitationUrl = "http://192.168.2.233/invitation";
                photoOrderPluginUrl = "http://192.168.2.233/photoOrder/plugin_mobile";
                albumUrl = "http://192.168.2.233/album";
                invitationSayAboutUrl = "http://192.168.2.233/invitationSay/about_invitationSay?";
                docUrl = "http://192.168.2.233/doc";
                giftPackUrl = "http://www.marryapp.example/giftPack/giftPack_mobile";
                appDownloadUrl = "http://www.marryapp.example/download/app";
                hotelFullViewUrl = "http://rs.marryapp.example/fullview/hotel/%d/_html5/Project1.html";
                banquetHallFullViewUrl = "http://rs.marryapp.example/fullview/banquetHall/%d/_html5/Project1.html";
                invitationSayDemoUrl = "http://www.marryapp.example/invitationSayDemo_mobile";
                baichuanItemUrl = "http://baichuan.marryapp.example/item";
                mobileUrl = "http://192.168.2.233/m";
                hotelUrl = mobileUrl + "/hotel/";
                bbsUrl = "http://192.168.2.233/bbs";
                wikiUrl = "http://192.168.2.233/appserver/wiki";
                merchantShareUrl = "http://192.168.2.233/appserver/merchant/shareUrl";
                discoverUrl = "http://192.168.2.233/discover";
                break;

            case NORMAL:
                appServerUrl = "http://appserver.marryapp.example";
                photoLogisticsUrlFormat = "http://appserver.marryapp.example/photoLogistics?followOrderId=%d&cid=%d&key=%s";
                questionsUrl = "http://wi.marryapp.example/questions";
                timeServerUrl = "http://time.marryapp.example";
                invitationUrlFormat = "https://wi.marryapp.example/%d";
                invitationPreviewUrlFormat = "https://wi.marryapp.example/preview/%d";
                musicUploadViewUrl = "http://wi.marryapp.example/Invitation4Wechat/invitationMusic/uploadView";
                photoOrderPreparationUrlFormat = "http://appserver.marryapp.example/photoOrder/%d/preparation?cid=%d";
                blessWallUrl = "http://appserver.marryapp.example/blesswall";
                hostPattern = "^.+\\.marryapp\\.example$";
                invitationSayUrl = "http://is.marryapp.example";
                invitationUrl = "http://ei.marryapp.example";
                photoOrderPluginUrl = "http://www.marryapp.example/photoOrder/plugin_mobile";
                albumUrl = "http://ab.marryapp.example";
                invitationSayAboutUrl = "http://is.marryapp.example/viewByLicense";
                docUrl = "http://www.marryapp.example/doc";
                giftPackUrl = "http://www.marryapp.example/giftPack/giftPack_mobile";
                appDownloadUrl = "http://www.marryapp.example/download/app";
                hotelFullViewUrl = "http://rs.marryapp.example/fullview/hotel/%d/_html5/Project1.html";
                banquetHallFullViewUrl = "http://rs.marryapp.example/fullview/banquetHall/%d/_html5/Project1.html";
                invitationSayDemoUrl = "http://www.marryapp.example/invitationSayDemo_mobile";
                baichuanItemUrl = "http://baichuan.marryapp.example/item";
                mobileUrl = "http://m.marryapp.example";
                hotelUrl = mobileUrl + "/hotel/";
                bbsUrl = "http://bbs.marryapp.example";
                wikiUrl = "http://appserver.marryapp.example/wiki";
                merchantShareUrl = "http://appserver.marryapp.example/merchant/shareUrl";
                discoverUrl = "http://discover.marryapp.example";
                break;
        }
    }

    /**
     * System property holding a server address (such as http://127.0.0.1:8080) that stands in for
     * every server host of the environment and of the fixed photo selection images: each URL
     * keeps its path on that server.
     */
    public static final String SERVER_SETTING = "wedding.server";

    public static void useServer(String server) {
        if (server == null) {
            return;
        }
        // getFields returns only public fields, so the private testServerSuffix and
        // currentEnvironment are never visited; the final check skips SERVER_SETTING.
        for (Field field : ServerConfig.class.getFields()) {
            if (field.getType() != String.class || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                String value = (String) field.get(null);
                // Null fields and values without a scheme, such as hostPattern, are left alone
                // here.
                if (value != null && value.matches("^https?://.*")) {
                    // [^/]+ takes everything after the scheme up to the first slash, so any port
                    // is replaced as well.
                    field.set(null, value.replaceFirst("^https?://[^/]+", server));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // The ArrayList copy is needed because Arrays.asList gives a fixed-size list that would
        // reject the addAll below. The arrays are rewritten in place, so every holder of them sees
        // the new URLs.
        List<String[]> photoSelectUrls = new ArrayList<>(Arrays.asList(PhotoSelectUrls.albumImageUrls));
        Collections.addAll(photoSelectUrls, PhotoSelectUrls.skinImageUrls, PhotoSelectUrls.bodyStyleImageUrls);
        for (String[] urls : photoSelectUrls) {
            for (int i = 0; i < urls.length; i++) {
                urls[i] = urls[i].replaceFirst("^https?://[^/]+", server);
            }
        }
        hostPattern = "^" + Pattern.quote(server.replaceFirst("^https?://", "")) + "$";
    }

    public static Environment getEnvironment() {
        return currentEnvironment;
    }

    /**
     * Maps the same codes as Environment.code: 0 DEVELOPMENT, 1 TEST, 2 STAGING, 3 NORMAL; any
     * other value, such as -1 or 5, also yields NORMAL.
     */
    public static Environment environmentFromCode(int code) {
        switch (code) {
            case 0:
                return Environment.DEVELOPMENT;
            case 1:
                return Environment.TEST;
            case 2:
                return Environment.STAGING;
            case 3:
                return Environment.NORMAL;
            default:
                return Environment.NORMAL;
        }
    }

    /**
     * Each constant's code must match the case in environmentFromCode that returns it, so both
     * change together.
     */
    public enum Environment {
        DEVELOPMENT(0),
        TEST(1),
        STAGING(2),
        NORMAL(3);

        public final int code;

        Environment(int code) {
            this.code = code;
        }
    }
}
