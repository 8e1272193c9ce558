/*
 * Holds the views for a plan row in a RecyclerView; only the unlock button reacts to clicks,
 * logging an analytics event and then opening ScrMyPlan with extras set in a Bundle.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

class PlanViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
    TextView descriptionText;
    Button unlockButton;
    TextView offerText;

    public PlanViewHolder(View itemView) {
        super(itemView);
        descriptionText = (TextView) itemView.findViewById(R.id.tvPlanDescription);
        unlockButton = (Button) itemView.findViewById(R.id.btnCatalogueUnlock);
        unlockButton.setOnClickListener(this);

        offerText = (TextView) itemView.findViewById(R.id.tvPaymentMethodOfferText);
    }

    @Override
    public void onClick(View v) {

        AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Payments", "ACTION_OPEN_PAYMENT_OPTIONS", v.getContext().getString(R.string.anl_payment_options_from_catalogue)).build());

        Intent intent = new Intent(itemView.getContext(), ScrMyPlan.class);
        Bundle bundle = new Bundle();
        // The extras are stored under these exact key spellings, so whatever reads them must use
        // the same strings.
        bundle.putInt("screenType", 2);
        bundle.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
        intent.putExtras(bundle);
        // Started from the item view's context rather than from a stored activity reference.
        itemView.getContext().startActivity(intent);


    }
}
