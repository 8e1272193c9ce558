/*
 * Robolectric tests of the plan list, each payment route, the payment history, coupons and
 * institution codes, run against the app's test server. Each test starts with signIn, which logs
 * in, loads the catalogue, plans and payment configuration, and selects the Greetings product.
 * Screens are built by open or follow, recorded in the static screens list, and destroyed in
 * tearDown before the server stops. Helpers such as tap, awaitToast and awaitText step the main
 * looper in real time through settle, so server answers can arrive while posted work runs. Results
 * are checked through SubscriptionController and through the lock on topic 502.
 */
package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.ui.ScrHome;
import com.dordavia.sling.ui.ScrMyPlan;
import com.dordavia.sling.ui.ScrPayment;
import com.dordavia.sling.ui.ScrPromoCode;
import com.dordavia.sling.ui.ScrRazorPayment;
import com.dordavia.utter.mm.R;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.razorpay.Checkout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plans, payments by each provider, payment history and institution codes, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlansAndPaymentsTest {

    /** The screens a test brought up, closed after it so that none of them hears the next test's events. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Set by signIn and used as the key for the StubServer calls that register a payment or expire
     * a subscription.
     */
    private String user;

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server stops, so none of them is still waiting on a
        // request when the server goes away.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The list is static and outlives each test instance, so without clearing it the next test
        // would destroy these screens a second time.
        screens.clear();
        AppTestSupport.stopServer();
    }

    @Test
    public void plansShowWithPricesAndUnpaidPurchasesGrantNothing() throws Exception {
        signIn("919800000801");
        ScrMyPlan plans = openPlans();
        assertEquals("₹399", text(plans, R.id.tvAmount));
        assertEquals("₹499", text(plans, R.id.tvActualAmount));

        // Small numbers such as 2 and 1 are used as view ids here; tap looks each one up with
        // findViewById and fails if no view has that id.
        tap(plans, 2);
        awaitToast(R.string.msg_not_available);
        tap(plans, 1);
        awaitToast(R.string.err_paytm_back_or_cancel);

        tap(plans, 8);
        // follow builds the screen that the plans screen started; here it is the Razorpay screen,
        // which then starts Razorpay's own checkout activity.
        ScrRazorPayment checkout = (ScrRazorPayment) follow(plans);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        // Razorpay's checkout screen cannot run on the JVM; the user backs out and the library reports it so.
        checkout.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment Cancelled");
        // giveBack checks that the checkout screen is finishing and passes its result back, which
        // leads to the back-or-cancel toast.
        giveBack(plans, checkout);
        awaitToast(R.string.err_paytm_back_or_cancel);

        // Id 3 shows the coupon form; WRONG123 is not registered on the server, so the
        // invalid-or-expired toast is expected.
        tap(plans, 3);
        ((EditText) plans.findViewById(R.id.etCouponCode)).setText("WRONG123");
        tap(plans, R.id.btnPayNow);
        awaitToast(R.string.msg_invalid_expired_coupon_code);

        tap(plans, 4);
        // The started screen is handed back at once, with no payment made, so the summary must
        // show the failure title.
        giveBack(plans, follow(plans));
        awaitText(plans, R.id.tvSummaryTitle, R.string.lbl_payment_failure);

        // A new plans screen is opened for the id 5 route, which asks for confirmation in a
        // dialog; no payment is registered, so it also ends in failure.
        plans = openPlans();
        tap(plans, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        awaitText(plans, R.id.tvSummaryTitle, R.string.lbl_payment_failure);

        // After the plans are reloaded and two seconds pass, none of the attempts above may have
        // left a subscription, paid status or unlocked topic.
        SubscriptionController.getInstance().reloadPlans();
        settle(2000);
        assertNull(SubscriptionController.getInstance().getCurrentUserSubscription());
        assertFalse(SubscriptionController.getInstance().isPaidUser());
        assertTrue(liveTopicLocked());
    }

    @Test
    public void aPaymentTheServerRegisteredUnlocksThePlanAndShowsInTheHistory() throws Exception {
        signIn("919800000802");
        assertTrue(liveTopicLocked());
        // The payment is registered before the screen opens, so confirming the id 5 dialog finds
        // it and shows the success title.
        StubServer.registerPayment(user, "2");
        ScrMyPlan plans = openPlans();
        tap(plans, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        awaitText(plans, R.id.tvSummaryTitle, R.string.lbl_payment_success);
        AppTestSupport.await(() -> SubscriptionController.getInstance().getCurrentUserSubscription() != null, 10000);
        assertFalse(liveTopicLocked());
        assertTrue(SubscriptionController.getInstance().isPaidUser());

        // The catalogue is fetched again so that the active subscription is known before the
        // history screen opens.
        CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> SubscriptionController.getInstance().hasActiveSubscription(), 10000);
        Activity history = open(ScrPayment.class, null);
        ListView list = history.findViewById(R.id.lvPaymentHistory);
        AppTestSupport.await(() -> list.getAdapter().getCount() == 1, 10000);
        // Removing the placeholder leaves the text before it, so only that prefix is compared. For
        // "Renews on %1$s" this is "Renews on ", and it only holds while the placeholder is at the
        // end.
        assertTrue(text(history, R.id.tvCatalogueSubscriptionDate).startsWith(string(R.string.msg_subscription_renews_on).replace("%1$s", "")));
    }

    @Test
    public void aUserWhoPaidBeforeWithNoHistoryOnTheServerSeesTheEmptyHistory() throws Exception {
        signIn("919800000805");
        // The user is marked as having paid before, with no history on the server, so the screen
        // must finish loading into its empty state.
        SubscriptionController.getInstance().setPaidUserEver(true);
        Activity history = open(ScrPayment.class, null);
        AppTestSupport.await(() -> history.findViewById(R.id.llEmptyList).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, history.findViewById(R.id.ivLoadingList).getVisibility());
    }

    @Test
    public void anExpiredPlanShowsAsExpiredAndLocksItsContent() throws Exception {
        signIn("919800000803");
        // The code is registered in lower case and entered in upper case; the awaited success
        // shows the two are matched without regard to case.
        StubServer.registerCoupon("good1234", "2");
        redeemCoupon("GOOD1234");
        AppTestSupport.await(() -> SubscriptionController.getInstance().getCurrentUserSubscription() != null, 10000);
        assertFalse(liveTopicLocked());

        StubServer.expireSubscription(user, "2");
        // Once the server has expired the plan, the expiry task is run by its tag, which is built
        // from the user and plan "2", instead of waiting for it to be scheduled.
        GcmNetworkManager.getInstance(RuntimeEnvironment.getApplication()).runTask("TASK_SUBSCRIPTION_EXPIRY_" + user + "_2");
        AppTestSupport.await(() -> SubscriptionController.getInstance().isSubscriptionExpired(), 10000);
        assertTrue(liveTopicLocked());

        CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> !SubscriptionController.getInstance().hasActiveSubscription(), 10000);
        // The course screen opens on product 111, and the validity text must start with the
        // expired-plan wording.
        Activity course = open(ScrHome.class, new Intent(RuntimeEnvironment.getApplication(), ScrHome.class).putExtra("EXTRA_PRODUCT_ID", 111));
        assertTrue(text(course, R.id.tvValidity).startsWith(string(R.string.plan_expired_validity).replace("%1$s", "")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSubscriberSeesEachPlanWithOnlyItsOwnSummaryInARecycledRow() throws Exception {
        signIn("919800000806");
        StubServer.registerCoupon("recy1234", "2");
        redeemCoupon("RECY1234");
        CatalogueController.getInstance().fetchCatalogues();
        AppTestSupport.await(() -> SubscriptionController.getInstance().hasActiveSubscription(), 10000);

        RecyclerView list = openPlans().findViewById(R.id.rvPlans);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is bound to position 2 and then to position 3, as a recycled row would be.
        // The three summary views from the first bind must be gone after the second.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, 2);
        ViewGroup summary = row.itemView.findViewById(R.id.summaryContainer);
        assertEquals(3, summary.getChildCount());
        rows.bindViewHolder(row, 3);
        assertEquals(0, summary.getChildCount());
    }

    @Test
    public void aWrongInstitutionCodeShowsItsErrorAndARegisteredOneUnlocksItsPlan() throws Exception {
        signIn("919800000804");
        Activity screen = open(ScrPromoCode.class, null);
        ((EditText) screen.findViewById(R.id.etInstitutionCode)).setText("NOSUCH1");
        // NOSUCH1 is not registered, so its error toast shows and the topic stays locked.
        tap(screen, R.id.btnNext);
        awaitToast(R.string.error_verifying_organization_code_incorrect);
        assertTrue(liveTopicLocked());

        // The code is registered in lower case and typed in mixed case; success is shown by the
        // screen finishing, the applied toast, and the topic unlocking.
        StubServer.registerPromoCode("greenvalley", 7);
        ((EditText) screen.findViewById(R.id.etInstitutionCode)).setText("GreenValley");
        tap(screen, R.id.btnNext);
        AppTestSupport.await(() -> screen.isFinishing(), 10000);
        awaitToast(R.string.msg_organization_code_applied_successfully);
        AppTestSupport.await(() -> !liveTopicLocked(), 10000);
    }

    /** Logs in, loads the catalogue, plans and payment options as the home screen does, and opens the Greetings course. */
    private void signIn(String contactNo) {
        AppTestSupport.login(contactNo);
        user = UtterUserStore.getInstance().getSelfUserName();
        CatalogueController.getInstance().fetchCatalogues();
        // The limit is 20 s, longer than elsewhere, because three separate loads must all finish.
        AppTestSupport.await(() -> !PlanStore.getInstance().getAllPlans().isEmpty()
                && !CatalogueController.getInstance().getTrendsByProductId(111).isEmpty()
                && PaymentController.getInstance().loadPaymentConfig() != null, 20000);
        // Selects product 111, the Greetings course, with the other two values the home screen
        // would store.
        CatalogueController.getInstance().saveCurrentSelection(111, 11, 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // setup takes the activity through create, start and resume; the half second of settle
        // lets its first requests answer.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        settle(500);
        return screen.get();
    }

    /** Redeems the code on the plans screen's coupon form, until its success summary shows. */
    private static void redeemCoupon(String code) throws InterruptedException {
        ScrMyPlan plans = openPlans();
        tap(plans, 3);
        ((EditText) plans.findViewById(R.id.etCouponCode)).setText(code);
        tap(plans, R.id.btnPayNow);
        awaitText(plans, R.id.tvSummaryTitle, R.string.lbl_payment_success);
    }

    private static ScrMyPlan openPlans() throws InterruptedException {
        // Every plans screen in these tests is opened with screenType 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrMyPlan.class).putExtra("screenType", 2);
        return open(ScrMyPlan.class, intent);
    }

    /** The topic of Greetings that is neither free nor a bot: only a plan opens it. */
    private static boolean liveTopicLocked() {
        for (Trend trend : CatalogueController.getInstance().getTrendsByProductId(111)) {
            if (trend.getTrendId() == 502) {
                return trend.isTrendLocked();
            }
        }
        // Throwing when topic 502 is missing makes a test fail rather than pass on a catalogue
        // without it.
        throw new AssertionError("no topic 502");
    }

    private static void tap(Activity screen, int id) throws InterruptedException {
        // Toasts are reset before the click, so a later awaitToast only sees toasts caused by this
        // tap.
        ShadowToast.reset();
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        settle(1000);
    }

    /** Brings up the screen the given one started for a result. */
    private static Activity follow(Activity screen) throws ClassNotFoundException {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        // The class is loaded by name from the intent's component, so follow works for any
        // activity the screen started.
        ActivityController<? extends Activity> started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        screens.add(started);
        return started.get();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void giveBack(Activity screen, Activity finished) throws InterruptedException {
        assertTrue(finished.isFinishing());
        // The starting screen gets the finished screen's intent, result code and result data, as
        // onActivityResult would.
        shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle(2500);
    }

    private static void awaitText(Activity screen, int id, int expected) {
        // The view is checked for null first, because the summary may not be on screen yet while
        // the condition is polled.
        AppTestSupport.await(() -> screen.findViewById(id) != null && text(screen, id).equals(string(expected)), 10000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void awaitToast(int expected) throws InterruptedException {
        // Each round settles for 100 ms; after 10 s without the expected toast the assertion fails
        // with the missing text.
        long end = System.currentTimeMillis() + 10000;
        while (!string(expected).equals(toast())) {
            assertTrue("no toast: " + string(expected), System.currentTimeMillis() < end);
            settle(100);
        }
    }

    /** The text of the app's last toast (its own layout, R.layout.custom_toast). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown since the last reset; otherwise the text comes from
        // the app's own toast layout.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Runs the main looper in step with the clock while the servers answer. */
    private static void settle(long millis) throws InterruptedException {
        // Each round moves the looper's clock 50 ms and sleeps 50 ms of real time, so both clocks
        // advance together; settle(500) makes about ten rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
