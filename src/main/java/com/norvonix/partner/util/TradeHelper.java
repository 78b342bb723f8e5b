package com.norvonix.partner.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.norvonix.common.callback.AliWebViewPageFinishedCallback;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class TradeHelper {

  public static void showCart(Activity activity) {
    AlibcBasePage page = new AlibcMyCartsPage();
    AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto, false);
    Map<String, String> exParams = new HashMap<>();
    AlibcTradeCallback tradeCallback = new AlibcTradeCallback() {

      @Override
      public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    };
    AlibcTrade.show(activity, page, showParams, null, exParams, tradeCallback);
  }

  public static void showPage(Activity activity, String uri) {
    AlibcBasePage page = new AlibcPage(uri);
    OpenType openType = OpenType.Auto;
    if (AppInstallChecker.isInstalled(activity, "")) {
      openType = OpenType.Native;
    } else {
      openType = OpenType.Auto;
    }
    AlibcShowParams showParams = new AlibcShowParams(openType, false);
    Map<String, String> exParams = new HashMap<>();
    AlibcTradeCallback tradeCallback = new AlibcTradeCallback() {

      @Override
      public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    };
    AlibcTrade.show(activity, page, showParams, null, exParams, tradeCallback);
  }

  public static void showH5Page(Activity activity, String uri) {
    AlibcBasePage page = new AlibcPage(uri);
    AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
    Map<String, String> exParams = new HashMap<>();
    AlibcTradeCallback tradeCallback = new AlibcTradeCallback() {

      @Override
      public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    };
    AlibcTrade.show(activity, page, showParams, null, exParams, tradeCallback);
  }

  public static void showDetailPage(Activity activity, String uri) {
    if (!isLoggedIn()) {
      login(null);
    } else {
      AlibcBasePage page = new AlibcDetailPage(uri);
      AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto, false);
      Map<String, String> exParams = new HashMap<>();
      AlibcTradeCallback tradeCallback = new AlibcTradeCallback() {

        @Override
        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
        }

        @Override
        public void onFailure(int code, String msg) {
        }
      };
      AlibcTrade.show(activity, page, showParams, null, exParams, tradeCallback);
    }
  }

  public static boolean isLoggedIn() {
    return AlibcLogin.getInstance().isLogin();
  }

  public static void login(LoginCallback callback) {
    AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
      @Override
      public void onSuccess(int code) {
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("avatarUrl", AlibcLogin.getInstance().getSession().avatarUrl);
        if (callback != null) {
          callback.onLoginSuccess(code);
        }
      }

      @Override
      public void onFailure(int code, String msg) {
        if (callback != null) {
          callback.onLoginFailure(code, msg);
        }
      }
    });
  }

  public interface LoginCallback {
    void onLoginSuccess(int code);

    void onLoginFailure(int code, String msg);
  }


  @SuppressLint("NewApi")
  public static void showWebPage(Activity activity, WebView webView, String url
      , AliWebViewPageFinishedCallback pageFinishedCallback) {
    AlibcBasePage page = new AlibcPage(url);
    AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);

    AlibcTradeCallback tradeCallback = new AlibcTradeCallback() {

      @Override
      public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    };

    AlibcTrade.show(activity, webView,
        new PageFinishedClient(pageFinishedCallback), null,
        page, showParams, null, null, tradeCallback);
  }

  private static class PageFinishedClient extends WebViewClient {

    private AliWebViewPageFinishedCallback callback;

    PageFinishedClient(AliWebViewPageFinishedCallback callback) {
      this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (this.callback != null) {
        this.callback.pageFinished();
      }
    }
  }
}
