/*
 * Fragment that shows the host DestinationFragmentActivity's search results in a
 * DropDownExpandableListView through DestationAdpter. onCreate takes the activity and builds the
 * adapter. onCreateView inflates the list and binds the current results, and setDestinationType
 * rebinds them later and scrolls back to the top. Tapping an item opens a web page, a POI detail
 * screen or a spot screen, and records analytics events through TCAgent.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.oblarel.R;
import com.oblarel.net.bean.NetDestinationSearchData;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownExpandableListView;
import com.tendcloud.tenddata.TCAgent;

public class DestationListFragment extends BaseFragment {
    DestinationFragmentActivity activity;
    private DestationListFragment$DestationAdpter adapter;
    int destinationType;
    DropDownExpandableListView listView;
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the item by the adapter's getChildView.
            NetDestinationSearchData.SearchDataItem data = (NetDestinationSearchData.SearchDataItem) v.getTag();
            Intent intent = new Intent();
            // An item with an empty id opens its url in WebViewActivity with JS loading on. Type
            // "5" opens the POI detail screen, and any other type opens SpotActivity.
            if (data.id.isEmpty()) {
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", data.url);
            } else if (data.type.equals("5")) {
                intent.setClass(activity, DestinationPoiDetailActivity.class);
                intent.putExtra("type", data.type);
                intent.putExtra("id", data.id);
            } else {
                intent.setClass(activity, SpotActivity.class);
                intent.putExtra("name", data.name);
                intent.putExtra("type", data.type);
                intent.putExtra("id", data.id);
            }
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_rise, R.anim.activity_hold);
            // destinationType 1 logs the item name under one event name and any other value logs
            // it under another. The tab event is logged in every case.
            if (DestationListFragment.this.destinationType == 1) {
                TCAgent.onEvent(activity, getString(R.string.tending_web), data.name);
            } else {
                TCAgent.onEvent(activity, getString(R.string.hot_destination_web), data.name);
            }
            TCAgent.onEvent(activity, getString(R.string.sensor_id), getString(R.string.destination_tab));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DestinationFragmentActivity, otherwise this cast throws a
        // ClassCastException.
        this.activity = (DestinationFragmentActivity) getActivity();
        // The adapter is built here so it already exists when onCreateView and setDestinationType
        // use it.
        this.adapter = new DestationListFragment$DestationAdpter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.destination_list_fragment, container, false);
        this.listView = (DropDownExpandableListView) view.findViewById(R.id.lv_destation_list);
        // With no search result yet, groups stays null and the adapter reports zero groups.
        if (this.activity.searchResult != null) {
            this.adapter.groups = this.activity.searchResult.groups;
        }
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Pull-to-load and pull-to-refresh are both turned off, so the list only shows what it is
        // given.
        this.listView.setPullLoadEnable(false);
        this.listView.setPullRefreshEnable(false);
        setScrollListener();
        return view;
    }

    private void setScrollListener() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 1 = SCROLL_STATE_TOUCH_SCROLL
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    activity.onListScrollStarted();
                    Utility.hideSoftInput(activity);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setDestinationType(int type) {
        this.destinationType = type;
        // listView is only set in onCreateView, so this must run after the view has been created
        // whenever a search result exists.
        if (this.activity.searchResult != null) {
            this.adapter.groups = this.activity.searchResult.groups;
            this.adapter.notifyDataSetChanged();
            Logger.debugWithTag("debug", "lvDestation = " + this.listView);
            this.listView.smoothScrollToPosition(0);
        }
    }
}
