/*
 * Login screen that hosts a LoginFragment in the content container and forwards the intent's
 * extras to it as arguments. On creation it checks stored preferences: a remembered user name with
 * the announcement flag unset schedules the announcement screen one second later, and any other
 * combination sets the flag. Back presses are gated by a flag that setPresence changes. When back
 * is allowed and no user name is stored, an empty back stack sends the user to the splash screen
 * instead of leaving.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class ScrLogin extends NavDrawerActivity {

    private boolean backNavigationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        // Show the announcement once for a known user, else mark it as shown

        boolean isShown = Preferences.getInstance().getBoolean("IS_ANNOUNCEMENT_SHOWN", false);
        // A non-empty stored user name is what counts as a known user here.
        boolean isUserLoggedIn = !StringUtils.isNullOrEmpty(Preferences.getInstance().getString("LAST_LOGGED_USER_NAME", ""));
        if (isUserLoggedIn && !isShown) {
            // Posted with a 1000 ms delay on a handler for the current thread. This branch leaves
            // IS_ANNOUNCEMENT_SHOWN unchanged in this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ScrLogin.this, ScrAnnouncement.class));
                }
            }, 1000);
        }else{
            // set true to avoid showing it multiple times
            Preferences.getInstance().putBoolean("IS_ANNOUNCEMENT_SHOWN", true);
        }

        setContentView(R.layout.scr_login);
        // Init toolbar
        initToolbar();

        Fragment fragment = new LoginFragment();
        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // attach extras with fragment
                fragment.setArguments(extras);
            }
        }

        // The extras are attached before replaceFragment, so the fragment already has them as
        // arguments when it is created.
        replaceFragment(fragment, R.id.flContainer);

    }

    protected void initToolbar() {
        setTitle(R.string.title_get_started);
    }

    @Override
    public void onBackPressed() {

        if (!backNavigationEnabled) {
            UiUtils.showToast(getString(R.string.msg_back_navigation_disabled_on_otp));
        } else {

            // No logged user: with an empty back stack go back to splash
            if (StringUtils.isNullOrEmpty(Preferences.getInstance().getString("LAST_LOGGED_USER_NAME", ""))) {
                // A non-zero depth is unwound by the default handling first. Only at depth zero is
                // this screen replaced by splash instead of closing.
                if (getBackStackDepth() != 0) {
                    super.onBackPressed();
                } else {
                    initDrawer();
                }
            } else {

                super.onBackPressed();
            }
        }

    }

    /**
     * Close this screen and go to the splash screen
     */
    private void initDrawer() {

        startActivity(new Intent(this, ScrSplash.class));
        finish();
    }

    /**
     * Sets the flag that onBackPressed reads; passing false makes back show a toast and do nothing
     * else.
     */
    public void setPresence(boolean isAllowed) {
        this.backNavigationEnabled = isAllowed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
