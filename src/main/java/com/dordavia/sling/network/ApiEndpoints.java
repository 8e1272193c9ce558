/*
 * Maps each server call the app makes to a URL string. Each constant stores either a path relative
 * to the configured base URL or a complete URL, and several are read from string resources through
 * UtterApp.appContext when the enum first loads, so that context must be set before any constant
 * is touched. getUrl turns the stored value into the final URL, while toString returns it
 * unchanged. Some stored values contain %s or %d placeholders that getUrl leaves in place, so the
 * caller formats the returned string.
 */
package com.dordavia.sling.network;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

public class ApiEndpoints {
	/**
	 * Read once when the outer class initializes. The payment constants concatenate it during enum
	 * initialization, so assigning this public field later does not change their URLs.
	 */
	public static String paymentBaseUrl = UtterApp.appContext.getString(R.string.payment_base_url);

	public enum Endpoint {

		/**
		 * getUrl returns this as is, without the AppConfig base URL prefix.
		 */
		BASE_SERVER_URL(UtterApp.appContext.getString(R.string.base_server_url)),

		GET_TRENDS("device/trendsForUser"),
		GET_SERVER_CONFIG("device/getserverconfigurations"),
		GET_CHAT_REQUEST_CONFIG("device/getChatRequestConfiguration"),
		POST_PAYMENT_CONFIG("device/paymentConfig"),
		POST_CHAT_CONVERSATION("device/conversation"),
		POST_CHAT_SEND("chat/send"),
		POST_CHAT_RECEIVE("chat/receive"),
		GET_CHAT_SESSION("device/session"),
		UPLOAD_FILE("media/upload"),
		DOWNLOAD_FILE("media/download"),
		POST_RATING("device/rating"),
		GET_GOOGLE_TRANSLATE_API_URL(UtterApp.appContext.getString(R.string.google_translate_api_url)),
		GET_MERRIAM_API_URL("http://www.dictionaryapi.com/api/v1/references/collegiate/xml/"),
		GET_MERRIAM_AUDIO_API_URL("http://media.merriam-webster.com/soundc11/"),
		GET_WIKIDICTIONARY_API_URL(UtterApp.appContext.getString(R.string.wikidictionary_api_url)),
		EXOTEL_PHONE_CALL("https://twilix.exotel.in/v1/Accounts/%s/Calls/connect"),
		POST_USER_PROFILE("device/profile"),
		VERIFY_USER_DETAILS("device/verify"),
		SLING_APP_PLAY_STORE_URL("https://play.google.com/store/apps/details?id=com.dordavia.sling"),
		SLING_BUSINESS_PLAY_STORE_URL("https://play.google.com/store/apps/details?id=com.dordavia.sling_business"),
		SLING_TUTOR_APP_PLAY_STORE_URL("https://play.google.com/store/apps/details?id=com.dordavia.sling"),
		POST_SESSION_ACK("device/session/acknowledgement"),
		POST_UPDATE_PRESENCE_STATUS("device/updatePresenceStatus"),
		POST_SESSION_VALIDATION("device/checkSessionValidity"),
		POST_SESSION_EXTEND("device/extendSession"),
		POST_GCM_REGISTRATION(UtterApp.appContext.getString(R.string.gcm_register_url)),
		POST_SIGNUP_DETAILS("device/signup"),
		POST_VERIFY_USERNAME("device/verifyUserName"),
		GET_USER_INVITES("device/getUserInvites"),
		POST_REGISTER_FOR_INVITES("device/registerForInvites"),
		POST_VERIFY_CONTACT_NO("device/verifyContactNumber"),
		POST_GENERATE_OTP("device/generateotp"),
		POST_VERIFY_OTP("device/verifyotp"),
		POST_CHANGE_PASSWORD("device/changepassword"),
		POST_EDIT_PROFILE_DETAILS("device/updateUserProfile"),
		POST_UPDATE_PROFILE_PIC("device/updateUserProfilePic"),
		POST_GET_PLAN("device/getplan"),
		/**
		 * The placeholders are positional, so String.format(getUrl(), number, text) puts the first
		 * argument into sendto and the second into msgtext.
		 */
		POST_SEND_SMS_SUBSCRIPTION("http://api.whizsms.com/IntegrationApi/whizsms/sendSms?subid=YOUR_SUBSCRIBER_ID&pwd=YOUR_PASSWORD&sender=SLNGAP&sendto=%1$s&msgtext=%2$s&msgtype=0"),
		POST_RECHARGE_COUPON("device/rechargeCoupon"),
		POST_GENERATE_MOBILE_VERIFICATION_CODE("device/generateVerificationCode"),
		POST_VERIFY_MOBILE_VERIFICATION_CODE("device/verifySMSCode"),
		POST_SAVE_TUTOR_FEEDBACK("device/savefeedback"),
		GET_TUTOR_FEEDBACK("device/getfeedback"),
		GET_LOCATION_FROM_IP_API_URL("device/ip"),
		POST_VERIFY_FACEBOOK_SIGNIN("device/verifyId"),
		POST_INITIATE_PAYMENT("device/initiatePayment"),
		POST_PAYMENT("device/inAppPurchase"),
		URL_BOT_SCRIPT_S3("https://s3-ap-southeast-1.amazonaws.com/example-media/bots/scripts/"),
		POST_UPLOAD_BOT_SESSION("device/savebotchats"),
		POST_VERIFY_INSTITUTION_CODE("device/verifypromocode"),
		POST_APPLY_INSTITUTION_CODE("device/subscribetopromocode"),
		POST_GET_CATALOGUES("device/getcatalogues"),
		POST_GET_CHAPTERS("device/getchaptertopics"),
		POST_TOPIC_STATUS("device/savetopicstatus"),
		POST_LIVE_TUTOR_COUNT(UtterApp.appContext.getString(R.string.live_tutor_count_url)),
		POST_UNLOCK_COURSE("device/unlockCourse"),
		GET_SUPPORTED_COUNTRIES("device/getsupportedcountries"),
		POST_GET_GROUPS_FOR_TUTOR("device/getgroupsfortutor"),
		POST_GET_CATALOGUES_FOR_USERNAME("device/getcataloguesforusername"),
		POST_SAVE_SESSION_REPORT("device/savesessionreport"),
		POST_GET_PAYMENT_HISTORY("device/getpaymenthistory"),
		POST_GET_GROUP_FOR_LEARNER("device/getgroupforlearner"),
		POST_GET_ROBI_API("http://in.ubilling.net/listparams"),
		POST_GET_TRANSLATION_CONFIG_FOR_LEARNER("device/gettranslationconfig"),
		POST_AUTO_VERIFY_USER_MOBILE_NUMBER("device/autoverifysmscode"),
		POST_GET_BOT_TRANSLATION("device/gettranslation"),
		POST_GET_VIDEO_STREAM(UtterApp.appContext.getString(R.string.get_video_stream)),
		POST_REQUEST_OTP(UtterApp.appContext.getString(R.string.post_otp_request)),
		POST_LOGIN_OTP(UtterApp.appContext.getString(R.string.post_otp_login)),
		POST_LOGIN_DIRECT(UtterApp.appContext.getString(R.string.post_direct_login)),
		POST_GET_PARTNER_APIS("device/getapimappingforcountry"),
		POST_SUBSCRIBE_CATALOGUE("device/subscribecatalogue"),

