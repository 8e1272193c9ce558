package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.ui.ScrCatalogue;
import com.dordavia.sling.ui.ScrLogin;
import com.dordavia.sling.ui.ScrSettings;
import com.dordavia.sling.ui.ScrSplash;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and splash, log in and sign out, through the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String NUMBER = "9876543210";
    private static final String CONTACT_NO = "91" + NUMBER;

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static Activity login() {
        Activity login = Robolectric.buildActivity(ScrLogin.class, new Intent().putExtras(new Bundle())).setup().get();
        AppTestSupport.await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()), 10000);
        return login;
    }

    private static void requestCode(Activity login, String number) {
        ((EditText) login.findViewById(R.id.etMobileNo)).setText(number);
        login.findViewById(R.id.btnRequestOtp).performClick();
    }

    private static void verify(Activity login, String code) {
        AppTestSupport.await(() -> login.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE, 10000);
        ((EditText) login.findViewById(R.id.etOtp)).setText(code);
        login.findViewById(R.id.btnVerifyOtp).performClick();
    }

    private static Class<?> nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Object.class : classOf(next);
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
        Activity splash = Robolectric.buildActivity(ScrSplash.class).setup().get();
        AppTestSupport.await(() -> "IN".equals(Preferences.getInstance().getString("USER_COUNTRY", "")), 10000);
        assertTrue(LoginController.getInstance().getCountries().size() > 1);
        splash.findViewById(R.id.btnWalkthroughLogin).performClick();
        assertEquals(ScrLogin.class, nextScreen());
    }

    @Test
    public void splashRoutesByTheStoredState() {
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", "u919876543210");
        assertTrue(Robolectric.buildActivity(ScrSplash.class).create().get().isFinishing());
        assertEquals(ScrLogin.class, nextScreen());
        Preferences.getInstance().putBoolean("USER_LOGGED_IN", true);
        Robolectric.buildActivity(ScrSplash.class).create();
        assertEquals(ScrCatalogue.class, nextScreen());
    }

    @Test
    public void aMandatoryUpgradeFromTheRemoteConfigurationStopsAtTheUpgradeDialog() {
        AppTestSupport.loadFirebaseSeed("stubs/firebase-seed-upgrade.json");
        Activity splash = Robolectric.buildActivity(ScrSplash.class).setup().get();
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
        verify(login, StubServer.sentOtp(CONTACT_NO));
        AppTestSupport.await(() -> LoginController.getInstance().isUserLoggedIn(), 10000);
        assertEquals(ScrSplash.class, nextScreen());
        Robolectric.buildActivity(ScrSplash.class).create();
        assertEquals(ScrCatalogue.class, nextScreen());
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
        String code = StubServer.sentOtp(CONTACT_NO);
        verify(login, code.equals("000000") ? "111111" : "000000");
        AppTestSupport.await(() -> dialogMessage() != null, 10000);
        assertEquals(login.getString(R.string.error_verification_code_not_matching), dialogMessage());
        assertFalse(LoginController.getInstance().isUserLoggedIn());
    }

    @Test
    public void theCodeReadFromTheSmsLogsIn() {
        Activity login = login();
        requestCode(login, NUMBER);
        AppTestSupport.await(() -> login.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE, 10000);
        Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "<#> Your Sling code is " + StubServer.sentOtp(CONTACT_NO) + " abcdefghijk");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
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
        Activity settings = Robolectric.buildActivity(ScrSettings.class).setup().get();
        settings.findViewById(R.id.rlSignOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertFalse(LoginController.getInstance().isUserLoggedIn());
        assertEquals(ScrLogin.class, nextScreen());
        assertTrue(settings.isFinishing());
    }
}
