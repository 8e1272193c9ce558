/*
 * Shows a collapsed reply button that, when tapped, opens a single-line text field with a send
 * icon and a try-count label, and hands the trimmed reply to the host activity. The host must be
 * both a ScrBotChatConversation, whose updateView is called after most visibility changes, and a
 * ResponseListener, which receives the text. The host calls showInitialState to collapse the field
 * again, clearInput to empty it and setTryCount to change the label. The send icon and try-count
 * label are shown only while the field holds non-blank text.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.utter.mm.R;

public class BotTextInputFragment extends Fragment implements View.OnClickListener {

    ImageView sendView;
    Button responseButton;
    EditText inputView;
    LinearLayout sendLayout;
    TextView tryCountView;
    View dividerView;
    Activity hostActivity;

    /**
     * Returns "" only when the inserted text is exactly one newline, so pressing Enter adds
     * nothing. Returning null accepts the text unchanged, so pasted text with newlines among other
     * characters still passes.
     */
    private InputFilter newlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            if (source != null && source.toString().equalsIgnoreCase("\n")) {
                return "";
            } else
                return null;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only this overload stores the host; the casts in onClick, showKeyboard and hideKeyboard
        // depend on it being set before any click.
        this.hostActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_bottom_bot_text, container, false);
        sendView = (ImageView) view.findViewById(R.id.ivSend);
        inputView = (EditText) view.findViewById(R.id.etResponseMessage);
        responseButton = (Button) view.findViewById(R.id.btInputResponse);
        sendLayout = (LinearLayout) view.findViewById(R.id.rlMsgSend);
        tryCountView = (TextView) view.findViewById(R.id.try_count);

        responseButton.setOnClickListener(this);
        sendView.setOnClickListener(this);
        inputView.setFilters(new InputFilter[]{newlineFilter});
        // INVISIBLE rather than GONE keeps the icon's space in the row, so the field does not
        // resize when the icon appears.
        sendView.setVisibility(View.INVISIBLE);
        tryCountView.setVisibility(View.GONE);
        dividerView = view.findViewById(R.id.divider);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty: "  " hides the send icon and label, while
                // " a" shows both.
                if (s.toString().trim().length() > 0) {
                    tryCountView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.VISIBLE);
                } else {
                    tryCountView.setVisibility(View.GONE);
                    sendView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Both branches fall through to the updateView call after the switch, so the host
        // refreshes immediately and again later for the reply button.
        switch (view.getId()) {
            case R.id.btInputResponse:
                responseButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                showKeyboard();
                // A Handler made here posts to the UI thread's looper, so both delayed tasks run
                // on the UI thread: the host refresh at 300 ms, then focus on the field at 400 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrBotChatConversation)hostActivity).updateView();
                    }
                }, 300);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputView.requestFocus();;

                    }
                }, 400);
                break;
            case R.id.ivSend:
                // The field is not emptied here; clearInput does that when the host calls it.
                String trimmedResponse = inputView.getText().toString().trim();
                ((ResponseListener)hostActivity).onResponse(trimmedResponse);
                break;
        }
        ((ScrBotChatConversation)hostActivity).updateView();
    }

    /**
     * Returns to the collapsed state: keyboard hidden, reply button shown, input row and divider
     * gone, and the label reset to a count of 3.
     */
    public void showInitialState() {
        hideKeyboard(responseButton);
        responseButton.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        setTryCount("3");
    }

    /**
     * count must parse as an int, or Integer.parseInt throws NumberFormatException. Values above 1
     * use the plural string, e.g. "3"; "1" and "0" both use the singular one.
     */
    public void setTryCount(String count) {
        if (Integer.parseInt(count) > 1) {
            tryCountView.setText(String.format(getString(R.string.lbl_bot_input_default_try_count_plural), count));
        } else {
            tryCountView.setText(String.format(getString(R.string.lbl_bot_input_default_try_count_singular), count));
        }
    }

    public void showKeyboard() {
        ((ScrBotChatConversation)hostActivity).updateView();
        InputMethodManager inputManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so calling it while the keyboard is
        // already up hides it.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard(View v) {
        ((ScrBotChatConversation)hostActivity).updateView();
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view selects the window whose keyboard is hidden, so v
        // must be attached.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void clearInput() {
        inputView.setText("");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity; onResponse gets the trimmed reply text when the send icon
     * is tapped.
     */
    public interface ResponseListener {
        void onResponse(String response);
    }
}
