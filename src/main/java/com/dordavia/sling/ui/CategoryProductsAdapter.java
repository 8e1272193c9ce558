/*
 * Shows a list of catalogue items as category titles and product cards: getItemViewType turns item
 * type 3 into title view 0 and every other type into product view 1. Product binding works out
 * from the ProductViewModel which badges, prices, promotional price, session count and progress
 * bar appear. The margin flag chooses the product layout when holders are created, so it has to be
 * set before the adapter is attached. The context is cast to Activity to build the
 * TextHighlighter, so it must be an Activity.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.model.viewmodel.CatalogueListItem;
import com.dordavia.sling.model.viewmodel.CategoryViewModel;
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    List<CatalogueListItem> items;
    TextHighlighter highlighter;
    /**
     * Read only in onCreateViewHolder, so changing it after holders exist affects only holders
     * created later.
     */
    boolean marginEnabled = true;

    public CategoryProductsAdapter(Context context, List<CatalogueListItem> items) {
        this.context = context;
        this.items = items;
        // Throws ClassCastException when the context is not an Activity, for example an
        // application context.
        highlighter = new TextHighlighter((Activity) context);
    }

    public void setMarginEnabled(boolean enabled) {
        this.marginEnabled = enabled;
    }

    // View type 0: category title, 1: product
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int resId;
        View view;
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 0:
                resId = R.layout.catalogue_category_title_item;
                view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
                holder = new TitleViewHolder(view);
                break;

            case 1:
                // Product cards pick the layout with or without outer margins from the flag;
                // CatalogueListAdapter turns margins off for single-product rows.
                resId = marginEnabled ? R.layout.item_product_standalone : R.layout.item_product_standalone_no_margin;
                view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
                holder = new ProductViewHolder(view);
                break;

            default:
                resId = R.layout.catalogue_category_title_item;
                view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
                holder = new TitleViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ProductViewModel viewModel;

        switch (holder.getItemViewType()) {
            case 0:
                TitleViewHolder vh1 = (TitleViewHolder) holder;
                // Title rows expect a CategoryViewModel, which holds for items of type 3, the only
                // type mapped to view 0.
                CategoryViewModel categoryViewModel = (CategoryViewModel) items.get(position).getViewModel();
                vh1.titleView.setText(categoryViewModel.getCategoryName());
                break;

            case 1:

                viewModel = (ProductViewModel) items.get(position).getViewModel();
                final ProductViewHolder vh3 = (ProductViewHolder) holder;

                // The view model rides on the card's tag, and the holder is its click listener, so
                // the tag is what tells the click which product was tapped.
                vh3.itemLayout.setTag(viewModel);
                vh3.productName.setText(viewModel.getProductName());
                // A blank URL is turned into null so Glide treats it as no image and shows the
                // placeholder instead of attempting a load.
                String imageUrl = null;
                if (StringUtils.isNotBlank(viewModel.getImageUrl())) {
                    imageUrl = viewModel.getImageUrl();
                }

                Glide.with(context).load(imageUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.catalogue_item_placeholder)).into(vh3.productImage);

                // Coming-soon products get the overlay and no click listener, and skip every other
                // field update below.
                if (viewModel.isComingSoon()) {
                    vh3.itemLayout.setOnClickListener(null);
                    vh3.comingSoonLayout.setVisibility(View.VISIBLE);
                } else {
                    vh3.comingSoonLayout.setVisibility(View.GONE);
                    vh3.itemLayout.setOnClickListener(vh3);
                    vh3.newBadge.setVisibility(viewModel.isNew() ? View.VISIBLE : View.GONE);
                    vh3.premiumText.setVisibility(viewModel.isPremium() ? View.VISIBLE : View.GONE);

                    int count = viewModel.getTopicCount();
                    // The topic count shows only for the current catalogue subscription with at
                    // least one topic; the count is both the plural selector and the format
                    // argument, so 1 picks the singular form.
                    if (viewModel.isCurrentCatalogueSubscription() && count > 0) {
                        vh3.topicCountText.setVisibility(View.VISIBLE);
                        vh3.topicCountText.setText(context.getResources().getQuantityString(R.plurals.lbl_plural_topic, count,
                                count));
                    } else {
                        vh3.topicCountText.setVisibility(View.GONE);
                    }

                    vh3.purchasedLabel.setVisibility(viewModel.isPurchased(true) ?View.VISIBLE :View.GONE);

                    // Cost text precedence: an explicit cost wins; else, outside the current
                    // subscription, a product with no plans shows the empty-value string and one
                    // with only free plans shows the free title; otherwise the cost line is
                    // hidden.
                    String costValue = viewModel.getCost();
                    if (StringUtils.isNotBlank(costValue)) {
                        vh3.costText.setVisibility(View.VISIBLE);
                        vh3.costText.setText(costValue);
                    } else if (!viewModel.isCurrentCatalogueSubscription() && !viewModel.hasAnyPlans()) {
                        vh3.costText.setText(R.string.str_empty_value);
                        vh3.costText.setVisibility(View.VISIBLE);
                        vh3.costText.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (!viewModel.isCurrentCatalogueSubscription() && viewModel.hasOnlyFreePlans()) {
                        vh3.costText.setText(R.string.title_free);
                        vh3.costText.setVisibility(View.VISIBLE);
                        vh3.costText.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        vh3.costText.setVisibility(View.GONE);
                    }



                    // The promotional price shows only outside the current subscription; then the
                    // entire cost text, from 0 to its current length, is highlighted in black,
                    // which relies on the cost branch above having already set that text.
                    String promotionCost = viewModel.getCostPromotional();
                    if (!viewModel.isCurrentCatalogueSubscription() && StringUtils.isNotBlank(promotionCost)) {
                        vh3.costPromotionalText.setText(promotionCost);
                        vh3.costPromotionalText.setVisibility(View.VISIBLE);

                        SelectedTextIndices indices = new SelectedTextIndices(0, vh3.costText.getText().length());
                        ArrayList<SelectedTextIndices> selectedTextIndices = new ArrayList<>();
                        selectedTextIndices.add(indices);
                        highlighter.highlight(vh3.costText, selectedTextIndices, R.color.black);
                    } else {
                        // Without a promotion the cost turns the primary color, overriding the
                        // black set in the cost branches above, so these two blocks must stay in
                        // this order.
                        vh3.costText.setTextColor(context.getResources().getColor(R.color.primary));
                        vh3.costPromotionalText.setVisibility(View.GONE);
                    }

                    String sessionCount = viewModel.getSessionCount();
                    if (StringUtils.isNotBlank(sessionCount)) {
                        vh3.sessionsCountText.setVisibility(View.VISIBLE);
                        vh3.sessionsCountText.setText(sessionCount);
                    } else {
                        // INVISIBLE rather than GONE, so the session line keeps its space in the
                        // card when empty.
                        vh3.sessionsCountText.setVisibility(View.INVISIBLE);
                    }

                    int maxProgress = viewModel.getProductProgress();
                    // The progress bar is shown only for positive progress, using a drawable
                    // resource the view model supplies.
                    if (maxProgress > 0) {
                        vh3.progressBar.setVisibility(View.VISIBLE);
                        vh3.progressBar.setProgress(maxProgress);
                        vh3.progressBar.setProgressDrawable(context.getResources().getDrawable(viewModel.getProgressDrawableRes()));

                    } else {
                        vh3.progressBar.setVisibility(View.GONE);
                    }
                }
                break;

            default:

                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // Item type 3 (category) shows as a title, everything else as a product
    @Override
    public int getItemViewType(int position) {
        // Only item type 3 counts as a title; every other type, including 6 from
        // CatalogueListAdapter, is a product.
        if (items.get(position).getItemType() == 3) {
            return 0;
        } else {
            return 1;
        }
    }
}
