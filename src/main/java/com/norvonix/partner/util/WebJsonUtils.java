/*
 * Builds JSON-style strings from name-value pairs and a shared set of request parameters for web
 * pages, and runs a JavaScript function in a WebView on the UI thread. buildCommonParams gathers
 * device, app and user fields into a ParamBuilder and serialises them with toJson. toQuotedJson
 * does the same as toJson but without the raw-value case.
 */
package com.norvonix.partner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.norvonix.common.CommonStatic;
import com.norvonix.common.bean.ParamBuilder;
import com.norvonix.common.util.AppUtils;
import com.norvonix.common.util.EmptyUtil;
import com.norvonix.common.web.WebViewHeadSetting;
import com.norvonix.core.prefs.SharedPreferencesHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebJsonUtils {


    /**
     * 调用js方法
     *
     * @param jsonStr js方法参数
     * @param funcName js方法名
     * @param activity 当前activity
     * @param webView webView
     */
    private static void callJavaScript(final String jsonStr, String funcName, final Activity activity, final WebView webView) {
        // Does nothing when the activity is missing or finishing, or when the WebView is null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Also stops when EmptyUtil.isNull reports the function name.
        if (webView == null || EmptyUtil.isNull(funcName)) {
            return;
        }
        StringBuilder buf = new StringBuilder("javascript: ");
        buf.append(funcName);
        // When EmptyUtil.isNull accepts the argument, the function is called with no arguments.
        // Otherwise the argument is wrapped in single quotes, so name f with "{}" gives
        // "javascript: f('{}')".
        if (EmptyUtil.isNull(jsonStr)) {
            buf.append("()");
        } else {
            buf.append("('");
            buf.append(jsonStr);
            buf.append("')");
        }
        final String jsMethod = buf.toString();

        // loadUrl must run on the UI thread, so the call is posted there along with the header map
        // from WebViewHeadSetting.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(jsMethod, WebViewHeadSetting.headMap);
                }
            }
        });
    }

    /**
     * pid is sent only when someone is logged in, while user_id and user_role are read regardless
     * and are empty after logout. resolution joins the stored width and height, for example
     * "1080*1920".
     */
    public static String buildCommonParams(Context context) {
        ParamBuilder builder = new ParamBuilder();
        builder.append("resolution", DisplayUtils.screenWidth + "*" + DisplayUtils.screenHeight);
        builder.append("pid", UserSession.isLoggedIn() ? UserSession.getPid() : "");
        builder.append("source", "partner");
        builder.append("isPartner", "true");
        builder.append("platform", "Android");
        builder.append("user_id", UserSession.getUserId());
        builder.append("user_role", SharedPreferencesHelper.getSharedInstance(context).getString("user_role", ""));
        builder.append("product", AppUtils.getAppPlatform(context));
        builder.append("systemVersion", Build.VERSION.RELEASE);
        builder.append("deviceId", AppUtils.getDeviceId(CommonStatic.instance));
        builder.append("channel", AppUtils.getAppMetaData(CommonStatic.instance, "UMENG_CHANNEL"));
        String appVersion = "";
        // If the version name cannot be read, appVersion is sent as an empty string.
        try {
            appVersion = CommonStatic.instance.getPackageManager().getPackageInfo(CommonStatic.instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append("appVersion", appVersion);
        return toJson(builder.getParamList());
    }

    /**
     * Writes pairs in list order with quoted names. Values are quoted, except native_log, whose
     * value goes in raw so it can carry an object or a number. A null or empty list gives "{}".
     * For example, a=1 with native_log={"x":2} gives {"a":"1","native_log":{"x":2}}.
     */
    public static String toJson(List<NameValuePair> params) {
        StringBuilder buf = new StringBuilder("{");
        if (params == null || params.isEmpty()) {
            return buf.append("}").toString();
        }
        int idx;

        for (idx = 0; idx < params.size(); ++idx) {
            NameValuePair param = params.get(idx);
            if("native_log".equals(param.getName())){
                buf.append('"').append(param.getName()).append('"');
                buf.append(":");
                buf.append(param.getValue());
            }else {
                buf.append('"').append(param.getName()).append('"');
                buf.append(":");
                buf.append('"').append(param.getValue()).append('"');
            }
            // A comma follows every pair except the last.
            if (idx != params.size() - 1) {
                buf.append(",");
            }
        }
        return buf.append("}").toString();
    }

    /**
     * Quotes every value as a string, native_log included.
     */
    public static String toQuotedJson(List<NameValuePair> params) {
        StringBuilder buf = new StringBuilder("{");
        if (params == null || params.isEmpty()) {
            return buf.append("}").toString();
        }
        int idx;

        for (idx = 0; idx < params.size(); ++idx) {
            NameValuePair param = params.get(idx);
            buf.append('"').append(param.getName()).append('"');
            buf.append(":");
            buf.append('"').append(param.getValue()).append('"');
            if (idx != params.size() - 1) {
                buf.append(",");
            }
        }
        return buf.append("}").toString();
    }
}
