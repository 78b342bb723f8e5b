/*
 * Decides how the app opens a URL. open hands off to openUrl, which runs the checks in order: the
 * share-invite URL, then URLs on the app's own host, then everything else. Own-host URLs go to the
 * trade orders page when they contain "alibc", to a native Activity found through RouteTable, or
 * else to CommonWebActivity. Other URLs open in CommonWebActivity unless they are on the
 * taobao.com or tmall.com domains or carry the "%user_pid%" placeholder. Those need both the app
 * login and the trade login, and then open in the inner web screen with the pid filled in. The
 * return value is true only when a share, login, orders page or native route took the URL; every
 * web-page path returns false.
 */
package com.norvonix.partner.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.activity.CommonWebActivity;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.bean.ShareBean;
import com.norvonix.partner.util.ShareHelper;
import com.norvonix.partner.util.TradeHelper;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;

import java.util.HashMap;
import java.util.Locale;

public class UrlRouter {

    /**
     * Opens the URL inside the app.
     *
     * @param context the context
     * @param url     the url which will be opened
     * @return <code>true</code> if the URL was handled by the share, login or native page route.
     */

    public static boolean open(Context context, String url) {
        // -1 means the target is started without expecting a result.
        return openUrl(context, url, null, -1);
    }

    /**
     * Matches the full URL exactly, in only these two forms, so any extra parameter or different
     * order misses. The cast requires the context to be an Activity.
     */
    private static boolean handleShareInvite(Context context, String url){
        boolean handled =false;
        if(url.equals("http://m.shop.example/user/share?type=invite") || url.equals("https://m.shop.example/user/share?type=invite")){
            ShareBean shareBean = new ShareBean();
            shareBean.type = "partner";
            ShareHelper.share(((Activity)context), shareBean);
            handled = true;
        }

        return handled;
    }


    /**
     * Opens the URL inside the app.
     *
     * @param context the context
     * @param url     the url which will be opened
     * @param intent  The intent to be passed into the detail page
     * @return <code>true</code> if the URL was handled by the share, login or native page route.
     */
    public static boolean openUrl(final Context context, String url, Intent intent, int requestCode) {
        // A null context or empty URL returns false before any side effect.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (handleShareInvite(context, url)) {
            return true;
        }
        // A caller's intent is reused, so its extras and flags travel to the target, and the full
        // URL, scheme included, becomes its data.
        intent = intent == null ? new Intent() : intent;

        intent.setData(Uri.parse(url));

        String schemelessUrl = url;
        if (url.startsWith("http://"))
            schemelessUrl = url.substring("http://".length(), url.length());


        if (url.startsWith("https://"))
            schemelessUrl = url.substring("https://".length(), url.length());
        String host;
        String param = "";

