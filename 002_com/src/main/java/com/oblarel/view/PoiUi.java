/*
 * Owns the views of the POI selection screen and switches among their states. The normal container
 * shows either the nearby list or the search results; the custom container shows the scene editor
 * with its history chips. A loading spinner covers both while results are pending. Clicks, editor
 * actions and load-more events go to the IPoiUiController, and the controller drives what is shown
 * through the IPoiUi methods. Both list adapters get the same controller, so row taps reach it
 * directly. The first display of each page is reported once through TCAgent.
 */
package com.oblarel.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetPois;
import com.oblarel.sharepreferences.SceneStore;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.FlowLayout;
import com.oblarel.view.customview.ImageTextView;
import com.oblarel.view.customview.LoadAnimationView;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * Views of the poi select screen: normal poi list, custom scene and poi search.
 */
public class PoiUi implements View.OnClickListener, IPoiUi {
    private View decorView;
    private ImageView backButton;
    private ImageView saveButton;
    private TextView showNormalText;
    private TextView hideNormalText;
    private RelativeLayout titleLayout;
    private LoadAnimationView loadingView;
    private ListView normalList;
    private RelativeLayout normalContainer;
    private RelativeLayout customContainer;

    private FlowLayout sceneFlowLayout;
    private IPoiUiController controller;
    private Activity activity;
    private EditText sceneEdit;

    private PoiListAdapter listAdapter;
    private DropDownListView searchList;
    private EditText searchEdit;

    private PoiSearchAdapter searchAdapter;
    private ImageButton clearButton;
    private View colorView;
    private View footerView;
    private TextView createNewText;
    /**
     * Each flag makes its page-view event fire once per PoiUi instance.
     */
    private boolean normalTracked = false;
    private boolean customTracked = false;

    public PoiUi(Activity activity, IPoiUiController controller) {
        this.activity = activity;
        this.controller = controller;
        this.decorView = activity.getWindow().getDecorView();
        // Views must be found before listeners are bound and adapters attached, since both use
        // these fields.
        findViews();
        bindListeners();

        listAdapter = new PoiListAdapter(activity, controller);
        normalList.setAdapter(listAdapter);

        searchAdapter = new PoiSearchAdapter(activity, controller);
        searchList.setAdapter(searchAdapter);
    }

    private void findViews() {
        titleLayout = decorView.findViewById(R.id.poi_temp_title);
        // Back and save are looked up inside the title layout rather than in the whole window.
        backButton = titleLayout.findViewById(R.id.poi_back);
        saveButton = titleLayout.findViewById(R.id.poi_save);

        normalContainer = decorView.findViewById(R.id.poi_normal_container);
        customContainer = decorView.findViewById(R.id.poi_custom_container);
        loadingView = decorView.findViewById(R.id.poi_loading);
        normalList = decorView.findViewById(R.id.poi_list_normal);
        sceneFlowLayout = decorView.findViewById(R.id.fl_scene_container);
        hideNormalText = decorView.findViewById(R.id.hide_normal_poi);
        showNormalText = decorView.findViewById(R.id.show_normal_poi);
        sceneEdit = decorView.findViewById(R.id.et_scene_description);

        searchList = decorView.findViewById(R.id.lvPois);
        searchEdit = decorView.findViewById(R.id.poi_edit_search);
        clearButton = decorView.findViewById(R.id.ib_clear);
        colorView = decorView.findViewById(R.id.poi_color_view);
    }

