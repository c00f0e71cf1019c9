/*
 * Holds the result objects that the API layer builds for each kind of request, each one a static
 * nested class that extends RequestResult, directly or through ImageModelResult. Every class has
 * two constructors. The first forwards an okhttp Call and an Exception to a RequestResult
 * constructor for the failure path. The second fills the payload fields and uses RequestResult's
 * implicit no-argument constructor. Many classes also carry a caller-supplied int requestId on
 * both paths, and payload fields the failure path does not set keep Java defaults: null for
 * objects and boxed values, false for boolean, 0 for int.
 */
package com.selnoto.android.api.result;

import okhttp3.Call;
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

import java.util.List;
import java.util.Map;

/**
 * Acts only as a namespace with no state of its own; the nested classes are static, so callers
 * create them as new ResultTypes.X(...) without an outer instance.
 */
public class ResultTypes {
    
    /**
     * Pairs a single MiniMallService with the id of the request that fetched it.
     */
    public static class MallServiceResult extends RequestResult {
        public int requestId;
        public MiniMallService service;
        
        public MallServiceResult(MiniMallService service, int requestId) {
            this.service = service;
            this.requestId = requestId;
        }
        
        /**
         * The service stays null on this path, but requestId is recorded just as on the success
         * path, so both outcomes carry the caller's id.
         */
        public MallServiceResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
    }
    
    /**
     * Adds the local path and a cropped marker to the image payload of ImageModelResult.
     */
    public static class ImageUploadResult extends ImageModelResult {
        public String path;
        public boolean cropped;
        
        /**
         * There is no requestId field in this class: the value passed as requestId goes into the
         * inherited position field, because ImageModelResult's third parameter is position.
         */
        public ImageUploadResult(Call call, Exception exception, int requestId) {
            super(call, exception, requestId);
        }
        
        /**
         * Path and cropped are set only here, so after a failure path is null and cropped is
         * false.
         */
        public ImageUploadResult(ImageInfoModel image, String path, boolean cropped, int requestId) {
            super(image, requestId);

            this.path = path;
            this.cropped = cropped;
        }
    }
    
    /**
     * Keeps an index apart from the inherited position, and position again receives the request
     * id; for example new ImageIndexResult(img, 3, 7) gives index 3 and position 7.
     */
    public static class ImageIndexResult extends ImageModelResult {
        public int index;
        
        /**
         * Unlike ImageUploadResult, the failure path also keeps the index, so a failed result
         * still names the slot it was for.
         */
        public ImageIndexResult(Call call, Exception exception, int index, int requestId) {
            super(call, exception, requestId);

            this.index = index;
        }

        public ImageIndexResult(ImageInfoModel image, int index, int requestId) {
            super(image, requestId);

            this.index = index;
        }
    }
    
    /**
     * Base for the two image results above; it is declared after them, which Java allows inside a
     * class body.
     */
    public static class ImageModelResult extends RequestResult {
        public ImageInfoModel image;
        public int position;

        /**
         * Image is left null here while position is still set from the argument.
         */
        public ImageModelResult(Call call, Exception exception, int position) {
            super(call, exception);
            
            this.position = position;
        }
        
        public ImageModelResult(ImageInfoModel image, int position) {
            this.image = image;
            this.position = position;
        }
    }
    
    /**
     * Success is a boxed Boolean, so on the failure path it is null rather than false; readers
     * comparing it with true should not unbox it blindly.
     */
    public static class WechatCommentCreateResult extends RequestResult {
        public Boolean success;
        public MiniWechatInvitationComment comment;
        public int requestId;
        
        public WechatCommentCreateResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        /**
         * Parameter order is success, requestId, comment, which differs from the field order
         * above.
         */
        public WechatCommentCreateResult(Boolean success, int requestId, MiniWechatInvitationComment comment) {
            this.success = success;
            this.requestId = requestId;
            this.comment = comment;
        }
    }
    
    /**
     * Same fields and constructors as WechatCommentCreateResult; only the class differs.
     */
    public static class WechatCommentUpdateResult extends RequestResult {
        public Boolean success;
        public MiniWechatInvitationComment comment;
        public int requestId;
        
        public WechatCommentUpdateResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public WechatCommentUpdateResult(Boolean success, int requestId, MiniWechatInvitationComment comment) {
            this.success = success;
            this.requestId = requestId;
            this.comment = comment;
        }
    }
    
    /**
     * The comments list is stored by reference, not copied, so later changes to the passed list
     * show through this field.
     */
    public static class WechatCommentListResult extends RequestResult {
        public List<MiniWechatInvitationComment> comments;
        public int requestId;
        
