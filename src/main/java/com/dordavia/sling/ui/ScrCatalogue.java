package com.dordavia.sling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.config.UserProductProgressController;
import com.dordavia.sling.database.UserPrefsStore;
import com.dordavia.sling.model.UserPrefs;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.PaymentReminderItem;
import com.dordavia.sling.model.viewmodel.ActiveCourseViewModel;
import com.dordavia.sling.model.viewmodel.CatalogueListItem;
import com.dordavia.sling.model.viewmodel.CatalogueViewModel;
import com.dordavia.sling.model.viewmodel.CategoryViewModel;
import com.dordavia.sling.model.viewmodel.CourseViewModel;
import com.dordavia.sling.model.viewmodel.PremiumCataloguesViewModel;
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

/**
 * Home drawer screen: one list of the walkthrough (or the tutor message), active courses, payment
 * reminder, premium catalogues, categories with their products and the expert help row. It is
 * rebuilt on every resume and when a catalogue (8/153) or plans (8/108) update arrives.
 */
public class ScrCatalogue extends NavDrawerActivity {

    private CatalogueListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_catalogue);
        showTitle(getString(R.string.nav_menu_course));

        RecyclerView list = (RecyclerView) findViewById(R.id.rvCatalogue);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CatalogueListAdapter(this, new ArrayList<CatalogueListItem>());
        list.setAdapter(adapter);

        if (CatalogueController.getInstance().getCatalogues().isEmpty()) {
            CatalogueController.getInstance().refreshCatalogues();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadItems();
    }

    private void loadItems() {
        CatalogueController controller = CatalogueController.getInstance();
        ArrayList<CatalogueListItem> items = new ArrayList<>();

        if (!UtterApp.isDefaultUserType) {
            items.add(new CatalogueListItem(1, null));
        } else {
            UserPrefs prefs = UserPrefsStore.getInstance().getPrefs();
            if (prefs == null || prefs.getIsFreeSessionsInfoSeen() != 1) {
                adapter.setWalkthroughItems(controller.getSecondWalkthroughItems(this));
                items.add(new CatalogueListItem(0, null));
            }
        }

        ArrayList<CourseViewModel> courses = UserProductProgressController.getInstance().getCourseViewModels(this);
        if (!courses.isEmpty()) {
            items.add(new CatalogueListItem(7, new ActiveCourseViewModel(courses)));
        }

        boolean hasPremium = SubscriptionController.getInstance().hasActiveSubscription();
        boolean includeHidden = SubscriptionController.getInstance().isPaidUser();
        ArrayList<CatalogueViewModel> catalogues = new ArrayList<>();
        ArrayList<CatalogueViewModel> premiumCatalogues = new ArrayList<>();
        ArrayList<CatalogueListItem> categoryItems = new ArrayList<>();
        for (Catalogue catalogue : controller.getCatalogues()) {
            CatalogueViewModel catalogueViewModel = new CatalogueViewModel(catalogue);
            catalogues.add(catalogueViewModel);
            if (catalogue.isPremiumCatalogue()) {
                premiumCatalogues.add(catalogueViewModel);
            } else {
                for (CategoryViewModel category : controller.getCategoryViewModels(catalogue.getCatalogueId())) {
                    category.setProducts(controller.getProductViewModels(catalogue.getCatalogueId(), category.getCategoryId(), hasPremium, includeHidden));
                    if (!category.getProducts().isEmpty()) {
                        categoryItems.add(new CatalogueListItem(3, category));
                    }
                }
            }
        }

        PaymentReminderItem reminder = controller.getPaymentReminderItem(this, catalogues);
        if (reminder != null) {
            items.add(new CatalogueListItem(5, reminder));
        }
        if (!premiumCatalogues.isEmpty()) {
            items.add(new CatalogueListItem(2, new PremiumCataloguesViewModel(premiumCatalogues)));
        }
        items.addAll(categoryItems);
        if (UtterApp.isDefaultUserType && UserPrefsController.getInstance().isExpertChatEnabled()) {
            items.add(new CatalogueListItem(4, controller.getHelpItem(this)));
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /** "Start your first session" on the walkthrough (8/208): opens the first course listed. */
    private void openFirstCourse() {
        for (CatalogueListItem item : adapter.getItems()) {
            if (item.getItemType() == 3) {
                ProductViewModel product = ((CategoryViewModel) item.getViewModel()).getProducts().get(0);
                CatalogueController.getInstance().saveCurrentSelection(product.getProductId(), product.getCategoryId(), product.getCatalogueId());
                startActivity(new Intent(this, ScrHome.class).putExtra("EXTRA_PRODUCT_ID", product.getProductId()));
                return;
            }
        }
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        if (eventType == 153 || eventType == 108) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadItems();
                }
            });
        } else if (eventType == 208) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openFirstCourse();
                }
            });
        }
        return super.eventNotify(eventType, data);
    }
}
