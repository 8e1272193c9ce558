/*
 * Drives the app's profile, settings and rating screens under Robolectric and checks what each
 * leaves on the server at localhost:8089 or in the chat view. Before each test the server is
 * started, the storage configuration is awaited and a learner is logged in, so the user name read
 * from preferences is one the server knows; the server is stopped after each test. Screens that
 * start other screens for a result are chained by hand: the test builds the next activity from the
 * recorded intent, works it, and passes its result back to the caller with returnResult, innermost
 * screen first.
 */
package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.ui.BotChatAdapter;
import com.dordavia.sling.ui.ScrAddCaption;
import com.dordavia.sling.ui.ScrAddProfileImagePreview;
import com.dordavia.sling.ui.ScrCameraPreview;
import com.dordavia.sling.ui.ScrRating;
import com.dordavia.sling.ui.ScrSettings;
import com.dordavia.sling.util.PermissionsHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A learner's profile (name, photo taken with the camera, captioned, cropped and uploaded), the chat font
 * size from the settings, and a session rating, each through its screens to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAndSettingsTest {

    /**
     * User name of the tutor on the rated session; the server's profile for this name is where the
     * rating is looked for.
     */
    private static final String TUTOR = "t919999900001";

    /**
     * Chat server user name of the logged-in learner, set in setUp and used to query the server
     * for the profile and the uploaded photo.
     */
    private String user;

    @Before
    public void setUp() {
        // A scale of zero makes animations end at once, so animated views are in place without
        // waiting.
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        // Waits up to ten seconds for the storage configuration to load before logging in.
        AppTestSupport.await(() -> AppConfigurationController.getInstance().getStorageConfig() != null, 10000);
        AppTestSupport.login("919812300001");
        // Read after login so it names the account just logged in.
        user = Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", null);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void nameChangedInTheProfileReachesTheServer() throws Exception {
        ScrSettings screen = Robolectric.buildActivity(ScrSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ScrSettings.class).putExtra("EXTRA_EDIT_PROFILE", true)).setup().get();
        ((EditText) screen.findViewById(R.id.etFullName)).setText("Ravi Kumar");
        // Clicking update is expected to send the new name and close the screen.
        screen.findViewById(R.id.btnUpdate).performClick();

        // The screen finishing is taken as the update being done; only then is the server asked
        // for the profile.
        AppTestSupport.await(screen::isFinishing, 10000);
        // Fetches the profile by user name and checks the full name in the JSON reply as raw text.
        assertTrue(post("device/profile", "{\"userName\":\"" + user + "\"}").contains("\"userFullName\":\"Ravi Kumar\""));
    }

    @Test
    public void photoTakenCaptionedAndCroppedIsUploaded() throws Exception {
        // Granting both permission sets beforehand lets the photo flow run with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHelper.STORAGE_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHelper.CAMERA_PERMISSIONS);
        ScrSettings settings = Robolectric.buildActivity(ScrSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ScrSettings.class).putExtra("EXTRA_EDIT_PROFILE", true)).setup().get();
        settings.findViewById(R.id.btnUpdatePhoto).performClick();
        // The photo button opens a dialog, and its capture option starts the camera screen for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCaptureImage).performClick();

        ShadowActivity.IntentForResult toCamera = shadowOf(settings).getNextStartedActivityForResult();
        ScrCameraPreview camera = Robolectric.buildActivity(ScrCameraPreview.class, toCamera.intent).setup().get();
        // Capture is enabled only once the camera is ready, so the click waits up to five seconds
        // for it.
        AppTestSupport.await(() -> camera.findViewById(R.id.ivCapture).isEnabled(), 5000);
        camera.findViewById(R.id.ivCapture).performClick();
        camera.findViewById(R.id.ivTick).performClick();

        // After the tick the camera screen starts the caption screen for a result.
        ShadowActivity.IntentForResult toCaption = shadowOf(camera).getNextStartedActivityForResult();
        ScrAddCaption caption = Robolectric.buildActivity(ScrAddCaption.class, toCaption.intent).setup().get();
        ((EditText) caption.findViewById(R.id.etCaption)).setText("me");
        caption.findViewById(R.id.ivOk).performClick();
        // Results go innermost first: caption back to camera, which then finishes, and camera back
        // to settings.
        returnResult(camera, toCaption, caption);
        returnResult(settings, toCamera, camera);

        // With the camera result in hand, settings starts the crop screen.
        ShadowActivity.IntentForResult toCrop = shadowOf(settings).getNextStartedActivityForResult();
        ScrAddProfileImagePreview crop = Robolectric.buildActivity(ScrAddProfileImagePreview.class, toCrop.intent).setup().get();
        // Waits for a dialog to be shown and then dismissed, taken as the picture having loaded
        // into the crop view.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 5000);
        crop.findViewById(R.id.ivTick).performClick();
        returnResult(settings, toCrop, crop);

        // The upload is done once this preference is set; only then is the server's copy fetched
        // and decoded.
        AppTestSupport.await(() -> Preferences.getInstance().getBoolean("PROFILE_PICTURE_UPLOADED", false), 10000);
        byte[] uploaded = get("sling-media/profile/" + user);
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The camera's 320x240 picture, cropped to the circle's square.
        assertEquals(240, photo.getWidth());
        assertEquals(240, photo.getHeight());
    }

    @Test
    public void fontSizeChosenInSettingsIsTheChatsTextSize() {
        ScrSettings settings = Robolectric.buildActivity(ScrSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ScrSettings.class)).setup().get();
        // Opens the font size chooser, whose choices appear in the lvItems list.
        settings.findViewById(R.id.rlFontSize).performClick();
        AppTestSupport.await(() -> settings.findViewById(R.id.lvItems) != null, 5000);
        ListView sizes = settings.findViewById(R.id.lvItems);
        // Picks the third entry, position 2, whose size the assertion below expects to be 18 sp.
        sizes.performItemClick(sizes.getChildAt(2), 2, 2);

        // A new adapter built apart from the settings screen shows the size comes from the saved
        // choice, not from that screen.
        BotChatAdapter chat = new BotChatAdapter(settings, null, new ArrayList<>());
        RecyclerView.ViewHolder bubble = chat.onCreateViewHolder(new FrameLayout(settings), 1);
        float density = settings.getResources().getDisplayMetrics().density;
        // getTextSize is in pixels, so 18 sp is scaled by density; at a density of 2.0 the
        // expected value would be 36.
        assertEquals(18 * density, ((TextView) bubble.itemView.findViewById(R.id.tvUserMessage)).getTextSize(), 0.01);
    }

    @Test
    public void ratingGivenAfterASessionReachesTheServer() throws Exception {
        // Session 777 is stored locally so the rating screen, opened with the same id, finds its
        // tutor, student and topic.
        Session session = new Session();
        session.setSessionId(777);
        session.setTutorName(TUTOR);
        session.setStudentName(user);
        session.setTrendName("Greetings");
        SessionStore.getInstance().saveSession(session);
        UtterUserStore.getInstance().setLatestOtherUserName(TUTOR);
        Activity rating = Robolectric.buildActivity(ScrRating.class,
                new Intent(RuntimeEnvironment.getApplication(), ScrRating.class).putExtra("session_id", 777L)).setup().get();

        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        rating.findViewById(R.id.btnSubmit).performClick();

        // Submit closes the screen at once while the rating reaches the server later, so the
        // server check polls.
        assertTrue(rating.isFinishing());
        // Each poll sends a new profile request for the tutor; a rating of 4 stars is stored as
        // 4.0.
        AppTestSupport.await(() -> post("device/profile", "{\"userName\":\"" + TUTOR + "\"}").contains("\"rating\":4.0"), 10000);
    }

    /**
     * Hands a finished screen's result code and data to the screen that started it, as the
     * framework would; the finishing check fails if the screen has not closed.
     */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * POSTs JSON and returns the reply as UTF-8 text; any failure, including an error status that
     * makes getInputStream throw, becomes an AssertionError, so callers and lambdas need no throws
     * clause.
     */
    private static String post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * GETs a path on the same server and returns the raw bytes.
     */
    private static byte[] get(String path) throws Exception {
        return read(new URL("http://localhost:8089/" + path).openStream());
    }

    /**
     * Reads the stream to its end and closes it, even when reading fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }
}
