package com.norvonix.partner.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.norvonix.common.util.AppUtils;
import com.norvonix.partner.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {
  public static final String storageDir =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
          + AppUtils.getAppPlatform(BaseApplication.application)
          + "/";

  public static String getFilePath(String fileName) {
    return storageDir + fileName;
  }

  public static void saveBitmap(Context appContext, Bitmap bitmap, String dirPath, String fileName,
      boolean showToast) {
    try {
      File dir = new File(dirPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File file = new File(dirPath, fileName);
      if (file.exists()) {
        file.delete();
      }
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
        out.flush();
      }
      Uri uri = Uri.fromFile(file);
      appContext.sendBroadcast(
          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
      if (showToast) {
        ToastUtil.getInstance().show(appContext, "已保存到相册");
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (showToast) {
        ToastUtil.getInstance().show(appContext, "");
      }
    }
  }
}
