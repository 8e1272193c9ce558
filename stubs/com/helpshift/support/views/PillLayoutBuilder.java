// Stands in for the support SDK's option pill layout (the SDK is not served): one pill per option, laid
// in rows as wide as the given share of the screen; each pill's tag is its option.
package com.helpshift.support.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.conversation.domain.message.input.OptionInput;
import com.helpshift.util.ThemeUtils;

import java.util.List;

public class PillLayoutBuilder {
    private final Context context;
    private final double screenToViewRatio;
    private final int margin;
    private final LinearLayout container;
    private final int layout;
    private final int textId;
    private final int drawable;
    private final int attr;
    private final List<OptionInput.Option> options;
    private final View.OnClickListener listener;

    public PillLayoutBuilder(Context context, double screenToViewRatio, int margin, LinearLayout container, int layout,
                             int textId, int drawable, int attr, List<OptionInput.Option> options, View.OnClickListener listener) {
        this.context = context;
        this.screenToViewRatio = screenToViewRatio;
        this.margin = margin;
        this.container = container;
        this.layout = layout;
        this.textId = textId;
        this.drawable = drawable;
        this.attr = attr;
        this.options = options;
        this.listener = listener;
    }

    public void build() {
        int maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * screenToViewRatio);
        LinearLayout row = null;
        int rowWidth = 0;
        for (OptionInput.Option option : options) {
            View pill = LayoutInflater.from(context).inflate(layout, container, false);
            TextView text = (TextView) pill.findViewById(textId);
            text.setText(option.title);
            text.setTag(option);
            ThemeUtils.applyBackground(context, text, drawable, attr);
            text.setOnClickListener(listener);
            pill.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = pill.getMeasuredWidth() + margin;
            if (row == null || rowWidth + width > maxWidth) {
                row = new LinearLayout(context);
                container.addView(row);
                rowWidth = 0;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, margin, margin);
            row.addView(pill, params);
            rowWidth += width;
        }
    }
}