    private void bindListeners() {
        showNormalText.setOnClickListener(this);
        hideNormalText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on the keyboard's done action, or on an enter key that arrives as
                // IME_NULL with no event or with its key-down event, so the key-up of the same
                // press does not search again.
                if (actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                    Editable searchText = searchEdit.getText();
                    if (TextUtils.isEmpty(searchText)) {
                        // Empty text starts no search; both paths return false, so the editor
                        // still performs its default action.
                        return false;
                    }
                    Utility.hideInput(activity);
                    controller.onSearchClick(searchText.toString());
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the search box has text.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Pull-to-refresh stays off; pull-to-load stays off until search results turn it on
        // through setPullLoadEnable.
        searchList.setPullRefreshEnable(false);
        searchList.setPullLoadEnable(false);
        searchList.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Load-more asks the controller for the next page of the current search.
                controller.onCancelSearch();
            }
        });
    }

    @Override
    public void showSelectedList(PoiSelectList poiSelectList, String checkName) {
        listAdapter.setData(poiSelectList);
        listAdapter.setCurrentLocation(checkName);
    }

    @Override
    public void showSearchPage() {
        // Hides both pages and starts the spinner; switchLayout or clearSearchInput stops it when
        // results arrive.
        normalContainer.setVisibility(View.GONE);
        customContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void showCustomPoiLayout(boolean animated) {
        switchLayout(false, animated);
        // Hides the keyboard that may still be open from the search box.
        Utility.hideSoftInput(searchEdit, activity);
    }

    @Override
    public void showNormalPoiLayout(boolean animated) {
        if (animated) {
            switchLayout(true, true);
        } else {
            switchLayout(true, false);
        }
        // The normal page then shows the nearby list rather than search results, and brings back
        // the link to the custom scene page.
        hideNormalText.setVisibility(View.VISIBLE);
        normalList.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
        colorView.setVisibility(View.VISIBLE);
    }

    private void switchLayout(boolean showNormal, boolean animated) {
        if (showNormal) {
            trackShowPoi();
        } else {
            trackShowCustomPoi();
        }
        // Exactly one container is visible after this, and the spinner is stopped either way.
        normalContainer.setVisibility(showNormal ? View.VISIBLE : View.GONE);
        customContainer.setVisibility(showNormal ? View.GONE : View.VISIBLE);
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        // The containers slide in opposite directions: showing the normal page plays top-in on it
        // and bottom-out on the custom page, and the reverse pair of resources is used for the
        // custom page.
        if (animated) {
            Animation translateIn = AnimationUtils.loadAnimation(activity, showNormal ? R.anim.scene_top_translate_in : R.anim.scene_top_translate_out);
            normalContainer.startAnimation(translateIn);
            Animation translateOut = AnimationUtils.loadAnimation(activity, showNormal ? R.anim.scene_bottom_translate_out : R.anim.scene_bottom_translate_in);
            customContainer.startAnimation(translateOut);
        }
    }

    @Override
    public void clearSearchInput() {
        // Shows search results: the normal container stays, but its nearby list, the custom-page
        // link and the color view give way to the search list.
        normalContainer.setVisibility(View.VISIBLE);
        customContainer.setVisibility(View.GONE);
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        hideNormalText.setVisibility(View.GONE);
        normalList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        colorView.setVisibility(View.GONE);
    }

    @Override
    public void setCustomHistoryWords(List<SceneStore> historyScenes) {
        // Chips are rebuilt from scratch on each call; a null or empty history leaves the layout
        // empty.
        sceneFlowLayout.removeAllViews();
        if (historyScenes == null || historyScenes.isEmpty()) {
            return;
        }
        for (int i = 0; i < historyScenes.size(); i++) {
            RelativeLayout mNotesTabButton = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.poi_scene_item, null);
            ImageTextView mNotesTabText = (ImageTextView) mNotesTabButton.findViewById(R.id.it_scene);
            mNotesTabText.setText(historyScenes.get(i).getStoreValue());
            mNotesTabText.setTextSize(14);
            mNotesTabText.setTextColor(R.color.tv_scene_textcolor);
            // The tag keeps the scene text so that a chip tap can copy it into the scene editor.
            mNotesTabText.setTag(historyScenes.get(i).getStoreValue());
            mNotesTabText.setOnClickListener(this);
            sceneFlowLayout.addView(mNotesTabButton);
        }
    }

    @Override
    public void onClick(View v) {
        // The view checks here and the id switch below both run for every click; title and link
        // views only match the first, while chips and the clear button only match the second.
        if (v == showNormalText) { //show the normal poi list
            controller.onLoadMore();
        } else if (v == hideNormalText) { //Set up a custom scene description
            controller.onClearHistory();
        } else if (v == saveButton) {
            Utility.hideSoftInput(v, activity);
            controller.onBackPressed2();
        } else if (v == backButton) { //leave without a selection
            controller.onMapMoved();
        }
        switch (v.getId()) {
            case R.id.it_scene:
                // Puts the chip's scene into the editor and moves the cursor to its end.
                sceneEdit.setText(v.getTag().toString().trim());
                sceneEdit.setSelection(((String) v.getTag()).length());
                break;
            case R.id.ib_clear:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void hideSearchPage() {
        // Only refreshes both adapters so changed check marks or appended rows are drawn; no view
        // is hidden.
        listAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPoiSearchData(NetPois netPois) {
        searchAdapter.setData(netPois.pois);
    }

    @Override
    public String getSearchKeyword() {
        // The trimmed scene editor text is what the activity saves as a custom scene.
        return sceneEdit.getText() == null ? null : sceneEdit.getText().toString().trim();
    }


    @Override
    public void showSearchHistory() {
        // The footer is inflated once and reused; its link asks the controller to open the add-POI
        // screen.
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.poi_search_footer, null, false);
            createNewText = footerView.findViewById(R.id.poi_create_new);
            createNewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onRetrySearch();
                }
            });
        }
        searchList.addFooterView(footerView);
    }

    @Override
    public void hideSearchHistory() {
        // Removes the footer only when the list has one, so a new search starts without it.
        if (searchList.getFooterViewsCount() > 0) {
            searchList.removeFooterView(footerView);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        searchList.setPullLoadEnable(enable);
    }

    @Override
    public void showPoiLoading() {
        // Only hides the link to the custom scene page.
        hideNormalText.setVisibility(View.GONE);
    }

    @Override
    public void setCustomScene(String scene) {
        sceneEdit.setText(scene);
        sceneEdit.setSelection(scene.length());
    }

    @Override
    public void hidePoiLoading() {
        // Shows the nothing-selected toast; the save handlers call this when no POI is checked.
        Utility.showToast(activity, R.string.alert_no_select_poi);
    }

    @Override
    public void showEmptyPoiResult() {
        Utility.showToast(activity, R.string.alert_no_custom_poi);
    }

    private void trackShowPoi() {
        if (!normalTracked) {
            normalTracked = true;
            Logger.debug("event", "statisticShowPoi tc_event_pv_spotscenario");
            TCAgent.onEvent(activity, activity.getString(R.string.tc_event_pv_spotscenario), activity.getString(R.string.tc_label_poibinding));
        }
    }

    private void trackShowCustomPoi() {
        if (!customTracked) {
            customTracked = true;
            Logger.debug("event", "statisticShowCustomPoi tc_event_pv_spotscenario");
            TCAgent.onEvent(activity, activity.getString(R.string.tc_event_pv_spotscenario), activity.getString(R.string.tc_label_customizing));
        }
    }

    @Override
    public void hideEmptyPoiResult() {
        // Shows the network-failure toast that onError relies on.
        Utility.showToast(activity, R.string.http_error_netfailed);
    }

    @Override
    public void resetPoiList() {
        // Shows the location-permission toast and stops the spinner started by showSearchPage,
        // leaving both pages hidden.
        Utility.showToast(activity, R.string.no_location_permission);
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
    }
}
