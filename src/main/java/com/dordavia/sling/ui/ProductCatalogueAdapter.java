/*
 * Binds catalogue items into a product grid, one ProductViewHolder per item. Each item's view
 * model is cast to a product model and stored as the tile's tag, which the holder reads back on
 * click. The model then drives the image, badges, cost, promotional cost, session count and
 * progress. Coming-soon products get only name, image and an overlay, and no click listener.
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
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public class ProductCatalogueAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private ArrayList<CatalogueListItem> items;
    Context context;
    TextHighlighter highlighter;

    public ProductCatalogueAdapter(Context context, ArrayList<CatalogueListItem> items) {
        super();
        this.context = context;
        this.items = items;
        // The context must be an Activity because the highlighter is built from one; any other
        // context type throws ClassCastException here.
        highlighter = new TextHighlighter((Activity) context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindProductViewHolder(holder, position);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    public void bindProductViewHolder(ProductViewHolder viewHolder, int position) {
        // Every item must wrap a ProductViewModel, or this cast fails.
        ProductViewModel productViewModel = (ProductViewModel) items.get(position).getViewModel();
        // Tagging on every bind keeps a recycled tile pointing at its current product when tapped.
        viewHolder.itemLayout.setTag(productViewModel);
        viewHolder.productName.setText(productViewModel.getProductName());
        // A blank URL becomes null, so Glide is handed no model and falls back to the placeholder
        // drawable.
        String imageUrl = null;
        if (StringUtils.isNotBlank(productViewModel.getImageUrl())) {
            imageUrl = productViewModel.getImageUrl();
        }
        Glide.with(context).load(imageUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.catalogue_item_placeholder)).into(viewHolder.productImage);

        if (productViewModel.isComingSoon()) {
            // Clearing the listener makes coming-soon tiles ignore taps.
            viewHolder.itemLayout.setOnClickListener(null);
            viewHolder.comingSoonLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.comingSoonLayout.setVisibility(View.GONE);
            viewHolder.itemLayout.setOnClickListener(viewHolder);
            viewHolder.newBadge.setVisibility(productViewModel.isNew() ? View.VISIBLE : View.GONE);
            viewHolder.premiumText.setVisibility(productViewModel.isPremium() ? View.VISIBLE : View.GONE);
            int topicCount = productViewModel.getTopicCount();
            // The topic count shows only for the current subscription with at least one topic. The
            // plural resource gets the count twice, once to pick the plural form and once as the
            // format argument.
            if (productViewModel.isCurrentCatalogueSubscription() && topicCount > 0) {
                viewHolder.topicCountText.setVisibility(View.VISIBLE);
                viewHolder.topicCountText.setText(context.getResources().getQuantityString(R.plurals.lbl_plural_topic, topicCount, topicCount));
            } else {
                viewHolder.topicCountText.setVisibility(View.GONE);
            }
            boolean purchased = productViewModel.isPurchased(true);
            viewHolder.purchasedLabel.setVisibility(purchased ? View.VISIBLE : View.GONE);

            // Cost has three cases. A non-blank cost is shown as it is. With no cost but a current
            // subscription or any plans, the cost is hidden unless this is not the subscription
            // and every plan is free, which shows the free label. With neither, it shows the
            // empty-value string.
            String costText = productViewModel.getCost();
            if (StringUtils.isNotBlank(costText)) {
                viewHolder.costText.setVisibility(View.VISIBLE);
                viewHolder.costText.setText(costText);
            } else if (productViewModel.isCurrentCatalogueSubscription() || productViewModel.hasAnyPlans()) {
                if (productViewModel.isCurrentCatalogueSubscription() || !productViewModel.hasOnlyFreePlans()) {
                    viewHolder.costText.setVisibility(View.GONE);
                } else {
                    viewHolder.costText.setText(R.string.title_free);
                    viewHolder.costText.setVisibility(View.VISIBLE);
                    viewHolder.costText.setTextColor(context.getResources().getColor(R.color.black));
                }
            } else {
                viewHolder.costText.setText(R.string.str_empty_value);
                viewHolder.costText.setVisibility(View.VISIBLE);
                viewHolder.costText.setTextColor(context.getResources().getColor(R.color.black));
            }

            String costPromotionalText = productViewModel.getCostPromotional();
            // When a promotional cost applies, the whole cost text, from 0 to its length, is
            // highlighted in black; this runs after the cost branch, so it covers whatever text
            // that branch set. Otherwise the cost is recoloured primary, which replaces any black
            // set above.
            if (!productViewModel.isCurrentCatalogueSubscription() && StringUtils.isNotBlank(costPromotionalText)) {
                viewHolder.costPromotionalText.setText(costPromotionalText);
                viewHolder.costPromotionalText.setVisibility(View.VISIBLE);

                SelectedTextIndices indices = new SelectedTextIndices(0, viewHolder.costText.getText().length());
                ArrayList<SelectedTextIndices> indicesList = new ArrayList<SelectedTextIndices>();
                indicesList.add(indices);
                highlighter.highlight(viewHolder.costText, indicesList, R.color.black);
            } else {
                viewHolder.costText.setTextColor(context.getResources().getColor(R.color.primary));
                viewHolder.costPromotionalText.setVisibility(View.GONE);
            }

            String sessionCount = productViewModel.getSessionCount();
            if (StringUtils.isNotBlank(sessionCount)) {
                viewHolder.sessionsCountText.setVisibility(View.VISIBLE);
                viewHolder.sessionsCountText.setText(sessionCount);
            } else {
                // INVISIBLE rather than GONE keeps the session count's space in the layout.
                viewHolder.sessionsCountText.setVisibility(View.INVISIBLE);
            }

            int productProgress = productViewModel.getProductProgress();
            // Progress is measured against the holder's max of 100, so 40 fills 40 percent; zero
            // or a negative value hides the bar. The drawable is chosen per product.
            if (productProgress > 0) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(productProgress);
                viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(productViewModel.getProgressDrawableRes()));

            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }

    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_product_grid, parent, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(itemView);
        return productViewHolder;
    }

}
