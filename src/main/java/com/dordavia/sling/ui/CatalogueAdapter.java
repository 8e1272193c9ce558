/*
 * Shows catalogues as grid cells in a RecyclerView, each with a name, a cropped image and a
 * pluralized product count. The adapter keeps the list it is given and a square image size that it
 * reads once from resources. onCreateViewHolder inflates the same cell layout for every position,
 * and onBindViewHolder fills that cell from the model at the given index.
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

public class CatalogueAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this with the caller's list reference, so the adapter reads that
     * list directly and its size is the item count.
     */
    private List<CatalogueViewModel> catalogues = new ArrayList<>();
    Context context;
    int gridItemSize;

    public CatalogueAdapter(Context context, List<CatalogueViewModel> catalogueViewModelArrayList){
        this.context=context;
        this.catalogues=catalogueViewModelArrayList;
        // getDimension returns pixels as a float and the cast truncates, so 120.7 px becomes 120;
        // the value is used as both the width and the height of the image request.
        gridItemSize=(int)this.context.getResources().getDimension(R.dimen.item_catalogue_grid);
    }

    @Override
    public int getItemCount() {
        return catalogues.size();
    }

    public void bindItem(PremiumCatalogueViewHolder holder, int index) {
        CatalogueViewModel model = catalogues.get(index);
        // Both the button and the whole cell carry the catalogue id as their tag, so click
        // listeners can tell which catalogue was chosen.
        holder.seeMoreButton.setTag(model.getCatalogueId());
        holder.parentLayout.setTag(model.getCatalogueId());
        holder.nameText.setText(model.getCatalogueName());
        // An empty or null URL becomes null, and Glide then shows the catalogue placeholder
        // drawable.
        String imageUrl = !StringUtils.isNullOrEmpty(model.getImageURL()) ? model.getImageURL() : null;
        Glide.with(context).load(imageUrl).apply(
                new RequestOptions()
                        .centerCrop()
                        .override(gridItemSize, gridItemSize)
                        .error(R.drawable.catalogue_item_placeholder)
                        .placeholder(R.drawable.catalogue_item_placeholder)).into(holder.catalogueImage);
        int productCount = model.getProductCount();
        // productCount picks the plural form and also fills the format argument; in English a
        // count of 1 selects the singular string.
        holder.categoriesCountText.setText(context.getResources().getQuantityString(R.plurals.lbl_plural_course, productCount, productCount));
    }

    public PremiumCatalogueViewHolder inflateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_catalogue_grid, parent, false);
        PremiumCatalogueViewHolder holder = new PremiumCatalogueViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PremiumCatalogueViewHolder) holder, position);
    }
}
