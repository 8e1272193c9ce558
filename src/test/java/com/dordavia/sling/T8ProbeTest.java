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
        AppTestSupport.startServer();
        AppTestSupport.login("919876543210");
        String user = com.dordavia.sling.database.UtterUserStore.getInstance().getSelfUserName();
        CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> !PlanStore.getInstance().getAllPlans().isEmpty() && PaymentController.getInstance().loadPaymentConfig() != null, 20000);
        CatalogueController.getInstance().saveCurrentSelection(111, 11, 1);
        // a registered payment by carrier billing
        server.StubServer.registerPayment(user, "2");
        android.support.v7.app.AppCompatActivity a = plans(2);
        a.findViewById(5).performClick();
        settle(1500);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.dordavia.utter.mm.R.id.btnPositive).performClick();
        settle(4000);
        show(a, "paid-summary");
        CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> com.dordavia.sling.config.SubscriptionController.getInstance().hasActiveSubscription(), 10000);
        settle(2000);
        Activity h = Robolectric.buildActivity(com.dordavia.sling.ui.ScrPayment.class).setup().get();
        settle(4000);
        show(h, "history");
        ((android.widget.ListView) h.findViewById(com.dordavia.utter.mm.R.id.lvPaymentHistory)).performItemClick(null, 0, 0);
        settle(1500);
        show(h, "history-summary");
        a = plans(2);
        show(a, "catalogue-plans");
        a.findViewById(com.dordavia.utter.mm.R.id.btnContinue).performClick();
        settle(1500);
        show(a, "multiplan-upgrade");
        a = plans(1);
        show(a, "choose-plan");
        a.findViewById(com.dordavia.utter.mm.R.id.btnTopUp).performClick();
        settle(1500);
        show(a, "topup-upgrade");
        com.dordavia.sling.util.Preferences.getInstance().putString("USER_COUNTRY", "KW");
        com.dordavia.sling.util.Preferences.getInstance().putString("OOREDOO_KUWAIT_HE_URL", "http://localhost:8089/partner/3/he");
        server.StubServer.setCarrierNumber(3, "96550000001", 1);
        a = plans(2);
        show(a, "kw-plans");
        a.findViewById(com.dordavia.utter.mm.R.id.btnContinue).performClick();
        settle(1500);
        a.findViewById(7).performClick();
        settle(1500);
        show(a, "kw-confirm");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.dordavia.utter.mm.R.id.btnPositive).performClick();
        settle(4000);
        show(a, "kw-consent");
        a.onBackPressed();
        settle(2000);
        System.out.println("TOAST " + toast());
        show(a, "kw-back");
        com.dordavia.sling.ui.PaymentReminderDialog d = new com.dordavia.sling.ui.PaymentReminderDialog(a);
        d.show();
        settle(500);
        showView(d.getWindow().getDecorView(), "reminder");
        System.out.println("PROBE DONE");
    }

    static android.support.v7.app.AppCompatActivity plans(int type) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScrMyPlan.class);
        i.putExtra("screenType", type);
        android.support.v7.app.AppCompatActivity a = (android.support.v7.app.AppCompatActivity) Robolectric.buildActivity(ScrMyPlan.class, i).setup().get();
        settle(2500);
        return a;
    }

    static void showView(View root, String step) throws Exception {
        StringBuilder out = new StringBuilder("== " + step + "\n");
        describe(root, out, "");
        System.out.print(out);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream s = new FileOutputStream(new File("/tmp/t8", String.format("%02d-%s.png", shot++, step)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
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
