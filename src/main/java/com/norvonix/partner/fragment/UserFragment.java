/*
 * Builds the "my" screen: a login header, the cached nickname, invite code and avatar, actions for
 * sharing, clearing the cache, copying the code and opening the QR page, and a menu list that the
 * server supplies. initViews binds every view and ends with a first loadUserCenter. loadUserCenter
 * and the login-event handler both depend on views that initViews assigns. The fragment is on the
 * event bus from onCreate to onDestroy. A LoginEvent repaints the header, sets the visibility of
 * the home entry and reloads the server menu.
 */
package com.norvonix.partner.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.activity.QRCodeActivity;
import com.norvonix.partner.activity.UserActivity;
import com.norvonix.partner.bean.ShareBean;
import com.norvonix.partner.bean.UserCenter;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.ClipboardUtils;
import com.norvonix.partner.util.ColorUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.ShareHelper;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.LoadingDialog;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.squareup.otto.Subscribe;

/**
 * 我的分区
 */
public class UserFragment extends BaseFragment {

    /**
     * Every view field is assigned in initViews and stays null until that method runs.
     */
    private LinearLayout llGoLogin;
    private ImageView ivAvatar;
    private TextView tvUserName,tvMyHome;
    private TextView tvShareApp, tvSharePartner;
    private LinearLayout llClear;

    private LoadingDialog loadingDialog;

