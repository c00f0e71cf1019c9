package com.selnoto.android.util;

import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;

import java.util.List;

public class CashGiftCache extends CashGiftStore {

    public static List<ToolCashGiftTag> getTags(int groupId) {
        return getTagsByGroup(groupId);
    }

    public static ToolCashGiftTag getTag(int id, int groupId) {
        return getTagByIdAndGroup(id, groupId);
    }

    public static boolean hasTag(String name, int groupId) {
        return hasTagNamed(name, groupId);
    }

    public static boolean hasTagName(String name, int groupId) {
        return hasTagNamed(name, groupId);
    }

    public static boolean hasGiverName(String giverName, int groupId) {
        return hasEntryFrom(giverName, groupId);
    }

    public static List<ToolCashGiftEntry> getEntries(int groupId) {
        return getEntriesByGroup(groupId);
    }

    public static List<ToolCashGiftEntry> getEntries(int tagId, int groupId) {
        return getEntriesByTagAndGroup(tagId, groupId);
    }

    public static List<ToolCashGiftEntry> getEntriesByTag(int tagId, int groupId) {
        return getEntriesByTagAndGroup(tagId, groupId);
    }

    public static List<ToolCashGiftEntry> getUntaggedEntries(int groupId) {
        return getDefaultEntries(groupId);
    }

    public static ToolCashGiftEntry getEntry(int id, int groupId) {
        return getEntryByIdAndGroup(id, groupId);
    }

    public static void removeEntry(int id) {
        deleteEntry(id);
    }
}
