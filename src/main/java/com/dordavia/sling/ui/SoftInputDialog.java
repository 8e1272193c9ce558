/*
 * Dialog whose showAdjustResize sets the window to open with the soft keyboard visible, before
 * showing it.
 */
package com.dordavia.sling.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.WindowManager;

public class SoftInputDialog extends Dialog {

    public SoftInputDialog(@NonNull Context context) {
        super(context);
    }

    public void showAdjustResize() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.show();
    }
}
