// Stand-in for the Alibaba trade SDK's AlibcMyOrdersPage, written from the app's call (UrlRouter): the order list,
// filtered by status, with all orders or only this app's.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

    public AlibcMyOrdersPage(int status, boolean allOrders) {
        super(HOST + "/orders?status=" + status + "&all=" + allOrders);
    }
}
