package com.nordavik.Library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class ImageUtils {

    private static final int MAIN_MAX_WIDTH = 640;

    /**
     * Decodes the picture at path; null when there is no file or it does not decode.
     */
    public static Bitmap getBitmapFromPath(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Same as getBitmapFromPath, but halves the size until the width fits the device list.
     */
    public static Bitmap getBitmapFromPathForMain(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: nothing is allocated, only outWidth and outHeight are filled.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Powers of two only, and the width never drops below 640: 2560 wide gives 4 (640), 1280
        // gives 2, 1279 stays 1.
        while (options.outWidth / (sampleSize * 2) >= MAIN_MAX_WIDTH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