        if(schemelessUrl.contains("?")) {
            host = schemelessUrl.substring(0, schemelessUrl.indexOf("?"));
            try {
                param = schemelessUrl.substring(schemelessUrl.indexOf("?") + 1, schemelessUrl.length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            host = schemelessUrl;
        }


        if (host.startsWith(UrlConstants.HOST)){

            // The test is a substring check on the whole URL, query included. When either login is
            // missing, that login is started and true is returned, but nothing reopens this URL
            // afterwards.
            if(url.contains("alibc")) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(context);
                    return true;
                } else if (!TradeHelper.isLoggedIn()) {
                    TradeHelper.login(null);
                    return true;
                } else {
                    HashMap<String, String> exParams = new HashMap<>();
                    AlibcMyOrdersPage page = new AlibcMyOrdersPage(0, false);

                    AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto, false);

                    AlibcTrade.show((Activity) context, page, showParams, null, exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Only failures give feedback, as a toast with the message;
                            // onTradeSuccess does nothing.
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                    return true;
                }
            }

            RouteInfo routeInfo = RouteTable.getInstance(context).findRoute(host);

            if (routeInfo != null) {
                // Both a loaded class and a class name count, so a route whose class failed to
                // load still starts by name.
                if (routeInfo.activityClass != null || !TextUtils.isEmpty(routeInfo.activityName)) {

                    // The tab extra is put first, so a "main_tab" query pair overwrites it with a
                    // String value.
                    putMainTabExtra(host, intent);

                    putQueryExtras(param, intent);

                    startTargetActivity(context, routeInfo.activityClass, intent, routeInfo.needLogin, requestCode, routeInfo.activityName);
                    return true;
                }

            } else {
                // An unknown path under the app's host opens as a web page, and the method returns
                // false.
                try {
                    CommonWebActivity.start(context, url);
                } catch (Exception e) {
                e.printStackTrace();
            }

            }

        } else {

            // Opaque URIs such as "mailto:x" are not hierarchical, so they are never treated as
            // marketplace URLs, and parse errors are only printed.
            boolean isTaobaoUrl = false;
            try {
                Uri uri = Uri.parse(url);
                if(uri.isHierarchical()){
                    String uriHost = uri.getHost();
                    if(isHostOrSubdomain(uriHost, "taobao.com") || isHostOrSubdomain(uriHost, "tmall.com")){
                        isTaobaoUrl = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Plain external links open in CommonWebActivity and return false.
            if(!url.contains("%user_pid%") && !isTaobaoUrl){
              CommonWebActivity.start(context,url);
            }else {
                if (!UserSession.isLoggedIn()) {
                    // The URL goes to the login screen so the flow can continue with it after
                    // login.
                    LoginActivity.startWithScheme(context, url);
                    return true;
                } else if (!TradeHelper.isLoggedIn()) {
                    // After the trade login succeeds, the same URL is opened again. That second
                    // pass gets past both login checks and reaches openInnerWeb.
                    TradeHelper.login(new TradeHelper.LoginCallback() {

                        @Override
                        public void onLoginSuccess(int code) {
                            UrlRouter.open(context, url);
                        }

                        @Override
                        public void onLoginFailure(int code, String msg) {
                            ToastUtil.getInstance().show(context, msg);

                        }
                    });
                    return true;
                } else {

                    IntentLauncher.openInnerWeb(context, replaceUserPid(context, url));
                }
            }
        }

        return false;
    }
    /**
     * Sets the target the same way as IntentLauncher.startActivityWithLoginCheck and uses the same
     * two-try start. Here failures are only printed, with no toast.
     */
    private static void startTargetActivity(Context context, Class<?> activityClass, Intent intent,
                                 boolean needLogin,
                                 int requestCode,
                                 String activityClassName
    ) {
        try {
            if (activityClass != null) {
                intent.setClass(context, activityClass);
            } else {
                if (!TextUtils.isEmpty(activityClassName)) {
                    intent.setClassName(context, activityClassName);
                } else if (!TextUtils.isEmpty(intent.getAction())) {
                    intent.setAction(Intent.ACTION_VIEW);
                }
            }

            // Goes through open, so the login page resolves via RouteTable, and the intent built
            // so far is dropped.
            if (needLogin && !UserSession.isLoggedIn()) {
                open(context, UrlConstants.USER_LOGIN_PAGE);
            } else {
                Activity activity = ActivityHolder.getActivity(context);
                if (activity == null) {
                    try {
                        context.startActivity(intent);
                    } catch (RuntimeException ex1) {
                        // setFlags replaces every earlier flag on the intent with these two.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(intent);
                    }
                } else {
                    try {

                        // -1 is the "no result" value passed by open.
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
            e.printStackTrace();
        }
    }

    /**
     * Exact path match gives MainActivity its tab index: home 0, commission 1, message list 2,
     * user home 3. Every other page gets no extra.
     */
    private static void putMainTabExtra(String page, Intent intent) {
        if (page.equals(UrlConstants.HOME_PAGE)) {

            intent.putExtra("main_tab", 0);
        }

        if (page.equals(UrlConstants.COMMISSION_HOME_PAGE)) {

            intent.putExtra("main_tab", 1);
        }
        if (page.equals(UrlConstants.MESSAGE_LIST_PAGE)) {
            intent.putExtra("main_tab", 2);
        }

        if (page.equals(UrlConstants.USER_HOME_PAGE)) {
            intent.putExtra("main_tab", 3);
        }
    }

    /**
     * Splits on '&' and then on the first '=' only. For example, "id=7&q=a=b" gives id→"7" and
     * q→"a=b", and "k=" gives k→"". Pairs without '=' are skipped, values stay URL-encoded and
     * always go in as Strings, and a repeated key keeps its last value.
     */
    private static void putQueryExtras(String param, Intent intent) {
        if (param.contains("&")) {
            String pairs[] = param.split("&");
            for (String pair : pairs) {
                try {
                    if (pair.contains("=")) {
                        String keyValue[] = pair.split("=", 2);
                        intent.putExtra(keyValue[0], keyValue[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (param.contains("=")) {
                    String keyValue[] = param.split("=", 2);
                    intent.putExtra(keyValue[0], keyValue[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares case-insensitively and needs either an exact match or a dot before the domain.
     * "h5.m.taobao.com" matches, while "nottaobao.com" and a null host do not.
     */
    private static boolean isHostOrSubdomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    /**
     * Takes "pid" from shared preferences. When it is empty, the URL keeps its "%user_pid%"
     * placeholder as it is.
     */
    private static String replaceUserPid(Context context, String url){
        if(url.contains("%user_pid%")) {
            String pid = SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("pid", "");
            if (!TextUtils.isEmpty(pid))
                url = url.replaceAll("%user_pid%", pid);
        }
        return url;
    }
}
