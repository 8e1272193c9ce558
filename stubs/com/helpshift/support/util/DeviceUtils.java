// Stands in for the support SDK's device and tint helpers (the SDK is not served).
package com.helpshift.support.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dordavia.utter.mm.R;
import com.helpshift.util.ThemeUtils;

public class DeviceUtils {

    public static void setAccentColor(Context context, Drawable drawable) {
        ThemeUtils.applyColor(context, drawable, R.attr.colorAccent);
    }

    public static void tintProgressDrawable(Context context, Drawable drawable) {
        ThemeUtils.applyColor(context, drawable, R.attr.colorAccent);
    }

    public static void tintBackground(Context context, Drawable drawable) {
        ThemeUtils.applyColor(context, drawable, R.attr.hs__chatBubbleAdminBackgroundColor);
    }

    public static void applyBackgroundColor(Context context, Drawable drawable) {
        ThemeUtils.applyColor(context, drawable, R.attr.hs__chatBubbleAdminBackgroundColor);
    }

    /** An enabled button is tinted with the accent colour, a disabled one with the secondary text colour. */
    public static void applyEnabledTint(Context context, Drawable drawable, boolean enabled) {
        ThemeUtils.applyColor(context, drawable, enabled ? R.attr.colorAccent : android.R.attr.textColorSecondary);
    }

    public static void setImageAlpha(ImageView imageView, int alpha) {
        imageView.setAlpha(alpha);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
