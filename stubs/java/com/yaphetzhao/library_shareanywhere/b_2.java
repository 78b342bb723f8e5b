// Stand-in for the image-share library's b_2 (its obfuscated names kept), written from the app's calls
// (DetailShareSingleActivity): a(activity, view) draws the view to a bitmap, a(bitmap) saves it to a PNG file,
// and a/b/c(activity, file, text) send that image with the text to WeChat, Weibo or QQ with ACTION_SEND.
package com.yaphetzhao.library_shareanywhere;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {

    public static Bitmap a(Activity activity, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File a(Bitmap bitmap) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** To WeChat. */
    public static void a(Activity activity, File image, String text) throws IOException {
        send(activity, image, text, "com.tencent.mm");
    }

    /** To Weibo. */
    public static void b(Activity activity, File image, String text) throws IOException {
        send(activity, image, text, "com.sina.weibo");
    }

    /** To QQ. */
    public static void c(Activity activity, File image, String text) throws IOException {
        send(activity, image, text, "com.tencent.mobileqq");
    }

    private static void send(Activity activity, File image, String text, String packageName) throws IOException {
        // The image goes to the other app through the media store, as a content URI.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(image);
             OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(packageName)
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, text));
    }
}
