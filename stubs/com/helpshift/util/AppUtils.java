// Stands in for the support SDK's app-wide holder (the SDK is not served): the app context, the platform,
// the session's stores, the user's locale, and the factories of the conversation presenter and the
// user-setup polling.
package com.helpshift.util;

import android.content.Context;

import com.helpshift.common.context.SessionContext;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.PlatformApi;
import com.helpshift.conversation.messages.ConversationPresenter;
import com.helpshift.conversation.model.ReplyBox;
import com.helpshift.domain.conversation.setup.UserSetupView;
import com.helpshift.domain.polling.PollingHelper;
import com.helpshift.support.controllers.ChatStore;
import com.helpshift.support.controllers.SupportController;

import java.util.Locale;

public class AppUtils {
    private static final AppUtils instance = new AppUtils();
    private static final Platform platform = new Platform();
    private static final PlatformApi platformApi = new PlatformApi();
    private static final SessionContext sessionContext = new SessionContext();
    private static final CoreApi coreApi = new CoreApi();
    private static Context context;
    private final LocaleProvider localeProvider = new LocaleProvider();

    public static AppUtils getInstance() {
        return instance;
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Platform getPlatform() {
        return platform;
    }

    public static PlatformApi getPlatformApi() {
        return platformApi;
    }

    public static SessionContext getSessionContext() {
        return sessionContext;
    }

    public static CoreApi getCoreApi() {
        return coreApi;
    }

    public LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    /** The support controller checks typed fields itself, so the presenter does not keep it. */
    public ConversationPresenter createPresenter(boolean showConversationHistory, ChatStore chatState, ReplyBox replyBox,
                                                 SupportController supportController) {
        return new ConversationPresenter(showConversationHistory, chatState, replyBox);
    }

    public static class LocaleProvider {
        public Locale getLocale() {
            return Locale.getDefault();
        }
    }

    public static class CoreApi {
        public PollingHelper getPollingHelper(UserSetupView view) {
            return new PollingHelper(view);
        }
    }
}
