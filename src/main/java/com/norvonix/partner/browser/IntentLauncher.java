/*
 * Turns a target into a started Activity: openInnerWeb builds an explicit intent for the inner web
 * screen, and the two start methods share one launch strategy. That strategy asks ActivityHolder
 * for an Activity tied to the given context and starts from it when there is one, otherwise from
 * the context itself. If the first start throws a RuntimeException, it retries once with NEW_TASK
 * and EXCLUDE_FROM_RECENTS. Any failure after that ends as a toast showing the exception text, so
 * callers never see an exception.
 */
package com.norvonix.partner.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;

import java.net.URLEncoder;

/**
 * Helper methods for handling URLs in various ways.
 *
 */
public class IntentLauncher {

    /**
     * URL-encodes the whole URL and sends it in the "url" extra, so the receiving screen must
     * decode it. If encoding throws, the exception is only printed and the raw URL goes into the
     * extra unchanged.
     */
    public static void openInnerWeb(Context context, String url){

        Intent intent = new Intent();
        intent.setClassName(context, "com.norvonix.partner.web.AlibcWithInnerWebviewActivity");
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starting from a non-Activity context needs NEW_TASK, and this flag is set before the
        // call for that reason.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        startActivitySafely(context,intent);
    }

    /**
     * Start {@link Activity} specified by <code>intent</code> safely, without occurring {@link
     * AndroidRuntimeException} originated from calling {@link Context#startActivity}.
     *
     * @param intent {@link Intent} descibing target activity
     * @see Context#startActivity
     */
    public static void startActivitySafely(Context context, Intent intent) {
        // The retry uses setFlags, which replaces every flag already on the intent, including
        // NEW_TASK set by openInnerWeb, with the two fallback flags. An exception thrown by the
        // retry is caught by the outer catch.
        try {
            Activity activity = ActivityHolder.getActivity(context);
            if (activity == null) {
                try {
                    context.startActivity(intent);
                } catch (RuntimeException ex1) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            } else {
                try {
                    activity.startActivity(intent);
                } catch (RuntimeException ex1) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            ToastUtil.getInstance().show(context, ""+e);
            e.printStackTrace();
        }
    }
    /**
     * Picks the target in priority order: an explicit class, then a class name, then ACTION_VIEW,
     * but only when the intent has no action yet. Whatever was picked, it starts with the same
     * fallback as startActivitySafely, and requestCode chooses between startActivity and
     * startActivityForResult.
     */
    public static void startActivityWithLoginCheck(Context context, Class<?> activityClass, Intent intent,
                                          boolean needLogin,
                                          int requestCode,
                                          String activityClassName
    ){
        try {
            if (activityClass != null) {
                intent.setClass(context, activityClass);
            }else{
                if(!TextUtils.isEmpty(activityClassName)){
                    intent.setClassName(context,activityClassName);
                }else if(TextUtils.isEmpty(intent.getAction())){
                    intent.setAction(Intent.ACTION_VIEW);
                }
            }

            // When login is required and the user is not logged in, the caller's intent is dropped
            // and the login route is opened instead. Nothing resumes the original target
            // afterwards.
            if (needLogin && !UserSession.isLoggedIn()) {
                UrlRouter.open(context, UrlConstants.USER_LOGIN_PAGE);
            } else {
                Activity activity = ActivityHolder.getActivity(context);
                if (activity == null) {
                    try {
                        context.startActivity(intent);
                    } catch (RuntimeException ex1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                } else {
                    try {

                        // -1 means no result is expected. Any other value needs a real Activity,
                        // which is why the context-only branch above always uses plain
                        // startActivity.
                        if (requestCode == -1) {
                            activity.startActivity(intent);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }

                    } catch (RuntimeException ex1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (requestCode == -1) {
                            activity.startActivity(intent);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ToastUtil.getInstance().show(context, ""+e);
            e.printStackTrace();
        }
    }
}
