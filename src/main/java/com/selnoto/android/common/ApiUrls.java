/*
 * Collects the server addresses the app calls, as public static String fields that other classes
 * read through the class name. Most values join a base taken from ServerConfig with a fixed path.
 * The join runs once, when this class is initialized, so a later change to a ServerConfig base
 * does not reach these fields unless some code assigns the field again. Entries that contain %d or
 * %s are String.format patterns that callers must fill in before use; the rest can be used as they
 * stand. The first few entries are complete absolute addresses that take nothing from
 * ServerConfig.
 */
package com.selnoto.android.common;

import com.selnoto.android.common.config.ServerConfig;

/**
 * The class has only static fields and no methods, so it is used without an instance. No field is
 * final, so none is a compile-time constant: every reader fetches the current value at run time,
 * and an assignment from anywhere in the process changes it for every later reader.
 */
public class ApiUrls {
    /**
     * The entries from here through appIconUrl are whole absolute addresses with no ServerConfig
     * part. Pointing the app at a different server through ServerConfig leaves them unchanged;
     * they have to be edited here.
     */
    public static String webAppDownloadUrl = "http://www.wedding-mall.example/download/app?p=webapp";
    public static String tripAdvH5Url = "http://www.wedding-mall.example/project/activities/trip/wap/trip_adv_m";
    /**
     * This is a format pattern with one %s, not an address. String.format(imageInfoFormat,
     * "a.jpg") yields "a.jpg?imageInfo". The argument is inserted as it stands, with no check for
     * an existing query string. An argument that already has one gains a second question mark, and
     * a null argument becomes the text null.
     */
    public static String imageInfoFormat = "%s?imageInfo";
    public static String productPreviewUrl = "http://gz.wedding-mall.example/photo/productPreviewMobile";
    /**
     * This address already carries a query string. Any extra parameter must be appended after an
     * ampersand, not a second question mark.
     */
    public static String priceAdvUrl = "http://gz.wedding-mall.example/m/photo/priceAdv?source=market";
    public static String shareIconUrl = "http://pub.vendor-cdn.example/share_icon.jpg";
    public static String appIconUrl = "http://pub.vendor-cdn.example/app_icon.png";

