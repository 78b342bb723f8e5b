/*
 * A screen with a back button and an apply button. Each tap on apply shows the loading dialog,
 * posts one request to ApiUrls.applyProxyUrl and writes the outcome into the answer text view.
 * Both callbacks dismiss the dialog before writing.
 */
package com.norvonix.partner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.ZfbAccount;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.view.LoadingDialog;

/*
申请成为合伙人：sends the signed-in user's application and shows the server's answer
(meta.code, meta.msg and results.title, the same answer shape as the payout account's)
*/
public class ApplyProxyActivity extends BaseActivity {
    private TextView answerText;
    private LoadingDialog loadingDialog;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ApplyProxyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_proxy);
        answerText = findViewById(R.id.answer);
        // One dialog serves every request made from this screen.
        loadingDialog = new LoadingDialog(getActivityContext());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void apply() {
        loadingDialog.show();
        HttpClient.with(getActivityContext()).post().tag(this)
                .url(ApiUrls.applyProxyUrl)
                .execute(new ResponseCallback<ZfbAccount>() {
                    // The answer is read as ZfbAccount because it has the same meta and results
                    // shape.
                    @Override
                    public void onSuccess(int resultCode, ZfbAccount response) {
                        loadingDialog.dismiss();
                        // Code 0 means accepted and shows results.title; any other code shows the
                        // server's meta.msg instead.
                        answerText.setText(response.getMeta().getCode() == 0 ? response.getResults().getTitle() : response.getMeta().getMsg());
                    }

                    @Override
                    public void onFailure(int resultCode, String msg) {
                        loadingDialog.dismiss();
                        // On failure the callback's msg goes into the same text view.
                        answerText.setText(msg);
                    }
                });
    }
}
