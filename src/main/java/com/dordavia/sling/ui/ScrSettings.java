/*
 * Shows either the profile editor or the general settings fragment, depending on
 * EXTRA_EDIT_PROFILE.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.view.View;

import com.dordavia.utter.mm.R;

public class ScrSettings extends NavDrawerActivity {

    public boolean editProfile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_settings);
        showTitle(getString(R.string.nav_menu_settings));
        // The editor is used only when the extra is present and true. Otherwise settings is shown.
        if (getIntent().getExtras() != null)
            editProfile = getIntent().getBooleanExtra("EXTRA_EDIT_PROFILE", false);

        if (editProfile) {
            replaceFragment(new EditProfileFragment(), R.id.flContainer);
        } else {
            replaceFragment(new SettingsFragment(), R.id.flContainer);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
