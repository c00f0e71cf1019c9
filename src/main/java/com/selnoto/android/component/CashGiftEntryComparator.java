/*
 * Orders cash gift entries by one of three keys chosen at construction: giver name, amount or
 * creation time. Ties on amount fall back to name order, and a shared first letter in the name
 * falls back to time order, so compare can chain through all three private methods.
 */
package com.selnoto.android.component;

import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.util.PinyinUtil;

import java.util.Comparator;

public class CashGiftEntryComparator implements Comparator<ToolCashGiftEntry> {

    /**
     * Must not be null, because a switch on a null String throws NullPointerException; an unknown
     * key makes every pair compare equal.
     */
    private String sortKey = "sort_name";
    public CashGiftEntryComparator(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compare(ToolCashGiftEntry giftEntry1, ToolCashGiftEntry giftEntry2) {
        switch (sortKey) {
            case "sort_name":
                return compareByGiverName(giftEntry1, giftEntry2);
            case "sort_money":
                return compareByAmount(giftEntry1, giftEntry2);
            case "sort_time":
                return compareByTime(giftEntry1, giftEntry2);
        }
        return 0;
    }
    private int compareDefault(ToolCashGiftEntry oldEntry, ToolCashGiftEntry nowEntry) {
        return 0;
    }

    /**
     * Larger amounts come first. With amounts 500 for the first entry and 200 for the second, the
     * result is 200 - 500 = -300, so the 500 entry sorts first.
     */
    private int compareByAmount(ToolCashGiftEntry oldEntry,ToolCashGiftEntry nowEntry){
        if(oldEntry.getAmount() == nowEntry.getAmount()){
            return compareByGiverName(oldEntry,nowEntry);
        }else{
            return nowEntry.getAmount()-oldEntry.getAmount();
        }
    }
    /**
     * Newer entries come first: when the first entry was created later, the difference is positive
     * and -1 is returned.
     */
    private int compareByTime(ToolCashGiftEntry oldEntry,ToolCashGiftEntry nowEntry){
        if(oldEntry.getCreateTime().getTime()-nowEntry.getCreateTime().getTime()>0){
            return -1;
        }else if(oldEntry.getCreateTime().getTime()-nowEntry.getCreateTime().getTime()<0){
            return 1;
        }else{
            return 0;
        }
    }
    /**
     * Only the first character of the upper-cased pinyin is compared. WANG and WU share W, so they
     * are ordered by creation time. L against Z gives "L".compareTo("Z") < 0, so L comes first.
     * Two names that both start outside A–Z compare equal.
     */
    private int compareByGiverName(ToolCashGiftEntry oldEntry,ToolCashGiftEntry nowEntry){
        // A name that becomes an empty pinyin string is ordered like a name that does not start with a letter.
        String strVal1 = PinyinUtil.toPinyin(oldEntry.getGiverName()).toUpperCase();
        String strVal2 = PinyinUtil.toPinyin(nowEntry.getGiverName()).toUpperCase();
        if(strVal1.isEmpty()){ strVal1 = " "; }
        if(strVal2.isEmpty()){ strVal2 = " "; }
        if(strVal1.charAt(0)>='A' && strVal1.charAt(0)<='Z' &&
                strVal2.charAt(0)>='A' && strVal2.charAt(0)<='Z'){
            String subStrVal1 = strVal1.substring(0,1);
            String subStrVal2 = strVal2.substring(0,1);
            if(subStrVal1.equals(subStrVal2)){
                return compareByTime(oldEntry,nowEntry);
            }else{
                return subStrVal1.compareTo(subStrVal2);
            }
        }else if(strVal1.charAt(0)>='A' && strVal1.charAt(0)<='Z'){//英文名永远小于一切汉字
            return -1;
        }else if(strVal2.charAt(0)>='A' && strVal2.charAt(0)<='Z'){
            return 1;
        }
        return 0;
    }

}
