package com.norvonix.partner.framework.image.callback;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Gets a loaded image (onResourceReady) rather than showing it in a view.
 */
public abstract class BitmapCallback<T> extends SimpleTarget<T> {
}
