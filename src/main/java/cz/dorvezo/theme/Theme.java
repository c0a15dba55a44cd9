package cz.dorvezo.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The app's themed values, named "@name": each is the app's resource of that name.
 */
public class Theme {
    /** The color named "@name", or null when the app has none of that name. */
    public static Integer getColor(String name) {
        int resId = getResId(name, "color");
        // getIdentifier gives 0 for an unknown name, so that name yields null rather than a
        // resource error.
        return resId == 0 ? null : AndroidUtil.getColor(resId);
    }

    /** The drawable named "@name", or null when the app has none of that name. */
    public static Drawable getDrawable(String name) {
        int resId = getResId(name, "drawable");
        return resId == 0 ? null : AndroidUtil.getDrawable(resId);
    }

    private static int getResId(String name, String type) {
        Context context = AndroidUtil.getContext();
        // substring(1) drops the leading '@': "@accent" looks up "accent". An empty name throws.
        return context.getResources().getIdentifier(name.substring(1), type, context.getPackageName());
    }
}
