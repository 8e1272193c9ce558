/*
 * Shows an incoming chat request as a top overlay with the sender's picture, name and topic, and
 * keeps the screen awake while it is up. One shared instance holds the current overlay view and
 * wake lock, so a new request first removes the previous overlay and releases the old lock.
 * Tapping OK, tapping Cancel or letting the 20 second timer run out each dispatches its own event
 * code; the buttons and a timeout that removes the overlay then release the lock.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class ChatRequestPopup implements View.OnClickListener, EventListener {
    private static final ChatRequestPopup instance = new ChatRequestPopup();

    public static ChatRequestPopup getInstance() {
        return instance;
    }

    private PowerManager.WakeLock wakeLock;

    private BackgroundHandler handler = new BackgroundHandler();

    private View popupView;
    @Override
    public int eventNotify(int type, Object what) {
        return 0;
    }

    private ChatRequestPopup() {
    }

    public void showChatRequest(final String senderPlayerName, final String senderPicUrl,final String topic) {
        // All view work is posted to the main looper, so callers may invoke this from any thread;
        // the arguments are final so the runnable can capture them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                int height=(int) UtterApp.appContext.getResources().getDimension(R.dimen.custom_pop_up_large_height);

                if (popupView != null)
                    UiUtils.removeOverlayView(popupView);
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
                popupView = UiUtils.showOverlayView(R.layout.popup_chat_request, Gravity.TOP, 0,0, -1, height, 0);

                ImageView imageView=(ImageView) popupView.findViewById(R.id.ivIcon);
                int size=(int)UtterApp.appContext.getResources().getDimension(R.dimen.profile_image_popup_chat_width);
                // Decodes the image at senderPicUrl scaled to the popup's square icon size; when
                // that returns null, the bundled default profile picture is used instead.
                Bitmap bitmap= ImageUtil.decodeSampledBitmap(senderPicUrl,size,size);
                if(bitmap==null)
                    bitmap=BitmapFactory.decodeResource(popupView.getResources(), R.drawable.chat_request_profile_pic);
                imageView.setImageBitmap(bitmap);
                ((Button)popupView.findViewById(R.id.btnCancel)).setOnClickListener(ChatRequestPopup.this);
                ((Button)popupView.findViewById(R.id.btnOk)).setOnClickListener(ChatRequestPopup.this);
                TextView tvLearnerName=(TextView)popupView.findViewById(R.id.tvLearnerName);
                TextView tvTopicName=(TextView)popupView.findViewById(R.id.tvTopicName);

                String content=String.format(UtterApp.appContext.getString(R.string.msg_chat_req),senderPlayerName,topic);

                Html.fromHtml(content);
                tvLearnerName.setText(String.format(UtterApp.appContext.getString(R.string.msg_chat_req_callername),senderPlayerName));
                tvTopicName.setText(String.format(UtterApp.appContext.getString(R.string.msg_chat_req_topic),topic));

                // Remove if any previous handlers were registered.
                handler.removeCallbacks(dismissRunnable);
                // 20 * 1000 ms is 20 seconds, and with the removal just before it only one timeout
                // is ever pending.
                handler.postDelayed(dismissRunnable, 20 * 1000);

                PowerManager pm = (PowerManager) UtterApp.appContext.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "CustomPopUpController");
                // Because the lock is not reference counted, a single release frees it however
                // many times acquire ran.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();

            }
        });
    }

    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            // The timeout dispatches its event and releases the lock only when removeOverlayView
            // reports true.
            if (UiUtils.removeOverlayView(popupView)) {
                // No response from the learner in time
                ChatEventDispatcher.dispatchEvent(6, 40, null);
                wakeLock.release();
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnOk:
                // OK and Cancel pass the same first argument with different second arguments, 38
                // and 39; each then releases the lock and removes the overlay.
                ChatEventDispatcher.dispatchEvent(6, 38, null);
                wakeLock.release();

                UiUtils.removeOverlayView(popupView);
                break;

            case R.id.btnCancel:
                ChatEventDispatcher.dispatchEvent(6, 39, null);
                wakeLock.release();

                UiUtils.removeOverlayView(popupView);
                break;
        }


    }
}
