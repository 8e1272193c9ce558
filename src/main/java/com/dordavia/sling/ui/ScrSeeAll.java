/*
 * Shows SeeAllFragment, configured either by a category deep link or by the launching intent's
 * extras.
 */
package com.dordavia.sling.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.catalogue.Category;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

public class ScrSeeAll extends NavDrawerActivity {

    /**
     * Argument key and type values read by SeeAllFragment. This screen only sets TYPE_CATEGORY
     * itself.
     */
    public static String DATA_TYPE_KEY = "DATA_TYPE";
    public static int TYPE_ALL = 0;
    public static int TYPE_CATEGORY = 1;
    public static int TYPE_PLAN = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_see_all);
        Fragment seeAllFragment = new SeeAllFragment();
        Uri uri = getIntent().getData();
        // The payload must be a known category id. If it is not, the screen finishes. If it is,
        // the category is saved as the current selection and the fragment gets TYPE_CATEGORY.
        if (uri != null && StringUtils.isNotBlank(uri.getQueryParameter("payload"))) {
            String payload = uri.getQueryParameter("payload");
            // A non-numeric payload is treated like an unknown category.
            Category category;
            try {
                category = CatalogueController.getInstance().getCategory(Integer.valueOf(payload));
            } catch (NumberFormatException e) {
                category = null;
            }
            if (category == null) {
                finish();
                return;
            }
            CatalogueController.getInstance().saveCurrentSelection(-1, category.getCategoryId(), -1);
            Bundle bundle = new Bundle();
            bundle.putInt(DATA_TYPE_KEY, TYPE_CATEGORY);
            seeAllFragment.setArguments(bundle);
        } else if (getIntent().getExtras() != null) {
            seeAllFragment.setArguments(getIntent().getExtras());
        }
        replaceFragment(seeAllFragment, R.id.flContainer);
    }

}
