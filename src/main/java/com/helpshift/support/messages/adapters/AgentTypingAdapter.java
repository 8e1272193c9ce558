/*
 * Creates the row shown while an agent is typing. There is no data to bind, so it only inflates
 * the layout, tints the container background and wraps the view in a holder.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.utter.mm.R;
import com.helpshift.support.util.DeviceUtils;

public class AgentTypingAdapter {

    private Context context;

    AgentTypingAdapter(Context context) {
        this.context = context;
    }

    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hs__msg_agent_typing, parent, false);
        Drawable background = view.findViewById(R.id.agent_typing_container).getBackground();
        DeviceUtils.applyBackgroundColor(context, background);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to wrap
        // the view.
        return new RecyclerView.ViewHolder(view) { };
    }
}