    private PtrClassicFrameLayout ptrFrame;
    private LinearLayout llContainer;
    private TextView tvInviteCode,tvCopy,tvQr;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's whole lifetime, not only while its views are on screen.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onPageVisible() {
    }

    @Override
    protected void initViews() {
        // The dialog must exist before the loadUserCenter call at the end of this method, because
        // that call shows it at once.
        loadingDialog=new LoadingDialog(getContext());
        llGoLogin = contentView.findViewById(R.id.gologin);
        llGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login state is read at click time, so a login that happens after binding still
                // changes which activity opens.
                if (UserSession.isLoggedIn()) {
                    UserActivity.start(getContext());
                }else{
                    LoginActivity.start(getContext());
                }
            }
        });

        ivAvatar = contentView.findViewById(R.id.user_av);
        tvUserName = contentView.findViewById(R.id.user_name);
        tvShareApp = contentView.findViewById(R.id.share_app);
        tvSharePartner = contentView.findViewById(R.id.share_partner);
        tvInviteCode = contentView.findViewById(R.id.invite_code);
        tvMyHome= contentView.findViewById(R.id.myhome);

        // When nobody is logged in, the header keeps whatever text and image the layout defines.
        if(UserSession.isLoggedIn()){
            showStoredProfile();
        }

        tvShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareBean shareBean = new ShareBean();
                // Only the type string is set; "app" and "partner" are the two values this screen
                // passes to ShareHelper.
                shareBean.type = "app";
                ShareHelper.share(getActivity(), shareBean);
            }
        });

        tvSharePartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareBean shareBean = new ShareBean();
                shareBean.type = "partner";
                ShareHelper.share(getActivity(), shareBean);
            }
        });

        llClear = contentView.findViewById(R.id.clear);
        llClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application context is passed in, so clearing the cache does not depend on
                // this fragment's activity.
                ImageLoader.getInstance().clearCache(BaseApplication.application);
                ToastUtil.getInstance().show(getActivity(), "清除成功");
            }
        });


        llContainer = contentView.findViewById(R.id.container);
        ptrFrame = contentView.findViewById(R.id.ptr);
        // A pull gesture runs the same loadUserCenter as the first load; both of its callbacks
        // call refreshComplete, which closes the header again.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadUserCenter();
            }
        });

        // The frame takes 200 ms to scroll back and 600 ms to close the header after a refresh.
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(600);


        tvCopy = contentView.findViewById(R.id.copy);
         tvQr = contentView.findViewById(R.id.qr);

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty invite code makes this click do nothing, and no toast is shown.
                if(!TextUtils.isEmpty(UserSession.getInviteCode())){
                    ClipboardUtils.copyTextWithToast(getActivity(),UserSession.getInviteCode(),"复制成功");
                }
            }
        });
        tvQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCodeActivity.start(getActivity());
            }
        });


        // The home entry is visible only for a logged-in user; answerLoginResultEvent repeats this
        // rule after each login change.
        if(!UserSession.isLoggedIn()){
            tvMyHome.setVisibility(View.GONE);
        }else{
            tvMyHome.setVisibility(View.VISIBLE);
        }

        // The menu is requested whether or not a user is logged in.
        loadUserCenter();
    }


    @Subscribe
    public void answerLoginResultEvent(LoginEvent loginEvent) {
        if (loginEvent.isLoggedIn()) {
            //登陆成功
            showStoredProfile();
        }else{
            // On logout the header goes back to the prompt text, the "--" invite placeholder and
            // the default avatar drawable.
            tvUserName.setText("立即登录 >");
            tvInviteCode.setText("--");
            ImageLoader.getInstance().displayResource(ivAvatar,R.drawable.ic_av,180,0);
        }


        if(!UserSession.isLoggedIn()){
            tvMyHome.setVisibility(View.GONE);
        }else{
            tvMyHome.setVisibility(View.VISIBLE);
        }

        loadUserCenter();
    }


    /**
     * Nickname and invite code come from shared preferences with "" as the default, so a missing
     * key shows as blank; the avatar URL comes from UserSession instead.
     */
    private void showStoredProfile() {
        String userName = SharedPreferencesHelper.getSharedInstance(getActivity().getApplicationContext()).getString("nickname", "");
        tvUserName.setText(userName);

        String inviteCode = SharedPreferencesHelper.getSharedInstance(getActivity().getApplicationContext()).getString("invite_code", "");
        // The text is cleared first because append adds to what is already there; "AB12" becomes
        // "A B 1 2 " with a trailing space, and an empty code leaves the view blank.
        tvInviteCode.setText("");
        // 邀请码逐字加空格显示
        for (int i=0;i<inviteCode.length();i++){
            tvInviteCode.append(inviteCode.substring(i,i+1));
            tvInviteCode.append(" ");
        }

        // With no avatar URL the bundled ic_av drawable is shown; both paths pass the same 180 and
        // 0 to ImageLoader.
        if(!TextUtils.isEmpty(UserSession.getAvatarUrl())){
            ImageLoader.getInstance().displayUrl(ivAvatar,UserSession.getAvatarUrl(),180,0);
        }else{
            ImageLoader.getInstance().displayResource(ivAvatar,R.drawable.ic_av,180,0);
        }
    }


    /**
     * Shows the loading dialog, sends a GET to the user-center URL, and on success rebuilds
     * llContainer from the response's nested sections.
     */
    private void loadUserCenter() {
        loadingDialog.show();
        String url = ApiUrls.userCenterUrl;
        HttpClient.with(getActivity()).get().url(url).execute(new ResponseCallback<UserCenter>() {
            @Override
            public void onSuccess(int statusCode, final UserCenter userCenter) {
                try {
                    // The dialog and the refresh header are closed before any parsing, so an
                    // exception thrown later in this block still stops both spinners.
                    loadingDialog.dismiss();
                    ptrFrame.refreshComplete();
                    // Old rows are removed so that each reload replaces the menu instead of
                    // appending another copy of it.
                    llContainer.removeAllViews();

                    // Each inner item becomes a 50 dp row followed by a 15 dp by 1 dp white strip,
                    // and each section ends with a 10 dp spacer; sections [[a,b],[c]] give a,
                    // strip, b, strip, spacer, c, strip, spacer, which is eight children.
                    for (int i = 0; i < userCenter.getResults().getSections().size(); i++) {

                        for (int j = 0; j < userCenter.getResults().getSections().get(i).size(); j++) {

                            TextView textView = new TextView(getContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 50));
                            textView.setPadding(DisplayUtils.dpToPx(getContext(), 15), 0, 0, 0);
                            textView.setTextSize(15);
                            textView.setBackgroundColor(Color.parseColor("#ffffff"));
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setTextColor(Color.parseColor("#333333"));
                            textView.setLayoutParams(params);

                            // Final copies of the loop indices let the listener capture them; the
                            // URL is looked up in userCenter when the row is clicked.
                            final int tempI = i, tempJ = j;
                            textView.setText(userCenter.getResults().getSections().get(tempI).get(tempJ).getTitle());
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UrlRouter.open(getContext(),(userCenter.getResults().getSections().get(tempI).get(tempJ).getUrl()));
                                }
                            });

                            llContainer.addView(textView);

                            View view = new View(getContext());
                            view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 15), DisplayUtils.dpToPx(getContext(), 1)));
                            view.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
                            llContainer.addView(view);
                        }

                        View view = new View(getContext());
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 10)));
                        llContainer.addView(view);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMsg) {
                // On failure the container is not cleared, so the menu from the previous
                // successful load stays visible.
                loadingDialog.dismiss();
                ptrFrame.refreshComplete();
            }
        });
    }
}
