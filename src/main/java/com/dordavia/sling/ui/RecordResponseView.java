/*
 * Shows a record button and a skip button for an audio answer. Both are wired to the hosting
 * ScrBotChatConversation and tagged with the Answer. startRecording hides skip, starts looping
 * colour animators and a one-second Timer that rewrites the button label with the elapsed mm:ss on
 * the UI thread. stopRecording ends the animators and cancels the timer, and resetRecording also
 * restores the label and the skip button. The context must be that activity, since it is cast both
 * for the click listeners and for runOnUiThread.
 */
package com.dordavia.sling.ui;

import com.common.framework.logging.Logger;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.dordavia.sling.model.Answer;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.utter.mm.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RecordResponseView extends LinearLayout{
    private static String TAG = RecordResponseView.class.getSimpleName();
    Context context;
    LayoutInflater inflater;
    Button recordButton, skipButton;
    private ValueAnimator bgAnimator;
    private ValueAnimator textAnimator;
    private ValueAnimator blinkAnimator;
    long recordStartTime;
    /**
     * Once stopRecording cancels this Timer it accepts no new tasks, and schedule throws
     * IllegalStateException, so a later startTimer on the same view fails.
     */
    Timer timer = new Timer();
    Answer answer;

    public RecordResponseView(Context context, Answer answer) {
        super(context);
        this.context = context;
        this.answer = answer;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.response_record_layout, this);
        recordButton = (Button)findViewById(R.id.btResponseRecord);
        recordButton.setOnClickListener((ScrBotChatConversation)context);
        // Both buttons carry the Answer as a tag, so the shared click handler can tell which
        // answer was tapped.
        recordButton.setTag(answer);

        skipButton = (Button)findViewById(R.id.btResponseSkip);
        skipButton.setOnClickListener((ScrBotChatConversation)context);
        skipButton.setTag(answer);

    }

    @Override
    public void setBackgroundResource(int resid) {
        if(recordButton != null)
            recordButton.setBackgroundResource(resid);
    }

    public void startRecording()
    {
        // The label first shows the start text in the record format; the timer's first tick then
        // replaces it with the elapsed time.
        recordButton.setText(String.format(context.getResources().getString(R.string.str_btn_record_audio), context.getResources().getString(R.string.lbl_audio_progress_start)));
        skipButton.setVisibility(View.GONE);
        startTimer();
        Logger.log(Log.ERROR, "TIMER STARTED");

    }

    public void setContainerLayoutParams(LinearLayout.LayoutParams lp)
    {
        if(lp != null)
            this.setLayoutParams(lp);
    }

    public void resetRecording(){
        stopRecording();
        recordButton.setText(R.string.str_btn_record_audio_reset);
        skipButton.setVisibility(View.VISIBLE);
    }

    public Answer getAnswer(){
        return answer;
    }

    public void startTimer() {
        animateButtons(true, this, recordButton);
        recordStartTime = System.currentTimeMillis();
        // A delay of 0 gives an immediate first tick showing 00:00, then one every 1000 ms.
        // Minutes are taken within the hour and seconds within the minute: 75000 ms gives 1 minute
        // and 75 - 60 = 15 seconds, so 01:15. Past an hour the minutes start again from 00.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Get elapsed time in milliseconds
                long elapsedMillis = System.currentTimeMillis() - recordStartTime;

                // Format the elapsed time to e.g., 00:01
                String elapsedTimeFormatted = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedMillis)),
                        TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis))
                );

                // Update the UI on the main thread
                updateTimerText(elapsedTimeFormatted);
            }
        }, 0, 1000); // Update every second
    }

    /**
     * TimerTask runs on the timer's background thread, so the text change is posted to the
     * activity's UI thread.
     */
    private void updateTimerText(final String timeText) {
        ((ScrBotChatConversation) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordButton.setText(String.format(context.getResources().getString(R.string.str_btn_record_audio), timeText));
            }
        });
    }
    public void stopRecording() {
        animateButtons(false, this, recordButton);
        timer.cancel();

    }

    public Button getButton()
    {
        return recordButton;
    }

    private void animateButtons(boolean animate, LinearLayout container, Button button) {
        // The background cycles light, primary, light, so each 3800 ms loop ends where it began.
        // All text colours are white, so that animator only holds the text white.
        int[] bgColors = {getResources().getColor(R.color.primary_light),
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.primary_light)};
        int[] textColors = {getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white)};
        if (animate) {
            bgAnimator = createColorAnimator(recordButton, "backgroundColor", bgColors);
            textAnimator = createColorAnimator(button, "textColor", textColors);
            bgAnimator.start();
            textAnimator.start();
            return;
        }
        // end() rather than cancel() jumps each running animator to its final value, which leaves
        // the background light.
        cancelAnimator(bgAnimator);
        cancelAnimator(textAnimator);
        cancelAnimator(blinkAnimator);
    }

    private void cancelAnimator(ValueAnimator animator) {
        if(animator!=null && animator.isRunning()){
            animator.end();
        }
    }

    private ValueAnimator createColorAnimator(Object target, String propertyName, int[] values) {
        // ofInt drives the target's setter named after the property, for example
        // setBackgroundColor. ArgbEvaluator blends each colour channel separately, rather than
        // stepping the packed int directly.
        ValueAnimator animator = ObjectAnimator.ofInt(target, propertyName, values);
        animator.setDuration(3800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }
}
