/*
 * Shows one walkthrough page: text, button label, image resource, action tag and offer text come
 * from the arguments, are bound to the layout, and decide what a tap does. The tag is placed on
 * both clickable views, so onClick reads it back from whichever view was tapped and, depending on
 * it and the subscription state, opens the plan screen or the promo code screen, dispatches chat
 * event 208, or launches onboarding. On the "SFS" page a circular reveal grows and then shrinks
 * over a placeholder view until a stored preference marks it as seen.
 */
package com.dordavia.sling.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import io.codetail.animation.ViewAnimationUtils;

public class WalkthroughItemFragment extends Fragment implements
		View.OnClickListener {

	private ImageView welcomeImage;
	private RelativeLayout parentLayout;
	private View rootView, dummyView;
	private TextView messageView, paymentOfferView;
	private Button actionButton;
	/**
	 * The "" defaults stay in place when the fragment has no arguments bundle.
	 */
	private String descText = "", btnText = "", mediaUrl = "", actionTag = "",
			offerText = "";
	private int resourceId, screenPos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frg_secondwalkthroughitem, null);

		Bundle bundle = getArguments();
		if (bundle != null) {
			descText = bundle.getString("EXTRA_KEY_DESC_TEXT", "");
			btnText = bundle.getString("EXTRA_KEY_BTN_TEXT", "");
			mediaUrl = bundle.getString("EXTRA_KEY_MEDIA_URL", "");
			// -1 is used when no resource id was passed.
			resourceId = bundle.getInt("EXTRA_KEY_RESOURCE_ID", -1);
			screenPos = bundle.getInt("EXTRA_KEY_SCREEN_POS", -1);
			actionTag = bundle.getString("EXTRA_KEY_ACTION_TAG");
			offerText = bundle.getString("EXTRA_KEY_OFFER_TEXT", "");
		}

		// Must follow the argument reads, because bindViews pushes those values into the views.
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// the reveal animation is played once, on the "SFS" page only
		if (!Preferences.getInstance().getBoolean(
                "HAS_SEEN_WALKTHROUGH_ANIMATION", false) && actionTag.equalsIgnoreCase("SFS")) {
            startRevealAnimation();
        }
	}

	private void bindViews() {
        welcomeImage = (ImageView) rootView.findViewById(R.id.ivWelcomeImage);

		parentLayout = (RelativeLayout) rootView.findViewById(R.id.rlParent);
        messageView = (TextView) rootView.findViewById(R.id.tvMessage);

		actionButton = (Button) rootView.findViewById(R.id.btnWalkthroughAction);
		actionButton.setOnClickListener(this);
		parentLayout.setOnClickListener(this);

		// onClick branches on this tag, not on which view was tapped, so the page and its button
		// behave alike.
		actionButton.setTag(actionTag);
		parentLayout.setTag(actionTag);

		messageView.setText(StringUtils.isNullOrEmpty(descText) ? "" : descText);
		actionButton.setText(StringUtils.isNullOrEmpty(btnText) ? "" : btnText);

		paymentOfferView = (TextView) rootView.findViewById(R.id.tvPaymentMethodOfferText);
		dummyView = rootView.findViewById(R.id.vDummy);

		// The offer line appears only on the page tagged "PAYMENT" in any letter case, and only
		// when the offer text is not blank.
		if (StringUtils.isNotBlank(offerText) && actionTag.equalsIgnoreCase("PAYMENT")) {
			paymentOfferView.setVisibility(View.VISIBLE);
			paymentOfferView.setText(offerText);
		} else {
			paymentOfferView.setVisibility(View.GONE);
		}
		// The resource image is set only when no media URL was given; with a URL this method
		// leaves the image view as it is.
		if (StringUtils.isNullOrEmpty(mediaUrl))welcomeImage.setImageResource(resourceId);
	}

    public void startRevealAnimation() {
        // Posting defers the work until after layout, when the image bounds and placeholder size
        // used below have real values rather than 0.
        dummyView.post(new Runnable() {

            @Override
            public void run() {
                // reveal from the centre of the welcome image out to the farthest corner, then collapse back
                int cX = (welcomeImage.getLeft() + welcomeImage.getRight()) / 2;
                int cY = (welcomeImage.getTop() + welcomeImage.getBottom()) / 2;
                // Radius reaches the farthest corner; for a 1080×1920 view centred at (540, 400)
                // it is hypot(540, 1520), about 1613 px.
                float eR = (float) Math.hypot(Math.max(cX, dummyView.getWidth() - cX), Math.max(cY, dummyView.getHeight() - cY));
                // If the view has already left the window, no animation runs and the seen flag
                // stays unset.
                if (android.support.v4.view.ViewCompat.isAttachedToWindow(dummyView)) {
                    // Expands from radius 0 to eR over 500 ms after a 300 ms delay.
                    Animator revealAnimator1 = createRevealAnimator(dummyView, cX, cY, 0, eR, new LinearInterpolator(), 500, 300);
                    revealAnimator1.start();
                    revealAnimator1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The background is applied only when the expansion starts, so the
                            // placeholder stays plain during the delay.
                            dummyView.setBackgroundResource(R.drawable.reveal_anim_bg);
                        }

                    });

                    // Both animators start together; this one waits 1400 ms, so the circle ends
                    // growing at 800 ms, stays full for 600 ms, then shrinks by 1900 ms.
                    Animator revealAnimator2 = createRevealAnimator(dummyView, cX, cY, eR, 0, new LinearInterpolator(), 500, 1400);
                    revealAnimator2.start();
                    revealAnimator2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            dummyView.setVisibility(View.GONE);
                            // Written only after the shrink ends, so a page left before then plays
                            // the animation again next time.
                            Preferences.getInstance().putBoolean("HAS_SEEN_WALKTHROUGH_ANIMATION", true);
                        }
                    });
                }
            }
        });
    }

    private Animator createRevealAnimator(View v, int cX, int cY, float sR, float eR, Interpolator interpolator, long duration, long delay) {
        Animator animator = ViewAnimationUtils.createCircularReveal(v, cX, cY, sR, eR);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all data
     * arrives through the arguments bundle.
     */
    public WalkthroughItemFragment() {
	}

	@Override
	public void onClick(View v) {
		// Taps on the page and on its button are handled identically.
		switch (v.getId()) {
		case R.id.rlParent:
		case R.id.btnWalkthroughAction:

			// Covers users with an active subscription who are not paid users; only this branch
			// acts on "PAYMENT", so elsewhere that tag does nothing.
			if (SubscriptionController.getInstance().hasActiveSubscription() && !SubscriptionController.getInstance().isPaidUser()) {

				if (v.getTag().toString().equalsIgnoreCase("PAYMENT")) {

                    AnalyticsManager.getInstance().trackEvent(
                            new TrackingEvent.Builder("Catalogue", "BTN_CLICKED", getString(R.string.anl_walkthrough_unlock_catalogue_clicked)).build());

					AnalyticsManager.getInstance().trackEvent(
							new TrackingEvent.Builder("Payments", "ACTION_OPEN_PAYMENT_OPTIONS", getString(R.string.anl_payment_options_from_walkthrough)).build());

					// Opens the plan screen with screenType 2 and the catalogue-subscription flag
					// set.
					Intent intent = new Intent(getActivity(), ScrMyPlan.class);
					Bundle extras = new Bundle();
					extras.putInt("screenType", 2);
					extras.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
					intent.putExtras(extras);
					startActivity(intent);

				} else if (v.getTag().toString().equalsIgnoreCase("HSW") || v.getTag().toString().equalsIgnoreCase("SFS")) {

                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Catalogue", "BTN_CLICKED", getString(R.string.anl_walkthrough_how_sling_works_btn_clicked)).build());


					// With an active subscription, event 208 is sent on channel 8 and onboarding
					// is skipped by the early return.
					if (SubscriptionController.getInstance().hasActiveSubscription()) {
						ChatEventDispatcher.dispatchEvent(8, 208, null);
						return;
					}
					BotController.getInstance().launchOnboarding(UtterApp.appContext);

				} else if (v.getTag().toString().equalsIgnoreCase("PROMO_CODE")) {

                    AnalyticsManager.getInstance().trackEvent(
                            new TrackingEvent.Builder("Catalogue", "BTN_CLICKED", getString(R.string.anl_walkthrough_unlock_course_btn_clicked)).build());

					Intent intent = new Intent(UtterApp.appContext, ScrPromoCode.class);
					// NEW_TASK goes with the intent built on the application context rather than
					// the activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {

				// Handles "HSW", "SFS" and "PROMO_CODE" just as the branch above does.
				if (v.getTag().toString().equalsIgnoreCase("HSW") || v.getTag().toString().equalsIgnoreCase("SFS")) {

                    AnalyticsManager.getInstance().trackEvent(
                            new TrackingEvent.Builder("Catalogue", "BTN_CLICKED", getString(R.string.anl_walkthrough_how_sling_works_btn_clicked)).build());

					if (SubscriptionController.getInstance().hasActiveSubscription()) {
						ChatEventDispatcher.dispatchEvent(8, 208, null);
						return;
					}
					BotController.getInstance().launchOnboarding(UtterApp.appContext);

				} else if (v.getTag().toString().equalsIgnoreCase("PROMO_CODE")) {

                    AnalyticsManager.getInstance().trackEvent(
                            new TrackingEvent.Builder("Catalogue", "BTN_CLICKED", getString(R.string.anl_walkthrough_unlock_course_btn_clicked)).build());

					Intent intent = new Intent(UtterApp.appContext, ScrPromoCode.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}

	}

}