		/**
		 * Built as paymentBaseUrl plus a path at load time. It is listed with the absolute entries
		 * in getUrl, so the AppConfig base URL is not added a second time.
		 */
		POST_CARRIER_BILLING(paymentBaseUrl + "payment/gateway/initiatePayment"),
		POST_CARRIER_CONSENT_PAGE(paymentBaseUrl + "payment/oredookuwaitconsentpage"),
		/**
		 * The stored value is empty because getUrl reads this URL from Preferences at call time,
		 * so toString on this constant returns an empty string.
		 */
		GET_HE_FOR_KUWAIT(""),
		POST_UNSUBSCRIBE_PLAN(paymentBaseUrl + "payment/unsubscribe"),

		POST_GROUP_CONFIG(UtterApp.appContext.getString(R.string.post_group_config)),

		GET_CATALOGUE_TOPICS("device/cataloguetopics/%d"),
		/**
		 * The placeholders fill in order: String.format(getUrl(), "abc", 5) ends in
		 * device/abc/producttopicreport/5.
		 */
		GET_PRODUCT_TOPIC_REPORT("device/%s/producttopicreport/%d"),
		POST_GET_PRODUCT_PROGRESS("device/getusercourseprogress"),
		GET_PLANS("subscriptions/%s/plans/%d"),

