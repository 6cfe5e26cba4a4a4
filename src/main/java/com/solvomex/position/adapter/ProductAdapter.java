/*
 * Displays ProductVO entries as selectable cards, where tapping a card leaves only that product
 * checked. On a tap, the holder clears the checked flag on every product, sets it on the tapped
 * one, stores that product as selectedProduct and rebinds all rows. onBindViewHolder then styles
 * each card from its checked flag and fills in the price and a text built from the product's
 * features. The checked state lives in the ProductVO objects themselves, so products handed to
 * setProducts with the flag already set render as selected. selectedProduct changes only through a
 * tap or setSelectedProduct.
 */
package com.solvomex.position.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.net.net.Linq;
import com.solvomex.position.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<ProductVO> products;
    private ProductVO selectedProduct;


    public interface OnProductSelectListener {

    }

    public ProductAdapter(Context context, OnProductSelectListener listener) {
        this.context = context;
    }

    /**
     * Resets the flag on every product in the current list; a null list is skipped.
     */
    private void clearSelection() {
        if (products != null) {
            for (ProductVO product : products) {
                product.setChecked(false);
            }
        }
    }

    /**
     * Builds one line per feature and joins the lines with newlines. An amount limit adds the
     * amount description plus a fixed suffix, and an expiry limit adds the length plus the unit's
     * description. A feature with neither limit gets a fixed label. A feature with both limits
     * puts both parts on the same line.
     */
    private String describeFeatures(ProductVO product) {
        return Linq.of(product.getProductFeatures())
                .map(feature -> {
                    StringBuilder sb = new StringBuilder();
                    if (feature.isLimitAmount()) {
                        sb.append(feature.getAmountDesc() + "次");
                    }
                    if (feature.isLimitExpireTime()) {
                        sb.append(feature.getExpireLength() + feature.getExpireUnit().getDesc());
                    }
                    if (!feature.isLimitAmount() && !feature.isLimitExpireTime()) {
                        sb.append("永久会员");
                    }
                    return sb.toString();
                })
                .join("\n");
    }

    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    /**
     * Only stores the reference; it neither changes checked flags nor rebinds, so the cards keep
     * their current look.
     */
    public ProductAdapter setSelectedProduct(ProductVO selectedProduct) {
        this.selectedProduct = selectedProduct;
        return this;
    }

    /**
     * Replaces the list and rebinds; selectedProduct is left as it was.
     */
    public ProductAdapter setProducts(List<ProductVO> products) {
        this.products = products;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProductVO product = products.get(position);
        // Background, price color, unit color and the time-view badge all switch on the same
        // checked flag, so a selected card changes all four together.
        viewHolder.itemRootView.setBackgroundResource(product.isChecked() ? R.drawable.item_pay_selected : R.drawable.item_pay_default);
        viewHolder.moneyView.setTextColor(product.isChecked() ? Color.parseColor("#F4C31F") : Color.parseColor("#FFFFFF"));
        viewHolder.unitView.setTextColor(product.isChecked() ? Color.parseColor("#F4C31F") : Color.parseColor("#FFFFFF"));
        viewHolder.timeView.setBackgroundResource(product.isChecked() ? R.drawable.oval_pay_item_mark : R.drawable.empty);
        viewHolder.timeView.setText(describeFeatures(product));
        // Trailing zeros are dropped, so 12.50 shows as "12.5" and 100.00 as "100".
        viewHolder.moneyView.setText(product.getPrice().stripTrailingZeros().toPlainString());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, viewGroup, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private View itemRootView;
        private TextView timeView;
        private TextView moneyView;
        private TextView unitView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRootView = itemView.findViewById(R.id.itemRoot);
            timeView = itemView.findViewById(R.id.tvTime);
            moneyView = itemView.findViewById(R.id.tvMoney);
            unitView = itemView.findViewById(R.id.tvUnit);

            // Assigned only when the item view has no click listener yet, so a listener attached
            // earlier is kept.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Clearing first means only the tapped product remains checked afterwards.
            clearSelection();
            // getAdapterPosition gives the holder's current position in the adapter rather than
            // the one it was last bound at.
            selectedProduct = products.get(getAdapterPosition());
            selectedProduct.setChecked(true);
            // A full rebind is needed because the previously checked card, which may be anywhere
            // in the list, must also be restyled.
            notifyDataSetChanged();
        }

    }

}
