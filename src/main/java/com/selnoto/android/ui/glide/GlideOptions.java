/*
 * Extends AppGlideModule without overriding anything, so Glide's defaults apply.
 */
package com.selnoto.android.ui.glide;

public class GlideOptions extends com.bumptech.glide.module.AppGlideModule {

}
