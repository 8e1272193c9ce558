package com.dordavia.sling.ui.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets once and keeps them; a font that cannot be read gives null.
 */
public class FontLoader {

    /**
     * Asset paths of the CustomTypeface customFont values: regular, bold, light, medium.
     */
    private static final String[] FONTS = {
            "fonts/Roboto-Regular.ttf",
            "fonts/Roboto-Bold.ttf",
            "fonts/Roboto-Light.ttf",
            "fonts/Roboto-Medium.ttf"
    };

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(AssetManager assets, int font) {
        // An index outside FONTS gives null and leaves the cache untouched.
        if (font < 0 || font >= FONTS.length) {
            return null;
        }
        return loadTypeface(assets, FONTS[font]);
    }

    /**
     * The static cache is shared, so access is synchronized, and two callers never load the same
     * path at once.
     */
    public static synchronized Typeface loadTypeface(AssetManager assets, String path) {
        if (!cache.containsKey(path)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(assets, path);
            } catch (RuntimeException e) {
                // no such font in the assets
            }
            // A failed load caches null, so a missing font is not retried. containsKey tells a
            // cached null apart from a path never tried.
            cache.put(path, typeface);
        }
        return cache.get(path);
    }
}
