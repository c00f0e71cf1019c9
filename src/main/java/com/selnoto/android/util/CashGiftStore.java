package com.selnoto.android.util;

import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class CashGiftStore {

    public static void saveEntries(List<ToolCashGiftEntry> entries){
        Realm realm = Realm.w();
        realm.g();
        realm.b(entries);
        realm.h();
        realm.close();
    }

    public static void saveTags(List<ToolCashGiftTag> tags){
        Realm realm = Realm.w();
        realm.g();
        realm.b(tags);
        realm.h();
        realm.close();
    }

    /**
     * 获取当前团队下的所有礼单记录
     */
    public static List<ToolCashGiftEntry> getEntriesByGroup(int groupId){
        Realm realm = Realm.w();
        List<ToolCashGiftEntry> unManagedList = realm.c(realm.b(ToolCashGiftEntry.class).g());
        List<ToolCashGiftEntry> result = new ArrayList<>();
        for (ToolCashGiftEntry entry : unManagedList){
            if (entry.getCustomerGroupId() == groupId){
                result.add(entry);
            }
        }
        realm.close();
        return result;
    }

    /**
     * 获取当前团队下的所有标签
     */
    public static List<ToolCashGiftTag> getTagsByGroup(int groupId){
        Realm realm = Realm.w();
        List<ToolCashGiftTag> unManagedList = realm.c(realm.b(ToolCashGiftTag.class).g());
        List<ToolCashGiftTag> result = new ArrayList<>();
        for (ToolCashGiftTag entry : unManagedList){
            if (entry.getCustomerGroupId() == groupId){
                result.add(entry);
            }
        }
        realm.close();
        return result;
    }

    /**
     * 获取当前团队下该标签的礼单记录
     */
    public static List<ToolCashGiftEntry> getEntriesByTagAndGroup(int tagId, int customerGroupId){
        Realm realm = Realm.w();
        List<ToolCashGiftEntry> unManagedList = realm.c(realm.b(ToolCashGiftEntry.class)
                .a("tagId", tagId)
                .a("customerGroupId", customerGroupId)
                .g());
        realm.close();
        return unManagedList;
    }

    /**
     * 获取当前团队下无标签的礼单记录
     */
    public static List<ToolCashGiftEntry> getDefaultEntries(int groupId){
        Realm realm = Realm.w();
        List<ToolCashGiftEntry> unManagedList = realm.c(realm.b(ToolCashGiftEntry.class)
                .a("tagId", 0)
                .a("customerGroupId", groupId)
                .g());
        realm.close();
        return unManagedList;
    }

    /**
     * 根据Id获取标签
     */
    public static ToolCashGiftTag getTagByIdAndGroup(int id, int groupId){
        Realm realm = Realm.w();
        ToolCashGiftTag managedObject = realm.b(ToolCashGiftTag.class)
                .a("id", id)
                .a("customerGroupId", groupId)
                .i();
        if (managedObject == null) {
            realm.close();
            return null;
        } else {
            ToolCashGiftTag floatTextManaged = realm.e(managedObject);
            realm.close();
            return floatTextManaged;
        }
    }

    /**
     * 保存礼单记录
     */
    public static void saveEntry(ToolCashGiftEntry entry){
        Realm realm = Realm.w();
        realm.g();
        realm.b(entry);
        realm.h();
        realm.close();
    }

    /**
     * 保存标签
     */
    public static void saveTag(ToolCashGiftTag tag){
        Realm realm = Realm.w();
        realm.g();
        realm.b(tag);
        realm.h();
        realm.close();
    }

    /**
     * 根据Id获取礼单记录
     */
    public static ToolCashGiftEntry getEntryByIdAndGroup(int id, int groupId){
        Realm realm = Realm.w();
        ToolCashGiftEntry managedObject = realm.b(ToolCashGiftEntry.class)
                .a("id", id)
                .a("customerGroupId", groupId)
                .i();
        if (managedObject == null) {
            realm.close();
            return null;
        } else {
            ToolCashGiftEntry floatTextManaged = realm.e(managedObject);
            realm.close();
            return floatTextManaged;
        }
    }

    /**
     * 删除礼单
     */
    public static void deleteEntry(int id){
        Realm realm = Realm.w();
        realm.g();
        ToolCashGiftEntry entry = realm.b(ToolCashGiftEntry.class).a("id", id).i();
        entry.deleteFromRealm();
        realm.h();
        realm.close();
    }

    /**
     * 删除标签
     */
    public static void deleteTag(int id){
        Realm realm = Realm.w();
        realm.g();
        ToolCashGiftTag tag = realm.b(ToolCashGiftTag.class).a("id", id).i();
        tag.deleteFromRealm();
        realm.h();
        realm.close();
    }

    /**
     * 该团队下是否有这个名称的标签
     */
    public static boolean hasTagNamed(String name, int customerGroupId){
        Realm realm = Realm.w();
        ToolCashGiftTag manageObject = realm.b(ToolCashGiftTag.class)
                .a("name", name)
                .a("customerGroupId", customerGroupId)
                .i();
        realm.close();
        return manageObject != null;
    }

    /**
     * 该团队下是否有该礼客姓名
     */
    public static boolean hasEntryFrom(String giverName, int groupId){
        Realm realm = Realm.w();
        ToolCashGiftEntry entry = realm.b(ToolCashGiftEntry.class)
                .a("customerGroupId", groupId)
                .a("giverName", giverName)
                .i();
        realm.close();
        return entry != null;
    }

}
