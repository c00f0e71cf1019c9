/*
 * Works out the BitmapFactory downsampling factor from an image's full size and a target size, and
 * writes it into the Options so the next decode loads a smaller bitmap.
 */
package com.selnoto.android.common.util;

import android.graphics.BitmapFactory;

public class BitmapSampler {

	public static void setSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, boolean preferMax) {
		// Reads outWidth and outHeight, so options must first come from a decode with
		// inJustDecodeBounds set.
		computeSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options, preferMax);
	}

	public static void computeSampleSize(int reqWidth, int reqHeight, int outWidth, int outHeight, BitmapFactory.Options options, boolean preferMax) {
		int inSampleSize = 1;
		// If neither side exceeds the target, inSampleSize stays 1 and the image loads at full
		// size.
		if (outHeight > reqHeight || outWidth > reqWidth) {
			if (reqHeight == 0) {
				// A zero reqHeight means only width counts: 4000 wide into 1000 gives 4.
				inSampleSize = (int) Math.floor((float) outWidth / (float) reqWidth);
			} else if (reqWidth == 0) {
				inSampleSize = (int) Math.floor((float) outHeight / (float) reqHeight);
			} else {
				final int heightRatio = (int) (preferMax ? Math.ceil((float) outHeight / (float) reqHeight) : Math.floor((float) outHeight / (float) reqHeight));
				final int widthRatio = (int) (preferMax ? Math.ceil((float) outWidth / (float) reqWidth) : Math.floor((float) outWidth / (float) reqWidth));
				// With preferMax, both ratios round up and the larger wins, so the result fits
				// both bounds: 3000x2000 into 1000x800 gives max(3, 3) = 3. Otherwise they round
				// down and the smaller wins: min(2, 3) = 2.
				inSampleSize = preferMax ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
			}
		}
		options.inSampleSize = inSampleSize;
		// Cleared so the next decode with these options returns pixels, not just the size.
		options.inJustDecodeBounds = false;
	}

}
