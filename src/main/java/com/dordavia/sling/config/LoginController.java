/*
 * Manages sign-in, the current country and partner phone-number checks through one instance that
 * is created when the class loads and registered on event channel 3. Request methods post JSON
 * bodies through RequestSender, each with a numeric request id. The replies come back to
 * eventNotify under the same ids, where they are parsed, written to Preferences or the user store,
 * and reported through ChatEventDispatcher. An OTP or direct login reply passes through
 * handleLoginResponse, which stores the chat credentials and login method; completeLogin later
 * reads them to connect and start analytics, so the two must run in that order. The country list,
 * its ISO-to-index map and the selected index are shared by every country lookup here, and the
 * partner checks share two reply counters.
 */
package com.dordavia.sling.config;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.NotificationHelper;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.database.CountryManager;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.ApiResponse;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.LiveChatCommunicationController;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.AvailabilityStatus;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.SessionStatus;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.TaskScheduler;
import com.dordavia.sling.model.AppLoginConflict;
import com.dordavia.sling.model.CarrierHEResponse;
import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.CountryAPI;
import com.dordavia.sling.model.DeviceTutorGroupResponse;
import com.dordavia.sling.model.EditProfileDetails;
import com.dordavia.sling.model.GetPartnerAPIsResponse;
import com.dordavia.sling.model.InstallReferrerInfo;
import com.dordavia.sling.model.LoginDirectRequest;
import com.dordavia.sling.model.LoginDirectResponse;
import com.dordavia.sling.model.LoginOTPRequest;
import com.dordavia.sling.model.LoginOTPResponse;
import com.dordavia.sling.model.LoginResponse;
import com.dordavia.sling.model.OTPRequest;
import com.dordavia.sling.model.ServerConfiguration;
import com.dordavia.sling.model.SignUpConflict;
import com.dordavia.sling.model.SlingCountryConfiguration;
import com.dordavia.sling.model.SupportedCountries;
import com.dordavia.sling.model.SupportedCountry;
import com.dordavia.sling.model.TranslationConfigurationResponse;
import com.dordavia.sling.model.UpdateUserProfilePic;
import com.dordavia.sling.model.UserInvitesCount;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.VerifiedPartnerData;
import com.dordavia.sling.model.translate.Language;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.utter.mm.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.razorpay.Checkout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements EventListener so that eventNotify receives the replies to the requests sent below.
 * The int each branch returns is handed back to whatever delivered the event.
 */
public class LoginController implements EventListener {

    private static final String TAG = "LoginController";
    /**
     * Created eagerly when the class loads. The constructor therefore loads countries and
     * registers on the bus the first time LoginController is referenced, before getInstance can
     * return.
     */
    private static final LoginController instance = new LoginController();
    /**
     * Built by CountryManager in loadSupportedCountries, the only place that assigns it together
     * with countryIndexByIso. The list and the map must be replaced as a pair so that map values
     * stay valid positions in the list.
     */
    private ArrayList<Country> countries;
    /**
     * Position in countries of the current country. getCountryIsoCode, requestSmsOtp and
     * fetchPartnerApis index the list with it without a range check, so it has to stay within the
     * list size.
     */
    private int selectedCountryIndex;
    /**
     * Maps each country's ISO code to its position in countries. getCountryIndex reads it, and its
     * fallback expects IN to be present.
     */
    private HashMap<String, Integer> countryIndexByIso;
    /**
     * Static holder for the edit sent by updateProfile. The 9127 success branch copies it onto the
     * cached self user and then sets it back to null, so one edit is applied at most once.
     */
    private static EditProfileDetails pendingProfileEdit;
    /**
     * Number of partner lookups started in the current round by registerPartnerApis.
     * finishPartnerCheck compares it with partnerResponseCount and resets both to zero once they
     * match.
     */
    private int partnerApiCount = 0;
    /**
     * Incremented once for each counted partner reply in eventNotify cases 1 to 3. Replies that
     * arrive after a number has been verified return early and are not counted.
     */
    private int partnerResponseCount = 0;
    /**
     * Set to true when the server accepts an OTP request under id 9169. Inside this class only
     * setPendingLoginPrompt changes it.
     */
    private boolean pendingLoginPrompt = false;
    /**
     * Stays -1 until a login succeeds. The 9170 handler sets 0 after an OTP login and the 9171
     * handler sets 1 after a direct login.
     */
    private int loginType = -1;

    /**
     * Countries are loaded before the bus registration. Any reply handled afterwards therefore
     * already has the ISO map that getCountryIndex and applyDetectedCountry read.
     */
    private LoginController() {
        loadSupportedCountries();
        registerListeners();
    }

    public static LoginController getInstance() {
        return instance;
    }

    private void registerListeners() {
        // Registers this instance on channel 3. Replies to every request id sent from this class
        // are delivered to eventNotify.
        EventBus.getInstance().forChannel(3).register(this, 1000);
    }

    /**
     * Turns the few percent escapes found in referrer payloads back into characters: %26 becomes
     * &, %3D becomes =, and %20 or %2520 become a space. For example, a%3Db%26c%3Dd becomes
     * a=b&c=d, which buildReferrerInfo can then split on &. Any other escape is left as it is.
     * Input that StringUtils reports as blank is returned unchanged.
     */
    public String decodeReferrerValue(String referralPayload) {
        return StringUtils.isNotBlank(referralPayload)
                ? referralPayload.replaceAll("%26", "&")
                .replaceAll("%3D", "=")
                .replaceAll("%20", " ")
                .replaceAll("%2520", " ")
                : referralPayload;
    }

    /**
     * Builds the campaign, source and medium attribution that verifyLoginOtp sends with an OTP
     * login. A stored Branch payload that marks a clicked link takes priority. Otherwise the
     * Google Play referrer string is checked in three tiers: ad conversion parameters, then utm
     * source and campaign, then a pipe-separated inline marker. Every branch sets all three
     * fields, and any of them may end up null.
     */
    public InstallReferrerInfo buildReferrerInfo() {
        InstallReferrerInfo installReferrerInfo = new InstallReferrerInfo();
        // An empty default skips the JSON parsing entirely and sends the flow straight to the
        // Google Play path.
        String branchReferringParams = Preferences.getInstance().getString("BRANCH_REFERRAL_PAYLOAD", "");
        String utterGroupId = null, utmCampaign = null, utmMedium = null, utmFeature = null;
        boolean isClickedBranchLink = false;
        if (StringUtils.isNotBlank(branchReferringParams)) {
            // Errors are logged and swallowed. If one happens before the clicked flag is read, the
            // flag stays false and the Google Play path is used. A failure on a later field keeps
            // the values already read.
            try {
                JSONObject branchJSONObject = new JSONObject(branchReferringParams);
                if (branchJSONObject.has("+clicked_branch_link"))
                    isClickedBranchLink = branchJSONObject.getBoolean("+clicked_branch_link");

                // The group id and the channel, campaign and feature fields are read only when the
                // payload says a link was clicked; otherwise they stay null and are never used.
                if (isClickedBranchLink) {
                    if (branchJSONObject.has("utter_group_id"))
                        utterGroupId = branchJSONObject.getString("utter_group_id");
                    if (branchJSONObject.has("~channel"))
                        utmMedium = branchJSONObject.getString("~channel");
                    if (branchJSONObject.has("~campaign"))
                        utmCampaign = branchJSONObject.getString("~campaign");
                    if (branchJSONObject.has("~feature"))
                        utmFeature = branchJSONObject.getString("~feature");
                }
            } catch (Exception e) {
                Logger.log(Log.ERROR, TAG, "error in fetching branchReferringParams : " + e.getMessage());
            }
        }
        if (isClickedBranchLink) {
            // utmCampaign
            String utterCampaign = null;
            // The group id takes priority over the campaign. With utter_group_id g7 and ~campaign
            // spring, the campaign becomes g7. Without a group id it becomes spring, or null when
            // neither is present.
            if (StringUtils.isNotBlank(utterGroupId)) {
                utterCampaign = utterGroupId;
            } else {
                utterCampaign = utmCampaign;
            }
            installReferrerInfo.setUtmCampaign(utterCampaign);

            // utmSource
            String campaignSource = null;
            // Only the exact ~feature value paid advertising selects the ad source label. Any
            // other or missing feature gives the Branch label. The medium is the raw ~channel
            // value and may be null.
            if (StringUtils.isNotBlank(utmFeature) && utmFeature.equals("paid advertising")) {
                campaignSource = "Facebook Ads";
            } else {
                campaignSource = "Branch";
            }
            installReferrerInfo.setUtmSource(campaignSource);

            //utmMedium
            installReferrerInfo.setUtmMedium(utmMedium);
        } else {
            // The payload is decoded first so that escaped separators become & and =, and the
            // result is then split on & into parts for the key lookups below.
            String gpRefResponse = decodeReferrerValue(Preferences.getInstance().getString("GOOGLE_PLAY_REFERRAL_PAYLOAD", ""));
            String[] gpRefParts = InstallReferrerInfo.getPartsFromGPReferrerResponse(gpRefResponse, "&");
            String campaignId = InstallReferrerInfo.getValueDataFromGPReferrerResponse("campaignid", gpRefParts);
            String adsPayload = InstallReferrerInfo.getValueDataFromGPReferrerResponse("adsplayload", gpRefParts);
            String conversionId = InstallReferrerInfo.getValueDataFromGPReferrerResponse("conv", gpRefParts);
            String campaignType = InstallReferrerInfo.getValueDataFromGPReferrerResponse("campaigntype", gpRefParts);
            String network = InstallReferrerInfo.getValueDataFromGPReferrerResponse("network", gpRefParts);

            String gpUtmSource = InstallReferrerInfo.getValueDataFromGPReferrerResponse("utm_source", gpRefParts);
            String gpUtmMedium = InstallReferrerInfo.getValueDataFromGPReferrerResponse("utm_medium", gpRefParts);
            String gpUtmCampaign = InstallReferrerInfo.getValueDataFromGPReferrerResponse("utm_campaign", gpRefParts);
            String gpUtmFeature = InstallReferrerInfo.getValueDataFromGPReferrerResponse("utm_feature", gpRefParts);

            // First tier: an adsplayload together with conv, or a campaigntype together with
            // network, marks an ad-driven install. The campaign is campaignid when that is
            // present, otherwise null. Source and medium get fixed labels.
            if ((StringUtils.isNotBlank(adsPayload) && StringUtils.isNotBlank(conversionId)) || (StringUtils.isNotBlank(campaignType) && StringUtils.isNotBlank(network))) {

                // utmCampaign
                String gpCampaign = null;
                if (StringUtils.isNotBlank(campaignId)) {
                    gpCampaign = campaignId;
                }
                installReferrerInfo.setUtmCampaign(gpCampaign);

                // utmSource
                String gpSource = "Google Ads";
                installReferrerInfo.setUtmSource(gpSource);

                // utmMedium
                String gpMedium = "UAC";
                installReferrerInfo.setUtmMedium(gpMedium);
            } else if (StringUtils.isNotBlank(gpUtmSource) && StringUtils.isNotBlank(gpUtmCampaign)) {
                boolean isPaidAds = (StringUtils.isNotBlank(gpUtmFeature) && gpUtmFeature.equals("paid advertising")) || (StringUtils.isNotBlank(gpUtmMedium) && gpUtmMedium.equals("paid advertising"));
                boolean isMarketing = (StringUtils.isNotBlank(gpUtmFeature) && gpUtmFeature.equals("marketing")) || (StringUtils.isNotBlank(gpUtmMedium) && gpUtmMedium.equals("marketing"));

                // the original utm source moves to the medium
                if (isPaidAds) {
                    gpUtmMedium = gpUtmSource;
                    gpUtmSource = "Facebook Ads";
                } else if (isMarketing) {
                    gpUtmMedium = gpUtmSource;
                    gpUtmSource = "Branch";
                }

                installReferrerInfo.setUtmCampaign(gpUtmCampaign);
                installReferrerInfo.setUtmSource(gpUtmSource);
                installReferrerInfo.setUtmMedium(gpUtmMedium);
            } else {
                // Third tier splits the same decoded string on the pipe character instead. The
                // fixed labels apply only when there are more than two parts, the first containing
                // pcampaignid=inline and the second containing youtubeads.
                gpRefParts = InstallReferrerInfo.getPartsFromGPReferrerResponse(gpRefResponse, "\\|");
                if (gpRefParts.length > 2 && gpRefParts[0].contains("pcampaignid=inline") && gpRefParts[1].contains("youtubeads")) {
                    installReferrerInfo.setUtmCampaign(null);
                    installReferrerInfo.setUtmSource("Google Ads");
                    installReferrerInfo.setUtmMedium("youtubeads");
                } else {
                    installReferrerInfo.setUtmCampaign(StringUtils.isNotBlank(gpUtmCampaign) ? gpUtmCampaign : null);
                    installReferrerInfo.setUtmSource(StringUtils.isNotBlank(gpUtmSource) ? gpUtmSource : null);
                    installReferrerInfo.setUtmMedium(StringUtils.isNotBlank(gpUtmMedium) ? gpUtmMedium : null);
                }
            }
        }
        return installReferrerInfo;
    }

