/*
 * Holds the share sheet's title and text for each of four kinds, one field per JSON key above. A
 * key missing from the JSON leaves its field null.
 */
package com.norvonix.partner.bean;

/**
 * Title and text of the share sheet per kind:
 * {"share_info_app":{"title","content"},"share_info_vip":{...},"share_info_partner":{...},"share_info_goods":{...}}.
 */
public class ShareInfo {

    /**
     * The field names must stay equal to the JSON keys, because a Gson parse matches them by name.
     */
    private ShareInfoBean share_info_app;
    private ShareInfoBean share_info_vip;
    private ShareInfoBean share_info_partner;
    private ShareInfoBean share_info_goods;

    public ShareInfoBean getShare_info_app() {
        return share_info_app;
    }

    public ShareInfoBean getShare_info_vip() {
        return share_info_vip;
    }

    public ShareInfoBean getShare_info_partner() {
        return share_info_partner;
    }

    public ShareInfoBean getShare_info_goods() {
        return share_info_goods;
    }

    /**
     * Has only getters, so title and content come solely from the parsed JSON.
     */
    public static class ShareInfoBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
