/*
 * Shows one of three scrolling lists, picked by the argument under ScrSeeAll.DATA_TYPE_KEY: the
 * categories of the current catalogue with their courses, the courses of the current category, or
 * every catalogue with its categories and products. onCreateView inflates the layout, prepares the
 * RecyclerView with a linear and a two-column grid layout manager, and registers on event channel
 * 8. Each onResume logs a screen view, sets the activity title, loads view models from
 * CatalogueController using two subscription flags, and attaches a fresh adapter of the matching
 * kind. Event 108 later redraws whichever adapter exists, onPause stops the screen timing, and
 * onDestroyView drops the listener.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.Category;
import com.dordavia.sling.model.viewmodel.CatalogueListItem;
import com.dordavia.sling.model.viewmodel.CatalogueViewModel;
import com.dordavia.sling.model.viewmodel.CategoryViewModel;
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public class SeeAllFragment extends DialogHostFragment implements EventListener {

	View rootView;
	RecyclerView recyclerView;
	/**
	 * Both managers are built up front; onResume gives the linear one to TYPE_ALL and the grid to
	 * the other two types.
	 */
	LinearLayoutManager linearLayoutManager;
	GridLayoutManager gridLayoutManager;
	/**
	 * The arguments pick one type, so at most one of these three adapters is set; the others stay
	 * null, which notifyAdapterChanged allows for.
	 */
	CategoryProductsAdapter catalogueAdapter;
	ProductCatalogueAdapter productAdapter;
	CatalogueAdapter premiumAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frg_see_all, null);

		setupRecyclerView();
		// Registered here and unregistered in onDestroyView, so the listener lives exactly as long
		// as the view.
		registerEventListener();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without arguments nothing is logged and the list keeps no adapter.
		if (getArguments() != null) {
			// A type that matches none of the three constants logs no screen and also gets no
			// adapter below.
			if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_ALL){
				AnalyticsManager.getInstance().trackScreen(
                        getActivity(), "FrgSeeAll", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_see_all_premium_courses)).build());
			}
			else if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_CATEGORY){
				AnalyticsManager.getInstance().trackScreen(
                        getActivity(), "FrgSeeAll", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_see_all_category)).build());
			}
			else if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_PLAN){
				AnalyticsManager.getInstance().trackScreen(
                        getActivity(), "FrgSeeAll", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_see_all_catalogue)).build());
			}

			ArrayList<CatalogueListItem> items = new ArrayList<CatalogueListItem>();
			ArrayList<ProductViewModel> courseItems = null;
			ArrayList<CategoryViewModel> categoryItems = null;
			ArrayList<CatalogueViewModel> catalogueItems = null;
			Category category = null;
			Catalogue catalogue = null;

			// Both flags go to CatalogueController as its hasPremium and isPremiumUser arguments.
			boolean hasPremium = SubscriptionController.getInstance().hasActiveSubscription();
            boolean includeHidden = SubscriptionController.getInstance().isPaidUser();
			
			if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_ALL){
				// Reads the id stored under CURRENT_CATALOGUE_ID, or -1 when none is stored.
				catalogue = CatalogueController.getInstance().getCatalogue(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1));
				getActivity().setTitle(""+catalogue.getCatalogueName());
				
				// Flattening example: category A with courses a1 and a2 and category B with b1
				// gives five rows, [3:A, 6:a1, 6:a2, 3:B, 6:b1].
				categoryItems = getCategoriesWithProducts(catalogue.getCatalogueId(), hasPremium, includeHidden);
				
				// item type 3 is a category header, 6 a course
				for(CategoryViewModel ccItem : categoryItems){
					items.add(new CatalogueListItem(3, ccItem));
					
					for(ProductViewModel prod : ccItem.getProducts()){
						items.add(new CatalogueListItem(6, prod));
					}
				}
					
				// A new adapter is built on every resume, so coming back to the fragment reloads
				// data from the controller.
				catalogueAdapter = new CategoryProductsAdapter(getActivity(), items);
				recyclerView.setLayoutManager(linearLayoutManager);
				recyclerView.setAdapter(catalogueAdapter);
			}
			else if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_CATEGORY){
				category = CatalogueController.getInstance().getCategory(Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1));
				getActivity().setTitle(""+category.getCategoryName());
				
				// The catalogue id comes from the category itself, not from the stored current
				// catalogue id.
				courseItems = getProductsForCategory(category.getCatalogId(), category.getCategoryId(), hasPremium, includeHidden);
				
				for(ProductViewModel prodItem : courseItems){
					items.add(new CatalogueListItem(6, prodItem));
				}
					
				productAdapter = new ProductCatalogueAdapter(getActivity(), items);
				recyclerView.setLayoutManager(gridLayoutManager);
				recyclerView.setAdapter(productAdapter);
			}
			else if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_PLAN){
				getActivity().setTitle(getString(R.string.lbl_premium_courses));
				
				// No flattening here; the adapter receives the catalogue view models with their
				// nested categories and products.
				catalogueItems = getCataloguesWithCategories(hasPremium, includeHidden);
					
				premiumAdapter = new CatalogueAdapter(getActivity(), catalogueItems);
				recyclerView.setLayoutManager(gridLayoutManager);
				recyclerView.setAdapter(premiumAdapter);
			}
		}
	}

	/**
	 * Needs rootView already inflated, so it runs from onCreateView before the listener is
	 * registered.
	 */
	private void setupRecyclerView(){

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSeeAll);
		recyclerView.setHasFixedSize(true);
		// Keeps up to 20 off-screen item views cached before they go back to the recycled pool.
		recyclerView.setItemViewCacheSize(20);
		recyclerView.setDrawingCacheEnabled(true);

		linearLayoutManager = new LinearLayoutManager(getActivity());
		// Span count 2 puts two cards in each row for the category and plan lists.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		if(getArguments() != null){
			// Only the two grid types get spacing; the TYPE_ALL list gets none. A decoration is
			// added each time the view is created.
			if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_CATEGORY)recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity()));
			else if(getArguments().getInt(ScrSeeAll.DATA_TYPE_KEY) == ScrSeeAll.TYPE_PLAN)recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity()));
		}
	}

	/**
	 * Runs one product query per category and stores the result on that category's view model; the
	 * same list is returned with those models changed.
	 */
	private ArrayList<CategoryViewModel> getCategoriesWithProducts(int catalogId, boolean hasPremium, boolean isPremiumUser) {

		ArrayList<CategoryViewModel> categoryItems = CatalogueController.getInstance().getCategoryViewModels(catalogId);
		
		for(CategoryViewModel ccItem : categoryItems){
			ccItem.setProducts(getProductsForCategory(catalogId, ccItem.getCategoryId(), hasPremium, isPremiumUser));
		}
		
		return categoryItems;
	}
	
	private ArrayList<ProductViewModel> getProductsForCategory(int catalogId, int categoryId, boolean hasPremium, boolean isPremiumUser){
		return CatalogueController.getInstance().getProductViewModels(catalogId, categoryId, hasPremium, isPremiumUser);
	}
	
	/**
	 * Makes 1 + C + C×K controller calls for C catalogues with K categories each, for example 1 +
	 * 3 + 12 = 16 for 3 catalogues of 4 categories.
	 */
	private ArrayList<CatalogueViewModel> getCataloguesWithCategories(boolean hasPremium, boolean isPremiumUser) {

		ArrayList<CatalogueViewModel> catalogItems = CatalogueController.getInstance().getCatalogueViewModels();
		
		for(CatalogueViewModel catalogItem : catalogItems){
			ArrayList<CategoryViewModel> categories = CatalogueController.getInstance().getCategoryViewModels(catalogItem.getCatalogueId());
			catalogItem.setCategories(categories);
			
			for(CategoryViewModel ccItem : categories){
				ccItem.setProducts(CatalogueController.getInstance().getProductViewModels(catalogItem.getCatalogueId(), ccItem.getCategoryId(), hasPremium, isPremiumUser));
            }
		}
		
		return catalogItems;
	}
	
	@Override
	public int eventNotify(int eventId, Object data) {
		
		// events 108 and 109 answer 2, any other event 3; 108 also refreshes the lists
		switch (eventId) {
			// Event 109 is accepted and answered with 2 but changes nothing.
			case 109:
				break;
			case 108:
				// All three are passed; the null check skips the two adapters this data type never
				// built.
				notifyAdapterChanged(catalogueAdapter);
				notifyAdapterChanged(productAdapter);
				notifyAdapterChanged(premiumAdapter);
				break;
			default:
				return 3;
		}

		return 2;
	}
	
	/**
	 * Marks every row as changed, so the adapter redraws its whole list.
	 */
	void notifyAdapterChanged(RecyclerView.Adapter adapter){
		if(adapter != null)adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same "FrgSeeAll" key as trackScreen in onResume, so every logged view is
		// stopped when the screen leaves.
		AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgSeeAll");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A recreated view registers again in onCreateView, so unregistering here keeps
		// registrations one per view.
		unregisterEventListener();
	}
	
	// listens on event channel 8 with priority 1000
	private void registerEventListener() {
		EventBus.getInstance().getChannel(8)
				.register(this, 1000);
	}

	private void unregisterEventListener() {
		EventBus.getInstance().getChannel(8).unregister(this);
	}
}
