/*
 * Lists products as tappable titles. The product whose id equals productId is drawn in white and
 * the rest in grey. A tap hands the row's bound product to the ChooseOnClickListener. The adapter
 * does not change the selection itself, so the caller sets it through setProductId, which redraws
 * every row.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityhunterOrderCalendar;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CityHunterOrderCalendarProductListAdapter extends RecyclerView.Adapter {
    public List<NetCityhunterOrderCalendar.Products> products;
    private Context context;
    /**
     * Starts at -1, so no row is highlighted unless a product has id -1.
     */
    public long productId = -1;

    public CityHunterOrderCalendarProductListAdapter(List<NetCityhunterOrderCalendar.Products> list, long productId, Context context) {
        this.products = list;
        this.context = context;
        this.productId = productId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Every row is rebound because both the old and the new selection change colour.
     */
    public void setProductId(long productId){
        this.productId = productId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    public void bindItem(ItemViewHolder itemHolder, int position) {
        NetCityhunterOrderCalendar.Products product = products.get(position);
        itemHolder.bind(product, context);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_order_calendar_product_list_recyclerview_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * An inner (non-static) class, so bind and the click handler can read the adapter's current
     * productId and chooseListener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private NetCityhunterOrderCalendar.Products product;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tvName);
            // chooseListener is read at click time, so it must be set through
            // setChooseOnClickListener before the first tap. The product passed is the one from
            // the latest bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    chooseListener.setChooseOnClickListener(product);
                }
            });
        }

        public void bind(NetCityhunterOrderCalendar.Products product, Context context) {
            this.product = product;
            titleView.setText(product.title);

            // Both branches set a colour, so a recycled row never keeps its previous product's
            // highlight.
            if(productId == product.id){
                titleView.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                titleView.setTextColor(context.getResources().getColor(R.color.color_b0b0b0));
            }
        }
    }


    public void setChooseOnClickListener(ChooseOnClickListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public ChooseOnClickListener chooseListener;
    public interface ChooseOnClickListener {
        void setChooseOnClickListener(NetCityhunterOrderCalendar.Products item );
    }
}
