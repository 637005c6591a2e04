/*
 * An adapter over a list of typed items in which one optional trailer row is kept last. While more
 * pages are expected the trailer is a load-more row (type 999). When there are no more pages and a
 * non-zero last-layout id was given, the trailer is a custom row (type 1000). initData replaces
 * the contents, addMoreData appends a page ahead of the trailer, and the add, insert and remove
 * methods shift positions so the trailer stays at the end. The load-more row shows a loading or an
 * error view according to mLastItemState, and its error view calls the controller's retry. Item
 * types other than the two trailer types are created and bound by the subclass.
 */
package com.oblarel.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the real items plus the trailer entry, if any. getItemCount counts the trailer;
     * getListDatas leaves it out.
     */
    protected List<IItemDataType> datas = new ArrayList<>();
    protected Context mContext;
    /**
     * Selects what the load-more row shows. initData and addMoreData set it to LOADING or NONE,
     * and failRequest sets it to ERROR.
     */
    private LastItemState mLastItemState;
    /**
     * True while the load-more entry is in datas.
     */
    private boolean hasMore;
    /**
     * A single shared instance, so remove(moreItem) finds it by identity (MoreType does not
     * override equals).
     */
    private MoreType moreItem = new MoreType();
    /**
     * Stays 0 when the one-argument constructor is used, meaning no custom trailer.
     */
    private int customLastLayoutId;
    private CustomType customType = new CustomType();
    private final Object mLock = new Object();

    public enum LastItemState {
        ERROR,
        LOADING,
        NONE
    }

    private IBaseRecyclerAdapterController mAdapterController;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * 传递layoutId，支持最后有自定义布局
     *
     * @param context        context
     * @param lastLayoutId 最后一个item的layout id
     */
    public BaseRecyclerAdapter(Context context, int lastLayoutId) {
        mContext = context;
        customLastLayoutId = lastLayoutId;
    }


    private boolean hasCustomLast() {
        return customLastLayoutId != 0;
    }

    /**
     * Replaces all contents. For example, 10 items with hasMore true give 11 entries, the last
     * being the load-more row in the LOADING state.
     */
    protected void initData(List<IItemDataType> datas, boolean hasMore) {
        this.hasMore = hasMore;
        this.datas.clear();
        this.datas.addAll(datas);
        if (hasMore) {
            this.datas.add(moreItem);
        } else {
            if (hasCustomLast())
                this.datas.add(customType);
        }
        mLastItemState = hasMore ? LastItemState.LOADING : LastItemState.NONE;
        notifyDataSetChanged();
    }

    void addMoreData(List<IItemDataType> datas, boolean hasMore) {
        if (this.datas.isEmpty()) {
            new RuntimeException("Please use setData to init adapter");
        }
        // Takes out the old load-more row so the new page lands before it; the right trailer is
        // then appended for the new hasMore.
        if (this.hasMore) {
            this.datas.remove(moreItem);
        }
        this.datas.addAll(datas);
        if (hasMore) {
            this.datas.add(moreItem);
        } else {
            if (hasCustomLast())
                this.datas.add(customType);
        }
        this.hasMore = hasMore;
        mLastItemState = hasMore ? LastItemState.LOADING : LastItemState.NONE;
        notifyDataSetChanged();
        Logger.log("more", "addMoreData notifyDataSetChanged datas size = " + this.datas.size());
    }

    public void failRequest() {
        // Only acts while the load-more row exists. Otherwise no row could show the error and
        // nothing changes.
        if (hasMore) {
            mLastItemState = LastItemState.ERROR;
            notifyDataSetChanged();
        }
    }

    public void add(IItemDataType item) {
        synchronized (mLock) {
            if (datas == null) {
                datas = new ArrayList<>();
            }
            // The trailer branches assume the last entry is the trailer. For example, with 5
            // entries including the trailer, the item goes to index 4 and the trailer moves to 5.
            if (!hasMore && !hasCustomLast())
                datas.add(item);
            else
                datas.add(datas.size() - 1, item);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<IItemDataType> collection) {
        synchronized (mLock) {
            if (datas == null) {
                datas = new ArrayList<>();
            }
            if (!hasMore && !hasCustomLast())
                datas.addAll(collection);
            else
                datas.addAll(datas.size() - 1, collection);
            notifyDataSetChanged();
        }
    }

    public void addAll(IItemDataType... items) {
        synchronized (mLock) {
            if (datas == null) {
                datas = new ArrayList<>();
            }
            if (!hasMore && !hasCustomLast())
                Collections.addAll(datas, items);
            else {
                // Takes the trailer off the end, appends the items, then puts the trailer back, so
                // it ends up last again.
                IItemDataType moreItem = datas.remove(datas.size() - 1);
                Collections.addAll(datas, items);
                datas.add(moreItem);
            }
            notifyDataSetChanged();
        }
    }

    public void insert(IItemDataType item, int index) {
        synchronized (mLock) {
            if (datas == null) {
                datas = new ArrayList<>();
            }
            // Clamps the index to just before the trailer. For example, with 6 entries and a
            // trailer, index 9 becomes 5, and notifyItemInserted reports 5.
            if (index >= datas.size() - 1 && (hasMore || hasCustomLast()))// -1 for more item
                index = datas.size() - 1;
            datas.add(index, item);
            notifyItemInserted(index);
        }
    }

    public void insert(List<IItemDataType> items, int index) {
        synchronized (mLock) {
            if (datas == null) {
                datas = new ArrayList<>();
            }
            // Same clamp as single insert: any index at or past the trailer inserts the list just
            // before it.
            if (index >= datas.size() - 1 && (hasMore || hasCustomLast()))// -1 for more item
                datas.addAll(datas.size() - 1, items);
            else
                datas.addAll(index, items);
            notifyDataSetChanged();
        }
    }

    public void remove(IItemDataType item) {
        synchronized (mLock) {
            if (datas != null) {
                datas.remove(item);
                notifyDataSetChanged();
            }
        }
    }

    public void remove(int position) {
        synchronized (mLock) {
            if (datas != null) {
                if (hasMore || hasCustomLast()) {
                    // Only positions before the trailer may be removed. Asking for the trailer's
                    // own position throws RuntimeException.
                    if (position < datas.size() - 1)// -1 for more item
                        datas.remove(position);
                    else
                        throw new RuntimeException("error index.");
                } else {
                    datas.remove(position);
                }
                // Reports just the removed row so RecyclerView can animate it instead of rebinding
                // everything.
                notifyItemRemoved(position);
            }
        }
    }

    public void clear() {
        synchronized (mLock) {
            if (datas != null) {
                // A custom trailer that was there is put back, so it stays last.
                boolean hadTrailer = !datas.isEmpty();
                datas.clear();
                // Drops the more-row flag, so later add calls append at the end unless a custom
                // trailer is configured.
                hasMore = false;
                if (hadTrailer && hasCustomLast())
                    datas.add(customType);
                notifyDataSetChanged();
            }
        }
    }


    public List<IItemDataType> getListDatas() {
        // Returns null, not an empty list, when there are no entries. The result is a subList view
        // over datas: 11 entries with a trailer give indices 0 to 9.
        if (datas == null || datas.isEmpty()) {
            return null;
        }
        return datas.subList(0, hasMore || hasCustomLast() ? datas.size() - 1 : datas.size());
    }

    public List<IItemDataType> getDatas() {
        return datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 999 and 1000 are reserved for the trailer rows, and every other type goes to the
        // subclass.
        switch (viewType) {
            case 999:
                return new HolderLastItem(LayoutInflater.from(mContext)
                        .inflate(R.layout.load_more_item, parent, false), mAdapterController);
            case 1000:
                return new HolderCustomLast(LayoutInflater.from(mContext)
                        .inflate(customLastLayoutId, parent, false));
            default:
                return onChildCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type of the item at this position, which is the same value
        // getItemViewType returned for it.
        switch (datas.get(position).getType()) {
            case 999:// load more
                HolderLastItem holderLastItem = (HolderLastItem) holder;
                holderLastItem.show(mLastItemState);
                Log.d("more", "onBindViewHolder mLastItemState = " + mLastItemState + " , position = " + position);
                break;
            case 1000:// custom layout

                // The custom trailer layout is static, so nothing is bound.
                break;
            default:
                // The position indexes datas directly, because the trailer is always last and
                // never shifts earlier rows.
                onChildBindViewHolder(holder, position);
                break;
        }
    }

    public abstract RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position);

    class HolderLastItem extends RecyclerView.ViewHolder {

        public View loadingView;
        public View errorView;

        public HolderLastItem(View itemView, IBaseRecyclerAdapterController controller) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.id_item_loading);
            errorView = itemView.findViewById(R.id.id_item_error);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    controller.retry();
                }
            });
        }

        public void show(LastItemState state) {
            // LOADING shows only the loading view, ERROR only the error view, and NONE hides both.
            errorView.setVisibility((state == LastItemState.ERROR) ? View.VISIBLE : View.GONE);
            loadingView.setVisibility((state == LastItemState.LOADING) ? View.VISIBLE : View.GONE);
        }
    }


    class HolderCustomLast extends RecyclerView.ViewHolder {

        public HolderCustomLast(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        IItemDataType item = datas.get(position);
        return item.getType();

    }

    LastItemState getDataState() {
        return mLastItemState;
    }

    /**
     * Used by the hosting fragment's retry to move the row from ERROR back to LOADING before
     * re-running the request.
     */
    void setDataState(LastItemState dataState) {
        mLastItemState = dataState;
        notifyItemChanged(datas.size() - 1);
        notifyDataSetChanged();
    }

    void setAdapterController(IBaseRecyclerAdapterController controller) {
        mAdapterController = controller;
    }

    /**
     * Number of non-data rows at the end of the list: 1 when a trailer is present, else 0.
     */
    public int getExtraItems() {
        return (hasMore || hasCustomLast()) ? 1 : 0;
    }

    /**
     * getType supplies the RecyclerView view type for each entry.
     */
    public static interface IItemDataType {
        int getType();
    }

    /**
     * Implemented by the hosting fragment; the load-more row's error view calls retry.
     */
    interface IBaseRecyclerAdapterController {
        void retry();
    }

    class MoreType implements IItemDataType {
        @Override
        public int getType() {
            // Matched by case 999 in onCreateViewHolder and onBindViewHolder.
            return 999;
        }
    }

    class CustomType implements IItemDataType {
        @Override
        public int getType() {
            // Matched by case 1000 in onCreateViewHolder and onBindViewHolder.
            return 1000;
        }
    }
}
