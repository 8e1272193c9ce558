/*
 * A SoftInputDialog that shows the dlg_progress layout; setMessage changes its message text at any
 * time.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class ProgressMessageDialog extends SoftInputDialog {

    public ProgressMessageDialog(Context context) {
        super(context);
        setContentView(R.layout.dlg_progress);
    }

    public void setMessage(String message) {
        ((TextView)findViewById(R.id.tvMessage)).setText(message);
    }

}
