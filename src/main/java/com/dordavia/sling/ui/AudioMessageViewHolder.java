/*
 * Extends the chat bubble holder with the views of an audio message: a play button, a retry
 * button, elapsed-time text, a playback progress bar and a loading spinner. All are looked up once
 * when the holder is built, so binding code can use the fields directly.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class AudioMessageViewHolder extends BubbleViewHolder2 {
    LinearLayout audioBubble;
    ImageView playButton, retryButton;
    TextView elapsedText;
    ProgressBar audioProgressBar, loaderBar;

    public AudioMessageViewHolder(View itemView) {
        super(itemView);
        audioBubble = (LinearLayout) itemView.findViewById(R.id.llAudioBubble);
        playButton = (ImageView) itemView.findViewById(R.id.ivPlayBtn);
        elapsedText = (TextView) itemView.findViewById(R.id.tvAudioTimeElapsed);
        audioProgressBar = (ProgressBar) itemView.findViewById(R.id.pbAudioProgress);
        loaderBar = (ProgressBar) itemView.findViewById(R.id.pbAudioLoader);
        retryButton = (ImageView) itemView.findViewById(R.id.ivAudioRetry);
    }
}
