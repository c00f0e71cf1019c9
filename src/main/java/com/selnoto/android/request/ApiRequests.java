/*
 * Each static method here starts one asynchronous HTTP call through the shared HttpClient instance
 * and, in every method except uploadImageFileName, reports the outcome as a ResultTypes event on
 * the default EventBus. Callers get no return value. A subscriber for the matching event type has
 * to be registered before the reply arrives, because a plain EventBus post reaches only
 * subscribers registered at that moment. Inputs are either formatted into ApiUrls templates or
 * placed as strings in parameter maps. JsonCallback, ListCallback or StringCallback then decides
 * whether the reply is parsed as one object, a list, or raw text. Ids, page numbers, request codes
 * and model objects passed in are captured by the anonymous callbacks and copied into the event,
 * so a subscriber can match a reply to its request.
 */
package com.selnoto.android.request;

import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.util.PackageUtil;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.common.util.CodecUtil;
import com.selnoto.android.model.ImageInfoModel;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationMusic;
import com.selnoto.android.model.invitation.InvitationMusicGroup;
import com.selnoto.android.model.invitation.InvitationSticker;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskMainActivity;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniHddCouponReceival;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelComment;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeMoment;
import com.selnoto.common.mini.domain.MiniTimeRecord;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;
import com.selnoto.common.mini.domain.MiniToolTodoTask;
import com.selnoto.common.mini.domain.MiniVersion;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWikiEntry;
import com.selnoto.common.mini.domain.MiniWikiHomeSetting;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static methods and no fields, so calls share nothing but HttpClient.getInstance() and
 * EventBus.getDefault().
 */
public class ApiRequests {
	/**
	 * 获取情侣圈成员
	 */
	public static void loadCustomerGroupMembers() {
		// This get overload takes no parameter map. Passing the class to JsonCallback makes the
		// reply parse as a single MiniCustomerGroupMember rather than a list.
		HttpClient.getInstance().get(ApiUrls.customerGroupSpouseUrl, new JsonCallback<MiniCustomerGroupMember>(MiniCustomerGroupMember.class) {
			@Override
			public void onSuccess(MiniCustomerGroupMember result) {
				// Success and failure post the same event type through different constructors, so
				// one subscriber method receives both and must tell them apart from the event's
				// fields.
				EventBus.getDefault().post(new ResultTypes.CustomerGroupMemberResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.CustomerGroupMemberResult(call, error));
			}
		});
	}

	/**
	 * 加载时光记录列表
	 * 
	 * @param loverId
	 * @param page
	 */
	public static void loadTimeRecords(int loverId, final int page) {
		// Every value goes in as a string; String.valueOf turns loverId 12 and page 3 into "12"
		// and "3".
		Map<String, String> params = new HashMap<String, String>();
		params.put("loverId", String.valueOf(loverId));
		params.put("page", String.valueOf(page));
		HttpClient.getInstance().get(ApiUrls.timeRecordListUrl, params, new ListCallback<MiniTimeRecord>(MiniTimeRecord.class) {
			@Override
			public void onSuccess(List<MiniTimeRecord> result) {
				// page is final so the anonymous callback can capture it. It travels only in the
				// success event, where the subscriber can use it to tell a first page from a later
				// one.
				EventBus.getDefault().post(new ResultTypes.TimeRecordListResult(result, page));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				// The failure event is built without the page number.
				EventBus.getDefault().post(new ResultTypes.TimeRecordListResult(call, error));
			}
		});
	}

	/**
	 * 获取礼纸主题
	 */
	public static void loadInvitationThemes() {
		// ListCallback parses the reply as a JSON array of InvitationTheme and hands over the
		// resulting List.
		HttpClient.getInstance().get(ApiUrls.wechatInvitationThemeTemplateUrl, new ListCallback<InvitationTheme>(InvitationTheme.class) {

			@Override
			public void onSuccess(List<InvitationTheme> result) {
				EventBus.getDefault().post(new ResultTypes.ThemeListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.ThemeListResult(call, error));
			}
		});
	}

	/**
	 * 获取礼纸列表
	 */
	public static void loadInvitations() {
		// No parameters are sent; the URL alone selects which invitations come back.
		HttpClient.getInstance().get(ApiUrls.wechatInvitationListByCidUrl, new ListCallback<Invitation>(Invitation.class) {

			@Override
			public void onSuccess(List<Invitation> result) {
				EventBus.getDefault().post(new ResultTypes.InvitationListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.InvitationListResult(call, error));
			}
		});
	}

