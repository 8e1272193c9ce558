/*
 * Shows a one-time announcement screen: the tvChange text is made bold, an aeroplane image drops
 * into place after layout, and the sound icon plays a clip while pulsing. Leaving by the Got it
 * button or by Back records IS_ANNOUNCEMENT_SHOWN as true in Preferences before finishing.
 */
package com.dordavia.sling.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class ScrAnnouncement extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scr_announcement);

        findViewById(R.id.btnGotIt).setOnClickListener(this);
        findViewById(R.id.ivSound).setOnClickListener(this);

        TextView tvWhatsNew = (TextView) findViewById(R.id.tvChange);
        SpannableString spannableString = new SpannableString(tvWhatsNew.getText());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Spans the last five characters, which already lie inside the bold span above; a text
        // shorter than five characters gives a negative start, which setSpan rejects with an
        // exception.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), spannableString.length() - 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWhatsNew.setText(spannableString);

        final View aeroplane = findViewById(R.id.ivAeroplane);
        // Posted so the animation is built after the view has been laid out and attached.
        aeroplane.post(new Runnable() {
            @Override
            public void run() {
                // Sets the view's absolute Y to 72 dp above the top in 1 ms; the listener makes
                // the view visible only once it sits there.
                ObjectAnimator slide = ObjectAnimator.ofFloat(aeroplane, "Y", -UiUtils.dpToPx(ScrAnnouncement.this, 72f));
                slide.setDuration(1);
                slide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        aeroplane.setVisibility(View.VISIBLE);
                    }
                });

                // From there it slides to Y = 72 dp over one second, easing in and out.
                ObjectAnimator slide1 = ObjectAnimator.ofFloat(aeroplane, "Y", UiUtils.dpToPx(ScrAnnouncement.this, 72f));
                slide1.setInterpolator(new AccelerateDecelerateInterpolator());
                slide1.setDuration(1000);

                AnimatorSet set = new AnimatorSet();
                set.play(slide).before(slide1);
                // Adds a 300 ms start delay, so the drop waits for both the 1 ms jump and that
                // delay.
                set.play(slide1).after(300);
                set.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnGotIt:
                dismiss();
                break;

            case R.id.ivSound:
                try {
                    UiUtils.playSound(this, R.raw.say_utter, false);

                    // Pulses the icon to 1.2 times its size and back over one second, on both axes
                    // together.
                    ObjectAnimator animX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.2f, 1f);
                    animX.setDuration(1000);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.2f, 1f);
                    animY.setDuration(1000);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(animX).with(animY);
                    scaleDown.start();

                } catch (Exception e) {
                    UiUtils.showToast("error playing sound", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Both the button and Back route here, so the flag is written on either exit.
     */
    private void dismiss() {
        Preferences.getInstance().putBoolean("IS_ANNOUNCEMENT_SHOWN", true);
        finish();
    }
}
