/*
 * Checks the server for a newer build, offers it in an UpdateDialog, downloads the APK, and starts
 * the system installer once the file passes a package and signature match. MainActivity creates it
 * and calls initActivity for storage permission, then fetchUpdateInfo. That reply goes through
 * handleUpdateResponse and reaches showUpdateDialog when the server's version number is higher
 * than the installed one. The dialog's buttons drive what follows: update starts one download,
 * whose progress, completion and failure arrive through the BaseCallback overrides, while later
 * and ignore store a time or a version that suppresses the dialog. checkUpdate is separate: it
 * posts device info and ignores the answer.
 */
package com.norvonix.partner.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.norvonix.common.util.AppUtils;
import com.norvonix.common.util.DateUtil;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.activity.prefs.UpdateDialog;
import com.norvonix.partner.bean.Updata;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.BaseCallback;
import com.norvonix.partner.framework.http.callback.RequestCallback;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.ImageSaver;
import com.norvonix.partner.util.PermissionUtils;
import com.norvonix.partner.util.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 检查新版本工具类
 */
class UpdateChecker extends BaseCallback implements UpdateDialog.OnDialogButtonListener {

    private MainActivity activity;
    private UpdateDialog updateDialog;

    /**
     * 版本下载地址
     */
    private String downloadUrl;
    /**
     * The server's version string. It is stored under versionKey when the user ignores it and is
     * compared with that stored value before the dialog shows.
     */
    private String latestVersion;
    /**
     * 是否强制更新
     */
    private int lastForce = -1;
    /**
     * 升级说明
     */
    private String updateInfo;

    /**
     * 下载中标志
     */
    private boolean downloading = false;

    /**
     * Used by checkUpdate. Both outcomes are deliberately ignored.
     */
    private RequestCallback silentCallback = new RequestCallback() {
        @Override
        public void onSuccess(int responseCode, String body) {
            // silence
        }

        @Override
        public void onFailure(int responseCode, String response) {
            // silence
        }
    };

    /**
     * 检查更新回调
     */
    private ResponseCallback<Updata> updateCallback = new ResponseCallback<Updata>() {

        @Override
        public void onSuccess(int responseCode, Updata response) {

            // Passes the HTTP code on, since only a 200 reply is acted on.
            handleUpdateResponse(responseCode, response);
        }

        @Override
        public void onFailure(int responseCode, String response) {
            // silence
        }
    };

    UpdateChecker(MainActivity activity) {
        // Creating the checker also turns on the app-wide clipboardCheckEnabled flag.
        BaseApplication.clipboardCheckEnabled = true;
        this.activity = activity;
    }

    /**
     * Storage permission is needed so startDownload can write update.apk.
     */
    protected void initActivity() {
        // 初始化权限
        PermissionUtils.requestStoragePermissions(activity);
    }

    /**
     * Sends only a device-info POST built from the screen size. The response goes to
     * silentCallback, and nothing here touches the dialog.
     */
    protected void checkUpdate() {

        Point point = new Point();

        activity.getWindowManager().getDefaultDisplay().getSize(point);

        HttpClient
                .with(activity)
                .post()
                .tag(this)
                .url(ApiUrls.pushUploadUrl)
                .content(AppUtils.getDeviceInfoParamsBuilder(activity, point, "").toJson())
                .execute(silentCallback);

    }

    /**
     * Sends the app platform as the channel parameter. The reply reaches handleUpdateResponse
     * through updateCallback.
     */
    protected void fetchUpdateInfo() {

        HttpClient
                .with(activity)
                .get()
                .url(ApiUrls.upgradeInfoUrl)
                .addParam(UpdateConstants.channelKey, AppUtils.getAppPlatform(activity))
                .execute(updateCallback);
    }

