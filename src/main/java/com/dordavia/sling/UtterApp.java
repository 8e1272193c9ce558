/*
 * Sets up the whole process. onCreate records the application context and data directory, starts
 * crash reporting and logging, then runs initialize. initialize brings up the singletons, the
 * background looper thread, the daily alarm, the third-party SDKs and the connectivity receiver.
 * Other classes read the static appContext, so it must be set before initialize runs. As a
 * listener on event channel 3, the class reacts to event 223 by starting the configuration
 * observers one second later.
 */
package com.dordavia.sling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.BotDownloadController;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.EventsController;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.config.LoggerController;
import com.dordavia.sling.config.NotificationHandler;
import com.dordavia.sling.database2.MasterDatabase;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.FirebaseAuthHelper;
import com.dordavia.sling.util.PermissionsHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.TaskScheduler;
import com.dordavia.sling.receiver.DailyJobAlarmReceiver;
import com.dordavia.utter.mm.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Calendar;

public class UtterApp extends MultiDexApplication implements EventListener {

    /**
     * Set in onCreate and read by static code elsewhere, such as AnalyticsManager and
     * GoogleAnalyticsTracker, so it is null until the application has been created.
     */
    public static Context appContext;

    public static String dataDir;

    /**
     * True when the stored LOGGED_USER_TYPE is 1, which is also the default when nothing is
     * stored. It is recomputed only in initialize.
     */
    public static boolean isDefaultUserType = true;

    public void initialize() {

        MasterDatabase.getInstance();
        ChatController.getInstance();

        isDefaultUserType = Preferences.getInstance().getInt("LOGGED_USER_TYPE", 1) == 1;

        // Starts the thread whose handler UiHandlerThread.getHandler waits for.
        UiHandlerThread.startThread();

        scheduleDailyJob();

        if (getResources().getBoolean(R.bool.facebook_enabled)) {
            AppEventsLogger.activateApp(this);
        }

        initGooglePlayServices();

        // Registers this object on channel 3 so that eventNotify below receives the events posted
        // there.
        EventBus.getInstance().getChannel(3).register(this, 1000);

        FirebaseAuthHelper.signOut();
        FirebaseAuthHelper.authenticate();

        FirebaseEventLogger.getInstance();

        EventsController.getInstance();

        Analytics.getInstance().initialize();
        io.branch.referral.Branch.getAutoInstance(this).enableFacebookAppLinkCheck();

        // Bot downloads start at launch only when storage permission is already granted. Otherwise
        // nothing is downloaded here.
        if (PermissionsHelper.getInstance().hasStoragePermissions(this))
        BotDownloadController.getInstance().downloadNext(null);

        NotificationHandler.getInstance();

        // Registers at runtime for the same action that NetworkConnectionReceiver checks, since
        // android.net.conn.CONNECTIVITY_CHANGE is the value of CONNECTIVITY_ACTION.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(new NetworkConnectionReceiver(), filter);

    }

    /**
     * Asks Google Play services to update the security provider. Both failure kinds are only
     * logged, so startup continues either way.
     */
    private void initGooglePlayServices() {
        try {
            ProviderInstaller.installIfNeeded(appContext);
        } catch (GooglePlayServicesRepairableException e) {
            Logger.log(Log.ERROR, "GooglePlayServicesRepairableException", "GooglePlayServicesRepairableException");
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.log(Log.ERROR, "SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // Must come before initialize, because initGooglePlayServices, scheduleDailyJob and the
        // analytics classes use appContext.
        appContext = this;
        dataDir = getApplicationInfo().dataDir;
        LoggerController.getInstance().init();
        initialize();
    }

    /**
     * Reads the installed package's versionCode from appContext and returns 0 if the package
     * manager cannot find this package.
     */
    public static final int getVersionCode() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Sets a repeating RTC_WAKEUP alarm that broadcasts to DailyJobAlarmReceiver once a day, first
     * at 00:01 tomorrow in local time. For example, a call at 15:30 on the 10th first fires at
     * 00:01 on the 11th. The same request code 0 and intent give the same PendingIntent, so each
     * launch replaces the alarm instead of adding another.
     */
    private void scheduleDailyJob() {
        AlarmManager systemService = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.add(Calendar.DAY_OF_YEAR, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 1);
        // MILLISECOND is not reset, so the trigger time keeps the current millisecond within that
        // second.
        instance.set(Calendar.SECOND, 0);


        Intent intent = new Intent(appContext, DailyJobAlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        systemService.setRepeating(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), AlarmManager
                .INTERVAL_DAY, pending);

        TaskScheduler.scheduleDailyNetworkJob(appContext);

    }

    /**
     * Acts only on event 223 and returns 3 for every event, including the ones it ignores.
     */
    @Override
    public int eventNotify(int i, Object o) {
        switch (i) {

            case 223:
                Logger.log(Log.DEBUG, "UtterApp", "syncing app configurations");
                // new Handler() binds to the calling thread's Looper, so eventNotify must run on a
                // thread that has one. The four observers start one second later, in this order.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConfigurationController.getInstance().observeBaseUrl();
                        AppConfigurationController.getInstance().observeAppUpgrade();
                        AppConfigurationController.getInstance().observeStorageConfig();
                        AppConfigurationController.getInstance().observeLiveChatConfig();

                    }
                }, 1000);
                break;
            default:
        }

        return 3;
    }
}
