// Stands in for the support SDK's slide animation (the SDK is not served): slides the view out to the
// side over the animation's run.
package com.helpshift.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideAnimation extends Animation {
    private final View view;

    public SlideAnimation(View view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(view.getWidth() * interpolatedTime, 0);
    }
}
