/*
 * Holds the views of one product tile and handles its taps itself. A tap on the tile or on the
 * see-more text reads a ProductViewModel from the tapped view's tag and saves the selection in the
 * catalogue controller. It then opens either the product home screen with the product id, or the
 * see-all list for the product's catalogue and category.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.viewmodel.ProductViewModel;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView productImage;
    TextView purchasedLabel, productName, costText, costPromotionalText,
            seeMoreText, newBadge, sessionsCountText, topicCountText;
    TextView premiumText;
    LinearLayout itemLayout, comingSoonLayout;
    ProgressBar progressBar;

    public ProductViewHolder(View view) {
        super(view);
        productImage = (ImageView) view.findViewById(R.id.ivProduct);
        purchasedLabel = (TextView) view.findViewById(R.id.tvProductPurchased);
        costPromotionalText = (TextView) view.findViewById(R.id.tvProductCostPromotional);
        costText = (TextView) view.findViewById(R.id.tvProductCost);
        productName = (TextView) view.findViewById(R.id.tvProductName);
        seeMoreText = (TextView) view.findViewById(R.id.tvSeeMore);
        newBadge = (TextView) view.findViewById(R.id.tvProductNew);
        sessionsCountText = (TextView) view.findViewById(R.id.tvProductSessionsCount);
        topicCountText = (TextView) view.findViewById(R.id.tvProductTopicCount);
        itemLayout = (LinearLayout) view.findViewById(R.id.llItemProductParent);
        // Both views use this holder as listener. The adapter clears or restores the tile's
        // listener on each bind, but see-more keeps this one.
        itemLayout.setOnClickListener(this);
        seeMoreText.setOnClickListener(this);
        comingSoonLayout = (LinearLayout) view.findViewById(R.id.llComingSoon);
        premiumText = (TextView) view.findViewById(R.id.tvCataloguePremium);
        progressBar = (ProgressBar) view.findViewById(R.id.pbCourseProgress);
        // With a max of 100, a progress value of 40 fills 40 percent of the bar.
        progressBar.setMax(100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llItemProductParent:
                ProductViewModel model = (ProductViewModel) v.getTag();
                Intent intent = new Intent(v.getContext(), ScrHome.class);
                intent.putExtra("EXTRA_PRODUCT_ID", model.getProductId());
                // The product, category and catalogue ids all come from the tag and are stored
                // before the home screen starts.
                CatalogueController.getInstance().saveCurrentSelection(model.getProductId(), model.getCategoryId(), model.getCatalogueId());
                v.getContext().startActivity(intent);
                break;
            case R.id.tvSeeMore:
                // This depends on the see-more view carrying a ProductViewModel tag; a missing tag
                // gives null and fails at getCatalogueId.
                ProductViewModel seeAllModel = (ProductViewModel) v.getTag();
                Intent seeAllIntent = new Intent(v.getContext(), ScrSeeAll.class);
                seeAllIntent.putExtra("EXTRA_CATALOGUE_ID", seeAllModel.getCatalogueId());
                seeAllIntent.putExtra("EXTRA_CATEGORY_ID", seeAllModel.getCategoryId());
                seeAllIntent.putExtra(ScrSeeAll.DATA_TYPE_KEY, ScrSeeAll.TYPE_CATEGORY);
                // -1 is stored for the product and catalogue ids, so only the category is kept in
                // the saved selection.
                CatalogueController.getInstance().saveCurrentSelection(-1, seeAllModel.getCategoryId(), -1);
                v.getContext().startActivity(seeAllIntent);
                break;
        }
    }
}
