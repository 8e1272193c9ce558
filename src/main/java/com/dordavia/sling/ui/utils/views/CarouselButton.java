/*
 * A tappable answer choice that inflates carousel_button_layout and shows optional main and sub
 * text with optional logos on an inner container. The constructor picks the look from whether the
 * answer was picked before, and create() builds one, fills its content and attaches the click
 * listener. The Answer passed in is only held and handed back by getAnswer.
 */
package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordavia.sling.model.Answer;
import com.dordavia.sling.ui.utils.FontLoader;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

public class CarouselButton extends LinearLayout {

    LayoutInflater inflater;
    TextView mainText;
    TextView subText;
    ImageView mainLogo;
    ImageView subLogo;
    LinearLayout container;
    Answer answer;


    private static String tag = CarouselButton.class.getSimpleName();

    public CarouselButton(Context context, Answer answer, boolean isPreviousSelected) {
        super(context);
        this.answer = answer;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.carousel_button_layout, this);
        mainText = (TextView) findViewById(R.id.tvMainText);
        subText = (TextView) findViewById(R.id.tvSubText);
        mainLogo = (ImageView) findViewById(R.id.ivMainLogo);
        subLogo = (ImageView) findViewById(R.id.ivSubLogo);
        container = (LinearLayout) findViewById(R.id.llCarouselButtonContainer);
        // A previously selected answer gets the red selector with white text; any other gets the
        // plain selector with black text.
        if(isPreviousSelected){
            setBackgroundResource(R.drawable.response_buttons_selector_red);
            mainText.setTextColor(context.getResources().getColor(R.color.white));
            subText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            setBackgroundResource(R.drawable.response_buttons_selector);
            mainText.setTextColor(context.getResources().getColor(R.color.black));
            subText.setTextColor(context.getResources().getColor(R.color.black));

        }

    }

    /**
     * Sends the background to the inner container rather than this layout; the null check skips
     * any call made before the constructor has found the container.
     */
    public void setBackgroundResource(int resId) {
        if(container != null){
            container.setBackgroundResource(resId);
        }
    }

    /**
     * Null or empty text hides the view; a blank but non-empty string such as a single space keeps
     * it visible without replacing its earlier text. Other text is parsed as HTML.
     */
    public void setMainText(String mainText) {
        this.mainText.setVisibility(StringUtils.isNullOrEmpty(mainText) ? GONE : VISIBLE);
        if (StringUtils.isNotBlank(mainText)) {
            this.mainText.setText(Html.fromHtml(mainText));
        }
    }

    public void setSubText(String subText) {
        this.subText.setVisibility(StringUtils.isNullOrEmpty(subText) ? GONE : VISIBLE);
        if (StringUtils.isNotBlank(subText)) {
            this.subText.setText(Html.fromHtml(subText));
        }
    }

    /**
     * -1 means no image: the logo is hidden and its drawable is left as it was.
     */
    public void setMainLogo(int res) {
        this.mainLogo.setVisibility(res == -1 ? GONE : VISIBLE);
        if (res != -1) {
            this.mainLogo.setImageResource(res);
        }
    }

    public void setSubLogo(int res) {
        this.subLogo.setVisibility(res == -1 ? GONE : VISIBLE);
        if (res != -1) {
            this.subLogo.setImageResource(res);
        }
    }

    /**
     * A null argument is ignored, leaving the current layout params in place.
     */
    public void setContainerLayoutParams(LinearLayout.LayoutParams params) {
        if (params != null) {
            setLayoutParams(params);
        }
    }

    public Answer getAnswer() {
        return answer;
    }

    /**
     * Fills sub text, sub logo and main text in that order, so null or empty strings and a logo of
     * -1 leave those parts hidden.
     */
    public static CarouselButton create(Context context, Answer answer, int type, int logo, String mText, String sText, OnClickListener onClickListener, boolean isPreviousSelected) {
        CarouselButton button = new CarouselButton(context, answer, isPreviousSelected);
        button.setSubText(sText);
        button.setSubLogo(logo);
        button.setMainText(mText);
        button.setOnClickListener(onClickListener);
        return button;
    }

    public void setMainTextTypeface(String fontName){
        Typeface typeface = FontLoader.loadTypeface(getContext().getAssets(), fontName);
        if (typeface != null) {
            mainText.setTypeface(typeface);
        }
    }
}
