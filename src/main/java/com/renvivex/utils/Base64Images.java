package com.renvivex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Images shipped inside the code as base64 PNG.
 */
public class Base64Images {

    /**
     * Invalid base64 throws IllegalArgumentException; bytes that are not an image give null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
