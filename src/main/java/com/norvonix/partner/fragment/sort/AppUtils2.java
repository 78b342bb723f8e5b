/*
 * Static helpers for building styled TextViews, converting dp to pixels, choosing a bitmap sample
 * size, saving bitmaps as JPEG under external storage, and turning a Uri into a filesystem path.
 * Path lookup runs from getPathFromUri to resolveDocumentPath, which picks a branch by provider
 * authority or scheme and, for content-backed cases, asks queryDataColumn for the _data column.
 * Saving chains saveBitmap to getImageCacheDir to getExternalStoragePath, so unmounted storage
 * ends in null at every step. Nothing is kept between calls, and the private constructor blocks
 * instances.
 */
package com.norvonix.partner.fragment.sort;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils2 {

    private AppUtils2() {}

    /**
     * The string resource is resolved first, so an unknown resId throws from getString before any
     * view is created.
     */
    public static TextView createTextViewFromRes(Context context, int resId, int textColor, float size) {
        return createTextView(context, context.getString(resId), textColor, size);
    }

    public static TextView createTextView(Context context, String text, int textColor, float size) {
        TextView view = new TextView(context);
        view.setTextColor(textColor);
        // The size is read as scaled pixels, so it follows the user's font scale; a size of 14
        // gives 14sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setText(text);
        return view;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 3dp at density
        // 1.5 is 4.5 + 0.5, giving 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Expects options from a bounds-only decode, since only outWidth and outHeight are read; the
     * result is a power of two and stays 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubles only while both halved sides, divided by the current factor, still exceed
            // their limits: 4000x3000 with limits 1000x1000 halves to 2000x1500, doubles to 2,
            // then 1500/2 is not above 1000, so the result is 2.
            while (halfHeight / sampleSize > maxHeight && halfWidth / sampleSize > maxWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    public static String getImageCacheDir() {
        String storagePath = getExternalStoragePath();
        // A null storage path stays null; otherwise the trailing slash lets callers append a file
        // name directly.
        return storagePath == null ? null : storagePath + "/hema/";
    }

    public static String getExternalStoragePath() {
        String path = null;
        // Any state other than mounted leaves the path null, which callers treat as no storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path;
    }

    /**
     * A null bitmap, no external storage or an I/O error yields null. The millisecond timestamp
     * gives each call a new name.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String path = getImageCacheDir();
        if (path == null) {
            return null;
        }
        // If the directory cannot be created, the stream below throws an IOException and the
        // method returns null.
        createDirectory(path);
        String fullPath = path + "new_image" + System.currentTimeMillis() + ".jpg";
        File file = new File(fullPath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            // try-with-resources closes the stream even when compress throws; quality 100 requests
            // the least JPEG loss.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            return null;
        }
        return fullPath;
    }

    public static void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Only the leading prefix is replaced. Paths without either prefix go through document or
     * content resolution.
     */
    public static String getPathFromUri(Context ctx, Uri uri) {
        // Two URI layouts map straight to paths: /root/sdcard/a.jpg becomes /sdcard/a.jpg, and
        // /bluetooth/bluetooth/x.png becomes /sdcard/bluetooth/x.png.
        String path = uri.getPath();
        if (path.startsWith("/root")) {
            path = path.replaceFirst("/root", "");
        } else if (path.startsWith("/bluetooth/bluetooth/")) {
            path = path.replaceFirst("/bluetooth/bluetooth/", "/sdcard/bluetooth/");
        } else {
            path = resolveDocumentPath(ctx, uri);
        }
        return path;
    }

    /**
     * The DocumentsContract calls run only after the KitKat version check below.
     */
    @SuppressLint("NewApi")
    public static String resolveDocumentPath(Context context, Uri uri) {
        String path = null;
        String id;

        // Document URIs are dispatched by provider authority; other URIs fall back to scheme,
        // where content is queried, file returns its path, and anything else, like a document from
        // an unlisted provider, yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                id = DocumentsContract.getDocumentId(uri);
                // External storage ids have the form type:relative-path; only the primary volume
                // maps to a path, so primary:DCIM/a.jpg becomes the storage directory plus
                // /DCIM/a.jpg, and other volumes leave the path null.
                String[] parts = id.split(":");
                String type = parts[0];
                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                id = DocumentsContract.getDocumentId(uri);
                // A numeric id is looked up in the public downloads; a "raw:" id carries the file
                // path itself, and other prefixed ids give no path.
                if (id.startsWith("raw:")) {
                    path = id.substring(4);
                } else if (TextUtils.isDigitsOnly(id)) {
                    // The numeric id is parsed as a long and appended as the row id of the public
                    // downloads content URI.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                    path = queryDataColumn(context, contentUri, null, null);
                }
            } else if (isMediaDocument(uri)) {
                id = DocumentsContract.getDocumentId(uri);
                // Media ids look like image:42; the type picks the MediaStore table and the part
                // after the colon is bound to the _id selection.
                String[] parts = id.split(":");
                String type = parts[0];
                Uri contentUri = null;

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                path = queryDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }

        return path;
    }

    /**
     * Reads the _data column of the first row only. A null cursor, an empty result, a missing
     * column or any thrown error returns null, and the finally block closes the cursor in every
     * case.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String data;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndexOrThrow("_data");
            data = cursor.getString(index);
        } catch (Throwable e) {
            return null;
        } finally {
            // Errors from close are swallowed so they cannot replace the value already chosen.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {

            }
        }

        return data;
    }

    /**
     * Each matcher compares the authority with one fixed provider authority; a URI with no
     * authority never matches.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
