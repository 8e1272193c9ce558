package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.GoogleAnalyticsTracker;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.ui.ScrAnnouncement;
import com.dordavia.sling.ui.ScrCatalogue;
import com.dordavia.sling.ui.ScrLogin;
import com.dordavia.sling.ui.ScrSettings;
import com.dordavia.sling.ui.ScrSplash;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start with the remote configuration it reads (base URL, upgrade, storage), splash, log in and
 * sign out, through the screens and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {

    private static final String NUMBER = "9876543210";
    private static final String CONTACT_NO = "91" + NUMBER;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        // The app's settings and singletons outlive a test: each starts as a fresh install in India.
        for (String key : new String[]{"USER_LOGGED_IN", "LAST_LOGGED_USER_NAME", "USER_COUNTRY", "VERIFIED_PARTNER_DATA_JSON"}) {
            Preferences.getInstance().putString(key, "");
        }
        LoginController.getInstance().setSelectedCountryIndex(LoginController.getInstance().getCountryIndex("IN"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Screens left open would still hear the app's events in the next test.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        AppTestSupport.stopServer();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    private static boolean finishesOnCreate(Intent intent) {
        ActivityController<ScrSplash> splash = Robolectric.buildActivity(ScrSplash.class, intent).create();
        boolean finishing = splash.get().isFinishing();
        splash.destroy();
        return finishing;
    }

    private Activity login() {
        Activity login = open(ScrLogin.class, new Intent().putExtras(new Bundle()));
        AppTestSupport.await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()), 10000);
        return login;
    }

    private static void requestCode(Activity login, String number) {
        ((EditText) login.findViewById(R.id.etMobileNo)).setText(number);
        login.findViewById(R.id.btnRequestOtp).performClick();
    }

    /** Waits for the code field the app shows once the server has sent the code, and returns that code. */
    private static String sentCode(Activity login) {
        AppTestSupport.await(() -> login.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE, 10000);
        return StubServer.sentOtp(CONTACT_NO);
    }

    private static void verify(Activity login, String code) {
        ((EditText) login.findViewById(R.id.etOtp)).setText(code);
        login.findViewById(R.id.btnVerifyOtp).performClick();
    }

    private static Class<?> nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString() : null;
    }

    @Test
    public void firstStartDetectsTheCountryByIpAndOffersLogin() {
        Activity splash = open(ScrSplash.class, null);
        AppTestSupport.await(() -> "IN".equals(Preferences.getInstance().getString("USER_COUNTRY", "")), 10000);
        assertTrue(LoginController.getInstance().getCountries().size() > 1);
        splash.findViewById(R.id.btnWalkthroughLogin).performClick();
        assertEquals(ScrLogin.class, nextScreen());
    }

    @Test
    public void aMandatoryUpgradeFromTheRemoteConfigurationStopsAtTheUpgradeDialog() {
        AppTestSupport.loadFirebaseSeed("stubs/firebase-seed-upgrade.json");
        Activity splash = open(ScrSplash.class, null);
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("Sling 1.1 is required.", ((TextView) upgrade.findViewById(R.id.tvAppUpgradeMessage)).getText().toString());
        upgrade.findViewById(R.id.btnAppUpgradeAction).performClick();
        assertEquals("http://localhost:8089/download", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theServersCodeLogsInAndOpensTheCatalogue() {
        Activity login = login();
        requestCode(login, NUMBER);
        verify(login, sentCode(login));
        AppTestSupport.await(() -> LoginController.getInstance().isUserLoggedIn(), 10000);
        assertEquals(NUMBER, LoginController.getInstance().getLoginId());
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScrSplash.class, classOf(splash));
        assertTrue(finishesOnCreate(splash));
        assertEquals(ScrCatalogue.class, nextScreen());
    }

    @Test
    public void theLoginAndALessonStartAreHandedToAnalyticsAndTheEventsDatabase() throws Exception {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        int eventsBefore = firebase.getEvents().size();
        int hitsBefore = gaHits().size();
        Activity login = login();
        requestCode(login, NUMBER);
        verify(login, sentCode(login));
        AppTestSupport.await(() -> LoginController.getInstance().isUserLoggedIn(), 10000);
        String user = UtterUserStore.getInstance().getSelfUserName();
        assertEquals(user, firebase.getUserId());
        Pair<String, Bundle> loggedIn = firebase.getEvents().get(eventsBefore);
        assertTrue(loggedIn.first, List.of("sign_up", "login").contains(loggedIn.first));
        assertEquals(user, loggedIn.second.getString("utter_user_id"));
        assertEquals(user, gaHits().get(hitsBefore).get("&uid"));

        long startedFrom = System.currentTimeMillis();
        BotLessonTest.startTopic(501);
        final List<Map<String, Object>> started = new ArrayList<>();
        DatabaseReference events = FirebaseDatabase.getInstance(login.getString(R.string.events_db_url)).getReference().child("botStarted");
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot event : snapshot.getChildren()) {
                    Map<String, Object> values = (Map<String, Object>) event.getValue();
                    if ((Long) values.get("timeStamp") >= startedFrom) {
                        started.add(values);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        events.addValueEventListener(listener);
        AppTestSupport.await(() -> !started.isEmpty(), 10000);
        events.removeEventListener(listener);
        assertEquals(user, started.get(0).get("userName"));
        assertEquals(501L, started.get(0).get("topicId"));
        assertEquals(user + "_501", started.get(0).get("fKey"));
    }

    /** The hits of the app's Google Analytics tracker, the one AnalyticsManager registers. */
    private static List<Map<String, String>> gaHits() throws Exception {
        Field trackers = AnalyticsManager.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        Field tracker = GoogleAnalyticsTracker.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        return ((Tracker) tracker.get(((List<?>) trackers.get(AnalyticsManager.getInstance())).get(0))).getHits();
    }

    @Test
    public void theAnnouncementShowsOnceToAKnownUserAndNeverWithoutOne() {
        Preferences.getInstance().putBoolean("IS_ANNOUNCEMENT_SHOWN", false);
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", "u" + CONTACT_NO);
        Intent announcement = announcementAfterLogin();
        assertNotNull(announcement);
        Activity shown = open(ScrAnnouncement.class, announcement);
        shown.findViewById(R.id.btnGotIt).performClick();
        assertTrue(shown.isFinishing());
        assertNull(announcementAfterLogin());

        Preferences.getInstance().putBoolean("IS_ANNOUNCEMENT_SHOWN", false);
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", "");
        assertNull(announcementAfterLogin());
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", "u" + CONTACT_NO);
        assertNull(announcementAfterLogin());
    }

    /** The announcement the login screen opens a second after it shows, if it opens one. */
    private Intent announcementAfterLogin() {
        Activity login = login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(login).getNextStartedActivity();
        return next != null && classOf(next) == ScrAnnouncement.class ? next : null;
    }

    @Test
    public void badNumbersAndAWrongCodeShowTheAppsErrors() {
        Activity login = login();
        TextInputLayout numberLayout = login.findViewById(R.id.tlMobileNo);
        requestCode(login, "");
        assertEquals(login.getString(R.string.error_invalid_mobile_no), numberLayout.getError().toString());
        requestCode(login, "98765x");
        assertEquals(login.getString(R.string.error_invalid_mobile_no), numberLayout.getError().toString());

        requestCode(login, NUMBER);
        String code = sentCode(login);
        verify(login, code.equals("000000") ? "111111" : "000000");
        AppTestSupport.await(() -> login.getString(R.string.error_verification_code_not_matching).equals(dialogMessage()), 10000);
        assertFalse(LoginController.getInstance().isUserLoggedIn());
    }

    @Test
    public void googleSignInReachesItsLibraryWhichIsNotAvailableHere() {
        AppConfig.getInstance().fetchServerConfiguration();
        AppTestSupport.await(() -> LoginController.getInstance().isGoogleLoginEnabled(), 10000);
        Activity login = login();
        login.findViewById(R.id.btnGoogleLogin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(classOf(signIn.intent).asSubclass(Activity.class), signIn.intent).create().get();
        assertTrue(hub.isFinishing());
        shadowOf(login).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals(login.getString(R.string.msg_something_went_wrong_try_again), dialogMessage());
        assertFalse(LoginController.getInstance().isUserLoggedIn());
    }

    @Test
    public void theCodeReadFromTheSmsLogsIn() {
        Activity login = login();
        requestCode(login, NUMBER);
        String code = sentCode(login);
        RuntimeEnvironment.getApplication().sendBroadcast(AppTestSupport.retrievedSms(code));
        AppTestSupport.await(() -> LoginController.getInstance().isUserLoggedIn(), 10000);
    }

    @Test
    public void aNumberTheCarrierVerifiesLogsInDirectly() {
        LoginController.getInstance().setSelectedCountryIndex(LoginController.getInstance().getCountryIndex("BD"));
        StubServer.setCarrierNumber(1, "8801812345678", 1);
        login();
        AppTestSupport.await(() -> LoginController.getInstance().isUserLoggedIn(), 10000);
        assertEquals(ScrSplash.class, nextScreen());
    }

    @Test
    public void signingOutFromSettingsReturnsToLogin() {
        AppTestSupport.login(CONTACT_NO);
        Activity settings = open(ScrSettings.class, null);
        settings.findViewById(R.id.rlSignOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertFalse(LoginController.getInstance().isUserLoggedIn());
        assertEquals(ScrLogin.class, nextScreen());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void s3UploadAndDownloadReturnTheSameBytes() throws Exception {
        AppConfigurationController.getInstance().observeStorageConfig();
        AppTestSupport.await(() -> AppConfig.getInstance().getCredentialsProvider() != null, 5000);
        byte[] bytes = "a picture's bytes \u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);
        File upload = File.createTempFile("upload", ".bin");
        Files.write(upload.toPath(), bytes);
        File download = new File(upload.getParent(), upload.getName() + ".down");

        final Map<String, TransferState> states = new ConcurrentHashMap<>();
        S3FileTransferHelper.getInstance().uploadFile(upload.getPath(), "media/test.bin", listener("up", states), null);
        AppTestSupport.await(() -> states.get("up") == TransferState.COMPLETED, 20000);
        S3FileTransferHelper.getInstance().downloadFile("media/test.bin", download.getPath(), listener("down", states));
        AppTestSupport.await(() -> states.get("down") == TransferState.COMPLETED, 20000);
        assertArrayEquals(bytes, Files.readAllBytes(download.toPath()));
    }

    private static TransferListener listener(final String name, final Map<String, TransferState> states) {
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                states.put(name, state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
            }
        };
    }

    @Test
    public void theBaseUrlIsTakenFromTheRealtimeDatabase() {
        FirebaseDatabase.getInstance("https://YOUR_FIREBASE_PROJECT.firebaseio.com/").getReference()
                .child("10").child("production").child("baseUrl").setValue("http://127.0.0.1:8089/");
        AppConfigurationController.getInstance().observeBaseUrl();
        AppTestSupport.await(() -> "http://127.0.0.1:8089/".equals(AppConfig.getInstance().getBaseUrl()), 5000);
        assertEquals("http://127.0.0.1:8089/device/ip", ApiEndpoints.Endpoint.GET_LOCATION_FROM_IP_API_URL.getUrl());
    }
}
