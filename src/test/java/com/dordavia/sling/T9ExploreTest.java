package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.sling.config.CollectionController;
import com.dordavia.sling.ui.ScrCollection;
import com.dordavia.sling.util.Preferences;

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
        settle(2000);
        AppTestSupport.login("919999900001");
        System.out.println("T9 user type default=" + UtterApp.isDefaultUserType);
        for (int k = 0; k < 10; k++) {
            settle(1000);
            System.out.println("T9 alldl=" + CollectionController.getInstance().isAllDownloaded()
                    + " img=" + Preferences.getInstance().getBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", false));
        }
        ScrCollection a = Robolectric.buildActivity(ScrCollection.class, new Intent()).setup().get();
        settle(2000);
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb, "");
        System.out.println("T9 screen\n" + sb);
    }

    static void dump(View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName());
        if (v.getId() > 0) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
