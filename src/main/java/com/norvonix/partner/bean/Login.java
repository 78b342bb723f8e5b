/*
 * Holds the answer to a login or a registration. On success, results.user holds the account fields
 * the app keeps.
 */
package com.norvonix.partner.bean;

/**
 * Answer to login and register: {"meta":{"code","msg"},"results":{"user":{...}}}. meta.code 0 means logged in.
 */
public class Login {

    private MetaBean meta;
    private ResultsBean results;

    public MetaBean getMeta() {
        return meta;
    }

    public ResultsBean getResults() {
        return results;
    }

    /**
     * This type declares nothing of its own, so every meta field comes from VerifyCode.MetaBean.
     */
    public static class MetaBean extends VerifyCode.MetaBean {
    }

    public static class ResultsBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {
        /**
         * The ids and codes are text, apart from is_proxy, which is an int.
         */
        private String pid;
        private String nickname;
        private String user_id;
        private String invite_code;
        /**
         * is_proxy is a number, while user_role is numeric text. The two are separate fields and
         * neither is derived from the other.
         */
        private int is_proxy;
        /**
         * These are the invite link and code the user shares to bring in others.
         */
        private String invite_url;
        private String phone;
        /** Numeric text: "1" is a plain user, any other value a partner. */
        private String user_role;

        public String getPid() {
            return pid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public int getIs_proxy() {
            return is_proxy;
        }

        public String getInvite_url() {
            return invite_url;
        }

        public String getPhone() {
            return phone;
        }

        public String getUser_role() {
            return user_role;
        }
    }
}
