/*
 * Shows the bookings waiting for confirmation in a RecyclerView, with an optional header row for
 * the reschedule count. The presenter, created in onCreateView, loads the list and calls back
 * through the view interface. showList fills the adapter and reports the order count to the host
 * activity, showRefreshing and showNetworkError drive the spinner and toasts, and openDetail
 * starts the detail screen for a result. The adapter, the result listener and the click handlers
 * share the orders list, the showHeader flag and selectedPosition. An OK result from the detail
 * screen removes the chosen order locally, reports the new count and, depending on the returned
 * status, tells the activity the order was confirmed or closed.
 */
package com.oblarel.cityhunter.pending;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrder;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;
import com.oblarel.net.bean.NetOrderStatus;
import com.oblarel.utility.Utility;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

@Instrumented
public class ConfirmBookingFragment extends Fragment implements IConfirmBookingView{
    /**
     * Package-private so the pager fragment hosting this page can call loadList on it. It is
     * created in onCreateView, so it is null until the view exists.
     */
    ConfirmBookingPresenter presenter;
    /**
     * Protected so the pager fragment hosting this page can enable or disable pull-to-refresh.
     */
    protected SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NetCityHunterPendingOrderList orderList;
    /**
     * Items of the last successful load, null before any. The adapter treats null as no orders.
     */
    private ArrayList<NetCityHunterPendingOrder> orders;
    private ConfirmBookingAdapter adapter;
    private TextView emptyView;
    /**
     * Derived in setRescheduleCount. It decides whether position 0 is the header row and whether
     * order positions are shifted by one.
     */
    private boolean showHeader;
    /**
     * 改期订单个数
     */
    private int rescheduleCount;
    /**
     * Index into orders, with the header already subtracted, of the last tapped order. The result
     * listener uses it to remove that order; it is -1 until the first tap.
     */
    int selectedPosition = -1;
    /**
     * The attached activity, cast in onAttach and cleared in onDetach so that callbacks arriving
     * after detach are skipped.
     */
    OnConfirmBookingFragmentInteractionListener interactionListener;
    /**
     * Receives results of screens started with this listener. Request code 1 is the detail screen;
     * code 2, from the header, is not acted on.
     */
    private OpenActivityForResultHelper.ResultListener resultListener = new OpenActivityForResultHelper.ResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    // remove(int) drops the order by index, so the order tapped before opening the
                    // detail screen disappears without a reload.
                    orders.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    // The item count includes the header row. With the header and no orders the
                    // count is 1, so the empty view stays hidden. The count passed to the listener
                    // excludes the header.
                    if (adapter.getItemCount() == 0) emptyView.setVisibility(View.VISIBLE);
                    if (interactionListener != null) {
                        interactionListener.setConfirmBookingOrderListCount(orders.size());
                        // Status code 10 triggers onOrderConfirmed and codes 30 or 31 trigger
                        // onOrderClosed. Any other code, or a missing extra, only updates the
                        // count.
                        NetOrderStatus status = data.getParcelableExtra("key_order_status");
                        if (status != null) {
                            if (status.code == 10) {
                                interactionListener.onOrderConfirmed();
                            } else if (status.code == 30 || status.code == 31) {
                                interactionListener.onOrderClosed();
                            }
                        }
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here rather than in onCreate, so each recreated view gets a new presenter.
        presenter = new ConfirmBookingPresenter(this, new NetCityHunterManager(getActivity()));
        View root = inflater.inflate(R.layout.cityhunter_hunter_pending_item, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlPendingOrder);
        refreshLayout.setColorSchemeResources(R.color.chh_tabtext_selected);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvPendingOrder);
        emptyView = (TextView) view.findViewById(R.id.tvError);
        emptyView.setText(getString(R.string.tv_cityhunter_hunter_bookimg_empty));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConfirmBookingAdapter();
        recyclerView.setAdapter(adapter);
        // The first load starts as soon as the list is set up. Pulling down reloads through the
        // same presenter call.
        presenter.loadList();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadList();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; any other activity fails at attach
            // time with a message naming the interface.
            interactionListener = (OnConfirmBookingFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConfirmBookingFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Example: a count of 2 shows a header reading "2" above the orders, while 0 or less removes
     * the header. Notifying only when the adapter exists lets the host call this before the view
     * is built; the stored values are read when the adapter first counts its items.
     */
    public void setRescheduleCount(int rescheduleCount) {
        showHeader = rescheduleCount > 0;
        this.rescheduleCount = rescheduleCount;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showList(NetCityHunterBase<NetCityHunterPendingOrderList> list) {
        // Status 0 is handled as success. Any other status shows the returned message as a toast
        // and keeps the current list.
        if (list.status == 0) {
            orderList = list.data;
            orders = orderList.items;
            adapter.notifyDataSetChanged();
            if (interactionListener != null) {
                // A null item list is reported as zero orders.
                interactionListener.setConfirmBookingOrderListCount(orders != null ? orders.size() : 0);
            }
            if (adapter.getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (getActivity() != null) {
                Utility.showToastMessage(getActivity(), list.message);
            }
        }
        // The spinner is stopped on both the success and the error path.
        showRefreshing(false);
    }

    @Override
    public void openDetail(NetCityHunterPendingOrder order) {
        // Only the id, guest name, avatar and product title are handed to the detail screen.
        Intent i = new Intent(getActivity(), BookingDetailActivity.class);
        i.putExtra("order_id", order.order_id);
        i.putExtra("guest_name", order.client_name);
        i.putExtra("guest_avatar", order.client_avatar);
        i.putExtra("product_name", order.product_title);
        // Request code 1 routes the result to the removal branch of resultListener.
        OpenActivityForResultHelper.getInstance(getActivity())
                .startActivityForResult2(this, 1, i, resultListener);
    }

    @Override
    public void showRefreshing(final boolean refreshing) {
        // Posting defers the change to the view's message queue, so it runs on the UI thread after
        // any layout already queued.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showNetworkError() {
        // Returns early when detached or finishing. The toast uses the application context, so it
        // does not depend on the activity staying alive.
        if (getActivity() == null || getActivity().isFinishing()) return;
        Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
        showRefreshing(false);
    }

    /**
     * Implemented by the host activity. It receives the order count after each load and each
     * removal, and the outcome of the detail screen.
     */
    public interface OnConfirmBookingFragmentInteractionListener {
        void setConfirmBookingOrderListCount(int count);
        void onOrderConfirmed();
        void onOrderClosed();
    }

    @Override
    public void onHiddenChanged(boolean b) {
        super.onHiddenChanged(b);
        VdsAgent.onFragmentHiddenChanged(this, b);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
        VdsAgent.setFragmentUserVisibleHint(this, b);
    }

    /**
     * Maps positions to rows. With the header on, position 0 is the header and position n is order
     * n-1; with it off, position n is order n.
     */
    public class ConfirmBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The viewType values come from getItemViewType: 0 for the header, 1 for an order.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View header = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cityhunter_hunter_confirmbooking_header, parent, false);
                    holder = new HeaderHolder(header);
                    break;
                case 1:
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cityhunter_hunter_confirmbooking_item, parent, false);
                    holder = new ConfirmBookingHolder(itemView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    headerHolder.rescheduleCountView.setText("" + rescheduleCount);
                    break;
                case 1:
                    // Example: with the header and 3 orders, position 2 binds orders.get(1) and
                    // tags position 1.
                    NetCityHunterPendingOrder data = orders.get(showHeader ? position - 1 : position);
                    ConfirmBookingHolder orderHolder = (ConfirmBookingHolder) holder;
                    orderHolder.guestNameView.setText(data.client_name);
                    orderHolder.productNameView.setText(data.product_title);
                    // The timestamp is multiplied by 1000L, so the product is computed in long
                    // arithmetic.
                    orderHolder.bookingTimeView.setText(String.format(getString(R.string.tv_cityhunter_hunter_booking_by),
                            Utility.formatRelativeTime(getActivity(), data.datetime * 1000L)));
                    FrescoManager.load(data.client_avatar).into(orderHolder.guestAvatarView);
                    // Tags are set on every bind because holders are recycled. The click listener
                    // reads them back instead of asking for the adapter position.
                    orderHolder.itemView.setTag(R.id.tag_item, data);
                    orderHolder.itemView.setTag(R.id.tag_position, showHeader ? position - 1 : position);
                    break;
            }
        }

