/*
 * Helpers for a timeline. mergeRecords turns a batch of MiniTimeRecord entries into display
 * TimeItems. The other methods format dates, addresses, costs and countdowns, or match TextView
 * heights. mergeRecords uses getRecordType to classify each record, and isSameRecord, isSameCost
 * and isSameTask to decide which neighbouring cost and task records share one item. The date
 * helpers measure against new Date() at the moment of the call.
 */
package com.selnoto.android.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.prireno.R;
import com.selnoto.android.tool.DateUtil;
import com.selnoto.android.model.TimeItem;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeRecord;
import com.selnoto.common.mini.domain.MiniTimeTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeLineUtils {

    /**
     * Appends to timeItems in place. Returns true only when the batch's first cost or task group
     * was folded into the last item already in the list instead of being added as a new item.
     */
    public static boolean mergeRecords(@NonNull List<TimeItem> timeItems, @NonNull List<MiniTimeRecord> sourceRecords) {
        boolean combined = false;

        // count is the size of the group consumed at i, so the loop steps past every merged
        // record. For example, Cost, Cost, Task records with one cid on one day visit i = 0 and
        // then i = 2.
        int count = 1;
        for (int i = 0; i < sourceRecords.size(); i += count) {
            MiniTimeRecord MiniTimeRecord = sourceRecords.get(i);
            TimeItem.Type type = getRecordType(MiniTimeRecord);

            Date lastRecordDate = null;

            // For later records the previous source record is the reference, and for the first
            // record it is the last existing item. This lets a date header appear across batch
            // boundaries, while the first record added to an empty list gets none.
            if (i != 0) {
                lastRecordDate = sourceRecords.get(i - 1).getCreateTime();
            } else if (!timeItems.isEmpty()) {
                lastRecordDate = timeItems.get(timeItems.size() - 1).createTime;
            }

            if (lastRecordDate != null && !DateUtil.isSameDateGroup(MiniTimeRecord.getCreateTime(), lastRecordDate)) {
                timeItems.add(new TimeItem(MiniTimeRecord.getCreateTime()));
            }

            // A record with none of the four parts gets a null type, and switching on null throws
            // NullPointerException.
            switch (type) {
                case Moment:
                case Post:
                    timeItems.add(new TimeItem(MiniTimeRecord));
                    count = 1;
                    break;
                case Cost:
                    List<MiniTimeCost> costs = new ArrayList<>();
                    costs.add(MiniTimeRecord.getTimeCost());

                    // Collects the run of following records that isSameRecord matches (same type,
                    // same cid, same day). The first record that does not match ends the run.
                    if (i < sourceRecords.size() - 1) {
                        for (int j = i + 1; j < sourceRecords.size(); j++) {
                            MiniTimeRecord nextRecord = sourceRecords.get(j);
                            if (isSameRecord(MiniTimeRecord, nextRecord)) {
                                costs.add(nextRecord.getTimeCost());
                            } else {
                                break;
                            }
                        }
                    }

                    // Only the batch's first group may join an existing item. It joins only when
                    // that item is a cost item whose first cost has the same cid and day as this
                    // group's first cost.
                    if (i == 0 && !timeItems.isEmpty()) {
                        TimeItem lastTimeItem = timeItems.get(timeItems.size() - 1);
                        if (lastTimeItem.type.equals(TimeItem.Type.Cost) && isSameCost(lastTimeItem.costs.get(0), costs.get(0))) {
                            lastTimeItem.costs.addAll(costs);
                            combined = true;
                        } else {
                            timeItems.add(new TimeItem(MiniTimeRecord.getId(), costs.toArray(new MiniTimeCost[costs.size()])));
                        }
                    } else {
                        timeItems.add(new TimeItem(MiniTimeRecord.getId(), costs.toArray(new MiniTimeCost[costs.size()])));
                    }

                    count = costs.size();
                    break;
                case Task:
                    List<MiniTimeTask> tasks = new ArrayList<>();
                    tasks.add(MiniTimeRecord.getTimeTask());

                    if (i < sourceRecords.size() - 1) {
                        for (int j = i + 1; j < sourceRecords.size(); j++) {
                            MiniTimeRecord nextRecord = sourceRecords.get(j);
                            if (isSameRecord(nextRecord, MiniTimeRecord)) {
                                tasks.add(nextRecord.getTimeTask());
                            } else {
                                break;
                            }
                        }
                    }

                    // Tasks use the same joining rule as costs, checked with isSameTask against
                    // the first task of the last item.
                    if (i == 0 && !timeItems.isEmpty()) {
                        TimeItem lastTimeItem = timeItems.get(timeItems.size() - 1);
                        if (lastTimeItem.type.equals(TimeItem.Type.Task) && isSameTask(lastTimeItem.tasks.get(0), tasks.get(0))) {
                            lastTimeItem.tasks.addAll(tasks);
                            combined = true;
                        } else {
                            timeItems.add(new TimeItem(MiniTimeRecord.getId(), tasks.toArray(new MiniTimeTask[tasks.size()])));
                        }
                    } else {
                        timeItems.add(new TimeItem(MiniTimeRecord.getId(), tasks.toArray(new MiniTimeTask[tasks.size()])));
                    }
                    count = tasks.size();
                    break;
            }
        }

        return combined;
    }

    private static boolean isSameRecord(MiniTimeRecord record, MiniTimeRecord nextRecord) {
        return getRecordType(record).equals(getRecordType(nextRecord))
                && record.getCid() == nextRecord.getCid()
                && DateUtil.isSameDay(record.getCreateTime(), nextRecord.getCreateTime());
    }

    private static boolean isSameCost(MiniTimeCost cost, MiniTimeCost otherCost) {
        return cost.getCid() == otherCost.getCid() && DateUtil.isSameDay(cost.getCreateTime(), otherCost.getCreateTime());
    }

    private static boolean isSameTask(MiniTimeTask task, MiniTimeTask otherTask) {
        return task.getCid() == otherTask.getCid() && DateUtil.isSameDay(task.getCreateTime(), otherTask.getCreateTime());
    }

    /**
     * Parts are checked in a fixed order: post, task, cost, then moment. A record that carries
     * several parts is classified by the first non-null one, and the result is null when all four
     * are absent.
     */
    public static TimeItem.Type getRecordType(MiniTimeRecord record) {
        if (record.getTimePost() != null) {
            return TimeItem.Type.Post;
        } else if (record.getTimeTask() != null) {
            return TimeItem.Type.Task;
        } else if (record.getTimeCost() != null) {
            return TimeItem.Type.Cost;
        } else if (record.getTimeMoment() != null) {
            return TimeItem.Type.Moment;
        }
        return null;
    }

    public static String formatPoiLocation(PoiInfo poiInfo) {
        return poiInfo.city + "·" + poiInfo.name;
    }

    public static String formatAddress(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Only city and district are separated by the dot; district, street and street number are
        // joined with nothing between them.
        return reverseGeoCodeResult.getAddressDetail().city
                .concat("·")
                .concat(reverseGeoCodeResult.getAddressDetail().district)
                .concat(reverseGeoCodeResult.getAddressDetail().street)
                .concat(reverseGeoCodeResult.getAddressDetail().streetNumber);
    }

    /**
     * 计算两date间相差的小时数
     */
    public static int hoursBetween(Date dateForward, Date dateBackWard) {
        // The absolute value makes argument order irrelevant, and integer division truncates, so
        // dates 90 minutes apart give 1.
        long timeDiff = Math.abs(dateForward.getTime() - dateBackWard.getTime());
        return (int) (timeDiff / (1000 * 60 * 60));  //相差的小时数
    }

    public static int getEmojiResId(String momentEmoji) {
        // "happy" maps to the laugh drawable and "smile" to the happy one. Any other key falls
        // back to emoji_1f383, and a null key throws in the string switch.
        switch (momentEmoji) {
            case "angry":
                return R.drawable.emoji_moment_angry;
            case "happy":
                return R.drawable.emoji_moment_laugh;
            case "numb":
                return R.drawable.emoji_moment_numb;
            case "sad":
                return R.drawable.emoji_moment_sad;
            case "smile":
                return R.drawable.emoji_moment_happy;
            default:
                return R.drawable.emoji_1f383;
        }
    }

    public static String getLoverDisplayName(MiniTimeLover lover) {
        return TextUtils.isEmpty(lover.getLoverRemark()) ? lover.getCustomerLoverName() : lover.getLoverRemark();
    }

    public static String formatDateTime(Date date) {
        return DateUtil.format(date.getTime(), "MM月dd日 HH:mm");
    }

    public static String getCancelCountdown(Date orderTime) {
        // The remaining time is one day minus the time since orderTime. An order placed 5 h 30 min
        // ago leaves 18 h 30 min and gives "18:30后取消等待". Once a full day has passed the result is
        // empty, and an order time in the future also gives empty, since hours is then at least
        // 24.
        long countdownTime = (1000 * 60 * 60 * 24L) - (new Date().getTime() - orderTime.getTime());
        int hours = (int) (countdownTime / (1000 * 60 * 60));
        int minutes = (int) (countdownTime / (1000 * 60) % 60);
        if (countdownTime > 0 && hours < 24) {
            return String.format("%d:%d后取消等待", hours, minutes);
        } else {
            return "";
        }
    }

    public static boolean isOlderThanDay(Date orderTime) {
        // Hours are truncated before the comparison, so this becomes true once 24 full hours have
        // elapsed.
        long hours = (new Date().getTime() - orderTime.getTime()) / (1000 * 60 * 60);
        return hours >= 24;
    }

    public static void syncHeights(final TextView leadView, final TextView followView) {
        // The view with the longer text is assumed to be the taller one and is the one measured;
        // when the lengths are equal, followView is measured.
        if (leadView.getText().toString().length() > followView.getText().toString().length()) {
            leadView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it run only once. Returning true lets the
                    // current frame draw, and the copied height takes effect on the requested
                    // layout pass.
                    leadView.getViewTreeObserver().removeOnPreDrawListener(this);
                    followView.getLayoutParams().height = leadView.getHeight();
                    followView.requestLayout();
                    return true;
                }
            });
        } else {
            followView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    followView.getViewTreeObserver().removeOnPreDrawListener(this);
                    leadView.getLayoutParams().height = followView.getHeight();
                    leadView.requestLayout();
                    return true;
                }
            });
        }
    }

    public static void resetHeightToWrap(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only the layout params change; no layout is requested here, so the new height shows on
        // the next layout pass.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static String formatRelativeDate(Date date) {
        // Today gets a time, yesterday gets only the word 昨天, and any other date gets month and
        // day with no year.
        if (DateUtil.isSameDay(date, new Date())) {
            return DateUtil.format(date.getTime(), "今天 HH:mm");
        } else if (DateUtil.isYesterday(date)) {
            return "昨天";
        }
        return DateUtil.format(date.getTime(), "MM月dd日");
    }

    public static String getTodayWithWeekday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String result = DateUtil.format(calendar.getTime().getTime(), "MM月dd日");
        String dayOfWeek = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = "周日";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "周一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "周二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "周三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "周四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "周五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "周六";
                break;
        }
        return result + " " + dayOfWeek;
    }


    public static String formatCost(MiniTimeCost cost) {
        String costText = String.valueOf(cost.takeDecimalCost());
        // Drops the last two characters whenever the text ends in 0, e.g. 12.0 becomes 12.
        if (costText.endsWith("0")) {
            costText = costText.substring(0, costText.length() - 2);
        }
        return costText;
    }

    public static String formatLastUpdated(Date date) {
        Date now = new Date();
        long diffInMillis = now.getTime() - date.getTime();
        // Counts are truncated by integer division. For example, 90 minutes ago, when isWithinDay
        // holds but isWithinHour does not, gives 1小时前 更新.
        if (DateUtil.isWithinHour(date)) {
            return String.format("%d分钟前 更新", diffInMillis / (60 * 1000));
        } else if (DateUtil.isWithinDay(date)) {
            return String.format("%d小时前 更新", diffInMillis / (60 * 60 * 1000));
        } else if (DateUtil.isRecent(date)) {
            return String.format("%d天前 更新", diffInMillis / (24 * 60 * 60 * 1000));
        } else {
            return DateUtil.format(date.getTime(), "yyyy-MM-dd 更新");
        }
    }
}
