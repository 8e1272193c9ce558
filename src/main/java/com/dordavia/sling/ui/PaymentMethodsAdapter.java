/*
 * Binds a list of PaymentItem objects to RecyclerView rows, each showing an icon, a label, an
 * optional offer line and a divider. Every row's click goes to one shared listener, and the row's
 * view id is replaced with the item's payment method id so the listener can tell methods apart by
 * v.getId().
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordavia.sling.model.payment.PaymentItem;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodViewHolder> {
    ArrayList<PaymentItem> items;
    Context context;
    /**
     * One offer string shared by all rows; it is shown only on items whose flag asks for it.
     */
    String offerText;
    View.OnClickListener itemClickListener;

    public PaymentMethodsAdapter(Context context, ArrayList<PaymentItem> items, String offerText, View.OnClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.offerText = offerText;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public PaymentMethodsAdapter.PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = li.inflate(R.layout.payment_method_item, parent, false);
        PaymentMethodsAdapter.PaymentMethodViewHolder viewHolder = new PaymentMethodsAdapter.PaymentMethodViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PaymentMethodViewHolder holder, int position) {
        PaymentItem item = items.get(position);

        holder.iconImage.setImageResource(item.getPaymentMethodIconResId());
        holder.methodText.setText(item.getPaymentMethodTextResId());

        // The offer line needs both the item flag and non-blank text; otherwise it is hidden,
        // which also resets recycled holders that had shown it.
        if(item.isShowOffertext() && StringUtils.isNotBlank(offerText)) {
            holder.offerText.setVisibility(View.VISIBLE);
            holder.offerText.setText(offerText);
        } else {
            holder.offerText.setVisibility(View.GONE);
        }

        // Only the last row hides its divider: with 3 items, position 2 hides it, while positions
        // 0 and 1 show it.
        holder.bottomDivider.setVisibility(position == (items.size() - 1) ? View.GONE : View.VISIBLE);

        // The payment method id is how the click listener identifies which method was tapped.
        holder.parentLayout.setId(item.getPaymentMethodId());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, rows still receive clicks but nothing happens.
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView methodText;
        TextView offerText;
        View bottomDivider;

        RelativeLayout parentLayout;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.ivPaymentMethodIcon);
            methodText = (TextView) itemView.findViewById(R.id.tvPaymentMethodText);
            offerText = (TextView) itemView.findViewById(R.id.tvPaymentMethodOfferText);
            bottomDivider = itemView.findViewById(R.id.bottomDiv);

            parentLayout = (RelativeLayout) itemView.findViewById(R.id.rlPaymentMethodParent);
        }
    }
}
