package com.dordavia.sling;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no render thread to run a circular reveal (its native animator never ends, and can
 * crash): the reveal runs here as a plain animator over the same radii and ends after its duration.
 */
@Implements(ViewAnimationUtils.class)
public class ShadowReveal {

    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // The caller's duration, listeners and start apply to this animator as they would to a
        // reveal. The view and centre play no part in it.
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
