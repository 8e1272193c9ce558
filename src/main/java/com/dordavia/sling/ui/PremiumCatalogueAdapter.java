/*
 * Feeds a strip of premium catalogue cards holding at most eight entries: positions 0 to 6 show
 * image, name and course count, and position 7 shows only a see-more button. Each holder is built
 * in createCatalogueViewHolder, which picks a spanning layout when the list has exactly one
 * catalogue. Both clickable views carry the catalogue id as their tag for
 * PremiumCatalogueViewHolder's click handler.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordavia.sling.model.viewmodel.CatalogueViewModel;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.List;

public class PremiumCatalogueAdapter extends RecyclerView.Adapter {

    Context context;
    private List<CatalogueViewModel> catalogues;
    int itemWidth;
    
    public PremiumCatalogueAdapter(Context context, ArrayList<CatalogueViewModel> catalogues) {
        this.context = context;
        this.catalogues = catalogues;
        this.itemWidth = (int) context.getResources().getDimension(R.dimen.item_premium_catalogue);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCatalogueViewHolder(parent, viewType);
    }

    // At most 8 items; the eighth shows the "see more" button
    @Override
    public int getItemCount() {
        // Caps the count at eight: 12 catalogues give 8, 5 give 5, null gives 0; so the see-more
        // slot at position 7 appears only with eight or more catalogues.
        return catalogues == null ? 0 : catalogues.size() < 8 ? catalogues.size() : 8;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCatalogue((PremiumCatalogueViewHolder) holder, position);
    }

    public void bindCatalogue(PremiumCatalogueViewHolder viewHolder, int position) {

        CatalogueViewModel model = catalogues.get(position);
        // Both tags hold the catalogue id, which PremiumCatalogueViewHolder reads back as an
        // Integer on click.
        viewHolder.seeMoreButton.setTag(model.getCatalogueId());
        viewHolder.parentLayout.setTag(model.getCatalogueId());
        viewHolder.parentLayout.setVisibility(position == 7 ? View.GONE : View.VISIBLE);

        // Positions 0 to 6 show the full card; position 7 swaps it for the see-more button.
        if (position != 7) {
            viewHolder.seeMoreButton.setVisibility(View.GONE);
            viewHolder.parentLayout.setVisibility(View.VISIBLE);

            String imageUrl = null;
            if (StringUtils.isNotBlank(model.getImageURL())) {
                imageUrl = model.getImageURL();
            }

            Glide.with(context).load(imageUrl).apply(new RequestOptions().centerCrop()
                    .placeholder(R.drawable.catalogue_item_placeholder))
                    .into(viewHolder.catalogueImage);

            viewHolder.nameText.setText(model.getCatalogueName());

            int count = model.getProductCount();
            // The product count selects the plural form and fills in the number, for example 3
            // gives the plural course label with 3.
            viewHolder.categoriesCountText.setText(context.getResources().getQuantityString(R.plurals.lbl_plural_course,
                    count, count));
        } else {

            viewHolder.seeMoreButton.setVisibility(View.VISIBLE);
            viewHolder.parentLayout.setVisibility(View.GONE);
        }
    }

    public PremiumCatalogueViewHolder createCatalogueViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen from the total list size, not from the position, so with
            // exactly one catalogue every holder uses the span layout.
            View view = catalogues.size() == 1 ? inflater.inflate(R.layout.item_premium_catalogue_span, null)
                    : inflater.inflate(R.layout.item_premium_catalogue, null);

        return new PremiumCatalogueViewHolder(view);
    }
}
