// Stands in for the support SDK's message image view (the SDK is not served): it shows the image at a
// file path or content URI, or nothing for null.
package com.helpshift.support.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HSRoundedImageView extends ImageView {

    public HSRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String path) {
        setImageURI(path == null ? null : Uri.parse(path));
    }
}
