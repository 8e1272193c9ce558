/*
 * Holds the views of one category row: a title, a nested product list and a see-all button. When
 * the button is tapped, it opens the see-all screen for that category.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.viewmodel.CategoryViewModel;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.utter.mm.R;

class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView categoryName;
    RecyclerView productList;
    TextView seeAllButton;

    CategoryViewHolder(View itemView) {
        super(itemView);

        categoryName = (TextView) itemView.findViewById(R.id.tvCatalogueCategoryName);
        seeAllButton = (TextView) itemView.findViewById(R.id.ivSeeAll);
        // The holder itself handles taps, and onClick filters by view id, so only the see-all
        // button acts.
        seeAllButton.setOnClickListener(this);
        productList = (RecyclerView )itemView.findViewById(R.id.rvProducts);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.ivSeeAll:
                // Expects whoever binds the row to set a CategoryViewModel as the button's tag;
                // any other tag type throws ClassCastException, and a null tag throws
                // NullPointerException at getCategoryId.
                CategoryViewModel categoryViewModel = (CategoryViewModel) v.getTag();
                // Stores the category as the current selection, with -1 in the product and
                // catalogue positions, the same argument order that CourseViewHolder uses.
                CatalogueController.getInstance().saveCurrentSelection(-1, categoryViewModel.getCategoryId(), -1);
                Intent intent = new Intent(v.getContext(), ScrSeeAll.class);
                intent.putExtra(ScrSeeAll.DATA_TYPE_KEY, ScrSeeAll.TYPE_CATEGORY);
                intent.putExtra("EXTRA_CATALOGUE_ID", categoryViewModel.getCatalogueId());
                intent.putExtra("EXTRA_CATEGORY_ID", categoryViewModel.getCategoryId());
                v.getContext().startActivity(intent);

                break;
        }
    }
}
