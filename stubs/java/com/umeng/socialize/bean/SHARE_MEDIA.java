// Stand-in for the Umeng share SDK's SHARE_MEDIA, written from the app's calls (share/ShareDialog,
// share2/ShareDialog, DetailShareSingleActivity): the platforms, each with the package of the app that takes
// its shares (MORE: any app, through the chooser).
package com.umeng.socialize.bean;

/**
 * Six platforms only; Umeng's SHARE_MEDIA lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    MORE(null);

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
