/*
 * Binds the audio views of a chat bubble: the play/pause and retry buttons, a loading spinner, the
 * playback progress bar and the elapsed-time text. These fields are package-private, so
 * AudioBubble in the same package reads them directly in render, setMediaBackground and
 * setBackground.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class AudioBubbleViewHolder extends BubbleViewHolder {

    ImageView ivPlayPause, ivAudioRetry;
    ProgressBar pbAudioLoading, pbAudioProgress;
    TextView tvAudioTimeElapsed;

    public AudioBubbleViewHolder(View inflatedView) {
        super(inflatedView);

        ivPlayPause = (ImageView) inflatedView.findViewById(R.id.ivPlayPause);
        ivAudioRetry = (ImageView) inflatedView.findViewById(R.id.ivAudioRetry);
        pbAudioLoading = (ProgressBar) inflatedView.findViewById(R.id.pbAudioLoading);
        pbAudioProgress = (ProgressBar) inflatedView.findViewById(R.id.pbAudioProgress);
        tvAudioTimeElapsed = (TextView) inflatedView.findViewById(R.id.tvAudioTimeElapsed);
    }
}
