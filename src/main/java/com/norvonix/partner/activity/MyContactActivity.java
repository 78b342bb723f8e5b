/*
 * Loads the user's contact details once, when the screen is created, and shows them as a QR image
 * loaded through ImageLoader plus two lines of text. A loading dialog covers the request and is
 * dismissed on both success and failure. On failure the views keep whatever the layout gives them.
 */
package com.norvonix.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.MyContact;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.view.LoadingDialog;

/*
我的联系人
*/
public class MyContactActivity extends BaseActivity {
    private ImageView qrImage;
    private TextView timeView;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycontact);
        initViews();
        loadContact();
    }

    private void initViews() {
        qrImage = findViewById(R.id.qr);
        timeView = findViewById(R.id.time);
        titleView = findViewById(R.id.title);
        loadingDialog = new LoadingDialog(getActivityContext());
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadContact() {
        loadingDialog.show();
        HttpClient.with(getActivityContext()).get()
                .url(ApiUrls.myContactUrl).execute(new ResponseCallback<MyContact>() {
            @Override
            public void onSuccess(int resultCode, MyContact response) {
                try {
                    // The dialog is dismissed before the response is read, so it still closes if a
                    // field lookup throws and the exception is only printed.
                    loadingDialog.dismiss();
                    ImageLoader.getInstance().display(qrImage, response.getResults().getQr_code_pic());
                    // The comment text goes to timeView and the tip text goes to titleView.
                    timeView.setText(response.getResults().getComment());
                    titleView.setText(response.getResults().getTip());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                loadingDialog.dismiss();
            }
        });
    }
}
