// Stand-in for the Alibaba trade SDK's AlibcLoginCallback, written from the app's calls (TradeHelper).
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int code);

    void onFailure(int code, String msg);
}
