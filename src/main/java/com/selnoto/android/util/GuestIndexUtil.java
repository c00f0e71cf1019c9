/*
 * Maps guest status codes to display labels and builds an alphabetical index for a guest list.
 * buildGuestIndex tags each guest with the first letter of its uppercased pinyin, adds one header
 * entry with a null guest per distinct letter and sorts everything. buildIndexMap then records
 * where each header landed.
 */
package com.selnoto.android.util;

import com.selnoto.android.component.GuestWrapperComparator;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GuestIndexUtil {

    public static String statusText(String status) {
        String text;
        switch (status)    {
            case "notNotified":
                text = "未通知";
                break;
            case "notIdentified" :
                text = "未确定";
                break;
            case "identified" :
                text = "出席";
                break;
            case "engaged" :
                text = "有事缺席";
                break;
            default:
                text = "全部";
        }
        return text;
    }

    public static void buildGuestIndex(List<MiniToolGuestMember> guests, List<GuestWrapper> indexGuests) {
        indexGuests.clear();
        for (MiniToolGuestMember guest : guests) {
            String pinyin = PinyinUtil.toPinyin(guest.getName()).toUpperCase();
            String index;
            if (pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
                index = pinyin.substring(0, 1);
            } else {
                // Names whose pinyin does not start with A–Z are grouped under "#".
                index = "#";
            }
            GuestWrapper wrapper = new GuestWrapper(guest, index, pinyin);
            indexGuests.add(wrapper);

            // 没有该字母的索引项时，追加一个索引项
            for (GuestWrapper w : indexGuests) {
                if (w.guest == null && w.index.equals(index)) {
                    break;
                }
                if (indexGuests.indexOf(w) == indexGuests.size() - 1) {
                    indexGuests.add(new GuestWrapper(null, index, index));
                    break;
                }
            }
        }
        Collections.sort(indexGuests, new GuestWrapperComparator());

    }

    public static void buildIndexMap(List<GuestWrapper> indexGuests, Map<String, Integer> indexPositionMap) {
        indexPositionMap.clear();
        for (GuestWrapper wrapper : indexGuests) {
            if (wrapper.guest == null) {
                // Positions refer to the sorted list, so this must run after buildGuestIndex.
                indexPositionMap.put(wrapper.index, indexGuests.indexOf(wrapper));
            }
        }
    }

}