    /**
     * From here on most values are the app server base plus a fixed path, joined once during class
     * initialization. If ServerConfig.appServerUrl is null at that moment, Java string
     * concatenation writes the text null in its place, and every field built on it starts with
     * that text.
     */
    public static String customerGroupSpouseUrl = ServerConfig.appServerUrl + "/customerGroup/spouse"; //我的另一半
    /**
     * This entry has no placeholder, so it is used as is. Listing options can only be supplied
     * outside this string.
     */
    public static String timeRecordListUrl = ServerConfig.appServerUrl + "/timeRecord/list";
    public static String wechatInvitationThemeTemplateUrl = ServerConfig.appServerUrl + "/wechatInvitationTheme/template";//主题集合
    public static String wechatInvitationListByCidUrl = ServerConfig.appServerUrl +"/wechatInvitation/listByCid";//已创建电子请柬列表
    public static String wechatInvitationMoreUrl = ServerConfig.appServerUrl+"/wechatInvitation/more";
    /**
     * This is the first field with a %d specifier, and the whole string, base included, is the
     * pattern. String.format(wechatInvitationByIdUrl, 42) gives the base followed by
     * /wechatInvitation/42. The argument must be an integral type such as int, long, Integer or
     * Long. A String throws IllegalFormatConversionException, and a missing argument throws
     * MissingFormatArgumentException. Any % sign inside the base itself would also be read as a
     * specifier.
     */
    public static String wechatInvitationByIdUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d";//请柬详情
    /**
     * The id goes before the action suffix. Formatting with 42 gives
     * /wechatInvitation/42/startEditing, and the same layout holds for afterEditing, title,
     * musicId and the other per-invitation actions below.
     */
    public static String wechatInvitationStartEditingUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/startEditing";//开始编辑请柬
    public static String wechatInvitationStickerListUrl = ServerConfig.appServerUrl + "/wechatInvitationSticker/list";
    /**
     * The path ends in a parameter key rather than an id. The same /systemParam/key/ prefix is
     * reused by the three price entries further down, each naming its own key.
     */
    public static String hotelOnlineServiceUrl = ServerConfig.appServerUrl + "/systemParam/key/appHotelOnlineServiceUrl";
    public static String wechatInvitationAfterEditingUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/afterEditing";//保存请柬编辑
    /**
     * This pattern is on the page resource, not the invitation resource. The number filled in here
     * goes under /wechatInvitationPage/, so an invitation id and a page id are not interchangeable
     * between these patterns.
     */
    public static String wechatInvitationPageUrl = ServerConfig.appServerUrl + "/wechatInvitationPage/%d";//请柬编辑页
    public static String wechatInvitationTitleUrl = ServerConfig.appServerUrl +"/wechatInvitation/%d/title";//请柬标题
    public static String wechatInvitationMusicIdUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/musicId";//更新请柬音乐
    /**
     * Unlike the other page patterns, the id comes last, after the dragPage segment. Formatting
     * with 3 gives /wechatInvitationPage/dragPage/3.
     */
    public static String wechatInvitationPageDragUrl = ServerConfig.appServerUrl +"/wechatInvitationPage/dragPage/%d";//拖动更新排序页
    /**
     * This pattern takes %s, not %d, so any object is accepted and inserted through its toString,
     * and null becomes the text null. String.format with "x" ends in
     * /wechatInvitationTheme/template/x. Formatting does no URL encoding, so spaces or slashes in
     * the argument pass straight into the path.
     */
    public static String wechatInvitationThemeTemplateByNameUrl = ServerConfig.appServerUrl + "/wechatInvitationTheme/template/%s";//主题请柬默认内容
    public static String hotelByIdUrl = ServerConfig.appServerUrl + "/hotel/%d";//婚宴详情
    public static String hotelMayLikeUrl = ServerConfig.appServerUrl + "/hotel/mayLike";
    public static String followIsFollowUrl = ServerConfig.appServerUrl + "/follow/isFollow";//判断是否关注
    public static String wechatInvitationImgFileNameUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/imgFileNameForTransmit";//请柬获取图片
    /**
     * This holds exactly the same text as wechatInvitationTokenAltUrl further down. The two are
     * separate fields, so reassigning one at run time leaves the other unchanged.
     */
    public static String wechatInvitationTokenUrl = ServerConfig.appServerUrl + "/wechatInvitation/token";//七牛图片Token
    /**
     * The wiki entries share the /wiki prefix, but there is no common wiki base field. Moving that
     * prefix means editing each wiki entry on its own, including the Alt copies further down.
     */
    public static String wikiEntriesUrl = ServerConfig.appServerUrl + "/wiki/entries";
    public static String wikiBannerUrl = ServerConfig.appServerUrl + "/wiki/banner";
    public static String wikiIndexUrl = ServerConfig.appServerUrl + "/wiki/index";
    public static String autoLoginUrl = ServerConfig.appServerUrl + "/autoLogin";
    public static String wechatInvitationUrl = ServerConfig.appServerUrl + "/wechatInvitation";
    public static String customerGroupMineUrl = ServerConfig.appServerUrl + "/customerGroup/mine";//获取当前用户的关系组
    public static String commentUrl = ServerConfig.appServerUrl + "/comment";
    public static String wechatInvitationMusicGroupByTagUrl = ServerConfig.appServerUrl + "/wechatInvitationMusic/listGroupByTag";
    public static String timeLoverUrl = ServerConfig.appServerUrl + "/timeLover";
    /**
     * This one and the next entry are plain paths with no specifier. Passing them to String.format
     * is harmless, because extra arguments are ignored when the pattern has no specifier.
     */
    public static String timeRecordHasNewUrl = ServerConfig.appServerUrl + "/timeRecord/hasNew";
    public static String timeMomentExistNotReplyUrl = ServerConfig.appServerUrl + "/timeMoment/existNotReply";
    public static String customerCountsUrl = ServerConfig.appServerUrl + "/customer/getCounts";//个人中心数据
    /**
     * The same text appears again later as wechatInvitationCloseAttendanceStatsAltUrl. Both need
     * the invitation id through %d.
     */
    public static String wechatInvitationCloseAttendanceStatsUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/closeAttendanceStatistics";//是否关闭统计接口
    public static String wechatInvitationMobileRequiredUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/mobileRequired";//是否需填手机号接口
    public static String wechatInvitationLoadingUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/loading";//请柬少量的信息
    /**
     * wikiSearchUrl and wikiHotSearchUrl are repeated character for character by wikiSearchAltUrl
     * and wikiHotSearchAltUrl later in the class.
     */
    public static String wikiSearchUrl = ServerConfig.appServerUrl + "/wiki/search";
    public static String wikiHotSearchUrl = ServerConfig.appServerUrl + "/wiki/hotSearch";
    public static String wikiQSearchUrl = ServerConfig.appServerUrl + "/wiki/qSearch";
    /**
     * adSettingUrl is a prefix of adSettingListUrl further down. The two are still independent
     * strings, so changing one does not change the other.
     */
    public static String adSettingUrl = ServerConfig.appServerUrl + "/adSetting";
    public static String versionUrl = ServerConfig.appServerUrl + "/version";
    public static String photoHddCouponReceivalListUrl = ServerConfig.appServerUrl + "/photoHddCouponReceival/list";
    public static String todoGroupUrl = ServerConfig.appServerUrl + "/tool/todo/group";
    public static String todoGroupByIdUrl = ServerConfig.appServerUrl + "/tool/todo/group/%d";
    public static String todoTaskByIdUrl = ServerConfig.appServerUrl + "/tool/todo/task/%d";
    public static String todoTaskUrl = ServerConfig.appServerUrl + "/tool/todo/task";
    public static String todoTaskRecentUrl = ServerConfig.appServerUrl + "/tool/todo/task/recent";
    public static String todoTaskStarUrl = ServerConfig.appServerUrl + "/tool/todo/task/star";
    public static String todoTaskStarByIdUrl = ServerConfig.appServerUrl + "/tool/todo/task/%d/star";
    public static String todoTaskFinishUrl = ServerConfig.appServerUrl + "/tool/todo/task/%d/finish";
    /**
     * The group id goes before unbind, so formatting with 2 gives /customerGroup/2/unbind.
     * customerGroupByIdUrl just below ends right after the id.
     */
    public static String customerGroupUnbindUrl = ServerConfig.appServerUrl + "/customerGroup/%d/unbind";
    public static String customerGroupByIdUrl = ServerConfig.appServerUrl + "/customerGroup/%d";
    public static String wechatInvitationCommentListUrl = ServerConfig.appServerUrl + "/wechatInvitationComment/list";
    /**
     * The comment id goes between the resource and hidden. Formatting with 8 gives
     * /wechatInvitationComment/8/hidden, while wechatInvitationCommentByIdUrl ends at the id.
     */
    public static String wechatInvitationCommentHiddenUrl = ServerConfig.appServerUrl + "/wechatInvitationComment/%d/hidden";
    public static String wechatInvitationCommentByIdUrl = ServerConfig.appServerUrl + "/wechatInvitationComment/%d";
    public static String circleMemberBlackListUrl = ServerConfig.appServerUrl + "/circleMember/blackList";//黑名单接口
    public static String customerGroupOthersUrl = ServerConfig.appServerUrl + "/customerGroup/others";//获取其他人创建的关系组
    public static String invitationReplyCountUrl = ServerConfig.appServerUrl + "/invitation/reply/count";//回复数量
    public static String toolGuestIndexUrl = ServerConfig.appServerUrl + "/tool/guest/index";
    public static String todoTaskHomePageUrl = ServerConfig.appServerUrl + "/tool/todo/task/homePage";
    public static String customerUpdateUrl = ServerConfig.appServerUrl + "/customer/update";
    public static String cashGiftAccountUrl = ServerConfig.appServerUrl + "/tool/cashGiftAccount";
    /**
     * The only specifier sits in the middle, before /preparation/readAdvise, so the order id is
     * the single argument. Formatting with 10 gives /photoOrder/10/preparation/readAdvise.
     */
    public static String photoOrderReadAdviseUrl = ServerConfig.appServerUrl + "/photoOrder/%d/preparation/readAdvise";
    public static String photoSelectorFinishedOrderIdsUrl = ServerConfig.appServerUrl + "/photoSelector/finishedFollowOrderIds";
    /**
     * licentiatePriceUrl, associatePriceUrl and fellowPriceUrl differ only in their last segment,
     * the parameter key under /systemParam/key/.
     */
    public static String licentiatePriceUrl = ServerConfig.appServerUrl + "/systemParam/key/licentiatePrice";
    public static String associatePriceUrl = ServerConfig.appServerUrl + "/systemParam/key/associatePrice";
    public static String fellowPriceUrl = ServerConfig.appServerUrl + "/systemParam/key/fellowPrice";
    public static String circleByIdUrl = ServerConfig.appServerUrl + "/circle/%d";//获取圈子详情
    /**
     * Both guest checks take the circle id through %d before their action word. Formatting with 4
     * gives /circle/4/canWechatGuestVisit and /circle/4/canWechatGuestOperate.
     */
    public static String circleCanGuestVisitUrl = ServerConfig.appServerUrl + "/circle/%d/canWechatGuestVisit";//是否可游客浏览
    public static String circleCanGuestOperateUrl = ServerConfig.appServerUrl + "/circle/%d/canWechatGuestOperate";//是否可游客操作
    public static String circleMemberUpdateLastLoginUrl = ServerConfig.appServerUrl + "/circleMember/updateLastLoginTime";//更新最后登陆时间
    public static String circleMemberExitUrl = ServerConfig.appServerUrl + "/circleMember/exit";//成员退圈
    /**
     * circleMemberUrl is a prefix of several later circleMember entries. Each of those is spelled
     * out in full rather than built from this field, so editing this one affects none of them.
     */
    public static String circleMemberUrl = ServerConfig.appServerUrl + "/circleMember";//加入圈子接口
    public static String circleMemberUpdateUrl = ServerConfig.appServerUrl + "/circleMember/update";//更新成员信息
    public static String circleInvitedPersonUrl = ServerConfig.appServerUrl + "/circleInvitedPerson";
    public static String photoWeddingItemPackageListUrl = ServerConfig.appServerUrl + "/photoWeddingItemPackage/listWeddingItem";
    public static String photoSelectorFineFixCountUrl = ServerConfig.appServerUrl + "/photoSelector/fineFixCountForPayment";
    public static String photoFollowOrderCustomerRemarkUrl = ServerConfig.appServerUrl + "/photoFollowOrder/updateCustomerRemark";//我的摄影订单，保存备注到服务器
    public static String customerRelationAddUrl = ServerConfig.appServerUrl + "/customerRelation/add";//构建关系
    public static String photoFollowOrderEffectUrl = ServerConfig.appServerUrl + "/photoFollowOrder/effectOrder";  //获取摄影订单是否在进行的订单
    public static String appCommentCanGetCreditsUrl = ServerConfig.appServerUrl + "/appComment/canGetCredits";//是否可以获取积分
    public static String circleAlbumUrl = ServerConfig.appServerUrl + "/circleAlbum";
    public static String circleMemberListUrl = ServerConfig.appServerUrl + "/circleMember/list";//获取圈子成员
    /**
     * The circle album id goes before delete. Formatting with 6 gives /circleAlbum/6/delete.
     */
    public static String circleAlbumDeleteUrl = ServerConfig.appServerUrl + "/circleAlbum/%d/delete";

