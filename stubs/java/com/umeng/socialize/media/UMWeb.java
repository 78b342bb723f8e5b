// Stand-in for the Umeng share SDK's UMWeb, written from the app's calls (share/ShareDialog, share2/ShareDialog):
// a link to share, with its title and description; the thumbnail is not shared.
package com.umeng.socialize.media;

public class UMWeb {

    public final String url;
    public String title;
    public String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Drops the thumbnail, which Umeng's UMWeb keeps.
     */
    public void setThumb(UMImage thumb) {
    }
}
