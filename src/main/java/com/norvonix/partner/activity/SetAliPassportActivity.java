/*
 * Lets a logged-in user save a payout account number and name, confirmed by a verification code
 * requested for the phone number stored in the session. The phone is shown masked. The code button
 * starts a 60-second countdown driven by handler messages that reschedule themselves, while it
 * requests the code. The submit button checks the three fields before posting them. A response
 * with meta code 0 closes the screen, other outcomes are shown as toasts, and onDestroy stops the
 * countdown so no tick reaches the views afterwards.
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
import android.widget.Toast;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.VerifyCode;
import com.norvonix.partner.bean.ZfbAccount;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.Md5Utils;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;

public class SetAliPassportActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SetAliPassportActivity.class);
        context.startActivity(intent);
    }

    private TextView submitButton;
    private ImageView backButton;
    private EditText accountEdit, nameEdit, codeEdit;
    private TextView getCodeButton;
    private TextView phoneText;
    /**
     * Seconds left on the code button; the handler counts it down and puts it back to 60 when it
     * reaches zero.
     */
    private int countdownSeconds = 60;
    private final static int MSG_COUNTDOWN = 0;
    /**
     * Each MSG_COUNTDOWN message takes one off the counter and, unless the counter hit zero, shows
     * it and posts the next message one second later. The first message is sent with no delay, so
     * the button shows 59 at once. After 59 more one-second ticks the count reaches 0, the button
     * is enabled again and the counter goes back to 60.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if (message.what == MSG_COUNTDOWN) {
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setBackgroundResource(R.drawable.bg_login_code_enable);
                        getCodeButton.setTextColor(getResources().getColor(R.color.verify_code_enable));
                        // Drops any pending tick so the finished countdown stays stopped.
                        countdownHandler.removeMessages(MSG_COUNTDOWN);
                        countdownSeconds = 60;
                    } else {
                        getCodeButton.setText("剩余" + countdownSeconds + "秒");
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setalipassport);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeEdit = findViewById(R.id.code);
        accountEdit = findViewById(R.id.account);
        nameEdit = findViewById(R.id.name);
        submitButton = findViewById(R.id.ok);
        getCodeButton = findViewById(R.id.getcode);
        phoneText = findViewById(R.id.phonenum);
        // Masks the middle four of eleven digits, so "12345678901" becomes "123****8901"; a phone
        // with no run of eleven digits is shown unchanged.
        String phoneNum = UserSession.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        phoneText.setText(phoneNum);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order account, name, code. Only the first empty one is
                // reported, and nothing is sent until all three have text. Text is not trimmed, so
                // a field of spaces passes.
                if(TextUtils.isEmpty(accountEdit.getText().toString())) {
                    ToastUtil.getInstance().show(getActivityContext(), "请输入支付宝账号");
                }else if(TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ToastUtil.getInstance().show(getActivityContext(), "请输入用户名");
                }else if(TextUtils.isEmpty(codeEdit.getText().toString())) {
                    ToastUtil.getInstance().show(getActivityContext(), "请输入验证码");
                }else {
                    HttpClient.with(getActivityContext())
                            .post()
                            .url("https://api.shop.example/api/proxy/v1/set_zfb_account")
                            .addParam("account_no", accountEdit.getText().toString())
                            .addParam("name", nameEdit.getText().toString())
                            .addParam("code", codeEdit.getText().toString())
                            .execute(new ResponseCallback<ZfbAccount>() {
                                @Override
                                public void onSuccess(int statusCode, ZfbAccount response) {
                                    try {
                                        if(response.getMeta().getCode() == 0) { // 设置成功
                                            ToastUtil.getInstance().show(getActivityContext(), response.getResults().getTitle());
                                            SetAliPassportActivity.this.finish();
                                        } else {
                                            ToastUtil.getInstance().show(getActivityContext(), response.getMeta().getMsg());
                                        }
                                    }catch (Exception e) {
                                        // Any exception while reading the response, for example a
                                        // null meta or results, is shown to the user as its text.
                                        ToastUtil.getInstance().show(getActivityContext(), "" + e);
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String reason) {
                                    try {
                                        ToastUtil.getInstance().show(getActivityContext(), reason);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the countdown started before the request goes out, so
                // the countdown runs whatever the request returns. removeMessages first drops any
                // pending tick so two countdowns never overlap.
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.bg_login_code_disable);
                getCodeButton.setTextColor(getResources().getColor(R.color.verify_code_disable));
                countdownHandler.removeMessages(MSG_COUNTDOWN);
                countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                // The signature hashes the same phone number that is sent as mobile, so both come
                // from the session at the time of the tap.
                HttpClient.with(SetAliPassportActivity.this)
                        .get()
                        .tag(SetAliPassportActivity.this)
                        .url("https://api.shop.example/api/passport/login_verify_code")
                        .addParam("mobile", UserSession.getPhone())
                        .addParam("signature", buildSignature())
                        .execute(new ResponseCallback<VerifyCode>() {
                            @Override
                            public void onSuccess(int statusCode, VerifyCode response) {
                                try {
                                    // Shows the response title on success; a null response or
                                    // results only prints the exception.
                                    Toast.makeText(SetAliPassportActivity.this, response.getResults().getTitle(), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String reason) {
                                try {
                                    Toast.makeText(SetAliPassportActivity.this, reason, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    // Upper-case MD5 over key, "mobile", phone number and secret
    private String buildSignature() {
        // The parts are joined with no separator in this fixed order, hashed, then upper-cased.
        // Any change to the order or the case changes the signature.
        return Md5Utils.md5(LoginActivity.APP_KEY + "mobile" + UserSession.getPhone() + LoginActivity.APP_SECRET).toUpperCase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending countdown message, then drops the handler so no tick runs against
        // the destroyed screen.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
    }
}
