package com.norvonix.partner.browser;

// Constant URLs
// Arguments are not included in constants
public class UrlConstants {

    //主站
    public static final String HOST = "m.shop.example";

    //首页
    public static final String HOME_PAGE = "m.shop.example/home";

    //收益页面
    public static final String COMMISSION_HOME_PAGE = "m.shop.example/commission/home";
    //收益明细
    public static final String COMMISSION_HISTORY_PAGE = "m.shop.example/commission/history";
    //vip列表
    public static final String COMMISSION_VIPLIST_PAGE = "m.shop.example/commission/viplist";
    //绩效管理
    public static final String COMMISSION_ACHIEVEMENT_PAGE = "m.shop.example/commission/achievement";
    //订单
    public static final String COMMISSION_ORDERS_PAGE = "m.shop.example/commission/orders";
    // 订单详情
    public static final String COMMISSION_DETAIL_PAGE = "m.shop.example/commission/detail";


    //消息
    // message list
    public static final String MESSAGE_LIST_PAGE = "m.shop.example/message/list";
    // message promotion
    public static final String MESSAGE_PROMOTION_PAGE = "m.shop.example/message/promotion";
    // message notice
    public static final String MESSAGE_NOTICE_PAGE = "m.shop.example/message/notice";


    //我的
    //个人中心首页：
    public static final String USER_HOME_PAGE = "m.shop.example/user/home";
    // 账户信息：
    public static final String USER_INFO_PAGE = "m.shop.example/user/info";
    //登陆
    public static final String USER_LOGIN_PAGE = "m.shop.example/user/login";
    //注册：
    public static final String USER_REGISTER_PAGE = "m.shop.example/user/register";
    //设置：
    public static final String USER_SET_PAGE = "m.shop.example/user/set";
    // Auth
    public static final String USER_AUTH_PAGE = "m.shop.example/user/auth";
    //联系客服
    public static final String USER_KEFU_PAGE = "m.shop.example/user/kefu";
    // 关于
    public static final String USER_ABOUT_PAGE = "m.shop.example/user/about";

    //商品详情页
    public static final String GOODS_DETAIL_PAGE = "m.shop.example/goods/detail";

    //webview
    public static final String H5_WEB_PAGE = "m.shop.example/h5/web";
    /**
     * Like H5_WEB_PAGE, this opens CommonWebActivity, and any query pairs on the URL arrive as
     * String extras.
     */
    public static final String COMMON_WEB_PAGE = "m.shop.example/common/web";

    // 搜索
    public static final String GOODS_SEARCH_PAGE = "m.shop.example/goods/search";
    // 妈妈
    public static final String MAMAYOUXUAN_PAGE = "m.shop.example/op/mamayouxuan";
    // 品类
    public static final String CATEGORY_COUPONS_PAGE = "m.shop.example/op/category/coupons";
    // 品牌
    public static final String BRAND_COUPONS_PAGE = "m.shop.example/op/brand_coupons";
    //卷化算
    public static final String JVHUASUAN_PAGE = "m.shop.example/op/jv";
    //9块9
    public static final String JIUKUAIJIU_PAGE = "m.shop.example/op/jiuk";
    //爆款
    public static final String BAOKUAN_PAGE = "m.shop.example/op/baokuan";
    //淘抢购
    public static final String TAOQIANG_PAGE = "m.shop.example/op/taoqiang";
    //话题报告厅
    public static final String TOPIC_PAGE = "m.shop.example/op/topic";
    //新手伙伴
    public static final String NOVICE_PARTNER_PAGE = "m.shop.example/op/novice/partner";
    //新手vip
    public static final String NOVICE_VIP_PAGE = "m.shop.example/op/novice/vip";
    //圈子
    public static final String MOMENTS_PAGE = "m.shop.example/op/moments";

    // income
    public static final String INCOME_HISTORY_PAGE = "m.shop.example/income/history";
    /**
     * Sits under /user/ rather than /income/. It and COMMISSION_ORDERS_PAGE are separate keys that
     * both resolve to com.norvonix.partner.activity.OrderListActivity.
     */
    public static final String ORDERS_PAGE = "m.shop.example/user/orders";
    /**
     * Registered to SetAliPassportActivity.
     */
    public static final String INCOME_ACCOUNT_PAGE = "m.shop.example/income/account";
    /**
     * Keys must match exactly, so "m.shop.example/income/bill/" with a trailing slash misses and
     * falls back to the web page.
     */
    public static final String INCOME_BILL_PAGE = "m.shop.example/income/bill";
    /**
     * Registered to ApplyProxyActivity.
     */
    public static final String INCOME_APPLY_PAGE = "m.shop.example/income/apply";

    // cm
    public static final String CM_VIP_PAGE = "m.shop.example/cm/vip";
    /**
     * CM_VIP_PAGE and this key each have their own Activity, CmVipActivity and CmPartnerActivity.
     */
    public static final String CM_PARTNER_PAGE = "m.shop.example/cm/partner";


}
