/*
 * Builds a one-off notification dialog entirely in its constructor from resource ids, where -1
 * leaves a part out. The message always shows, falling back to a placeholder. The sub-message,
 * illustration, cancel icon and action button are made visible only when requested. The cancel
 * icon and action button carry the caller's tag and use the caller's listener, or else the dialog
 * itself, which just dismisses.
 */
package com.dordavia.sling.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class TextNotifyDialog extends Dialog
        implements View.OnClickListener {

    public TextNotifyDialog(Context context, int tag,
                            int messageStringId, int subMessageStringId,
                            int actionStringId, boolean isActionDarkStyle,
                            int illustrationDrawableId,
                            boolean canCancel, boolean needCancelButton,
                            View.OnClickListener onActionClickListener,
                            View.OnClickListener onCancelClickListener) {
        super(context);
        setContentView(R.layout.dlg_text_notify);
        // canCancel governs both the back key and taps outside the dialog.
        setCancelable(canCancel);
        setCanceledOnTouchOutside(canCancel);

        // message
        TextView messageView = (TextView) findViewById(R.id.tvMessage);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(
                messageStringId == -1 ?
                        R.string.lbl_empty_text_data_placeholder :
                        messageStringId);
        // Besides showing the sub-message, its presence changes the dark action button's top
        // margin below.
        if (subMessageStringId != -1) {
            TextView subMessageView = (TextView) findViewById(R.id.tvSubMessage);
            subMessageView.setVisibility(View.VISIBLE);
            subMessageView.setText(subMessageStringId);
        }

        // illustration
        if (illustrationDrawableId != -1) {
            ImageView illustrationView = (ImageView) findViewById(R.id.ivIllustration);
            illustrationView.setVisibility(View.VISIBLE);
            illustrationView.setImageResource(illustrationDrawableId);
        }

        // cancel ImageView
        if (needCancelButton) {
            ImageView cancelImageView = (ImageView) findViewById(R.id.ivCancel);
            cancelImageView.setVisibility(View.VISIBLE);
            // The tag lets one shared listener tell which dialog's view was pressed.
            cancelImageView.setTag(tag);
            // A caller listener replaces the dialog's own handler, so the dialog is then not
            // dismissed by this class.
            cancelImageView.setOnClickListener(
                    onCancelClickListener == null ? this : onCancelClickListener
            );
        }

        // action Button
        if (actionStringId != -1) {
            Button actionButton = (Button) findViewById(R.id.btnAction);
            if (isActionDarkStyle) {
                actionButton.setBackground(
                        context.getResources().getDrawable(
                                R.drawable.btn_dark_selector
                        )
                );
                actionButton.setTextColor(
                        context.getResources().getColorStateList(
                                R.color.btn_dark_text_selector
                        )
                );
                // The cast requires the button's parent in dlg_text_notify to be a RelativeLayout,
                // otherwise it throws ClassCastException. Margins are 16 at the sides and 20 at
                // the bottom, with a top of 0 without a sub-message and 20 with one.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
                params.setMargins(
                        (int) context.getResources().getDimension(R.dimen.margin_16),
                        subMessageStringId == -1 ?
                                0 :
                                (int) context.getResources().getDimension(R.dimen.margin_20),
                        (int) context.getResources().getDimension(R.dimen.margin_16),
                        (int) context.getResources().getDimension(R.dimen.margin_20)
                );
                // Reapplying the params makes the new margins take effect.
                actionButton.setLayoutParams(params);
            }
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTag(tag);
            actionButton.setText(actionStringId);
            actionButton.setOnClickListener(
                    onActionClickListener == null ? this : onActionClickListener
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Reached only when no caller listener was given; either view then simply closes the
        // dialog.
        switch (v.getId()) {
            case R.id.ivCancel:
                dismiss();
                break;
            case R.id.btnAction:
                dismiss();
                break;
        }
    }

}
