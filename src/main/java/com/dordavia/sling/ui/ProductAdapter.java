/*
 * Shows at most eight products of a catalogue list, where the eighth position becomes a see-more
 * cell that hides the product layout. For each regular product it binds the name, image, badges,
 * topic count, price, promotional price, session count and progress, choosing what to show from
 * flags on the ProductViewModel. Visibility is set in both branches of each check because recycled
 * holders keep whatever the previous product left.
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
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {
    /**
     * Each CatalogueListItem must wrap a ProductViewModel, since bindProduct casts getViewModel()
     * to that type.
     */
    private List<CatalogueListItem> products;

    Context context;
    int productItemSize;

    TextHighlighter textHighlighter;

    public ProductAdapter(Context context, List<CatalogueListItem> productViewModels) {
        this.context = context;
        this.products = productViewModels;
        // The context is cast to Activity for the highlighter, so passing an application context
        // throws ClassCastException.
        textHighlighter = new TextHighlighter((Activity) context);
        productItemSize=(int)(this.context.getResources().getDimension(R.dimen.item_product));
    }


    @Override
    public int getItemCount() {
        // Null gives 0 and lists of eight or more give 8; a list of 5 gives 5, and a list of 20
        // gives 8.
        if (products == null)
            return 0;
        else if (products.size() < 8)
            return products.size();
        else
            return 8;
    }

    public void bindProduct(ProductViewHolder holder, int index) {
        ProductViewModel productViewModel = (ProductViewModel) products.get(index).getViewModel();
        holder.itemLayout.setTag(productViewModel);
        // Index 7 is the last position that can be shown, so with eight or more products it
        // becomes the see-more cell, carrying that product's model as its tag; with exactly eight
        // products, the eighth one is never displayed itself.
        if (index == 7) {
            holder.seeMoreText.setVisibility(View.VISIBLE);
            holder.seeMoreText.setTag(productViewModel);
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            holder.seeMoreText.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.productName.setText(productViewModel.getProductName());
            String imageUrl = !StringUtils.isNullOrEmpty(productViewModel.getImageUrl()) ? productViewModel.getImageUrl() : null;


            Glide.with(context).load(imageUrl).apply(
                    new RequestOptions()
                            .centerCrop()
                            .override(productItemSize, productItemSize)
                            .placeholder(R.drawable.catalogue_item_placeholder)).into(holder.productImage);

            if (productViewModel.isComingSoon()) {
                // Coming-soon products lose their click listener, so tapping the cell does
                // nothing.
                holder.itemLayout.setOnClickListener(null);
                holder.comingSoonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.comingSoonLayout.setVisibility(View.GONE);
                holder.itemLayout.setOnClickListener(holder);
                holder.newBadge.setVisibility(productViewModel.isNew() ? View.VISIBLE : View.GONE);
                holder.premiumText.setVisibility(productViewModel.isPremium() ? View.VISIBLE : View.GONE);
                int topicCount = productViewModel.getTopicCount();
                // The topic count appears only under a current catalogue subscription and only
                // when it is above zero; a count of 3 yields the plural topic label filled with 3.
                if (productViewModel.isCurrentCatalogueSubscription() && topicCount > 0) {
                    holder.topicCountText.setVisibility(View.VISIBLE);
                    holder.topicCountText.setText(context.getResources().getQuantityString(R.plurals.lbl_plural_topic, topicCount, topicCount));
                } else
                    holder.topicCountText.setVisibility(View.GONE);
                holder.purchasedLabel.setVisibility(productViewModel.isPurchased(true) ? View.VISIBLE : View.GONE);
                String cost = productViewModel.getCost();

                // Cost text priority: an explicit cost string first, then the empty-value label
                // when there is no subscription and no plans, then the free label when there is no
                // subscription and only free plans; otherwise the cost is hidden.
                if (!StringUtils.isNullOrEmpty(cost)) {
                    holder.costText.setVisibility(View.VISIBLE);
                    holder.costText.setText(cost);
                } else if (!productViewModel.isCurrentCatalogueSubscription() && !productViewModel.hasAnyPlans()) {
                    holder.costText.setText(R.string.str_empty_value);
                    holder.costText.setVisibility(View.VISIBLE);
                    holder.costText.setTextColor(context.getResources().getColor(R.color.black));


                } else if (!productViewModel.isCurrentCatalogueSubscription() && productViewModel.hasOnlyFreePlans()) {
                    holder.costText.setText(R.string.title_free);
                    holder.costText.setVisibility(View.VISIBLE);
                    holder.costText.setTextColor(context.getResources().getColor(R.color.black));
                } else
                    holder.costText.setVisibility(View.GONE);
                String promotionalCost = productViewModel.getCostPromotional();
                // With a promotional price and no subscription, the whole current cost text, from
                // index 0 to its length, is highlighted in black next to the promotional price;
                // otherwise the cost turns the primary colour and the promotional view is hidden.
                if (!productViewModel.isCurrentCatalogueSubscription() && !StringUtils.isNullOrEmpty(promotionalCost)) {

                    holder.costPromotionalText.setText(promotionalCost);
                    holder.costPromotionalText.setVisibility(View.VISIBLE);

                    SelectedTextIndices indices = new SelectedTextIndices(0, holder.costText.getText().length());
                    ArrayList<SelectedTextIndices> selectedTextIndicesList = new ArrayList<>();
                    selectedTextIndicesList.add(indices);
                    textHighlighter.highlight(holder.costText, selectedTextIndicesList, R.color.black);


                } else {
                    holder.costText.setTextColor(context.getResources().getColor(R.color.primary));
                    holder.costPromotionalText.setVisibility(View.GONE);
                }
                String sessionText = productViewModel.getSessionCount();
                if (!StringUtils.isNullOrEmpty(sessionText)) {
                    holder.sessionsCountText.setVisibility(View.VISIBLE);
                    holder.sessionsCountText.setText(sessionText);
                } else
                    holder.sessionsCountText.setVisibility(View.INVISIBLE);
                int progress = productViewModel.getProductProgress();
                // A progress of 0 or less hides the bar; above zero, the value is set along with
                // the progress drawable the model chooses.
                if (progress > 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    holder.progressBar.setProgressDrawable(context.getResources().getDrawable(productViewModel.getProgressDrawableRes()));
                } else
                    holder.progressBar.setVisibility(View.GONE);
            }
        }

    }

    public ProductViewHolder inflateViewHolder(ViewGroup parent, int pType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the inflater does not apply the layout parameters declared
        // on the item layout's root.
        View view = inflater.inflate(R.layout.item_product, null);

        ProductViewHolder itemHolder = new ProductViewHolder(view);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((ProductViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, and every position uses the item_product layout.
        return inflateViewHolder(parent, viewType);
    }
}
