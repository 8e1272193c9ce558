package com.dordavia.sling;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.GcmController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.model.Country;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.google.android.gms.common.api.Status;
import com.google.firebase.database.FirebaseDatabase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server and remote configuration, waiting, and a learner's login. */
public final class AppTestSupport {

    public static final String FIREBASE_SEED = "stubs/firebase-seed.json";

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server on the port of the base_url setting and loads the realtime-database seed.
     * It also creates the content providers the manifest declares, as Android does when the app starts
     * (Robolectric creates one only on its first use): the Facebook SDK initialises in its provider.
     */
    public static void startServer() {
        try {
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each provider is created with its manifest entry, the info Android hands it at
                // start.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A declared provider missing from the test class path stops setup here.
            throw new IllegalStateException(e);
        }
        // base_url must carry an explicit port; without one getPort gives -1.
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        // -Dfirebase.seed picks another file; a relative path resolves against the working
        // directory.
        loadFirebaseSeed(System.getProperty("firebase.seed", FIREBASE_SEED));
        LiveChatBackend.attach();
    }

    public static void stopServer() {
        StubServer.stop();
    }

    /** Writes the given seed file over the realtime database (e.g. a variant of the remote configuration). */
    public static void loadFirebaseSeed(String path) {
        try (InputStream in = new FileInputStream(path)) {
            FirebaseDatabase.loadSeed(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /**
     * Runs the main looper, its clock moving with real time (so delayed posts come due), and sleeps
     * until the condition holds; fails after timeoutMs.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        // The timeout runs on the wall clock, not the looper's.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Advances the paused main looper 20 ms and runs what comes due, so delayed posts
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here; the condition is checked one last time
                // before it.
                fail("condition not met within " + timeoutMs + " ms");
            }
            try {
                // Gives background threads time to move between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The broadcast with which Play services' SMS retriever hands the app an SMS carrying the code. */
    public static Intent retrievedSms(String code) {
        // Status code 0 is success.
        return new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "<#> Your Sling code is " + code + " abcdefghijk");
    }

    /**
     * Logs a learner in as LoginFragment does: asks LoginController for a code for contactNo (calling
     * code digits and number, in the selected country), reads it from the server, verifies it and
     * completes the login, which the app stores (USER_LOGGED_IN, CHAT_SERVER_USER_NAME, ...).
     */
    public static void login(final String contactNo) {
        final AtomicInteger outcome = new AtomicInteger();
        EventListener listener = new EventListener() {
            @Override
            public int eventNotify(int eventId, Object data) {
                // Any of these four ends the wait; only 194 after the request and 196 after
                // verifying count as success.
                if (eventId == 194 || eventId == 195 || eventId == 196 || eventId == 197) {
                    outcome.set(eventId);
                }
                return 3;
            }
        };
        // Registered before the request so an outcome posted at once is not missed.
        EventBus.getInstance().getChannel(8).register(listener, 1000);
        try {
            LoginController.getInstance().requestSmsOtp(RuntimeEnvironment.getApplication(), contactNo);
            await(() -> outcome.get() != 0, 10000);
            if (outcome.get() != 194) {
                fail("no code sent to " + contactNo + " (event " + outcome.get() + ")");
            }
            // Cleared so the second wait does not end on the first outcome.
            outcome.set(0);
            // The code is read from what the server was asked to send to contactNo.
            LoginController.getInstance().verifyLoginOtp(contactNo, StubServer.sentOtp(contactNo),
                    GcmController.getInstance().getFcmToken(), LoginController.getInstance().getCountryIsoCode());
            await(() -> outcome.get() != 0, 10000);
            if (outcome.get() != 196) {
                fail("login of " + contactNo + " failed (event " + outcome.get() + ")");
            }
        } finally {
            // In finally, so a failed login does not leave the listener registered for later
            // tests.
            EventBus.getInstance().getChannel(8).unregister(listener);
        }
        // As LoginFragment does, the login id kept is the number without its calling code.
        Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
        // contactNo must start with the selected country's calling code digits, or the wrong
        // prefix is cut off.
        LoginController.getInstance().completeLogin(contactNo.substring(UiUtils.stripFirstChar(country.getCallingCode()).length()));
        // Lets main-looper work posted by completeLogin run before the stored flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        if (!Preferences.getInstance().getBoolean("USER_LOGGED_IN", false)) {
            fail("login of " + contactNo + " not stored");
        }
    }
}
