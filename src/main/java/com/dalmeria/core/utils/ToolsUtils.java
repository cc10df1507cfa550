/*
 * Turns Base64 text holding image bytes into a Drawable by decoding the string to bytes and then
 * the bytes to a bitmap.
 */
package com.dalmeria.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public class ToolsUtils {

    /**
     * Decodes a Base64 PNG into a Drawable.
     */
    public static Drawable getDrawable(String base64Png) {
        byte[] bytes = Base64.decode(base64Png, Base64.DEFAULT);
        // If the bytes are not a decodable image, BitmapFactory returns null and the drawable
        // wraps no bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
