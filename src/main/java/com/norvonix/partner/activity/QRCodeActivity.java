/*
 * Shows the signed-in user's invite QR code and a spaced-out invite code, and can save a
 * screenshot of the screen. onCreate reads the invite code and binds the views. generateQrCode
 * then shows a progress dialog and passes an optional avatar to renderQrCode. renderQrCode builds
 * the invite URL, has QrCodeCreator draw the code and save it as a JPEG in the external cache,
 * then posts back through handler to load that file and hide the dialog. handler also marks
 * whether the screen is alive: onDestroy sets it to null, and the worker skips the UI update when
 * it finds null.
 */
package com.norvonix.partner.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.framework.executor.TaskExecutor;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.ImageSaver;
import com.norvonix.partner.util.QrCodeCreator;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;

import java.io.File;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Entry depends on UserSession.isLoggedIn(); a logged-out caller is routed to LoginActivity,
     * and this screen is not started.
     */
    public static void start(Context context)
    {
        if (UserSession.isLoggedIn())
        {
            Intent intent = new Intent();
            intent.setClass(context, QRCodeActivity.class);
            context.startActivity(intent);
        }
        else
        {
            LoginActivity.start(context);
        }
    }

    private ImageView qrCodeImage;
    private TextView inviteCodeText;
    private View finishButton;
    private View saveButton;
    /**
     * Read once in onCreate. When it is null, generateQrCode does nothing, so neither the QR image
     * nor the code text is filled.
     */
    private String inviteCode;
    /**
     * Created lazily by showProgressDialog and set back to null on hide, so each show after a hide
     * builds a new dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        readInviteCode();
        initViews();

        generateQrCode();
    }

    private void readInviteCode()
    {
        inviteCode = BaseApplication.getInviteCode();
    }

    private void initViews()
    {
        qrCodeImage = findViewById(R.id.weichatcard_qrcode);
        inviteCodeText = findViewById(R.id.weichatcard_invtcode);
        finishButton = findViewById(R.id.weichatcard_finish);
        finishButton.setOnClickListener(this);
        saveButton = findViewById(R.id.weichatcard_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * Created on the main thread and never sent messages. It exists for post() calls from the
     * render worker, and its null value after onDestroy tells that worker the screen is gone.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any UI update the worker has already posted, before the field is nulled, so none
        // of them runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // The code may still be generating, and its answer no longer comes to hide the dialog
        hideProgressDialog();
    }

    private void showProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在生成二维码...");
            progressDialog.setIndeterminate(true);
            // Cancelable, so back can close it early. The field stays set, so the later
            // hideProgressDialog dismisses the closed dialog again and clears the field.
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    private void hideProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void generateQrCode()
    {
        if (inviteCode != null)
        {
            showProgressDialog();

            final String avatarImgUrl = "";

            // With no avatar URL, rendering starts at once with null. Otherwise Glide decodes the
            // ic_av resource as a bitmap and renders with it, or with null if the load fails.
            if (TextUtils.isEmpty(avatarImgUrl))
            {
                renderQrCode(null);
            }
            else
            {
                Glide.with(getApplicationContext()).load(Integer.valueOf(R.drawable.ic_av)).asBitmap().into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation)
                    {
                        renderQrCode(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable)
                    {
                        super.onLoadFailed(e, errorDrawable);
                        renderQrCode(null);
                    }
                });
            }

            // Puts one space after every character for display, so a code AB12 becomes "A B 1 2 "
            // with a trailing space. This text is set right away, while the QR image is still
            // pending.
            StringBuilder inviteCodeBuilder = new StringBuilder("");
            for (int i = 0; i < inviteCode.length(); i++)
            {
                inviteCodeBuilder.append(inviteCode.charAt(i)).append(" ");
            }

            inviteCodeText.setText(inviteCodeBuilder);
        }
    }

    private void renderQrCode(final Bitmap avatar)
    {
        // The avatar decode, QR drawing and file write go through TaskExecutor; only the final
        // image update and the dialog dismissal are posted back through handler.
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap avatarBitmap;
                // A null avatar falls back to decoding the bundled ic_av drawable, so
                // createAndSave gets that image instead of null.
                if (avatar == null)
                {
                    avatarBitmap = BitmapFactory.decodeResource(getActivityContext().getResources(), R.drawable.ic_av);
                }
                else
                {
                    avatarBitmap = avatar;
                }

                float targetQrCodeSizeDp = 300.0F;
                // 300dp converted to pixels for the screen density; at density 3.0 that is 900px,
                // used for both width and height.
                int targetQrCodeSizePx = DisplayUtils.dpToPx(getApplicationContext(), targetQrCodeSizeDp);
                // The file is named by the session user id, so user id 42 gives qr_code_42.jpg in
                // the external cache directory.
                final String filePath = getBaseContext().getExternalCacheDir().toString() + File.separator + "qr_code_" + BaseApplication.getSessionUserId() + ".jpg";
                final boolean saved = QrCodeCreator.getInstance(getBaseContext()).createAndSave(
                        buildInviteUrl(BaseApplication.getInviteUrl()),
                        targetQrCodeSizePx, targetQrCodeSizePx, avatarBitmap, filePath);

                // The activity may have been destroyed while the code was being generated
                Handler mainHandler = handler;
                // A null value means onDestroy has already run and has already hidden the dialog,
                // so the saved result is simply dropped.
                if (mainHandler == null)
                {
                    return;
                }

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // When createAndSave reports failure, the image view is left unchanged,
                        // but the dialog is still hidden.
                        if (saved)
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 stores two bytes per pixel instead of four, halving the
                            // decoded size; the QR image needs no alpha channel.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(filePath, options));
                        }

                        hideProgressDialog();
                    }
                });
            }
        });
    }

    private void saveScreenshot()
    {
        ToastUtil.getInstance().show(this, "开始保存");

        // 获取Activity的根视图
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Crops from the top-left corner to DisplayUtils.screenWidth by screenHeight;
        // Bitmap.createBitmap requires that area to fit inside the cache bitmap.
        Bitmap image = Bitmap.createBitmap(view.getDrawingCache(), 0, 0,
                DisplayUtils.screenWidth, DisplayUtils.screenHeight);
        // 销毁缓存
        view.destroyDrawingCache();
        // A fixed file name is used, so every save targets WeiChatQRCode.png in
        // ImageSaver.storageDir.
        ImageSaver.saveBitmap(this, image, ImageSaver.storageDir,
                "WeiChatQRCode.png", true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.weichatcard_finish:
                finish();
                break;
            case R.id.weichatcard_save:
                saveScreenshot();
                break;
        }
    }

    private String buildInviteUrl(final String inviteUrl)
    {
        // The separator depends on the base URL. With no '?', the query starts with '?'; with an
        // existing query it continues with '&', so a base ending in ?a=1 becomes
        // ?a=1&invite_code=...&invite_name=.... The isEmpty test keeps contains from being called
        // on null.
        return inviteUrl + (!TextUtils.isEmpty(inviteUrl) && inviteUrl.contains("?") ? "&" : "?") +
                "invite_code=" + BaseApplication.getInviteCode() + "&invite_name=" + BaseApplication.getNickname();
    }
}
