// Stands in for the support SDK's satisfaction rating view (the SDK is not served): a rating bar whose
// stars, once the user sets them, are reported as the rating, with no written feedback.
package com.helpshift.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class CSATView extends RatingBar implements RatingBar.OnRatingBarChangeListener {
    private CSATListener listener;

    public CSATView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRatingBarChangeListener(this);
    }

    public void setCSATListener(CSATListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser && listener != null) {
            listener.onRating(Math.round(rating), "");
        }
    }

    public interface CSATListener {
        void onRating(int rating, String feedback);
    }
}
