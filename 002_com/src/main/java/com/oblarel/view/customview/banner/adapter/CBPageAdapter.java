/*
 * Adapts a list of items to a PagerAdapter whose page views are built by Holders from a
 * CBViewHolderCreator. When looping, getCount multiplies the item count by MULTIPLE_COUNT and
 * toRealPosition folds any pager position back with a modulo, while getStartPosition puts the
 * pager halfway through the repeats. Each page gets a click listener that reports its real index
 * to the current OnItemClickListener.
 */
package com.oblarel.view.customview.banner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.view.customview.banner.holder.CBViewHolderCreator;
import com.oblarel.view.customview.banner.holder.Holder;
import com.oblarel.view.customview.banner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a banner. When it loops, the pager sees the items repeated many times over, so it can
 * turn on forever in both directions; positions are mapped back to the item with
 * {@link #toRealPosition(int)}.
 */
public class CBPageAdapter<T> extends PagerAdapter {
    static final int MULTIPLE_COUNT = 300;

    protected List<T> datas = new ArrayList<>();
    protected CBViewHolderCreator holderCreator;
    private boolean canLoop = true;
    private OnItemClickListener onItemClickListener;

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        setDatas(datas);
    }

    public void setDatas(List<T> datas) {
        // Keeps its own copy, so later changes to the caller's list need another setDatas; null
        // becomes an empty list.
        this.datas = datas == null ? new ArrayList<T>() : new ArrayList<>(datas);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getRealCount() {
        return datas.size();
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // Guards the modulo against an empty list, where 0 is returned.
        return realCount == 0 ? 0 : position % realCount;
    }

    /** The pager position where a looping banner starts: the first item, far from both ends. */
    public int getStartPosition() {
        // E.g. 4 items: 4 * 150 = 600 and 600 % 4 = 0, so the first item shows with 600 pages on
        // either side.
        return canLoop ? getRealCount() * (MULTIPLE_COUNT / 2) : 0;
    }

    @Override
    public int getCount() {
        return canLoop ? getRealCount() * MULTIPLE_COUNT : getRealCount();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = toRealPosition(position);
        // Every page gets a new holder and view; nothing is recycled, and destroyItem just removes
        // the view.
        Holder<T> holder = (Holder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        holder.UpdateUI(container.getContext(), realPosition, datas.get(realPosition));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the page was built still gets
                // the tap.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(realPosition);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // New data replaces every page.
        return POSITION_NONE;
    }
}
