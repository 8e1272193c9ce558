/*
 * Builds a confirmation dialog from the dlg_confirmation layout in one of two shapes: a message
 * with two buttons, or a scrollable message with a single button and the negative button hidden.
 * Buttons carry requestId as their tag so a shared listener can tell which request they answer. A
 * label replaces the layout's button text only when it is non-empty.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

public class ConfirmationDialog extends SoftInputDialog {

    public ConfirmationDialog(Context context, int requestId, String message, String positiveButtonLabel, String negativeButtonLabel, boolean showCancelButton, View.OnClickListener negativeButtonClickListener) {
        super(context);
        setContentView(R.layout.dlg_confirmation);
        TextView messageView = (TextView) findViewById(R.id.tvMessage);
        messageView.setText(message);
        Button negativeButton = (Button) findViewById(R.id.btnNegative);
        negativeButton.setTag(requestId);
        // When showCancelButton is true, the negative button only closes the dialog and the
        // supplied listener is not attached to it.
        if (showCancelButton) {
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConfirmationDialog.this.dismiss();
                }
            });
        } else
            negativeButton.setOnClickListener(negativeButtonClickListener);
        if (!StringUtils.isNullOrEmpty(negativeButtonLabel))
            negativeButton.setText(negativeButtonLabel);
        Button positiveButton = (Button) findViewById(R.id.btnPositive);
        positiveButton.setTag(requestId);
        positiveButton.setOnClickListener(negativeButtonClickListener);
        if (!StringUtils.isNullOrEmpty(positiveButtonLabel))
            positiveButton.setText(positiveButtonLabel);
    }

    public ConfirmationDialog(Context context,
                              int requestId, String message, String buttonLabel, boolean hideDismiss, View.OnClickListener buttonClickListener) {
        super(context);
        setContentView(R.layout.dlg_confirmation);
        Button negativeButton = (Button) findViewById(R.id.btnNegative);
        negativeButton.setVisibility(View.GONE);
        TextView messageView = (TextView) findViewById(R.id.tvMessage);
        messageView.setText(message);
        // Lets a message longer than the text view scroll within it.
        messageView.setMovementMethod(new ScrollingMovementMethod());
        Button positiveButton = (Button) findViewById(R.id.btnPositive);
        positiveButton.setTag(requestId);
        // With hideDismiss true, the button just dismisses the dialog; otherwise the given
        // listener runs instead, and the dialog stays open unless that listener closes it.
        if (hideDismiss) {
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConfirmationDialog.this.dismiss();
                }
            });
        } else
            positiveButton.setOnClickListener(buttonClickListener);
        if (!StringUtils.isNullOrEmpty(buttonLabel))
            positiveButton.setText(buttonLabel);
    }

}
