/*
 * Abstract base for rendering one chat message into a recycled list row. The constructor reads the
 * bubble font size from Preferences and decides once whether the message is outgoing. bind then
 * stores the row view, context, position and selectable flag, takes the BubbleViewHolder2 from the
 * row's tag and calls render2 for alignment, feedback icons and delivery status. Subclasses
 * implement bindContent and can call setupText, which shows the message, enables long-press word
 * selection that writes the chosen range into the ScrChatConversation host, and reapplies
 * highlights for corrections and the host's current selection. Tapping a feedback icon changes the
 * message's correctness state and resends the conversation.
 */
package com.dordavia.sling.ui;

import com.common.framework.logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.Conversation;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public abstract class ChatBubble {

    protected ChatConversation conversation;
    protected boolean isOutgoing = false;
    protected View bubbleView;
    protected Context context;
    protected int position;
    protected boolean selectable;
    protected float textSize;

    private BubbleViewHolder2 viewHolder;

    public ChatBubble(ChatConversation conversation) {
        // The preference is stored as a string with default "16"; Float.parseFloat throws
        // NumberFormatException if the stored text is not a number.
        textSize = Float.parseFloat(Preferences.getInstance().getString("CHAT_BUBBLE_FONT_SIZE", "16"));
        this.conversation = conversation;
        // Fixed at construction, so a later change of UtterApp.isDefaultUserType does not move an
        // existing bubble to the other side.
        this.isOutgoing = computeIsOutgoing();
    }

    /**
     * The row view's tag must already hold a BubbleViewHolder2; every update method reads views
     * through it, so none of them can run before bind.
     */
    protected void bind(View bubbleView, Context context, int position, boolean selectable) {
        this.bubbleView = bubbleView;
        this.context = context;
        this.position = position;
        this.selectable = selectable;

        viewHolder = (BubbleViewHolder2) bubbleView.getTag();
        render2();
    }

    protected void updateStatusIcon() {
        // Type 5 conversations skip status handling here and all three updates in render2.
        if (conversation.getType() != 5) {
            if (isOutgoing) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                int statusIconResId = -1;
                switch (conversation.getStatus()) {
                    case 1:
                        statusIconResId = R.drawable.message_sent;
                        break;
                    case 3:
                        statusIconResId = R.drawable.message_delivered;
                        break;
                    case 0:
                        statusIconResId = R.drawable.message_sending;
                        break;
                }

                viewHolder.statusIcon.setImageResource(statusIconResId);
            } else {
                // Incoming messages never show a status icon.
                viewHolder.statusIcon.setVisibility(View.GONE);
            }
        }
    }

    public void render2() {
        if (conversation.getType() != 5) {
            updateGravity();
            updateThumbs();
            updateStatusIcon();
        }
    }


    /**
     * Accepts a null view; hiding uses GONE, so the view also gives up its layout space.
     */
    protected void setViewVisible(View view, boolean bVisible) {
        if (view != null) {
            if (bVisible) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.GONE);
        }
    }

    protected void updateThumbs() {
        // Rows are recycled, so both icons and the praise layout are hidden and old listeners are
        // removed before anything is shown; otherwise a previous message's feedback state could
        // linger.
        setViewVisible(viewHolder.thumbsUpIcon, false);
        setViewVisible(viewHolder.thumbsDownIcon, false);
        setViewVisible(viewHolder.praiseLayout, false);
        viewHolder.thumbsUpIcon.setOnClickListener(null);
        viewHolder.thumbsDownIcon.setOnClickListener(null);
        // Feedback is offered only to non-default users, for chatFrom 2 messages in selectable
        // bubbles; any other bubble keeps the icons hidden and without listeners.
        if (!UtterApp.isDefaultUserType
                && conversation.getChatFrom() == 2
                && selectable) {
            viewHolder.thumbsSection.setVisibility(View.VISIBLE);

            // Status 3 or 5 offers both choices, 1 shows a smiley with the down icon, 2 shows only
            // the up icon with the correct mark and 4 only the down icon with the wrong mark; any
            // other value leaves both hidden.
            switch (conversation.getCorrectIncorrectStatus()) {
                case 3:
                case 5: {
                    setViewVisible(viewHolder.thumbsUpIcon, true);
                    setViewVisible(viewHolder.thumbsDownIcon, true);
                    viewHolder.thumbsUpIcon.setImageResource(R.drawable.thumbs_up_selector);
                    viewHolder.thumbsDownIcon.setImageResource(R.drawable.thumbs_down_selector);
                    break;
                }
                case 1: {
                    setViewVisible(viewHolder.thumbsUpIcon, true);
                    setViewVisible(viewHolder.thumbsDownIcon, true);
                    viewHolder.thumbsUpIcon.setImageResource(R.drawable.btn_smiley_selector);
                    viewHolder.thumbsDownIcon.setImageResource(R.drawable.thumbs_down_selector);
                    break;
                }
                case 2: {
                    setViewVisible(viewHolder.thumbsUpIcon, true);
                    viewHolder.thumbsUpIcon.setImageResource(R.drawable.chat_correct);
                    break;
                }
                case 4: {
                    setViewVisible(viewHolder.thumbsDownIcon, true);
                    viewHolder.thumbsDownIcon.setImageResource(R.drawable.chat_wrong);
                    break;
                }
            }

            // One listener serves both icons and tells them apart by view id; a GONE icon cannot
            // be clicked, so only the choices shown above can be tapped.
            ThumbsFeedbackListener listener = new ThumbsFeedbackListener();
            viewHolder.thumbsUpIcon.setOnClickListener(listener);
            viewHolder.thumbsDownIcon.setOnClickListener(listener);

        }
    }

    /**
     * Each tap moves the correctness state, sets status 0, refills the sender and recipient ids
     * from the conversation's stored session, resends it through ChatActionFactory and dispatches
     * a ChatEventDispatcher event.
     */
    class ThumbsFeedbackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivThumbsUp: {
                    upgradeCorrectness();

                    conversation.setStatus(0);

                    Session session = SessionStore.getInstance().getSession(conversation.getSessionId());
                    conversation.setFromId(ChatActionFactory.getFromId(session));
                    conversation.setToId(ChatActionFactory.getToId(session));

                    ChatActionFactory mobileHomeAPI = ChatActionFactory.getInstance();
                    mobileHomeAPI.sendConversation(conversation, false);

                    ChatEventDispatcher.dispatchEvent(1, 1, null);
                    break;
                }
                case R.id.ivThumbsDown: {
                    downgradeCorrectness();
                    conversation.setStatus(0);

                    Session session = SessionStore.getInstance().getSession(conversation.getSessionId());
                    conversation.setFromId(ChatActionFactory.getFromId(session));
                    conversation.setToId(ChatActionFactory.getToId(session));

                    ChatActionFactory.getInstance().sendConversation(conversation, false);

                    ChatEventDispatcher.dispatchEvent(1, 1, null);
                    break;
                }
            }
        }

        /**
         * Moves 1 to 4, 2 to 5, and 3 or 5 to 1; 4 and any other value stay unchanged. Example:
         * from 3, tapping up gives 1, which renders as the smiley plus the down icon; a later tap
         * down gives 5, which shows both plain choices again.
         */
        private void upgradeCorrectness() {
            int nNewCorrectness = -1;
            switch (conversation.getCorrectIncorrectStatus()) {
                case 1: {
                    nNewCorrectness = 4;
                    break;
                }
                case 2: {
                    nNewCorrectness = 5;
                    break;
                }
                case 3:
                case 5: {
                    nNewCorrectness = 1;
                    break;
                }
            }
            if (nNewCorrectness != -1)
                conversation.setCorrectIncorrectStatus(nNewCorrectness);
        }

        /**
         * Moves 1 to 5, 3 or 5 to 2, and 4 to 1; 2 and any other value stay unchanged. Example: at
         * 4 only the down icon is visible, and tapping it gives 1.
         */
        private void downgradeCorrectness() {
            int nNewCorrectness = -1;

            switch (conversation.getCorrectIncorrectStatus()) {
                case 1:
                    nNewCorrectness = 5;
                    break;
                case 3:
                case 5: {
                    nNewCorrectness = 2;
                    break;
                }
                case 4: {
                    nNewCorrectness = 1;
                    break;
                }
            }
            if (nNewCorrectness != -1)
                conversation.setCorrectIncorrectStatus(nNewCorrectness);
        }
    }

    private boolean computeIsOutgoing() {
        // Which chatFrom value counts as outgoing depends on the user type: 1 for a non-default
        // user, 2 for a default user. So chatFrom 2 is incoming for a non-default user, which is
        // the case where updateThumbs offers feedback.
        boolean out = ((!UtterApp.isDefaultUserType && conversation.getChatFrom() == 1) || ((UtterApp.isDefaultUserType && conversation.getChatFrom() == 2)));
        return out;
    }

    private void updateGravity() {
        if (isOutgoing) {
            // Outgoing bubbles align right, incoming ones left.
            viewHolder.conversationLayout.setGravity(Gravity.RIGHT);
        } else {
            viewHolder.conversationLayout.setGravity(Gravity.LEFT);
        }
    }

    protected void setupText(TextView textView) {
        String text = conversation.getText();
        // Null or empty text hides the view instead of showing an empty bubble.
        if (!StringUtils.isNullOrEmpty(text)) {
            setViewVisible(textView, true);
            textView.setText(text);


            // Only incoming messages in selectable bubbles allow text selection; the flag is reset
            // otherwise because the TextView may come from a recycled row.
            if (!isOutgoing && selectable) {
                textView.setTextIsSelectable(true);
                setupSelection(textView);
            } else {
                textView.setTextIsSelectable(false);
            }
            // Runs after setText so the correction spans apply to the text just set.
            highlightCorrections(textView);
        } else {
            setViewVisible(textView, false);
        }
    }

    private void setupSelection(final TextView textView) {
        // On API 23 and later the callback starts the action mode with an emptied menu, so text
        // can be selected but no copy or other actions appear; on older versions, returning false
        // from onCreateActionMode stops the action mode from starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.log(3, "Bubble", "API LEVEL >= 23");
            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    menu.clear();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    menu.clear();
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });
        } else {
            Logger.log(3, "Bubble", "API LEVEL <= 23");

            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });


        }

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For non-default users, feedback in progress blocks selection: the toast shows,
                // and returning true consumes the long press so no selection starts.
                if (!UtterApp.isDefaultUserType && ((ScrChatConversation) context).isFeedbackInProgress()) {
                    UiUtils.showToast(UtterApp.appContext.getString(R.string.msg_no_correction_during_feedback), 0);
                    return true;
                } else {

                    final TextView pressedText = ((TextView) v);
                    // read the selection shortly after the long press has set it
                    Handler handler= new Handler();
                    // Waits 10 ms so that the TextView's own long-press handling, which runs
                    // because this listener returns false, has set the selection first.
                    handler.postDelayed(new Runnable() {
                        public void run() {


                            int startIndex = pressedText.getSelectionStart();
                            int endIndex = pressedText.getSelectionEnd();
                            Logger.log(3, "Bubble", "onLongClick : startIndex : " + startIndex
                                    + " | endIndex : " + endIndex);
                            // An empty selection, where end equals start, does nothing.
                            if ((endIndex - startIndex) > 0) {
                                String word = pressedText.getText()
                                        .toString()
                                        .substring(startIndex, endIndex);
                                Logger.log(3, "Bubble", "onLongClick : Word : " + word);
                                int index = word.indexOf(" ");
                                // Cuts the selection at its first space so only one word is kept.
                                // Example: start 0 and end 11 over "hello world" give index 5, so
                                // end becomes 11 - (11 - 5) = 5 and the word is "hello". A
                                // selection that starts with a space shrinks to empty and is
                                // skipped below.
                                if (index != -1) {
                                    endIndex = endIndex - (word.length() - index);
                                    word = pressedText.getText()
                                            .toString()
                                            .substring(startIndex, endIndex);
                                }

                                if (!StringUtils.isNullOrEmpty(word)) {
                                    ScrChatConversation activity = (ScrChatConversation) context;
                                    TextHighlighter textHighlighter = new TextHighlighter((ScrChatConversation) context);
                                    textHighlighter.highlight(pressedText, startIndex, endIndex);
                                    // The host keeps the range, the whole bubble text rather than
                                    // the word, the conversation and the row position, and
                                    // refreshSelection is called only after all of them are set.
                                    activity.selectionStart = startIndex;
                                    activity.selectionEnd = endIndex;
                                    activity.selectedText = pressedText.getText()
                                            .toString();
                                    activity.selectedConversation = conversation;
                                    activity.selectedPosition = position;
                                    activity.refreshSelection();
                                    // Non-default users get the word's translation shown and the
                                    // highlight applied again after the refresh; default users get
                                    // a prepared translation, the lowercased word saved through
                                    // ChatController and a permanent background highlight.
                                    if (!UtterApp.isDefaultUserType) {
                                        activity.showWordTranslation(true, word);
                                        textHighlighter.highlight(pressedText, startIndex, endIndex);
                                    } else {
                                        activity.prepareTranslation();
                                        ChatController.getInstance()
                                                .saveValue(word.toLowerCase());
                                        textHighlighter.highlightPermanent(pressedText, startIndex, endIndex, context.getResources()
                                                .getColor(R.color.chat_translation_word_permanent_bg));
                                    }
                                }
                            }
                        }
                    }, 10);

                    // Returning false lets the TextView run its normal long-press selection, which
                    // the delayed runnable then reads.
                    return false;
                }
            }
        });

        ScrChatConversation scrChatConversation = ((ScrChatConversation) context);
        // setText in setupText replaces the text and drops earlier spans, so when this bubble sits
        // at the host's selected position the stored range is highlighted again, in the same style
        // the long press uses for this user type.
        if (position == scrChatConversation.selectedPosition) {
            TextHighlighter textHighlighter = new TextHighlighter((ScrChatConversation) context);
            if (UtterApp.isDefaultUserType) {
                textHighlighter.highlightPermanent(textView, scrChatConversation.selectionStart, scrChatConversation.selectionEnd, context.getResources()
                        .getColor(R.color.chat_translation_word_permanent_bg));
            } else {
                textHighlighter.highlight(textView, scrChatConversation.selectionStart, scrChatConversation.selectionEnd);
            }
        }
    }

    /**
     * Highlights the corrected portions of the conversation,
     * if the conversation has been corrected.
     */
    private void highlightCorrections(TextView tvText) {
        // Only a conversation whose updated version has a sentence with at least one word is
        // highlighted.
        Conversation correctedChat = conversation.getUpdatedConversation();
        if (correctedChat != null) {
            Conversation.Sentence sentence = correctedChat.getSentence();
            if (sentence != null && sentence.getWords() != null && !sentence.getWords().isEmpty()) {
                TextHighlighter highlighter = new TextHighlighter((Activity) context);

                ArrayList<SelectedTextIndices> incorrectArray = new ArrayList<>();
                ArrayList<SelectedTextIndices> correctedArray = new ArrayList<>();
                // The two lists stay parallel: entry i of each comes from word i's correction.
                for (Conversation.Word crctWord : sentence.getWords()) {
                    incorrectArray.add(crctWord.getCorrection()
                            .getInCorrect());
                    correctedArray.add(crctWord.getCorrection()
                            .getCorrect());
                }

                ArrayList<SelectedTextIndices> translationTexts = new ArrayList<>();
                for (Conversation.Translation translation : sentence.getTranslation()) {
                    translationTexts.add(translation.getSelectedTextIndices());
                }
                highlighter.highlightCorrections(tvText, incorrectArray, correctedArray, translationTexts, context.getResources()
                        .getColor(R.color.dark_green));
            }
        }
    }

    /**
     * Subclasses fill in their own message content here; bind does not call it.
     */
    protected abstract void bindContent();
}