	/**
	 * 检查是否可用
	 */
	public static void checkAvailability() {
		// Only a Boolean comes back, and no request context is attached, so two overlapping calls
		// produce events that cannot be told apart.
		HttpClient.getInstance().get(ApiUrls.wechatInvitationMoreUrl, new JsonCallback<Boolean>(Boolean.class) {

			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.FlagOnlyResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.FlagOnlyResult(call, error));
			}
		});
	}

	/**
	 * 获取礼纸详情
	 * 
	 * @param id
	 */
	public static void loadInvitation(int id) {
		// String.format places id into the URL template. deleteInvitation reuses the same template
		// with a DELETE instead of a GET.
		HttpClient.getInstance().get(String.format(ApiUrls.wechatInvitationByIdUrl, id), new JsonCallback<Invitation>(Invitation.class) {
			@Override
			public void onSuccess(Invitation result) {
				EventBus.getDefault().post(new ResultTypes.InvitationSingleResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.InvitationSingleResult(call, error));
			}
		});
	}

	/**
	 * 更新礼纸版本
	 * 
	 * @param id
	 * @param sequence
	 * @param invitation
	 */
	public static void updateInvitationVersion(int id, int sequence, final Invitation invitation) {
		Map<String, String> params = new HashMap<String, String>();
		// The sequence argument goes out under the key "version"; the id goes only into the URL.
		params.put("version", String.valueOf(sequence));
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationStartEditingUrl, id), params, new JsonCallback<Integer>(Integer.class) {
			@Override
			public void onSuccess(Integer result) {
				// The invitation object is never sent. It is held by the callback and handed back
				// beside the Integer the server returns, which is why the parameter must be final.
				EventBus.getDefault().post(new ResultTypes.InvitationCountResult(result, invitation));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.InvitationCountResult(call, error));
			}
		});
	}

	/**
	 * 获取礼纸贴纸列表
	 */
	public static void loadInvitationStickers() {
		// The reply parses as a JSON array of InvitationSticker. Neither event carries any request
		// context.
		HttpClient.getInstance().get(ApiUrls.wechatInvitationStickerListUrl, new ListCallback<InvitationSticker>(InvitationSticker.class) {
			@Override
			public void onSuccess(List<InvitationSticker> result) {
				EventBus.getDefault().post(new ResultTypes.StickerListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.StickerListResult(call, error));
			}
		});
	}

	/**
	 * 删除礼纸
	 * 
	 * @param id
	 */
	public static void deleteInvitation(final int id) {
		HttpClient.getInstance().delete(String.format(ApiUrls.wechatInvitationByIdUrl, id), new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				// Both events carry id, so the subscriber can match either outcome to the
				// invitation it asked to delete.
				EventBus.getDefault().post(new ResultTypes.FlagRequestResult(result, id));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.FlagRequestResult(call, error, id));
			}
		});
	}

	/**
	 * 获取礼纸页数
	 * 
	 * @param id
	 */
	public static void loadInvitationCount(final int id) {
		// A null parameter map is passed, so no named fields are added. The Integer reply is
		// paired with id in both the success and the failure event.
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationAfterEditingUrl, id), null, new JsonCallback<Integer>(Integer.class) {
			@Override
			public void onSuccess(Integer result) {
				EventBus.getDefault().post(new ResultTypes.CountResult(result, id));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.CountResult(call, error, id));
			}
		});
	}

	/**
	 * 删除时光记
	 * 
	 * @param momentId
	 * @param requestId
	 */
	public static void deleteTimeMoment(int momentId, final int requestId) {
		// momentId is used only in the URL. requestId never leaves the device; it is echoed back
		// only through the success event.
		HttpClient.getInstance().delete(String.format(ApiUrls.timeMomentByIdUrl, momentId), new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.FlagResult(result, requestId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				// This failure constructor receives no requestId.
				EventBus.getDefault().post(new ResultTypes.FlagResult(call, error));
			}
		});
	}

	/**
	 * 更新页标题
	 * 
	 * @param id
	 * @param title
	 */
	public static void updateInvitationTitle(final int id, final String title) {
		Map<String, String> params = new HashMap<String, String>();
		// The title is passed through CodecUtil.urlEncode before it goes into the map. The success
		// event still receives the original title argument, not the encoded one.
		params.put("title", CodecUtil.urlEncode(title));
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationTitleUrl, id), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.TextFlagResult(result, id, title));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TextFlagResult(call, error, id));
			}
		});
	}

	/**
	 * 更新礼纸音乐
	 * 
	 * @param id
	 * @param music
	 */
	public static void updateInvitationMusic(final int id, final InvitationMusic music) {
		Map<String, String> params = new HashMap<String, String>();
		// music.getId() is read before any request is made, so a null music throws here and
		// nothing is sent or posted. Only the id travels; the whole music object comes back in the
		// success event.
		params.put("musicId", String.valueOf(music.getId()));
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationMusicIdUrl, id), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.InvitationMusicResult(result, id, music));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.InvitationMusicResult(call, error, id));
			}
		});
	}

	/**
	 * 更新礼纸序列
	 * 
	 * @param requestId
	 * @param id
	 * @param oldIndex
	 * @param newIndex
	 */
	public static void updateSequence(final int requestId, final int id, final int oldIndex, final int newIndex) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the target index is sent. For example, dragging a page from index 2 to 5 sends
		// newSequence "5", while oldIndex 2 stays local and returns in the success event with id
		// and requestId.
		params.put("newSequence", String.valueOf(newIndex));
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationPageDragUrl, id), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.SettingsResult(result, id, oldIndex, newIndex, requestId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				// On failure only requestId is passed back, not the indices or id.
				EventBus.getDefault().post(new ResultTypes.SettingsResult(call, error, requestId));
			}
		});
	}

	/**
	 * 获取当前页主题
	 * 
	 * @param name
	 * @param sequence
	 * @param theme
	 */
	public static void loadThemeContent(int sequence, final String name, final InvitationTheme theme) {
		Map<String, String> params = new HashMap<String, String>();
		// The first argument, sequence, is sent as "version", and name is formatted into the URL.
		// The argument order differs from the order in the doc comment above.
		params.put("version", String.valueOf(sequence));
		// StringCallback hands over the reply text without parsing. The event pairs it with name
		// and the theme object that was passed in.
		HttpClient.getInstance().get(String.format(ApiUrls.wechatInvitationThemeTemplateByNameUrl, name), params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				EventBus.getDefault().post(new ResultTypes.InvitationThemeResult(name, result, theme));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.InvitationThemeResult(call, error));
			}
		});
	}

	/**
	 * 获取酒店信息
	 * 
	 * @param hotelId
	 */
	public static void loadHotel(final int hotelId) {
		HttpClient.getInstance().get(String.format(ApiUrls.hotelByIdUrl, hotelId), new JsonCallback<MiniHotel>(MiniHotel.class) {
			@Override
			public void onSuccess(MiniHotel result) {
				// hotelId is used both in the URL and in each event, so results for several hotels
				// in flight can be told apart.
				EventBus.getDefault().post(new ResultTypes.HotelResult(hotelId, result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.HotelResult(call, error, hotelId));
			}
		});
	}

	/**
	 * 获取酒店列表
	 */
	public static void loadHotels() {
		// Takes no parameters and reports a list of MiniHotel with no request context.
		HttpClient.getInstance().get(ApiUrls.hotelMayLikeUrl, new ListCallback<MiniHotel>(MiniHotel.class) {
			@Override
			public void onSuccess(List<MiniHotel> result) {
				EventBus.getDefault().post(new ResultTypes.HotelListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.HotelListResult(call, error));
			}
		});
	}

	/**
	 * 收藏/取消收藏酒店
	 * 
	 * @param hotelId
	 */
	public static void toggleHotelFavorite(final int hotelId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hotelId", String.valueOf(hotelId));
		// Issues a GET with hotelId as a query parameter to followIsFollowUrl. It reports the
		// Boolean returned, paired with hotelId, in both outcomes.
		HttpClient.getInstance().get(ApiUrls.followIsFollowUrl, params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.RequestFlagResult(hotelId, result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.RequestFlagResult(call, error, hotelId));
			}
		});
	}

	/**
	 * 上传图片文件名
	 * 
	 * @param id
	 * @param imgFileNames
	 */
	public static void uploadImageFileName(int id, String imgFileNames) {
		Map<String, String> params = new HashMap<String, String>();
		// imgFileNames is put in unchanged; unlike the title in updateInvitationTitle, it is not
		// URL-encoded here.
		params.put("imgFileNameForTransmit", imgFileNames);
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationImgFileNameUrl, id), params, new JsonCallback<Boolean>(Boolean.class) {
			// Neither callback posts an event, so no subscriber is told whether this request
			// succeeded.
			@Override
			public void onSuccess(Boolean result) {
			}

			@Override
			public void onFailure(Call call, Exception error) {
			}
		});
	}

	/**
	 * 获取百科词条
	 */
	public static void loadWikiEntries() {
		// The list is posted as a WikiEntryPageResult.
		HttpClient.getInstance().get(ApiUrls.wikiEntriesUrl, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
			@Override
			public void onSuccess(List<MiniWikiEntry> result) {
				EventBus.getDefault().post(new ResultTypes.WikiEntryPageResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WikiEntryPageResult(call, error));
			}
		});
	}

	/**
	 * 获取百科首页设置列表
	 */
	public static void loadWikiHomeSettings() {
		// Banner settings come back as a list of MiniWikiHomeSetting, with no parameters sent.
		HttpClient.getInstance().get(ApiUrls.wikiBannerUrl, new ListCallback<MiniWikiHomeSetting>(MiniWikiHomeSetting.class) {
			@Override
			public void onSuccess(List<MiniWikiHomeSetting> result) {
				EventBus.getDefault().post(new ResultTypes.WikiHomeSettingListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WikiHomeSettingListResult(call, error));
			}
		});
	}

	/**
	 * 获取百科推荐词条列表
	 */
	public static void loadWikiFeaturedEntries() {
		// This parses the same element type as loadWikiEntries but hits a different URL and posts
		// WikiEntryListResult. Subscribers to one event type never see the other's results.
		HttpClient.getInstance().get(ApiUrls.wikiIndexUrl, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
			@Override
			public void onSuccess(List<MiniWikiEntry> result) {
				EventBus.getDefault().post(new ResultTypes.WikiEntryListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WikiEntryListResult(call, error));
			}
		});
	}

	/**
	 * 根据主题获取礼纸
	 * 
	 * @param theme
	 * @param requestCode
	 */
	public static void loadInvitationByTheme(String theme, final int requestCode) {
		// A raw Map holds the theme string as given, without encoding. requestCode is echoed in
		// both events so the caller can match the reply.
		Map params = new HashMap();
		params.put("theme", theme);
		HttpClient.getInstance().get(ApiUrls.wechatInvitationUrl, params, new JsonCallback<Invitation>(Invitation.class) {
			@Override
			public void onSuccess(Invitation result) {
				EventBus.getDefault().post(new ResultTypes.InvitationResult(result, requestCode));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.InvitationResult(call, error, requestCode));
			}
		});
	}

	/**
	 * 获取情侣圈
	 */
	public static void loadCustomerGroup() {
		// Parses a single MiniCustomerGroup and posts CustomerGroupResult with no request context.
		HttpClient.getInstance().get(ApiUrls.customerGroupMineUrl, new JsonCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
			@Override
			public void onSuccess(MiniCustomerGroup result) {
				EventBus.getDefault().post(new ResultTypes.CustomerGroupResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.CustomerGroupResult(call, error));
			}
		});
	}

	/**
	 * 获取酒店评论
	 * 
	 * @param hotel
	 * @param page
	 */
	public static void loadHotelComments(MiniHotel hotel, final int page) {
		Map<String, String> params = new HashMap<String, String>();
		// hotel.getId() is read before sending, so a null hotel throws and nothing is posted.
		params.put("hotelId", String.valueOf(hotel.getId()));
		params.put("rating", "");
		params.put("page", String.valueOf(page));
		HttpClient.getInstance().get(ApiUrls.commentUrl, params, new ListCallback<MiniHotelComment>(MiniHotelComment.class) {
			@Override
			public void onSuccess(List<MiniHotelComment> result) {
				// The page number goes back only with the success event.
				EventBus.getDefault().post(new ResultTypes.HotelCommentListResult(result, page));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.HotelCommentListResult(call, error));
			}
		});
	}

	/**
	 * 获取礼纸音乐分组
	 */
	public static void loadInvitationMusicGroups() {
		// Music groups come back as a JSON array of InvitationMusicGroup.
		HttpClient.getInstance().get(ApiUrls.wechatInvitationMusicGroupByTagUrl, new ListCallback<InvitationMusicGroup>(InvitationMusicGroup.class) {
			@Override
			public void onSuccess(List<InvitationMusicGroup> result) {
				EventBus.getDefault().post(new ResultTypes.MusicGroupListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.MusicGroupListResult(call, error));
			}
		});
	}

	/**
	 * 获取情侣信息
	 */
	public static void loadTimeLover() {
		// This shares timeLoverUrl with refreshTimeLover but uses GET and posts LoverDetailResult,
		// so subscribers can tell the two calls apart by event type.
		HttpClient.getInstance().get(ApiUrls.timeLoverUrl, new JsonCallback<MiniTimeLover>(MiniTimeLover.class) {
			@Override
			public void onSuccess(MiniTimeLover result) {
				EventBus.getDefault().post(new ResultTypes.LoverDetailResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.LoverDetailResult(call, error));
			}
		});
	}

	/**
	 * 更新情侣信息
	 */
	public static void refreshTimeLover() {
		// POST to the same URL with a null parameter map. The reply parses as a MiniTimeLover and
		// is posted as LoverResult.
		HttpClient.getInstance().post(ApiUrls.timeLoverUrl, null, new JsonCallback<MiniTimeLover>(MiniTimeLover.class) {
			@Override
			public void onSuccess(MiniTimeLover result) {
				EventBus.getDefault().post(new ResultTypes.LoverResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.LoverResult(call, error));
			}
		});
	}

	/**
	 * 绑定情侣信息
	 * 
	 * @param userId
	 * @param id
	 */
	public static void bindToLover(int userId, int id) {
		Map<String, String> params = new HashMap<String, String>();
		// userId is sent under the key "id" and the id argument under "loverId". The call is a GET
		// to timeRecordHasNewUrl.
		params.put("id", String.valueOf(userId));
		params.put("loverId", String.valueOf(id));
		HttpClient.getInstance().get(ApiUrls.timeRecordHasNewUrl, params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				// SuccessResult carries only the Boolean, with neither id.
				EventBus.getDefault().post(new ResultTypes.SuccessResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.SuccessResult(call, error));
			}
		});
	}

	/**
	 * 获取情侣圈时光记动态
	 * 
	 * @param loverId
	 * @param hasReply
	 */
	public static void loadTimeMoment(int loverId, final boolean hasReply) {
		Map<String, String> params = new HashMap<String, String>();
		// Only loverId is sent. hasReply never leaves the device and is echoed in both events.
		params.put("loverId", String.valueOf(loverId));
		HttpClient.getInstance().get(ApiUrls.timeMomentExistNotReplyUrl, params, new JsonCallback<MiniTimeMoment>(MiniTimeMoment.class) {
			@Override
			public void onSuccess(MiniTimeMoment result) {
				EventBus.getDefault().post(new ResultTypes.TimeMomentResult(hasReply, result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TimeMomentResult(call, error, hasReply));
			}
		});
	}

	/**
	 * 获取配置字典
	 */
	public static void loadConfigMap() {
		// With a raw Map class, the JSON object is parsed into a Map whose key and value types are
		// not checked at compile time. Subscribers cast entries themselves.
		HttpClient.getInstance().get(ApiUrls.customerCountsUrl, new JsonCallback<Map>(Map.class) {
			@Override
			public void onSuccess(Map result) {
				EventBus.getDefault().post(new ResultTypes.StringCountMapResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.StringCountMapResult(call, error));
			}
		});
	}

	/**
	 * 设置是否开启出席统计
	 * 
	 * @param isChecked
	 * @param invitationId
	 * @param requestId
	 */
	public static void setCloseAttendanceStatistics(boolean isChecked, int invitationId, final int requestId) {
		Map<String, String> params = new HashMap<String, String>();
		// The flag is inverted before sending. isChecked true sends closeAttendanceStatistics
		// "false", and false sends "true".
		params.put("closeAttendanceStatistics", String.valueOf(!isChecked));
		// Copying into a final local lets the anonymous callback capture the flag. Both events
		// carry this original, uninverted value.
		final boolean finalIsChecked = isChecked;
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationCloseAttendanceStatsUrl, invitationId), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.ToggleResult(result, requestId, finalIsChecked));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.ToggleResult(call, error, requestId, finalIsChecked));
			}
		});
	}

	/**
	 * 设置是否需要手机参加
	 * 
	 * @param isChecked
	 * @param id
	 * @param requestId
	 */
	public static void setMobileRequired(boolean isChecked, int id, final int requestId) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike setCloseAttendanceStatistics, the flag is sent as is: isChecked true sends
		// mobileRequired "true".
		params.put("mobileRequired", String.valueOf(isChecked));
		final boolean finalIsChecked = isChecked;
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationMobileRequiredUrl, id), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.FlagPairResult(result, requestId, finalIsChecked));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.FlagPairResult(call, error, requestId, finalIsChecked));
			}
		});
	}

	/**
	 * 更新主页面加载条目
	 * 
	 * @param id
	 * @param resourcePathList
	 * @param requestId
	 */
	public static void updateLoadingMode(int id, final String resourcePathList, final int requestId) {
		Map<String, String> params = new HashMap<String, String>();
		// The path list string is sent unchanged under "loading". It is returned in both events
		// together with requestId.
		params.put("loading", resourcePathList);
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationLoadingUrl, id), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.TextResult(result, requestId, resourcePathList));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TextResult(call, error, requestId, resourcePathList));
			}
		});
	}

	/**
	 * 获取备婚任务
	 * 
	 * @param todoGroupId
	 */
	public static void loadTodoTasksForGroupDetails(final int todoGroupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", String.valueOf(todoGroupId));
		HttpClient.getInstance().get(String.format(ApiUrls.todoGroupUrl, todoGroupId), params, new ListCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class) {
			@Override
			public void onSuccess(List<MiniToolTodoGroup> result) {
				EventBus.getDefault().post(new ResultTypes.TodoGroupPageResult(result, todoGroupId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoGroupPageResult(call, error, todoGroupId));
			}
		});
	}

	/**
	 * 检查版本更新
	 */
	public static void checkVersion() {
		Map<String, String> params = new HashMap<String, String>();
		// String.replace removes every "_beta" occurrence, so a beta build reports the same
		// version string as its release build. A name without the suffix is sent unchanged.
		params.put("version", PackageUtil.getVersionName().replace("_beta", ""));
		// The platform value is fixed, so the server is always told "android" for this check.
		params.put("application", "android");
		HttpClient.getInstance().get(ApiUrls.versionUrl, params, new JsonCallback<MiniVersion>(MiniVersion.class) {
			@Override
			public void onSuccess(MiniVersion result) {
				EventBus.getDefault().post(new ResultTypes.VersionResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.VersionResult(call, error));
			}
		});
	}

	/**
	 * 获取优惠券领取对象列表
	 */
	public static void loadCouponReceivals() {
		// Parses a list of MiniHddCouponReceival and posts it with no request context.
		HttpClient.getInstance().get(ApiUrls.photoHddCouponReceivalListUrl, new ListCallback<MiniHddCouponReceival>(MiniHddCouponReceival.class) {
			@Override
			public void onSuccess(List<MiniHddCouponReceival> result) {
				EventBus.getDefault().post(new ResultTypes.CouponReceivalListResult(result));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.CouponReceivalListResult(call, error));
			}
		});
	}

	/**
	 * 获取备婚任务分组列表
	 * 
	 * @param groupId
	 */
	public static void loadTodoGroups(final int groupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", String.valueOf(groupId));
		HttpClient.getInstance().get(ApiUrls.todoGroupUrl, params, new ListCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class) {
			@Override
			public void onSuccess(List<MiniToolTodoGroup> result) {
				EventBus.getDefault().post(new ResultTypes.TodoGroupListResult(result, groupId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoGroupListResult(call, error, groupId));
			}
		});
	}

	/**
	 * 更新备婚任务
	 * 
	 * @param taskId
	 * @param groupId
	 * @param task
	 */
	public static void updateTodoTask(final int taskId, final int groupId, MiniToolTodoTask task) {
		// The map is typed Map<String, Object> to match the put overload, yet it still holds a
		// string. The task object itself is passed as the separate body argument.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", String.valueOf(groupId));
		// taskId goes only into the URL; groupId is echoed in both events so the subscriber knows
		// which group's list to update.
		HttpClient.getInstance().put(String.format(ApiUrls.todoTaskByIdUrl, taskId), task, params, new JsonCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
			@Override
			public void onSuccess(MiniToolTodoTask result) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskResult(result, groupId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskResult(call, error, groupId));
			}
		});
	}

	/**
	 * 获取分组的任务列表
	 * 
	 * @param groupId
	 * @param todoGroupId
	 */
	public static void loadTodoTasks(final int groupId, int todoGroupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", String.valueOf(groupId));
		// Both ids are sent, but only groupId is echoed back in the events.
		params.put("todoGroupId", String.valueOf(todoGroupId));
		HttpClient.getInstance().get(ApiUrls.todoTaskUrl, params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
			@Override
			public void onSuccess(List<MiniToolTodoTask> result) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskFilterResult(result, groupId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskFilterResult(call, error, groupId));
			}
		});
	}

	/**
	 * 搜索备婚任务
	 * 
	 * @param groupId
	 */
	public static void loadTodoTaskSearch(final int groupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", String.valueOf(groupId));
		HttpClient.getInstance().get(ApiUrls.todoTaskRecentUrl, params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
			@Override
			public void onSuccess(List<MiniToolTodoTask> result) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskSearchResult(result, groupId));
			}

			@Override
			public void onFailure(Call call, Exception error)
				{ EventBus.getDefault().post(new ResultTypes.TodoTaskSearchResult(call, error, groupId)); }
		});
	}

	/**
	 * 获取备婚任务列表（全部）
	 * 
	 * @param groupId
	 */
	public static void loadTodoTaskList(final int groupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", String.valueOf(groupId));
		HttpClient.getInstance().get(ApiUrls.todoTaskStarUrl, params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
			@Override
			public void onSuccess(List<MiniToolTodoTask> result) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskListResult(result, groupId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskListResult(call, error, groupId));
			}
		});
	}

	/**
	 * 移动备婚任务
	 * 
	 * @param groupId
	 * @param taskIds
	 * @param adapter
	 */
	public static void moveTodoTasks(int groupId, int[] taskIds, final WeddingTaskMainActivity.TaskAdapter adapter) {
		Map data = new HashMap();
		// The raw body map carries the int array under "ids", separate from the groupId query
		// parameter in params.
		data.put("ids", taskIds);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", String.valueOf(groupId));
		// groupId is copied to a final local for capture. The adapter is handed back only in the
		// success event.
		final int finalGroupId = groupId;
		HttpClient.getInstance().post(ApiUrls.todoTaskUrl, data, params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.WeddingTaskDetailResult(result, finalGroupId, adapter));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WeddingTaskDetailResult(call, error, finalGroupId));
			}
		});
	}

	/**
	 * 更新备婚任务收藏标记
	 * 
	 * @param groupId
	 * @param star
	 * @param task
	 */
	public static void setTaskStarred(final int groupId, final boolean star, final MiniToolTodoTask task) {
		Map<String, String> data = new HashMap<String, String>();
		// The current flag is inverted. A task passed with star true sends "false", so this call
		// flips the starred state on the server.
		data.put("star", String.valueOf(!star));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", String.valueOf(groupId));
		// task.getId() builds the URL, so a null task throws before sending. The same task object,
		// unchanged here, returns in the success event.
		HttpClient.getInstance().put(String.format(ApiUrls.todoTaskStarByIdUrl, task.getId()), data, params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskUpdateResult(result, groupId, task));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskUpdateResult(call, error, groupId));
			}
		});
	}

	/**
	 * 更新备婚任务完成标记
	 * 
	 * @param groupId
	 * @param finished
	 * @param task
	 */
	public static void setTaskFinished(final int groupId, boolean finished, final MiniToolTodoTask task) {
		Map<String, String> data = new HashMap<String, String>();
		// As with stars, finished is inverted: passing true sends "false".
		data.put("finished", String.valueOf(!finished));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", String.valueOf(groupId));
		HttpClient.getInstance().put(String.format(ApiUrls.todoTaskFinishUrl, task.getId()), data, params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskCreateResult(result, groupId, task));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.TodoTaskCreateResult(call, error, groupId));
			}
		});
	}

	/**
	 * 提交请求（无请求体）
	 * 
	 * @param id
	 */
	public static void submit(final int id) {
		// Both the body and the parameter map are null; the id goes only into
		// customerGroupUnbindUrl.
		HttpClient.getInstance().post(String.format(ApiUrls.customerGroupUnbindUrl, id), null, null, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.BooleanResult(result, id));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.BooleanResult(call, error, id));
			}
		});
	}

	/**
	 * 删除评论
	 * 
	 * @param id
	 * @param comment
	 */
	public static void deleteComment(final int id, final MiniWechatInvitationComment comment) {
		// The URL is built from comment.getId(), not from id; id is only echoed back. A null
		// comment throws before sending.
		HttpClient.getInstance().delete(String.format(ApiUrls.wechatInvitationCommentByIdUrl, comment.getId()), new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.WechatCommentCreateResult(result, id, comment));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WechatCommentCreateResult(call, error, id));
			}
		});
	}

	/**
	 * 获取微信长图评论列表
	 * 
	 * @param invitationId
	 */
	public static void loadCommentsFor(final int invitationId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("invitationId", String.valueOf(invitationId));
		HttpClient.getInstance().get(ApiUrls.wechatInvitationCommentListUrl, params, new ListCallback<MiniWechatInvitationComment>(MiniWechatInvitationComment.class) {
			@Override
			public void onSuccess(List<MiniWechatInvitationComment> result) {
				EventBus.getDefault().post(new ResultTypes.WechatCommentListResult(result, invitationId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WechatCommentListResult(call, error, invitationId));
			}
		});
	}

	/**
	 * 更新微信长图评论隐藏标记
	 * 
	 * @param invitationId
	 * @param comment
	 */
	public static void setCommentHidden(final int invitationId, final MiniWechatInvitationComment comment) {
		Map<String, String> params = new HashMap<String, String>();
		// The comment's current hidden state is inverted. A hidden comment sends hidden "false", a
		// visible one sends "true". The comment object itself is posted as it was, without its
		// flag changed here.
		params.put("hidden", String.valueOf(!comment.isHidden()));
		HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationCommentHiddenUrl, comment.getId()), params, new JsonCallback<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean result) {
				EventBus.getDefault().post(new ResultTypes.WechatCommentUpdateResult(result, invitationId, comment));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.WechatCommentUpdateResult(call, error, invitationId));
			}
		});
	}

	/**
	 * 获取图片信息
	 * 
	 * @param id
	 * @param isWechatIndex
	 * @param requestId
	 */
	public static void loadImageInfo(final String id, final boolean isWechatIndex, final int requestId) {
		// Here id is a String formatted into imageInfoFormat. The success event also carries id
		// and isWechatIndex, while the failure event keeps only requestId.
		HttpClient.getInstance().get(String.format(ApiUrls.imageInfoFormat, id), new JsonCallback<ImageInfoModel>(ImageInfoModel.class) {
			@Override
			public void onSuccess(ImageInfoModel result) {
				EventBus.getDefault().post(new ResultTypes.ImageUploadResult(result, id, isWechatIndex, requestId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.ImageUploadResult(call, error, requestId));
			}
		});
	}

	/**
	 * 获取带尺寸信息的图片
	 * 
	 * @param id
	 * @param index
	 * @param column
	 */
	public static void loadImageInfoWithSize(final String id, final int index, final int column) {
		// The URL is the same as in loadImageInfo, but index and column travel in both events, so
		// a grid cell can be matched to its reply even on failure.
		HttpClient.getInstance().get(String.format(ApiUrls.imageInfoFormat, id), new JsonCallback<ImageInfoModel>(ImageInfoModel.class) {
			@Override
			public void onSuccess(ImageInfoModel result) {
				EventBus.getDefault().post(new ResultTypes.ImageIndexResult(result, index, column));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.ImageIndexResult(call, error, index, column));
			}
		});
	}

	/**
	 * 获取商城服务
	 * 
	 * @param serviceId
	 * @param requestId
	 */
	public static void loadMallService(int serviceId, final int requestId) {
		Map<String, String> params = new HashMap<String, String>();
		// serviceId is a query parameter rather than part of the path. requestId stays local and
		// is echoed in both events.
		params.put("serviceId", String.valueOf(serviceId));
		HttpClient.getInstance().get(ApiUrls.mallServiceDetailUrl, params, new JsonCallback<MiniMallService>(MiniMallService.class) {
			@Override
			public void onSuccess(MiniMallService result) {
				EventBus.getDefault().post(new ResultTypes.MallServiceResult(result, requestId));
			}

			@Override
			public void onFailure(Call call, Exception error) {
				EventBus.getDefault().post(new ResultTypes.MallServiceResult(call, error, requestId));
			}
		});
	}
}
