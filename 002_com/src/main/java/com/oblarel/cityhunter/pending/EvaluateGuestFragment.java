/*
 * Lists orders whose guests still await the hunter's evaluation, and drops each one once its
 * evaluation screen reports success. EvaluateGuestPresenter fetches the list and calls back
 * showList, showRefreshing or showNetworkError. showList stores the reply's items in orders, which
 * EvaluateGuestAdapter renders in one of two row layouts. A row click records selectedPosition and
 * calls openDetail, which starts CityHunterEvaluateContentActivity with request code 3. On
 * RESULT_OK, resultListener removes that row and reports the new count to the hosting activity.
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
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateContentActivity;
import com.oblarel.http.FrescoManager;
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

/**
 * Description：待评价房客订单
 */

@Instrumented
public class EvaluateGuestFragment extends Fragment implements IEvaluateGuestView {

    protected SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Set in onAttach from the hosting activity; it receives the row count after every load and
     * every removal.
     */
    OnEvaluateGuestFragmentInteractionListener interactionListener;
    private NetCityHunterPendingOrderList orderList;
    /**
     * orders is the same list object as orderList.items, so removals in resultListener change
     * orderList too. Both stay null until the first successful load, and getItemCount treats that
     * as zero rows.
     */
    private ArrayList<NetCityHunterPendingOrder> orders;
    EvaluateGuestPresenter presenter;
    private EvaluateGuestAdapter adapter;
    /**
     * Adapter position of the last clicked row, written by the row click listeners before
     * openDetail. resultListener removes the order at this index, so it must still name the same
     * row when the evaluation screen returns.
     */
    private int selectedPosition;

    private OpenActivityForResultHelper.ResultListener resultListener = new OpenActivityForResultHelper.ResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                // 3 is the request code openDetail passes to startActivityForResult2; other codes
                // and results other than RESULT_OK leave the list unchanged.
                case 3:
                    if (resultCode == Activity.RESULT_OK) {
                        // Example: with three orders and the second one clicked, selectedPosition
                        // is 1. The list shrinks to two and the activity is told 2; when the last
                        // order goes, the empty text appears.
                        orders.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        if (adapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (interactionListener != null) {
                            interactionListener.setEvaluateGuestOrderListCount(adapter.getItemCount());
                        }
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created here so it exists before onViewCreated calls loadList.
        presenter = new EvaluateGuestPresenter(this, new NetCityHunterManager(getActivity()));
        View v = inflater.inflate(R.layout.cityhunter_hunter_pending_item, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlPendingOrder);
        refreshLayout.setColorSchemeResources(R.color.chh_tabtext_selected);
        emptyView = (TextView) view.findViewById(R.id.tvError);
        emptyView.setText(getString(R.string.tv_cityhunter_hunter_evaluate_empty));
        recyclerView = (RecyclerView) view.findViewById(R.id.rvPendingOrder);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must exist before loadList, because showList calls notifyDataSetChanged on
        // it.
        adapter = new EvaluateGuestAdapter();
        recyclerView.setAdapter(adapter);
        // The first load runs as soon as the view exists, and pull-to-refresh repeats the same
        // request. Each successful reply replaces the whole list rather than adding to it.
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
            // The cast makes the interface a precondition: an activity without it fails at attach
            // with a ClassCastException naming that activity. Because onAttach runs before
            // onCreateView, the listener is set before any load starts.
            interactionListener = (OnEvaluateGuestFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEvaluateGuestFragmentInteractionListener");
        }
    }

    @Override
    public void showList(NetCityHunterBase<NetCityHunterPendingOrderList> orderList) {
        // Status 0 in the parsed body marks success. Any other status keeps the current rows and
        // shows the server's message as a toast, skipped when the fragment has no activity.
        if (orderList.status == 0) {
            this.orderList = orderList.data;
            this.orders = this.orderList.items;
            adapter.notifyDataSetChanged();
            if (interactionListener != null) {
                interactionListener.setEvaluateGuestOrderListCount(adapter.getItemCount());
            }
            // The empty text is toggled both ways here because a refresh can empty the list or
            // refill it.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (getActivity() != null) {
                com.oblarel.utility.Utility.showToastMessage(getActivity(), orderList.message);
            }
        }
        // Runs on both branches, so the spinner that loadList turned on stops once a parsed reply
        // arrives.
        showRefreshing(false);
    }

    @Override
    public void openDetail(long orderId) {
        Intent intent = new Intent(getActivity(), CityHunterEvaluateContentActivity.class);
        intent.putExtra("key_order_id", orderId);
        intent.putExtra("key_type", "hunter");
        OpenActivityForResultHelper.getInstance(getActivity()).startActivityForResult2(this, 3, intent, resultListener);
    }

    @Override
    public void showRefreshing(final boolean refreshing) {
        // View.post puts the change on the view's message queue and holds it until the view is
        // attached. This lets loadList call it from onViewCreated as well as from the handler.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showNetworkError() {
        // A reply can arrive after the fragment has left its activity; this returns before
        // getActivity() is used when it is null or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        com.oblarel.utility.Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
        showRefreshing(false);
    }

