/*
 * Base class for one chat message row: binds a conversation's text, correction, time and side
 * alignment onto a recycled row, and the subclasses then add their own background and content. The
 * list calls render, which stores the context, holder and position and then runs populateViews.
 * Later steps read these fields, so render must run before any of them. Taps on the thumbs icons
 * are handled by the inner listener, which moves the conversation's correct/incorrect status to a
 * new value and dispatches an update event.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ItemActionListener;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Bubble {
    private static final String TAG=Bubble.class.getSimpleName();
    protected Context context;
    public LiveChatConversation conversation;
    private BubbleViewHolder holder;
    public int positionInList;
    /**
     * Read from preferences once, when the object is built, with "16" as the default. A saved
     * value that is not a number makes Float.parseFloat throw while the bubble is being
     * constructed.
     */
    protected float mTextSize= Float.parseFloat(Preferences.getInstance().getString("CHAT_BUBBLE_FONT_SIZE", "16"));
    protected boolean isActiveChat;
    public ItemActionListener fragmentListener;

    public Bubble(LiveChatConversation conversation) {
        this.conversation=conversation;
    }

    public Bubble(LiveChatConversation conversation, ItemActionListener fragmentListener) {
        this.conversation=conversation;
        this.fragmentListener=fragmentListener;
    }

    /**
     * Stores the state before populateViews runs, because every populate step reads holder and
     * context. The position is also written back to the conversation.
     */
    public void render(Context context, BubbleViewHolder holder, int position, boolean isActiveChat) {
        this.context=context;
        this.positionInList=position;
        conversation.setPos(positionInList);
        this.holder=holder;
        this.isActiveChat=isActiveChat;
        populateViews();
    }

    public void populateViews() {
        // Type 6 skips all four steps, so a row of that type gets no text, time, alignment or
        // status from this method.
        if (conversation.getType() != 6) {
            setText();
            setTime();
            alignBubble();
            setOutgoingMessageStatus();
        }
    }

    /*
        setText method is overriden in ImageBubble. Any change done here must be checked for ImageBubble.
     */
    protected void setText() {
        // Empty or null text hides the whole text container and skips correction handling. The
        // corrected-text views then keep whatever visibility they had before.
        if (!StringUtils.isNullOrEmpty(conversation.getText())) {
            toggleVisibility(holder.rlTextContainer, true);
            holder.tvText.setText(conversation.getText());
            handleSuggestionAndCorrection();
        }
        else
            toggleVisibility(holder.rlTextContainer, false);
    }

    private void handleSuggestionAndCorrection() {
        // Layouts that lack the separator or the corrected-text container skip this block
        // entirely.
        if (!isCorrectionNotSupported()) {
            boolean hasCorrectedText = StringUtils.isNotBlank(conversation.getCorrectedText());
            // The params object is fetched now and changed inside the posted task. The task then
            // sets it back onto the view, which makes the new width take effect.
            final RelativeLayout.LayoutParams correctedTextSeparatorLayoutParams=(RelativeLayout.LayoutParams) holder.vCorrectedTextSeparator.getLayoutParams();
            if (hasCorrectedText) {
                holder.llCorrectedTextBubble.setVisibility(View.VISIBLE);
                holder.vCorrectedTextSeparator.setVisibility(View.VISIBLE);
                String correctedText=conversation.getCorrectedText();
                holder.tvCorrectedText.setText(correctedText);
                // Posted so that it runs after the row has been measured. Before that,
                // getMeasuredWidth can still hold zero or a stale width from an earlier bind.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The separator spans the wider of the two texts. For example, if the
                        // original text measures 120 px and the correction 90 px, the separator
                        // gets 120 px.
                        if (holder.tvText.getMeasuredWidth()>holder.tvCorrectedText.getMeasuredWidth()) {
                            correctedTextSeparatorLayoutParams.width=holder.tvText.getMeasuredWidth();
                        } else {
                            correctedTextSeparatorLayoutParams.width=holder.tvCorrectedText.getMeasuredWidth();
                        }
                        holder.vCorrectedTextSeparator.setLayoutParams(correctedTextSeparatorLayoutParams);
                        holder.itemView.requestLayout();
                    }
                });
            } else {
                holder.llCorrectedTextBubble.setVisibility(View.GONE);
                holder.vCorrectedTextSeparator.setVisibility(View.GONE);
            }
        }
    }

    private void setCorrectionForegroundColors(boolean hasCorrectedText) {
        TextHighlighter textHighlighter=new TextHighlighter((Activity) context);
        if (hasCorrectedText) {
            holder.tvText.setTextColor(context.getResources().getColor(R.color.incorrect_text));
            holder.tvCorrectedText.setTextColor(context.getResources().getColor(R.color.correct_text));
            LiveChatController cmController=LiveChatController.getInstance();
            ArrayList<String> commonWords=cmController.getCommonWords(holder.tvText.getText().toString(), holder.tvCorrectedText.getText().toString());
            Pattern p;
            Matcher m;
            ArrayList<SelectedTextIndices> m1IndicesList=new ArrayList<SelectedTextIndices>();
            ArrayList<SelectedTextIndices> m2IndicesList=new ArrayList<SelectedTextIndices>();
            for (String word: commonWords) {
                p = Pattern.compile("\\b" + Pattern.quote(word) + "\\b");
                m = p.matcher(holder.tvText.getText().toString());
                while (m.find()) {
                    m1IndicesList.add(new SelectedTextIndices(m.start(), m.end()));
                }
                m = p.matcher(holder.tvCorrectedText.getText().toString());
                while (m.find()) {
                    m2IndicesList.add(new SelectedTextIndices(m.start(), m.end()));
                }
            }
            textHighlighter.highlight(holder.tvText, m1IndicesList, R.color.black);
            textHighlighter.highlight(holder.tvCorrectedText, m2IndicesList, R.color.black);
        } else {
            textHighlighter.highlightRange(holder.tvText, 0, conversation.getText().length(), R.color.black);
        }
    }

    protected void setOutgoingMessageStatus() {
    }

    abstract protected void setBackground();

    /**
     * Does nothing on a null view, so optional views that a layout lacks need no checks. GONE is
     * used instead of INVISIBLE, so a hidden view takes no space.
     */
    protected void toggleVisibility(View v, boolean show) {
        if (v != null) {
            if (show)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    void setTime() {
        // A timestamp of zero or less hides the time view instead of formatting it.
        if (conversation.getCreationTS() > 0) {
            toggleVisibility(holder.tvTime, true);
            holder.tvTime.setText(LiveChatController.getInstance().formatTimestamp(context, conversation.getCreationTS()));
        } else
            toggleVisibility(holder.tvTime, false);
    }

    class BubbleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivThumbsUp:
                    onPositiveVote();
                    // Whether or not the vote changed the correct/incorrect status, the message
                    // status is set to 1 and the same event is dispatched.
                    conversation.setStatus(1);
                    ChatEventDispatcher.dispatchEvent(1, 1, null);
                    break;
                case R.id.ivThumbsDown:
                    onNegativeVote();
                    conversation.setStatus(1);
                    ChatEventDispatcher.dispatchEvent(1, 1, null);
                    break;
            }
        }

        private void onNegativeVote() {
            int newStatus=-1;
            // Maps 1 to 5, 3 or 5 to 2, and 4 to 1. Any other value, such as 2, is left unchanged.
            switch (conversation.getCorrectIncorrectStatus()) {
                case 1:
                    newStatus=5;
                    break;
                case 3:
                case 5:
                    newStatus=2;
                    break;
                case 4:
                    newStatus=1;
                    break;
            }
            if (newStatus != -1)
                conversation.setCorrectIncorrectStatus(newStatus);

        }


        private void onPositiveVote() {
            int newStatus=-1;
            // Maps 1 to 4, 2 to 5, and 3 or 5 to 1. Any other value, such as 4, is left unchanged.
            switch (conversation.getCorrectIncorrectStatus()) {
                case 1:
                    newStatus=4;
                    break;
                case 2:
                    newStatus=5;
                    break;
                case 3:
                case 5:
                    newStatus=1;
                    break;
            }
            if (newStatus != -1)
                conversation.setCorrectIncorrectStatus(newStatus);
        }

    }

    public boolean isMine() {
        return conversation.isMine();
    }

    private void alignBubble() {
        RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) holder.tvTime.getLayoutParams();
        // Both rules are cleared first because the holder may be reused for a message from the
        // other side. Without this, the old alignment rule would remain next to the new one.
        p.removeRule(RelativeLayout.ALIGN_RIGHT);
        p.removeRule(RelativeLayout.ALIGN_LEFT);
        // The time view is aligned under the same edge of the bubble as the side the row is pushed
        // to.
        if (isMine()) {
            holder.llConversation.setGravity(Gravity.RIGHT);
            p.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rlBubble);
        } else {
            holder.llConversation.setGravity(Gravity.LEFT);
            p.addRule(RelativeLayout.ALIGN_LEFT, R.id.rlBubble);
        }
        holder.tvTime.setLayoutParams(p);
    }

    public boolean isCorrectionNotSupported() {
        // True when the inflated layout has no corrected-text views, because findViewById returned
        // null for either one.
        return holder.vCorrectedTextSeparator==null || holder.llCorrectedTextBubble==null;
    }
}
