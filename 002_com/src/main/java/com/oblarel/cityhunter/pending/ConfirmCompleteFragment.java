/*
 * Shows the hunter's orders in completed state 2 as a pull-to-refresh list and reports the count
 * to the host activity. ConfirmCompletePresenter fetches the list and calls back showList or
 * showNetworkError. Tapping a row records its position, opens BookingDetailActivity and then
 * listens on RxBus. When a ConfirmEvent arrives, that recorded row is removed and the host is told
 * the new count. The host activity must implement OnConfirmCompleteFragmentInteractionListener,
 * which onAttach enforces. The listener is cleared on detach, so every call to it is null-checked.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrder;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConfirmCompleteFragment.OnConfirmCompleteFragmentInteractionListener} interface
 * to handle interaction events.
 */
@Instrumented
public class ConfirmCompleteFragment extends Fragment implements IConfirmCompleteView {

    private RecyclerView recyclerView;
    private ConfirmCompleteAdapter adapter;
    /**
     * Holds the last successful response; orders points at its items list, which the adapter reads
     * directly.
     */
    private NetCityHunterPendingOrderList orderList;
    protected SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private ArrayList<NetCityHunterPendingOrder> orders;
    /**
     * Set by a row click and read when a ConfirmEvent arrives, so it must still index the tapped
     * row at that time.
     */
    private int selectedPosition;
    /**
     * Replaced in each onViewCreated and unsubscribed in onDestroy; it holds at most the one RxBus
     * subscription made by openDetail.
     */
    private CompositeSubscription subscriptions;
    ConfirmCompletePresenter presenter;

    /**
     * Posted on RxBus to report a finished action on the opened order; codes 30 and 31 also
     * trigger onOrderStatusChanged.
     */
    public static class ConfirmEvent {
        private int code;

        public ConfirmEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    public interface OnConfirmCompleteFragmentInteractionListener {
        void setConfirmCompleteOrderListCount(int count);
        void onOrderStatusChanged();
    }

    OnConfirmCompleteFragmentInteractionListener interactionListener;

