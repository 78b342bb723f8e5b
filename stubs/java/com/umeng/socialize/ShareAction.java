// Stand-in for the Umeng share SDK's ShareAction, written from the app's calls (share/ShareDialog,
// share2/ShareDialog): share() hands the link's title, description and URL to the platform's app with
// ACTION_SEND (MORE: to the chooser) and tells the listener onStart, then onResult, or onError when no app takes it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{web.title, web.description, web.url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.title).putExtra(Intent.EXTRA_TEXT, text.toString())
                .setPackage(platform.packageName);
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(platform, new ActivityNotFoundException("No app takes a share to " + platform));
            }
            return;
        }
        activity.startActivity(platform == SHARE_MEDIA.MORE ? Intent.createChooser(send, web.title) : send);
        // onResult follows the intent's start at once; Umeng calls it only when the platform
        // reports the share done.
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
