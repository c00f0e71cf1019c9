package com.prireno.photo;

import android.content.Context;

import com.selnoto.android.model.SelectStep;
import com.selnoto.android.util.SelectStepStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SelectRulesTest extends PhotoTestBase {

    @Test
    public void theStepNeverMovesBackAndClearingDropsOnlyDownloadFlags() {
        Context context = RuntimeEnvironment.application;
        SelectStepStore.markDownloaded(context, 7);
        assertEquals(SelectStep.FineFix, SelectStepStore.getStep(context, 7));
        SelectStepStore.advanceStep(context, 7, SelectStep.Match);
        assertEquals(SelectStep.Pay, SelectStepStore.getStep(context, 7));
        SelectStepStore.advanceStep(context, 7, SelectStep.FineFix);
        assertEquals(SelectStep.Pay, SelectStepStore.getStep(context, 7));

        context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE).edit().putBoolean("download_notes", true).apply();
        SelectStepStore.clearDownloads(context);
        assertFalse(SelectStepStore.isDownloaded(context, 7));
        assertEquals(SelectStep.Pay, SelectStepStore.getStep(context, 7));
        assertTrue(context.getSharedPreferences("select_behavior", Context.MODE_PRIVATE).getBoolean("download_notes", false));
    }
}
