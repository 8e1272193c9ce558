package com.dordavia.sling.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.util.PermissionsHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

/**
 * Certificate of the current product (CURRENT_PRODUCT_ID). It stays locked while the course
 * progress can still change (EXTRA_PROGRESS_CHANGED); once unlocked the menu saves it to Downloads.
 */
public class ScrCertificate extends NavDrawerActivity {

    public static String EXTRA_PROGRESS_CHANGED = "EXTRA_PROGRESS_CHANGED";
    public static String EXTRA_IS_LOCKED = "EXTRA_IS_LOCKED";

    private CertificateFragment certificateFragment;
    private boolean isLocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_certificate);
        setTitle(getString(R.string.cat_lbl_certificate));

        isLocked = getIntent().getBooleanExtra(EXTRA_PROGRESS_CHANGED, true);
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_LOCKED, isLocked);
        certificateFragment = new CertificateFragment();
        certificateFragment.setArguments(args);
        replaceFragment(certificateFragment, R.id.flContainer);
    }

    public Product getProduct() {
        return CatalogueController.getInstance().getProduct(Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.certificate_menu, menu);
        menu.findItem(R.id.iDownloadCertificate).setVisible(!isLocked);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iDownloadCertificate) {
            if (PermissionsHelper.getInstance().hasStoragePermissions(this)) {
                certificateFragment.startSave();
            } else {
                requestStoragePermission();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
