/*
 * Holds the video list. Each entry has a link to play, a preview picture, a title and a view count
 * as text.
 */
package com.norvonix.partner.bean;

import java.util.List;

/**
 * The video list: {"results":[{"url","previewUrl","title","type","pvText"},...]}. type "video" is played in the
 * list.
 */
public class Mvbean {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String url;
        /**
         * previewUrl is the picture shown before playback starts.
         */
        private String previewUrl;
        private String title;
        /**
         * The type is matched as text, and only "video" plays inside the list.
         */
        private String type;
        private String pvText;

        public String getUrl() {
            return url;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getPvText() {
            return pvText;
        }
    }
}
