/*
 * Callback that receives the view that was clicked on screen.
 */
package com.dordavia.sling.ui;

import android.view.View;

public interface OnScreenElementClickListener {
    void onScreenElementClicked(View v);
}
