package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.ui.ScrCatalogue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class T5ExploreTest {

    @Test
    public void explore() throws Exception {
        ValueAnimator.setDurationScale(0f);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppTestSupport.startServer();
        settle(2000);
        AppTestSupport.login("919876543210");
        String user = com.dordavia.sling.database.UtterUserStore.getInstance().getSelfUserName();
        server.StubServer.registerCoupon("TRIAL1", "1");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8089/device/unlockCourse").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"userName\":\"" + user + "\",\"couponCode\":\"TRIAL1\",\"productId\":111}").getBytes());
        System.out.println("T5 unlock " + c.getResponseCode());
        ScrCatalogue a = Robolectric.buildActivity(ScrCatalogue.class).setup().get();
        settle(5000);
        System.out.println("T5 active=" + com.dordavia.sling.config.SubscriptionController.getInstance().hasActiveSubscription() + " paid=" + com.dordavia.sling.config.SubscriptionController.getInstance().isPaidUser());
        android.support.v4.view.ViewPager vp = a.findViewById(com.dordavia.utter.mm.R.id.vpFreeSessionsInfo);
        for (int p = 0; vp != null && p < vp.getAdapter().getCount(); p++) {
            vp.setCurrentItem(p);
            settle(500);
            StringBuilder sb = new StringBuilder();
            dump(vp, sb, "");
            System.out.println("T5 page " + p + " current=" + vp.getCurrentItem() + "\n" + sb);
        }
        vp.setCurrentItem(0);
        settle(500);
        View b = vp.getChildAt(0).findViewById(com.dordavia.utter.mm.R.id.btnWalkthroughAction);
        for (int k = 0; k < vp.getChildCount(); k++) {
            TextView t = vp.getChildAt(k).findViewById(com.dordavia.utter.mm.R.id.btnWalkthroughAction);
            if ("SFS".equals(t.getTag())) b = t;
        }
        System.out.println("T5 click " + b.getTag());
        b.performClick();
        settle(1000);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) System.out.println("T5 started " + next + " " + next.getExtras());
        while ((next = shadowOf(a).getNextStartedActivity()) != null) System.out.println("T5 started(a) " + next + " " + next.getExtras());
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb, "");
        System.out.println("T5 screen\n" + sb);
    }

    static void dump(View v, StringBuilder sb, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(ind).append(v.getClass().getSimpleName());
        if (v.getId() > 0) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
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
