/*
 * Shows the finished orders the user took part in as a paged list, and lets the user mark one.
 * onViewCreated sets up the list and subscribes to the view model's success, failure and error
 * subjects on the main thread. It then asks for the first page at start 0. Each later page starts
 * at the next_start of the previous reply and is requested when the last row scrolls into view.
 * Each reply is appended to events and the adapter is rebound. The marked order lives in
 * chosenOrderId and is mirrored in the public productType and productId.
 */
package com.oblarel.view.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.im.base.BaseFragment;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetExperiencedEvent;
import com.oblarel.net.bean.NetListBase;
import com.oblarel.utility.ToastUtils;
import com.oblarel.view.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The events (finished orders) the user took part in, loaded page by page through
 * ChooseEventViewModel. Tapping one chooses it (productType and productId), tapping it again clears
 * the choice; the host hears of both through RequestBackListener.
 */
public class ChooseEventFragment extends BaseFragment {

    /**
     * Implemented by the host activity. It is told true when an event is marked and false when the
     * mark is cleared.
     */
    public interface RequestBackListener {
        void showNextStep(boolean isShow);
    }

    /** -1 until an event is chosen. */
    public int productType = -1;
    /**
     * Set and cleared together with productType in choose.
     */
    public long productId = -1;

    /**
     * The order_id of the marked event, or -1. Each row compares its own order_id against it to
     * draw its check mark.
     */
    private long chosenOrderId = -1;
    /**
     * Start of the next page, taken from the last reply. It is null before any reply or after a
     * reply without data; -1 is taken as the end of the list.
     */
    private Long nextStart;
    /**
     * True while a request is out, so further scrolling doesn't fire a second one. Both success
     * and failure reset it.
     */
    private boolean loading;
    /**
     * All rows loaded so far, across pages. The field outlives the view, so onViewCreated clears
     * it.
     */
    private final List<BaseRecyclerAdapter.IItemDataType> events = new ArrayList<>();

    private RequestBackListener listener;
    private ChooseEventViewModel viewModel;
    private CompositeSubscription subscriptions;
    private EventAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    public static ChooseEventFragment newInstance() {
        return new ChooseEventFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_event;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the listener leaves it null, and choose checks for that.
        if (activity instanceof RequestBackListener) {
            listener = (RequestBackListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.tv_event_empty);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EventAdapter();
        recyclerView.setAdapter(adapter);
        // The next page is asked for when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Fires on every scroll step while the last row is visible; the checks in loadMore
                // keep this to one request per page.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });

        viewModel = new ChooseEventViewModel();
        subscriptions = new CompositeSubscription();
        subscriptions.add(viewModel.statusWrapper.successSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded));
        subscriptions.add(viewModel.statusWrapper.failureSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onLoadFailed(res.message)));
        subscriptions.add(viewModel.statusWrapper.errorSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> onLoadFailed(null)));
        // Without this, a recreated view would show the rows already held from before a second
        // time.
        events.clear();
        load(0);
    }

    private void load(long start) {
        loading = true;
        viewModel.getExperiencedEvent(start);
    }

    private void loadMore() {
        if (!loading && hasMore()) {
            load(nextStart);
        }
    }

    private boolean hasMore() {
        // nextStart is checked for null before the unboxing comparison with -1. Example: a
        // next_start of 20 gives true and then load(20), while -1 or null gives false.
        return nextStart != null && nextStart != -1;
    }

    private void onEventsLoaded(NetCityHunterBase<NetListBase<NetExperiencedEvent>> res) {
        loading = false;
        // A reply without data also ends paging, because nextStart becomes null.
        nextStart = res.data == null ? null : res.data.next_start;
        if (res.data != null) {
            for (NetExperiencedEvent event : res.data.items) {
                events.add(new ChooseEventViewModel.ChooseEventType(event));
            }
        }
        // The adapter is handed the whole accumulated list each time, not just the new page.
        adapter.setEvents(events, hasMore());
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onLoadFailed(String message) {
        loading = false;
        // loading is reset before this check, so a later scroll can still retry even when the
        // fragment is detached and the toast is skipped.
        if (getActivity() == null) {
            return;
        }
        // An empty or missing server message falls back to the generic network-failure text. The
        // error subject always passes null.
        if (message != null && message.length() > 0) {
            ToastUtils.show(getActivity(), message);
        } else {
            ToastUtils.show(getActivity(), R.string.http_error_netfailed);
        }
        // Rows already loaded stay in place; the empty text shows only when nothing has loaded at
        // all.
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void choose(NetExperiencedEvent event) {
        // Tapping the marked row clears the mark, and tapping another row moves it. Example: with
        // order 7 marked, tapping 7 sets all three fields to -1 and sends false, while tapping 9
        // marks 9 and sends true.
        if (chosenOrderId == event.order_id) {
            chosenOrderId = -1;
            productType = -1;
            productId = -1;
        } else {
            chosenOrderId = event.order_id;
            productType = event.type;
            productId = event.product_id;
        }
        // Rebinds every row, so the old row's check mark turns off as the new row's turns on.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.showNextStep(chosenOrderId != -1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was never created. Unsubscribing stops replies from reaching views
        // that are gone, and onViewCreated makes a fresh set.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    class EventAdapter extends BaseRecyclerAdapter {
        EventAdapter() {
            super(getActivity());
        }

        void setEvents(List<IItemDataType> items, boolean hasMore) {
            initData(items, hasMore);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_event, parent, false));
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row wraps one event in a ChooseEventType, and the click listener captures that
            // event for choose.
            final NetExperiencedEvent event = ChooseEventViewModel.ChooseEventType.cast(datas.get(position)).event;
            EventHolder eventHolder = (EventHolder) holder;
            eventHolder.titleView.setText(event.product_title);
            eventHolder.dateView.setText(event.date_added);
            // The selected state is what draws the check mark.
            eventHolder.checkView.setSelected(event.order_id == chosenOrderId);
            eventHolder.itemView.setOnClickListener(v -> choose(event));
        }
    }

    static class EventHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView checkView;

        EventHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_event_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_event_date);
            checkView = (ImageView) itemView.findViewById(R.id.iv_event_check);
        }
    }
}
