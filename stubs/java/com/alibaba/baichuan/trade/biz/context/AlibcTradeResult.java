// Stand-in for the Alibaba trade SDK's AlibcTradeResult, written from the app's calls (TradeHelper, UrlRouter):
// what a successful trade page reports; the app reads nothing from it.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
