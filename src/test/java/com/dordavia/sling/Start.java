package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordavia.sling.service.SlingGcmListenerService;
import com.dordavia.sling.ui.ScrSplash;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the manifest's Application, then the launcher
 * ScrSplash, with the stand-in server on the port of the base_url setting and the remote configuration
 * of stubs/firebase-seed.json; every screen a screen starts
 * is brought up in turn. It then follows the steps given in -Dsteps (comma separated: tap:viewIdName,
 * type:viewIdName=text, otp:viewIdName=contactNo (types the code the server
 * sent to that number), push:title (a push notification arrives and is tapped), peer:... (the other side of a live session, see
 * ChatPeer.step), rate:viewIdName=stars (sets a rating bar), text:shownText (taps what shows that text: a tab,
 * a list row), allow (allows the permissions the screen asked for), back, wait:ms), and after the start and each step prints the screen shown and
 * saves it (with a dialog it shows) as a PNG in target/screens (or the folder -Dshots names).
 * Run: mvn -q test -Dtest=Start -Dsteps=tap:btnWalkthroughLogin
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<Activity, Object[]> callers = new HashMap<>();
    private int shot;

    @Test
    public void run() throws Exception {
        // The emulated device runs with animations off (a developer option), so no endless spinner holds the run.
        ValueAnimator.setDurationScale(0f);
        // Its sounds (the app's alert tones) play as one-second clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestSupport.startServer();
        launch(ScrSplash.class, null);
        settle(3000);
        show("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            perform(step.trim());
            settle(1500);
            show(step.trim());
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    private void perform(String step) throws Exception {
        String[] parts = step.split(":", 2);
        Activity activity = current();
        switch (parts[0]) {
            case "tap":
                click(find(activity, parts[1]));
                break;
            case "type":
                String[] field = parts[1].split("=", 2);
                ((EditText) find(activity, field[0])).setText(field.length > 1 ? field[1] : "");
                break;
            case "otp":
                String[] code = parts[1].split("=", 2);
                ((EditText) find(activity, code[0])).setText(StubServer.sentOtp(code[1]));
                break;
            case "push": {
                // A push message with a notification part arrives; the user taps the notification it shows.
                Map<String, String> data = new HashMap<>();
                data.put("title", parts[1]);
                FirebaseMessagingService.deliver(activity, SlingGcmListenerService.class,
                        new RemoteMessage("push", data, new RemoteMessage.Notification(parts[1], parts[1], null)));
                List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            }
            case "text":
                // A view with no id (a tab, a list row) is tapped by the text it shows.
                View shown = findText(topWindow(activity), parts[1], false);
                if (shown == null) {
                    // else the first one whose text starts so (a list row "Name (+code)" by its name)
                    shown = findText(topWindow(activity), parts[1], true);
                }
                if (shown == null) {
                    throw new IllegalArgumentException("no text " + parts[1] + " on " + activity.getClass().getSimpleName());
                }
                click(shown);
                break;
            case "allow": {
                // The user allows what the screen last asked for in the system's permission dialog,
                // which paused the screen while it showed.
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                screens.peek().pause();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                screens.peek().resume();
                break;
            }
            case "peer":
                ChatPeer.step(parts[1]);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            case "rate":
                String[] stars = parts[1].split("=", 2);
                ((RatingBar) find(activity, stars[0])).setRating(Float.parseFloat(stars[1]));
                break;
            case "time":
                // That much time passes at once (a session's timer runs out).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The window on top: a window the app shows over every screen, a dialog the screen shows, else the screen itself. */
    private static View topWindow(Activity activity) {
        WindowManager windows = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                return view;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == activity || shownOn(dialog, activity))
                ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** A dialog made with the screen as its context (the app's own dialogs) belongs to that screen. */
    private static boolean shownOn(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** Taps the view, or the row of a list (or grid) it lies in when the view itself takes no taps. */
    private static void click(View shown) {
        while (!shown.isClickable() && shown.getParent() instanceof View && !(shown.getParent() instanceof AdapterView)) {
            shown = (View) shown.getParent();
        }
        if (!shown.isClickable() && shown.getParent() instanceof AdapterView) {
            // a row of a list: the list reports the tap on its item
            AdapterView<?> list = (AdapterView<?>) shown.getParent();
            int position = list.getPositionForView(shown);
            list.performItemClick(shown, position, list.getItemIdAtPosition(position));
        } else {
            shown.performClick();
        }
    }

    private static View findText(View view, String text, boolean prefix) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && (prefix
                ? ((TextView) view).getText().toString().startsWith(text) : text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text, prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : topWindow(activity).findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Runs the main looper for the given time, letting background work and the servers answer, and follows screen changes. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            follow();
        } while (System.currentTimeMillis() < end);
    }

    private void follow() {
        Activity caller = screens.isEmpty() ? null : current();
        Intent next = caller == null ? null : shadowOf(caller).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = next == null ? null : shadowOf(caller).getNextStartedActivityForResult();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> started = launch(type, next);
                if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                    if (started.get().isFinishing()) {
                        // It finished while created: its result goes back at once.
                        shadowOf(caller).receiveResult(next, shadowOf(started.get()).getResultCode(), shadowOf(started.get()).getResultIntent());
                    } else {
                        callers.put(current(), new Object[] {caller, next});
                    }
                }
                if (started.get().isFinishing()) {
                    follow();
                }
            } catch (ClassNotFoundException e) {
                System.out.println("cannot start " + next);
            }
        }
        while (screens.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            Object[] asked = callers.remove(done.get());
            if (asked != null) {
                // As Android does, the screen that started this one for a result gets it.
                shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            done.pause().stop().destroy();
            screens.peek().resume();
        }
    }

    /** As Android does, a screen that finishes while it is created is never started or shown. */
    private ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
        if (screen.get().isFinishing()) {
            screen.destroy();
        } else {
            screens.push(screen.start().postCreate(null).resume().visible());
        }
        return screen;
    }

    private void show(String step) throws Exception {
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        out.append("== after ").append(step).append(": ").append(activity.getClass().getSimpleName())
                .append(" \"").append(activity.getTitle()).append("\"\n");
        describe(root, out);
        View top = topWindow(activity);
        if (top != root) {
            out.append("   -- dialog:\n");
            describe(top, out);
        }
        System.out.print(out);
        File dir = new File(System.getProperty("shots", "target/screens"));
        dir.mkdirs();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (top != root) {
            canvas.drawColor(0x99000000);
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + file);
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (view instanceof EditText || ((TextView) view).getText().length() > 0)) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
            String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
            CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : "(" + text.getHint() + ")";
            out.append("   ").append(kind).append(' ').append(id).append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
