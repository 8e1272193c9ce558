/*
 * Holds the premium catalogues row: a nested RecyclerView that CatalogueListAdapter gives a layout
 * manager and adapter on each bind, and a see-all button whose visibility that adapter sets.
 * Clicking see-all logs an analytics event and opens ScrSeeAll in TYPE_PLAN mode, the same as the
 * see-more card in PremiumCatalogueViewHolder.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

class PremiumCataloguesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    RecyclerView cataloguesRecycler;
    TextView seeAllButton;

    PremiumCataloguesViewHolder(View v) {
        super(v);
        cataloguesRecycler = (RecyclerView) v.findViewById(R.id.rvCataloguesPremium);
        seeAllButton = (TextView) v.findViewById(R.id.ivSeeAll);
        // The holder listens to its own button, and onClick branches on the view id, so only
        // ivSeeAll is handled.
        seeAllButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivSeeAll:
                AnalyticsManager.getInstance().trackEvent(
                        new TrackingEvent.Builder("Catalogue", "BTN_CLICKED",
                                v.getContext().getResources().getString(R.string.anl_see_all_premium_catalogues_clicked)).build()
                );
                Intent intent = new Intent(v.getContext(), ScrSeeAll.class);
                intent.putExtra(ScrSeeAll.DATA_TYPE_KEY, ScrSeeAll.TYPE_PLAN);
                v.getContext().startActivity(intent);
                break;
        }
    }
}
