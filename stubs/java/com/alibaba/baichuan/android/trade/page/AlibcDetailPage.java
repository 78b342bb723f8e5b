// Stand-in for the Alibaba trade SDK's AlibcDetailPage, written from the app's calls (TradeHelper): an item's page.
package com.alibaba.baichuan.android.trade.page;

import android.net.Uri;

public class AlibcDetailPage extends AlibcBasePage {

    public AlibcDetailPage(String itemId) {
        super(HOST + "/item?id=" + Uri.encode(itemId));
    }
}