        /**
         * With the header on, the count is the order count plus one, so it is 1 even with no
         * orders. Without the header, it is 0 until a list has loaded.
         */
        @Override
        public int getItemCount() {
            if (showHeader) {
                return (orders != null) ? orders.size() + 1 : 1;
            } else {
                return (orders != null) ? orders.size() : 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (showHeader) {
                return (position == 0) ? 0 : 1;
            } else {
                return 1;
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView rescheduleCountView;

            /**
             * Tapping the header opens the reschedule screen with request code 2, which
             * resultListener does not act on.
             */
            public HeaderHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                rescheduleCountView = (TextView) itemView.findViewById(R.id.tvRescheduleCount);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent i = new Intent(getActivity(), ConfirmRescheduleActivity.class);
                        OpenActivityForResultHelper.getInstance(getActivity())
                                .startActivityForResult2(ConfirmBookingFragment.this, 2, i, resultListener);
                    }
                });
            }
        }

        public class ConfirmBookingHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView guestNameView;
            public TextView productNameView;
            public SimpleDraweeView guestAvatarView;
            public TextView bookingTimeView;

            public ConfirmBookingHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                guestNameView = (TextView) itemView.findViewById(R.id.tvGuestName);
                productNameView = (TextView) itemView.findViewById(R.id.tvProductName);
                guestAvatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivGuestAvatar);
                bookingTimeView = (TextView) itemView.findViewById(R.id.tvBookingTime);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The tag already excludes the header, so it is used directly as an index
                        // into orders.
                        selectedPosition = (int) v.getTag(R.id.tag_position);
                        NetCityHunterPendingOrder item = (NetCityHunterPendingOrder) v.getTag(R.id.tag_item);
                        openDetail(item);
                    }
                });
            }
        }
    }

}
