package com.prireno;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Copies bitmaps for Fresco (its postprocessors start from a copy of the decoded image) in Java:
 * Fresco's own copy is in its native library, which Robolectric can't load.
 */
@Implements(Bitmaps.class)
public class ShadowBitmaps {

    @Implementation
    protected static void copyBitmap(Bitmap dest, Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        dest.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
    }
}