        public WechatCommentListResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public WechatCommentListResult(List<MiniWechatInvitationComment> comments, int requestId) {
            this.comments = comments;
            this.requestId = requestId;
        }
    }

    /**
     * Because success is a Boolean it has three states: null after a failure or when null is
     * passed, otherwise true or false.
     */
    public static class BooleanResult extends RequestResult {
        public Boolean success;
        public int requestId;

        public BooleanResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public BooleanResult(Boolean success, int requestId) {
            this.success = success;
            this.requestId = requestId;
        }
    }
    
    public static class TodoTaskCreateResult extends RequestResult {
        public Boolean success;
        public MiniToolTodoTask task;
        public int requestId;

        public TodoTaskCreateResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoTaskCreateResult(Boolean success, int requestId, MiniToolTodoTask task) {
            this.success = success;
            this.requestId = requestId;
            this.task = task;
        }
    }
    
    public static class TodoTaskUpdateResult extends RequestResult {
        public Boolean success;
        public MiniToolTodoTask task;
        public int requestId;

        public TodoTaskUpdateResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoTaskUpdateResult(Boolean success, int requestId, MiniToolTodoTask task) {
            this.success = success;
            this.requestId = requestId;
            this.task = task;
        }
    }
    
    /**
     * The payload is a WeddingTaskMainActivity.TaskAdapter, so this result type depends on that UI
     * class.
     */
    public static class WeddingTaskDetailResult extends RequestResult {
        public Boolean success;
        public WeddingTaskMainActivity.TaskAdapter taskDetail;
        public int requestId;

        public WeddingTaskDetailResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        /**
         * TaskDetail is only set here; after a failure it is null and success is null too.
         */
        public WeddingTaskDetailResult(Boolean success, int requestId, WeddingTaskMainActivity.TaskAdapter taskDetail) {
            this.success = success;
            this.requestId = requestId;
            this.taskDetail = taskDetail;
        }
    }
    
    public static class TodoTaskListResult extends RequestResult {
        public List<MiniToolTodoTask> tasks;
        public int requestId;

        public TodoTaskListResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoTaskListResult(List<MiniToolTodoTask> tasks, int requestId) {
            this.tasks = tasks;
            this.requestId = requestId;
        }
    }
    
    
    public static class TodoTaskSearchResult extends RequestResult {
        public List<MiniToolTodoTask> tasks;
        public int requestId;

        public TodoTaskSearchResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoTaskSearchResult(List<MiniToolTodoTask> tasks, int requestId) {
            this.tasks = tasks;
            this.requestId = requestId;
        }
    }
    
    public static class TodoTaskFilterResult extends RequestResult {
        public List<MiniToolTodoTask> tasks;
        public int requestId;

        public TodoTaskFilterResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoTaskFilterResult(List<MiniToolTodoTask> tasks, int requestId) {
            this.tasks = tasks;
            this.requestId = requestId;
        }
    }
    
    
    /**
     * Note the constructor order (task, requestId), unlike the create and update results, which
     * put success and requestId first.
     */
    public static class TodoTaskResult extends RequestResult {
        public int requestId;
        public MiniToolTodoTask task;

        public TodoTaskResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoTaskResult(MiniToolTodoTask task, int requestId) {
            this.task = task;
            this.requestId = requestId;
        }
    }
    
    public static class TodoGroupListResult extends RequestResult {
        public List<MiniToolTodoGroup> groups;
        public int requestId;

        public TodoGroupListResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoGroupListResult(List<MiniToolTodoGroup> groups, int requestId) {
            this.groups = groups;
            this.requestId = requestId;
        }
    }
    
    
    /**
     * No requestId here, so results of this type carry nothing that ties them to a particular call
     * beyond the Call kept by RequestResult's constructor.
     */
    public static class CouponReceivalListResult extends RequestResult {
        public List<MiniHddCouponReceival> receivals;
        
        public CouponReceivalListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public CouponReceivalListResult(List<MiniHddCouponReceival> receivals) {
            this.receivals = receivals;
        }
    }
    
    /**
     * Wraps one MiniVersion; version is null on the failure path.
     */
    public static class VersionResult extends RequestResult {
        public MiniVersion version;

        public VersionResult(Call call, Exception exception) {
            super(call, exception);
        }

        public VersionResult(MiniVersion version) {
            this.version = version;
        }
    }
    
    public static class TodoGroupPageResult extends RequestResult {
        public List<MiniToolTodoGroup> groups;
        public int requestId;

        public TodoGroupPageResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }

