/*
 * Registers a phone number in two steps: the user requests an SMS verification code, then submits
 * the phone, the code and an invite code. Both requests are GETs through HttpClient, signed by
 * buildSignature, which hashes the phone between the two static signature fields. handler drives a
 * one-second countdown that keeps the get-code button disabled until the count reaches zero or a
 * reset message arrives. A successful registration writes the returned user fields to shared
 * preferences, posts a LoginEvent and closes the screen.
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

public class RegisterActivity extends BaseActivity
{
    public static void start(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView okButton;
    private TextView agreeText;
    private ImageView backButton;
    private TextView helpButton;
    private EditText inviteEdit;
    private LoadingDialog loadingDialog;
    /**
     * buildSignature places these before and after the phone number. They are public and
     * non-final, so reassigning either one changes every later signature.
     */
    public static String signaturePrefix = "YOUR_APP_KEY";
    public static String signatureSecret = "YOUR_APP_SECRET";
    /**
     * Message codes for handler: MSG_COUNTDOWN ticks the counter down, and MSG_RESET_CODE ends the
     * countdown early and re-enables the button.
     */
    private final static int MSG_COUNTDOWN = 0;
    private final static int MSG_RESET_CODE = 1;
    /**
     * Seconds left before the get-code button is enabled again; resetGetCodeButton puts it back to
     * 60 for the next request.
     */
    private int countdown = 60;
    /**
     * Created on the main thread, so ticks and resets run there and can update the button
     * directly. Returning false lets Handler.handleMessage run as well, which does nothing here.
     * Exceptions are printed and swallowed so one bad message does not end the handler's work.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case MSG_COUNTDOWN:
                    {
                        // Trace: the first tick is sent at once and moves 60 to 59, then one tick
                        // follows each second. The button shows 59 down to 1 and is enabled again
                        // on the tick that reaches 0, about 59 seconds after the tap.
                        countdown--;
                        if (countdown == 0)
                        {
                            resetGetCodeButton();
                        }
                        else
                        {
                            getCodeButton.setText("剩余" + countdown + "秒");
                            // Each tick schedules the next one. Only the removeMessages call in
                            // resetGetCodeButton stops the chain early.
                            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                        }
                        break;
                    }
                    case MSG_RESET_CODE:
                    {
                        resetGetCodeButton();
                        break;
                    }
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();
        setClickListeners();
    }

    private void initViews()
    {
        phoneEdit = findViewById(R.id.phone);
        codeEdit = findViewById(R.id.pwd);
        getCodeButton = findViewById(R.id.getcode);
        okButton = findViewById(R.id.ok);
        agreeText = findViewById(R.id.agree);
        backButton = findViewById(R.id.back);
        helpButton = findViewById(R.id.how);
        inviteEdit = findViewById(R.id.invite);
        loadingDialog = new LoadingDialog(getActivityContext());
    }

    private void setClickListeners()
    {
        agreeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UrlRouter.open(getActivityContext(), "http://h5.app.example/app_h5/user_protocol?channel=" + AppUtils.getAppPlatform(getActivityContext()));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is disabled and the countdown starts as soon as the request is sent,
                // not when the code arrives, so repeated taps cannot send more requests while one
                // is in flight.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && isValidPhone(phoneEdit.getText().toString()))
                {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setBackgroundResource(R.drawable.bg_login_code_disable);
                    getCodeButton.setTextColor(getResources().getColor(R.color.verify_code_disable));
                    // Clearing pending ticks first keeps a single chain running, so the counter
                    // never drops by two in one second.
                    handler.removeMessages(MSG_COUNTDOWN);
                    handler.sendEmptyMessage(MSG_COUNTDOWN);

                    HttpClient.with(RegisterActivity.this).get().tag(RegisterActivity.this)
                            .url(ApiUrls.registerVerifyCodeUrl)
                            .addParam("mobile", phoneEdit.getText().toString())
                            .addParam("signature", buildSignature())
                            .execute(new ResponseCallback<VerifyCode>()
                            {
                                @Override
                                public void onSuccess(int statusCode, VerifyCode response)
                                {
                                    try
                                    {
                                        // A meta code of 1 ends the countdown at once and shows
                                        // meta's message. Any other code lets the countdown run on
                                        // and shows the title from results. A null response or
                                        // field lands in the catch and only prints the trace.
                                        if (response.getMeta().getCode() == 1)
                                        {
                                            handler.sendEmptyMessage(MSG_RESET_CODE);
                                            ToastUtil.getInstance().show(getApplicationContext(),response.getMeta().getMsg());

                                        }
                                        else
                                        {
                                            ToastUtil.getInstance().show(getApplicationContext(), response.getResults().getTitle());
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error)
                                {
                                    try
                                    {
                                        // A failed request re-enables the button at once, so the
                                        // user can ask again without waiting for the countdown.
                                        handler.sendEmptyMessage(MSG_RESET_CODE);
                                        ToastUtil.getInstance().show(getApplicationContext(), error);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                else
                {
                    ToastUtil.getInstance().show(getApplicationContext(), "请输入正确手机号码");
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: phone, then verification code, then invite code. Only the
                // first problem is reported, and nothing is sent until all three pass.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && isValidPhone(phoneEdit.getText().toString()))
                {
                    if (TextUtils.isEmpty(codeEdit.getText().toString()))
                    {
                        ToastUtil.getInstance().show(getApplicationContext(), "请输入验证码");
                    }else if (TextUtils.isEmpty(inviteEdit.getText().toString()))
                    {
                        ToastUtil.getInstance().show(getApplicationContext(), "请输入邀请码");
                    }
                    else
                    {
                        // The dialog stays up for the whole request; both callbacks dismiss it
                        // before doing anything else.
                        loadingDialog.show();

                        HttpClient.with(RegisterActivity.this).get().tag(RegisterActivity.this)
                                .url(ApiUrls.registerUrl)
                                .addParam("mobile", phoneEdit.getText().toString())
                                .addParam("signature", buildSignature())
                                .addParam("code",codeEdit.getText().toString())
                                .addParam("invite_code",inviteEdit.getText().toString())
                                .addParam("channel", AppUtils.getAppPlatform(getActivityContext()))
                                .execute(new ResponseCallback<Login>()
                        {
                            @Override
                            public void onSuccess(int statusCode, Login response)
                            {
                                loadingDialog.dismiss();
                                try
                                {
                                    // Success here is meta code 0, while the verify-code reply
                                    // above uses 1 as its special case. Every user field is
                                    // written under its own key before the LoginEvent is posted.
                                    if (response.getMeta().getCode() == 0)
                                    {
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("pid", response.getResults().getUser().getPid());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("nickname", response.getResults().getUser().getNickname());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("user_id", response.getResults().getUser().getUser_id());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("invite_code", response.getResults().getUser().getInvite_code());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putInt("is_proxy", response.getResults().getUser().getIs_proxy());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("invite_url", response.getResults().getUser().getInvite_url());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("phone", response.getResults().getUser().getPhone());
                                        SharedPreferencesHelper.getSharedInstance(getApplicationContext()).putString("user_role", response.getResults().getUser().getUser_role());

                                        ToastUtil.getInstance().show(getApplicationContext(), "注册成功");
                                        EventBus.getInstance().post(new LoginEvent(true));
                                        BaseApplication.logoutPending = false;
                                        finish();
                                    }
                                    else
                                    {
                                        // A non-success reply with an empty message gives no
                                        // feedback beyond closing the dialog.
                                        if (!TextUtils.isEmpty(response.getMeta().getMsg()))
                                        {
                                            ToastUtil.getInstance().show(getApplicationContext(), response.getMeta().getMsg());
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error)
                            {
                                // A network failure only closes the loading dialog; unlike the
                                // verify-code request, no toast is shown.
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
                else
                {
                    ToastUtil.getInstance().show(getApplicationContext(), "请输入正确手机号码");
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UrlRouter.open(getActivityContext(), "http://h5.app.example/app_h5/code_help?channel=" + AppUtils.getAppPlatform(getActivityContext()));
            }
        });
    }

    private void initData()
    {

    }

    private String buildSignature()
    {
        // The signature is the upper-cased MD5 of signaturePrefix, then the literal "mobile", then
        // the current phone text, then signatureSecret. The phone is read at call time, so the
        // signature matches the mobile parameter sent beside it.
        return Md5Utils.md5(new StringBuilder().append(signaturePrefix).append("mobile").append(phoneEdit.getText().toString()).append(signatureSecret).toString()).toUpperCase();
    }

    private static boolean isValidPhone(String phoneNumber)
    {
        // matches() tests the whole string, so the number must be exactly 11 digits starting with
        // 1. An 11-digit number beginning with 1 passes; a 10-digit number, or one starting with
        // 2, fails. Null and empty input return false before the regex runs.
        return !TextUtils.isEmpty(phoneNumber) &&
                phoneNumber.matches("[1][1234567890]\\d{9}");
    }

    /**
     * The shared end of the countdown, reached from the zero tick or a reset message. It restores
     * the enabled look, stops pending ticks and resets countdown to 60 for the next request.
     */
    private void resetGetCodeButton()
    {
        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取验证码");
        getCodeButton.setBackgroundResource(R.drawable.bg_login_code_enable);
        getCodeButton.setTextColor(getResources().getColor(R.color.verify_code_enable));
        handler.removeMessages(MSG_COUNTDOWN);
        countdown = 60;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pending ticks are dropped before the field is nulled, so no countdown message reaches a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
