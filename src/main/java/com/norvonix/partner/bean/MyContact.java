/*
 * Holds the contact page: a QR code picture, a comment and a tip, all as text.
 */
package com.norvonix.partner.bean;

/**
 * The contact page: {"results":{"qr_code_pic","comment","tip"}}.
 */
public class MyContact {

    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        private String qr_code_pic;
        private String comment;
        private String tip;

        public String getQr_code_pic() {
            return qr_code_pic;
        }

        public String getComment() {
            return comment;
        }

        public String getTip() {
            return tip;
        }
    }
}