        public TodoGroupPageResult(List<MiniToolTodoGroup> groups, int requestId) {
            this.groups = groups;
            this.requestId = requestId;
        }
    }
    
    /**
     * The failure constructor also takes the text, so the text the request was made with survives
     * a failure; flag is a primitive and reads false there.
     */
    public static class TextResult extends RequestResult {
        public String text;
        public int requestId;
        public boolean flag;

        public TextResult(Call call, Exception exception, int requestId, String text) {
            super(call, exception);

            this.requestId = requestId;
            this.text = text;
        }

        public TextResult(boolean flag, int requestId, String text) {
            this.flag = flag;
            this.requestId = requestId;
            this.text = text;
        }
    }
    
    /**
     * Enabled is kept on both paths, while flag is set only on success; new FlagPairResult(true,
     * 5, false) gives flag true, enabled false, requestId 5, and the failure form with enabled
     * true gives flag false, enabled true.
     */
    public static class FlagPairResult extends RequestResult {
        public int requestId;
        public boolean enabled;
        public boolean flag;

        public FlagPairResult(Call call, Exception exception, int requestId, boolean enabled) {
            super(call, exception);
            
            this.requestId = requestId;
            this.enabled = enabled;
        }
        
        public FlagPairResult(boolean flag, int requestId, boolean enabled) {
            this.flag = flag;
            this.requestId = requestId;
            this.enabled = enabled;
        }
    }
    
    /**
     * Same fields and constructors as FlagPairResult.
     */
    public static class ToggleResult extends RequestResult {
        public int requestId;
        public boolean enabled;
        public boolean flag;

        public ToggleResult(Call call, Exception exception, int requestId, boolean enabled) {
            super(call, exception);
            
            this.requestId = requestId;
            this.enabled = enabled;
        }
        
        public ToggleResult(boolean flag, int requestId, boolean enabled) {
            this.flag = flag;
            this.requestId = requestId;
            this.enabled = enabled;
        }
    }

    /**
     * Maps each string key to a boxed Integer count; the map is held by reference, and counts is
     * null after a failure.
     */
    public static class StringCountMapResult extends RequestResult {
        public Map<String, Integer> counts;
        
        public StringCountMapResult(Call call, Exception exception) {
            super(call, exception);
        }
        
        public StringCountMapResult(Map<String, Integer> counts) {
            this.counts = counts;
        }
    }
    
    /**
     * Unlike most classes here, the failure constructor also takes success, so the caller decides
     * what success reads on failure while moment stays null.
     */
    public static class TimeMomentResult extends RequestResult {
        public MiniTimeMoment moment;
        public Boolean success;

        public TimeMomentResult(Call call, Exception exception, Boolean success) {
            super(call, exception);

            this.success = success;
        }

        /**
         * Parameter order is success then moment, the reverse of the field order.
         */
        public TimeMomentResult(Boolean success, MiniTimeMoment moment) {
            this.moment = moment;
            this.success = success;
        }
    }
    
    /**
     * Success is null after a failure, so a null check separates that case from a false returned
     * by the server path.
     */
    public static class SuccessResult extends RequestResult {
        public Boolean success;

        public SuccessResult(Call call, Exception exception) {
            super(call, exception);
        }

        public SuccessResult(Boolean success) {
            this.success = success;
        }
    }
    
    /**
     * LoverResult and LoverDetailResult hold the same single MiniTimeLover and differ only by
     * class.
     */
    public static class LoverResult extends RequestResult {
        public MiniTimeLover lover;

        public LoverResult(Call call, Exception exception) {
            super(call, exception);
        }

        public LoverResult(MiniTimeLover lover) {
            this.lover = lover;
        }
    }
    
    public static class LoverDetailResult extends RequestResult {
        public MiniTimeLover lover;

        public LoverDetailResult(Call call, Exception exception) {
            super(call, exception);
        }

        public LoverDetailResult(MiniTimeLover lover) {
            this.lover = lover;
        }
    }
    
    /**
     * Holds the list of InvitationMusicGroup; null after a failure.
     */
    public static class MusicGroupListResult extends RequestResult {
        public List<InvitationMusicGroup> groups;

        public MusicGroupListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public MusicGroupListResult(List<InvitationMusicGroup> groups) {
            this.groups = groups;
        }
    }
    
    public static class HotelCommentListResult extends RequestResult {
        public List<MiniHotelComment> comments;
        public int requestId;

        /**
         * This failure constructor takes no request id, so requestId stays at 0 on that path even
         * though the success path sets it.
         */
        public HotelCommentListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public HotelCommentListResult(List<MiniHotelComment> comments, int requestId) {
            this.comments = comments;
            this.requestId = requestId;
        }
    }
    
    /**
     * Wraps one MiniCustomerGroup; group is null after a failure.
     */
    public static class CustomerGroupResult extends RequestResult {
        public MiniCustomerGroup group;

        public CustomerGroupResult(Call call, Exception exception) {
            super(call, exception);
        }

        public CustomerGroupResult(MiniCustomerGroup group) {
            this.group = group;
        }
    }
    
    /**
     * Like InvitationSingleResult but also carries requestId on both paths.
     */
    public static class InvitationResult extends RequestResult {
        public Invitation invitation;
        public int requestId;

        public InvitationResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public InvitationResult(Invitation invitation, int requestId) {
            this.invitation = invitation;
            this.requestId = requestId;
        }
    }
    
    /**
     * WikiEntryListResult and WikiEntryPageResult share the same shape, a list of MiniWikiEntry
     * without a request id.
     */
    public static class WikiEntryListResult extends RequestResult {
        public List<MiniWikiEntry> entries;

        public WikiEntryListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public WikiEntryListResult(List<MiniWikiEntry> entries) {
            this.entries = entries;
        }
    }
    
    /**
     * Holds the list of MiniWikiHomeSetting; null after a failure.
     */
    public static class WikiHomeSettingListResult extends RequestResult {
        public List<MiniWikiHomeSetting> settings;

        public WikiHomeSettingListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public WikiHomeSettingListResult(List<MiniWikiHomeSetting> settings) {
            this.settings = settings;
        }
    }
    
    public static class WikiEntryPageResult extends RequestResult {
        public List<MiniWikiEntry> entries;

        public WikiEntryPageResult(Call call, Exception exception) {
            super(call, exception);
        }

        public WikiEntryPageResult(List<MiniWikiEntry> entries) {
            this.entries = entries;
        }
    }
    
    /**
     * Constructor order is (requestId, flag), the reverse of FlagRequestResult and FlagResult,
     * which take flag first.
     */
    public static class RequestFlagResult extends RequestResult {
        public int requestId;
        public boolean flag;
        
        public RequestFlagResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public RequestFlagResult(int requestId, boolean flag) {
            this.requestId = requestId;
            this.flag = flag;
        }
    }
    
    /**
     * Holds a list of MiniHotel without a request id, unlike HotelResult below.
     */
    public static class HotelListResult extends RequestResult {
        public List<MiniHotel> hotels;

        public HotelListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public HotelListResult(List<MiniHotel> hotels) {
            this.hotels = hotels;
        }
    }
    
    public static class HotelResult extends RequestResult {
        public MiniHotel hotel;
        public int requestId;
        
        public HotelResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        /**
         * Here requestId comes before the hotel, the opposite order from InvitationResult's
         * constructor.
         */
        public HotelResult(int requestId, MiniHotel hotel) {
            this.requestId = requestId;
            this.hotel = hotel;
        }
    }
    
    /**
     * The success constructor takes name, category, theme in that order; all three are null after
     * a failure.
     */
    public static class InvitationThemeResult extends RequestResult {
        public InvitationTheme theme;
        public String category;
        public String name;

        public InvitationThemeResult(Call call, Exception exception) {
            super(call, exception);
        }

        public InvitationThemeResult(String name, String category, InvitationTheme theme) {
            this.name = name;
            this.category = category;
            this.theme = theme;
        }
    }
    
    /**
     * Three positional ints plus a flag; after a failure they are 0 and false, so these fields
     * alone don't tell a failure from a success that returned zeros.
     */
    public static class SettingsResult extends RequestResult {
        public boolean enabled;
        public int first;
        public int second;
        public int third;
        public int requestId;

        public SettingsResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        /**
         * Argument order is enabled, first, second, third, requestId; swapping two of the ints
         * compiles silently since they share a type.
         */
        public SettingsResult(boolean enabled, int first, int second, int third, int requestId) {
            this.enabled = enabled;
            this.first = first;
            this.second = second;
            this.third = third;
            this.requestId = requestId;
        }
    }

    /**
     * Flag is a primitive boolean, so it reads false after a failure, while music is null.
     */
    public static class InvitationMusicResult extends RequestResult {
        public boolean flag;
        public InvitationMusic music;
        public int requestId;

        public InvitationMusicResult(Call call, Exception exception, int requestId) {
            super(call, exception);

            this.requestId = requestId;
        }
        
        public InvitationMusicResult(boolean flag, int requestId, InvitationMusic music) {
            this.flag = flag;
            this.requestId = requestId;
            this.music = music;
        }
    }
    
    /**
     * Same fields as TextResult, but here the failure constructor does not keep the text, so text
     * is null after a failure.
     */
    public static class TextFlagResult extends RequestResult {
        public boolean flag;
        public String text;
        public int requestId;
        
        public TextFlagResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public TextFlagResult(boolean flag, int requestId, String text) {
            this.flag = flag;
            this.requestId = requestId;
            this.text = text;
        }
    }
    
    public static class FlagResult extends RequestResult {
        public boolean flag;
        public int requestId;
        
        /**
         * No request id on the failure path, so requestId stays 0 there while the success
         * constructor sets it.
         */
        public FlagResult(Call call, Exception exception) {
            super(call, exception);
        }
        
        public FlagResult(boolean flag, int requestId) {
            this.flag = flag;
            this.requestId = requestId;
        }
    }
    
    /**
     * Count is a primitive int and reads 0 after a failure, whereas InvitationCountResult uses a
     * boxed Integer that reads null.
     */
    public static class CountResult extends RequestResult {
        public int count;
        public int requestId;
        
        public CountResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public CountResult(int count, int requestId) {
            this.count = count;
            this.requestId = requestId;
        }
    }
    
    /**
     * Same fields as FlagResult, but requestId is also set on the failure path.
     */
    public static class FlagRequestResult extends RequestResult {
        public boolean flag;
        public int requestId;
        
        public FlagRequestResult(Call call, Exception exception, int requestId) {
            super(call, exception);
            
            this.requestId = requestId;
        }
        
        public FlagRequestResult(boolean flag, int requestId) {
            this.flag = flag;
            this.requestId = requestId;
        }
    }
    
    
    /**
     * Holds a list of InvitationSticker; null after a failure.
     */
    public static class StickerListResult extends RequestResult {
        public List<InvitationSticker> stickers;

        public StickerListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public StickerListResult(List<InvitationSticker> stickers) {
            this.stickers = stickers;
        }
    }
    
    public static class InvitationCountResult extends RequestResult {
        public Invitation invitation;
        public Integer count;

        public InvitationCountResult(Call call, Exception exception) {
            super(call, exception);
        }

        /**
         * Takes count before invitation; count is boxed, so a null count can be passed as well.
         */
        public InvitationCountResult(Integer count, Invitation invitation) {
            this.count = count;
            this.invitation = invitation;
        }
    }
    
    /**
     * Carries only a boolean flag with no request id; the flag reads false after a failure.
     */
    public static class FlagOnlyResult extends RequestResult {
        public boolean flag;

        public FlagOnlyResult(Call call, Exception exception) {
            super(call, exception);
        }

        public FlagOnlyResult(boolean flag) {
            this.flag = flag;
        }
    }
    
    /**
     * Wraps one Invitation without a request id; compare InvitationResult.
     */
    public static class InvitationSingleResult extends RequestResult {
        public Invitation invitation;
        
        public InvitationSingleResult(Call call, Exception exception) {
            super(call, exception);
        }
        
        public InvitationSingleResult(Invitation invitation) {
            this.invitation = invitation;
        }
    }

    /**
     * Holds a list of Invitation, stored by reference; null after a failure.
     */
    public static class InvitationListResult extends RequestResult {
        public List<Invitation> invitations;

        public InvitationListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public InvitationListResult(List<Invitation> invitations) {
            this.invitations = invitations;
        }
    }
    
    /**
     * Holds a list of InvitationTheme; null after a failure.
     */
    public static class ThemeListResult extends RequestResult {
        public List<InvitationTheme> themes;

        public ThemeListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public ThemeListResult(List<InvitationTheme> themes) {
            this.themes = themes;
        }
    }
    
    public static class TimeRecordListResult extends RequestResult {
        public List<MiniTimeRecord> records;
        public int requestId;

        /**
         * As in HotelCommentListResult, the failure path takes no request id, so requestId stays 0
         * there.
         */
        public TimeRecordListResult(Call call, Exception exception) {
            super(call, exception);
        }

        public TimeRecordListResult(List<MiniTimeRecord> records, int requestId) {
            this.records = records;
            this.requestId = requestId;
        }
    }
    
    /**
     * Wraps one MiniCustomerGroupMember; member is null after a failure.
     */
    public static class CustomerGroupMemberResult extends RequestResult {
        public MiniCustomerGroupMember member;
        
        public CustomerGroupMemberResult(Call call, Exception exception) {
            super(call, exception);
        }
        
        public CustomerGroupMemberResult(MiniCustomerGroupMember member) {
            this.member = member;
        }
    }
    
    
}
