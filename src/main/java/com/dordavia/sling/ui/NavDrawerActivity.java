/*
 * Provides a base screen that places each subclass's layout inside a shared navigation drawer and
 * toolbar, so every subclass gets the same menu, profile header and optional presence switch.
 * onCreate installs the drawer frame. The overridden setContentView inflates the subclass layout
 * into that frame and only then builds the toolbar and drawer, so drawerToggle and titleText stay
 * null until a subclass calls it, and onPostCreate, showTitle and setTitle depend on them. The
 * static selectedNavItemId is shared by all instances: onResume moves the menu highlight to the
 * item for the running subclass, and menu and header clicks compare against it so the current
 * screen is not launched again. Between onStart and onStop the activity listens on an event bus
 * and refreshes the header's name or photo on the UI thread.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.AvailabilityStatus;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class NavDrawerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, EventListener {
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private TextView titleText;
    private com.dordavia.sling.ui.utils.views.TextView profileDetailText1;
    private com.dordavia.sling.ui.utils.views.TextView profileDetailText2;
    private TextView presenceText;
    private RatingBar profileRatingBar;
    private ImageView profileImage;
    private Toolbar toolbar;
    private SwitchCompat presenceSwitch;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so the value carries over from one drawer activity to the next. onResume reassigns
     * it from the concrete subclass, and both menu clicks and the profile header compare against
     * it to skip navigating to the screen already shown.
     */
    public static int selectedNavItemId = R.id.navHome;
    /**
     * Set to this activity in onCreate; the delayed onboarding launch passes it to BotController.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Calls the superclass version directly because this class overrides setContentView to
        // insert into flContentFrame, which exists only after this base layout is set.
        super.setContentView(R.layout.navigation_menu_activity);


    }

    /**
     * Subclass layouts are added inside flContentFrame rather than replacing the drawer layout. A
     * second call adds another content view and runs the toolbar and drawer setup again.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so layout_ attributes on the subclass layout's root are
        // dropped and addView gives it the frame's default params.
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        FrameLayout flContentFrame = findViewById(R.id.flContentFrame);
        flContentFrame.addView(contentView);

        initToolbar();
        initDrawer();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Reserves the toolbar's navigation icon; the drawer toggle later decides whether it
            // shows the drawer indicator or the back arrow.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Titles are shown in this custom TextView; showTitle and setBackTitle blank the built-in
        // title and write here instead.
        titleText = toolbar.findViewById(R.id.tvTitle);


    }

    /**
     * Top-level mode: shows the drawer indicator and unlocks the drawer so it can be swiped open
     * again after setBackTitle locked it.
     */
    public void showTitle(String titleString) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
        }
        drawerToggle.setDrawerIndicatorEnabled(true);
        super.setTitle("");
        titleText.setText(titleString);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }


    /**
     * Every standard setTitle call, including the int overload, goes into back-arrow mode, so a
     * subclass that wants the drawer indicator has to call showTitle instead.
     */
    @Override
    public void setTitle(CharSequence title) {

        setBackTitle(title);

    }

    /**
     * Back mode: hides the drawer indicator, shows the chat_ab_back arrow, whose click runs
     * onBackPressed, and locks the drawer closed so it cannot be swiped open.
     */
    private void setBackTitle(CharSequence title) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.chat_ab_back);
        drawerToggle.setToolbarNavigationClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Clearing the built-in action bar title keeps it from appearing alongside the custom
        // titleText.
        super.setTitle("");
        titleText.setText(title);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string resource and then uses the CharSequence overload, so it also ends up
        // in back-arrow mode.
        setTitle(getString(resId));
    }


    /**
     * Order matters here: initProfileHeader must run first because initPresenceHeader,
     * updatePresenceState and updateProfileImage all use the profileImage it assigns.
     */
    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvMenu);
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);


        initProfileHeader();

        // When isDefaultUserType is false, the institution code, how-to and payments items are
        // hidden and the presence header is added. When it is true, tutor guide and collection are
        // hidden and payments is shown. Both branches relabel the home item with the course text
        // and icon.
        if (!UtterApp.isDefaultUserType) {
            navigationView.findViewById(R.id.navInstitutionCode).setVisibility(View.GONE);
            navigationView.findViewById(R.id.navHowToLearnOnUtter).setVisibility(View.GONE);
            navigationView.findViewById(R.id.navPayments).setVisibility(View.GONE);

            ((TextView) navigationView.findViewById(R.id.tvNavMenuHome)).setText(getString(R.string.nav_menu_course));
            ((ImageView) navigationView.findViewById(R.id.ivNavMenuHome)).setImageResource(R.drawable.drawer_ic_course);
            initPresenceHeader();
        } else {
            navigationView.findViewById(R.id.navTutorGuide).setVisibility(View.GONE);
            navigationView.findViewById(R.id.navCollection).setVisibility(View.GONE);
            navigationView.findViewById(R.id.navPayments).setVisibility(View.VISIBLE);

            ((TextView) navigationView.findViewById(R.id.tvNavMenuHome)).setText(getString(R.string.nav_menu_course));
            ((ImageView) navigationView.findViewById(R.id.ivNavMenuHome)).setImageResource(R.drawable.drawer_ic_course);
        }

        initDialogs();
        updateProfileImage();

        // Brings the indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    //create and configure presence header view
    private void initPresenceHeader() {
        View pContainer = navigationView.findViewById(R.id.rlPresenceHeader);
        View vdiv = navigationView.findViewById(R.id.vDivPresenceHeader);

        // The header and its divider appear only when isDefaultUserType is false, since that is
        // the only branch that calls this method.
        pContainer.setVisibility(View.VISIBLE);
        vdiv.setVisibility(View.VISIBLE);

        presenceSwitch = pContainer.findViewById(R.id.swPresence);

        presenceText = pContainer.findViewById(R.id.tvChangePresence);

        // Sets the switch from stored state before the listener is attached, so this programmatic
        // setChecked does not reach onCheckedChanged and write the status back to AppConfig.
        updatePresenceState();


        presenceSwitch.setOnCheckedChangeListener(this);
    }

    //keep presence switch on while a session is active, otherwise reflect the stored availability with text color and profile image filter
    private void updatePresenceState() {
        // presenceSwitch is assigned only in initPresenceHeader, so for the default user type this
        // method does nothing.
        if (presenceSwitch != null) {
            if (ChatController.getInstance().hasActiveSession()) {
                presenceSwitch.setChecked(true);
                presenceText.setTextColor(getResources().getColor(R.color.black));
                profileImage.clearColorFilter();
            } else {
                AvailabilityStatus status = AppConfig.getInstance().getUserPresenceStatus();
                // The switch and image change only for AVAILABLE and UNAVAILABLE; any other value
                // leaves them as they were.
                switch (status) {
                    case AVAILABLE:
                        presenceSwitch.setChecked(true);
                        presenceText.setTextColor(getResources().getColor(R.color.black));
                        profileImage.clearColorFilter();
                        break;
                    case UNAVAILABLE:
                        presenceSwitch.setChecked(false);
                        presenceText.setTextColor(getResources().getColor(R.color.black));
                        // Unavailable is shown by greying the profile photo; available clears that
                        // filter.
                        UiUtils.setGrayscale(profileImage);
                        break;
                }
            }
        }
    }

    //create and configure profile header view
    private void initProfileHeader() {
        View pContainer = navigationView.findViewById(R.id.rlProfileHeader);

        profileImage = pContainer.findViewById(R.id.ivProfile);
        profileDetailText1 = pContainer.findViewById(R.id.tvProfDet1);
        profileDetailText2 = pContainer.findViewById(R.id.tvProfDet2);
        profileRatingBar = pContainer.findViewById(R.id.rbProfile);

        // The default user type sees the second detail line and no rating bar; the other type sees
        // a rating bar in its place.
        if (UtterApp.isDefaultUserType) {
            profileDetailText2.setVisibility(View.VISIBLE);
            profileRatingBar.setVisibility(View.GONE);
        } else {
            profileDetailText2.setVisibility(View.GONE);
            profileRatingBar.setVisibility(View.VISIBLE);
        }

        // Tapping the header closes the drawer and opens ScrSettings in profile-edit mode, unless
        // selectedNavItemId equals llNavHeaderMenu. As with the menu items, the current screen
        // finishes unless it is ScrCatalogue.
        pContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();

                if (selectedNavItemId != R.id.llNavHeaderMenu) {
                    Intent i = new Intent(NavDrawerActivity.this, ScrSettings.class);
                    i.putExtra("EXTRA_EDIT_PROFILE", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                        finish();
                    }
                }

            }
        });
    }

    //update profile name and rating
    protected void initDialogs() {
        // Nothing in the header is updated until UtterUserStore holds a self user name.
        if (!StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
            UtterUser currentUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
            int profileDetailText1Visibility;

            if (profileDetailText1 != null) {
                // Hides the name line when the display name is blank, so an empty row takes no
                // space.
                profileDetailText1Visibility = StringUtils.isNotBlank(currentUser.getFullNameForDisplay()) ? View.VISIBLE : View.GONE;
                profileDetailText1.setVisibility(profileDetailText1Visibility);
                profileDetailText1.setText(currentUser.getFullNameForDisplay());
            }

            int profileDetailText2Visibility;
            boolean isProfileFilled = LoginController.getInstance().isProfileFilled(currentUser);
            // The second line is visible only while LoginController reports the profile as not
            // filled. This overrides initProfileHeader's choice for either user type: for example,
            // a non-default user with an unfilled profile sees the line even though
            // initProfileHeader hid it.
            profileDetailText2Visibility = isProfileFilled ? View.GONE : View.VISIBLE;
            if (profileDetailText2 != null) {
                profileDetailText2.setVisibility(profileDetailText2Visibility);
            }

            if (profileRatingBar != null) {
                profileRatingBar.setRating(currentUser.getRating());
            }
        }
    }

    //update profile image
    protected void updateProfileImage() {
        if (!StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
            UtterUser contact = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
            // getDimension returns pixels as a float; the cast truncates it, and the same value is
            // used as the target width and height.
            int photoSize = (int) UtterApp.appContext.getResources().getDimension(R.dimen.profile_image_nav_header_width);
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(contact.getProfilePhotoPath(),
                    photoSize, photoSize);
            if (profileImage != null) {
                // When decoding returns null, the bundled drawer_profiledefault image is shown
                // instead.
                profileImage.setImageBitmap(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.drawer_profiledefault) : bitmap);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    //set presence status with text color and profile image filter
    private void setPresence(boolean status) {
        if (status) {
            presenceText.setTextColor(getResources().getColor(R.color.black));
            profileImage.clearColorFilter();
        } else {
            presenceText.setTextColor(getResources().getColor(R.color.black));
            UiUtils.setGrayscale(profileImage);
        }
        presenceSwitch.setChecked(status);
    }

    /**
     * Changing the switch during an active chat session is refused with a toast and undone.
     * Otherwise the UI follows the new value b and AppConfig stores AVAILABLE for true and
     * UNAVAILABLE for false.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.swPresence:
                if (ChatController.getInstance().hasActiveSession()) {
                    UiUtils.showToast(R.string.msg_cannot_go_offline, Toast.LENGTH_SHORT);
                    // revert without re-entering this callback
                    presenceSwitch.setOnCheckedChangeListener(null);
                    // For example, turning the switch off (b false) during a session sets it back
                    // to true while the listener is detached, so the undo is not handled as a
                    // second user toggle.
                    presenceSwitch.setChecked(!b);
                    presenceSwitch.setOnCheckedChangeListener(this);
                } else {
                    setPresence(b);

                    if (b) {
                        AppConfig.getInstance().setUserPresenceStatus(AvailabilityStatus.AVAILABLE);
                    } else {
                        AppConfig.getInstance().setUserPresenceStatus(AvailabilityStatus.UNAVAILABLE);
                    }
                }
        }

    }

    /**
     * Checks only the drawer on the start edge.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * Back first closes an open drawer; the default back handling runs only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        isDrawerOpen();

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();

        } else {
            overridePendingTransition(0, 0);
            super.onBackPressed();
        }
    }

    //eventbus callback
    @Override
    public int eventNotify(int eventType, Object data) {
        // Both handled cases post their view work through runOnUiThread, so views are touched on
        // the UI thread whichever thread delivers the event.
        switch (eventType) {
            case 103:
                // For event 103, data is cast to a String and the header photo is reloaded only
                // when it equals the self user's id.
                String contactId = (String) data;
                final UtterUser contact = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
                if (contactId.equals(contact.getId())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProfileImage();
                        }
                    });
                }
                break;
            // For event 66, the name, prompt line and rating are reloaded; data is not read.
            case 66:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDialogs();
                    }
                });
                break;
        }
        // Returns 2 for every event, including types not handled above.
        return 2;
    }

    /**
     * Clears the highlight on the previously selected item, sets selectedNavItemId from the
     * concrete subclass, then refreshes the header so changes made on other screens show up. A
     * subclass not listed here keeps the previous id, so the highlight stays on that earlier item.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationView.findViewById(selectedNavItemId).setSelected(false);

        if (this instanceof ScrCatalogue) {
            selectedNavItemId = R.id.navHome;
        } else if (this instanceof ScrCollection) {
            selectedNavItemId = R.id.navCollection;
        } else if (this instanceof ScrSettings) {
            selectedNavItemId = R.id.navSettings;
        } else if (this instanceof ScrPromoCode) {
            selectedNavItemId = R.id.navInstitutionCode;
        } else if (this instanceof ScrChats) {
            selectedNavItemId = R.id.navLiveSessions;
        }

        navigationView.findViewById(selectedNavItemId).setSelected(true);

        // Header data is reloaded on every resume, not only when bus events arrive, because events
        // are not received while the activity is stopped.
        initDialogs();
        updateProfileImage();
        // The presence header exists only for the non-default user type.
        if (!UtterApp.isDefaultUserType) {
            updatePresenceState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event handling to the time the
        // activity is visible.
        registerEventListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEventListener();
    }

    //register eventbus listener
    public void registerEventListener() {
        EventBus.getInstance()
                .getBroadcaster(8)
                .register(this, 1000);
    }

    private void unregisterEventListener() {
        EventBus.getInstance()
                .getBroadcaster(8)
                .unregister(this);
    }

    //selected navmenuitem from drawer listener
    public void onNavMenuItemSelected(View v) {
        int id = v.getId();
        drawerLayout.closeDrawers();
        if (selectedNavItemId != id) {
            final Intent i = new Intent();
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are removed instead of another copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            switch (id) {
                case R.id.navHome:
                    i.setClass(this, ScrCatalogue.class);
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_courses_btn_clicked)).build());

                    // Handler() binds to the calling thread's looper, so the delayed start runs on
                    // the UI thread after the drawer has begun closing.
                    Handler handler0 = new Handler();
                    handler0.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startActivity(i);

                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }
                        }
                    }, 200);
                    break;

                case R.id.navCollection:
                    i.setClass(this, ScrCollection.class);

                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_collection_btn_clicked)).build());
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startActivity(i);

                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }
                        }
                    }, 200);
                    break;

                // This item uses no Intent: BotController.launchOnboarding starts the flow with
                // the stored context, and the analytics event is logged right after posting,
                // before the launch runs.
                case R.id.navHowToLearnOnUtter:

                    Handler handler6 = new Handler();
                    handler6.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BotController.launchOnboarding(context);
                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }

                        }
                    }, 200);
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_how_to_learn_on_utter_btn_clicked)).build());
                    break;

                case R.id.navInstitutionCode:
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_unlock_course_btn_clicked)).build());
                    i.setClass(this, ScrPromoCode.class);
                    Handler handler3 = new Handler();
                    handler3.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startActivity(i);
                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }

                        }
                    }, 200);
                    break;

                case R.id.navLiveSessions:
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_live_session_btn_clicked)).build());
                    i.setClass(this, ScrChats.class);
                    Handler handler5 = new Handler();
                    handler5.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startActivity(i);
                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }

                        }
                    }, 200);
                    break;
                case R.id.navPayments:
                    // Unlike the other menu items, this one is logged under the "Settings"
                    // category.
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Settings", "BTN_CLICKED", getString(R.string.anl_purchase_history_btn_clicked)).build());
                    i.setClass(this, ScrPayment.class);
                    Handler handler7 = new Handler();
                    handler7.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startActivity(i);
                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }

                        }
                    }, 200);
                    break;
                case R.id.navSettings:
                    i.setClass(this, ScrSettings.class);

                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_settings_btn_clicked)).build());
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            startActivity(i);

                            if (!(NavDrawerActivity.this instanceof ScrCatalogue)) {
                                finish();
                            }
                        }
                    }, 200);
                    break;
                // Share and tutor guide run immediately and neither leave nor finish the current
                // screen.
                case R.id.navShare:
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_nav_share_btn_clicked)).build());
                    UiUtils.shareApp(this);
                    break;
                case R.id.navTutorGuide:
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("NavigationMenu", "BTN_CLICKED", getString(R.string.anl_tutor_guide_btn_clicked)).build());
                    UiUtils.openUri(getResources().getString(R.string.url_tutor_guide));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance()
                .getBroadcaster(8)
                .unregister(this);
    }
}
