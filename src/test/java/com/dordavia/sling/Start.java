package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordavia.sling.service.SlingGcmListenerService;
import com.dordavia.sling.ui.ScrSplash;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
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

    /**
     * The top of the stack is the screen shown. launch pushes and follow pops, and follow never
     * pops the last one.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * For a screen started for a result, this holds the screen that asked and the intent it used,
     * so that screen gets the result when this one finishes.
     */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /**
     * Identity rather than equals, so each posted Notification object is reported exactly once.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private int shot;
    /**
     * Toasts already reported, so a toast is printed only in the step that showed it.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // The emulated device runs with animations off (a developer option), so no endless spinner holds the run.
        ValueAnimator.setDurationScale(0f);
        // Its sounds (the app's alert tones) play as one-second clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestSupport.startServer();
        launch(ScrSplash.class, null);
        // The splash gets longer than a step, time to move on to its next screen before the first
        // print.
        settle(3000);
        show("start");
        report();
        String steps = System.getProperty("steps", "");
        // An empty -Dsteps splits to one empty entry, which is skipped, so only the start is
        // shown.
        for (String step : steps.split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            perform(step.trim());
            settle(1500);
            show(step.trim());
            report();
        }
    }

    /** What the step made appear outside the screen: the last toast, what was spoken, and each notification posted. */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            View view = ShadowToast.getLatestToast().getView();
            // a toast of the app's own layout shows its text in toast_text
            System.out.println("   toast: " + (view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toast_text)).getText()));
        }
        // The spoken text is cleared after printing, so the same phrase spoken again in a later
        // step is reported again.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (speech != null && shadowOf(speech).getLastSpokenText() != null) {
            System.out.println("   spoken: " + shadowOf(speech).getLastSpokenText());
            shadowOf(speech).clearLastSpokenText();
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (notified.add(posted)) {
                System.out.println("   notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private Activity current() {
        // Only valid once launch has pushed a screen; on an empty stack peek gives null.
        return screens.peek().get();
    }

    private void perform(String step) throws Exception {
        // The limit of 2 keeps any further colons in the argument, as in a file path or an intent
        // action.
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
                // The newest notification is taken to be the one this push posted. Its content
                // intent starts a screen, which settle's follow then brings up.
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            }
            case "data": {
                // A data-only push arrives, its data the JSON object in the file named.
                JSONObject fields = new JSONObject(new String(Files.readAllBytes(Paths.get(parts[1])), StandardCharsets.UTF_8));
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value goes in as its string form, so a nested object arrives as its
                    // JSON text.
                    data.put(key, String.valueOf(fields.get(key)));
                }
                FirebaseMessagingService.deliver(activity, SlingGcmListenerService.class, new RemoteMessage("push", data, null));
                break;
            }
            case "task":
                // The scheduler runs a task the app scheduled, by its tag.
                System.out.println("   task result: " + GcmNetworkManager.getInstance(activity).runTask(parts[1]));
                break;
            case "alarm":
                // The alarm the app set goes off.
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
                break;
            case "broadcast":
                // The system sends a broadcast (android.intent.action.BOOT_COMPLETED, android.net.conn.CONNECTIVITY_CHANGE).
                activity.sendBroadcast(new Intent(parts[1]));
                break;
            case "sms":
                // The SMS with the code the server sent to that number, as Play services' SMS retriever hands it on.
                activity.sendBroadcast(AppTestSupport.retrievedSms(StubServer.sentOtp(parts[1])));
                break;
            case "select": {
                // A long press selects the word in the (first) bubble that shows it.
                TextView bubble = (TextView) findText(topWindow(activity), parts[1], false, true);
                // The first occurrence in that bubble is selected.
                int start = bubble.getText().toString().indexOf(parts[1]);
                bubble.performClick();
                Selection.setSelection((Spannable) bubble.getText(), start, start + parts[1].length());
                bubble.performLongClick();
                break;
            }
            case "scroll":
                // The user scrolls the lists and scrolling screens down until the text shows.
                while (findText(topWindow(activity), parts[1], true) == null && scrollDown(topWindow(activity))) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "text":
                // A view with no id (a tab, a list row, an item of an open popup menu) is tapped by the text it shows.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // An open popup menu takes the tap before the window beneath it.
                View window = popup != null && popup.isShowing() ? popup.getContentView() : topWindow(activity);
                // An exact match is tried first, so "Ann" finds its own row ahead of a row "Anna
                // (+…)" that only starts with it.
                View shown = findText(window, parts[1], false);
                if (shown == null) {
                    // else the first one whose text starts so (a list row "Name (+code)" by its name)
                    shown = findText(window, parts[1], true);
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
                // The screen is paused and resumed around the result, as the system dialog did
                // while it showed.
                screens.peek().pause();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so every permission asked
                // for comes back granted.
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
                // The usual 1500 ms settle still follows this step.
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
            // An app window of TYPE_PHONE sits above every screen and dialog, so it is taken
            // first.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                return view;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only when it is showing and belongs to this screen. One left
        // open by another screen is ignored.
        return dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == activity || shownOn(dialog, activity))
                ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** A dialog made with the screen as its context (the app's own dialogs) belongs to that screen. */
    private static boolean shownOn(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Unwraps ContextWrappers, such as a dialog's theme wrapper, until the screen is reached
        // or there is nothing left to unwrap.
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** Taps the view, or the row of a list (or grid) it lies in when the view itself takes no taps. */
    private static void click(View shown) {
        // Climbs to the nearest clickable ancestor, and stops at a direct child of an AdapterView
        // so a list row is tapped through its list.
        while (!shown.isClickable() && shown.getParent() instanceof View && !(shown.getParent() instanceof AdapterView)) {
            shown = (View) shown.getParent();
        }
        if (!shown.isClickable() && shown.getParent() instanceof AdapterView) {
            // a row of a list: the list reports the tap on its item
            AdapterView<?> list = (AdapterView<?>) shown.getParent();
            int position = list.getPositionForView(shown);
            list.performItemClick(shown, position, list.getItemIdAtPosition(position));
        } else if (!shown.isEnabled()) {
            // On a device a disabled control does nothing.
            System.out.println("   disabled: " + (shown.getId() > 0 ? shown.getResources().getResourceEntryName(shown.getId()) : shown));
        } else {
            shown.performClick();
        }
    }

    private static View findText(View view, String text, boolean prefix) {
        return findText(view, text, prefix, false);
    }

    /** The first view shown that shows the text, or that starts with it, or (inside) a view that takes long presses holding it. */
    private static View findText(View view, String text, boolean prefix, boolean inside) {
        String shows = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // With inside, a long-clickable view containing the text matches. With prefix, text it
        // starts with matches. Otherwise the text must be equal.
        if (view.getVisibility() == View.VISIBLE && shows != null && (inside ? view.isLongClickable() && shows.contains(text) : prefix ? shows.startsWith(text) : shows.equals(text))) {
            return view;
        }
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text, prefix, inside);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the first list or scrolling view that can go further down by its height; false when none can. */
    private static boolean scrollDown(View view) {
        // canScrollVertically(1) asks whether the view can move further down.
        if (view.getVisibility() == View.VISIBLE && view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight());
            } else {
                // One view height per call.
                view.scrollBy(0, view.getHeight());
            }
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static View find(Activity activity, String idName) {
        // getIdentifier gives 0 for an unknown name. The search runs in the top window, so a view
        // of a dialog or overlay is found.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : topWindow(activity).findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Runs the main looper for the given time, letting background work and the servers answer, and follows screen changes. */
    private void settle(long millis) throws InterruptedException {
        // Each slice advances the looper 50 ms and sleeps 50 ms of real time, so server threads
        // can answer. 1500 ms gives about 30 slices, and the do-while runs at least one even for
        // wait:0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Screen changes are picked up after every slice, so a screen started mid-settle runs
            // from then on.
            follow();
        } while (System.currentTimeMillis() < end);
    }

    private void follow() {
        // A start from the shown screen comes first. Otherwise it is a start from the application
        // context, such as a tapped notification.
        Activity caller = screens.isEmpty() ? null : current();
        Intent next = caller == null ? null : shadowOf(caller).getNextStartedActivity();
        // Taken right after the same start, so it pairs with next. It is null when the screen
        // started nothing.
        ShadowActivity.IntentForResult forResult = next == null ? null : shadowOf(caller).getNextStartedActivityForResult();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Only a start that names its class is followed.
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> started;
                try {
                    started = launch(type, next);
                } catch (RuntimeException | LinkageError e) {
                    // A failure of the app's own screen fails the run.
                    if (type.getName().startsWith("com.dordavia.")) {
                        throw e;
                    }
                    // An outside library's screen that cannot run here: its caller gets the result
                    // of a user who leaves it.
                    System.out.println("cannot show " + type.getName() + ": " + e);
                    // A negative request code is a plain start, which expects no result.
                    if (forResult != null && forResult.requestCode >= 0) {
                        shadowOf(caller).receiveResult(next, Activity.RESULT_CANCELED, null);
                    }
                    return;
                }
                // filterEquals checks that the recorded for-result start is the one just launched.
                if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                    if (started.get().isFinishing()) {
                        // It finished while created: its result goes back at once.
                        shadowOf(caller).receiveResult(next, shadowOf(started.get()).getResultCode(), shadowOf(started.get()).getResultIntent());
                    } else {
                        // current() is now the new screen, pushed by launch.
                        callers.put(current(), new Object[] {caller, next});
                    }
                }
                if (started.get().isFinishing()) {
                    // A screen that finished in onCreate may have started another first, so that
                    // one is followed at once.
                    follow();
                }
            } catch (ClassNotFoundException e) {
                System.out.println("cannot start " + next);
            }
        }
        // size > 1 keeps the bottom screen, so current() always has a screen to return.
        while (screens.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            // The finished screen is paused before its result is delivered.
            done.pause();
            Object[] asked = callers.remove(done.get());
            if (asked != null) {
                // As Android does, the screen that started this one for a result gets it.
                shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            // The screen beneath comes back: it is restarted and resumed before the one that ends stops.
            screens.peek().restart().resume();
            // Stopped and destroyed only after the screen beneath has resumed, the order Android
            // keeps.
            done.stop().destroy();
        }
    }

    /**
     * As Android does, the screen shown is paused while the next one is created, and stopped once
     * that one shows; a screen that finishes while it is created is never started or shown.
     */
    private ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
        // The shown screen is paused before the next one is created.
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> screen = null;
        try {
            screen = Robolectric.buildActivity(type, intent).create();
        } finally {
            // In finally, so the screen beneath resumes and keeps its place even when create
            // throws or the new screen finished in onCreate.
            if (below != null && (screen == null || screen.get().isFinishing())) {
                below.resume();
            }
        }
        // If create threw, the exception has already left this method, so screen is not null here.
        if (screen.get().isFinishing()) {
            screen.destroy();
        } else {
            // visible() attaches the window so the screen is measured and drawn for the shot.
            screens.push(screen.start().postCreate(null).resume().visible());
            if (below != null) {
                // Stopped only once the new screen shows.
                below.stop();
            }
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
        // The top window differs from the screen's own window while a dialog or overlay shows.
        if (top != root) {
            out.append("   -- dialog:\n");
            describe(top, out);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("   -- popup menu:\n");
            describe(popup.getContentView(), out);
        }
        System.out.print(out);
        File dir = new File(System.getProperty("shots", "target/screens"));
        dir.mkdirs();
        // At least 1 px, since createBitmap rejects a zero size, as before the first layout.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (top != root) {
            // Black at alpha 0x99 (60%) dims the screen beneath the dialog.
            canvas.drawColor(0x99000000);
            // Centers the dialog. A 1080×1920 screen with a 900×600 dialog gives an offset of (90,
            // 660).
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The two-digit counter keeps the files in step order: 00-ScrSplash.png, 01-….
        File file = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + file);
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Fields are always listed, even empty. Empty labels are not.
        if (view instanceof TextView && (view instanceof EditText || ((TextView) view).getText().length() > 0)) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
            String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
            // An empty field with a hint shows the hint in parentheses.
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
