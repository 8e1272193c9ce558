// Stands in for the support SDK's theme helpers (the SDK is not served): colours are read from theme
// attributes and laid over drawables.
package com.helpshift.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

public class ThemeUtils {

    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static void applyColor(Context context, Drawable drawable, int attr) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(getColor(context, attr), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void applyColor(Context context, ImageView imageView, int drawableResId, int attr) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        applyColor(context, drawable, attr);
        imageView.setImageDrawable(drawable);
    }

    public static void applyBackground(Context context, View view, int drawableResId, int attr) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        applyColor(context, drawable, attr);
        ViewCompat.setBackground(view, drawable);
    }

    public static void tintDrawable(Context context, Drawable drawable, int attr) {
        applyColor(context, drawable, attr);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
