package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;

import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.ui.ScrBotChatConversation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BotLessonTest {

    @Test
    public void explore() throws Exception {
        ValueAnimator.setDurationScale(0f);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppTestSupport.startServer();
        settle(2000);
        AppTestSupport.login("919876543210");
        com.dordavia.sling.config.CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> com.dordavia.sling.config.CatalogueController.getInstance().getCatalogue(1) != null, 10000);
        com.dordavia.sling.config.CatalogueController.getInstance().fetchCatalogueTopics(1);
        AppTestSupport.await(() -> com.dordavia.sling.config.CatalogueController.getInstance().getTrend(501) != null, 10000);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScrBotChatConversation.class);
        i.putExtra("EXTRA_TREND", com.dordavia.sling.config.CatalogueController.getInstance().getTrend(501));
        ScrBotChatConversation a = Robolectric.buildActivity(ScrBotChatConversation.class, i).setup().get();
        settle(6000);
        dumpState(a);
        clickAnswer(a, "Good night!");
        settle(8000);
        dumpState(a);
        android.view.View respond = a.findViewById(com.dordavia.utter.mm.R.id.btInputResponse);
        respond.performClick();
        settle(500);
        ((android.widget.EditText) a.findViewById(com.dordavia.utter.mm.R.id.etResponseMessage)).setText("Good bye");
        a.findViewById(com.dordavia.utter.mm.R.id.ivSend).performClick();
        settle(500);
        dumpState(a);
        ((android.widget.EditText) a.findViewById(com.dordavia.utter.mm.R.id.etResponseMessage)).setText("good night");
        a.findViewById(com.dordavia.utter.mm.R.id.ivSend).performClick();
        settle(5000);
        dumpState(a);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        a.findViewById(com.dordavia.utter.mm.R.id.btResponseRecord).performClick();
        settle(2500);
        dumpState(a);
        a.findViewById(com.dordavia.utter.mm.R.id.btResponseRecord).performClick();
        settle(1000);
        dumpState(a);
        a.findViewById(com.dordavia.utter.mm.R.id.btnBotRecordPlay).performClick();
        settle(1000);
        a.findViewById(com.dordavia.utter.mm.R.id.ivBotRecordSend).performClick();
        settle(6000);
        dumpState(a);
        clickAnswer(a, "Hello");
        settle(4000);
        dumpState(a);
        clickAnswer(a, "Good morning");
        settle(500);
        dumpState(a);
        settle(6000);
        dumpState(a);
        ((android.widget.RatingBar) a.findViewById(com.dordavia.utter.mm.R.id.rbBotStar)).setRating(4f);
        settle(300);
        a.findViewById(com.dordavia.utter.mm.R.id.ivBotRatingSend).performClick();
        settle(6000);
        dumpState(a);
        System.out.println("T6 finishing=" + a.isFinishing());
    }

    static void dump(android.view.View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName());
        if (v.getId() > 0) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        if (v instanceof android.widget.TextView) sb.append(" '").append(((android.widget.TextView) v).getText()).append("'");
        sb.append(v.getVisibility() == android.view.View.VISIBLE ? "" : " (hidden)").append('\n');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), sb, ind + " ");
    }

    private void dumpState(ScrBotChatConversation a) {
        System.out.println("T6 ---- n=" + a.conversations.size() + " score=" + a.getScores().getScore() + " ok=" + a.getScores().getCorrectAnswersCount() + " wrong=" + a.getScores().getWrongAnswersCount() + " test=" + a.getScores().getTestCount() + "/" + a.getScores().getMaxTestCount() + " on=" + a.getScores().isTestOnGoing() + " stack=" + com.dordavia.sling.config.BotController.getInstance().getConversations().size());
        for (BotChatConversation c : a.conversations) System.out.println("T6 bubble " + c.getId() + " bot=" + c.isOfBot() + " " + c.getResponseType() + " " + c.getText() + " media=" + c.getMediaDownloadState());
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb, "");
        System.out.println("T6 screen\n" + sb);
    }

    private void clickAnswer(ScrBotChatConversation a, String text) {
        android.view.ViewGroup c = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(com.dordavia.utter.mm.R.id.svContainer)).getChildAt(0);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof com.dordavia.sling.ui.AnswerButtonView && ((com.dordavia.sling.ui.AnswerButtonView) c.getChildAt(i)).getAnswer().getText().equals(text)) {
                ((com.dordavia.sling.ui.AnswerButtonView) c.getChildAt(i)).getButton().performClick();
                return;
            }
        }
        throw new AssertionError("no answer " + text);
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
