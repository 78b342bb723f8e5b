// Stand-in for the Alibaba trade SDK's AlibcPage, written from the app's calls (TradeHelper): a page given by URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

    public AlibcPage(String url) {
        super(url);
    }
}
