/*
 * Keeps the server endpoints as string constants, each made by adding a path to one of two roots.
 * Most are joined onto apiBaseUrl, which adds the api segment. The upgrade, push and video entries
 * near the end instead join baseHost directly, with paths that begin with a slash. The final
 * fields are compile-time constants, so Java copies their values into every class that reads them,
 * and a change here only reaches that class after it is recompiled. The last few fields are plain
 * static rather than final, so they are not copied in that way and can be reassigned while the app
 * runs.
 */
package com.norvonix.partner.config;

/**
 * Every member is a static field; the class declares no methods.
 */
public class ApiUrls {

    /**
     * Read only by the last three fields. apiBaseUrl repeats this host in its own literal, so
     * editing this value alone does not move any endpoint built on apiBaseUrl.
     */
    private static final String baseHost = "https://api.shop.example";

    /**
     * Ends with a slash, so each path added below starts without one. For example, categoryUrl
     * becomes apiBaseUrl followed by operation/v1/category, with a single slash between them.
     */
    public static final String apiBaseUrl = "https://api.shop.example/api/";

    /**
     * Shares the operation/v1 prefix with wordsUrl, bannerUrl and the share endpoints further
     * down.
     */
    public static final String categoryUrl = apiBaseUrl + "operation/v1/category";

    /**
     * Differs from dealsUrl only by the trailing v in its last path segment, so the two are easy
     * to swap by mistake when editing.
     */
    public static final String dealsVariantUrl = apiBaseUrl + "items/list/v1/dealsv";

    // 商品列表接口
    public static final String dealsUrl = apiBaseUrl + "items/list/v1/deals";


    public static final String wordsUrl = apiBaseUrl + "operation/v1/words";

    // 搜索类目列表
    public static final String searchCategoryUrl = apiBaseUrl + "search/v1/category";

    // 非代理收益接口
    public static final String nonProxyIncomeUrl = apiBaseUrl + "proxy/v1/nonproxy_income";

    // 代理收益接口
    public static final String incomeUrl = apiBaseUrl + "proxy/v1/income";

    // 发送验证码
    public static final String verifyCodeUrl = apiBaseUrl + "passport/verify_code";

    /**
     * Sits under passport/ like verifyCodeUrl and registerVerifyCodeUrl, and differs from them
     * only in its last segment.
     */
    public static final String loginVerifyCodeUrl = apiBaseUrl + "passport/login_verify_code";

    public static final String registerVerifyCodeUrl = apiBaseUrl + "passport/reg_verify_code";

    // 登陆
    public static final String loginUrl = apiBaseUrl + "passport/login";

    // 登出
    public static final String logoutUrl = apiBaseUrl + "passport/logout";

    // Banner接口
    public static final String bannerUrl = apiBaseUrl + "operation/v1/index/banner";

    // 商品详情接口
    public static final String detailUrl = apiBaseUrl + "items/list/v1/detail";

    // 注册
    public static final String registerUrl = apiBaseUrl + "passport/register";

    /**
     * Uses the index2 segment, while bannerUrl sits under index.
     */
    public static final String partnerUrl = apiBaseUrl + "operation/v1/index2/partner";

    // 短链接
    public static final String shortUrl = apiBaseUrl + "operation/v1/short_url";

    /**
     * First of the optemplate/v1 endpoints; every entry from here through topicUrl shares that
     * prefix.
     */
    public static final String itemsUrl = apiBaseUrl + "optemplate/v1/items";

    // 妈妈优选接口
    public static final String mamaYouxuanUrl = apiBaseUrl + "optemplate/v1/mama_youxuan";

    // 优惠券接口
    public static final String couponsUrl = apiBaseUrl + "optemplate/v1/coupons";

    // 品牌优惠券接口
    public static final String brandCouponsUrl = apiBaseUrl + "optemplate/v1/brand_coupons";

    public static final String jiukUrl = apiBaseUrl + "optemplate/v1/jiuk";

    // 聚划算接口
    public static final String groupBuyUrl = apiBaseUrl + "optemplate/v1/jvhuasuan";

    // 热销接口
    public static final String hotSellUrl = apiBaseUrl + "optemplate/v1/rexiao";

    public static final String noviceUrl = apiBaseUrl + "optemplate/v1/novice";

    // 专题
    public static final String topicUrl = apiBaseUrl + "optemplate/v1/topic";

    // 爆款类目
    public static final String hotDealCategoryUrl = apiBaseUrl + "operation/v1/category/baokuan";

    // 分享信息
    public static final String shareInfoUrl = apiBaseUrl + "operation/v1/share_info";

    // 分享配置
    public static final String shareConfigUrl = apiBaseUrl + "operation/v1/shareconfig";

    // 淘口令
    public static final String tpwdUrl = apiBaseUrl + "proxy/v1/tpwd";

    //我的
    public static final String userCenterUrl = apiBaseUrl+"proxy/v1/user_center";

    //搜索接口
    public static final String searchUrl = apiBaseUrl + "search/v1/search";

    //我的订单
    public static final String myOrderUrl = apiBaseUrl+"proxy/v1/my_order";
    //素材抓取
    public static final String itemMaterialUrl = apiBaseUrl+"operation/v1/item_material";
    //申请代理
    public static final String applyProxyUrl =apiBaseUrl+"proxy/v1/apply_proxy";
    /**
     * Like the other proxy/v1 entries, built on apiBaseUrl and not on baseHost.
     */
    public static final String campusUrl = apiBaseUrl + "proxy/v1/campus";
    //收入历史记录
    public static final String historyIncomeUrl = apiBaseUrl + "proxy/v1/history_income";
    //我的联系方式
    public static final String myContactUrl = apiBaseUrl + "proxy/v1/my_contact";
    //非代理信息
    public static final String noProxyInfoUrl = apiBaseUrl + "operation/v1/no_proxy_info";
    //上传图片
    public static final String uploadImageUrl = apiBaseUrl +"proxy/v1/upload_image";
    //设置支付宝账号
    public static final String setZfbAccountUrl = apiBaseUrl +"proxy/v1/set_zfb_account";
    //搜索下拉提示
    public static final String suggestUrl=apiBaseUrl+"search/v1/suggest";
    // 结算收益
    public static final String settlementIncomeUrl = apiBaseUrl + "proxy/v1/settlement_income";


    // 我的代理
    public static final String myPartnerUrl=apiBaseUrl + "proxy/v1/my_partner";

    // 我的VIP
    public static final String myVipUrl = apiBaseUrl + "proxy/v1/my_vip";

    //推广位
    public static String tbkPidUrl = apiBaseUrl + "items/list/v1/tbkpid";

    // 应用升级信息
    static public String upgradeInfoUrl = baseHost + "/app/upgradeinfo/view";

    // 推送设备上传
    static public String pushUploadUrl = baseHost + "/app/push/upload";

    // 视频列表.
    static public String videoListUrl =  baseHost + "/app/video/list";

}
