/*
 * Signs a user in with a phone number and an SMS verification code. The get-code button checks the
 * number, disables itself and starts a 60-second countdown driven by handler messages, then asks
 * the server to send a code. A refusal or a failed request resets the button early. The login
 * button sends the number, the code, the signature and the channel. On success it stores the
 * user's fields in shared preferences, posts a LoginEvent and closes, then opens the scheme passed
 * in by startWithScheme, if any.
 */
package com.norvonix.partner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.common.util.AppUtils;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Login;
import com.norvonix.partner.bean.VerifyCode;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.Md5Utils;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.view.LoadingDialog;

public class LoginActivity extends BaseActivity {

    private static final int MSG_COUNTDOWN = 0;
    private static final int MSG_RESET = 1;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView loginButton;
    private ImageView backButton;
    private TextView registerButton;
    private LoadingDialog loadingDialog;

    /**
     * Optional target read from the scheme extra; when it is non-empty, it is opened through
     * UrlRouter after a successful login.
     */
    private String scheme;

    /**
     * Seconds left before the get-code button is enabled again; each MSG_COUNTDOWN lowers it by
     * one, and resetCodeButton puts it back to 60.
     */
    private int countdown = 60;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start, but the given scheme goes along as an extra and is routed to once login
     * succeeds.
     */
    public static void startWithScheme(Context context, String scheme) {
        Intent intent = new Intent();
        intent.putExtra("scheme", scheme);
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if(this.getIntent().hasExtra("scheme")){
            scheme = this.getIntent().getStringExtra("scheme");
        }
        initViews();
        setClickListeners();
    }

    private void initViews() {
        phoneInput = findViewById(R.id.phone);
        codeInput = findViewById(R.id.pwd);
        getCodeButton = findViewById(R.id.getcode);
        loginButton = findViewById(R.id.ok);
        backButton = findViewById(R.id.back);
        registerButton = findViewById(R.id.register);
        loadingDialog = new LoadingDialog(getActivityContext());
    }

