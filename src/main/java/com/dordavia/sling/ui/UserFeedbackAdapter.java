/*
 * Feeds a RecyclerView a flat list that mixes category title rows and per-topic report rows.
 * getItemViewType maps each item's isCategory flag to view type 0 (title) or 1 (report).
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the item to
 * UserReportFeedbackTitle or UserReports. The dividers depend on each row's neighbours, so binding
 * reads the items before and after the position. An item's isCategory flag must match its class,
 * or the cast in onBindViewHolder throws.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dordavia.sling.model.Item;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.catalogue.UserReportFeedbackTitle;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public class UserFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is kept as given.
     */
    ArrayList<Item> items = new ArrayList<Item>();

    public UserFeedbackAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Category items become type 0 and all others type 1; the else branch is reached exactly
        // when isCategory is false.
        Item item = items.get(position);
        int viewType = 0;
        if (item.isCategory()) {
            viewType = 0;
        }
        else if (!item.isCategory()) {
            viewType = 1;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_feedback_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_feedback, parent, false);
                viewHolder = new ReportViewHolder(view);
                break;
            // getItemViewType only returns 0 or 1, so this title fallback is reached only by other
            // types.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_feedback_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                UserReportFeedbackTitle feedbackTitleItem = (UserReportFeedbackTitle) items.get(position);
                // Title type 0 uses the primary colour; any other title type uses green.
                if (feedbackTitleItem.getType() == 0) {
                    titleViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.primary));
                }
                else {
                    titleViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.green_course_complete));
                }
                titleViewHolder.titleText.setText(feedbackTitleItem.getTitle());

                // The first row has no divider above it.
                if (position == 0) {
                    titleViewHolder.divider.setVisibility(View.GONE);
                }
                else {
                    titleViewHolder.divider.setVisibility(View.VISIBLE);
                }

                // A title that follows a report row also hides its divider, but only from position
                // 2 on. For example, a title at position 1 after a report at position 0 gives 0 >
                // 0, which is false, so the divider stays visible.
                if (position - 1 > 0 && items.get(position - 1) instanceof UserReports) {
                    titleViewHolder.divider.setVisibility(View.GONE);
                }
                break;

            case 1:
                ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
                UserReports userReport = (UserReports) items.get(position);

                float normalised = userReport.getRightCountNormalized();

                // The int cast truncates, so a normalised 7.8 sets the progress to 7.
                reportViewHolder.progressBar.setProgress((int) normalised);

                // Only values strictly above 5.0 get the green drawables; exactly 5.0 uses the
                // default ones.
                if (normalised > 5.0F) {
                    reportViewHolder.progressBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.course_progress_selector_green));
                    reportViewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.course_progress_progress_selector_green));
                }
                else {
                    reportViewHolder.progressBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.course_progress_selector));
                    reportViewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.course_progress_progress_selector));
                }

                // Concatenating "" turns the name into its string form, so a null name would show
                // as the word null.
                reportViewHolder.topicNameText.setText(userReport.getTopicName() + "");
                // The normalised float is passed in as a string, so 7.0 shows as "7.0", not "7".
                reportViewHolder.testScoreText.setText(String.format(context.getResources().getString(R.string.lbl_user_report_normalised), userReport.getRightCountNormalized() + ""));

                // && binds tighter than ||, so the full-width divider is used when the next item
                // is a title or when this is the last row. Otherwise the divider with margin
                // separates two reports in a row. For example, with items title, report, report,
                // title, report: position 1 gets the margin divider, while positions 2 and 4 get
                // the full-width one.
                if ((position + 1) < items.size() && items.get(position + 1) instanceof UserReportFeedbackTitle || position == items.size() - 1) {
                    reportViewHolder.dividerNoMargin.setVisibility(View.VISIBLE);
                    reportViewHolder.dividerWithMargin.setVisibility(View.GONE);
                }
                else {
                    reportViewHolder.dividerNoMargin.setVisibility(View.GONE);
                    reportViewHolder.dividerWithMargin.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View divider;

        public TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvUserFeedbackTitle);
            divider = view.findViewById(R.id.vDivider);
        }
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView topicNameText;
        TextView testScoreText;
        ProgressBar progressBar;
        View dividerNoMargin;
        View dividerWithMargin;

        public ReportViewHolder(View view) {
            super(view);
            topicNameText = (TextView) view.findViewById(R.id.tvTopicName);
            testScoreText = (TextView) view.findViewById(R.id.tvTestScore);
            progressBar = (ProgressBar) view.findViewById(R.id.pbCourseProgress);
            dividerNoMargin = view.findViewById(R.id.divider_with_no_margin);
            dividerWithMargin = view.findViewById(R.id.divider_with_margin);
        }
    }

}
