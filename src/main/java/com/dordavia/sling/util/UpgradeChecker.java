/*
 * Answers upgrade questions from the server's upgrade response, cached as JSON in Preferences
 * under KEY_APP_UPGRADE_RESPONSE. Each public method parses that cache again. When the cache is
 * empty or does not parse, the methods return false or null and ask AppConfigurationController to
 * observe the upgrade again.
 */
package com.dordavia.sling.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.model.AppUpgrade;

public class UpgradeChecker {

    private final static UpgradeChecker instance = new UpgradeChecker();

    private UpgradeChecker() {

    }

    public static boolean isUpgradeMandatory() {
        boolean mandatory = false;

        AppUpgrade appUpgrade = getCurrentUpgrade();
        if (appUpgrade != null) {
            mandatory = appUpgrade.isMandatory();
            try {
                PackageInfo pInfo = UtterApp.appContext.getPackageManager().getPackageInfo(UtterApp.appContext.getPackageName(), 0);
                // Mandatory only if the server flag is set and the installed versionCode is below
                // the target. Flag true, target 120 and installed 118 gives true, while installed
                // 120 gives false.
                mandatory = mandatory & (pInfo.versionCode < appUpgrade.getAppVersionCode());
            } catch (PackageManager.NameNotFoundException e) {
                // The server flag stands alone when the installed version cannot be read.
                Logger.log(Log.ERROR, "CommunicationController", "isUpgradeMandatory : " + e.getMessage());
                //return the actual mandatory status received from server.
            }
        }
        return mandatory;
    }

    public static String getUpgradeMessage() {
        AppUpgrade appUpgrade = getCurrentUpgrade();
        return appUpgrade == null ? null : appUpgrade.getAppUpgradeMessage();
    }

    public static String getUpgradeUrl() {
        AppUpgrade appUpgrade = getCurrentUpgrade();
        return appUpgrade == null ? null : appUpgrade.getAppDownloadUrl();
    }

    /**
     * Every call reads and parses the cached text afresh, and nothing is kept in memory.
     */
    private static AppUpgrade getCurrentUpgrade() {
        AppUpgrade appUpgrade;
        String savedResponse = Preferences.getInstance().getString("KEY_APP_UPGRADE_RESPONSE", "");
        if (StringUtils.isNullOrEmpty(savedResponse)) {
            appUpgrade = null;
            AppConfigurationController.getInstance().observeAppUpgrade();
        } else {
            appUpgrade = JsonUtil.fromJson(savedResponse, AppUpgrade.class);
            if (appUpgrade == null)
                AppConfigurationController.getInstance().observeAppUpgrade();
        }

        return appUpgrade;
    }


}
