package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;

import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.google.firebase.database.FirebaseDatabase;

import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BotLessonTest {

    @Test
    public void explore() throws Exception {
        ValueAnimator.setDurationScale(0f);
        FirebaseDatabase.loadSeed(new FileInputStream("stubs/firebase-seed.json"));
        StubServer.start(8089);
        settle(3000);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScrBotChatConversation.class);
        i.putExtra("EXTRA_TREND", new Trend(501, "Good morning!", 0, 1, 0, 0, "bot_greetings", 1111, 1, false));
        ScrBotChatConversation a = Robolectric.buildActivity(ScrBotChatConversation.class, i).setup().get();
        for (int k = 0; k < 20; k++) {
            settle(1000);
            System.out.println("T6 step " + k + " n=" + a.conversations.size());
        }
        for (BotChatConversation c : a.conversations) System.out.println("T6 bubble " + c.getId() + " " + c.getText());
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
