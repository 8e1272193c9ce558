/*
 * Renders the catalogue feed as a RecyclerView of mixed rows, where each CatalogueListItem's item
 * type picks both the layout in onCreateViewHolder and the binding branch in onBindViewHolder: 0
 * walkthrough, 1 tutor message, 2 premium catalogues, 3 category, 4 help, 5 payment reminder, 7
 * active courses. The premium, category and active-course rows each host a nested RecyclerView,
 * and every bind gives it a newly built adapter and layout manager. Walkthrough pages are held
 * apart from the row list and pushed into the walkthrough row when it is bound. Closing that row
 * removes it from the shared items list, stores the seen flag and refreshes every row.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.UserProductProgressController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.model.catalogue.HelpItem;
import com.dordavia.sling.model.catalogue.PaymentReminderItem;
import com.dordavia.sling.model.catalogue.SecondWalkthroughItem;
import com.dordavia.sling.model.viewmodel.ActiveCourseViewModel;
import com.dordavia.sling.model.viewmodel.CatalogueListItem;
import com.dordavia.sling.model.viewmodel.CatalogueViewModel;
import com.dordavia.sling.model.viewmodel.CategoryViewModel;
import com.dordavia.sling.model.viewmodel.PremiumCataloguesViewModel;
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row list, held by reference rather than copied; every position given to getItemViewType and
     * onBindViewHolder indexes into it, and the walkthrough close handler removes from it
     * directly.
     */
    ArrayList<CatalogueListItem> items = new ArrayList<>();
    /**
     * Pages for the walkthrough row, kept outside the row list; it starts empty, so a walkthrough
     * row bound before setWalkthroughItems is called gets no pages.
     */
    private ArrayList<SecondWalkthroughItem> walkthroughItems = new ArrayList<>();
    Context context;
    /**
     * Reassigned on every bind of an active-courses row, so it refers only to the adapter of the
     * most recently bound one.
     */
    CourseAdapter courseAdapter;

    public CatalogueListAdapter(Context context, ArrayList<CatalogueListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller has to trigger a
     * refresh itself.
     */
    public void setItems(ArrayList<CatalogueListItem> items) {
        this.items = items;
    }

    public ArrayList<CatalogueListItem> getItems() {
        return items;
    }

    public void setWalkthroughItems(ArrayList<SecondWalkthroughItem> walkthroughItems) {
        this.walkthroughItems = walkthroughItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the raw item type, so the numbers used in both switch statements must
        // match the item types that CatalogueListItem carries.
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View types are the item types of CatalogueListItem
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_premium_catalogue_layout, parent, false);
                holder = new PremiumCataloguesViewHolder(view);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_category_layout, parent, false);
                holder = new CategoryViewHolder(view);
                break;

            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_reminder_item_layout, parent, false);
                holder = new PlanViewHolder(view);
                break;

            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_progress_layout, parent, false);
                holder = new ActiveCoursesViewHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutor_message_layout, parent, false);
                holder = new TutorMessageViewHolder(view);
                break;

            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.second_walkthrough_layout, parent, false);
                holder = new FreeSessionInfoViewHolder(view);
                break;

            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item_layout, parent, false);
                holder = new HelpViewHolder(view);
                break;

            // Unknown types fall back to the category layout, but the binding switch has no branch
            // for them, so such a row stays unbound.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_category_layout, parent, false);
                holder = new CategoryViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        PremiumCatalogueAdapter premiumCatalogueAdapter;
        // Built fresh on each bind because a RecyclerView LayoutManager can be attached to only
        // one RecyclerView at a time; at most one of the two is used per bind.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);

        switch (holder.getItemViewType()) {
            case 2:
                PremiumCataloguesViewHolder vh1 = (PremiumCataloguesViewHolder) holder;
                PremiumCataloguesViewModel viewModel1 = (PremiumCataloguesViewModel) items.get(position).getViewModel();
                RecyclerView premiumCatalogueRecyclerView = vh1.cataloguesRecycler;

                premiumCatalogueRecyclerView.setHasFixedSize(true);
                premiumCatalogueRecyclerView.setItemViewCacheSize(20);
                premiumCatalogueRecyclerView.setDrawingCacheEnabled(true);
                final ArrayList<CatalogueViewModel> catalogueViewModels = viewModel1.getCatalogueViewModels();

                // A single catalogue is stacked vertically; otherwise the strip scrolls
                // horizontally, with left padding margin_8 for three or more entries and
                // activity_horizontal_margin for two, while right padding is always
                // activity_horizontal_margin (for example, 5 catalogues give margin_8 on the
                // left).
                if (catalogueViewModels.size() == 1) {
                    premiumCatalogueRecyclerView.setLayoutManager(verticalLayoutManager);
                } else {
                    int padding = catalogueViewModels.size() >= 3 ? R.dimen.margin_8 : R.dimen.activity_horizontal_margin;
                    premiumCatalogueRecyclerView.setPadding((int) context.getResources().getDimension(padding), 0, (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
                    premiumCatalogueRecyclerView.setLayoutManager(layoutManager);
                }

                // See-all visibility comes from the view model; its click is handled inside
                // PremiumCataloguesViewHolder.
                vh1.seeAllButton.setVisibility(viewModel1.isSeeAllEnabled() ? View.VISIBLE : View.GONE);
                // A new PremiumCatalogueAdapter on each bind, which itself caps the strip at eight
                // entries.
                premiumCatalogueAdapter = new PremiumCatalogueAdapter(context, catalogueViewModels);
                premiumCatalogueRecyclerView.setAdapter(premiumCatalogueAdapter);

                break;

            case 3:
                CategoryViewHolder vh3 = (CategoryViewHolder) holder;
                CategoryViewModel viewModel3 = (CategoryViewModel) items.get(position).getViewModel();
                final ArrayList<ProductViewModel> productList = viewModel3.getProducts();

                vh3.categoryName.setText(viewModel3.getCategoryName());
                RecyclerView productListRecyclerView = vh3.productList;

                productListRecyclerView.setHasFixedSize(true);
                productListRecyclerView.setItemViewCacheSize(20);
                productListRecyclerView.setDrawingCacheEnabled(true);

                // The tag makes the category view model available to whatever handles the see-all
                // click, without needing the row position.
                vh3.seeAllButton.setTag(viewModel3);
                vh3.seeAllButton.setVisibility(viewModel3.isSeeAllEnabled() ? View.VISIBLE : View.GONE);

                List<CatalogueListItem> catalogueListItems = new ArrayList<>();
                // Each product is wrapped as item type 6; CategoryProductsAdapter maps every type
                // other than 3 to its product card, so these all render as products.
                for (ProductViewModel viewModel : productList) {
                    // item type 6: product
                    CatalogueListItem listItem = new CatalogueListItem(6, viewModel);
                    catalogueListItems.add(listItem);
                }

                // One product gets a vertical CategoryProductsAdapter without margins and
                // symmetric margin_12 padding; two or more use a horizontal ProductAdapter with
                // the same padding rule as the premium strip.
                if (productList.size() == 1) {
                    productListRecyclerView.setLayoutManager(verticalLayoutManager);
                    final CategoryProductsAdapter productsAdapter = new CategoryProductsAdapter(context, catalogueListItems);
                    productsAdapter.setMarginEnabled(false);
                    productListRecyclerView.setAdapter(productsAdapter);
                    productListRecyclerView.setPadding((int) context.getResources().getDimension(R.dimen.margin_12), 0, (int) context.getResources().getDimension(R.dimen.margin_12), 0);
                } else {
                    int padding = productList.size() >= 3 ? R.dimen.margin_8 : R.dimen.activity_horizontal_margin;
                    productListRecyclerView.setPadding((int) context.getResources().getDimension(padding), 0, (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
                    productListRecyclerView.setLayoutManager(layoutManager);
                    ProductAdapter productAdapter = new ProductAdapter(context, catalogueListItems);
                    productListRecyclerView.setAdapter(productAdapter);
                }

                break;

            case 5:

                PlanViewHolder vh4 = (PlanViewHolder) holder;
                PaymentReminderItem viewModel4 = (PaymentReminderItem) items.get(position).getViewModel();

                vh4.descriptionText.setText(viewModel4.getMessage());
                // The offer line is shown only when its text is not blank; otherwise it is hidden
                // so a recycled row does not keep an earlier offer.
                if (StringUtils.isNotBlank(viewModel4.getOfferText())) {
                    vh4.offerText.setVisibility(View.VISIBLE);
                    vh4.offerText.setText(viewModel4.getOfferText());
                } else {
                    vh4.offerText.setVisibility(View.GONE);
                }

                break;

            case 7:
                ActiveCoursesViewHolder vh5 = (ActiveCoursesViewHolder) holder;
                ActiveCourseViewModel viewModel = (ActiveCourseViewModel) items.get(position).getViewModel();

                RecyclerView activeCoursesRV = vh5.coursesList;
                activeCoursesRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

                int listSize = viewModel.getCourses().size();
                // The flag drives both the see-all text and its divider together.
                boolean showSeeAll = viewModel.showSeeAllAndDivider();

                vh5.seeAllText.setVisibility(showSeeAll ? View.VISIBLE : View.GONE);
                vh5.seeAllDivider.setVisibility(showSeeAll ? View.VISIBLE : View.GONE);

                // When there are more courses than UserProductProgressController.maxRetries, only
                // the first maxRetries are passed, taken with subList, which is a view over the
                // view model's list rather than a copy.
                courseAdapter = new CourseAdapter(context,
                        listSize > UserProductProgressController.maxRetries ?
                                viewModel.getCourses().subList(0, UserProductProgressController.maxRetries) :
                                viewModel.getCourses(),
                        1);
                activeCoursesRV.setAdapter(courseAdapter);
                break;

            case 0:

                final FreeSessionInfoViewHolder freeSessionInfoViewHolder = (FreeSessionInfoViewHolder) holder;
                freeSessionInfoViewHolder.setCurrentPosition(walkthroughItems.size());
                freeSessionInfoViewHolder.adapter.setItems(walkthroughItems);
                // The inner adapter is told to redraw after its pages are replaced, because
                // setItems on it does not do so by itself.
                freeSessionInfoViewHolder.adapter.notifyDataSetChanged();
                // The row position is stored at bind time; since the close handler ends with a
                // full refresh, every row is rebound and this tag is renewed.
                freeSessionInfoViewHolder.closeButton.setTag(position);
                freeSessionInfoViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEvent(
                                new TrackingEvent.Builder("Catalogue", "BTN_CLICKED",
                                        context.getResources().getString(R.string.anl_walkthrough_close_btn_clicked)).build()
                        );
                        // The tag holds the adapter position of the walkthrough item
                        Object tag = v.getTag();
                        // The bounds check keeps a stale position from throwing; intValue() makes
                        // the call resolve to remove(int index) rather than remove(Object), which
                        // would search the list for an equal Integer instead.
                        if (tag instanceof Integer && (Integer) tag < items.size()) {
                            items.remove(((Integer) tag).intValue());
                        }
                        // Persists that the walkthrough was dismissed, separately from removing
                        // the row here.
                        UserPrefsController.getInstance().setFreeSessionsInfoSeen(true);
                        // A full refresh is needed because removing a row shifts the position of
                        // every later row.
                        notifyDataSetChanged();
                    }
                });

                break;

            case 1:
                // Tutor message rows have nothing to bind.
                break;

            case 4:

                final HelpViewHolder helpVH = (HelpViewHolder) holder;
                final HelpItem helpItem = (HelpItem) items.get(position).getViewModel();

                helpVH.helpText.setText(helpItem.getMessageRes());

                // With live chat available the message count is always hidden; otherwise its
                // visibility follows the locked flag, and for unlocked items the holder refreshes
                // the count.
                if (LiveChatController.getInstance().isChatAvailable()) {
                    UiUtils.setVisibleIf(helpVH.messageCountView, false);
                } else {
                    UiUtils.setVisibleIf(helpVH.messageCountView, helpItem.isLocked());
                    if (!helpItem.isLocked()) {
                        helpVH.updateMessageCount();
                    }
                }
                // The condition line is shown only when the item has condition text, and is hidden
                // otherwise so recycled rows don't keep old text.
                if (StringUtils.isNullOrEmpty(helpItem.getCondition())) {
                    helpVH.conditionText.setVisibility(View.GONE);
                } else {
                    helpVH.conditionText.setVisibility(View.VISIBLE);
                    helpVH.conditionText.setText(helpItem.getCondition());
                }

                // Locked items show a lock instead of the arrow, lose their click listener and are
                // disabled; unlocked items use the holder itself as the listener.
                helpVH.arrowIcon.setVisibility(helpItem.isLocked() ? View.GONE : View.VISIBLE);
                helpVH.lockIcon.setVisibility(helpItem.isLocked() ? View.VISIBLE : View.GONE);
                helpVH.parentLayout.setOnClickListener(helpItem.isLocked() ? null : helpVH);
                helpVH.parentLayout.setEnabled(!helpItem.isLocked());

                break;

            default:

                break;

        }
    }

}
