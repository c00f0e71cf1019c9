/*
 * Orders GuestWrapper entries by their index string, with "#" placed after every other index. When
 * two entries share an index, the entry without a guest comes first.
 */
package com.selnoto.android.component;

import com.selnoto.android.model.GuestWrapper;

import java.util.Comparator;

public class GuestWrapperComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareGuests((GuestWrapper) lhs, (GuestWrapper) rhs);
    }

    /**
     * 比较两个宾客条目，索引相同时没有宾客的条目排在前面
     * @param guest1 宾客条目1
     * @param guest2 宾客条目2
     * @return 宾客条目1 排在 宾客条目2 的前面时返回负数
     */
    public int compareGuests(GuestWrapper guest1, GuestWrapper guest2) {
        // When both entries have a guest, or neither does, only the index decides the order.
        if (guest1.guest == null && guest2.guest == null || guest1.guest != null && guest2.guest != null) {
            return compareIndexes(guest1.index, guest2.index);
        }
        if (guest1.guest == null) {
            // Only guest1 lacks a guest here: with equal indexes it goes first (-1), otherwise the
            // index order decides.
            return guest1.index.equals(guest2.index) ? -1 : compareIndexes(guest1.index, guest2.index);
        }
        return guest1.index.equals(guest2.index) ? 1 : compareIndexes(guest1.index, guest2.index);
    }

    /**
     * 比较索引，"#" 排在最后
     * @param index1 索引1
     * @param index2 索引2
     * @return index1 排在 index2 的前面时返回负数
     */
    private int compareIndexes(String index1, String index2) {
        // Two "#" indexes compare as equal (0).
        if ("#".equals(index1) && "#".equals(index2)) {
            return index1.compareTo(index2);
        }
        if ("#".equals(index1) || "#".equals(index2)) {
            // For example, comparing "#" with "A" returns 1, so "#" sorts last.
            return "#".equals(index1) ? 1 : -1;
        }
        return index1.compareTo(index2);
    }
}
