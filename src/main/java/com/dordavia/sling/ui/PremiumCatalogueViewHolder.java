/*
 * Holds the views of one premium catalogue card and handles its clicks itself. A card click saves
 * the current selection with -1, -1 and the catalogue id from the view tag, then opens ScrSeeAll
 * in TYPE_ALL mode for that catalogue. The see-more button logs an analytics event and opens
 * ScrSeeAll in TYPE_PLAN mode. Both click paths assume PremiumCatalogueAdapter has set the tags to
 * Integer catalogue ids.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class PremiumCatalogueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView nameText, categoriesCountText, seeMoreButton;
    ImageView catalogueImage, lockIcon;
    LinearLayout parentLayout;

    public PremiumCatalogueViewHolder(View view) {
        super(view);

        catalogueImage = (ImageView) view.findViewById(R.id.ivCatalogue);
        nameText = (TextView) view.findViewById(R.id.tvCatalogueName);
        categoriesCountText = (TextView) view.findViewById(R.id.tvNoOfCategories);
        lockIcon = (ImageView) view.findViewById(R.id.ivCatalogueLock);
        seeMoreButton = (TextView) view.findViewById(R.id.tvSeeMore);
        parentLayout = (LinearLayout) view.findViewById(R.id.llItemCatalogueParent);
        // The holder is the listener for both views, and onClick tells them apart by view id.
        parentLayout.setOnClickListener(this);
        seeMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llItemCatalogueParent:
                // The tag is unboxed to an int here, so it has to be a non-null Integer or this
                // line throws.
                CatalogueController.getInstance().saveCurrentSelection(-1, -1, (Integer) v.getTag());
                openCatalogue(v.getContext(), (Integer) v.getTag());
                break;

            case R.id.tvSeeMore:

                AnalyticsManager.getInstance().trackEvent(
                        new TrackingEvent.Builder("Catalogue", "BTN_CLICKED",
                                v.getContext().getResources().getString(R.string.anl_see_all_premium_catalogues_clicked)).build()
                );
                // Same destination and analytics event as the row-level see-all button in
                // PremiumCataloguesViewHolder.
                Intent intent = new Intent(v.getContext(), ScrSeeAll.class);
                intent.putExtra(ScrSeeAll.DATA_TYPE_KEY, ScrSeeAll.TYPE_PLAN);
                v.getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Opens ScrSeeAll in TYPE_ALL mode and passes the id under the EXTRA_CATALOGUE_ID key.
     */
    private void openCatalogue(Context context, int catalogueID) {
        Intent intent = new Intent(context, ScrSeeAll.class);
        intent.putExtra(ScrSeeAll.DATA_TYPE_KEY, ScrSeeAll.TYPE_ALL);
        intent.putExtra("EXTRA_CATALOGUE_ID", catalogueID);
        context.startActivity(intent);
    }
}