    /**
     * A separate group of mall and follow addresses starts here. followMallAddUrl in this group
     * and followMallAddAliasUrl below hold the same path.
     */
    public static String mallServiceDetailUrl = ServerConfig.appServerUrl + "/mallService/detail";
    public static String mallServiceSelectedUrl = ServerConfig.appServerUrl + "/mallService/selected";
    public static String followMallAddUrl = ServerConfig.appServerUrl + "/follow/mallAdd";
    public static String followMallDelUrl = ServerConfig.appServerUrl + "/follow/mallDel";
    public static String mallRecentCountUrl = ServerConfig.appServerUrl + "/mall/recentCount";

    /**
     * These two plain follow paths have no placeholder. photoTeamFollowAddUrl and
     * photoTeamFollowDeleteUrl further down use a different resource prefix and are not
     * interchangeable with them.
     */
    public static String followDeleteUrl = ServerConfig.appServerUrl + "/follow/delete";
    public static String followAddUrl = ServerConfig.appServerUrl + "/follow/add";

    public static String tagUrl = ServerConfig.appServerUrl + "/tag";
    public static String photoImageListUrl = ServerConfig.appServerUrl + "/photoImage/list";
    public static String fineFixDemoListUrl = ServerConfig.appServerUrl + "/fineFixDemo/list";
    public static String photoSelectorFineFixGivenConditionUrl = ServerConfig.appServerUrl + "/photoSelector/fineFixGivenCondition";
    public static String mallWorkDetailUrl = ServerConfig.appServerUrl + "/mallWork/detail";
    /**
     * This has the same text as followMallAddUrl. Both are initialized separately and can drift
     * apart if either is reassigned.
     */
    public static String followMallAddAliasUrl = ServerConfig.appServerUrl + "/follow/mallAdd";
    public static String photoTeamCommentAddUpCountUrl = ServerConfig.appServerUrl + "/photoTeamComment/addUpCount";
    /**
     * Each by-id entry in this stretch, such as tripCityByIdUrl and photoTripWorksByIdUrl, ends
     * with one %d. Formatting with 12 appends /12 to the resource path.
     */
    public static String tripCityByIdUrl = ServerConfig.appServerUrl + "/tripCity/%d";
    public static String photoTripWorksByIdUrl = ServerConfig.appServerUrl + "/photoTripWorks/%d";
    /**
     * This has the same path as customerUpdateUrl earlier in the class.
     */
    public static String customerUpdateProfileUrl = ServerConfig.appServerUrl + "/customer/update";
    public static String pointTaskSetWeddingDateUrl = ServerConfig.appServerUrl + "/pointTask/setWeddingDate";
    public static String wechatCheckBindingUrl = ServerConfig.appServerUrl + "/wechat/checkBinding";
    /**
     * The customer id goes in the middle of the path. Formatting with 30 gives
     * /customer/30/relateWechat.
     */
    public static String customerRelateWechatUrl = ServerConfig.appServerUrl + "/customer/%d/relateWechat";
    public static String pointTaskNameUpdateUrl = ServerConfig.appServerUrl + "/pointTask/setName";
    public static String pointTaskUrl = ServerConfig.appServerUrl + "/pointTask";
    public static String orderUrl = ServerConfig.appServerUrl + "/order";
    public static String photoConsultOrderListUrl = ServerConfig.appServerUrl + "/photoConsultOrder/list";
    /**
     * photoConsultOrderUrl and photoConsultOrderAltUrl further down are identical.
     * photoConsultOrderListUrl and photoConsultOrderRecentCountUrl extend the same prefix.
     */
    public static String photoConsultOrderUrl = ServerConfig.appServerUrl + "/photoConsultOrder";
    public static String timeLoverRemarkUrl = ServerConfig.appServerUrl + "/timeLover/remark";
    public static String mallConsultOrderUrl = ServerConfig.appServerUrl + "/mall/consultOrder";
    public static String photoImageCloudListUpUrl = ServerConfig.appServerUrl + "/photoImageCloud/listUp";
    public static String followServiceUrl = ServerConfig.appServerUrl + "/follow/service";
    public static String photoTeamFollowUrl = ServerConfig.appServerUrl + "/photoTeamFollow";
    /**
     * followUrl is the common prefix of followServiceUrl, followMerchantUrl and followWorkUrl
     * around it, but each of those repeats the prefix literally.
     */
    public static String followUrl = ServerConfig.appServerUrl + "/follow";
    public static String followMerchantUrl = ServerConfig.appServerUrl + "/follow/merchant";
    public static String followWorkUrl = ServerConfig.appServerUrl + "/follow/work";
    public static String customerRelationOrderNewUrl = ServerConfig.appServerUrl + "/customerRelationOrder/new";
    public static String adSettingListUrl = ServerConfig.appServerUrl + "/adSetting/list";
    public static String photoGuestWorksListForPhotoUrl = ServerConfig.appServerUrl + "/photoGuestWorks/listForPhoto";
    public static String photoSpecialAlbumListForPhotoUrl = ServerConfig.appServerUrl + "/photoSpecialAlbum/listForPhoto";
    public static String photoTeamListForIndexUrl = ServerConfig.appServerUrl + "/photoTeam/listForIndex";
    /**
     * The photo team id is the last segment. Formatting with 15 gives /photoTeam/15.
     */
    public static String photoTeamByIdUrl = ServerConfig.appServerUrl + "/photoTeam/%d";
    public static String photoTeamCommentListUrl = ServerConfig.appServerUrl + "/photoTeamComment/list";
    public static String photoTeamFollowIsFollowUrl = ServerConfig.appServerUrl + "/photoTeamFollow/isFollow";
    public static String photoTeamFollowAddUrl = ServerConfig.appServerUrl + "/photoTeamFollow/add";
    public static String photoTeamFollowDeleteUrl = ServerConfig.appServerUrl + "/photoTeamFollow/delete";
    public static String photoTeamCommentTokenUrl = ServerConfig.appServerUrl + "/photoTeamComment/token";
    public static String photoTeamCommentAddUrl = ServerConfig.appServerUrl + "/photoTeamComment/add";
    public static String photoScenicListForPhotoUrl = ServerConfig.appServerUrl + "/photoScenic/listForPhoto";
    public static String photoTagListUrl = ServerConfig.appServerUrl + "/photoTag/list";
    public static String photoImageCloudListUrl = ServerConfig.appServerUrl + "/photoImageCloud/list";
    /**
     * photoImageCloudByIdUrl takes an id through %d. The two photoImageCloudUp entries below sit
     * on a different resource name and take none.
     */
    public static String photoImageCloudByIdUrl = ServerConfig.appServerUrl + "/photoImageCloud/%d";
    public static String photoImageCloudUpDeleteUrl = ServerConfig.appServerUrl + "/photoImageCloudUp/delete";
    public static String photoImageCloudUpAddUrl = ServerConfig.appServerUrl + "/photoImageCloudUp/add";
    public static String wechatInvitationAttendanceListUrl = ServerConfig.appServerUrl + "/wechatInvitationAttendance/list";
    public static String cashGiftEntryUrl = ServerConfig.appServerUrl + "/tool/cashGiftEntry";
    /**
     * cashGiftEntryByIdUrl adds the id to the bare cashGiftEntryUrl above it. cashGiftTagUrl here
     * pairs the same way with cashGiftTagByIdUrl near the end of the class.
     */
    public static String cashGiftEntryByIdUrl = ServerConfig.appServerUrl + "/tool/cashGiftEntry/%d";
    public static String cashGiftTagUrl = ServerConfig.appServerUrl + "/tool/cashGiftTag";
    public static String tripCityListAllUrl = ServerConfig.appServerUrl + "/tripCity/listAll";
    public static String tripGuestWorkMonthlyUrl = ServerConfig.appServerUrl + "/tripGuestWork/monthly";
    public static String tripTeamListForAdUrl = ServerConfig.appServerUrl + "/tripTeam/listForAd";
    public static String tripTeamListUrl = ServerConfig.appServerUrl + "/tripTeam/list";
    /**
     * wikiHotSearchAltUrl, wikiSearchAltUrl and wechatInvitationTokenAltUrl repeat addresses
     * defined earlier. Reading either field of a pair gives the same text until one of them is
     * reassigned.
     */
    public static String wikiHotSearchAltUrl = ServerConfig.appServerUrl + "/wiki/hotSearch";
    public static String wikiSearchAltUrl = ServerConfig.appServerUrl + "/wiki/search";
    public static String wechatInvitationTokenAltUrl = ServerConfig.appServerUrl +"/wechatInvitation/token";
    /**
     * The invitation id goes before weddingInfo. Formatting with 42 gives
     * /wechatInvitation/42/weddingInfo.
     */
    public static String wechatInvitationWeddingInfoUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/weddingInfo";
    public static String commentAddUpCountUrl = ServerConfig.appServerUrl + "/comment/addUpCount";
    public static String errorReportAddUrl = ServerConfig.appServerUrl + "/errorReport/add";
    /**
     * The guest tool entries all share /tool/guest. Only toolGuestTableByIdUrl,
     * toolGuestMemberByIdUrl and toolGuestGroupByIdUrl carry a %d, and each places the id last.
     */
    public static String toolGuestTableUrl = ServerConfig.appServerUrl + "/tool/guest/table";
    public static String toolGuestGroupUrl = ServerConfig.appServerUrl + "/tool/guest/group";
    public static String toolGuestMemberStatusUrl = ServerConfig.appServerUrl + "/tool/guest/member/status";
    public static String toolGuestMemberUrl = ServerConfig.appServerUrl + "/tool/guest/member";
    public static String toolGuestMemberImportUrl = ServerConfig.appServerUrl + "/tool/guest/member/import";
    public static String toolGuestTableExchangeUrl = ServerConfig.appServerUrl + "/tool/guest/table/exchange";
    public static String toolGuestTableMemberUrl = ServerConfig.appServerUrl + "/tool/guest/table/member";
    /**
     * The table id is the last segment, so formatting with 2 gives /tool/guest/table/2. The
     * literal exchange and member segments in the neighbouring entries occupy that same slot.
     */
    public static String toolGuestTableByIdUrl = ServerConfig.appServerUrl + "/tool/guest/table/%d";
    public static String customerGroupMineDetailUrl = ServerConfig.appServerUrl + "/customerGroup/mine/detail";
    public static String todoGroupNextColorUrl = ServerConfig.appServerUrl + "/tool/todo/group/nextColor";
    /**
     * The album id is the last segment. Formatting with 9 gives /photoSpecialAlbum/9.
     */
    public static String photoSpecialAlbumByIdUrl = ServerConfig.appServerUrl + "/photoSpecialAlbum/%d";
    public static String timeTaskListUrl = ServerConfig.appServerUrl + "/timeTask/list";
    public static String timeTaskDeleteUrl = ServerConfig.appServerUrl + "/timeTask/delete";
    public static String timeTaskFinishUrl = ServerConfig.appServerUrl + "/timeTask/finish";
    public static String discoverMessageNewestUrl = ServerConfig.appServerUrl + "/discoverMessage/newest";
    public static String invitationReplyNewestUrl = ServerConfig.appServerUrl + "/invitation/reply/newest";
    public static String circleMessageUrl = ServerConfig.appServerUrl + "/circleMessage";//圈子消息
    public static String circleMessageNewestUrl = ServerConfig.appServerUrl + "/circleMessage/newest";//获取最新消息
    public static String customerGroupMessageMemberPreviewUrl = ServerConfig.appServerUrl+"/customerGroup/message/member/preview";//获取组员信息
    public static String timeMessageNewestUrl = ServerConfig.appServerUrl + "/timeMessage/newest";
    /**
     * timeCostListUrl, timeCostDeleteUrl and the later timeCostUrl, timeCostUpdateUrl and
     * timeCostCategoryListUrl carry no id in the path.
     */
    public static String timeCostListUrl = ServerConfig.appServerUrl + "/timeCost/list";
    public static String timeCostDeleteUrl = ServerConfig.appServerUrl + "/timeCost/delete";
    public static String mallServiceTypeUrl = ServerConfig.appServerUrl + "/mallService/serviceType";
    public static String photoGuestWorksListForIndexUrl = ServerConfig.appServerUrl + "/photoGuestWorks/listForIndex";
    public static String hotelListForAdUrl = ServerConfig.appServerUrl + "/hotel/listForAd";
    public static String mallServiceRecommendUrl = ServerConfig.appServerUrl + "/mallService/recommend";
    public static String tripCityListForAdUrl = ServerConfig.appServerUrl + "/tripCity/listForAd";
    public static String wechatInvitationAttendanceExportUrl = ServerConfig.appServerUrl + "/wechatInvitationAttendance/exportToGuest";
    public static String wechatInvitationMusicVerifyCodeUrl = ServerConfig.appServerUrl + "/wechatInvitationMusic/upload/verifyCode";
    public static String customerGroupPartnerUrl = ServerConfig.appServerUrl+"/customerGroup/partner";//获取打开关系组并筛选伴侣
    public static String customerGroupMemberReInviteUrl = ServerConfig.appServerUrl+"/customerGroup/member/reInvite";//重新邀请成员
    /**
     * The %d sits between member and del, so formatting with 3 gives /customerGroup/member/3/del.
     * customerGroupMemberByIdUrl just below ends right after the id.
     */
    public static String customerGroupMemberDeleteUrl = ServerConfig.appServerUrl+"/customerGroup/member/%d/del";//删除成员
    public static String customerGroupMemberByIdUrl = ServerConfig.appServerUrl+"/customerGroup/member/%d";//更改成员信息
    public static String mallOrderAddUrl = ServerConfig.appServerUrl+"/mallOrder/add";
    public static String timePostTokenUrl = ServerConfig.appServerUrl + "/timePost/token";
    public static String timeTaskUrl = ServerConfig.appServerUrl + "/timeTask";
    public static String timeTaskUpdateUrl = ServerConfig.appServerUrl + "/timeTask/update";
    public static String timeMomentUrl = ServerConfig.appServerUrl + "/timeMoment";
    public static String timePostUrl = ServerConfig.appServerUrl + "/timePost";
    public static String timeCostUrl = ServerConfig.appServerUrl + "/timeCost";
    public static String photoGuestWorksByIdUrl = ServerConfig.appServerUrl + "/photoGuestWorks/%d";
    public static String photoScenicListUrl = ServerConfig.appServerUrl + "/photoScenic/list";
    /**
     * The group id goes before exit. Formatting with 2 gives /customerGroup/2/exit.
     */
    public static String customerGroupExitUrl = ServerConfig.appServerUrl+"/customerGroup/%d/exit";//退出关系组
    public static String timeLoverListUrl = ServerConfig.appServerUrl + "/timeLover/list";
    public static String photoScenicByIdUrl = ServerConfig.appServerUrl + "/photoScenic/%d";
    public static String timeMomentTokenUrl = ServerConfig.appServerUrl + "/timeMoment/token";
    /**
     * The moment id is the last segment. timeMomentTokenUrl just above uses the literal token in
     * that slot and needs no formatting.
     */
    public static String timeMomentByIdUrl = ServerConfig.appServerUrl + "/timeMoment/%d";
    public static String photoFollowOrderPayUrl = ServerConfig.appServerUrl + "/photoFollowOrder/pay";//订单支付
    /**
     * The order id goes before confirmSelect. Formatting with 20 gives
     * /photoFollowOrder/20/confirmSelect.
     */
    public static String photoFollowOrderConfirmSelectUrl = ServerConfig.appServerUrl + "/photoFollowOrder/%d/confirmSelect";//确认选择
    public static String photoFollowOrderByIdUrl = ServerConfig.appServerUrl + "/photoFollowOrder/%d";//订单详情
    public static String photoFollowOrderProgressUrl = ServerConfig.appServerUrl + "/photoFollowOrder/progress";
    /**
     * The accepted and rejected entries differ only in their final word. Both take the
     * modification id through %d, so formatting with 9 gives
     * /photoFollowOrderModification/9/status/accepted.
     */
    public static String photoFollowOrderModificationAcceptedUrl = ServerConfig.appServerUrl + "/photoFollowOrderModification/%d/status/accepted";//对方的修改接受
    public static String photoFollowOrderModificationRejectedUrl = ServerConfig.appServerUrl + "/photoFollowOrderModification/%d/status/rejected";//对方的修改拒绝
    public static String photoFollowOrderListUrl = ServerConfig.appServerUrl + "/photoFollowOrder/list";
    public static String photoSelectorThreeStepUrl = ServerConfig.appServerUrl + "/photoSelector/threeStep";
    /**
     * The order id goes before /status/cancel. Formatting with 20 gives
     * /photoFollowOrder/20/status/cancel.
     */
    public static String photoFollowOrderCancelUrl = ServerConfig.appServerUrl +"/photoFollowOrder/%d/status/cancel";//订单取消
    public static String butlerHotelCityUrl = ServerConfig.appServerUrl + "/butler/hotelCity";
    public static String butlerHotelDistrictUrl = ServerConfig.appServerUrl + "/butler/hotelDistrict";
    public static String butlerTripCityUrl = ServerConfig.appServerUrl + "/butler/tripCity";
    /**
     * This has text identical to wechatInvitationThemeTemplateByNameUrl, including its %s
     * specifier, so the same formatting rules apply.
     */
    public static String wechatInvitationThemeTemplateByNameAltUrl = ServerConfig.appServerUrl + "/wechatInvitationTheme/template/%s";//替换主题默认内容
    public static String timeCostCategoryListUrl = ServerConfig.appServerUrl + "/timeCost/category/list";
    public static String timeCostUpdateUrl = ServerConfig.appServerUrl + "/timeCost/update";
    public static String toolGuestMemberByIdUrl = ServerConfig.appServerUrl + "/tool/guest/member/%d";
    public static String toolGuestMemberSearchUrl = ServerConfig.appServerUrl + "/tool/guest/member/search";
    /**
     * This extends tripGuestWorkMonthlyUrl with an id. Formatting with 4 gives
     * /tripGuestWork/monthly/4.
     */
    public static String tripGuestWorkMonthlyByIdUrl = ServerConfig.appServerUrl + "/tripGuestWork/monthly/%d";
    public static String customerGroupMemberListUrl = ServerConfig.appServerUrl+"/customerGroup/member/list";//获取关系组下成员
    public static String customerGroupMemberUrl = ServerConfig.appServerUrl+"/customerGroup/member";//添加伴侣
    public static String photoFollowOrderSelectorStyleUrl= ServerConfig.appServerUrl + "/photoFollowOrder/selectorStyle";
    /**
     * The order id goes before updateStyle. photoFollowOrderSelectorStyleUrl just above has no
     * specifier.
     */
    public static String photoFollowOrderUpdateStyleUrl =  ServerConfig.appServerUrl + "/photoFollowOrder/%d/updateStyle";
    public static String registryOfficeListUrl =  ServerConfig.appServerUrl + "/registryOffice/list";
    public static String verificationCodeConfirmUrl =  ServerConfig.appServerUrl + "/verificationCode/confirm";
    public static String photoWeddingItemPackageDeleteUrl = ServerConfig.appServerUrl + "/photoWeddingItemPackage/delete";
    public static String photoWeddingItemPackageDeleteByIdsUrl = ServerConfig.appServerUrl + "/photoWeddingItemPackage/deleteByIds";
    public static String photoWeddingItemPackageUrl = ServerConfig.appServerUrl + "/photoWeddingItemPackage";

