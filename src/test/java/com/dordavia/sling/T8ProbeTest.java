package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.ui.ScrMyPlan;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T8ProbeTest {
    static int shot;

    @Test
    public void probe() throws Exception {
        ValueAnimator.setDurationScale(0f);
        ShadowLog.stream = System.out;
        AppTestSupport.startServer();
        AppTestSupport.login("919876543210");
        CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> !PlanStore.getInstance().getAllPlans().isEmpty() && PaymentController.getInstance().loadPaymentConfig() != null, 20000);
        System.out.println("PLANS " + PlanStore.getInstance().getAllPlans().size());
        CatalogueController.getInstance().saveCurrentSelection(111, 11, 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScrMyPlan.class);
        i.putExtra("screenType", 2);
        android.support.v7.app.AppCompatActivity a = (android.support.v7.app.AppCompatActivity) Robolectric.buildActivity(ScrMyPlan.class, i).setup().get();
        settle(1000);
        show(a, "myplan");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " finishing=" + a.isFinishing() + " plans2=" + CatalogueController.getInstance().getPlans(2));
        long t0 = System.currentTimeMillis();
        android.os.SystemClock.setCurrentTimeMillis(t0 + 40L * 86400000L);
        System.out.println("CLOCK " + t0 + " -> " + System.currentTimeMillis() + " app=" + com.dordavia.sling.util.DateUtils.class);
        for (int id : new int[]{5, 3}) {
            a = (android.support.v7.app.AppCompatActivity) Robolectric.buildActivity(ScrMyPlan.class, i).setup().get();
            settle(500);
            View v = a.findViewById(id);
            System.out.println("CLICK " + id + " " + v);
            if (v == null) continue;
            v.performClick();
            settle(2500);
            Intent next = shadowOf(a).getNextStartedActivity();
            System.out.println("STARTED " + next);
            if (next != null) {
                Activity b = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle(1000);
                Intent n2 = shadowOf(b).getNextStartedActivity();
                System.out.println("STARTED2 " + n2);
                if (n2 != null) {
                    shadowOf(b).receiveResult(n2, Activity.RESULT_CANCELED, new Intent().putExtra("RESULT", "{}"));
                    settle(1000);
                }
                System.out.println("RESULT " + shadowOf(b).getResultCode() + " " + shadowOf(b).getResultIntent() + (shadowOf(b).getResultIntent() != null ? shadowOf(b).getResultIntent().getExtras() : null));
                shadowOf(a).receiveResult(next, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
                settle(2500);
            }
            System.out.println("TOAST " + toast());
            if (id == 3) {
                show(a, "coupon");
                ((EditText) a.findViewById(com.dordavia.utter.mm.R.id.etCouponCode)).setText("WRONG123");
                a.findViewById(com.dordavia.utter.mm.R.id.btnPayNow).performClick();
                settle(3000);
                System.out.println("TOAST " + toast());
                show(a, "coupon-wrong");
                server.StubServer.registerCoupon("good1234", "2");
                a.findViewById(3).performClick();
                settle(1000);
                ((EditText) a.findViewById(com.dordavia.utter.mm.R.id.etCouponCode)).setText("GOOD1234");
                a.findViewById(com.dordavia.utter.mm.R.id.btnPayNow).performClick();
                settle(4000);
                System.out.println("TOAST " + toast());
                show(a, "coupon-good");
                System.out.println("SUB " + com.dordavia.sling.config.SubscriptionController.getInstance().getCurrentUserSubscription() + " paid=" + com.dordavia.sling.config.SubscriptionController.getInstance().isPaidUser());
            }
            if (id == 5) {
                show(a, "dialog5");
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("DIALOG " + d + " " + d.isShowing());
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                d.findViewById(com.dordavia.utter.mm.R.id.btnPositive).performClick();
                settle(3000);
                System.out.println("TOAST " + toast());
            }
            show(a, "after" + id);
            a.getSupportFragmentManager();
        }
        System.out.println("PROBE DONE");
    }

    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        StringBuilder b = new StringBuilder();
        describe(t.getView(), b, "");
        return b.toString();
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    static void show(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + step + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"\n");
        describe(root, out, "");
        System.out.print(out);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream s = new FileOutputStream(new File("/tmp/t8", String.format("%02d-%s.png", shot++, step)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
    }

    static void describe(View view, StringBuilder out, String ind) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? safeName(view) : "";
        if (view instanceof TextView) {
            out.append(ind).append(view.getClass().getSimpleName()).append(' ').append(id).append(" '").append(((TextView) view).getText()).append("'\n");
        } else if (!id.isEmpty()) {
            out.append(ind).append(view.getClass().getSimpleName()).append(' ').append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out, ind + " ");
        }
    }

    static String safeName(View v) {
        try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }
}
