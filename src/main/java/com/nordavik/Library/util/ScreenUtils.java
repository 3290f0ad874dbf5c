package com.nordavik.Library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen size and unit helpers.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Usable width in pixels, without system decorations such as the navigation bar.
     */
    public static int getScreenWidth(Context context) {
        // Follows the current orientation, so width and height swap on rotation.
        return getScreenMetrics(context).widthPixels;
    }

    /**
     * Usable height in pixels, without system decorations such as the navigation bar.
     */
    public static int getScreenHeight(Context context) {
        return getScreenMetrics(context).heightPixels;
    }

    /**
     * Density as a whole number, e.g. 3 for a 480 dpi screen.
     */
    public static int getScreenDensity(Context context) {
        // The cast truncates: 1.5 gives 1 and 2.625 gives 2.
        return (int) context.getResources().getDisplayMetrics().density;
    }

    /**
     * Full display size in the current orientation, including the navigation bar.
     */
    public static DisplayMetrics getScreenRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics needs API 17; unlike getMetrics it includes the navigation bar.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static boolean isPad(Context context) {
        // Large and xlarge size classes count as a pad; normal and small do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Float result with no rounding, e.g. 10 dp at density 3 gives 30.0; callers cast or round.
     */
    public static float dp2px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Unlike dp2px this also scales by the user's font size setting.
     */
    public static float sp2px(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    private static DisplayMetrics getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
