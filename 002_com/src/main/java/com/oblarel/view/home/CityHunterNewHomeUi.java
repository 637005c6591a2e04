/*
 * Wires the home screen's views inside rootView and acts as the passive view half of a pair. Taps
 * on the city title and search box, pull-to-refresh and the load layout's reload go to the
 * CityHunterNewHomeUiController, and the controller pushes back list data, wish changes, the city
 * title and loading state through the public methods. The constructor must run its steps in order,
 * because the recycler setup and LoadLayoutUi both use views found in initViews. HomeDataAdapter
 * holds the list contents, and every data method here goes through it.
 */
package com.oblarel.view.home;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.ILoadLayoutController;
import com.oblarel.view.ILoadLayoutUi;
import com.oblarel.view.LoadLayoutUi;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;
import com.oblarel.view.home.adapters.HomeDataAdapter;
import com.oblarel.view.home.items.IHunterHomeItem;
import com.oblarel.view.wish.CreateWishActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CityHunterNewHomeUi implements ILoadLayoutController {
    private View rootView;
    private HomeDataAdapter adapter;

    private TextView searchView;
    private TextView cityText;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    private FrameLayout cityGuide;

    public CityHunterNewHomeUiController controller;
    private LoadLayoutUi loadLayout;
    private Context context;
    private RelativeLayout actionBar;

    /**
     * The controller is used during construction, since initViews reads its city id for the
     * adapter, so it must already be able to answer. LoadLayoutUi is built only after
     * refreshLayout is found, because it receives that view along with load_container.
     */
    public CityHunterNewHomeUi(final Context context, View rootView, final CityHunterNewHomeUiController controller) {
        this.context = context;
        this.rootView = rootView;
        this.controller = controller;
        initViews();
        initRecyclerView();
        loadLayout = LoadLayoutUi.Builder.create(context, this, (ViewGroup) rootView.findViewById(R.id.load_container), refreshLayout).build();
        loadLayout.setEmptyText(context.getResources().getString(R.string.loading_no_data));
        bindClickListeners();
    }


    private void initViews() {
        cityText = (TextView) rootView.findViewById(R.id.tvCity);
        searchView = (TextView) rootView.findViewById(R.id.search);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_data_list);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.home_actionbar);
        adapter = new HomeDataAdapter(this, controller.getCityId());
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.base_refresh_layout);
        // The city guide is looked up in the parent activity's layout, not in rootView, and only
        // when the context is an Activity that has a parent. Otherwise cityGuide stays null, and
        // hideCityGuide and isCityGuideShown treat it as absent.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            cityGuide = (FrameLayout) ((Activity) context).getParent().findViewById(R.id.city_guide);
        }
        if (cityGuide != null) {
            cityGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    // Reports the tap to the GrowingIO agent before handling it; every click
                    // handler in this class does the same.
                    VdsAgent.onClick(this, view);
                    hideCityGuide();
                }
            });
        }
    }


    /**
     * Hides the overlay if present and always shows the city title, so it returns the header to
     * its normal state whether or not a guide exists.
     */
    public void hideCityGuide() {
        if (cityGuide != null) {
            cityGuide.setVisibility(View.GONE);
        }
        cityText.setVisibility(View.VISIBLE);
    }

    public Context getContext() {
        return context;
    }

    public boolean isCityGuideShown() {
        if (cityGuide != null) {
            return cityGuide.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.onRefresh();
            }
        });
        // The listener only reports the tap, but setting it makes the bar clickable, so touches on
        // its empty area are consumed there.
        actionBar.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         @Instrumented
                                         public void onClick(View view) {
                                             VdsAgent.onClick(this, view);
                                         }
                                     }
        );
    }

    private void bindClickListeners() {
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                controller.onCityTitleClicked();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                controller.onSearchClicked();
            }
        });
    }

    public void setCityTitle(String cityTitle) {
        cityText.setText(cityTitle);
    }

    /**
     * Replaces the whole list and jumps back to the first row, so a new data set is never shown at
     * the old scroll position.
     */
    public void setListData(List<IHunterHomeItem> data) {
        adapter.setDatas(data);
        recyclerView.scrollToPosition(0);
    }

    public void addListElement(IHunterHomeItem element) {
        adapter.addData(element);
    }

    public List<IHunterHomeItem> getDatas() {
        return adapter.getItems();
    }

    /**
     * Empties the adapter's own item list in place and redraws; when the adapter or its list is
     * null, nothing happens.
     */
    public void clearData() {
        if (adapter != null && adapter.getItems() != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ILoadLayoutController entry point; this object is passed to LoadLayoutUi as that controller,
     * and it only delegates to the controller's reloadList.
     */
    @Override
    public void reload() {
        controller.reloadList();
    }

    public void updateAddWish(CreateWishActivity.CreateWishEvent event) {
        if (adapter != null) {
            adapter.updateAddWish(event);
        }
    }

    public void updateDeleteWishes(List<Long> wishList) {
        if (adapter != null) {
            adapter.updateDeleteWishes(wishList);
        }
    }

    public void setWishState(String productId, boolean wished) {
        if (adapter != null) {
            adapter.updateHunterFollowed(productId, wished);
        }
    }

    /**
     * true shows the animated loading state, while false shows no static state and hides loading
     * altogether.
     */
    public void showLoading(boolean animatable) {
        if (animatable) {
            loadLayout.showLoading(true);
        } else {
            loadLayout.hideLoading();
        }
    }

    public void refreshData() {
        loadLayout.refresh();
    }

    public boolean isLoading() {
        return loadLayout.getState() == ILoadLayoutUi.State.LOADING;
    }

    /**
     * Turns off the pull-to-refresh spinner only when it is running, so it can be called after any
     * kind of load.
     */
    public void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
