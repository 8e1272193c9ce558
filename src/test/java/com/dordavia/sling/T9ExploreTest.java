package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.ui.ReportAbuseScreenActivity;
import com.dordavia.sling.ui.ScrAnnouncement;
import com.dordavia.sling.ui.ScrRating;
import com.dordavia.sling.ui.ScrUserReportFeedback;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T9ExploreTest {

    @Test
    public void explore() throws Exception {
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        AppTestSupport.await(() -> AppConfigurationController.getInstance().getStorageConfig() != null, 10000);
        AppTestSupport.login("919812300009");
        String user = com.dordavia.sling.util.Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", null);
        shot(Robolectric.buildActivity(ScrUserReportFeedback.class, new Intent()).setup().get(), "report-feedback");
        shot(Robolectric.buildActivity(ReportAbuseScreenActivity.class, new Intent()).setup().get(), "report-abuse");
        shot(Robolectric.buildActivity(ScrAnnouncement.class, new Intent()).setup().get(), "announcement");
        Session session = new Session();
        session.setSessionId(777);
        session.setTutorName("t919999900001");
        session.setStudentName(user);
        session.setTrendName("Greetings");
        SessionStore.getInstance().saveSession(session);
        UtterUserStore.getInstance().setLatestOtherUserName("t919999900001");
        Activity rating = Robolectric.buildActivity(ScrRating.class, new Intent().putExtra("session_id", 777L)).setup().get();
        ((android.widget.RatingBar) rating.findViewById(com.dordavia.utter.mm.R.id.rating_bar)).setRating(4);
        shot(rating, "rating");
    }

    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        new File("/tmp/shots-t9").mkdirs();
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/shots-t9/" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
