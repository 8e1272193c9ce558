/*
 * Opens the organization-code screen and hands PromoCodeFragment a bundle whose source is always
 * the drawer, plus any code taken from a deep link.
 */
package com.dordavia.sling.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class ScrPromoCode extends NavDrawerActivity {

    private static final String EXTRA_PROMO_CODE = "EXTRA_PROMO_CODE";

    String promoCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_promo_code);
        showTitle(getString(R.string.nav_menu_organization_code));

        Uri uri = getIntent().getData();
        final Bundle bundle = new Bundle();

        bundle.putString("EXTRA_SOURCE", "SOURCE_DRAWER");
        // A link with a non-blank payload supplies the code. If no user is logged in, the app
        // restarts to the splash screen, but the fragment is still set up below.
        if (uri != null && StringUtils.isNotBlank(uri.getQueryParameter("payload"))) {
            promoCode = uri.getQueryParameter("payload");
            bundle.putString(EXTRA_PROMO_CODE, promoCode);
            if (!Preferences.getInstance().getBoolean("USER_LOGGED_IN", false)) {
                UiUtils.restartToSplash(this);
            }
        }



        Fragment promoCodeFragment = new PromoCodeFragment();
        promoCodeFragment.setArguments(bundle);
        replaceFragment(promoCodeFragment, R.id.flContainer);
    }

}
