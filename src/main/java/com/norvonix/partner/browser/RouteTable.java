/*
 * Singleton lookup table that maps a route key to the RouteInfo of the Activity that handles it. A
 * route key is host plus path, with no scheme and no query. The first getInstance call builds the
 * table by running both register methods into the static map, and findRoute answers exact-key
 * lookups against it. RouteInfo loads each class as it is created, so every registered class is
 * resolved once, during that first build.
 */
package com.norvonix.partner.browser;

import android.content.Context;

import java.util.HashMap;

/**
 * {@link RouteTable} contains information about Activity Class which handles a URL.
 */
@SuppressWarnings("unused")
class RouteTable {

    public static final String HOST = "m.shop.example";

    private static final String APP_PACKAGE = "com.norvonix.partner";
    private static final String ACTIVITY_PACKAGE = APP_PACKAGE + ".activity";

    /**
     * Static and shared by every instance. Keys come from UrlConstants, and a second put for the
     * same key replaces the earlier entry.
     */
    private static final HashMap<String, RouteInfo> routes = new HashMap<>();
    /**
     * Prefix for most class names in registerMainRoutes. It is read only while entries are being
     * built, so changing it later does not touch existing RouteInfo objects.
     */
    private static String activityPackage = ACTIVITY_PACKAGE;

    public static volatile RouteTable instance = null;


    /**
     * Drops everything from the first '?' and then needs an exact match. For example,
     * "m.shop.example/goods/detail?id=5" looks up "m.shop.example/goods/detail", while a trailing
     * slash or an uppercase letter finds nothing and returns null. A null path throws.
     */
    public RouteInfo findRoute(String path) {
        String routePath = path;

        if(path.contains("?")){
            routePath = path.substring(0,path.indexOf("?"));
        }

       return routes.get(routePath);
    }

    /**
     * Both methods write into the same map, so a key registered in both would keep the entry from
     * registerMainRoutes, because it runs second.
     */
    private RouteTable(Context context) {
        registerActivityRoutes();
        registerMainRoutes();
    }