    /**
     * Implemented by the hosting activity, which onAttach enforces; it receives the number of rows
     * after each load or removal.
     */
    public interface OnEvaluateGuestFragmentInteractionListener {
        void setEvaluateGuestOrderListCount (int orderCount);
    }

    public class EvaluateGuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public int getItemViewType(int position) {
            // Type 0 is an order with a null or empty guest comment, and type 1 is any other
            // order. onCreateViewHolder and onBindViewHolder switch on the same two values, so a
            // new type must be added in all three places.
            return TextUtils.isEmpty(orders.get(position).client_comment) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View vSimple = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_evaluate_guest_simple_item, parent, false);
                    holder = new EvaluateGuestSimpleHolder(vSimple);
                    break;
                case 1:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_evaluateguest_item, parent, false);
                    holder = new EvaluateGuestHolder(v);
                    break;
            }
            // getItemViewType returns only 0 or 1, so one of the cases always assigns holder.
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NetCityHunterPendingOrder pendingOrder = orders.get(position);
            switch (getItemViewType(position)) {
                case 0:
                    EvaluateGuestSimpleHolder simpleHolder = (EvaluateGuestSimpleHolder) holder;
                    simpleHolder.guestNameView.setText(pendingOrder.client_name);
                    simpleHolder.productNameView.setText(pendingOrder.product_title);
                    // datetime is multiplied by 1000L, treating it as seconds: 1500000000 becomes
                    // 1500000000000 milliseconds. The long literal makes the product long even if
                    // datetime is an int.
                    simpleHolder.timeView.setText(Utility.formatDateTime(pendingOrder.datetime * 1000L));
                    FrescoManager.load(pendingOrder.client_avatar).into(simpleHolder.avatarView);
                    // The order and its position are stored on the row view at bind time. The
                    // click listener is created once per holder, so it reads these tags to get the
                    // row's current data.
                    simpleHolder.itemView.setTag(R.id.tag_item, pendingOrder);
                    simpleHolder.itemView.setTag(R.id.tag_position, position);
                    break;
                case 1:
                    EvaluateGuestHolder guestHolder = (EvaluateGuestHolder) holder;
                    guestHolder.guestNameView.setText(pendingOrder.client_name);
                    guestHolder.productNameView.setText(pendingOrder.product_title);
                    guestHolder.timeView.setText(Utility.formatDateTime(pendingOrder.datetime * 1000L));
                    FrescoManager.load(pendingOrder.client_avatar).into(guestHolder.avatarView);
                    // The ellipsis is appended whatever the comment's length.
                    guestHolder.commentView.setText(pendingOrder.client_comment + "...");
                    guestHolder.itemView.setTag(R.id.tag_item, pendingOrder);
                    guestHolder.itemView.setTag(R.id.tag_position, position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null orders list, before the first successful load, counts as zero rows. This is
            // why the RecyclerView can be attached in onViewCreated before any data exists.
            return orders != null ? orders.size() : 0;
        }

        public class EvaluateGuestHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public TextView guestNameView;
            public TextView productNameView;
            public SimpleDraweeView avatarView;
            public TextView timeView;
            public TextView commentView;

            public EvaluateGuestHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                guestNameView = (TextView) itemView.findViewById(R.id.tvGuestName);
                productNameView = (TextView) itemView.findViewById(R.id.tvProductName);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivGuestAvatar);
                timeView = (TextView) itemView.findViewById(R.id.tvTime);
                commentView = (TextView) itemView.findViewById(R.id.tvGuestComment);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Reads the position tag set in onBindViewHolder and stores it in the
                        // fragment field that resultListener uses; the item tag supplies the order
                        // id to open.
                        selectedPosition = (int) v.getTag(R.id.tag_position);
                        NetCityHunterPendingOrder pendingOrder = (NetCityHunterPendingOrder) v.getTag(R.id.tag_item);
                        openDetail(pendingOrder.order_id);
                    }
                });
            }
        }

        public class EvaluateGuestSimpleHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public TextView guestNameView;
            public TextView productNameView;
            public SimpleDraweeView avatarView;
            public TextView timeView;

            public EvaluateGuestSimpleHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                guestNameView = (TextView) itemView.findViewById(R.id.tvGuestName);
                productNameView = (TextView) itemView.findViewById(R.id.tvProductName);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivGuestAvatar);
                timeView = (TextView) itemView.findViewById(R.id.tvTime);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Same as in EvaluateGuestHolder: the tags from the last bind give the
                        // position kept for resultListener and the order whose id opens the
                        // evaluation screen.
                        selectedPosition = (int) v.getTag(R.id.tag_position);
                        NetCityHunterPendingOrder pendingOrder = (NetCityHunterPendingOrder) v.getTag(R.id.tag_item);
                        openDetail(pendingOrder.order_id);
                    }
                });
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these lifecycle overrides calls super first and then passes the same event to
        // VdsAgent.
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