    /**
     * circleUrl is a prefix of the circle entries that follow, but each of them repeats the base
     * and path in full.
     */
    public static String circleUrl = ServerConfig.appServerUrl + "/circle";//圈子接口
    public static String circleMemberGroomBrideJoinedUrl = ServerConfig.appServerUrl + "/circleMember/isGroomAndBrideJoined";//判断新郎新娘是否都已经加入圈子
    public static String cityListUrl = ServerConfig.appServerUrl + "/city/list";
    public static String cityDetailUrl = ServerConfig.appServerUrl + "/city/detail";
    public static String photoSelectorStatusUrl = ServerConfig.appServerUrl + "/photoSelector/status";
    public static String photoHddCouponUpdateAppUrl = ServerConfig.appServerUrl + "/photoHddCoupon/updateAppCoupon";
    //时光圈子系列
    public static String circlePostByIdUrl = ServerConfig.appServerUrl + "/circlePost/%d";//圈子帖子详情接口
    public static String circlePostUrl = ServerConfig.appServerUrl + "/circlePost";
    public static String circlePostImageFileNameUrl = ServerConfig.appServerUrl+"/circlePost/getImageFileNameAndToken";//获取发布帖子的图片名称和七牛Token
    public static String circleCommentUrl = ServerConfig.appServerUrl + "/circleComment";
    public static String circleUpUrl = ServerConfig.appServerUrl + "/circleUp";
    public static String circleUpDeleteUrl = ServerConfig.appServerUrl + "/circleUp/delete";
    /**
     * This pattern takes two %d arguments in order: the post id first, then the album id.
     * String.format(circlePostAlbumUrl, 5, 8) gives /circlePost/5/circleAlbumId/8. Swapping the
     * arguments still builds a well-formed address, so no exception reveals the mistake.
     */
    public static String circlePostAlbumUrl = ServerConfig.appServerUrl+"/circlePost/%d/circleAlbumId/%d";//帖子绑定圈子相册
    /**
     * The post id goes before delete. Formatting with 5 gives /circlePost/5/delete.
     */
    public static String circlePostDeleteUrl = ServerConfig.appServerUrl+"/circlePost/%d/delete";//删除帖子
    public static String pointGiftUrl = ServerConfig.appServerUrl+"/pointGift";//礼品列表
    public static String pointGiftByIdUrl = ServerConfig.appServerUrl+"/pointGift/%d";//时光礼品详情
    /**
     * The gift id goes before exchange. Formatting with 3 gives /pointGift/3/exchange, while
     * pointGiftByIdUrl just above ends at the id.
     */
    public static String pointGiftExchangeUrl = ServerConfig.appServerUrl+"/pointGift/%d/exchange";//礼品兑换
    
