/*
 * Lists orders with a requested reschedule and opens the booking detail for a tapped row.
 * ConfirmReschedulePresenter loads the data and calls back showList or showNetworkError. A row
 * click records its position and starts BookingDetailActivity through OpenActivityForResultHelper
 * with request code 2. When that screen returns result code 2, resultListener removes the recorded
 * row. The hosting activity forwards activity results to the helper, which is how the listener
 * gets called.
 */
package com.oblarel.cityhunter.pending;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.oblarel.R;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.BaseFragment;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrder;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;
import com.oblarel.utility.Utility;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ConfirmRescheduleFragment extends BaseFragment implements IConfirmRescheduleView {

    ConfirmReschedulePresenter presenter;
    /**
     * Package-visible so the generated ViewBinder can assign it; the same holds for
     * rvRescheduleOrder.
     */
    @Bind(R.id.srlRescheduleOrder)
    SwipeRefreshLayout srlRescheduleOrder;
    @Bind(R.id.rvRescheduleOrder)
    RecyclerView rvRescheduleOrder;
    private ConfirmRescheduleAdapter adapter;
    private NetCityHunterPendingOrderList orderList;
    private ArrayList<NetCityHunterPendingOrder> orders;
    /**
     * Stays -1 until a row is clicked, then holds that row's position for resultListener.
     */
    int selectedPosition = -1;

    private OpenActivityForResultHelper.ResultListener resultListener =
            new OpenActivityForResultHelper.ResultListener() {
        @Override
        public void onResult(int requstCode, int resultCode, Intent intent) {
            // Both codes are 2: the request code matches the one passed in openDetail, and result
            // code 2 means the tapped order should leave the list.
            if (requstCode == 2 && resultCode == 2) {
                orders.remove(selectedPosition);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // The presenter is created next to the layout id, and onViewCreated relies on it already
        // being set.
        presenter = new ConfirmReschedulePresenter(this, new NetCityHunterManager(getActivity()));
        return R.layout.confirm_reschedule_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRescheduleOrder.setLayoutManager(layoutManager);
        adapter = new ConfirmRescheduleAdapter();
        rvRescheduleOrder.setAdapter(adapter);
        // Posted so the spinner is switched on after the swipe layout has been laid out.
        srlRescheduleOrder.post(new Runnable() {
            @Override
            public void run() {
                srlRescheduleOrder.setRefreshing(true);
            }
        });
        presenter.loadReschedules();

        srlRescheduleOrder.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
    }

    @Override
    public void showList(NetCityHunterBase<NetCityHunterPendingOrderList> list) {
        // Stops the spinner first, on both the success and the error path.
        srlRescheduleOrder.setRefreshing(false);
        if (list.status == 0) {
            orderList = list.data;
            orders = orderList.items;
            adapter.notifyDataSetChanged();
            // After one successful load, pull-to-refresh is turned off for this screen.
            srlRescheduleOrder.setEnabled(false);
        } else {
            if (getActivity() != null) {
                Utility.showToastMessage(getActivity(), list.message);
            }
        }
    }

    @Override
    public void showNetworkError() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
            srlRescheduleOrder.setRefreshing(false);
        }
    }

    public class ConfirmRescheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirmbooking_item, parent, false);
            ConfirmBookingHolder holder = new ConfirmBookingHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Reads from orders, which getItemCount guards by returning 0 while it is null.
            NetCityHunterPendingOrder order = orders.get(position);
            ConfirmBookingHolder confirmBookingHolder = (ConfirmBookingHolder) holder;
            confirmBookingHolder.nameText.setText(order.client_name);
            confirmBookingHolder.productText.setText(order.product_title);
            // Fills the reschedule-to string resource with the order's reschedule_date through
            // String.format.
            confirmBookingHolder.timeText.setText(String.format(getString(
                    R.string.tv_cityhunter_hunter_reschedule_to), order.reschedule_date));
            // The avatar is loaded with no empty check, unlike the completed-orders list.
            FrescoManager.load(order.client_avatar).into(confirmBookingHolder.avatar);

            // The click listener is set once per holder, so the bound order and position are kept
            // as tags and read back on click.
            holder.itemView.setTag(R.id.tag_item, order);
            holder.itemView.setTag(R.id.tag_position, position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (orders != null) {
                count = orders.size();
            }

            return count;
        }

        public class ConfirmBookingHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView productText;
            public TextView timeText;
            public SimpleDraweeView avatar;
            public View itemView;
            public ConfirmBookingHolder(final View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.tvGuestName);
                productText = (TextView) itemView.findViewById(R.id.tvProductName);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivGuestAvatar);
                timeText = (TextView) itemView.findViewById(R.id.tvBookingTime);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Records the tapped row so the result listener can remove it when the
                        // detail screen reports result code 2.
                        selectedPosition = (int) v.getTag(R.id.tag_position);
                        NetCityHunterPendingOrder item = (NetCityHunterPendingOrder) v.getTag(R.id.tag_item);
                        openDetail(item);
                    }
                });
            }
        }
    }

    @Override
    public void openDetail(NetCityHunterPendingOrder order) {
        Intent intent = new Intent(getActivity(), BookingDetailActivity.class);
        intent.putExtra("order_id", order.order_id);
        intent.putExtra("guest_name", order.client_name);
        intent.putExtra("guest_avatar", order.client_avatar);
        intent.putExtra("product_name", order.product_title);

        // Request code 2 here must match the check in resultListener; the helper keeps
        // resultListener until the activity clears its listeners.
        OpenActivityForResultHelper.getInstance(getActivity())
                .startActivityForResult2(this, 2, intent, resultListener);
    }
}
