/*
 * Reads and writes the local cash gift entries and their tags in the default Realm, scoped by
 * customer group. Every method opens the default instance, runs one query or one transaction, and
 * closes the instance before returning. Reads return copies made with copyFromRealm, which stay
 * usable after the close. Writes upsert through copyToRealmOrUpdate, and deletes match by id
 * alone.
 */
package com.selnoto.android.util;

import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class CashGiftStore {

    /**
     * Upserts the whole list in one transaction, so a single commit covers all entries; an entry
     * whose primary key already exists is overwritten.
     */
    public static void saveEntries(List<ToolCashGiftEntry> entries){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(entries);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Same single-transaction upsert for tags.
     */
    public static void saveTags(List<ToolCashGiftTag> tags){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(tags);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 获取当前团队下的所有礼单记录
     */
    public static List<ToolCashGiftEntry> getEntriesByGroup(int groupId){
        Realm realm = Realm.getDefaultInstance();
        // Copies every stored entry out of Realm and filters by group in Java, so the cost grows
        // with all entries, not just this group's.
        List<ToolCashGiftEntry> unManagedList = realm.copyFromRealm(realm.where(ToolCashGiftEntry.class).findAll());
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
        Realm realm = Realm.getDefaultInstance();
        // Loads every tag and filters by group in Java, like getEntriesByGroup.
        List<ToolCashGiftTag> unManagedList = realm.copyFromRealm(realm.where(ToolCashGiftTag.class).findAll());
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
        Realm realm = Realm.getDefaultInstance();
        // Filtering happens in the query; the names tagId and customerGroupId must match the
        // model's fields, or Realm throws.
        List<ToolCashGiftEntry> unManagedList = realm.copyFromRealm(realm.where(ToolCashGiftEntry.class)
                .equalTo("tagId", tagId)
                .equalTo("customerGroupId", customerGroupId)
                .findAll());
        realm.close();
        return unManagedList;
    }

    /**
     * 获取当前团队下无标签的礼单记录
     */
    public static List<ToolCashGiftEntry> getDefaultEntries(int groupId){
        Realm realm = Realm.getDefaultInstance();
        // A tagId of 0 marks the entries without a tag.
        List<ToolCashGiftEntry> unManagedList = realm.copyFromRealm(realm.where(ToolCashGiftEntry.class)
                .equalTo("tagId", 0)
                .equalTo("customerGroupId", groupId)
                .findAll());
        realm.close();
        return unManagedList;
    }

    /**
     * 根据Id获取标签
     */
    public static ToolCashGiftTag getTagByIdAndGroup(int id, int groupId){
        Realm realm = Realm.getDefaultInstance();
        // findFirst gives null when nothing matches; a match is copied before the close, because a
        // managed object can't be used once its instance is closed.
        ToolCashGiftTag managedObject = realm.where(ToolCashGiftTag.class)
                .equalTo("id", id)
                .equalTo("customerGroupId", groupId)
                .findFirst();
        if (managedObject == null) {
            realm.close();
            return null;
        } else {
            ToolCashGiftTag floatTextManaged = realm.copyFromRealm(managedObject);
            realm.close();
            return floatTextManaged;
        }
    }

    /**
     * 保存礼单记录
     */
    public static void saveEntry(ToolCashGiftEntry entry){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(entry);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 保存标签
     */
    public static void saveTag(ToolCashGiftTag tag){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(tag);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 根据Id获取礼单记录
     */
    public static ToolCashGiftEntry getEntryByIdAndGroup(int id, int groupId){
        Realm realm = Realm.getDefaultInstance();
        // Same lookup and copy-before-close as getTagByIdAndGroup.
        ToolCashGiftEntry managedObject = realm.where(ToolCashGiftEntry.class)
                .equalTo("id", id)
                .equalTo("customerGroupId", groupId)
                .findFirst();
        if (managedObject == null) {
            realm.close();
            return null;
        } else {
            ToolCashGiftEntry floatTextManaged = realm.copyFromRealm(managedObject);
            realm.close();
            return floatTextManaged;
        }
    }

    /**
     * 删除礼单
     */
    public static void deleteEntry(int id){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deletes by id across all groups; a missing id still commits an empty transaction.
        ToolCashGiftEntry entry = realm.where(ToolCashGiftEntry.class).equalTo("id", id).findFirst();
        if (entry != null) entry.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 删除标签
     */
    public static void deleteTag(int id){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deletes by id across all groups, like deleteEntry.
        ToolCashGiftTag tag = realm.where(ToolCashGiftTag.class).equalTo("id", id).findFirst();
        if (tag != null) tag.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 该团队下是否有这个名称的标签
     */
    public static boolean hasTagNamed(String name, int customerGroupId){
        Realm realm = Realm.getDefaultInstance();
        // Exact name match within the group; the managed result is only tested for null, so
        // closing before the return is fine.
        ToolCashGiftTag manageObject = realm.where(ToolCashGiftTag.class)
                .equalTo("name", name)
                .equalTo("customerGroupId", customerGroupId)
                .findFirst();
        realm.close();
        return manageObject != null;
    }

    /**
     * 该团队下是否有该礼客姓名
     */
    public static boolean hasEntryFrom(String giverName, int groupId){
        Realm realm = Realm.getDefaultInstance();
        // Exact giverName match within the group, tested only for null after the close.
        ToolCashGiftEntry entry = realm.where(ToolCashGiftEntry.class)
                .equalTo("customerGroupId", groupId)
                .equalTo("giverName", giverName)
                .findFirst();
        realm.close();
        return entry != null;
    }

}
