package com.dordavia.sling.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

/**
 * ViewHolder for a screen having tutor related message
 * 
 */
class TutorMessageViewHolder extends RecyclerView.ViewHolder {
	// body views
	TextView tutorMessageText;

	/**
	 * This TextView is the app's own subclass, so the layout must declare that type or the cast
	 * fails.
	 */
	public TutorMessageViewHolder(View view) {
		super(view);

		tutorMessageText = (TextView) view.findViewById(R.id.tvTutorMessage);
	}
}
