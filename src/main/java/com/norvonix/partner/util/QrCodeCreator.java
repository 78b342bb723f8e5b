/*
 * Turns text into a QR bitmap with zxing, lays an optional logo over its center, and writes the
 * bitmap out as a JPEG. Encoding yields a bit matrix, which is copied pixel by pixel into an ARGB
 * bitmap. The logo is drawn onto that bitmap before it is compressed to the file. Each failure is
 * logged and reported as false rather than thrown.
 */
package com.norvonix.partner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code with an optional logo in its middle and saves it as a JPEG file.
 */
public class QrCodeCreator {

    /**
     * One shared instance, created on the first getInstance; it holds no state, and the context
     * passed in isn't kept.
     */
    private static QrCodeCreator instance;

    public static synchronized QrCodeCreator getInstance(Context context) {
        if (instance == null) {
            instance = new QrCodeCreator();
        }
        return instance;
    }

    /**
     * Encodes content as a width x height QR code (the logo, if not null, covers its middle fifth;
     * the high error correction keeps it readable) and writes it to path. False if either step
     * fails.
     */
    public boolean createAndSave(String content, int width, int height, Bitmap logo, String path) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII content encode, level H lets about 30% of the code be lost, which
        // the logo depends on, and margin 1 keeps a quiet zone one module wide.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        // The matrix has the requested width x height, so each (x, y) maps to row y, column x of a
        // flat row-major array.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: a 500 x 500 code gets a 100 x 100 logo spanning 200 to 300 on both axes;
            // the logo is stretched to that box whatever its own size.
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        // try-with-resources closes the file even when compress fails; quality 100 keeps JPEG loss
        // to its lowest.
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
