// Stand-in for the Alibaba trade SDK's AlibcMyCartsPage, written from the app's calls (TradeHelper): the cart.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

    public AlibcMyCartsPage() {
        super(HOST + "/cart");
    }
}