    /**
     * 处理升级
     *
     * @param responseCode 响应码
     * @param response     升级信息
     */
    private void handleUpdateResponse(int responseCode, Updata response) {
        // Replies with any other code are dropped.
        if (200 == responseCode) {
            try {
                // Compares the installed build number with the server version parsed as an
                // integer. For example, installed 12 and server "13" shows the dialog, while "12"
                // or "11" does not. A non-numeric version or missing results throws, and the
                // exception is printed, so no dialog appears.
                int versionCode = BaseApplication.application
                        .getPackageManager().getPackageInfo(BaseApplication.application.getPackageName(), 0).versionCode;
                Updata.ResultsBean data = response.getResults();
                // 比较版本号
                int updateVersion = Integer.parseInt(data.getVersion());
                if (versionCode < updateVersion) {
                    // The fields are saved before the dialog opens, so the button and progress
                    // handlers can read them.
                    downloadUrl = data.getDownloadUrl();
                    latestVersion = data.getVersion();
                    lastForce = data.getLastForce();
                    updateInfo = data.getInfo();
                    showUpdateDialog(data.getInfo());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showUpdateDialog(String updateInfo) {

        // Returns without a dialog when the user ignored this exact version, or chose later at a
        // time that DateUtil.IsToday reports as today.
        if (SharedPreferencesHelper.getSharedInstance(activity).getString(UpdateConstants.versionKey, UpdateConstants.emptyString).
                equals(latestVersion) || DateUtil.IsToday(SharedPreferencesHelper.getSharedInstance(activity).getString("sp_key_update_time"
                , UpdateConstants.emptyString))) {
            return;
        }

        updateDialog = new UpdateDialog(activity, updateInfo);
        // The dialog can close only through its own buttons.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        // When lastForce is 1, the later button exits the app instead of postponing.
        updateDialog.setWaitText(lastForce == 1 ? UpdateConstants.exitButtonText :
                UpdateConstants.laterButtonText);
        updateDialog.setUpdateText(UpdateConstants.updateNowButtonText);
        updateDialog.setListener(this);
        updateDialog.show();
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        switch (which) {
            case 0: // 马上更新
                try {
                    // Prevents a second concurrent download. The flag is cleared in onDownloaded
                    // and onFailure.
                    if (downloading) {
                        ToastUtil.getInstance().show(activity, UpdateConstants.downloadingText);
                    } else {
                        downloading = true;
                        startDownload(downloadUrl);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case 1: // 稍后再说 / 强制更新时退出应用
                try {
                    // With a forced update the user must update or leave, so this button finishes
                    // MainActivity.
                    if (lastForce == 1) {
                        dialog.dismiss();
                        activity.finish();
                    } else {
                        dialog.dismiss();
                        // The saved time makes showUpdateDialog skip for the rest of that day.
                        SharedPreferencesHelper.getSharedInstance(activity).putString("sp_key_update_time", DateUtil.getNowTime());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case 2: // 忽略该版本
                try {
                    dialog.dismiss();
                    // The saved version makes showUpdateDialog skip until the server offers a
                    // different version string.
                    SharedPreferencesHelper.getSharedInstance(activity).putString(UpdateConstants.versionKey, latestVersion);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes sure the storage directory exists and deletes any old update.apk, so an earlier file
     * cannot pass as the new one. The download reports to this object's onProgress, onDownloaded
     * and onFailure.
     */
    private void startDownload(String url) {
        File dir = new File(ImageSaver.storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File apkFile = new File(ImageSaver.storageDir, UpdateConstants.apkFileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        HttpClient.with(activity)
                .download()
                .url(url)
                .tag(activity)
                .destDir(ImageSaver.storageDir)
                .fileName(UpdateConstants.apkFileName)
                .execute(this);
    }

    /**
     * Opens the installer only for a file that exists and matches the installed package name and
     * signatures; otherwise it shows an error. downloading is cleared in both cases so a new
     * attempt is allowed.
     */
    @Override
    public void onDownloaded(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (apkFile.exists() && isSignedAsInstalledApp(apkFile)) {
            // From API 24 a file Uri cannot be handed to another app, so a FileProvider content
            // Uri with read permission is used instead.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity, UpdateConstants.fileProviderAuthority, apkFile);
                intent.setDataAndType(contentUri, UpdateConstants.apkMimeType);
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), UpdateConstants.apkMimeType);
            }
            activity.startActivity(intent);
        } else {
            ToastUtil.getInstance().show(activity, UpdateConstants.fileErrorText);
        }
        downloading = false;
    }

    /**
     * 校验安装包与当前应用的包名及签名一致
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        try {
            PackageManager pm = activity.getPackageManager();
            // Reads the APK's package name and signatures without installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Missing data or a different package name fails the check.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so their order does not matter, but the full
            // set must match. For example, an APK carrying one of two installed signatures fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites the dialog text as the update info followed by the progress. For example, current
     * 1536 and total 3145728 appends "1.50KB/3.00MB". updateInfo itself stays unchanged, so each
     * call rebuilds from the same base instead of adding to the last progress line.
     */
    @Override
    public void onProgress(long current, long total) {
        if (updateInfo == null) {
            // Falls back to the dialog's current text when the reply carried no info.
            updateInfo = updateDialog.getContent();
        }
        updateDialog.setContent(updateInfo + UpdateConstants.progressPrefix + formatSize(current) + UpdateConstants.unitSeparator + formatSize(total));
    }

    @Override
    public void onFailure(int code, String msg) {
        // Shows the message, and clearing the flag allows the user to retry.
        ToastUtil.getInstance().show(activity, msg);
        downloading = false;
    }

    /**
     * 字节数转合适内存大小
     *
     * @param size 内存大小,单位为Byte
     * @return 合适的内存大小<p> 保留两位小数
     */
    private String formatSize(double size) {
        // Divides by 1024 at each step and stops at the first unit whose value is below 1024.
        // Bytes are returned unrounded, so 512 gives "512.0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + UpdateConstants.unitByte;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString keeps the printed decimal digits for
            // HALF_UP rounding; for example, 1.005 becomes 1.01.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + UpdateConstants.unitKb;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + UpdateConstants.unitMb;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + UpdateConstants.unitGb;
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + UpdateConstants.unitTb;
    }

    /**
     * 检查更新工具使用常量
     */
    private interface UpdateConstants {

        /**
         * 通道号
         */
        String channelKey = "channel";

        /**
         * 退出应用
         */
        String exitButtonText = "退出应用";

        /**
         * 稍后再说
         */
        String laterButtonText = "稍后再说";

        /**
         * 马上更新
         */
        String updateNowButtonText = "马上更新";

        /**
         * 下载中
         */
        String downloadingText = "下载中...";

        /**
         * Sp中存储版本字段
         */
        String versionKey = "version";

        /**
         * Written to and read from ImageSaver.storageDir.
         */
        String apkFileName = "update.apk";

        String apkMimeType = "application/vnd.android.package-archive";

        String fileErrorText = "文件获取失败";

        String progressPrefix = "\n下载中:";

        String unitByte = "Byte";
        String unitKb = "KB";
        String unitMb = "MB";
        String unitGb = "GB";
        String unitTb = "TB";
        String unitSeparator = "/";

        String emptyString = "";
        /**
         * Must equal the authority declared for the FileProvider. It is built from the
         * PACKAGE_NAME metadata when these constants are first used.
         */
        String fileProviderAuthority = AppUtils.getAppMetaData(BaseApplication.application, "PACKAGE_NAME") + ".Fileprovider";

    }
}
