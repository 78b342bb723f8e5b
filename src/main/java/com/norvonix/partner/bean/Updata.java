/*
 * Reads the upgrade answer: the newest version, where to download it, whether it is forced, and
 * notes for the user.
 */
package com.norvonix.partner.bean;

/**
 * Upgrade info: {"results":{"version","downloadUrl","lastForce","info"}}. version is a version code as text;
 * lastForce 1 means the update may not be put off.
 */
public class Updata {

    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * Held as text, so a caller comparing it with the installed version code must turn it into
         * a number first; as text, "12" sorts before "9".
         */
        private String version;
        private String downloadUrl;
        private int lastForce;
        private String info;

        public String getVersion() {
            return version;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getLastForce() {
            return lastForce;
        }

        public String getInfo() {
            return info;
        }
    }
}
