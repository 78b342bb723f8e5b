// Stand-in for the Alibaba trade SDK's AlibcBasePage, written from the app's calls (TradeHelper): a trade page
// is the URL that AlibcTrade opens.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    static final String HOST = "https://h5.mall.example";

    private final String url;

    AlibcBasePage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
