// Stand-in for the Umeng share SDK's UMImage, written from the app's calls (share/ShareDialog,
// share2/ShareDialog): a share thumbnail, from a drawable resource or an image URL. The stand-in shares no image.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Keeps no image, unlike Umeng's UMImage.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
