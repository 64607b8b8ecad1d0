/*
 * Compresses a Bitmap to JPEG at quality 90 in memory and Base64-encodes the bytes; a null bitmap
 * yields an empty string.
 */
package com.jalberel.achc.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 圖片轉 Base64 字串(上傳用)
 */
public class ImageToBase {

    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bStream);
        return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
    }
}
