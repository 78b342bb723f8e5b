// Stand-in for the Alibaba trade SDK's OpenType, written from the app's calls (TradeHelper, UrlRouter).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native, H5
}
