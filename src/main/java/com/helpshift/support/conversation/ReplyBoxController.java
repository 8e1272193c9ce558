/*
 * Drives the reply box beneath the conversation list on top of ConversationView. showError
 * switches the input between plain chat mode, a structured field (text, email, number or date) and
 * an option reply. For fields, applyFieldConfig sets the label, hint and input type, and decides
 * whether the skip bubble is shown. While that bubble is visible, a lazily created item decoration
 * adds space under the last list row. The class also shows validation errors, inline in portrait
 * and as a dialog in landscape, and a network error footer with three states.
 */
package com.helpshift.support.conversation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.common.StringUtils;
import com.helpshift.common.time.TimeUtils;
import com.helpshift.conversation.model.ReplyBox;
import com.helpshift.conversation.model.chat.input.FieldItem;
import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.conversation.model.chat.input.ReplyItem;
import com.helpshift.support.controllers.ChatStore;
import com.helpshift.util.AppUtils;
import com.helpshift.util.ThemeUtils;

import java.text.ParseException;
import java.util.Calendar;

public class ReplyBoxController extends ConversationView implements ReplyBox {
    /**
     * These views are looked up once in the constructor from rootView and reused by every method.
     */
    LinearLayout networkErrorFooter;
    TextView skipBubbleText;
    TextView errorReplyText;
    LinearLayout skipBubble;

    /**
     * Created on first use by ensureItemDecoration. It is attached only while the skip bubble is
     * shown.
     */
    RecyclerView.ItemDecoration recyclerItemDecoration;

    ReplyBoxController(Context context, RecyclerView rv, View rootView, final View progressView, ConversationListener engineListener,
                       View jumpContainer, View newMessageIndicator, ChatStore chatStore) {
        super(context, rv, rootView, progressView, engineListener, jumpContainer, newMessageIndicator, chatStore);
        skipBubbleText = (TextView) rootView.findViewById(R.id.skipBubbleTextView);
        skipBubble = (LinearLayout) rootView.findViewById(R.id.skipOuterBubble);
        errorReplyText = (TextView) rootView.findViewById(R.id.errorReplyTextView);
        networkErrorFooter = (LinearLayout) rootView.findViewById(R.id.networkErrorFooter);
    }

    @Override
    public void showError(ReplyItem replyItem) {
        // A null item restores free chat input. A FieldItem configures a typed field, and an
        // OptionInput hides the skip bubble and the keyboard.
        if (replyItem == null) {

            setChatInputMode();

        } else {

            if (replyItem instanceof FieldItem) {

                applyFieldConfig((FieldItem)replyItem);

            } else if (replyItem instanceof OptionInput) {

                onSkipHidden();
                hideKeyboard();

            }

            // Bottom padding is reapplied for any non-null item, after the input layout has
            // changed.
            applyBottomPadding();

        }
    }

    public void showSkipBubble() {
        ThemeUtils.applyColor(rootView.getContext(), skipBubbleText.getBackground(), R.attr.hs__selectableOptionColor);
        ThemeUtils.applyColor(rootView.getContext(), skipBubble.getBackground(), android.R.attr.windowBackground);
        skipBubble.setVisibility(View.VISIBLE);

        // Removing the decoration before adding it keeps it registered at most once when this
        // method runs repeatedly.
        recyclerView.removeItemDecoration(recyclerItemDecoration);
        ensureItemDecoration();
        recyclerView.addItemDecoration(recyclerItemDecoration);

    }

    @Override
    public void hideSkipBubble() {
        skipBubble.setVisibility(View.GONE);

        // The decoration also checks visibility at layout time, but removing it drops the extra
        // bottom space at once.
        recyclerView.removeItemDecoration(recyclerItemDecoration);
    }

