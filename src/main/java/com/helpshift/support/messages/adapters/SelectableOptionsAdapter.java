/*
 * Renders a set of tappable option pills the user answers with, plus an optional skip pill.
 * createViewHolder inflates a holder that is never recycled. bindViewHolder clears and rebuilds
 * the pills through PillLayoutBuilder and wires them, and the skip text, to an
 * OptionClickListener. A tap slides and fades the whole message view out and hides it, and only
 * then reports the chosen option and the skip flag to the adapter's ChatItemListener.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.common.StringUtils;
import com.helpshift.animation.SlideAnimation;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.SelectableOptionMessage;
import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.support.views.PillLayoutBuilder;

public class SelectableOptionsAdapter extends MessageAdapter {

    SelectableOptionsAdapter(Context context) {
        super(context);
    }

    public OptionsMessageHolder inflateHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.hs__msg_user_selectable_options_container, parent, false);
        OptionsMessageHolder holder = new OptionsMessageHolder(view);
        // The holder is never handed back for reuse. A tap leaves messageView GONE and faded, and
        // bindOptions never restores its visibility, so a recycled holder would show an empty row
        // for the next item.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void bindOptions(OptionsMessageHolder holder, SelectableOptionMessage option) {
        // Clears pills from an earlier bind so that building again does not append duplicates.
        holder.optionsContainer.removeAllViews();

        // An empty header hides the header row entirely rather than leaving a blank line.
        if (!StringUtils.isEmpty(option.input.header)) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(option.input.header);
        } else {
            holder.headerText.setVisibility(View.GONE);
        }

        // One listener with isSkip false is shared by all option pills; on a tap it reads the
        // chosen option from the tapped view's tag.
        OptionClickListener optClickListener = new OptionClickListener(holder, listener, option, false);
        // screen to conversation view width ratio
        double screenToViewRatio = DeviceUtils.isTablet(context) ?
                0.6000000000000001 : 0.8;
        int margin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_medium);

        PillLayoutBuilder builder = new PillLayoutBuilder(
                context, screenToViewRatio, margin,
                holder.optionsContainer, R.layout.hs__msg_user_selectable_option,
                R.id.selectable_option_text,
                R.drawable.hs__pill,
                R.attr.hs__selectableOptionColor,
                option.input.options, optClickListener);
        builder.build();

        // Set skip option
        if (option.input.required || StringUtils.isEmpty(option.input.skipLabel)) {
            holder.skipText.setVisibility(View.GONE);
        } else {
            // Padding is read before applyStyle and written back after it, because setting a
            // background drawable can replace the view's padding with the drawable's own.
            int left= holder.skipText.getPaddingLeft();
            int top = holder.skipText.getPaddingTop();
            int right = holder.skipText.getPaddingRight();
            int bottom = holder.skipText.getPaddingBottom();
            applyStyle(holder.skipText, R.drawable.hs__pill_small, R.attr.hs__selectableOptionColor);
            holder.skipText.setPadding(left, top, right, bottom);

            holder.skipText.setText(option.input.skipLabel);
            holder.skipText.setVisibility(View.VISIBLE);
            // The skip pill gets its own listener with isSkip true, so the callback can tell a
            // skip from an answer.
            holder.skipText.setOnClickListener(new OptionClickListener(holder, listener, option, true));
        }
    }

    protected final class OptionsMessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout messageView;
        final LinearLayout optionsContainer;
        final TextView headerText;
        final TextView skipText;

        OptionsMessageHolder(View view) {
            super(view);
            messageView = (LinearLayout) view.findViewById(R.id.options_message_view);
            optionsContainer = (LinearLayout) view.findViewById(R.id.selectable_options_container);
            headerText = (TextView) view.findViewById(R.id.options_header);
            skipText = (TextView) view.findViewById(R.id.selectable_option_skip);
        }
    }

    /**
     * Captures the holder, callback, message and skip flag at bind time, so the click handler
     * needs no lookup of the row it belongs to.
     */
    private final class OptionClickListener implements View.OnClickListener {
        final OptionsMessageHolder holder;
        final ChatItemListener listener;
        final SelectableOptionMessage option;
        final boolean isSkip;

        OptionClickListener(OptionsMessageHolder holder, ChatItemListener listener, SelectableOptionMessage option, boolean isSkipOption) {
            this.holder = holder;
            this.listener = listener;
            this.option = option;
            this.isSkip = isSkipOption;
        }

        public void onClick(View view) {
            // Slide and fade out the options
            final TextView textView = (TextView) view;
            final SlideAnimation slideAnimation = new SlideAnimation(holder.messageView);
            slideAnimation.setDuration(250);
            slideAnimation.setFillAfter(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setFillAfter(true);
            // The set shares one interpolator across both 250 ms animations. fillAfter keeps the
            // view transparent and slid out at the end instead of snapping back before it is
            // hidden.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(slideAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                // Selection is reported only after the animation finishes, so the row is already
                // gone when the callback runs. A null listener still hides the row but reports
                // nothing.
                @Override public void onAnimationEnd(Animation animation) {
                    holder.messageView.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onOptionSelected(option, (OptionInput.Option)textView.getTag(), isSkip);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });

            // Hide view
            holder.messageView.startAnimation(animationSet);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem item) {
        bindOptions((OptionsMessageHolder) holder, (SelectableOptionMessage) item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }
}
