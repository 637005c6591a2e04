/*
 * Lets the user pick a location in one of three ways: from nearby POIs, by typing a custom scene
 * description, or by keyword search. The choice is returned as a NetPoi under EXTRA_LOCATION_INFO.
 * The launch intent supplies coordinates, a launch type and a name to preselect. onCreate loads
 * the scene history into a PoiUi and, for the information launch, asks PoiModel for nearby POIs.
 * PoiUi forwards user actions through the IPoiUiController methods, which switch pages and set
 * mode. Model results come back through onSuccess and onError, keyed by request type.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.oblarel.R;
import com.oblarel.bean.PoiBean;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetPois;
import com.oblarel.sharepreferences.CustomScenePreference;
import com.oblarel.sharepreferences.SceneStore;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.view.base.BaseCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PoiSelectActivity extends BaseCompatActivity
        implements IPoiModel.PoiModelCallback<Object>, IPoiUiController{
    public static final String EXTRA_LOCATION_INFO = "net_poi";
    public static final String EXTRA_LATLNG_MAP = "latlng_map";
    public static final String SAVE_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_RECENT_LOCATIONS = "poi_location";
    private String poiLocation;
    private static final int REQUEST_INDEPENDENT_SEARCH_POI = 1;
    private static final int REQUEST_ADD_POI = 0;
    /**
     * Also the request type that nearby results arrive with, since searchNearby passes 0 to
     * searchPoisInArea; it shares the value 0 with REQUEST_ADD_POI, which serves only as an
     * activity request code.
     */
    public static final int REQUEST_POI_SELECT = 0;
    public static final int LAUNCH_FOR_INFORMATION = 0;
    public static final int LAUNCH_FOR_SCENE = 1;
    public static final int LAUNCH_FOR_SEARCH = 2;
    private static final int PAGE_SIZE = 20;
    private static final String USED_SCENE_STORE = "scene_description_history";
    private static final String DEFAULT_SCENE_KEY = "_scene_description";

    /**
     * Latitude keys mapped to longitude values; every search reads only the first entry its
     * iterator yields.
     */
    private HashMap<Double, Double> latLngMap;

    private List<SceneStore> sceneHistory;
    private CustomScenePreference scenePreference;
    private int launchType = LAUNCH_FOR_INFORMATION;
    private PoiSelectList selectList;
    private IPoiModel poiModel;
    private NetPois searchResults;
    /**
     * The page the save button acts on; it starts as the launch type and is changed by
     * onClearHistory, onLoadMore and onSearchClick.
     */
    private int mode = LAUNCH_FOR_INFORMATION;
    private IPoiUi poiUi;
    /**
     * True while a keyword search request is in flight; it stops load-more from issuing a second
     * one.
     */
    private boolean searching = false;
    /**
     * Number of search pages received for the current keyword; the next page starts at pageIndex *
     * PAGE_SIZE.
     */
    private int pageIndex = 0;
    private String searchKeyword;
    /**
     * Raised by each new keyword search so that callbacks created for earlier requests can tell
     * they are stale.
     */
    private int searchGeneration = 0;

    public static void start(Fragment fragment, int launchType, long latitude, String longitude, HashMap<Double, Double> latLngMap, int requestCode) {
        Intent intent = PoiSelectActivity.createIntent(launchType, latitude, longitude, latLngMap);
        intent.setClass(fragment.getActivity(), PoiSelectActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The longitude string is stored as EXTRA_RECENT_LOCATIONS only when non-empty; initFromIntent
     * reads it back as poiLocation, the name to preselect.
     */
    public static Intent createIntent(int launchType, long latitude, String longitude, HashMap<Double, Double> latLngMap) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LATLNG_MAP, latLngMap);
        intent.putExtra(SAVE_LAUNCH_TYPE, launchType);
        if (!TextUtils.isEmpty(longitude)) {
            intent.putExtra(EXTRA_RECENT_LOCATIONS, longitude);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_select);
        initFromIntent();
        sceneHistory = new ArrayList<>();
        scenePreference = new CustomScenePreference(this);
        sceneHistory = scenePreference.loadScenes(USED_SCENE_STORE);
        poiUi = new PoiUi(this, this);
        // With no stored history, a default scene from resources is saved under its text plus
        // DEFAULT_SCENE_KEY and added to the list, so the chips are never empty.
        if (sceneHistory.isEmpty()) {
            SceneStore sceneStore = new SceneStore();
            String defaultScene = getResources().getString(R.string.poi_default_scene);
            sceneStore.setStoreValue(defaultScene);
            scenePreference.saveScene(defaultScene + DEFAULT_SCENE_KEY, sceneStore);
            sceneHistory.add(sceneStore);
        }
        poiUi.setCustomHistoryWords(sceneHistory);

        poiModel = new PoiModel(this);
        if (launchType == LAUNCH_FOR_INFORMATION) {
            searchNearby(latLngMap);
        } else {
            poiUi.showCustomPoiLayout(false);
            // For scene and search launches, the incoming name goes into the scene editor only if
            // it equals a stored scene; the return ends the scan at the first match.
            if (!TextUtils.isEmpty(poiLocation) && sceneHistory != null && !sceneHistory.isEmpty()) {
                for (int i = 0; i < sceneHistory.size(); i++) {
                    if (sceneHistory.get(i).getStoreValue().equals(poiLocation)) {
                        poiUi.setCustomScene(poiLocation);
                        return;
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initFromIntent() {
        Intent intent = getIntent();
        latLngMap = (HashMap<Double, Double>) intent.getSerializableExtra(EXTRA_LATLNG_MAP);

        // Falls back to the device position when no usable coordinate came in: a null or empty
        // map, or a single entry whose latitude or longitude is 0. For example, {0.0=116.4} is
        // replaced by the pair from LocationUtility.
        if (latLngMap == null || latLngMap.isEmpty() || (latLngMap.size() == 1 && (latLngMap.containsKey(new Double(0)) || latLngMap.containsValue(new Double(0))))) {
            Pair<Double, Double> pair = LocationUtility.getLatLng(this);
            latLngMap = new HashMap<>();
            latLngMap.put(pair.first, pair.second);
        }

        launchType = intent.getIntExtra(SAVE_LAUNCH_TYPE, LAUNCH_FOR_INFORMATION);
        mode = launchType;
        poiLocation = intent.getStringExtra(EXTRA_RECENT_LOCATIONS);
        if (TextUtils.isEmpty(poiLocation)) {
            poiLocation = "";
        }

    }

    private void searchNearby(HashMap<Double, Double> latLngMap) {
        poiUi.showSearchPage();
        // A 0 latitude key skips the request; resetPoiList then shows the location-permission
        // toast and stops the spinner.
        if (latLngMap.containsKey(new Double(0))) {
            poiUi.resetPoiList();
        } else {
            // Request type 0 makes the reply land in the REQUEST_POI_SELECT branch of onSuccess.
            poiModel.searchPoisInArea(latLngMap, this, 0);
        }
    }

    @Override
    public void onPoiSelected(PoiBean selectedPoi, int selectMode) {
        // Relies on selectList having been set by an earlier nearby-results reply; hideSearchPage
        // only refreshes both adapters so the new check marks are drawn.
        selectList.checkMatching(selectedPoi, selectMode);
        poiUi.hideSearchPage();
    }

    @Override
    public void onCheckSearchPoi(NetPoi netPoi) {
        searchResults.checkPoi(netPoi);
        poiUi.hideSearchPage();
    }

    @Override
    public void onBackPressed2() {
        // Chooses by the page now shown, not by the launch type; a search launch whose user went
        // back to the nearby list finishes through finishWithSelectedPoi.
        switch (mode) {
            case LAUNCH_FOR_INFORMATION:
                finishWithSelectedPoi();
                break;
            case LAUNCH_FOR_SCENE:
                finishWithCustomScene(poiUi.getSearchKeyword());
                break;
            case LAUNCH_FOR_SEARCH:
                finishWithSearchPoi();
                break;
        }
    }

    private void finishWithSelectedPoi() {
        // If no list has loaded, this counts as a cancel; a loaded list with nothing checked keeps
        // the screen open and shows the no-selection toast through hidePoiLoading.
        if (selectList == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        NetPoi netPoi = toNetPoi(selectList.getCheckedPoi());
        if (netPoi == null) {
            poiUi.hidePoiLoading();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LOCATION_INFO, netPoi);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithCustomScene(String description) {
        // A non-empty description is saved to the history under its text plus DEFAULT_SCENE_KEY
        // and returned as a NetPoi carrying only the alias, with the hiding flag set.
        if (!TextUtils.isEmpty(description)) {
            SceneStore sceneStore = new SceneStore();
            sceneStore.setStoreValue(description);
            scenePreference.saveScene(description + DEFAULT_SCENE_KEY, sceneStore);
            NetPoi netPoi = new NetPoi();
            netPoi.setLocation_alias(description);
            netPoi.setIs_hiding_location(true);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_LOCATION_INFO, netPoi);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            poiUi.showEmptyPoiResult();
        }
    }

    private void finishWithSearchPoi() {
        if (searchResults == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // With no search result marked as selected, the no-selection toast is shown and the screen
        // stays open.
        NetPoi netPoi = searchResults.getmSelectedPoi();
        if (netPoi == null) {
            poiUi.hidePoiLoading();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LOCATION_INFO, netPoi);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies only region, name, id and verified flag; the other NetPoi fields keep their defaults.
     */
    private NetPoi toNetPoi(PoiBean poiBean) {
        if (poiBean == null) {
            return null;
        }
        NetPoi netPoi = new NetPoi();
        netPoi.spot_region = poiBean.getSpotRegion();
        netPoi.name = poiBean.getPoiName();
        netPoi.netId = poiBean.getId();
        netPoi.verified = poiBean.isVerified();
        return netPoi;
    }

    @Override
    public void onClearHistory() {
        // Switches to the custom scene page with animation; showPoiLoading only hides the link
        // that led here.
        poiUi.showCustomPoiLayout(true);
        poiUi.showPoiLoading();
        mode = LAUNCH_FOR_SCENE;
    }

    @Override
    public void onLoadMore() {
        // Until a nearby list has arrived, showing the normal page re-runs the nearby search;
        // afterwards it only switches back with animation.
        if (selectList == null) {
            searchNearby(latLngMap);
        } else {
            poiUi.showNormalPoiLayout(true);
        }
        mode = LAUNCH_FOR_INFORMATION;
    }

    @Override
    public void onSearchClick(String searchText) {
        pageIndex = 0;
        // Raising the generation before the request makes the callbacks of any earlier search or
        // page request drop their replies.
        searchGeneration++;
        searchKeyword = searchText;
        double lat = latLngMap.keySet().iterator().next();
        double lng = latLngMap.get(lat);
        poiUi.showSearchPage();
        poiUi.hideSearchHistory();
        searching = true;
        mode = LAUNCH_FOR_SEARCH;
        poiModel.searchPois(searchText, 0, lat, lng, 0, PAGE_SIZE, searchCallback(), REQUEST_INDEPENDENT_SEARCH_POI);
    }

    /**
     * Returns a callback that passes on responses only while no newer search has been started.
     */
    private IPoiModel.PoiModelCallback<Object> searchCallback() {
        // Captured when the callback is created. With search A at generation 1, starting search B
        // raises the field to 2, so A's late reply compares 1 with 2 and cannot replace B's
        // results.
        final int generation = searchGeneration;
        return new IPoiModel.PoiModelCallback<Object>() {
            @Override
            public void onSuccess(Object data, int requestType) {
                if (generation == searchGeneration) {
                    PoiSelectActivity.this.onSuccess(data, requestType);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, int requestType) {
                if (generation == searchGeneration) {
                    PoiSelectActivity.this.onError(errorCode, errorMsg, requestType);
                }
            }
        };
    }

    @Override
    public void onSuccess(Object data, int requestType) {
        switch (requestType) {
            case REQUEST_POI_SELECT: {
                // The instanceof check also rejects null, so any other reply leaves an earlier
                // list unchanged.
                if (data instanceof PoiSelectList) {
                    PoiSelectList poiSelectList = (PoiSelectList) data;
                    if (poiSelectList != null) {
                        selectList = poiSelectList;
                        // Pre-checks the POI named by the launch intent, then shows the list on
                        // the normal page without animation.
                        if (!TextUtils.isEmpty(poiLocation)) {
                            selectList.checkPoi(poiLocation);
                        }
                        poiUi.showSelectedList(selectList, poiLocation);
                        poiUi.showNormalPoiLayout(false);
                    }
                }
            }
            break;
            case REQUEST_INDEPENDENT_SEARCH_POI:
                searching = false;
                if (data instanceof NetPois) {
                    // Page 0 replaces the results and swaps the nearby list for the search list;
                    // later pages append to the same list and only refresh the adapters.
                    if (pageIndex == 0) {
                        searchResults = (NetPois) data;
                        poiUi.setPoiSearchData(searchResults);
                        poiUi.clearSearchInput();
                    } else {
                        appendPois((NetPois) data);
                        poiUi.hideSearchPage();
                    }
                    // Pull-to-load stays on while hasMore is true; on the last page the footer
                    // offering to create a new POI is added.
                    poiUi.setPullLoadEnable(searchResults.hasMore);
                    if (!searchResults.hasMore) {
                        poiUi.showSearchHistory();
                    }
                    // Counted only on a NetPois reply. After page 0 it is 1, so the next load-more
                    // asks for offset 1 * 20 = 20.
                    pageIndex++;
                }
                break;
        }
    }

    /**
     * Appends a further page of search results to the current ones.
     */
    private void appendPois(NetPois results) {
        // Changes the list the search adapter already holds, so appended rows appear on the next
        // refresh; hasMore is taken from the newest page.
        searchResults.pois.addAll(results.pois);
        searchResults.hasMore = results.hasMore;
    }

    @Override
    public void onError(int errorCode, String errorMsg, int requestType) {
        if (requestType == REQUEST_INDEPENDENT_SEARCH_POI) {
            searching = false;
        }
        // UI updates are skipped while finishing; otherwise the normal page returns and
        // hideEmptyPoiResult shows the network-failure toast.
        if (!isFinishing()) {
            poiUi.showNormalPoiLayout(false);
            poiUi.hideEmptyPoiResult();
        }
        Logger.error("poi", "errorCode = " + errorCode + " errorMsg = " + errorMsg);
    }

    @Override
    public void onCancelSearch() {
        // Fetches the next page of the current keyword; the flag ignores repeated load-more
        // triggers while a request is pending.
        if (!searching) {
            double lat = latLngMap.keySet().iterator().next();
            double lng = latLngMap.get(lat);
            searching = true;
            poiModel.searchPois(searchKeyword, 0, lat, lng, pageIndex * PAGE_SIZE, PAGE_SIZE, searchCallback(), REQUEST_INDEPENDENT_SEARCH_POI);
        }
    }

    @Override
    public void onRetrySearch() {
        // Opens the add-POI screen with the first coordinate and the current keyword; fromType is
        // passed on from the launch intent, defaulting to 1.
        double lat = latLngMap.keySet().iterator().next();
        double lng = latLngMap.get(lat);
        Intent intent = new Intent();
        intent.setClass(this, AMapAddPoiActivity.class);
        intent.putExtra("fromType", getIntent().getIntExtra("fromType", 1));
        intent.putExtra("Latitude", lat);
        intent.putExtra("Longitude", lng);
        intent.putExtra("serch_keyword", searchKeyword);
        intent.putExtra("serch_type", 0);
        startActivityForResult(intent, REQUEST_ADD_POI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A POI created there is passed straight back as this screen's result; other results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_POI) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onMapMoved() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back always cancels; only the save button returns a selection.
        onMapMoved();
    }
}