    public ConfirmCompleteFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built here, before onViewCreated, because onViewCreated starts loading
        // through it.
        presenter = new ConfirmCompletePresenter(this, new NetCityHunterManager(getActivity()));
        // The shared pending-list layout is reused; only its empty-state text is changed for this
        // tab in onViewCreated.
        return inflater.inflate(R.layout.cityhunter_hunter_pending_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlPendingOrder);
        swipeRefresh.setColorSchemeResources(R.color.chh_tabtext_selected);
        emptyView = (TextView) view.findViewById(R.id.tvError);
        emptyView.setText(getString(R.string.tv_cityhunter_hunter_complete_empty));
        recyclerView = (RecyclerView) view.findViewById(R.id.rvPendingOrder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConfirmCompleteAdapter();
        recyclerView.setAdapter(adapter);
        // Loads the list once on view creation; later loads come only from the pull-to-refresh
        // listener.
        presenter.loadList();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                presenter.loadList();
            }
        });

        // unsubscribe leaves a CompositeSubscription unusable, since anything added afterwards is
        // unsubscribed at once, so a recreated view needs a fresh one.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void  onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails here, at attach time, with a clear message instead of failing later
            // on first use.
            interactionListener = (OnConfirmCompleteFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConfirmCompleteFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void showList(NetCityHunterBase<NetCityHunterPendingOrderList> list) {
        // Status 0 means the server accepted the request; any other status shows the server's
        // message and keeps the current rows.
        if (list.status == 0) {
            orderList = list.data;
            orders = orderList.items;
            adapter.notifyDataSetChanged();

            if (interactionListener != null) {
                // Reports the size after the swap, for example 3 when the response holds three
                // items.
                interactionListener.setConfirmCompleteOrderListCount(adapter.getItemCount());
            }

            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (getActivity() != null) {
                Utility.showToastMessage(getActivity(), list.message);
            }
        }
        // Runs on both branches, so the spinner stops whether or not the status was 0.
        showRefreshing(false);
    }

    public class ConfirmCompleteAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ConfirmCompleteHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Inflates one row view and wraps it in a holder, which also sets up the row's click
         * listener.
         */
        public ConfirmCompleteHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_confirmcomplete_item, parent, false);
            ConfirmCompleteHolder holder = new ConfirmCompleteHolder(itemView);
            return holder;
        }

        /**
         * Fills the row at position from orders; the list must already be loaded, which
         * getItemCount ensures by returning 0 before that.
         */
        public void bindHolder(ConfirmCompleteHolder holder, int position) {
            NetCityHunterPendingOrder order = orders.get(position);
            holder.nameText.setText(order.client_name);
            holder.productText.setText(order.product_title);
            // The reschedule tag shows only when a reschedule exists, its status is "pending" and
            // its user is "hunter"; a null rescheduleDev hides it.
            if (order.rescheduleDev != null && "pending".equals(order.rescheduleDev.status)
                    && "hunter".equals(order.rescheduleDev.user)) {
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }

            // With an empty avatar URL the image view is left as it is.
            if (!TextUtils.isEmpty(order.client_avatar)) {
                FrescoManager.load(order.client_avatar).into(holder.avatar);
            }

            // The click listener is built once per holder, so the current order and position are
            // stored as tags on each bind and read back on click.
            holder.itemView.setTag(R.id.tag_item, order);
            holder.itemView.setTag(R.id.tag_position, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while orders is still null, before the first successful load.
            int count = 0;
            if (orders != null) {
                count = orders.size();
            }

            return count;
        }

        public class ConfirmCompleteHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView productText;
            public TextView statusText;
            public SimpleDraweeView avatar;
            public View itemView;
            public ConfirmCompleteHolder(final View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.tvGuestName);
                productText = (TextView) itemView.findViewById(R.id.tvProductName);
                statusText = (TextView) itemView.findViewById(R.id.tvRescheduleState);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.ivGuestAvatar);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Remembered so the RxBus callback in openDetail knows which row to
                        // remove.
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
        // The detail screen gets the order id plus the guest name, avatar and product title for
        // display.
        Intent intent = new Intent(getActivity(), BookingDetailActivity.class);
        intent.putExtra("order_id", order.order_id);
        intent.putExtra("guest_name", order.client_name);
        intent.putExtra("guest_avatar", order.client_avatar);
        intent.putExtra("product_name", order.product_title);
        getActivity().startActivity(intent);

        // After opening the detail screen, this listens on the bus for a ConfirmEvent. The
        // subscription is kept in subscriptions and ended in onDestroy. Any earlier one is ended first.
        subscriptions.clear();
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Under RxJava's contract no more events reach this subscriber after onError, so
                // later ConfirmEvents are not handled.
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                // Any ConfirmEvent removes the recorded row, whatever its code; other bus objects
                // are ignored.
                if (o instanceof ConfirmEvent) {
                    int code = ((ConfirmEvent) o).getCode();
                    orders.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    // The empty view is only shown here, never hidden, since removal can only
                    // shrink the list.
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    if (interactionListener != null) {
                        interactionListener.setConfirmCompleteOrderListCount(adapter.getItemCount());

                        // Only codes 30 and 31 also signal a status change; other codes only
                        // update the count.
                        if (code == 30 || code == 31) {
                            interactionListener.onOrderStatusChanged();
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void showRefreshing(final boolean refreshing) {
        // Posted to the view's queue so the change runs on the UI thread after any pending layout,
        // whichever thread calls it.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showNetworkError() {
        // Skipped when the fragment is detached or the activity is finishing; the application
        // context is used for the toast, and the spinner stops only in this case.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
            showRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so events after destruction no longer touch this fragment's
        // views.
        subscriptions.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These lifecycle overrides only forward state to VdsAgent after calling super.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
