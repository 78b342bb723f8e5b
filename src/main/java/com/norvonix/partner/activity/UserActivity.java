/*
 * Fills a profile screen once, in onCreate, from the values UserSession has stored: avatar,
 * nickname, phone and invite code. Changes made while the screen is open don't show until it is
 * reopened.
 */
package com.norvonix.partner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.UserSession;

/*
个人资料：the signed-in user's stored profile
*/
public class UserActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The avatar is loaded only when a URL is stored; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(UserSession.getAvatarUrl())) {
            ImageLoader.getInstance().displayUrl((ImageView) findViewById(R.id.avatar), UserSession.getAvatarUrl(), 180, 0);
        }
        ((TextView) findViewById(R.id.nickname)).setText(UserSession.getNickname());
        ((TextView) findViewById(R.id.phone)).setText(UserSession.getPhone());
        ((TextView) findViewById(R.id.invite_code)).setText(UserSession.getInviteCode());
    }
}
