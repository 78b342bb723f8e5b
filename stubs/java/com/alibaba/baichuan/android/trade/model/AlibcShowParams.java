// Stand-in for the Alibaba trade SDK's AlibcShowParams, written from the app's calls (TradeHelper, UrlRouter):
// how a trade page is to open. The stand-in opens every page the same way (see AlibcTrade).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    public AlibcShowParams(OpenType openType, boolean backToClient) {
    }
}
