/*
 * Expandable-list adapter that shows search result groups as headers and spreads each group's
 * items three per child row. DestationListFragment assigns groups from the activity's search
 * result. getChildrenCount turns a group's item count into a row count, and getChildView maps a
 * row and column back to an item through getChildItem. Rows are recycled with holders kept in view
 * tags, and padding measured on the first inflated views is reused to space the first group and
 * the final rows.
 */
package com.oblarel.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetDestinationSearchData;
import com.oblarel.net.bean.NetDestinationSearchData;
import com.oblarel.utility.Logger;

import java.util.List;

class DestationListFragment$DestationAdpter extends BaseExpandableListAdapter {
    /**
     * The holder fields only carry the holder of the view currently being bound; each call
     * replaces them.
     */
    private DestationListFragment$ChildViewHolder childHolder;
    private int childPaddingBottom;
    private DestationListFragment$ViewHolder groupHolder;
    private int groupPaddingTop;
    /**
     * When groups is null, getGroupCount reports 0, but the other methods index groups directly
     * and need it non-null.
     */
    public List groups;
    final DestationListFragment fragment;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildData(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupData(groupPosition);
    }

    DestationListFragment$DestationAdpter(DestationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getGroupCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    // Each child row holds up to three items
    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, 7 items give ceil(7 / 3.0) = 3 rows, and 6 items give 2 rows.
        return (int) Math.ceil(((NetDestinationSearchData) this.groups.get(groupPosition)).items.size() / 3.0F);
    }

    public NetDestinationSearchData getGroupData(int groupPosition) {
        return (NetDestinationSearchData) this.groups.get(groupPosition);
    }

    public NetDestinationSearchData.SearchDataItem getChildData(int groupPosition, int childPosition) {
        Logger.debug("childPosition = " + childPosition);
        return (NetDestinationSearchData.SearchDataItem) ((NetDestinationSearchData) this.groups.get(groupPosition)).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, which is consistent only because hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(this.fragment.activity).inflate(R.layout.destination_search_result_group, null);
            this.groupHolder = new DestationListFragment$ViewHolder();
            this.groupHolder.title = (TextView) view.findViewById(R.id.tv_group_name);
            this.groupHolder.divider = view.findViewById(R.id.view_divider);
            this.groupHolder.indicator = view.findViewById(R.id.view_indicator);
            view.setTag(this.groupHolder);
            // The top padding is captured from the first inflated header and reused for every
            // header after that.
            this.groupPaddingTop = view.getPaddingTop();
        } else {
            view = convertView;
            this.groupHolder = (DestationListFragment$ViewHolder) view.getTag();
        }
        this.groupHolder.title.setText(((NetDestinationSearchData) this.groups.get(groupPosition)).name);
        if (groupPosition == 0) {
            // The first group gets 1.3 times the normal top padding, so 20 px becomes 26, and
            // shows no divider above it.
            view.setPadding(view.getPaddingLeft(), (int) (((double) this.groupPaddingTop) * 1.3d), view.getPaddingRight(), view.getPaddingBottom());
            this.groupHolder.divider.setVisibility(View.GONE);
        } else {
            view.setPadding(view.getPaddingLeft(), this.groupPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
            this.groupHolder.divider.setVisibility(View.VISIBLE);
        }
        // Every group is expanded as soon as its header is drawn, so the list always shows all of
        // its rows.
        this.fragment.listView.expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(this.fragment.activity).inflate(R.layout.destination_search_children, null);
            this.childHolder = new DestationListFragment$ChildViewHolder();
            this.childHolder.textViews = new TextView[3];
            this.childHolder.textViews[0] = (TextView) view.findViewById(R.id.tv_children_1);
            this.childHolder.textViews[1] = (TextView) view.findViewById(R.id.tv_children_2);
            this.childHolder.textViews[2] = (TextView) view.findViewById(R.id.tv_children_3);
            view.setTag(this.childHolder);
            this.childHolder.textViews[0].setOnClickListener(this.fragment.itemClickListener);
            this.childHolder.textViews[1].setOnClickListener(this.fragment.itemClickListener);
            this.childHolder.textViews[2].setOnClickListener(this.fragment.itemClickListener);
            this.childPaddingBottom = view.getPaddingBottom();
        } else {
            view = convertView;
            this.childHolder = (DestationListFragment$ChildViewHolder) view.getTag();
        }
        // The last row of a group may show fewer than three items
        int visible = 3;
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            visible = getGroupData(groupPosition).items.size() % 3;
            if (visible == 0) {
                visible = 3;
            }
            // The last row of the last group gets double bottom padding, and all other rows get
            // the measured value.
            if (groupPosition == getGroupCount() - 1) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), this.childPaddingBottom * 2);
            } else {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), this.childPaddingBottom);
            }
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), this.childPaddingBottom);
        }
        for (int i = 0; i < 3; i++) {
            // The tag first holds the flat item index and is replaced by the item itself when one
            // exists, because the click listener reads the tag as a SearchDataItem.
            this.childHolder.textViews[i].setTag(Integer.valueOf((childPosition * 3) + i));
            if (i < visible) {
                NetDestinationSearchData.SearchDataItem item = getChildItem(groupPosition, childPosition, i);
                if (item != null) {
                    Logger.debugWithTag("debug", "is exist");
                    this.childHolder.textViews[i].setText(item.name);
                    this.childHolder.textViews[i].setTag(item);
                }
                this.childHolder.textViews[i].setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty cells' space, so the visible cells
                // stay in their columns.
                this.childHolder.textViews[i].setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps are handled by the listeners on the individual TextViews.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public NetDestinationSearchData.SearchDataItem getChildItem(int groupPosition, int childPosition, int index) {
        // For example, row 2, column 1 gives index 7; with 7 items the last index is 6, so this
        // returns null.
        int itemIndex = (childPosition * 3) + index;
        if (itemIndex > ((NetDestinationSearchData) this.groups.get(groupPosition)).items.size() - 1) {
            return null;
        }
        return (NetDestinationSearchData.SearchDataItem) ((NetDestinationSearchData) this.groups.get(groupPosition)).items.get(itemIndex);
    }
}
