/*
 * Checks the catalogue, see-all, course and report screens against the local server, as a
 * logged-in learner. shown() runs pending layout and collects the text of every visible TextView
 * in the window, so assertions read what is on screen. find() locates a view by id whose visible
 * subtree holds a text, and is used to click category links and topic rows. The h1200dp qualifier
 * gives a tall screen, so more rows are laid out and can be read.
 */
package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.SaveSessionReportRequest;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.catalogue.TopicStatusRequest;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.sling.ui.ScrCatalogue;
import com.dordavia.sling.ui.ScrHome;
import com.dordavia.sling.ui.ScrSeeAll;
import com.dordavia.sling.ui.ScrUserReportFeedback;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.utter.mm.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue a logged-in learner lands on, a category's "see all", and the topics of a course. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CatalogueJobsTest {

    @Before
    public void setUp() {
        // Animations are turned off, the server is started and the learner logged in before each
        // test.
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        AppTestSupport.login("919876543210");
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so the next setUp starts it afresh.
        AppTestSupport.stopServer();
    }

    /** The texts shown on the screen, after its pending layout has run. */
    private static List<String> shown(Activity activity) {
        // 20 ms of looper time lets posted layout and adapter work run before the view tree is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons, are read as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The shown view with this id whose own texts include the given one. */
    private static View find(View view, int id, String text) {
        // The view itself is checked before its children, so the outermost view with the id and
        // text wins. Each call collects its whole subtree.
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        if (view.getId() == id && texts.contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ScrCatalogue catalogue() {
        ScrCatalogue home = Robolectric.buildActivity(ScrCatalogue.class).setup().get();
        // "Phone calls" appears once the catalogue from the server is shown; the prices follow
        // later.
        AppTestSupport.await(() -> shown(home).contains("Phone calls"), 15000);
        return home;
    }

    @Test
    public void catalogueFetchedFromServerShowsItsProducts() {
        ScrCatalogue home = catalogue();
        List<String> shown = shown(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("Everyday English", "Greetings", "Introductions", "Business English", "Phone calls")));
        // the price comes from the plans, which arrive after the catalogue
        AppTestSupport.await(() -> shown(home).contains("₹399"), 10000);
    }

    @Test
    public void seeAllListsOnlyThatCategorysProducts() {
        ScrCatalogue home = catalogue();
        View name = find(home.getWindow().getDecorView(), R.id.tvCatalogueCategoryName, "Everyday English");
        // The see-all link is looked up in the same row as the category name.
        View seeAllLink = ((View) name.getParent()).findViewById(R.id.ivSeeAll);
        assertTrue(seeAllLink.isShown());
        seeAllLink.performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // ScrSeeAll from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ScrSeeAll.class.getName(), next.getComponent().getClassName());

        Activity seeAll = Robolectric.buildActivity(ScrSeeAll.class, next).setup().get();
        List<String> shown = shown(seeAll);
        assertTrue(shown.toString(), shown.containsAll(List.of("Everyday English", "Greetings", "Introductions", "Numbers")));
        // "Phone calls" belongs to the other category, so it must be absent.
        assertFalse(shown.toString(), shown.contains("Phone calls"));
    }

    private static ScrHome course(int productId, int categoryId, String topic) {
        // Category 11 and the product become the current selection before ScrHome opens with the
        // product id.
        CatalogueController.getInstance().saveCurrentSelection(productId, categoryId, 1);
        ScrHome course = Robolectric.buildActivity(ScrHome.class,
                new Intent(RuntimeEnvironment.getApplication(), ScrHome.class).putExtra("EXTRA_PRODUCT_ID", productId)).setup().get();
        AppTestSupport.await(() -> shown(course).contains(topic), 10000);
        return course;
    }

    @Test
    public void lockedTopicDoesNotOpenForUnpaidUser() {
        // The catalogue is fetched and shown before the course screens open.
        catalogue();
        ScrHome locked = course(112, 11, "Introduce yourself");
        find(locked.getWindow().getDecorView(), R.id.rlParent, "Introduce yourself").performClick();
        // A click on a row of locked product 112 must start nothing.
        assertNull(shadowOf(locked).getNextStartedActivity());

        ScrHome free = course(111, 11, "Good morning!");
        find(free.getWindow().getDecorView(), R.id.rlParent, "Good morning!").performClick();
        // In free product 111, the topic opens the bot lesson with trend 501.
        Intent lesson = shadowOf(free).getNextStartedActivity();
        assertEquals(ScrBotChatConversation.class.getName(), lesson.getComponent().getClassName());
        assertEquals(501, ((Trend) lesson.getSerializableExtra("EXTRA_TREND")).getTrendId());
    }

    @Test
    public void theProductScreenOpensTheReportOfTheScoreTheServerHolds() throws Exception {
        // Both topics of Greetings were done on an earlier install, and its lesson scored 7.5 of 10.
        String user = UtterUserStore.getInstance().getSelfUserName();
        for (int topic : new int[]{501, 502}) {
            // The status of topics 501 and 502 is posted straight to the server, as an earlier
            // install would have done.
            ChatPeer.post("device/savetopicstatus", new JSONObject(JsonUtil.toJson(new TopicStatusRequest(user, topic, 3, 70, 1, 11, 111))));
        }
        // The report's normalised right count, 7.5, is what the product screen shows as "7.5 /10".
        ChatPeer.post("device/savesessionreport", new JSONObject(JsonUtil.toJson(new SaveSessionReportRequest(70, 1, 11, 111, 501,
                System.currentTimeMillis(), 0, "{\"rightAnswersCount\":3,\"wrongAnswersCount\":1,\"rightAnswersCountNormalised\":7.5}", user, "Good morning!"))));
        catalogue();
        ScrHome course = course(111, 11, "Good morning!");
        View report = course.findViewById(R.id.llSeeFinalReportContainer);
        // The report link shows only once the server's data has arrived, so its visibility is
        // polled.
        AppTestSupport.await(report::isShown, 10000);
        assertTrue(shown(course).contains("7.5 /10"));
        report.performClick();
        Intent next = shadowOf(course).getNextStartedActivity();
        assertEquals(ScrUserReportFeedback.class.getName(), next.getComponent().getClassName());
        // The feedback screen opened from the report shows the same score as "Score: 7.5".
        Activity feedback = Robolectric.buildActivity(ScrUserReportFeedback.class, next).setup().get();
        assertTrue(shown(feedback).toString(), shown(feedback).contains("Score: 7.5"));
    }
}
