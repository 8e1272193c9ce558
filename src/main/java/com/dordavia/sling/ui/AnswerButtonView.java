/*
 * Wraps one inflated button that shows an Answer as HTML-rendered text. Clicks on the inner button
 * are passed on as clicks on this wrapper, so callers attach their listener to the wrapper and
 * read the answer back through getAnswer. Background and text colour calls go to the inner button
 * rather than to the layout.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dordavia.sling.config.BotController;
import com.dordavia.sling.model.Answer;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.utter.mm.R;

public class AnswerButtonView extends LinearLayout{
    private static String TAG = AnswerButtonView.class.getSimpleName();
    Context context;
    LayoutInflater inflater;
    Button answerButton;
    Answer answer;

    public AnswerButtonView(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.response_button_layout, this);
        answerButton = (Button)findViewById(R.id.btResponseButton);
        answerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick on the outer layout fires whatever OnClickListener was set on this
                // view, so the inner button needs no outside listener of its own.
                performClick();
            }
        });
        Typeface fontTypeface = BotController.getInstance().getFontTypeface(context);
        // A null typeface means no custom font is available, and the button keeps the font from
        // its layout.
        if(fontTypeface != null)
        {
            answerButton.setTypeface(fontTypeface);
        }

    }

    @Override
    public void setBackgroundResource(int resid) {
        // The background is applied to the inner button rather than the layout; before inflation
        // has assigned the button, the call does nothing.
        if(answerButton != null)
            answerButton.setBackgroundResource(resid);
    }

    public void setAnswer(Answer answer)
    {
        this.answer = answer;
        if(answerButton != null) {
            // The answer must be non-null here because getText is called on it directly. HTML
            // markup in the text is rendered rather than shown literally.
            answerButton.setText(Html.fromHtml(answer.getText()));
        }

    }

    public void setContainerLayoutParams(LinearLayout.LayoutParams lp)
    {
        if(lp != null)
            this.setLayoutParams(lp);
    }

    public void setButtonTextColor(int color){
        if(answerButton != null)
            answerButton.setTextColor(color);
    }

    public Button getButton(){return answerButton;}

    public Answer getAnswer(){return answer;}
}