    public static String photoWeddingItemListUrl = ServerConfig.appServerUrl + "/photoWeddingItem/list";
    public static String photoWeddingItemProductPriceUrl = ServerConfig.appServerUrl + "/photoWeddingItemProduct/price";
    public static String commentTokenUrl = ServerConfig.appServerUrl + "/comment/token";
    public static String commentAddUrl = ServerConfig.appServerUrl + "/comment/add";
    /**
     * This is the only entry with three specifiers, %d, %s and %d in that order.
     * String.format(circleByAlbumUrl, 4, "x", 2) gives /circle/4/x/2. The middle argument accepts
     * any object through toString, the outer two must be integral, and fewer than three arguments
     * throws MissingFormatArgumentException.
     */
    public static String circleByAlbumUrl = ServerConfig.appServerUrl + "/circle/%d/%s/%d";
    public static String addressRangeDistrictUrl =  ServerConfig.appServerUrl + "/addressRange/district";
    public static String customerSignInfoUrl =  ServerConfig.appServerUrl + "/customer/signInfo";//签到信息接口
    public static String pointGiftMyExchangeCountUrl =  ServerConfig.appServerUrl + "/pointGift/myExchangeCount";
    public static String merchantDetailUrl = ServerConfig.appServerUrl + "/merchant/detail";
    public static String specialOfferUrl = ServerConfig.appServerUrl + "/specialOffer";
    public static String photoPrivilegeUrl = ServerConfig.appServerUrl + "/photoPrivilege";
    public static String photoConsultOrderRecentCountUrl = ServerConfig.appServerUrl + "/photoConsultOrder/recentCount";
    public static String photoConsultOrderAltUrl = ServerConfig.appServerUrl + "/photoConsultOrder";
    public static String photoWeddingItemProductByImageUrl =  ServerConfig.appServerUrl + "/photoWeddingItemProduct/listByImageId";
    public static String photoImageWeddingItemPackageDeleteUrl =  ServerConfig.appServerUrl + "/photoImageWeddingItemPackage/delete";
    /**
     * This pattern mixes %d and %s. String.format(photoImageChosenUrl, 11, "x") ends in
     * /photoImage/11/chosen/x. The first argument must be integral; the second may be any object,
     * and null becomes the text null.
     */
    public static String photoImageChosenUrl = ServerConfig.appServerUrl + "/photoImage/%d/chosen/%s";
    public static String cloudImageUrl =  ServerConfig.appServerUrl + "/cloudImage";
    /**
     * The referrer entries put the referrer id through %d before their action word. Formatting
     * with 1 gives /referrer/1/withdrawableCount. referrerWithdrawableCountAltUrl below holds the
     * same text.
     */
    public static String referrerWithdrawableCountUrl =  ServerConfig.appServerUrl + "/referrer/%d/withdrawableCount";
    public static String referrerEarningCountUrl =  ServerConfig.appServerUrl + "/referrer/%d/earningCount";
    public static String referrerUnreadMoneyMessageUrl =  ServerConfig.appServerUrl + "/referrer/%d/unreadMoneyMessage";
    public static String referrerUnreadInviteMessageUrl =  ServerConfig.appServerUrl + "/referrer/%d/unreadInviteMessage";
    /**
     * The payment patterns take one %d before their action word. Formatting with 50 gives
     * /payment/50/alipayParams, /payment/50/wechatParams or /payment/50/result.
     */
    public static String paymentAlipayParamsUrl =  ServerConfig.appServerUrl + "/payment/%d/alipayParams";
    public static String paymentWechatParamsUrl =  ServerConfig.appServerUrl + "/payment/%d/wechatParams";
    public static String paymentResultUrl =  ServerConfig.appServerUrl + "/payment/%d/result";
    public static String paymentPhotoUrl =  ServerConfig.appServerUrl + "/payment/photo";
    public static String photoFollowOrderPayPhotoSelectorUrl =  ServerConfig.appServerUrl + "/photoFollowOrder/%d/payPhotoSelector";
    public static String photoImageListChosenUrl =  ServerConfig.appServerUrl + "/photoImage/listChosen";
    public static String photoImageWeddingItemPackageUrl =  ServerConfig.appServerUrl + "/photoImageWeddingItemPackage";
    /**
     * photoTripShootPackageByIdUrl and photoPackageByIdUrl each end in a single %d that takes the
     * package id.
     */
    public static String photoTripShootPackageByIdUrl =  ServerConfig.appServerUrl + "/photoTripShootPackage/%d";
    public static String photoPackageByIdUrl =  ServerConfig.appServerUrl + "/photoPackage/%d";
    public static String photoFollowOrderSelfSpendUrl =  ServerConfig.appServerUrl + "/photoFollowOrder/selfSpend";
    public static String paymentListUrl =  ServerConfig.appServerUrl + "/payment/list";
    public static String referrerInviteHistoryUrl =  ServerConfig.appServerUrl + "/referrer/%d/inviteHistory";
    public static String referrerMoneyHistoryUrl =  ServerConfig.appServerUrl + "/referrer/%d/moneyHistory";
    public static String referrerWithdrawableCountAltUrl =  ServerConfig.appServerUrl + "/referrer/%d/withdrawableCount";
    public static String referrerInviteCountUrl =  ServerConfig.appServerUrl + "/referrer/%d/inviteCount";
    public static String referrerDealCountUrl =  ServerConfig.appServerUrl + "/referrer/%d/dealCount";
    public static String customerByMobileAndCodeUrl =  ServerConfig.appServerUrl + "/customer/getCustomerByMobileAndCode";
    public static String hotelSearchUrl =  ServerConfig.appServerUrl + "/hotel/search";
    public static String customerByMobileAndPasswordUrl =  ServerConfig.appServerUrl + "/customer/getCustomerByMobileAndPassword";
    /**
     * The argument goes in with %s, so a String is accepted as is. Any other object is rendered
     * through toString, without URL encoding.
     */
    public static String customerMobileStatusUrl =  ServerConfig.appServerUrl + "/customer/mobileStatus/%s";
    public static String registerUrl =  ServerConfig.appServerUrl + "/register";
    public static String wechatLoginUrl =  ServerConfig.appServerUrl + "/wechat/login";
    /**
     * This takes %s, like customerMobileStatusUrl. Formatting with "x" gives /verificationCode/x,
     * while verificationCodeConfirmUrl earlier is a fixed path with no specifier.
     */
    public static String verificationCodeUrl =  ServerConfig.appServerUrl + "/verificationCode/%s";
    /**
     * The circle id goes before delete. Formatting with 4 gives /circle/4/delete.
     */
    public static String circleDeleteUrl =  ServerConfig.appServerUrl + "/circle/%d/delete";//删除圈子
    public static String referrerWithdrawDepositUrl =  ServerConfig.appServerUrl + "/referrer/%d/withdrawDeposit";
    public static String loginByPasswordUrl =  ServerConfig.appServerUrl + "/loginByPassword";
    /**
     * customerImageFileNameUrl and circleImageFileNameUrl share the getImageFileNameAndToken
     * segment under different resources. Neither takes a specifier.
     */
    public static String customerImageFileNameUrl =  ServerConfig.appServerUrl + "/customer/getImageFileNameAndToken";
    public static String customerHeadImageFileNameUrl =  ServerConfig.appServerUrl + "/customer/updateHeadImageFileName";
    public static String circleImageFileNameUrl = ServerConfig.appServerUrl + "/circle/getImageFileNameAndToken";
    public static String circleUpdateImageFileNameUrl = ServerConfig.appServerUrl + "/circle/updateCircleImageFileName";
    public static String circleUpdateUrl = ServerConfig.appServerUrl + "/circle/update";
    public static String logoutUrl =  ServerConfig.appServerUrl + "/logout";
    /**
     * The member id goes before the action word in each of these three entries. Formatting with 7
     * gives /circleMember/7/removeBlackList, /circleMember/7/addBlackList or
     * /circleMember/7/delete.
     */
    public static String circleMemberRemoveBlackListUrl = ServerConfig.appServerUrl + "/circleMember/%d/removeBlackList";//移除黑名单
    public static String circleMemberAddBlackListUrl = ServerConfig.appServerUrl + "/circleMember/%d/addBlackList";//添加黑名单
    public static String circleMemberDeleteUrl = ServerConfig.appServerUrl + "/circleMember/%d/delete";//把成员从圈子移除
    public static String otherOrderAddUrl = ServerConfig.appServerUrl + "/otherOrder/add" ;//其他商品下单
    public static String circleReportUrl = ServerConfig.appServerUrl + "/circleReport";//添加举报信息
    public static String appCommentCreditsUrl = ServerConfig.appServerUrl +"/appComment/getCredits";//评价APP积分增加
    //时光圈子系列结束