    public String getNullString() {
        return null;
    }

    /**
     * Schedules one notification for 19:00 on the next possible evening, but only during the first
     * four days after sign-up. For example, when daysBetween returns 1 the day count is 2; at
     * 20:30 the calendar moves to tomorrow and the hour is set to 19, so the day-2 message and
     * icon are scheduled for tomorrow at 19:00. No stored sign-up date, or a day count outside 1
     * to 4, schedules nothing.
     */
    public void scheduleEngagementNotification() {
        // handleLoginResponse stores this from the server's creation date. The default 0 means no
        // date has been stored.
        long userCreationTime = Preferences.getInstance().getLong("LOGGED_USER_SIGNUP_DATE", 0L);
        if (userCreationTime != 0) {  // skip users without a known creation date
            // One is added so that a daysBetween result of 0, meaning the sign-up day itself,
            // counts as day 1.
            int daysSinceUserCreation = DateUtils.daysBetween(userCreationTime, System.currentTimeMillis()) + 1;
            Calendar calendar = Calendar.getInstance();
            // Minutes and seconds are zeroed before the hour is set, so the scheduled time falls
            // exactly on the hour.
            calendar.set(Calendar.MINUTE, 0); // ignore minutes and seconds for today
            calendar.set(Calendar.SECOND, 0);
            if (daysSinceUserCreation <= 4 && daysSinceUserCreation >= 1) { // show engagement only for the first four days of user creation
                int notificationTime = 19; // 7 PM
                // The current hour is read before HOUR_OF_DAY is overwritten below. At or after
                // 19:00 today's slot has passed, so the date moves one day ahead first.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= notificationTime) {
                    calendar.add(Calendar.DATE, 1); // add one more day if we are passing 7 PM
                }
                calendar.set(Calendar.HOUR_OF_DAY, notificationTime);
                long scheduleTime = calendar.getTimeInMillis();
                if (scheduleTime > 0) {
                    // The defaults equal the day-1 values, so the switch only changes them for
                    // days 2 to 4. The range check above keeps the day count between 1 and 4.
                    int dayAnalytic = R.string.anl_engagement_day1;
                    int dayMessage = R.string.msg_daily_engagement_day_1;
                    int dayIcon = R.drawable.engagement_01;
                    switch (daysSinceUserCreation) {
                        case 1: {
                            dayAnalytic = R.string.anl_engagement_day1;
                            dayMessage = R.string.msg_daily_engagement_day_1;
                            dayIcon = R.drawable.engagement_01;
                            break;
                        } case 2: {
                            dayAnalytic = R.string.anl_engagement_day2;
                            dayMessage = R.string.msg_daily_engagement_day_2;
                            dayIcon = R.drawable.engagement_02;
                            break;
                        } case 3: {
                            dayAnalytic = R.string.anl_engagement_day3;
                            dayMessage = R.string.msg_daily_engagement_day_3;
                            dayIcon = R.drawable.engagement_03;
                            break;
                        } case 4: {
                            dayAnalytic = R.string.anl_engagement_day4;
                            dayMessage = R.string.msg_daily_engagement_day_4;
                            dayIcon = R.drawable.engagement_04;
                            break;
                        }
                    }
                    // Message and analytics texts are resolved through the app-wide context held
                    // by UtterApp rather than an Activity.
                    String dayNotifyMessage = UtterApp.appContext.getString(dayMessage);
                    String analytic = UtterApp.appContext.getString(dayAnalytic);
                    String deepLink = "helpshift://app.example/home";
                    // TaskScheduler receives the resolved text, the icon, the analytics label, the
                    // time and the deep link, and does the actual scheduling.
                    TaskScheduler.scheduleDailyEngagementNotification(UtterApp.appContext, dayNotifyMessage, dayIcon, analytic, scheduleTime, deepLink);
                }
            }
        }
    }

    public boolean isPendingLoginPrompt() {
        return pendingLoginPrompt;
    }

    public void setPendingLoginPrompt(boolean pendingLoginPrompt) {
        this.pendingLoginPrompt = pendingLoginPrompt;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Reads the flag that completeLogin sets to true. signOut does not reset this key.
     */
    public boolean isUserLoggedIn() {
        return Preferences.getInstance().getBoolean("USER_LOGGED_IN", false);
    }

    /**
     * Returns the id stored by saveLoginId, or an empty string when none has been stored.
     */
    public String getLoginId() {
        String loginID = Preferences.getInstance().getString("LOGIN_ID", "");
        return loginID;
    }

    /**
     * Returns true only when the stored LOGIN_METHOD equals the argument and the argument is one
     * of the three method names listed in the switch. Any other argument, or an empty stored
     * method, gives false.
     */
    public boolean isLoginMethod(String loginType) {
        boolean isLoginMethod = false;
        String loginMethod = getLoginMethod();
        if (!StringUtils.isNullOrBlank(loginMethod)) {
            switch (loginType) {
                case "otp_phone_number":
                    isLoginMethod = loginMethod.equals("otp_phone_number") ? true : false;
                    break;
                case "google_login":
                    isLoginMethod = loginMethod.equals("google_login") ? true : false;
                    break;
                case "facebook_login":
                    isLoginMethod = loginMethod.equals("facebook_login") ? true : false;
                    break;
            }
        }
        return isLoginMethod;
    }

    /**
     * Reads the per-country flag from the server configuration. A configuration or country section
     * that has not arrived counts as disabled.
     */
    public boolean isFacebookLoginEnabled() {
        boolean isFBEnabled = false;
        ServerConfiguration configuration = AppConfig.getInstance().getServerConfiguration();
        if (configuration != null) {
            SlingCountryConfiguration slingCountryConfiguration = configuration.getSlingCountryConfiguration();
            if (slingCountryConfiguration != null) {
                isFBEnabled = slingCountryConfiguration.isFacebookEnabled();
            }
        }
        return isFBEnabled;
    }

    /**
     * Same lookup as isFacebookLoginEnabled, for the Google flag. It is also false while the
     * configuration is missing.
     */
    public boolean isGoogleLoginEnabled() {
        boolean isGoogleEnabled = false;
        ServerConfiguration configuration = AppConfig.getInstance().getServerConfiguration();
        if (configuration != null) {
            SlingCountryConfiguration slingCountryConfiguration = configuration.getSlingCountryConfiguration();
            if (slingCountryConfiguration != null) {
                isGoogleEnabled = slingCountryConfiguration.isGoogleEnabled();
            }
        }
        return isGoogleEnabled;
    }

    /**
     * Asks the server which partner lookups exist for the selected country by posting a body with
     * countryCode set to its ISO code. The reply arrives in eventNotify as 9172, which starts the
     * lookups through registerPartnerApis.
     */
    public void fetchPartnerApis() {
        String countryCode = getInstance().getCountries().get(getInstance().getSelectedCountryIndex()).getISOCode();
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        String result = JsonUtil.toJson(JsonUtil.createJsonObject("countryCode", countryCode));
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_PARTNER_APIS.getUrl(), result, httpHeaders, 9172, false);
    }

    /**
     * Records a partner-verified number in the storyline log under the direct-login number event,
     * with the number as the object value.
     */
    private void logPartnerEvent(final String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(FirebaseEventLogger.objectKey, result);
        FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.directLoginNumberEvent, params);
    }

    /**
     * Builds a client for the default sign-in that also requests the id, profile and email.
     * signOut uses a fresh client from here to end the Google session.
     */
    public GoogleSignInClient getGoogleSignInClient(final Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(context, gso);
    }

    /**
     * Copies a non-blank email from a direct login onto the cached self user and re-caches that
     * user. Nothing changes when there is no self user yet or the email is blank.
     */
    private void updateUserEmail(LoginDirectResponse response) {
        UtterUser utterUser = UtterUserStore.getInstance().getSelfUser();
        if (utterUser != null) {
            String email = response.getEmail();
            if (StringUtils.isNotBlank(email)) {
                utterUser.setUserEmail(email);
                UtterUserStore.getInstance().cacheUser(utterUser);
            }
        }
    }

    /**
     * Blank ids are ignored, so an id stored earlier is kept rather than overwritten with an empty
     * value.
     */
    public void saveLoginId(String id) {
        if (StringUtils.isNotBlank(id)) {
            Preferences.getInstance().putString("LOGIN_ID", id);
        }
    }

    /**
     * Starts the SMS retriever, then posts the OTP request without waiting for it. The retriever
     * outcome is only logged, so a retriever failure does not stop the request. The body carries
     * the number, the push token, the selected country's ISO code and the app version. The reply
     * is handled under 9169.
     */
    public void requestSmsOtp(Context context, String phNo) {
        Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.log(Log.DEBUG, TAG, "SmsRetrieverClient : success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.log(Log.DEBUG, TAG, "SmsRetrieverClient : failure " + e.getMessage());
            }
        });
        // Uses the selected index into the country list. The ISO code is null only when that list
        // slot itself is null.
        Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
        String selectedIsoCode = country != null ? country.getISOCode() : null;
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        String result;
        result = JsonUtil.toJson(new OTPRequest(phNo, GcmController.getInstance().getFcmToken(), selectedIsoCode, AppLinks.getVersionCode()));
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_REQUEST_OTP.getUrl(), result, httpHeaders, 9169, false, true);
    }

    /**
     * Sends the code together with the phone number, the given ISO code and verification id, the
     * app version, and attribution freshly built by buildReferrerInfo. The reply is handled under
     * 9170.
     */
    public void verifyLoginOtp(String phoneNumber, String otp, String otpSourceIsoCode, String otpVerificationId) {
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        String result;
        result = JsonUtil.toJson(new LoginOTPRequest(phoneNumber, otpSourceIsoCode, otpVerificationId, AppLinks.getVersionCode(), otp, LoginController.getInstance().buildReferrerInfo()));
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_LOGIN_OTP.getUrl(), result, httpHeaders, 9170, false, true);
    }

    /**
     * Posts the caller-built request as JSON. The reply is handled under 9171, whose success path
     * stores credentials through handleLoginResponse.
     */
    public void loginDirect(LoginDirectRequest loginDirectRequest) {
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        String result;
        result = JsonUtil.toJson(loginDirectRequest);
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_LOGIN_DIRECT.getUrl(), result, httpHeaders, 9171, false, true);
    }

    /**
     * Finishes a login after handleLoginResponse has stored the chat credentials and login method.
     * It marks the user as logged in, connects with the stored username and password, sets the
     * self user, settles the country, registers push topics in the background, and starts
     * analytics and crash reporting under the username. Called earlier, it would connect with the
     * empty-string defaults.
     */
    public void completeLogin(String loginType) {
        String username = Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", "");
        // Default users need the chat request config, fetched only when none is cached, plus the
        // payment config. Other users are instead marked available.
        if (UtterApp.isDefaultUserType) {
            String configResponse = Preferences.getInstance().getString("CHAT_REQUEST_CONFIG", "");
            // fetch the configuration if it has not been fetched yet
            if (StringUtils.isNullOrEmpty(configResponse)) {
                AppConfig.getInstance().fetchChatRequestConfig();
            }
            // Get Payment Config data
            PaymentController.getInstance().fetchPaymentConfig(username);
        } else {
            AppConfig.getInstance().setUserPresenceStatus(AvailabilityStatus.AVAILABLE);
        }
        Preferences.getInstance().putString("LAST_VERIFIED_MOB_NO", "");
        // For OTP logins, the value passed in as loginType is what saveLoginId stores. Social
        // login ids were already stored by saveLoginMethod.
        if (getLoginMethod().equals("otp_phone_number")) {
            saveLoginId(loginType);
        }
        Preferences.getInstance().putBoolean("USER_LOGGED_IN", true);
        AppConfig.getInstance().connectToServer(username, Preferences.getInstance().getString("CHAT_SERVER_PASSWORD", ""));
        Preferences.getInstance().putString("USERS_DIRECTORY", username);
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", username);
        // For Facebook or Google logins, the selected country becomes the one detected from the
        // SIM or IP, falling back to the current code when none was detected. For example, current
        // IN with IP_DETECTED_COUNTRY AE selects the position of AE. The chosen code is then
        // stored as USER_COUNTRY.
        String countryCode = getCountryIsoCode();
        if (LoginController.getInstance().isLoginMethod("facebook_login") ||
                LoginController.getInstance().isLoginMethod("google_login")) {
            countryCode = Preferences.getInstance().getString("IP_DETECTED_COUNTRY", countryCode);
            setSelectedCountryIndex(getCountryIndex(countryCode));
        }
        Preferences.getInstance().putString("USER_COUNTRY", countryCode);
        // The self user name must be set before the analytics and crash reporting calls below,
        // which read it.
        UtterUserStore.getInstance().setSelfUserName(username);
        // ensure the self user is in the cache
        if (!UtterUserStore.getInstance().hasUser(username)) {
            UtterUserStore.getInstance().addUser(new UtterUser(username));
        }
        Logger.log(Log.DEBUG, TAG, "Self user set to :" + username);
        // Push registration and topic changes are posted to a background handler instead of
        // running on the calling thread.
        new BackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                GcmController.getInstance().sendRegistrationToServer(true);
                GcmController.getInstance().subscribeClosedTopics();
                GcmController.getInstance().unsubscribeOpenTopics();
            }
        });
        // Translation config is requested only for default users who have a self user name. Its
        // 9166 reply picks the default translation language.
        if (UtterUserStore.getInstance().getSelfUserName() != null && UtterApp.isDefaultUserType) {
            fetchTranslationConfig();
        }
        AnalyticsManager.getInstance().setUserId(username);
        AnalyticsManager.getInstance().restartSession();
        AnalyticsManager.setUserIdentity(UtterApp.appContext, username);
        Analytics.getInstance().initialize();
        Analytics.getInstance().startTracking();
        AnalyticsManager.setBotStats(UtterApp.appContext);
        com.crashlytics.android.Crashlytics.setUserIdentifier(UtterUserStore.getInstance().getSelfUserName());
        // Publishes presence with the current push token. The active private chat is watched only
        // when live chat reports itself available.
        LiveChatController.getInstance().updateUserPresence(GcmController.getInstance().getFcmToken());
        if (LiveChatController.getInstance().isChatAvailable()) {
            LiveChatCommunicationController.getInstance().watchActivePrivateChat();
        }

        // Each stored install referrer payload, Branch and Google Play, is sent to the event
        // logger now that a user is set.
        String branchReferringParams = Preferences.getInstance().getString("BRANCH_REFERRAL_PAYLOAD", "");
        if (StringUtils.isNotBlank(branchReferringParams)) {
            FirebaseEventLogger.getInstance().logInstallReferrer(FirebaseEventLogger.branchEvent, branchReferringParams);
        }

        String gpReferringParams = Preferences.getInstance().getString("GOOGLE_PLAY_REFERRAL_PAYLOAD", "");
        if (StringUtils.isNotBlank(gpReferringParams)) {
            FirebaseEventLogger.getInstance().logInstallReferrer(FirebaseEventLogger.googlePlayEvent, gpReferringParams);
        }
    }

    /**
     * Logs out locally and from the linked libraries. It clears presence and live chat, resets the
     * per-user preference keys below, cancels notifications, ends any active chat session,
     * disconnects, then logs out of Branch, analytics, the Facebook SDK, the payment checkout and
     * Google sign-in. USER_LOGGED_IN, LOGIN_METHOD and LOGIN_ID are not reset here; clearLoginInfo
     * resets the last two.
     */
    public void signOut() {
        LiveChatController.getInstance().updateUserPresence((String) null);
        LiveChatController.getInstance().setLiveChatActive(false);
        LiveChatCommunicationController.getInstance().unwatchActivePrivateChat();
        // Reset values differ by key. GROUP_ID and CARRIER_SUBSCRIPTION_TYPE go back to -1, both
        // translation flags go back to true, the message count goes to 0, and the rest become
        // false or empty.
        Preferences.getInstance().putInt("GROUP_ID", -1);
        Preferences.getInstance().putBoolean("IS_OLD_USER", false);
        Preferences.getInstance().putBoolean("IS_SMS_VERIFICATION_DONE", false);
        Preferences.getInstance().putString("TUTOR_GROUPS_LIST", "");
        Preferences.getInstance().putBoolean("IS_ROBI_API_RESPONSE_RECEIVED", false);
        Preferences.getInstance().putBoolean("IS_ROBI_CUSTOMER", false);
        Preferences.getInstance().putString("ROBI_USER_PHONE_NUMBER", "");
        Preferences.getInstance().putString("PRIMARY_TRANSLATE_TARGET_DEFAULT", "");
        Preferences.getInstance().putString("LAST_MOB_NO_ENTERED_FOR_VERIFICATION", "");
        Preferences.getInstance().putBoolean("IS_AUTO_SCROLL_DONE", false);
        Preferences.getInstance().putBoolean("HAS_SEEN_BOT_WALKTHROUGH", false);
        Preferences.getInstance().putBoolean("SHOULD_PLAY_CHAT_SOUND", false);
        Preferences.getInstance().putBoolean("IS_OTHER_COUNTRY", false);
        Preferences.getInstance().putBoolean("TRENDS_UPDATED", false);
        Preferences.getInstance().putString("TRENDING_TOPICS", "");
        Preferences.getInstance().putBoolean("PAYMENT_DIALOG_DISMISSED", false);
        Preferences.getInstance().putBoolean("IS_TRANSLATION_ENABLED", true);
        Preferences.getInstance().putBoolean("IS_MEANING_TRANSLATION_ENABLED", true);
        Preferences.getInstance().putInt("CARRIER_SUBSCRIPTION_TYPE", -1);
        Preferences.getInstance().putInt("HELPSHIFT_MESSAGE_COUNT", 0);
        Preferences.getInstance().putBoolean("HAS_SEEN_WALKTHROUGH_ANIMATION", false);
        NotificationHelper.getInstance(UtterApp.appContext).cancelAllNotifications();
        // The session id is read before endSession, so it is still available for the
        // CLIENT_TERMINATED acknowledgement sent after the session has been ended.
        if (ChatController.getInstance().hasActiveSession()) {
            long sessionId = ChatController.getInstance().getSession().getSessionId();
            ChatController.getInstance().endSession();
            ChatController.getInstance().reportSessionAck(SessionStatus.CLIENT_TERMINATED, sessionId);
            Logger.log(Log.DEBUG, TAG, "Closed active session with sessionId while signing out : " + sessionId);
        }
        AppConfig.getInstance().disconnectFromServer();
        io.branch.referral.Branch.getInstance().logout();
        Analytics.getInstance().stopTracking();
        // Clears the Facebook SDK's current token and profile so that no earlier Facebook identity
        // stays set in the app.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.Profile.setCurrentProfile(null);
        FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.logoutEvent, null);
        AnalyticsManager.setUserIdentity(UtterApp.appContext, null);
        Checkout.clearUserData(UtterApp.appContext);
        getGoogleSignInClient(UtterApp.appContext).signOut();
        Logger.log(Log.INFO, TAG, "Signed out");
    }

    /**
     * Stores what the server returned for a successful OTP or direct login: chat credentials,
     * profile and country flags, user type, login method, sign-up date and group id. completeLogin
     * reads these later, so this must run first. Role 1 makes a non-default user, stores
     * LOGGED_USER_TYPE 2 and preloads collection data. Any other role makes a default user with
     * type 1, an old-user flag and SMS verification marked done.
     */
    private void handleLoginResponse(final LoginResponse loginResponse) {
        Preferences.getInstance().putString("CHAT_SERVER_USER_NAME", loginResponse.getUserName());
        Preferences.getInstance().putString("CHAT_SERVER_PASSWORD", loginResponse.getPassword());
        Preferences.getInstance().putBoolean("IS_PROFILE_UPDATE_MANDATORY", loginResponse.isProfileMandatory());
        Preferences.getInstance().putBoolean("IS_OTHER_COUNTRY", loginResponse.isOtherCountry());
        if (loginResponse.getRole() == 1) {
            UtterApp.isDefaultUserType = false;
            Preferences.getInstance().putInt("LOGGED_USER_TYPE", 2);
            CollectionController.getInstance().preloadCollectionData();
        } else {
            UtterApp.isDefaultUserType = true;
            Preferences.getInstance().putInt("LOGGED_USER_TYPE", 1);
            Preferences.getInstance().putBoolean("IS_OLD_USER", loginResponse.isUserOld());
            Preferences.getInstance().putBoolean("IS_SMS_VERIFICATION_DONE", true);

            // Only direct login responses carry an email, and it is copied only on the
            // default-user path.
            if (loginResponse instanceof LoginDirectResponse) {
                updateUserEmail((LoginDirectResponse) loginResponse);
            }
        }
        // Runs before the analytics below. completeLogin's isLoginMethod checks read what it
        // writes.
        saveLoginMethod(loginResponse);

        Bundle params = new Bundle();
        String userId = UtterUserStore.getInstance().getSelfUserName();
        // The user id parameter is omitted while no self user name is set. completeLogin sets that
        // name later.
        if (!StringUtils.isNullOrEmpty(userId)) {
            params.putString("utter_user_id", userId);
        }
        // OTP responses are always reported as otp_phone_number, while direct logins report the
        // server's sign-up method. isFirstLogin then chooses between a sign-up event and a login
        // event.
        String signupMethod = loginResponse instanceof LoginDirectResponse ? ((LoginDirectResponse)loginResponse).getSignupMethod() : "otp_phone_number";
        if (loginResponse.isFirstLogin()) {
            AnalyticsManager.logSignUp(UtterApp.appContext, signupMethod, params);
        } else {
            AnalyticsManager.logLogin(UtterApp.appContext, signupMethod, params);
        }
        Preferences.getInstance().putLong("LOGGED_USER_SIGNUP_DATE", loginResponse.getCreationDate());
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", loginResponse.getUserName());
        FirebaseEventLogger.getInstance().onUserLogin(loginResponse.getUserName());
        Preferences.getInstance().putInt("GROUP_ID", loginResponse.getGroupId());
        // Storage config observation starts only after GROUP_ID has been written, the same order
        // the 9147 handler uses.
        AppConfigurationController.getInstance().observeStorageConfig();
    }

    /**
     * Holds the edit in pendingProfileEdit until the 9127 reply arrives. The cached user changes
     * only on HTTP 200, so a failed request leaves it untouched. A second call before the reply
     * replaces the pending edit.
     */
    public void updateProfile(EditProfileDetails editProfileDetails) {
        pendingProfileEdit = editProfileDetails;
        String accountData = JsonUtil.toJson(editProfileDetails);
        Logger.log(Log.INFO, TAG, "EditProfile Payload = " + editProfileDetails);
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_EDIT_PROFILE_DETAILS.getUrl(), accountData, httpHeaders, 9127, false);
    }

    /**
     * The reply comes back under 9133. eventNotify has no case for that id, so such a reply only
     * receives the default return value 3.
     */
    public void uploadProfilePic(UpdateUserProfilePic userProfilePic) {
        String accountData = JsonUtil.toJson(userProfilePic);
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_UPDATE_PROFILE_PIC.getUrl(), accountData, httpHeaders, 9133, false);
    }

    /**
     * Handler shared by the retry task and the upload listener. Removing callbacks for the one
     * task instance keeps at most one retry queued.
     */
    private BackgroundHandler handler = new BackgroundHandler();

    /**
     * Retries the S3 upload of the profile picture file named after the user, unless
     * PROFILE_PICTURE_UPLOADED is already true. Without a stored username it re-arms itself for
     * another minute instead of uploading.
     */
    private Runnable profilePicRetryTask = new Runnable() {
        @Override
        public void run() {
            if (!Preferences.getInstance().getBoolean("PROFILE_PICTURE_UPLOADED", false)) {
                Logger.log(Log.INFO, TAG, "Retrying Profile Picture Upload ");
                String selfUserName = Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", null);
                if (selfUserName != null) {
                    // The source is the user's file in the profile directory and the destination
                    // is the profile folder key followed by the username. Transfer states go to a
                    // new ProfilePicUploadListener.
                    S3FileTransferHelper.getInstance().uploadFile(
                            AppStorage.getUserProfileDir() + File.separator + selfUserName,
                            S3FileTransferHelper.getInstance().getProfileFolder() + selfUserName,
                            new ProfilePicUploadListener(),
                            null);
                } else {
                    scheduleProfilePicRetry();
                }
            }
        }
    };

    /**
     * Removes any queued retry before posting, so repeated failures never stack tasks. The next
     * attempt runs 60000 ms, one minute, later.
     */
    public void scheduleProfilePicRetry() {
        handler.removeCallbacks(profilePicRetryTask);
        handler.postDelayed(profilePicRetryTask, 60000L);
    }

    /**
     * Drops a queued retry. An upload that has already started is left alone.
     */
    public void cancelProfilePicRetry() {
        handler.removeCallbacks(profilePicRetryTask);
    }

    /**
     * Drives the retry loop from transfer states. COMPLETED stops retries and records the upload,
     * CANCELED and FAILED schedule another attempt a minute later, and other states are ignored.
     * onError only logs, so retries come solely from state changes.
     */
    class ProfilePicUploadListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            switch (state) {
                case COMPLETED: {
                    Logger.log(Log.INFO, "S3ProfilePictureUploadListener: " + "Profile Picture Uploaded.");
                    // A queued retry is removed before the flag is set. A run that still starts
                    // finds the flag true and does nothing.
                    handler.removeCallbacks(profilePicRetryTask);
                    Preferences.getInstance().putBoolean("PROFILE_PICTURE_UPLOADED", true);
                    break;
                }
                case CANCELED: {
                    Logger.log(Log.INFO, "S3ProfilePictureUploadListener: " + "Profile Picture Uploade Cancelled.");
                    scheduleProfilePicRetry();
                    break;
                }
                case FAILED: {
                    Logger.log(Log.INFO, "S3ProfilePictureUploadListener: " + "Profile Picture Uploade Failed.");
                    scheduleProfilePicRetry();
                    break;
                }
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            Logger.log(Log.DEBUG, "S3ProfilePictureUploadListener:onError");
        }
    }

    /**
     * The code is sent lowercased, so the case it was typed in does not matter. enteredCode must
     * not be null. The reply is handled under 9146.
     */
    public void verifyInstitutionCode(String enteredCode) {
        String jsonString = JsonUtil.toJson(JsonUtil.createJsonObject("promoCode", enteredCode.toLowerCase()));
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_VERIFY_INSTITUTION_CODE.getUrl(), jsonString, headers, 9146, false, true);
    }

    /**
     * Sends the given user name with the lowercased code. On HTTP 200 the 9147 handler switches
     * the group and refreshes catalogues and payment config.
     */
    public void applyInstitutionCode(String userName, String enteredCode) {
        String jsonString = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(new String[]{"userName", "promoCode"}, new String[]{userName, enteredCode.toLowerCase()}));
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_APPLY_INSTITUTION_CODE.getUrl(), jsonString, headers, 9147, false, true);
    }

    /**
     * Reloads when either the list or the ISO map is missing or empty, so getCountryIndex has a
     * populated map to read afterwards.
     */
    public void ensureCountriesLoaded() {
        if (countries == null || countries.isEmpty() || countryIndexByIso == null || countryIndexByIso.isEmpty()) {
            loadSupportedCountries();
        }
    }

    /**
     * Rebuilds the country list from the cached server list, passing null to CountryManager when
     * nothing is cached, then the ISO-to-index map, then the selected index. The selected country
     * comes from the self user's profile when a self user name is set, falls back to IN when that
     * user is not cached, and otherwise comes from USER_COUNTRY with IN as the default.
     */
    private void loadSupportedCountries() {
        String cachedSupportedCountries = Preferences.getInstance().getString("SUPPORTED_COUNTRIES_LIST", "");
        ArrayList<SupportedCountry> supportedCountries = null;
        if (!StringUtils.isNullOrEmpty(cachedSupportedCountries)) {
            SupportedCountries supportedCountriesList = JsonUtil.fromJson(cachedSupportedCountries, SupportedCountries.class);
            supportedCountries = supportedCountriesList.getSupportedCountryList();
        }
        countries = CountryManager.getInstance().getCountries(supportedCountries);
        // Map values are list positions. If two entries share an ISO code, the later position
        // wins.
        final int countryCount = countries.size();
        countryIndexByIso = new HashMap<String, Integer>();
        for (int i = 0; i < countryCount; ++i) {
            final Country country = countries.get(i);
            countryIndexByIso.put(country.getISOCode(), i);
        }

        if (!StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
            UtterUser utterUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
            if (utterUser != null) {
                selectedCountryIndex = getCountryIndex(utterUser.getCountryISOCode());
            } else {
                selectedCountryIndex = getCountryIndex("IN");
            }
        } else {
            String countrySim = Preferences.getInstance().getString("USER_COUNTRY", "IN");
            selectedCountryIndex = getCountryIndex(countrySim);
        }
    }

    /**
     * Returns the list position for an ISO code. Unknown codes, and null, fall back to the
     * position of IN. For example, with the list [AE, IN, US], both IN and XX give 1. IN must be
     * in the list for the fallback to return a position.
     */
    public int getCountryIndex(String countryIsoCode) {
        Integer countryIndexStored = countryIndexByIso.get(countryIsoCode);
        if (countryIndexStored == null) {
            // unknown country falls back to India
            Logger.log(Log.INFO, TAG, "FATAL! SETTING DEFAULT CODE AS INDIA" + countryIsoCode);
            return countryIndexByIso.get("IN");
        }
        return countryIndexStored;
    }

    /**
     * Reloads only when the list is missing or empty. ensureCountriesLoaded also checks the ISO
     * map.
     */
    public ArrayList<Country> getCountries() {
        if (countries == null || countries.isEmpty()) {
            loadSupportedCountries();
        }
        return countries;
    }

    public int getSelectedCountryIndex() {
        return selectedCountryIndex;
    }

    /**
     * Callers must pass a valid list position, such as one from getCountryIndex, because the list
     * is later indexed with it without a check.
     */
    public void setSelectedCountryIndex(int selectedIndex) {
        this.selectedCountryIndex = selectedIndex;
    }

    /**
     * Prefers the SIM's country, uppercased so that in becomes IN, and stores it as both
     * USER_COUNTRY and IP_DETECTED_COUNTRY. Without a SIM country it asks an IP location service
     * instead. The 9140 reply stores the country the same way and then fetches the server
     * configuration.
     */
    public void detectCountryFromSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String countryISOCode = tm.getSimCountryIso();
            if (StringUtils.isNotBlank(countryISOCode)) {
                countryISOCode = countryISOCode.toUpperCase();
                applyDetectedCountry(countryISOCode);
                Logger.log(Log.INFO, TAG, "Detected countryISOCode from SIM = " + countryISOCode);
                return;
            }
        }
        // no SIM country: fall back to the IP location lookup
        RequestSender.sendFormRequest(ApiEndpoints.Endpoint.GET_LOCATION_FROM_IP_API_URL.getUrl(), null, null, 9140, false, true);
    }

    /**
     * Only non-default users fetch their groups. The 9157 reply stores them under
     * TUTOR_GROUPS_LIST.
     */
    public void fetchGroupsForTutor() {
        if (!UtterApp.isDefaultUserType) {
            String result = JsonUtil.toJson(JsonUtil.createJsonObject("userName", UtterUserStore.getInstance().getSelfUserName()));
            HashMap<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("Content-Type", "application/json");
            RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_GROUPS_FOR_TUTOR.getUrl(), result, httpHeaders, 9157, false);
        }
    }

    /**
     * Only default users send this request. It uses enqueuePostRequest rather than the direct
     * sends used elsewhere in this class. The reply is handled under 9166.
     */
    public void fetchTranslationConfig() {
        if (UtterApp.isDefaultUserType) {
            String result = JsonUtil.toJson(JsonUtil.createJsonObject("userName", UtterUserStore.getInstance().getSelfUserName()));
            HashMap<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("Content-Type", "application/json");
            RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_GET_TRANSLATION_CONFIG_FOR_LEARNER.getUrl(), result, httpHeaders, 9166, false);
        }
    }

    /**
     * Looks the country up through CountryManager by ISO code, without using the cached list or
     * the selected index.
     */
    public Country getCountry(String countryIsoCode) {
        return CountryManager.getInstance().getCountryByIsoCode(countryIsoCode);
    }

    /**
     * Returns an empty string rather than null for an unknown ISO code.
     */
    public String getCurrencySymbol(String countryIso) {
        Country country = getCountry(countryIso);
        if (country == null) {
            return "";
        } else {
            return country.getCurrencySymbol();
        }
    }

    /**
     * Starts one lookup per partner entry, using the partner id as the request id, so each reply
     * reaches eventNotify under that id. Any earlier verified result is cleared and both counters
     * are reset first, so finishPartnerCheck waits for this round's replies. A null or empty list
     * starts nothing and leaves the counters unchanged.
     */
    public void registerPartnerApis(final ArrayList<CountryAPI> countryAPIs) {
        if (countryAPIs != null && !countryAPIs.isEmpty()) {
            Preferences.getInstance().putString("VERIFIED_PARTNER_DATA_JSON", "");
            partnerApiCount = countryAPIs.size();
            partnerResponseCount = 0;
            for (int countryAPIIndex = 0; countryAPIIndex < partnerApiCount; countryAPIIndex++) {
                final CountryAPI countryAPI = countryAPIs.get(countryAPIIndex);
                // Partner id 3 also has its lookup URL kept in preferences under the key below.
                if (countryAPI.getPartnerId() == 3) {
                    Preferences.getInstance().putString("OOREDOO_KUWAIT_HE_URL", countryAPI.getPartnerAPIURL());
                }
                HashMap<String, String> httpHeaders = new HashMap<>();
                httpHeaders.put("Content-Type", "application/json");
                RequestSender.sendFormRequestDefault(countryAPI.getPartnerAPIURL(), null, httpHeaders, countryAPI.getPartnerId(), false);
            }
        }
    }

    /**
     * Extracts a verified phone number from a partner reply, choosing the parser by request
     * origin. Origin 1 is plain text; origins 2 and 3 are JSON carrying a contact number and a
     * subscription type. Any other origin returns null.
     */
    public String extractPartnerNumber(String result, int requestOrigin) {
        String verifiedNumber = null;
        switch (requestOrigin) {
            case 1: {
                // Splits on colons, >> and newlines, then looks for a Value token right after the
                // first msisdn token. For example, msisdn:Value:8801800000000 followed by a
                // newline and status:ok gives five tokens. Whitespace is stripped from the third
                // token, 880 is read as the country code, and 1800000000 is kept because it starts
                // with 18. The value is read only when at least one more token follows it.
                String[] lines = result.split("(:|>>|\n)");
                for (int i = 0; i < lines.length - 1; i++) {
                    if (lines[i].contains("msisdn")) {
                        if (i + 1 < lines.length - 1 && lines[i + 1].contains("Value")) {
                            if (i + 2 < lines.length - 1) {
                                result = lines[i + 2].replaceAll("\\s+", "");
                                try {
                                    int countryCode = Integer.parseInt(result.substring(0, 3));
                                    result = result.substring(3);
                                    int operatorId = Integer.parseInt(result.substring(0, 2));
                                    // Only numbers whose first five digits are 880 and then 18 are
                                    // accepted. The result drops 880 but keeps 18. Non-digit or
                                    // too-short values are caught below and leave the result null.
                                    if (countryCode == 880 && operatorId == 18) {
                                        verifiedNumber = result; // actual phone number identified
                                    }
                                } catch (Exception e) {
                                    Logger.log(Log.ERROR, TAG, "MSISDN Casting Exception" + e.getLocalizedMessage());
                                }
                            }
                        }
                        // Scanning stops at the first msisdn token, whether or not a number was
                        // found.
                        break;
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // A parsed reply always stores its subscription type, even when no contact number
                // comes back.
                final CarrierHEResponse verifiedPartnerResponse = JsonUtil.fromJson(result, CarrierHEResponse.class);
                if (verifiedPartnerResponse != null) {
                    Preferences.getInstance().putInt("CARRIER_SUBSCRIPTION_TYPE", verifiedPartnerResponse.getSubsType());
                    final String partnerToNumber = verifiedPartnerResponse.getContactNumber();
                    if (StringUtils.isNotBlank(partnerToNumber)) {
                        verifiedNumber = partnerToNumber;
                    }
                }
                break;
            }
        }
        return verifiedNumber;
    }

    /**
     * Chooses a translation language only when none is set yet, and only when SUPPORTED_LANGUAGES
     * has been stored. The stored primary default, hi when none is stored, wins if the server
     * lists it. Otherwise hi is used if listed, else the first listed language. For example,
     * stored fr with list [es, hi] gives hi, and with list [es, de] gives es.
     */
    public void setDefaultLanguage() {
        if (!UserPrefsController.getInstance().hasTranslationLanguageCode()) {
            String defaultLanguage = "hi";
            String supportedLanguagesJson = Preferences.getInstance().getString("SUPPORTED_LANGUAGES", "");
            if (!StringUtils.isNullOrEmpty(supportedLanguagesJson)) {
                TranslationConfigurationResponse supportedTranslationLanguages = (TranslationConfigurationResponse) WebServiceHttpRequest.parseJson(TranslationConfigurationResponse.class, supportedLanguagesJson);
                // Returns without choosing when the stored list cannot be parsed or is empty,
                // leaving no language set.
                if (supportedTranslationLanguages == null) {
                    return;
                }
                ArrayList<Language> languageList = supportedTranslationLanguages.getLanguages();
                if (languageList == null || languageList.isEmpty()) {
                    return;
                }
                defaultLanguage = Preferences.getInstance().getString("PRIMARY_TRANSLATE_TARGET_DEFAULT", defaultLanguage);
                if (supportedTranslationLanguages.isLanguageCodePresent(defaultLanguage)) {
                    UserPrefsController.getInstance().setTranslationLanguageCode(defaultLanguage);
                    Logger.log(Log.INFO, TAG, "setDefaultLanguage : primary language from server " + defaultLanguage);
                } else {
                    if (supportedTranslationLanguages.isLanguageCodePresent("hi")) {
                        UserPrefsController.getInstance().setTranslationLanguageCode("hi");
                        Logger.log(Log.INFO, TAG, "setDefaultLanguage : set to hindi hi");
                    } else {
                        UserPrefsController.getInstance().setTranslationLanguageCode(languageList.get(0).getLanguage());
                        Logger.log(Log.INFO, TAG, "setDefaultLanguage : setting first language from list " + languageList.get(0).getLanguage());
                    }
                    // Only the fallback branch rewrites PRIMARY_TRANSLATE_TARGET_DEFAULT to the
                    // code that was actually chosen.
                    Preferences.getInstance().putString("PRIMARY_TRANSLATE_TARGET_DEFAULT", UserPrefsController.getInstance().getTranslationLanguageCode());
                }
            }
        }
    }

    /**
     * getCountryIsoCode returns an empty string instead of null, so the comparison also works when
     * the selected slot has no code.
     */
    public boolean isIndia() {
        return getCountryIsoCode().equals("IN");
    }

    /**
     * Indexes with selectedCountryIndex without a range check. getCountries reloads the list first
     * when it is empty.
     */
    public String getCountryIsoCode() {
        Country country = getCountries().get(getSelectedCountryIndex());
        String countryCode = country != null ? country.getISOCode() : null;
        return (countryCode == null) ? "" : countryCode;
    }

    /**
     * Setup counts as done when the server did not mark the profile as mandatory. Otherwise both
     * names must be filled.
     */
    public boolean isProfileSetupDone(UtterUser selfUser) {
        boolean needsSetup = Preferences.getInstance().getBoolean("IS_PROFILE_UPDATE_MANDATORY", false);
        if (!needsSetup) {
            return true;
        } else {
            return isProfileFilled(selfUser);
        }
    }

    /**
     * Requires both the full name and the display name to be non-blank. A null user counts as not
     * filled.
     */
    public boolean isProfileFilled(UtterUser selfUser) {
        boolean isFilled = false;
        if (selfUser != null) {
            final String displayName = selfUser.getDisplayName();
            final String fullName = selfUser.getFullName();
            if (StringUtils.isNotBlank(fullName) && StringUtils.isNotBlank(displayName)) {
                isFilled = true;
            }
        }
        return isFilled;
    }

    /**
     * Keeps the selected index and both country preferences in step. An unknown code selects IN's
     * position but still stores the raw code in both preferences.
     */
    private void applyDetectedCountry(String countryISOCode) {
        setSelectedCountryIndex(getCountryIndex(countryISOCode));
        Preferences.getInstance().putString("USER_COUNTRY", countryISOCode);
        Preferences.getInstance().putString("IP_DETECTED_COUNTRY", countryISOCode);
    }

    /**
     * Acts only on the last expected reply, when the two counts are equal. It then resets both
     * counters, and if no partner verified a number it dispatches 202 when success is true or 210
     * when false. For example, with two lookups a first failed reply (1 of 2) does nothing, and a
     * second failed reply (2 of 2) sends the event.
     */
    private void finishPartnerCheck(boolean success) {
        if (partnerResponseCount == partnerApiCount) {
            partnerApiCount = 0;
            partnerResponseCount = 0;
            if (StringUtils.isNullOrEmpty(Preferences.getInstance().getString("VERIFIED_PARTNER_DATA_JSON", ""))) {
                int eventType = success ? 202 : 210;
                ChatEventDispatcher.dispatchEvent(8, eventType, null);
            }
        }
    }

    /**
     * Routes each web service reply by request id. Kind 0 carries an HTTP status and kind 1 is
     * handled as a request failure. Most handled branches return 1. The OTP and login cases return
     * 2. Cases 9121 and 9122, partner replies after a verified number, unhandled kinds and unknown
     * ids return 3.
     */
    @Override
    public int eventNotify(final int evType, final Object evObject) {
        switch (evType) {
            case 1: { // Robi partner check
                // Once any partner has verified a number, later partner replies return here
                // without being counted, so finishPartnerCheck does not fire again for that round.
                if (!StringUtils.isNullOrEmpty(Preferences.getInstance().getString("VERIFIED_PARTNER_DATA_JSON", ""))) {
                    return 3;
                }
                // Counted before parsing, so every outcome below moves the round toward
                // finishPartnerCheck.
                partnerResponseCount++;
                final WebServiceResult resultRobi = (WebServiceResult) evObject;
                switch (resultRobi.getKind()) {
                    case 0: {
                        switch (resultRobi.getStatusCode()) {
                            case 200: {
                                final String result = resultRobi.getBody().toString();
                                // The number is written to the storyline log before the empty
                                // check, so a reply without a number also produces a log entry,
                                // with a null value.
                                String verifiedNumber = extractPartnerNumber(result, evType);
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put(FirebaseEventLogger.objectKey, verifiedNumber);
                                FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.directLoginNumberEvent, params);
                                // A missing number ends this reply through
                                // finishPartnerCheck(true). A found number is stored with the
                                // partner id as VERIFIED_PARTNER_DATA_JSON and announced with 201.
                                if (!StringUtils.isNullOrEmpty(verifiedNumber)) {
                                    Logger.log(Log.ERROR, TAG, "ROBI CUSTOMER SUCCESS :: " + verifiedNumber);
                                    logPartnerEvent(verifiedNumber);
                                } else {
                                    finishPartnerCheck(true);
                                    break;
                                }
                                // The stored JSON also makes the top check of every partner case
                                // return early for later replies.
                                VerifiedPartnerData partnerData = new VerifiedPartnerData(evType, verifiedNumber);
                                String verifiedPartnerJson = JsonUtil.toJson(partnerData);
                                Preferences.getInstance().putString("VERIFIED_PARTNER_DATA_JSON", verifiedPartnerJson);
                                ChatEventDispatcher.dispatchEvent(8, 201, null);
                                break;
                            }
                            default: {
                                Logger.log(Log.INFO, TAG, "Partner API Request Failure: Response code: " + resultRobi.getStatusCode());
                                // Partner 1 passes true on every miss, so a round that ends
                                // without a verified number after its last reply sends 202.
                                // Partners 2 and 3 pass false, which sends 210.
                                finishPartnerCheck(true);
                                break;
                            }
                        }
                        return 1;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "Partner API Request Failure");
                        finishPartnerCheck(true);
                        return 1;
                    }
                }
                break;
            }
            case 2: { // Ooredoo Myanmar partner check
                if (!StringUtils.isNullOrEmpty(Preferences.getInstance().getString("VERIFIED_PARTNER_DATA_JSON", ""))) {
                    return 3;
                }
                partnerResponseCount++;
                final WebServiceResult resultPartner = (WebServiceResult) evObject;
                switch (resultPartner.getKind()) {
                    case 0: {
                        switch (resultPartner.getStatusCode()) {
                            case 200: {
                                final String result = resultPartner.getBody().toString();
                                // Same flow as partner 1, but with the JSON parser, and false is
                                // passed to finishPartnerCheck on every miss.
                                String partnerIdentity = extractPartnerNumber(result, 2);
                                if (StringUtils.isNotBlank(partnerIdentity)) {
                                    Logger.log(Log.ERROR, TAG, "PARTNER_OOREDOO_MMR CUSTOMER SUCCESS :: " + partnerIdentity);
                                    logPartnerEvent(partnerIdentity);
                                    final VerifiedPartnerData partnerData = new VerifiedPartnerData(evType, partnerIdentity);
                                    final String verifiedPartnerJson = JsonUtil.toJson(partnerData);
                                    Preferences.getInstance().putString("VERIFIED_PARTNER_DATA_JSON", verifiedPartnerJson);
                                    ChatEventDispatcher.dispatchEvent(8, 201, null);
                                } else {
                                    finishPartnerCheck(false);
                                }
                                break;
                            }
                            default: {
                                Logger.log(Log.INFO, TAG, "Ooredoo Partner API Request Failure: Response code: ");
                                finishPartnerCheck(false);
                            }
                        }
                        return 1;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "Ooredoo Partner API Request Failure");
                        finishPartnerCheck(false);
                        return 1;
                    }
                }
                break;
            }
            case 3: { // Ooredoo Kuwait partner check
                if (!StringUtils.isNullOrEmpty(Preferences.getInstance().getString("VERIFIED_PARTNER_DATA_JSON", ""))) {
                    return 3;
                }
                partnerResponseCount++;
                final WebServiceResult resultPartner = (WebServiceResult) evObject;
                switch (resultPartner.getKind()) {
                    case 0: {
                        switch (resultPartner.getStatusCode()) {
                            case 200: {
                                final String result = resultPartner.getBody().toString();
                                // Identical to partner 2 apart from origin 3, which uses the same
                                // JSON reply format.
                                String partnerIdentity = extractPartnerNumber(result, 3);
                                if (StringUtils.isNotBlank(partnerIdentity)) {
                                    Logger.log(Log.ERROR, TAG, "PARTNER_OOREDOO_KUWAIT CUSTOMER SUCCESS :: " + partnerIdentity);
                                    logPartnerEvent(partnerIdentity);
                                    final VerifiedPartnerData partnerData = new VerifiedPartnerData(evType, partnerIdentity);
                                    final String verifiedPartnerJson = JsonUtil.toJson(partnerData);
                                    Preferences.getInstance().putString("VERIFIED_PARTNER_DATA_JSON", verifiedPartnerJson);
                                    ChatEventDispatcher.dispatchEvent(8, 201, null);
                                } else {
                                    finishPartnerCheck(false);
                                }
                                break;
                            }
                            default: {
                                Logger.log(Log.INFO, TAG, "Ooredoo Partner API Request Failure: Response code: ");
                                finishPartnerCheck(false);
                            }
                        }
                        return 1;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "Ooredoo Partner API Request Failure");
                        finishPartnerCheck(false);
                        return 1;
                    }
                }
                break;
            }
            case 9119: { // account creation
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        // Statuses other than 201, 400, 409 and 500 dispatch nothing but still
                        // return 1.
                        switch (result.getStatusCode()) {
                            case 201: {
                                ChatEventDispatcher.dispatchEvent(8, 84, null);
                                Logger.log(Log.INFO, TAG, "Account Created");
                                break;
                            }
                            case 400: {
                                ChatEventDispatcher.dispatchEvent(8, 86, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            case 409: {
                                // The 409 body names the conflicting field: contactNo gives 94,
                                // and anything else gives 85.
                                SignUpConflict accountCreateConflict = (SignUpConflict) WebServiceHttpRequest.parseJson(SignUpConflict.class, (String) result.getBody());
                                if (accountCreateConflict.getResponse().getResponse().getReasonValue().equals("contactNo")) {
                                    ChatEventDispatcher.dispatchEvent(8, 94, null);
                                } else {
                                    ChatEventDispatcher.dispatchEvent(8, 85, null);
                                }
                                Logger.log(Log.INFO, TAG, "Same Username Exists");
                                break;
                            }
                            case 500:
                                ChatEventDispatcher.dispatchEvent(8, 86, null);
                                Logger.log(Log.INFO, TAG, "Internal Server Error code:500");
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 86, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                    default:
                        return 3;
                }
            }
            case 9121: { // user invites count
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Logger.log(Log.INFO, TAG, "Invites count Received");
                                // The parsed invite count becomes the payload of event 89.
                                UserInvitesCount userInvitesCount = (UserInvitesCount) WebServiceHttpRequest.parseJson(UserInvitesCount.class, (String) result.getBody());
                                Object inviteCount = userInvitesCount.getUserInvitesCount();
                                ChatEventDispatcher.dispatchEvent(8, 89, inviteCount);
                                break;
                            }
                            default: {
                                Logger.log(Log.INFO, TAG, "Failed to get User invites count ");
                                ChatEventDispatcher.dispatchEvent(8, 90, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "Failed to get User invites count ");
                        ChatEventDispatcher.dispatchEvent(8, 90, null);
                        break;
                    }
                }
                // Unlike most neighbouring cases, this case and 9122 return 3 after handling the
                // reply.
                return 3;
            }
            case 9122: { // register for invites
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Logger.log(Log.INFO, TAG, "Registered for invites");
                                ChatEventDispatcher.dispatchEvent(8, 91, null);
                                break;
                            }
                            default: {
                                Logger.log(Log.INFO, TAG, "Failed to register for invites ");
                                ChatEventDispatcher.dispatchEvent(8, 92, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "Failed to register for invites ");
                        ChatEventDispatcher.dispatchEvent(8, 92, null);
                        break;
                    }
                }
                return 3;
            }
            case 9126: { // change password
                WebServiceResult result = (WebServiceResult) evObject;
                // Every outcome except HTTP 200 dispatches 102, so listeners get one failure event
                // whatever the cause.
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                ChatEventDispatcher.dispatchEvent(8, 101, null);
                                Logger.log(Log.INFO, TAG, "Change password success");
                                break;
                            }
                            case 400: {
                                ChatEventDispatcher.dispatchEvent(8, 102, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            case 422: {
                                ChatEventDispatcher.dispatchEvent(8, 102, null);
                                Logger.log(Log.INFO, TAG, "Unprocessable entity");
                                break;
                            }
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 102, null);
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 102, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                }
                break;
            }
            case 9127: { // edit profile
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                // On 200 the pending edit is copied onto the cached self user,
                                // presence is republished with the push token, and event 66
                                // carries the user id. The user is re-cached and 105 is sent even
                                // when no edit was pending.
                                final UtterUser selfUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
                                if (pendingProfileEdit != null) {
                                    selfUser.setFullName(pendingProfileEdit.getFullName());
                                    selfUser.setContactNo(pendingProfileEdit.getContactNo());
                                    selfUser.setCountryISOCode(pendingProfileEdit.getCountryISOCode());
                                    selfUser.setDisplayName(pendingProfileEdit.getDisplayName());
                                    selfUser.setUserEmail(pendingProfileEdit.getEmail());
                                    // Cleared right after copying, so a later 200 reply cannot
                                    // apply the same edit again.
                                    pendingProfileEdit = null;

                                    final String fcmToken = GcmController.getInstance().getFcmToken();
                                    LiveChatController.getInstance().updateUserPresence(fcmToken);
                                    ChatEventDispatcher.dispatchEvent(8, 66, selfUser.getId());
                                }
                                UtterUserStore.getInstance().cacheUser(selfUser);
                                ChatEventDispatcher.dispatchEvent(8, 105, null);
                                Logger.log(Log.INFO, TAG, "Edit Profile success");
                                break;
                            }
                            // Each status has its own event: 400 and unlisted statuses send 106,
                            // 401 sends 107, 409 sends 94 (the same event as the contact number
                            // conflict in 9119), and 422 sends 205.
                            case 400: {
                                ChatEventDispatcher.dispatchEvent(8, 106, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            case 401: {
                                ChatEventDispatcher.dispatchEvent(8, 107, null);
                                Logger.log(Log.INFO, TAG, "Unauthorized");
                                break;
                            }
                            case 409: {
                                ChatEventDispatcher.dispatchEvent(8, 94, null);
                                Logger.log(Log.INFO, TAG, "Contact No. exists");
                                break;
                            }
                            case 422: {
                                ChatEventDispatcher.dispatchEvent(8, 205, null);
                                Logger.log(Log.INFO, TAG, "Display Name exists");
                                break;
                            }
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 106, null);
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 106, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                }
                break;
            }
            case 9140: { // location from IP
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                String responseData = (String) result.getBody();
                                String countryISOCode = null;
                                try {
                                    // A missing country field or an unreadable body returns 1 here
                                    // and leaves the selected country unchanged.
                                    countryISOCode = JsonUtil.getJsonValue(responseData, "country", null);
                                    if (countryISOCode == null) {
                                        Logger.log(Log.INFO, TAG, "GET_LOCATION_FROM_IP Request Failure");
                                        return 1;
                                    }
                                } catch (Exception e) {
                                    Logger.log(Log.INFO, TAG, "GET_LOCATION_FROM_IP Request Failure");
                                    return 1;
                                }
                                // Stores the country exactly as detectCountryFromSim does, and
                                // only then refetches the server configuration.
                                applyDetectedCountry(countryISOCode);
                                AppConfig.getInstance().fetchServerConfiguration();
                                Logger.log(Log.INFO, TAG, "Detected countryISOCode from IP API = " + countryISOCode);
                                break;
                            }
                            // Non-200 replies are dropped without any event.
                            default:
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                }
                break;
            }
            case 9146: { // verify institution code
                final WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        // 200 sends 145, 400 sends 147, and other statuses and request failures
                        // send 146.
                        switch (result.getStatusCode()) {
                            case 200:
                                ChatEventDispatcher.dispatchEvent(8, 145, null);
                                Logger.log(Log.INFO, TAG, "Verify Institution Code success");
                                break;
                            case 400:
                                ChatEventDispatcher.dispatchEvent(8, 147, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 146, null);
                                break;
                        }
                        return 1;
                    }
                    case 1:
                        ChatEventDispatcher.dispatchEvent(8, 146, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                }
                break;
            }
            case 9147: { // apply institution code
                final WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                final String webServerResult = (String) result.getBody();
                                // A blank groupId keeps the current group. A present value must be
                                // an integer string for parseInt, and storage observation restarts
                                // only after the new GROUP_ID is written.
                                String newGroupId = JsonUtil.getJsonValue(webServerResult, "groupId", "");
                                if (StringUtils.isNotBlank(newGroupId)) {
                                    int currentGroupId = Integer.parseInt(newGroupId);
                                    Preferences.getInstance().putInt("GROUP_ID", currentGroupId);
                                    AppConfigurationController.getInstance().observeStorageConfig();
                                }
                                // Clear trending and category data
                                Preferences.getInstance().putString("TRENDING_TOPICS", "");
                                // Trending data is cleared and the catalogue timestamp is zeroed
                                // before fetchCatalogues runs. Catalogues and group config are
                                // refetched even when groupId was blank.
                                Preferences.getInstance().putBoolean("TRENDS_UPDATED", false);

                                CatalogueController.getInstance().clearUserCatalogues();
                                // reset the catalogue data timestamp
                                UserPrefsController.getInstance().setCatalogueDataTs(0L);
                                CatalogueController.getInstance().fetchCatalogues();
                                CatalogueController.getInstance().fetchGroupConfig();

                                String userName = UtterUserStore.getInstance().getSelfUserName();
                                // Payment config is refreshed only when a self user name is known.
                                if (StringUtils.isNotBlank(userName)) {
                                    PaymentController.getInstance().fetchPaymentConfig(userName);
                                }

                                ChatEventDispatcher.dispatchEvent(8, 148, null);
                                Logger.log(Log.INFO, TAG, "Apply Institution Code success");
                                break;
                            }
                            case 400: {
                                ChatEventDispatcher.dispatchEvent(8, 147, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            case 401: {
                                ChatEventDispatcher.dispatchEvent(8, 107, null);
                                Logger.log(Log.INFO, TAG, "User does not exist");
                                break;
                            }
                            // 403 has its own event, 152. 401 reuses 107, as the profile edit case
                            // does.
                            case 403: {
                                ChatEventDispatcher.dispatchEvent(8, 152, null);
                                Logger.log(Log.INFO, TAG, "Institution Code already applied");
                                break;
                            }
                            default: {
                                ChatEventDispatcher.dispatchEvent(8, 149, null);
                                break;
                            }
                        }
                        return 1;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 149, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                }
                break;
            }
            case 9156: { // supported countries
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                // The parsed list is cached and timestamped first.
                                // loadSupportedCountries then rebuilds the list, map and selected
                                // index from that cache before 172 is sent, so listeners see the
                                // new list.
                                SupportedCountries supportedCountries = (SupportedCountries) WebServiceHttpRequest.parseJson(SupportedCountries.class, result.getBody().toString());
                                Preferences.getInstance().putString("SUPPORTED_COUNTRIES_LIST", JsonUtil.toJson(supportedCountries));
                                Preferences.getInstance().putLong("SUPPORTED_COUNTRIES_LAST_SUCCESS_TS", System.currentTimeMillis());
                                loadSupportedCountries();
                                ChatEventDispatcher.dispatchEvent(8, 172, null);
                                Logger.log(Log.INFO, TAG, "Get Supported Countries success");
                                break;
                            }
                            case 400: {
                                ChatEventDispatcher.dispatchEvent(8, 173, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 173, null);
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 173, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                }
                break;
            }
            case 9157: { // groups for tutor
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                DeviceTutorGroupResponse tutorGroupList = (DeviceTutorGroupResponse) WebServiceHttpRequest.parseJson(DeviceTutorGroupResponse.class, result.getBody().toString());
                                Preferences.getInstance().putString("TUTOR_GROUPS_LIST", JsonUtil.toJson(tutorGroupList));
                                // Tutor group events go out on channel 3 instead of the channel 8
                                // used by the other cases.
                                ChatEventDispatcher.dispatchEvent(3, 174, null);
                                Logger.log(Log.INFO, TAG, "Get Tutor Groups success");
                                break;
                            }
                            case 400: {
                                ChatEventDispatcher.dispatchEvent(3, 175, null);
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            default:
                                ChatEventDispatcher.dispatchEvent(3, 175, null);
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(3, 175, null);
                        Logger.log(Log.INFO, TAG, "Request Failure");
                        return 1;
                    }
                }
                break;
            }
            case 9166: { // translation config for learner
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                TranslationConfigurationResponse supportedTranslationLanguages = (TranslationConfigurationResponse) WebServiceHttpRequest.parseJson(TranslationConfigurationResponse.class, result.getBody().toString());
                                // The primary code and the raw language list are stored before
                                // setDefaultLanguage runs, because it reads both from preferences.
                                Preferences.getInstance().putString("PRIMARY_TRANSLATE_TARGET_DEFAULT", supportedTranslationLanguages.getPrimaryTranslationCode());
                                Preferences.getInstance().putString("SUPPORTED_LANGUAGES", result.getBody().toString());
                                setDefaultLanguage();
                                ChatEventDispatcher.dispatchEvent(8, 143, supportedTranslationLanguages);
                                Logger.log(Log.INFO, TAG, "POST_GET_TRANSLATION_CONFIG_FOR_LEARNER success");
                                break;
                            }
                            // A 400 reply only logs and sends no event. Other non-200 statuses
                            // send 144.
                            case 400: {
                                Logger.log(Log.INFO, TAG, "Bad Request");
                                break;
                            }
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 144, null);
                                Logger.log(Log.INFO, TAG, "POST_GET_TRANSLATION_CONFIG_FOR_LEARNER failure. Response code = " + result.getStatusCode());
                                break;
                        }
                        return 1;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "POST_GET_TRANSLATION_CONFIG_FOR_LEARNER Failure");
                        ChatEventDispatcher.dispatchEvent(8, 144, null);
                        return 1;
                    }
                }
                break;
            }
            case 9169: { // request OTP
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                // HTTP 200 is not enough on its own: the body's response code must
                                // also be 200 to set the pending prompt and send 194. Anything
                                // else, including a body that cannot be parsed, sends 195.
                                ApiResponse apiResponse = JsonUtil.fromJson((String) result.getBody(), ApiResponse.class);
                                if (apiResponse != null) {
                                    switch (apiResponse.getResponseCode()) {
                                        case 200: {
                                            setPendingLoginPrompt(true);
                                            ChatEventDispatcher.dispatchEvent(8, 194, null);
                                            break;
                                        }
                                        default:
                                            ChatEventDispatcher.dispatchEvent(8, 195, null);
                                            break;
                                    }
                                } else {
                                    ChatEventDispatcher.dispatchEvent(8, 195, null);
                                }
                                break;
                            }
                            default: {
                                ChatEventDispatcher.dispatchEvent(8, 195, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 195, null);
                        break;
                    }
                }
                // Every outcome of this request returns 2, as in 9170 and 9171.
                return 2;
            }
            case 9170: { // login with OTP
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                // Uses the same two-level check as 9169. An inner 200 or 201 with
                                // isValidOTP runs handleLoginResponse and sets login type 0 before
                                // 196 is sent, so the credentials are stored by the time listeners
                                // hear of the login. An invalid code sends 197 with a string
                                // resource id.
                                ApiResponse apiResponse = JsonUtil.fromJson((String) result.getBody(), ApiResponse.class);
                                if (apiResponse != null) {
                                    switch (apiResponse.getResponseCode()) {
                                        case 200:
                                        case 201: {
                                            // The result is an untyped object, so it is serialized
                                            // back to JSON and then parsed into the response
                                            // class.
                                            LoginOTPResponse loginOTPResponse = JsonUtil.fromJson(JsonUtil.toJson(apiResponse.getResult()), LoginOTPResponse.class);
                                            if (loginOTPResponse != null && loginOTPResponse.isValidOTP()) {
                                                handleLoginResponse(loginOTPResponse);
                                                setLoginType(0);
                                                ChatEventDispatcher.dispatchEvent(8, 196, null);
                                            } else {
                                                ChatEventDispatcher.dispatchEvent(8, 197, R.string.error_verification_code_not_matching);
                                            }
                                            break;
                                        }
                                        case 401: {
                                            // 401 passes the userName found in the result as the
                                            // event payload. 422 below passes the parsed conflict
                                            // as the payload of 198.
                                            String loginId = JsonUtil.getJsonValue(apiResponse.getResult().toString(), "userName", null);
                                            ChatEventDispatcher.dispatchEvent(8, 234, loginId);
                                            break;
                                        }
                                        case 422: {
                                            final AppLoginConflict appLoginConflict = JsonUtil.fromJson(JsonUtil.toJson(apiResponse.getResult()), AppLoginConflict.class);
                                            ChatEventDispatcher.dispatchEvent(8, 198, appLoginConflict);
                                            break;
                                        }
                                        default: {
                                            ChatEventDispatcher.dispatchEvent(8, 197, R.string.error_verifying_verification_code_failed);
                                            break;
                                        }
                                    }
                                } else {
                                    ChatEventDispatcher.dispatchEvent(8, 197, R.string.error_verifying_verification_code_failed);
                                }
                                break;
                            }
                            default:
                                // A non-200 HTTP status is reported with the not-connected message
                                // resource. A kind-1 failure sends 197 with a null payload.
                                ChatEventDispatcher.dispatchEvent(8, 197, R.string.msg_not_connected_to_internet_and_retry);
                                break;
                        }
                        break;
                    }
                    case 1: {
                        String errorData = null;
                        ChatEventDispatcher.dispatchEvent(8, 197, errorData);
                        break;
                    }
                }
                return 2;
            }
            case 9171: { // direct login
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                ApiResponse apiResponse = JsonUtil.fromJson((String) result.getBody(), ApiResponse.class);
                                if (apiResponse != null) {
                                    switch (apiResponse.getResponseCode()) {
                                        case 200:
                                        case 201: {
                                            // Same shape as 9170 but with no validity flag. Any
                                            // parsed response is accepted, login type becomes 1,
                                            // and the response itself is the 199 payload. Every
                                            // failure path sends 200 with no payload.
                                            LoginDirectResponse loginDirectResponse = JsonUtil.fromJson(JsonUtil.toJson(apiResponse.getResult()), LoginDirectResponse.class);
                                            if (loginDirectResponse == null) {
                                                ChatEventDispatcher.dispatchEvent(8, 200, null);
                                            } else {
                                                handleLoginResponse(loginDirectResponse);
                                                setLoginType(1);
                                                ChatEventDispatcher.dispatchEvent(8, 199, loginDirectResponse);
                                            }
                                            break;
                                        }
                                        case 401: {
                                            String loginId = JsonUtil.getJsonValue(apiResponse.getResult().toString(), "userName", null);
                                            ChatEventDispatcher.dispatchEvent(8, 234, loginId);
                                            break;
                                        }
                                        case 422: {
                                            final AppLoginConflict appLoginConflict = JsonUtil.fromJson(JsonUtil.toJson(apiResponse.getResult()), AppLoginConflict.class);
                                            ChatEventDispatcher.dispatchEvent(8, 198, appLoginConflict);
                                            break;
                                        }
                                        default: {
                                            ChatEventDispatcher.dispatchEvent(8, 200, null);
                                            break;
                                        }
                                    }
                                } else {
                                    ChatEventDispatcher.dispatchEvent(8, 200, null);
                                }
                                break;
                            }
                            default: {
                                ChatEventDispatcher.dispatchEvent(8, 200, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        ChatEventDispatcher.dispatchEvent(8, 200, null);
                        break;
                    }
                }
                return 2;
            }
            case 9172: { // partner APIs for the selected country
                WebServiceResult result = (WebServiceResult) evObject;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Logger.log(Log.INFO, TAG, "POST_GET_PARTNER_APIS: Success");
                                // A missing or empty mapping list sends 203 and stops. Otherwise
                                // registerPartnerApis starts the lookups, whose replies arrive
                                // under their partner ids.
                                GetPartnerAPIsResponse countryApis = (GetPartnerAPIsResponse) WebServiceHttpRequest.parseJson(GetPartnerAPIsResponse.class, result.getBody().toString());
                                ArrayList<CountryAPI> countryAPIMapping = countryApis != null ? countryApis.getCountryAPIMappingList() : null;
                                if (countryAPIMapping == null || countryAPIMapping.isEmpty()) {
                                    ChatEventDispatcher.dispatchEvent(8, 203, null);
                                    return 1;
                                }
                                registerPartnerApis(countryAPIMapping);
                                break;
                            }
                            case 400: {
                                Logger.log(Log.INFO, TAG, "POST_GET_PARTNER_APIS: Bad Request");
                                ChatEventDispatcher.dispatchEvent(8, 204, null);
                                break;
                            }
                            default: {
                                Logger.log(Log.INFO, TAG, "POST_GET_PARTNER_APIS: Failure");
                                ChatEventDispatcher.dispatchEvent(8, 204, null);
                                break;
                            }
                        }
                        return 1;
                    }
                    case 1: {
                        Logger.log(Log.INFO, TAG, "POST_GET_PARTNER_APIS: Failure");
                        ChatEventDispatcher.dispatchEvent(8, 204, null);
                        return 1;
                    }
                }
                break;
            }
        }
        return 3;
    }

    /**
     * Derives the method from which social id a direct login carries. A Facebook id wins over a
     * Google id, and the winning id is stored as the login id. Responses with neither, and every
     * OTP response, are recorded as otp_phone_number without storing an id here.
     */
    private void saveLoginMethod(LoginResponse response) {
        if (response instanceof LoginDirectResponse) {
            String fbToken = ((LoginDirectResponse) response).getFacebookId();
            String googleToken = ((LoginDirectResponse) response).getGoogleId();
            if (StringUtils.isNotBlank(fbToken)) {
                setLoginMethod("facebook_login");
                saveLoginId(fbToken);
                return;
            } else if (StringUtils.isNotBlank(googleToken)) {
                setLoginMethod("google_login");
                saveLoginId(googleToken);
                return;
            }
        }
        // normal otp login
        setLoginMethod("otp_phone_number");
    }

    public void setLoginMethod(String loginMethod) {
        Preferences.getInstance().putString("LOGIN_METHOD", loginMethod);
    }

    /**
     * Returns an empty string when no method is stored, which isLoginMethod treats as no match.
     */
    public String getLoginMethod() {
        String loginMethod = Preferences.getInstance().getString("LOGIN_METHOD", "");
        return loginMethod;
    }

    /**
     * Clears only the method and the id. The credentials and the logged-in flag stay as they are.
     */
    public void clearLoginInfo() {
        Preferences.getInstance().putString("LOGIN_METHOD", "");
        Preferences.getInstance().putString("LOGIN_ID", "");
    }
}