    /**
     * 获取验证码：参数：mobile，signature
     */
    private void setClickListeners() {
        // Opens registration and closes this screen so that it does not stay behind
        // RegisterActivity.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.start(LoginActivity.this);
                LoginActivity.this.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidPhone also rejects empty text; the number must be exactly 11 digits
                // starting with 1 before the button is disabled or anything is sent.
                if (TextUtils.isEmpty(phoneInput.getText().toString()) || !isValidPhone(phoneInput.getText().toString())) {
                    ToastUtil.getInstance().show(getApplicationContext(), "请输入正确手机号码");
                    return;
                }
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.bg_login_code_disable);
                getCodeButton.setTextColor(getResources().getColor(R.color.verify_code_disable));
                // Removing any queued tick before posting a new one keeps only one countdown
                // running, so the seconds are never lowered twice per second.
                handler.removeMessages(MSG_COUNTDOWN);
                // Sent at once rather than delayed, so the label shows 59 seconds as soon as the
                // button is clicked.
                handler.sendEmptyMessage(MSG_COUNTDOWN);
                HttpClient.with(LoginActivity.this).get().tag(LoginActivity.this)
                        .url(ApiUrls.loginVerifyCodeUrl)
                        .addParam("mobile", phoneInput.getText().toString())
                        .addParam("signature", buildSignature()).execute(new ResponseCallback<VerifyCode>() {
                    @Override
                    public void onSuccess(int resultCode, VerifyCode response) {
                        try {
                            // For this request a meta code of 1 means the server refused to send a
                            // code; the countdown is cut short so the user can ask again, and the
                            // server's message is shown.
                            if (response.getMeta().getCode() == 1) {
                                //失败
                                handler.sendEmptyMessage(MSG_RESET);
                                ToastUtil.getInstance().show(getApplicationContext(), response.getMeta().getMsg());
                            } else {
                                //成功
                                ToastUtil.getInstance().show(getApplicationContext(), "发送验证码成功");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int resultCode, String msg) {
                        //失败
                        try {
                            // A failed request also ends the countdown early and re-enables the
                            // button.
                            handler.sendEmptyMessage(MSG_RESET);
                            ToastUtil.getInstance().show(getApplicationContext(), msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        /*
        登录：参数：mobile,signature,code,channel
         */
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the code, so an invalid number reports the phone
                // error even when the code is empty as well.
                if (!TextUtils.isEmpty(phoneInput.getText().toString()) && isValidPhone(phoneInput.getText().toString())) {
                    if (TextUtils.isEmpty(codeInput.getText().toString())) {
                        ToastUtil.getInstance().show(getApplicationContext(), "请输入验证码");
                        return;
                    }
                    loadingDialog.show();
                    HttpClient.with(LoginActivity.this).get()
                            .tag(LoginActivity.this).url(ApiUrls.loginUrl)
                            .addParam("mobile", phoneInput.getText().toString())
                            .addParam("signature", buildSignature())
                            .addParam("code", codeInput.getText().toString())
                            .addParam("channel", AppUtils.getAppPlatform(getActivityContext()))
                            .execute(new ResponseCallback<Login>() {
                                @Override
                                public void onSuccess(int resultCode, Login response) {
                                    loadingDialog.dismiss();
                                    try {
                                        // Only a meta code of 0 logs the user in; any other code
                                        // shows the server's message, if there is one, and leaves
                                        // the screen open.
                                        if (response.getMeta().getCode() == 0) {
                                            // Each user field is written under its own key, such
                                            // as pid, user_id or user_role, where later screens
                                            // can read it without another request.
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("pid", response.getResults().getUser().getPid());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("nickname", response.getResults().getUser().getNickname());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("user_id", response.getResults().getUser().getUser_id());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("invite_code", response.getResults().getUser().getInvite_code());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putInt("is_proxy", response.getResults().getUser().getIs_proxy());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("invite_url", response.getResults().getUser().getInvite_url());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("phone", response.getResults().getUser().getPhone());
                                            SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("user_role", response.getResults().getUser().getUser_role());

                                            ToastUtil.getInstance().show(getApplicationContext(), "登录成功");
                                            // Listeners learn of the login before this screen
                                            // closes, and BaseApplication.logoutPending is set
                                            // back to false.
                                            EventBus.getInstance().post(new LoginEvent(true));
                                            BaseApplication.logoutPending = false;
                                            // finish() only schedules the close, so
                                            // getActivityContext() can still be used to route the
                                            // scheme on the next lines.
                                            finish();
                                            if(!TextUtils.isEmpty(scheme)){
                                                UrlRouter.open(getActivityContext(), scheme);
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(response.getMeta().getMsg())) {
                                                ToastUtil.getInstance().show(getApplicationContext(), response.getMeta().getMsg());

                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int resultCode, String msg) {
                                    loadingDialog.dismiss();
                                    ToastUtil.getInstance().show(getApplicationContext(), msg);
                                }
                            });
                } else {
                    ToastUtil.getInstance().show(getApplicationContext(), "请输入正确手机号码");
                }
            }
        });
    }




    /**
     * Created while the activity is being constructed on the main thread, so it uses the main
     * looper and may update the button directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                switch (message.what) {
                    case MSG_COUNTDOWN:
                        // Trace: the click posts the first tick and 60 becomes 59; a tick follows
                        // every 1000 ms until the 59th tick brings the count to 0 and resets the
                        // button, about 59 seconds after the click.
                        countdown--;
                        if (countdown == 0) {
                            resetCodeButton();
                        } else {
                            getCodeButton.setText("剩余" + countdown + "秒");
                            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                        }
                        break;
                    case MSG_RESET:
                        resetCodeButton();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // on a plain Handler.
            return false;
        }
    });

    private void doNothing() {

    }

    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Joins APP_KEY, the literal mobile, the phone text and APP_SECRET, hashes the result with
     * Md5Utils.md5 and upper-cases the hash; e.g. key K, phone 12345678901 and secret S hash the
     * text Kmobile12345678901S.
     */
    private String buildSignature() {
        StringBuilder sb = new StringBuilder();
        sb.append(APP_KEY);//app_key
        sb.append("mobile").append(phoneInput.getText().toString());
        sb.append(APP_SECRET);
        String result = Md5Utils.md5(sb.toString());
        return result.toUpperCase();
    }

    /**
     * String.matches needs the whole string to fit the pattern, so only 11 digits with a leading 1
     * pass; 12345678901 passes, while 1234567890 (10 digits) and 22345678901 fail.
     */
    private static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return phone.matches("[1][1234567890]\\d{9}");
    }

    /**
     * Used both when the countdown reaches 0 and when a code request fails; it removes pending
     * ticks and restores 60, so the next click starts a full countdown.
     */
    private void resetCodeButton() {
        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取验证码");
        getCodeButton.setBackgroundResource(R.drawable.bg_login_code_enable);
        getCodeButton.setTextColor(getResources().getColor(R.color.verify_code_enable));
        handler.removeMessages(MSG_COUNTDOWN);
        countdown = 60;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued countdown ticks so that none run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