    @Override
    public void showValidationError(int fieldType) {
        // Orientation decides between the landscape strings and a dialog, or the portrait strings
        // and the inline error text.
        boolean isLandscape = rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String errorMessage = "";

        Resources resources = context.getResources();

        // Only field types 2, 3 and 4 have messages. Any other type leaves the message empty.
        switch (fieldType) {
            case 2: // email
                errorMessage = isLandscape ? resources.getString(R.string.hs__landscape_email_input_validation_error) : resources.getString(R.string.hs__email_input_validation_error);
                break;
            case 3: // number
                errorMessage = isLandscape ? resources.getString(R.string.hs__landscape_number_input_validation_error) : resources.getString(R.string.hs__number_input_validation_error);
                break;
            case 4: // date
                errorMessage = isLandscape ? resources.getString(R.string.hs__landscape_date_input_validation_error) : resources.getString(R.string.hs__date_input_validation_error);
                break;
        }

        if (isLandscape) {

            AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
            builder.setTitle(resources.getString(R.string.hs__landscape_input_validation_dialog_title));
            builder.setCancelable(true);
            builder.setMessage(errorMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // cancel() dismisses the dialog. The error needs no further action.
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {

            errorReplyText.setText(errorMessage);
            errorReplyText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void hideValidationError() {
        errorReplyText.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkError(int state) {
        networkErrorFooter.setVisibility(View.VISIBLE);
        final TextView errorText = (TextView) networkErrorFooter.findViewById(R.id.networkErrorFooterText);
        final TextView tryAgainText = (TextView) networkErrorFooter.findViewById(R.id.networkErrorFooterTryAgainText);
        final ProgressBar progressBar = (ProgressBar) networkErrorFooter.findViewById(R.id.networkErrorProgressBar);
        final ImageView errorIcon = (ImageView) networkErrorFooter.findViewById(R.id.networkErrorIcon);

        // Each call starts from the error layout, with the icon shown and the spinner hidden,
        // before the state-specific changes.
        errorIcon.setVisibility(View.VISIBLE);
        ThemeUtils.applyColor(context, errorIcon, R.drawable.hs__network_error, R.attr.hs__errorTextColor);
        progressBar.setVisibility(View.GONE);

        final Resources resources = context.getResources();

        // State 1 shows the no-internet text, state 2 the reconnecting text with a spinner, and
        // state 0 the pre-issue error with a tap-to-retry link. Any other value shows the footer
        // with its previous text.
        switch (state) {
            case 1:
                tryAgainText.setVisibility(View.GONE);
                errorText.setText(resources.getString(R.string.hs__no_internet_error));
                break;
            case 2:
                errorText.setText(resources.getString(R.string.hs__network_reconnecting_error));
                tryAgainText.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 0:
                errorText.setText(resources.getString(R.string.hs__network_error_pre_issue_creation));
                tryAgainText.setVisibility(View.VISIBLE);
                tryAgainText.setText(" " + resources.getString(R.string.hs__tap_to_retry));
                // A retry tap switches the footer to the connecting look with a spinner, then
                // notifies the listener through onInputFocused.
                tryAgainText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorText.setText(resources.getString(R.string.hs__connecting));
                        tryAgainText.setVisibility(View.GONE);
                        errorIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        listener.onInputFocused();
                    }
                });
                break;
        }
    }

    @Override
    public void hideNetworkError() {
        networkErrorFooter.setVisibility(View.GONE);
    }

    private void setChatInputMode() {
        // Free chat uses multi-line text with the chat hint. Field input types replace this when a
        // field is configured.
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setHint(R.string.hs__chat_hint);
    }

    @Override
    public void resetForChat() {
        super.resetForChat();

        LinearLayout labelLayout = (LinearLayout) rootView.findViewById(R.id.replyBoxLabelLayout);
        labelLayout.setVisibility(View.GONE);
        messageInput.setFocusableInTouchMode(true);
        messageInput.setOnClickListener(null);
        setChatInputMode();

        hideSkipBubble();
    }

    @Override
    public void onSkipHidden() {
        super.onSkipHidden();
        hideSkipBubble();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // A tap on the skip bubble is forwarded to the listener as onAttachmentHidden.
        skipBubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentHidden();
            }
        });
    }

    private void ensureItemDecoration() {
        if (recyclerItemDecoration == null) {
            recyclerItemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Views without an adapter position get no extra offset.
                    int position = parent.getChildAdapterPosition(view);
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }

                    // Only the last adapter row gets the extra space, and only while the bubble is
                    // visible. For example, 80dp becomes 160px on a display with density 2.0.
                    if (skipBubble.getVisibility() == View.VISIBLE && position == adapter.getItemCount() - 1) {
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, parent.getContext().getResources().getDisplayMetrics());
                        outRect.set(outRect.left, outRect.top, outRect.right, height);
                    }
                }
            };
        }
    }

    DatePickerDialog createDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months are zero-based, like the picker's monthOfYear, so the value
                // passes through unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                // This pattern matches the one parsed when the picker reopens, so a chosen date
                // reopens on that same day.
                String date = TimeUtils.getFormatter("EEEE, MMMM dd, yyyy", AppUtils.getInstance().getLocaleProvider().getLocale()).format(calendar.getTime());
                messageInput.setText(date);
            }

        };

        Calendar calendar = Calendar.getInstance();
        // An empty or unparseable input leaves the picker on today's date.
        try {
            String currentValue = messageInput.getText().toString();
            if (!StringUtils.isEmpty(currentValue)) {
                calendar.setTime(TimeUtils.getFormatter("EEEE, MMMM dd, yyyy", AppUtils.getInstance().getLocaleProvider().getLocale()).parse(currentValue));
            }
        } catch (ParseException e) {}

        return new DatePickerDialog(rootView.getContext(), dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void applyFieldConfig(FieldItem field) {
        // Touch focus and the click handler are reset first, because the previous field may have
        // been a date field that disabled them.
        messageInput.setFocusableInTouchMode(true);
        messageInput.setOnClickListener(null);

        if (!TextUtils.isEmpty(field.label)) {
            LinearLayout labelLayout = (LinearLayout) rootView.findViewById(R.id.replyBoxLabelLayout);
            labelLayout.setVisibility(View.VISIBLE);
            TextView labelView = (TextView) inputContainer.findViewById(R.id.replyFieldLabel);
            labelView.setText(field.label);
        } else {
            rootView.findViewById(R.id.replyBoxLabelLayout).setVisibility(View.GONE);
        }

        // A null or empty hint is shown as no hint.
        String hint = TextUtils.isEmpty(field.hint) ? "" : field.hint;
        messageInput.setHint(hint);

        // This value is the baseline for each case, and the date case overwrites it with 0.
        int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        switch (field.inputType) {
            case 1: // text
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case 2: // email
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case 3: // number
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case 4: // date, picked from a dialog instead of typed
                // An input type of 0 accepts no typed text. With touch focus off, a tap reaches
                // the click listener and opens the picker.
                inputType = 0;

                hideKeyboard();
                messageInput.setFocusableInTouchMode(false);
                messageInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDatePicker().show();
                    }
                });

                break;
            default:
                // For unknown input types, the chat hint set here replaces the field's hint.
                setChatInputMode();
                break;
        }
        messageInput.setInputType(inputType);

        // The bubble is shown only when the field allows skipping and supplies skip text.
        if (!field.skipHidden && !TextUtils.isEmpty(field.skipText)) {
            skipBubbleText.setText(field.skipText);
            showSkipBubble();
        } else {
            hideSkipBubble();
        }

        inputContainer.setVisibility(View.VISIBLE);
    }

}
