/*
 * Swaps an EditText's existing LengthFilter for a subclass with the same limit that also calls an
 * InputLimitListener when the inherited filter rejects an insertion outright. addLengthLimit
 * copies the current filters and removes the first LengthFilter it finds. It reads that filter's
 * maximum through getMaxLength and appends the replacement, so it only works once the filters are
 * already set. The replacement's filter method leaves all trimming to LengthFilter and only adds
 * the callback on top.
 */
package com.selnoto.android.component;

import android.os.Build;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link LengthFilter}的替代品，此类在输入达到最大长度时会回调{@link InputLimitListener}
 */
public class CallbackLengthFilter extends LengthFilter {

    /**
     * 需要在{@link android.widget.TextView#setFilters(InputFilter[])}之后调用此方法
     */
    public static void addLengthLimit(EditText editText, InputLimitListener listener) {
        if (editText == null) {
            return;
        }

        // A null filter array is treated the same as no filters.
        InputFilter[] filters = editText.getFilters();
        if (filters == null) {
            filters = new InputFilter[0];
        }

        List<InputFilter> filterList = new ArrayList<>(filters.length);
        Collections.addAll(filterList, filters);

        // Only the first LengthFilter is taken; any later LengthFilter stays in the list
        // unchanged.
        LengthFilter caughtFilter = null;
        Iterator<InputFilter> iterator = filterList.iterator();
        while (iterator.hasNext()) {
            InputFilter filter = iterator.next();
            if (filter instanceof LengthFilter) {
                caughtFilter = (LengthFilter) filter;
                // replace
                iterator.remove();
                break;
            }
        }

        // With no LengthFilter, or a maximum that could not be read (-1), setFilters is never
        // called, so removing it from the local copy leaves the view untouched.
        if (caughtFilter != null) {
            int maxLength = getMaxLength(caughtFilter);
            if (maxLength > 0) {
                // The replacement is appended, so it now runs after filters that followed the old
                // LengthFilter in the original order.
                filterList.add(new CallbackLengthFilter(maxLength, listener));
                editText.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
            }
        }
    }

    private static int getMaxLength(LengthFilter filter) {
        // getMax() exists from API 21; older versions read LengthFilter's private field mMax by
        // reflection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return filter.getMax();
        } else {
            try {
                Field field = filter.getClass().getDeclaredField("mMax");
                field.setAccessible(true);
                return (Integer) field.get(filter);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Reached only when reflection fails; the caller skips any maximum that is not positive.
        return -1;
    }
    private InputLimitListener listener;

    public CallbackLengthFilter(int max, InputLimitListener listener) {
        super(max);
        this.listener = listener;
    }

    /**
     * Returns an empty result means input up to max length
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // LengthFilter returns "" when nothing of the insertion fits; an insertion that is only
        // cut short comes back as shorter text and does not fire the listener.
        if (listener != null && "".equals(result)) { // 返回值为空代表输入已达到最大长度
            listener.onLimitReached();
        }
        return result;
    }

    public interface InputLimitListener {
        void onLimitReached();
    }
}
