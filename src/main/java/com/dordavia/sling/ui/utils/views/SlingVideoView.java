/*
 * A VideoView whose size is set only by setVideoDimensions, starting at 480 by 360.
 */
package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SlingVideoView extends VideoView {

    protected int videoWidth = 480;
    protected int videoHeight = 360;

    public SlingVideoView(Context context) {
        super(context);
    }

    public SlingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changes the video's dimensions and requests a new layout.
     */
    public void setVideoDimensions(int width, int height) {
        // Fixes the surface buffer to the new size, then asks for a new layout so onMeasure
        // reports it.
        this.videoHeight = height;
        this.videoWidth = width;
        getHolder().setFixedSize(this.videoWidth, this.videoHeight);
        requestLayout();
        invalidate();
    }

    /**
     * Ignores the parent's measure specs entirely and always reports the stored video size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.videoWidth, this.videoHeight);
    }
}
