/*
 * Checks core pieces one at a time without starting a server: the event bus's ordering and removal
 * of listeners, and parsing of JSON replies into model classes. It also covers splash routing from
 * stored preferences, the bundled country database, overwriting and defaults in preferences, and
 * saving catalogues, plans and a subscription into their stores. The bus test reaches one channel
 * through several accessors on EventBus and dispatches through ChatEventDispatcher. The splash
 * test depends on the preferences it writes earlier in the same test.
 */
package com.dordavia.sling;

import android.content.Intent;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.database.CatalogueManager;
import com.dordavia.sling.database.CountryManager;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.UserPlanSubscriptionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.UserPlanSubscription;
import com.dordavia.sling.model.catalogue.DeviceCatalogueResponse;
import com.dordavia.sling.model.catalogue.ResPlanSubscriptions;
import com.dordavia.sling.model.payment.PaymentConfig;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ScrCatalogue;
import com.dordavia.sling.ui.ScrLogin;
import com.dordavia.sling.ui.ScrSplash;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's core: its event bus, server replies, local database, settings and first screen. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void eventBusDeliversOnItsChannelByPriorityToEveryListener() {
        List<String> heard = new ArrayList<>();
        EventListener low = listener("low", heard, 2);
        EventListener high = listener("high", heard, 2);
        EventListener later = listener("later", heard, 3);
        EventListener other = listener("other", heard, 2);
        // getChannel, forEvent, getTopic and getDispatcher are all called with id 40, and the
        // asserts expect them to reach one shared listener set; channel(41) is separate and must
        // not hear events sent to 40.
        EventBus.getInstance().getChannel(40).register(low, 500);
        EventBus.getInstance().forEvent(40).subscribe(high, 1000);
        EventBus.getInstance().getTopic(40).addListener(later, 500);
        EventBus.getInstance().channel(41).register(other, 1000);

        ChatEventDispatcher.dispatchEvent(40, 7, "x");
        // Priority 1000 comes before 500, and of the two listeners at 500 the one registered first
        // (low) comes before later; other, on channel 41, does not appear.
        assertEquals("[high 7, low 7, later 7]", heard.toString());

        // Unsubscribing through yet another accessor of channel 40 is expected to remove low and
        // nothing else.
        EventBus.getInstance().getDispatcher(40).unsubscribe(low);
        heard.clear();
        ChatEventDispatcher.dispatchEvent(40, 8, "y");
        assertEquals("[high 8, later 8]", heard.toString());
    }

    /**
     * Returns a listener that appends its name and the event id to the shared list and returns the
     * fixed answer it was given.
     */
    private static EventListener listener(final String name, final List<String> heard, final int answer) {
        return new EventListener() {
            @Override
            public int eventNotify(int eventId, Object data) {
                heard.add(name + " " + eventId);
                return answer;
            }
        };
    }

    @Test
    public void serverReplyParsesByItsAnnotatedKeys() {
        // The key Paytm is read back through getPaytmPSConfig, so the test expects parsing to
        // follow the field annotations rather than getter names.
        PaymentConfig config = JsonUtil.fromJson("{\"googleInAppKey\":\"key-1\",\"isFortumoEnabled\":true,"
                + "\"Paytm\":{\"mid\":\"M1\",\"website\":\"WEB\"}}", PaymentConfig.class);
        assertEquals("key-1", config.getGoogleInAppKey());
        assertTrue(config.isFortumoEnabled());
        assertEquals("M1", config.getPaytmPSConfig().getMid());
    }

    @Test
    public void splashRoutesByStoredState() {
        // With nothing stored, splash starts no screen on its own and waits for the login button.
        ScrSplash fresh = Robolectric.buildActivity(ScrSplash.class).setup().get();
        assertNull(shadowOf(fresh).getNextStartedActivity());
        fresh.findViewById(R.id.btnWalkthroughLogin).performClick();
        assertEquals(ScrLogin.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

        // A remembered user name alone still routes to login; splash only goes to the catalogue
        // once USER_LOGGED_IN is also true.
        Preferences.getInstance().putString("LAST_LOGGED_USER_NAME", "919876543210");
        assertEquals(ScrLogin.class.getName(), startedBySplash().getComponent().getClassName());

        Preferences.getInstance().putBoolean("USER_LOGGED_IN", true);
        assertEquals(ScrCatalogue.class.getName(), startedBySplash().getComponent().getClassName());
    }

    /**
     * Builds a fresh splash, requires that it finishes at once, and returns the intent it started.
     */
    private static Intent startedBySplash() {
        ScrSplash splash = Robolectric.buildActivity(ScrSplash.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void databaseOpensFromTheAssetWithTheCountries() {
        // The country data is read from the bundled database, so India must be present with +91
        // and the list must hold more than a hundred entries.
        Country india = CountryManager.getInstance().getCountryByIsoCode("IN");
        assertNotNull(india);
        assertEquals("+91", india.getCallingCode());
        assertTrue(CountryManager.getInstance().getCountries(new ArrayList<>()).size() > 100);
    }

    @Test
    public void aSecondWriteOfASettingReplacesTheFirst() {
        Preferences.getInstance().putString("USER_COUNTRY", "IN");
        Preferences.getInstance().putString("USER_COUNTRY", "BD");
        assertEquals("BD", Preferences.getInstance().getString("USER_COUNTRY", ""));
        // A key that was never written returns the default passed in, here 7.
        assertEquals(7, Preferences.getInstance().getInt("MISSING_KEY", 7));
    }

    @Test
    public void storesKeepCataloguesPlansAndTheUsersSubscription() {
        // A catalogue reply is parsed, saved and then read back by its id, 1.
        DeviceCatalogueResponse catalogues = JsonUtil.fromJson("{\"catalogues\":[{\"catalogueId\":1,"
                + "\"catalogueName\":\"Spoken English\"}],\"timeStamp\":5}", DeviceCatalogueResponse.class);
        CatalogueManager.getInstance().saveCatalogues(catalogues.getCatalogues());
        assertEquals("Spoken English", CatalogueManager.getInstance().getCatalogue(1).getCatalogueName());

        // planId arrives as the string "2" but is looked up by the int 2, and planTitle is read
        // back through getPlanName.
        ResPlanSubscriptions plans = JsonUtil.fromJson("{\"catalogueId\":1,\"planList\":[{\"planId\":\"2\","
                + "\"planType\":2,\"planTitle\":\"All access\",\"amount\":499.0,\"planValidity\":30}]}", ResPlanSubscriptions.class);
        assertTrue(PlanStore.getInstance().savePlan(plans.getPlanList().get(0)));
        assertEquals("All access", PlanStore.getInstance().getPlan(2).getPlanName());

        // The self user name and the current catalogue, category and product ids are set to match
        // the subscription built below (1, 11 and 111) before getCurrentSubscription is asked for
        // it.
        UtterUserStore.getInstance().setSelfUserName("919876543210");
        Preferences.getInstance().putInt("CURRENT_CATALOGUE_ID", 1);
        Preferences.getInstance().putInt("CURRENT_CATEGORY_ID", 11);
        Preferences.getInstance().putInt("CURRENT_PRODUCT_ID", 111);
        UserPlanSubscription subscription = new UserPlanSubscription("919876543210", 2, 1000L, 2000L, 0, 0, 1, 1, 11, 111, false, 2);
        assertTrue(UserPlanSubscriptionStore.getInstance().save(subscription));
        assertEquals(2, UserPlanSubscriptionStore.getInstance().getCurrentSubscription().getPlanId());
    }
}
