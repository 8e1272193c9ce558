/*
 * Base for the per-type chat row adapters: each subclass inflates its own ViewHolder in
 * createViewHolder and fills it from one ConversationItem subtype in bindViewHolder. The base
 * keeps the Context and a ChatItemListener shared by its subclass's holders, and offers helpers
 * used while binding: link detection that reports clicks to the listener, HTML-to-plain-text
 * conversion, visibility toggling, themed bubble backgrounds, accessibility text and a dimmed date
 * style.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.common.StringUtils;
import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.util.LinkifyUtils;
import com.helpshift.util.ThemeUtils;
import com.helpshift.util.UrlPatterns;

/**
 * VH is the holder type a subclass creates and M the item type it binds; AdapterRegistry stores
 * raw MessageAdapter values, so binding an item of the wrong type fails with ClassCastException at
 * run time.
 */
public abstract class MessageAdapter<VH extends RecyclerView.ViewHolder, M extends ConversationItem> {

    protected Context context;
    /**
     * Null until setListener is called; each use of it in these adapters checks for null first, so
     * clicks are ignored while it is unset.
     */
    protected ChatItemListener listener;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public abstract VH createViewHolder(ViewGroup parent);
    public abstract void bindViewHolder(VH vh, M m);

    public void setListener(ChatItemListener listener) {
        this.listener = listener;
    }

    /**
     * Runs two passes over the same TextView: the Linkify.ALL pattern set, then the URL pattern
     * from UrlPatterns, both sending clicks to the same callback. The text must already be set on
     * the view.
     */
    protected void linkifyText(TextView textView, LinkifyUtils.LinkClickListener linkClickListener) {
        LinkifyUtils.addLinks(textView, Linkify.ALL, linkClickListener);
        LinkifyUtils.addPatternLinks(textView, UrlPatterns.getUrlPattern(), null, null, null, linkClickListener);
    }

    /**
     * Convenience overload: a link click becomes listener.onMessageTextAction(url, message), and
     * is ignored while no listener is set.
     */
    protected void linkifyText(final ConversationItem message, TextView textView) {
        linkifyText(textView, new LinkifyUtils.LinkClickListener() {
            @Override
            public void onLinkClicked(String url) {
                if (listener != null) {
                    listener.onMessageTextAction(url, message);
                }
            }
        });
    }

    /**
     * Newlines become <br/> first because Html.fromHtml treats raw newlines as plain whitespace;
     * toString then drops the spans, keeping the text but not its styling. Example: "a\nb" becomes
     * "a<br/>b" and comes back with a and b on separate lines. A null text throws
     * NullPointerException.
     */
    protected String formatHtml(String text) {
        return Html.fromHtml(text.replace("\n", "<br/>")).toString();
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
     */
    protected void setVisible(View view, boolean show) {
        if(show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected void applyStyle(View view, int drawableResId, int attrColor) {
        ThemeUtils.applyBackground(context, view, drawableResId, attrColor);
    }

    /**
     * Picks the voice-over template by author: when StringUtils.isEmpty reports the author name as
     * empty only the text is formatted in, otherwise both the name and the text are.
     */
    protected String buildVoiceOverText(ConversationItem message) {
        String adminName = message.getAuthorName();
        String text = message.getVoiceOverText();
        return StringUtils.isEmpty(adminName) ? context.getString(R.string.hs__agent_message_voice_over, text) :
                context.getString(R.string.hs__agent_message_with_name_voice_over, adminName, text);
    }

    /**
     * For a dimmed item the date is italicised on top of its current typeface and its alpha is set
     * to 0.55; for any other item the view is not touched.
     */
    void applyDimmedStyle(ConversationItem message, TextView dateTextView) {
        boolean isDimmed = message.isDimmed;
        if(isDimmed) {
            dateTextView.setTypeface(dateTextView.getTypeface(), Typeface.ITALIC);
            dateTextView.setAlpha(0.55f);
        }
    }

    /**
     * Callbacks the adapters fire on user actions; onRetryUnsentClick takes the holder's adapter
     * position rather than an item.
     */
    public interface ChatItemListener {
        void onMessageMenuClick(ConversationItem itemPosition, String txt, String type);
        void onScreenshotRequestClick(ScreenshotRequestMessage adminScreenshotMessage);
        void onAdminAttachmentClick(AdminAttachmentMessage adminAttachmentMessage);
        void onImageClick(AdminImageMessage adminImageMessage);
        void onMessageTextAction(String txt, ConversationItem adminMessage);
        void onOptionSelected(SelectableOptionMessage selectableOptionMessage, OptionInput.Option optionClickListener, boolean fromFallback);
        void onReviewRequestClick(ReviewRequestMessage reviewRequestMessage);
        void onContextMenuAction(ContextMenu contextMenu, String txt);
        void onRetryUnsentClick(int pos);
    }

}
