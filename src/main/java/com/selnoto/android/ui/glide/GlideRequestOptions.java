package com.selnoto.android.ui.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Options class the request manager keeps its default options in.
 */
public class GlideRequestOptions extends RequestOptions {
}
