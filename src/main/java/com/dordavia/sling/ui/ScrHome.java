/*
 * Shows one product's detail: the product id comes from the intent or the stored current product,
 * titles the screen, and goes to a ProductDetailFragment as an argument. While the screen is
 * started, a listener on event channel 15 forwards connection events on the UI thread to whichever
 * ItemActionListener was set, as action 101 with the event data.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

/**
 * Product screen: hosts ProductDetailFragment for EXTRA_PRODUCT_ID (else the saved
 * CURRENT_PRODUCT_ID) and hands connection changes (channel 15) to the item action listener as
 * action 101 with the ConnectionState.
 */
public class ScrHome extends NavDrawerActivity {

    private ItemActionListener itemActionListener;

    private EventListener connectionListener = new EventListener() {
        @Override
        public int eventNotify(int eventId, final Object data) {
            // 36 connected, 37 disconnected, 70 reconnected, 74 connecting
            if (eventId == 36 || eventId == 37 || eventId == 70 || eventId == 74) {
                // The listener calls into UI code, so the call is posted to the UI thread; data is
                // declared final so the Runnable can capture it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Events that arrive before a listener is set are dropped rather than
                        // queued.
                        if (itemActionListener != null) {
                            itemActionListener.onItemAction(101, data);
                        }
                    }
                });
                return 2;
            }
            return 3;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_home);

        // With neither the extra nor a saved id, productId is -1, and that value is still passed
        // on to the fragment.
        int productId = getIntent().getIntExtra("EXTRA_PRODUCT_ID", Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
        Product product = CatalogueController.getInstance().getProduct(productId);
        // An id the catalogue does not know leaves the default title.
        if (product != null) {
            setTitle(product.getProductName());
        }
        Bundle args = new Bundle();
        args.putInt("EXTRA_PRODUCT_ID", productId);
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        productDetailFragment.setArguments(args);
        replaceFragment(productDetailFragment, R.id.flContainer);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getInstance().getChannel(15).register(connectionListener, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().getChannel(15).unregister(connectionListener);
    }
}