		POST_SAVE_LIVE_SESSION_COUNT("session/livesessioncount"),
		POST_CREATE_LIVE_CHAT(UtterApp.appContext.getString(R.string.live_chat_create_chat)),
		GET_CATALOGUE_TOPIC_REPORT("device/%s/cataloguetopicreport/%d")
		;

		/**
		 * Not final, because setSubUrl replaces it. Each constant exists once per process, so a
		 * change is seen by every caller until it is set again.
		 */
		private String subUrl;

		Endpoint(String subUrl) {
			this.subUrl = subUrl;
		}

		/**
		 * Overwrites the stored value of this shared constant and returns the constant for
		 * chaining, as in setSubUrl(path).getUrl(). Whether that path gets the base URL prefix
		 * still depends on the case list in getUrl.
		 */
		public Endpoint setSubUrl(String url) {
			this.subUrl = url;
			return this;
		}

		public String getUrl() {
			String url;
			// A new constant that holds a full URL must also be listed in the first group of
			// cases. Otherwise the default branch prefixes it with the base URL.
			switch (this) {
				// absolute URLs, used as they are
				case SLING_APP_PLAY_STORE_URL:
				case SLING_BUSINESS_PLAY_STORE_URL:
				case SLING_TUTOR_APP_PLAY_STORE_URL:
				case GET_GOOGLE_TRANSLATE_API_URL:
				case GET_MERRIAM_API_URL:
				case GET_MERRIAM_AUDIO_API_URL:
				case GET_WIKIDICTIONARY_API_URL:
				case POST_LIVE_TUTOR_COUNT:
				case POST_SEND_SMS_SUBSCRIPTION:
				case URL_BOT_SCRIPT_S3:
				case POST_GCM_REGISTRATION:
				case EXOTEL_PHONE_CALL:
				case BASE_SERVER_URL:
				case POST_GET_ROBI_API:
				case POST_GET_VIDEO_STREAM:
				case POST_REQUEST_OTP:
				case POST_LOGIN_OTP:
				case POST_LOGIN_DIRECT:
				case POST_CARRIER_BILLING:
				case POST_CARRIER_CONSENT_PAGE:
				case POST_UNSUBSCRIBE_PLAN:
				case POST_GROUP_CONFIG:
				case POST_CREATE_LIVE_CHAT:
					url = subUrl;
					break;
				case GET_HE_FOR_KUWAIT:
					// Empty when the preference has never been stored.
					url = Preferences.getInstance().getString("OOREDOO_KUWAIT_HE_URL", "");
					break;
				default:
					// No separator is inserted: a base of B gives B + "device/signup" for
					// POST_SIGNUP_DETAILS, so the base URL has to end with the slash.
					url = AppConfig.getInstance().getBaseUrl() + subUrl;
			}
			return url;
		}

		/**
		 * Gives the raw stored value, not the resolved URL, so for relative constants it lacks the
		 * base URL.
		 */
		@Override
		public String toString() {
			return subUrl;
		}
	}
}