    public static String timePostDeleteUrl = ServerConfig.appServerUrl + "/timePost/delete";
    public static String timePostCommentDeleteUrl = ServerConfig.appServerUrl + "/timePost/comment/delete";
    public static String timePostCommentUrl = ServerConfig.appServerUrl + "/timePost/comment";
    public static String returnVisitUrl = ServerConfig.appServerUrl + "/returnVisit";
    public static String photoImageRemarkUpdateUrl = ServerConfig.appServerUrl + "/photoImage/updateRemark";
    public static String resetPwdUrl = ServerConfig.appServerUrl + "/resetPwd";
    /**
     * This is the only referrer entry whose placeholder is %s; the others use %d. An integral id
     * formats correctly here too, but a String id would throw IllegalFormatConversionException in
     * the %d entries.
     */
    public static String referrerInviteFriendUrl = ServerConfig.appServerUrl + "/referrer/%s/inviteFriend";
    public static String feedbackAddUrl = ServerConfig.appServerUrl + "/feedback/add";
    public static String followDeleteMultiUrl = ServerConfig.appServerUrl + "/follow/deleteMulti";
    public static String customerPasswordUpdateUrl = ServerConfig.appServerUrl + "/customer/updatePassword";
    public static String wechatRelateUrl = ServerConfig.appServerUrl + "/wechat/relate";
    /**
     * timeAnniversaryUrl is the bare prefix of the four timeAnniversary entries that follow. None
     * of them carries a specifier.
     */
    public static String timeAnniversaryUrl = ServerConfig.appServerUrl + "/timeAnniversary";
    public static String timeAnniversaryUpdateUrl = ServerConfig.appServerUrl + "/timeAnniversary/update";
    public static String timeAnniversaryDeleteUrl = ServerConfig.appServerUrl + "/timeAnniversary/delete";
    public static String timeAnniversaryTokenUrl = ServerConfig.appServerUrl + "/timeAnniversary/token";
    public static String timeAnniversaryListUrl = ServerConfig.appServerUrl + "/timeAnniversary/list";
    public static String timeLoverVisibleUrl = ServerConfig.appServerUrl + "/timeLover/visible";
    public static String circleListUrl = ServerConfig.appServerUrl + "/circle/list";//时光圈子列表接口
    /**
     * This has the same text as toolGuestGroupUrl earlier. toolGuestGroupByIdUrl just below adds a
     * %d for the group id.
     */
    public static String toolGuestGroupAltUrl = ServerConfig.appServerUrl + "/tool/guest/group";
    public static String wechatInvitationHostReplyUrl = ServerConfig.appServerUrl + "/wechatInvitationHostReply";
    public static String toolGuestGroupByIdUrl = ServerConfig.appServerUrl + "/tool/guest/group/%d";//删除宾客分组
    public static String wechatInvitationShareInfoUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/addShareInfo";//添加分享次数
    /**
     * This repeats wechatInvitationCloseAttendanceStatsUrl exactly and needs the invitation id
     * through %d.
     */
    public static String wechatInvitationCloseAttendanceStatsAltUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/closeAttendanceStatistics";
    /**
     * The invitation id goes before coverPage. Formatting with 42 gives
     * /wechatInvitation/42/coverPage.
     */
    public static String wechatInvitationCoverPageUrl = ServerConfig.appServerUrl + "/wechatInvitation/%d/coverPage";//保存请柬封面照片
    public static String wechatInvitationPageUpdateUrl = ServerConfig.appServerUrl + "/wechatInvitationPage/update";//更新请柬编辑页
    public static String wechatInvitationPageAddUrl = ServerConfig.appServerUrl + "/wechatInvitationPage/add";//添加请柬编辑页
    public static String cashGiftTagByIdUrl = ServerConfig.appServerUrl + "/tool/cashGiftTag/%d";//删除随礼具体tag
    /**
     * From here the bases change. These entries use ServerConfig.invitationSayUrl, and the entries
     * further down use invitationUrl, albumUrl, timeServerUrl and discoverUrl. Each base is read
     * once at class initialization, as appServerUrl is, and a null base is written as the text
     * null.
     */
    public static String licenseByIdUrl = ServerConfig.invitationSayUrl +"/licenseId/%d";//获取结婚证
    public static String imageFileNameAndTokenUrl = ServerConfig.invitationSayUrl +"/getImageFileNameAndToken";//获取照片token
    public static String deleteQiniuFileUrl = ServerConfig.invitationSayUrl +"/deleteQiniuFile";//删除七牛云图片
    public static String recordFileNameAndTokenUrl = ServerConfig.invitationSayUrl +"/getRecordFileNameAndToken";//获取音频token
    public static String albumUrl = ServerConfig.invitationSayUrl +"/album";//相册
    public static String licenseUrl = ServerConfig.invitationSayUrl +"/license";//结婚证
    /**
     * Nothing follows the base but an id. String.format(genericIdUrl, 12) gives the
     * invitationSayUrl value followed by /12.
     */
    public static String genericIdUrl = ServerConfig.invitationSayUrl +"/%d";//私语通用id接口
    public static String eventHistoryUrl = ServerConfig.invitationSayUrl +"/eventHistory";//婚礼变更历史动态接口
    public static String resourceListUrl = ServerConfig.invitationSayUrl +"/list";//婚礼资源获取接口
    public static String relevanceAlbumUrl = ServerConfig.invitationSayUrl +"/relevanceAlbum";//婚礼相册绑定接口
    /**
     * invitationListDataUrl and albumListDataUrl each come from a base of their own, invitationUrl
     * and albumUrl respectively, and share no part with appServerUrl.
     */
    public static String invitationListDataUrl = ServerConfig.invitationUrl +"/invitation/list/data";
    public static String albumListDataUrl = ServerConfig.albumUrl +"/album/list/data";
    /**
     * The entries from here through categoryDeleteByIdUrl use the timeServerUrl base. Only the
     * last of them carries a specifier.
     */
    public static String imageTokenUrl = ServerConfig.timeServerUrl +"/image/token";//图集获取图片的token值
    public static String postUrl = ServerConfig.timeServerUrl +"/post";//图集提交新发布的一条动态
    public static String categoryListUrl = ServerConfig.timeServerUrl +"/category/list";//分类获取接口
    public static String categoryUrl = ServerConfig.timeServerUrl +"/category";//新增分类接口
    /**
     * The id comes after /category/delete/. Formatting with 6 gives the timeServerUrl value
     * followed by /category/delete/6.
     */
    public static String categoryDeleteByIdUrl = ServerConfig.timeServerUrl +"/category/delete/%d";//分类删除接口
    /**
     * The entries from here to the end use the discoverUrl base. This one differs from
     * imageFileNameAndTokenUrl both in base and in its extra /image segment.
     */
    public static String imageFileNameAndTokenAltUrl = ServerConfig.discoverUrl +"/image/getImageFileNameAndToken";//获取图片名称和token
    /**
     * commentAltUrl and commentUrl share the /comment path but sit on different bases, so the two
     * addresses differ whenever discoverUrl and appServerUrl differ.
     */
    public static String commentAltUrl = ServerConfig.discoverUrl +"/comment";//帖子评论保存
    public static String topicUrl = ServerConfig.discoverUrl +"/topic";
    public static String topicShowUrl = ServerConfig.discoverUrl +"/topic/show";//查阅新帖数量接口
    /**
     * This has the same path as circleListUrl but on the discoverUrl base. The two values are
     * equal only when both bases hold the same text.
     */
    public static String circleListAltUrl = ServerConfig.discoverUrl +"/circle/list";//圈子列表接口


}