    /**
     * Every entry here uses requestCode -1 and needs no login. H5_WEB_PAGE and COMMON_WEB_PAGE
     * both lead to CommonWebActivity.
     */
    private void registerActivityRoutes(){
        routes.put(UrlConstants.H5_WEB_PAGE, new RouteInfo("com.norvonix.partner.activity.CommonWebActivity"));
        routes.put(UrlConstants.COMMON_WEB_PAGE, new RouteInfo("com.norvonix.partner.activity.CommonWebActivity"));

        routes.put(UrlConstants.GOODS_SEARCH_PAGE, new RouteInfo("com.norvonix.partner.activity.SearchResultActivity"));
        routes.put(UrlConstants.GOODS_DETAIL_PAGE, new RouteInfo("com.norvonix.partner.activity.DetailActivity"));
        routes.put(UrlConstants.MAMAYOUXUAN_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.MamayouxuanActivity"));
        routes.put(UrlConstants.CATEGORY_COUPONS_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.CategoryCouponsActivity"));
        routes.put(UrlConstants.BRAND_COUPONS_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.PinpaitemaiActivity"));
        routes.put(UrlConstants.JIUKUAIJIU_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.JiukuaijiuActivity"));
        routes.put(UrlConstants.JVHUASUAN_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.JvhuasuanActivity"));
        routes.put(UrlConstants.BAOKUAN_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.CategoryStyleOneActivity"));
        routes.put(UrlConstants.TOPIC_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.CategoryStyleTwoActivity"));
        routes.put(UrlConstants.MOMENTS_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.MonentsActivity"));

        routes.put(UrlConstants.NOVICE_PARTNER_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.NovicePartnerActivity"));
        routes.put(UrlConstants.NOVICE_VIP_PAGE, new RouteInfo("com.norvonix.partner.activity.optemplate.NoviceVipActivity"));
        routes.put(UrlConstants.INCOME_HISTORY_PAGE, new RouteInfo("com.norvonix.partner.activity.IncomeHisActivity"));
        routes.put(UrlConstants.ORDERS_PAGE, new RouteInfo("com.norvonix.partner.activity.OrderListActivity"));
        routes.put(UrlConstants.INCOME_ACCOUNT_PAGE, new RouteInfo("com.norvonix.partner.activity.SetAliPassportActivity"));
        routes.put(UrlConstants.INCOME_BILL_PAGE, new RouteInfo("com.norvonix.partner.activity.IncomeBillActivity"));
        routes.put(UrlConstants.INCOME_APPLY_PAGE, new RouteInfo("com.norvonix.partner.activity.ApplyProxyActivity"));
        routes.put(UrlConstants.CM_VIP_PAGE, new RouteInfo("com.norvonix.partner.activity.CmVipActivity"));
        routes.put(UrlConstants.CM_PARTNER_PAGE, new RouteInfo("com.norvonix.partner.activity.CmPartnerActivity"));
    }
    /**
     * Four tab keys share MainActivity, and UrlRouter tells them apart with the "main_tab" extra.
     * Prefixed names expand as in activityPackage + ".LoginActivity" →
     * "com.norvonix.partner.activity.LoginActivity".
     */
    private void registerMainRoutes(){
        routes.put(UrlConstants.HOME_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.COMMISSION_HOME_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.COMMISSION_HISTORY_PAGE, new RouteInfo(activityPackage + ".partnerinfo.income.IncomeActivity"));
        routes.put(UrlConstants.COMMISSION_VIPLIST_PAGE, new RouteInfo(activityPackage + ".partnerinfo.vip.ViplistActivity"));
        routes.put(UrlConstants.COMMISSION_ACHIEVEMENT_PAGE, new RouteInfo(activityPackage + ".partnerinfo.performance.PerformanceManagementActivity"));
        routes.put(UrlConstants.MESSAGE_LIST_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.MESSAGE_PROMOTION_PAGE, new RouteInfo(activityPackage + ".message.activities.MessageActivitiesActivity"));
        routes.put(UrlConstants.MESSAGE_NOTICE_PAGE, new RouteInfo(activityPackage + ".message.notice.MessageNoticeActivity"));
        routes.put(UrlConstants.USER_HOME_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.USER_INFO_PAGE, new RouteInfo(activityPackage + ".user.profile.ProfileActivity"));
        routes.put(UrlConstants.COMMISSION_ORDERS_PAGE, new RouteInfo(activityPackage + ".OrderListActivity"));
        routes.put(UrlConstants.USER_LOGIN_PAGE, new RouteInfo(activityPackage + ".LoginActivity"));
        routes.put(UrlConstants.USER_REGISTER_PAGE, new RouteInfo(activityPackage + ".RegisterActivity"));
        routes.put(UrlConstants.USER_SET_PAGE, new RouteInfo(activityPackage + ".SettingActivity"));
        routes.put(UrlConstants.USER_KEFU_PAGE, new RouteInfo(activityPackage + ".MyContactActivity"));
        routes.put(UrlConstants.USER_ABOUT_PAGE, new RouteInfo(activityPackage + ".AboutActivity"));
    }
    /**
     * Writes the tab keys, login and settings again, with login and settings under the .login and
     * .setting subpackages. Because these are plain puts into the shared map, whichever register
     * method runs last decides those entries.
     */
    private void registerLegacyRoutes() {
        routes.put(UrlConstants.HOME_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.MESSAGE_LIST_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.USER_HOME_PAGE, new RouteInfo("com.norvonix.partner.main.MainActivity"));
        routes.put(UrlConstants.USER_LOGIN_PAGE, new RouteInfo(activityPackage + ".login.LoginActivity"));
        routes.put(UrlConstants.USER_SET_PAGE, new RouteInfo(activityPackage + ".setting.SettingActivity"));
    }

    /**
     * The context is passed only to the first construction. Later calls return the existing table
     * whatever context they pass.
     */
    public static RouteTable getInstance(Context context) {
        if (instance == null)
            instance = new RouteTable(context);
        return instance;
    }
}
