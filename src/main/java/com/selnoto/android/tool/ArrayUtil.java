/*
 * Linear search that compares each element to the target with equals and returns the first
 * matching index, or -1.
 */
package com.selnoto.android.tool;

public class ArrayUtil {

    /**
     * 线型search数组中是否存在寻找的数据
     * @return 若存在则返回对应下标，否则返回-1
     */
    public static int search(Object[] array, Object dst){
        for (int i = 0; i < array.length; i++){
            Object temp = array[i];
            if (temp.equals(dst))
                return i;
        }
        return -1;
    }

}
