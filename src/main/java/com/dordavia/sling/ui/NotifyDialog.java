/*
 * Shows a banner image, a message and one action button in a dialog that back presses and outside
 * touches cannot close. Both the action and the cancel controls carry requestId as their tag. When
 * no listener is given, each falls back to this dialog's own handler, which just dismisses it.
 */
package com.dordavia.sling.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

public class NotifyDialog extends Dialog implements View.OnClickListener {
    TextView messageView;
    ImageView bannerView;
    Button actionButton;
    ImageView cancelButton;

    public NotifyDialog(Context context, int requestId, String message, String actionLabel, int bannerResId, View.OnClickListener actionClickListener, View.OnClickListener cancelClickListener) {
        super(context);
        // With both set to false, the only ways out are the two controls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_notify);
        // Applies the DialogAnimation style to the window's enter and exit.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        bannerView = (ImageView) findViewById(R.id.ivBanner);
        bannerView.setImageResource(bannerResId);


        // A null message shows as empty text; the same is done for the action label below.
        message = !StringUtils.isNullOrEmpty(message) ? message : "";


        messageView = (TextView) findViewById(R.id.tvMessage);
        messageView.setText(message);

        cancelButton = (ImageView) findViewById(R.id.ivCancel);
        cancelButton.setTag(requestId);
        cancelButton.setOnClickListener(cancelClickListener == null ? this : cancelClickListener);

        actionButton = (Button) findViewById(R.id.btnAction);
        actionButton.setTag(requestId);


        actionLabel = !StringUtils.isNullOrEmpty(actionLabel) ? actionLabel : "";
        actionButton.setText(actionLabel);
        actionButton.setOnClickListener(actionClickListener == null ? this : actionClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAction:
            case R.id.ivCancel:
                dismiss();
                break;
        }
    }
}
