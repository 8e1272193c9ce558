package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.ui.ScrHome;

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
public class T5ExploreTest {

    @Test
    public void explore() throws Exception {
        ValueAnimator.setDurationScale(0f);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppTestSupport.startServer();
        settle(2000);
        AppTestSupport.login("919876543210");
        CatalogueController.getInstance().refreshCatalogues();
        settle(5000);
        String user = com.dordavia.sling.database.UtterUserStore.getInstance().getSelfUserName();
        System.out.println("T5 user " + user + " mandatory=" + com.dordavia.sling.util.Preferences.getInstance().getBoolean("IS_PROFILE_UPDATE_MANDATORY", true));
        CatalogueController.getInstance().fetchGroupConfig();
        settle(1500);
        System.out.println("T5 after groupconfig mandatory=" + com.dordavia.sling.util.Preferences.getInstance().getBoolean("IS_PROFILE_UPDATE_MANDATORY", true) + " expert=" + com.dordavia.sling.config.UserPrefsController.getInstance().isExpertChatEnabled());
        CatalogueController.getInstance().saveCurrentSelection(111, 11, 1);
        com.dordavia.sling.config.ProductTopicReportController.getInstance().sendTopicStatus(new com.dordavia.sling.model.catalogue.TopicStatusRequest(user, 501, 3, 77L, 1, 11, 111));
        com.dordavia.sling.config.ProductTopicReportController.getInstance().saveUserReports(new com.dordavia.sling.model.UserReports(user, 501, 77L, 1, 3, 1, 7.5f, System.currentTimeMillis()));
        settle(2000);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScrHome.class);
        i.putExtra("EXTRA_PRODUCT_ID", 111);
        ScrHome a = Robolectric.buildActivity(ScrHome.class, i).setup().get();
        settle(3000);
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb, "");
        System.out.println("T5 screen\n" + sb);
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentById(com.dordavia.utter.mm.R.id.flContainer);
        Intent r = new Intent();
        r.putExtra("trend", CatalogueController.getInstance().getTrend(502));
        r.putExtra("isBotTrend", false);
        f.onActivityResult(1, Activity.RESULT_OK, r);
        settle(5000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sb = new StringBuilder();
        if (d != null) dump(d.getWindow().getDecorView(), sb, "");
        System.out.println("T5 dialog " + (d != null && d.isShowing()) + "\n" + sb);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) System.out.println("T5 started " + next);
        while ((next = shadowOf(a).getNextStartedActivity()) != null) System.out.println("T5 started(a) " + next);
    }

    static void dump(View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName());
        if (v.getId() > 0) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        sb.append(" vis=").append(v.getVisibility()).append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("' color=").append(Integer.toHexString(((TextView) v).getCurrentTextColor()));
        sb.append('\n');
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), sb, ind + "  ");
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
