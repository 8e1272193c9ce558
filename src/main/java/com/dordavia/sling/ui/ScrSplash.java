/*
 * Entry screen that sends users with a session or a remembered name straight to the catalogue or
 * login. For everyone else it shows a splash that prepares country data, then reveals the welcome
 * text and login button. It records install attribution from the Play install referrer and the
 * Branch session into Preferences. Startup checks live in checkRunnable, posted to a
 * BackgroundHandler on each resume and removed on pause. When they pass, proceedAfterDelay starts
 * the reveal animation once, and a mandatory upgrade then blocks the screen with a non-cancelable
 * dialog.
 */
package com.dordavia.sling.ui;

import com.common.framework.logging.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.config.GcmController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.SystemUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.sling.util.UpgradeChecker;
import com.dordavia.utter.mm.R;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.codetail.animation.ViewAnimationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrSplash extends BaseActivity implements DialogInterface.OnCancelListener, InstallReferrerStateListener {

    /**
     * Interval in milliseconds before the checks are retried while the device is offline.
     */
    private static long splashDelay = 5000;
    private TextView messageView;
    private Button loginButton;
    private View revealView;
    private Toast toast = null;
    private SoftInputDialog upgradeDialog = null;
    private BackgroundHandler handler = new BackgroundHandler();
    /**
     * Set when the reveal starts so later proceedAfterDelay calls, such as after another resume,
     * do not replay it.
     */
    private boolean animationStarted;
    private InstallReferrerClient installReferrerClient;

    /**
     * Runs the startup checks in a fixed order: Play services, mandatory upgrade, push
     * registration, then country data. View changes are wrapped in runOnUiThread rather than made
     * directly from this runnable.
     */
    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {

            if (!SystemUtils.checkPlayServices(ScrSplash.this)) {
                // Without Play services the checks stop here with no retry and no reveal; only a
                // later onResume posts them again.
                Logger.log(6, "ScrSplash", "No Google Play Services !");
            } else
            if (UpgradeChecker.isUpgradeMandatory()) {
                // A mandatory upgrade skips registration and country loading; the reveal still
                // runs, and its end listener then shows the upgrade dialog.
                proceedAfterDelay();
            } else {
                if (!Preferences.getInstance().getBoolean("GCM_REGISTERED", false)) {
                    // Registration is started only while GCM_REGISTERED is not stored as true.
                    GcmController.getInstance().initHandler();
                }

                // An empty stored country means country data still has to be obtained, which needs
                // the network.
                if (StringUtils.isNullOrEmpty(Preferences.getInstance().getString("USER_COUNTRY", ""))) {

                    if (NetworkUtil.isNetworkAvailable()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageView.setVisibility(View.GONE);
                            }
                        });

                        LoginController.getInstance().detectCountryFromSim(getApplicationContext());

                        // Server configuration is fetched only if none is held yet.
                        if (AppConfig.getInstance().getServerConfiguration() == null) {
                            AppConfig.getInstance().fetchServerConfiguration();
                        }

                        AnalyticsManager.getInstance().trackEvent(
                                new TrackingEvent.Builder(
                                        "Splash",
                                        "COUNTRY_REQUEST_SENT",
                                        getString(R.string.anl_country_detection_request_sent)
                                ).build());

                        // proceedAfterDelay is posted only after this call returns, so the reveal
                        // follows the country loading step.
                        LoginController.getInstance().ensureCountriesLoaded();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proceedAfterDelay();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText(R.string.msg_not_connected_to_internet);
                            }
                        });

                        // retry once the delay has passed
                        handler.removeCallbacks(checkRunnable);
                        // Removing first keeps at most one retry queued; retries repeat every 5000
                        // ms until the network is back or onPause cancels them.
                        handler.postDelayed(checkRunnable, splashDelay);
                    }
                }  else {
                    // With a stored country the countries are still ensured, and the screen
                    // proceeds without touching the network message.
                    LoginController.getInstance().ensureCountriesLoaded();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            proceedAfterDelay();
                        }
                    });
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client connects asynchronously and reports back through
        // onInstallReferrerSetupFinished on this activity.
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();

        try {
            installReferrerClient.startConnection(this);
        } catch (Exception e) {
            Logger.log(6, "ScrSplash", "Error while binding to Install Referrer client : " + e.getMessage());
        }

        // The intent's data URI is passed so a link that opened the app can be resolved; results
        // arrive in this listener.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject jsonObject, BranchError error) {

                if (error == null && jsonObject != null) {
                    try {
                        Logger.log(4, "ScrSplash", "InstallReferrer BRANCH : " + jsonObject.toString());

                        // The payload is stored only for a first session. getBoolean and the
                        // getString below throw JSONException when their key is missing, landing
                        // in the catch, so a missing first-session flag also skips the deep-link
                        // lookup.
                        if (jsonObject.getBoolean("+is_first_session")) {
                            Preferences.getInstance().putString("BRANCH_REFERRAL_PAYLOAD", jsonObject.toString());
                        }

                        // Only a non-blank deep link is handed to CatalogueController.
                        String utterDeepLink = jsonObject.getString("utter_deep_link");
                        if (StringUtils.isNotBlank(utterDeepLink)) {
                            CatalogueController.getInstance().setBranchDeepLink(utterDeepLink);
                        }

                        Logger.log(4, "ScrSplash", "BRANCH SDK");
                    } catch (JSONException e1) {
                        Logger.log(6, "ScrSplash", "BRANCH SDK parsing error : " + e1.getMessage());
                    }
                } else {
                    // This branch is also reached when error is null but jsonObject is null, in
                    // which case no error message is available.
                    Logger.log(4, "ScrSplash", "BRANCH SDK error" + (error != null ? error.getMessage() : null));
                }
            }
        }, getIntent().getData(), this);

        // Routed users leave before any layout is set, so the splash is never shown to them.
        if (routeUser(getIntent())) {
            return;
        }

        // bindViews must run before the checks and the reveal, which touch messageView,
        // loginButton and revealView.
        setContentView(R.layout.scr_splash);
        bindViews();

        AnalyticsManager.getInstance().trackEvent(
                new TrackingEvent.Builder(
                        "Splash",
                        "SPLASH_SCREEN_DISLPAYED",
                        getString(R.string.anl_splash_screen_launched)
                ).build());

    }

    private void bindViews() {

        messageView = (TextView) findViewById(R.id.tvMessageSplash);

        loginButton = (Button) findViewById(R.id.btnWalkthroughLogin);
        // The activity is the login button's click listener; see onClick.
        loginButton.setOnClickListener(this);

        revealView = findViewById(R.id.vRevealView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().trackScreen(
                this,
                ScrSplash.class.getSimpleName(),
                new TrackingEvent.Builder()
                        .setScreenName(getString(R.string.anl_scr_splash_screen))
                        .build()
        );

        // Removing before posting keeps one copy queued when onResume runs again while a retry is
        // still pending.
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(this, ScrSplash.class.getSimpleName());
        // Stops queued checks and retries while the screen is in the background; an already
        // scheduled reveal delay is not cancelled here.
        cancelChecks();
    }

    private void proceedAfterDelay() {
        // new Handler() binds to the looper of the calling thread, and the body runs on that
        // thread 1000 ms later.
        Handler proceedHandler = new Handler();

        proceedHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // A non-blank title extra on the launching intent is logged as a
                // notification-tapped event; this runs on every call, before the animationStarted
                // check.
                if (getIntent().getExtras()!= null && StringUtils.isNotBlank(getIntent().getExtras().getString("title"))) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put(FirebaseEventLogger.titleKey, getIntent().getExtras().getString("title"));
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.notificationTappedEvent, params);
                }

                // Guards against replaying the reveal when the checks succeed more than once.
                if (animationStarted) {
                    return;
                }
                // Posting through revealView runs startRevealAnimation on the UI thread.
                revealView.post(new Runnable() {
                    @Override
                    public void run() {
                        startRevealAnimation();
                    }
                });

            }
        }, 1000);
    }


    private void cancelChecks() {
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any Play services error dialog so it is not left attached to the destroyed
        // activity.
        SystemUtils.dismissPlayServicesDialog(ScrSplash.this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog that uses this activity as its cancel listener closes the splash.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps getIntent current so the delayed title check in proceedAfterDelay reads the newest
        // extras.
        setIntent(intent);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                try {
                    // Only the OK result reads the referrer and ends the connection afterwards; a
                    // RemoteException is printed, and the other codes are only logged.
                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                    handleReferrerDetails(response);
                    installReferrerClient.endConnection();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available in the current Play Store app
                Logger.log(4, "ScrSplash", "InstallReferrer not supported");
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established
                Logger.log(4, "ScrSplash", "InstallReferrer Unable to connect to the service");
                break;
            default:
                Logger.log(4, "ScrSplash", "InstallReferrer responseCode not to be handled for : " + responseCode);
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    private void handleReferrerDetails(ReferrerDetails response) {

        String referrerUrl = response.getInstallReferrer();
        Logger.log(4, "ScrSplash", "InstallReferrer GP: " + referrerUrl);

        // A blank referrer leaves any stored GOOGLE_PLAY_REFERRAL_PAYLOAD unchanged.
        if (StringUtils.isNotBlank(referrerUrl)) {
            Preferences.getInstance().putString(
                    "GOOGLE_PLAY_REFERRAL_PAYLOAD",
                    referrerUrl);
        }
    }

    private boolean routeUser(Intent intent) {
        // Returns true after starting another screen and finishing this one, telling onCreate to
        // stop; false keeps the splash.
        if (Preferences.getInstance().getBoolean("USER_LOGGED_IN", false)) {

            Logger.log(3, "ScrSplash", "user already logged in");
            // The chat connection uses stored credentials, with empty strings when they are
            // absent.
            AppConfig.getInstance().connectToServer(Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", ""), Preferences.getInstance().getString("CHAT_SERVER_PASSWORD", ""));

            // A missing LOGGED_USER_TYPE defaults to 1, so such users count as the default type.
            UtterApp.isDefaultUserType = Preferences.getInstance()
                    .getInt("LOGGED_USER_TYPE", 1) == 1;

            Intent catalogueIntent = new Intent(this, ScrCatalogue.class);
            catalogueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = intent.getExtras();
            // Extras such as a notification title are forwarded to the catalogue.
            if (extras != null) {
                catalogueIntent.putExtras(extras);
            }
            startActivity(catalogueIntent);
            finish();
            return true;

        } else if (StringUtils.isNotBlank(Preferences.getInstance().getString("LAST_LOGGED_USER_NAME", ""))) {

            // With no active session but a remembered user name, the login screen opens directly
            // and the splash is skipped.
            Logger.log(3, "ScrSplash", "fresh user");

            Intent loginIntent = new Intent(this, ScrLogin.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.putExtras(new Bundle());
            startActivity(loginIntent);
            finish();
            return true;
        }
        return false;
    }

    private void startRevealAnimation() {

        // Set before anything is built so a second queued proceedAfterDelay that fires meanwhile
        // returns early.
        animationStarted = true;

        final View slingLogoView = findViewById(R.id.ivSlingLogo);
        final View rootView = findViewById(R.id.rootLayout);
        final View welcomeView = findViewById(R.id.tvWelcome);

        // Moves the logo's Y to 150 dp converted to pixels over 1200 ms.
        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(slingLogoView, "Y", UiUtils.dpToPx(this, 150.0F));
        logoAnimator.setDuration(1200);

        final ObjectAnimator welcomeViewAnimator = ObjectAnimator.ofFloat(welcomeView, View.ALPHA, 0, 1);
        welcomeViewAnimator.setInterpolator(new DecelerateInterpolator());
        welcomeViewAnimator.setDuration(1200);

        ObjectAnimator loginButtonAnimator = ObjectAnimator.ofFloat(loginButton, View.ALPHA, 0, 1);
        loginButtonAnimator.setInterpolator(new DecelerateInterpolator());
        loginButtonAnimator.setDuration(1200);

        // get the center for the clipping circle
        int cx = (rootView.getLeft() + rootView.getRight()) / 2;
        // cx is the horizontal middle and cy a third of the way down; e.g. a root spanning 0 to
        // 1080 by 0 to 1920 gives cx 540 and cy 640.
        int cy = (rootView.getBottom() + rootView.getTop()) / 3;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(
                Math.max(cx, revealView.getWidth() - cx),
                Math.max(cy, revealView.getHeight() - cy));

        // The radius reaches the farthest corner from the centre, e.g. hypot(540, 1280), about
        // 1389, for a 1080 by 1920 reveal view. Animating from it to 0 shrinks the circle and
        // uncovers what lies behind revealView in 800 ms.
        Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, finalRadius, 0f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(800);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the circle has closed, revealView leaves the layout, the welcome text fades
                // in, and a mandatory upgrade opens its dialog.
                revealView.setVisibility(View.GONE);
                // start the animation
                welcomeViewAnimator.start();

                if (UpgradeChecker.isUpgradeMandatory()) {
                    showUpgradeDialog();
                }
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        // The reveal, the logo move and the login button fade start together; the welcome fade
        // waits for the reveal's end listener.
        animSet.play(anim).with(logoAnimator);
        animSet.play(loginButtonAnimator).with(logoAnimator);
        animSet.start();
    }


    private void showUpgradeDialog() {
        upgradeDialog = new SoftInputDialog(ScrSplash.this);
        this.upgradeDialog.setContentView(R.layout.dlg_app_upgrade);

        String upgradeMsg = UpgradeChecker.getUpgradeMessage();
        // A null or empty server message falls back to the default upgrade text.
        if (StringUtils.isNullOrEmpty(upgradeMsg)) {
            upgradeMsg = getString(R.string.dlg_msg_app_upgrade_default);
        }
        ((com.dordavia.sling.ui.utils.views.TextView) this.upgradeDialog.findViewById(R.id.tvAppUpgradeMessage)).setText(upgradeMsg);

        // Only the action button gets this listener, so the switch sees only that id. The dialog
        // closes, the upgrade URL or the Play Store fallback opens, and the splash finishes.
        this.upgradeDialog.findViewById(R.id.btnAppUpgradeAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeDialog.dismiss();
                switch (view.getId()) {
                    case R.id.btnAppUpgradeAction:
                        String upgradeUrl = UpgradeChecker.getUpgradeUrl();
                        if (StringUtils.isNullOrEmpty(upgradeUrl)) {
                            upgradeUrl = ApiEndpoints.Endpoint.SLING_APP_PLAY_STORE_URL.getUrl();
                        }
                        UiUtils.openUrl(ScrSplash.this, upgradeUrl);
                        finish();
                        break;
                }
            }
        });

        // Not cancelable, so the back key cannot dismiss it and the action button is the only way
        // forward.
        this.upgradeDialog.setCancelable(false);
        this.upgradeDialog.show();


    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.btnWalkthroughLogin:
                // Opens login with an empty extras bundle and finishes the splash so back does not
                // return here.
                Intent intent = new Intent(this, ScrLogin.class);
                intent.putExtras(new Bundle());
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits only when pressed again while the first toast is still showing; otherwise the
        // toast is created once and shown again.
        if (toast != null && toast.getView().isShown()) {
            // Close the app
            toast.cancel();
            toast = null;
            super.onBackPressed();
        } else {
            if (toast == null) {
                toast = UiUtils.makeToast(getString(R.string.msg_press_back_again_to_exit), Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }
}
