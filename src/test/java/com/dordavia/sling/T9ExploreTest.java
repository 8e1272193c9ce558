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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
        shot(a, "coll-audio");
        a.findViewById(com.dordavia.utter.mm.R.id.ivRecordAudio).performClick();
        settle(3000);
        shot(a, "coll-recording");
        a.findViewById(com.dordavia.utter.mm.R.id.ivStopBtn).performClick();
        settle(500);
        a.findViewById(com.dordavia.utter.mm.R.id.ivAudioSaveBtn).performClick();
        settle(500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(com.dordavia.utter.mm.R.id.etAudioName)).setText("my clip");
        d.findViewById(com.dordavia.utter.mm.R.id.btnSaveAudio).performClick();
        settle(1000);
        System.out.println("T9 audio list " + CollectionController.getInstance().getAudioList().size());
        for (com.dordavia.sling.model.AudioCollectionItem it : CollectionController.getInstance().getAudioList()) System.out.println("T9 audio " + it.getFilePath() + " " + it.getDuration());
        android.widget.ListView lv = a.findViewById(com.dordavia.utter.mm.R.id.lvAudio);
        lv.getChildAt(0).findViewById(com.dordavia.utter.mm.R.id.ivPlayBtn).performClick();
        settle(100);
        System.out.println("T9 playing " + com.dordavia.sling.media.MediaPlayerComponent.getInstance().isPlaying());
        shot(a, "coll-playing");
        settle(4000);
        System.out.println("T9 playing after " + com.dordavia.sling.media.MediaPlayerComponent.getInstance().isPlaying());
        ((android.support.v4.view.ViewPager) a.findViewById(com.dordavia.utter.mm.R.id.vpCollection)).setCurrentItem(1);
        settle(2000);
        shot(a, "coll-images");
        android.widget.GridView gv = a.findViewById(com.dordavia.utter.mm.R.id.gvImages);
        System.out.println("T9 grid n=" + gv.getCount() + " child=" + gv.getChildCount());
        for (int k = 0; k < gv.getChildCount(); k++) System.out.println("T9 cell " + ((android.widget.ImageView) gv.getChildAt(k).findViewById(com.dordavia.utter.mm.R.id.ivImage)).getDrawable());
        settle(3000);
        for (int k = 0; k < gv.getChildCount(); k++) System.out.println("T9 cell " + ((android.widget.ImageView) gv.getChildAt(k).findViewById(com.dordavia.utter.mm.R.id.ivImage)).getDrawable());
        shot(a, "coll-images2");
        Object dr = ((android.widget.ImageView) gv.getChildAt(0).findViewById(com.dordavia.utter.mm.R.id.ivImage)).getDrawable();
        java.lang.reflect.Method gm = dr.getClass().getDeclaredMethod("getTask"); gm.setAccessible(true);
        android.os.AsyncTask<?,?,?> tk = (android.os.AsyncTask<?,?,?>) gm.invoke(dr);
        System.out.println("T9 task " + tk + (tk == null ? "" : " " + tk.getStatus() + " cancelled=" + tk.isCancelled()));
        try { System.out.println("T9 task result " + tk.get(1, java.util.concurrent.TimeUnit.SECONDS)); } catch (Throwable t) { t.printStackTrace(System.out); }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().contains("AsyncTask") || e.getKey().getName().contains("pool")) {
                System.out.println("T9 thread " + e.getKey().getName() + " " + e.getKey().getState());
                for (int k = 0; k < Math.min(12, e.getValue().length); k++) System.out.println("T9     " + e.getValue()[k]);
            }
        }
        ((android.support.v4.view.ViewPager) a.findViewById(com.dordavia.utter.mm.R.id.vpCollection)).setCurrentItem(2);
        settle(2000);
        shot(a, "coll-notes");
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

    static void shot(android.app.Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        new File("/tmp/shots-t9").mkdirs();
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/shots-t9/" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
