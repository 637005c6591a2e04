/*
 * Hosts the city-events screen, either as a tab inside OblaRelActivity or standalone in
 * single-city, "all" or search mode, and shows one of two fragments in R.id.container: a home
 * fragment for "new style" cities and a product list otherwise. Outside single mode it gets a
 * location fix, turns the coordinates into a city name through CityHunterApi, and either adopts
 * that city or offers to switch to it. For each city it loads tag, date and sort metadata, keeps
 * it in an in-memory per-city cache and feeds it to a PopupPage filter. Saving that filter fills
 * the selected-tag, date and sort fields, which the fragments read back through the
 * FragmentCallback getters. The current city and its style flag go to SharedPreferences on pause
 * and are read back on the next create.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.bean.CityHunterMetaDatas;
import com.oblarel.net.bean.NetCityHunterInfo;
import com.oblarel.net.bean.NetCityName;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the FragmentCallback the fragments query for city, filters and coordinates, and as the
 * PopupPage callback that receives save and dismiss events.
 */
public class CityHunterFragmentActivity extends BaseCompatActivity implements FragmentCallback, PopupPage.PopPageCallback {

    private ILocationCenter locationCenter;
    private SharedPreferences preferences;
    private Fragment currentFragment;
    private CityInfo cityInfo;
    private AlertDialog switchDialog;
    private PopupPage popupPage;
    private View containerView;
    boolean receiverRegistered;
    private CityHunterMetaDatas metaDatas;
    private MetaDataCache metaDataCache;
    /**
     * Set when a located city differs from the current one while the "recommend" tab is not
     * showing, so onResume can show the switch dialog later.
     */
    private boolean pendingCitySwitch;
    /**
     * Last city resolved for the device: set by a successful lookup or by a city-filter result
     * marked as positioning, and replaced with an empty-named instance on failure.
     */
    private NetCityName locatedCity;
    private Timer locationTimer;
    /**
     * True from startLocating until a fix arrives or locating fails; the receiver ignores
     * broadcasts while it is false.
     */
    private boolean isLocating = false;
    private String singleCity;
    private String keyWord;
    private String selectedTagIds;
    private String selectedTagNames;
    private String btsSource;
    private String selectedDates;
    private boolean isAllMode;
    /**
     * Tab index handed to CityFilterActivity and taken back from its result, so the filter reopens
     * on the same tab.
     */
    private int selectedTab = 0;

    /**
     * Stays null until the popup saves a sort, and is then kept across city changes because
     * resetAndReload does not clear it.
     */
    private Integer sortId = null;

    public boolean isSingle;
    public boolean isSearch;
    /**
     * Both coordinates stay 0.0 until a location fix or the single-mode intent extras supply them.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private CityHunterProductFragment productFragment;
    private CityHunterHomeFragment homeFragment;
    private CityHunterApi cityHunterApi;
    /**
     * Set to -1 initially and after failure, 0 while locating, 1 once a city has been resolved;
     * passed to CityFilterActivity and broadcast.
     */
    private int locationState = -1;
    /**
     * Carries the timeout message from the timer thread to the main thread and runs the delayed
     * fragment-refresh retries.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Holds the comma-separated tag ids and space-separated tag names built by
     * collectSelectedTags.
     */
    private static final class SelectedTagInfo {
        public StringBuilder tagIds = new StringBuilder();
        public StringBuilder tagNames = new StringBuilder();
    }

    /**
     * Registered only while locating, on "action_location_change"; each broadcast it handles ends
     * locating, whether or not the location center has a fix.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLocating) {
                return;
            }

            Location location = locationCenter.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                locateCityByCoordinates(latitude, longitude);
                // A fix was obtained, so the pending 10-second timeout must not fire
                // onLocateFailed afterwards.
                if (locationTimer != null) {
                    locationTimer.cancel();
                    locationTimer = null;
                }
            } else {
                // No fix: the state is broadcast as -1, but onLocateFailed is not called here, so
                // locatedCity and the "全部城市" refresh are left as they are.
                locationState = -1;
                broadcastLocationState(locationState, "", false);
            }
            locationCenter.stopLocation();
            unregisterLocationReceiver();
            isLocating = false;
        }
    };

    /**
     * Current city name plus whether it uses the home fragment (true) or the product list (false).
     */
    class CityInfo {
        private String cityName;
        private boolean newStyle;

        public CityInfo(String cityName, boolean newStyle) {
            this.cityName = cityName;
            this.newStyle = newStyle;
        }

        public String getName() {
            return cityName;
        }

        public void setName(String cityName) {
            this.cityName = cityName;
        }

        public boolean isNewStyle() {
            return newStyle;
        }
        public void setNewStyle(boolean newStyle) {
            this.newStyle = newStyle;
        }
    }

    /**
     * Keeps the activity only through a WeakReference, so a queued message does not hold a
     * finished activity; messages are ignored once the activity is finishing.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CityHunterFragmentActivity> activityRef;

        public MyHandler(CityHunterFragmentActivity activity) {
            activityRef = new WeakReference<CityHunterFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CityHunterFragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.arg1) {
                    // 定位超时
                    case 8:
                        activity.onLocateFailed();
                        break;
                }
            }
        }
    }

    /**
     * Opens a standalone single-city list for a result; onSaveClicked uses request code 1, which
     * makes the caller run resetAndReload when it returns.
     */
    public static void startSingleCityFilter(Activity context, String city, String selectedTagIds, String selectedTagNames, double latitude, double longitude, String bts, int requestcode) {
        Intent intent = new Intent();
        intent.putExtra("single_city", city);
        intent.putExtra("single_tag_ids", selectedTagIds);
        intent.putExtra("single_tag_names", selectedTagNames);
        intent.putExtra("single_lat", latitude);
        intent.putExtra("single_lng", longitude);
        intent.putExtra("is_single", true);
        intent.putExtra("bts", bts);
        intent.setClass(context, CityHunterFragmentActivity.class);
        context.startActivityForResult(intent, requestcode);
    }

    /**
     * Same extras as startSingleCityFilter plus "is_all", which readIntentExtras stores and
     * isAllMode reports.
     */
    public static void startAllCityFilter(Activity context, String city, String selectedTagIds, String selectedTagNames, double latitude, double longitude, String bts, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("single_city", city);
        intent.putExtra("single_tag_ids", selectedTagIds);
        intent.putExtra("single_tag_names", selectedTagNames);
        intent.putExtra("single_lat", latitude);
        intent.putExtra("single_lng", longitude);
        intent.putExtra("is_single", true);
        intent.putExtra("bts", bts);
        intent.putExtra("is_all", true);
        intent.setClass(context, CityHunterFragmentActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Started without a result; "is_search" makes onCreate skip the metadata load and
     * setupInitialFragment build a search product fragment with the keyword.
     */
    public static void startSearch(Activity context, String city, String keyWord, double latitude, double longitude, String bts) {
        Intent intent = new Intent();
        intent.putExtra("single_city", city);
        intent.putExtra("key_word", keyWord);
        intent.putExtra("single_lat", latitude);
        intent.putExtra("single_lng", longitude);
        intent.putExtra("is_single", true);
        intent.putExtra("is_search", true);
        intent.putExtra("bts", bts);
        intent.setClass(context, CityHunterFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * The order matters: the intent extras must be read before createCityInfo, cityInfo must exist
     * before setupInitialFragment, initViews creates the dialog that initDialogButtons fills, and
     * initApi must run before locating or loading metadata uses cityHunterApi.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_activity);
        readIntentExtras();
        locationCenter = LocationCenter.getInstance(this);
        cityInfo = createCityInfo();
        setupInitialFragment();
        initViews();
        initApi();
        initDialogButtons();
        // Only the embedded mode locates the device; single, all and search modes use the city
        // passed in the intent.
        if (!isSingle) {
            startLocating();
        } else {
            Utility.setStatusBarColor(this);
        }
        // Search mode never loads city metadata here, so metaDatas stays null; the panel methods
        // still open because they also accept isSearch.
        if (!isSearch) {
            resetAndReload();
        }
    }

    /**
     * Single-mode extras are read only when "is_single" is set; otherwise the fields keep their
     * defaults (null strings, 0.0 coordinates, isAllMode false).
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            isSingle = getIntent().getBooleanExtra("is_single", false);
            isSearch = getIntent().getBooleanExtra("is_search", false);
            if (isSingle) {
                // 获取城市名
                singleCity = getIntent().getStringExtra("single_city");
                // 获取标签信息
                selectedTagIds = getIntent().getStringExtra("single_tag_ids");
                selectedTagNames = getIntent().getStringExtra("single_tag_names");

                btsSource = getIntent().getStringExtra("bts");
                // 获取当前经纬度
                latitude = getIntent().getDoubleExtra("single_lat", 0d);
                longitude = getIntent().getDoubleExtra("single_lng", 0d);
                // 判断是否是“全部”模式
                isAllMode = getIntent().getBooleanExtra("is_all", false);
            }
            if (isSearch) {
                keyWord = getIntent().getStringExtra("key_word");
            }
        }
    }

    /**
     * Also assigns preferences, which onPause needs later. Example: with nothing stored, the name
     * is "全部城市" and the style flag defaults to true, so the home fragment is shown; single mode
     * always gives false and therefore the product list.
     */
    private CityInfo createCityInfo() {
        preferences = getSharedPreferences("cityhuner_info", Context.MODE_PRIVATE);
        String cityName = isSingle ? singleCity : preferences.getString("cityhunter_history_city", "全部城市");
        boolean isNewStyle = false;
        if (!isSingle) {
            isNewStyle = preferences.getBoolean("cityhunter_history_city_type", "全部城市".equals(cityName));
        }
        return new CityInfo(cityName, isNewStyle);
    }

    /**
     * The name is always replaced, but the fragment is switched only when the style flag actually
     * changes; refreshData then reloads whichever fragment is current. Example: current style true
     * and the new city reports false, so the flag is cleared and the product list is shown.
     */
    private void updateCityFromName(NetCityName netCityName) {
        cityInfo.setName(netCityName.getCityName());
        if (isNewStyle() && !netCityName.isShowNewStyle()) {
            cityInfo.setNewStyle(false);
            showProductFragment();
        } else if (netCityName.isShowNewStyle() && !cityInfo.isNewStyle()) {
            cityInfo.setNewStyle(true);
            showHomeFragment();
        }
        refreshData();
    }

    /**
     * Created once with the all-list id and reused on every later switch back, so its state
     * survives.
     */
    private void showProductFragment() {
        if (productFragment == null) {
            productFragment = CityHunterProductFragment.newInstance(isSingle, selectedTagNames, this.selectedTagIds, CityHunterHomeFragment.BtsUtil.otherListAllId);
        }
        switchFragment(currentFragment, productFragment);
    }

    private void showHomeFragment() {
        if (homeFragment == null) {
            homeFragment = CityHunterHomeFragment.newInstance();
        }
        switchFragment(currentFragment, homeFragment);
    }

    /**
     * isReload reaches only the home fragment; the product list always calls loadData.
     */
    private void refreshCurrentFragment(boolean isReload) {
        if (currentFragment == homeFragment) {
            refreshHomeData(isReload);
        } else {
            refreshProductData();
        }
    }

    private void refreshData() {
        refreshCurrentFragment(true);
    }

    /**
     * Fragment transactions commit asynchronously, so right after a switch the fragment may not be
     * added yet; this posts itself again every 100 ms until isAdded is true.
     */
    private void refreshHomeData(final boolean isReload) {
        if (homeFragment.isAdded()) {
            homeFragment.initData(isReload);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshHomeData(isReload);
                }
            }, 100);
        }
    }

    /**
     * Same polling as refreshHomeData, for the product fragment.
     */
    private void refreshProductData() {
        if (productFragment.isAdded()) {
            productFragment.loadData();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("aaa", "+++++++++++++ isAdded = " + productFragment.isAdded() + " , isResumed " +
                            productFragment.isResumed() + " , isVisible = " + productFragment.isVisible());
                    refreshProductData();
                }
            }, 100);
        }
    }

    /**
     * The home fragment is used only for a new-style city outside single mode; every other case,
     * including search, starts on a product fragment. The tags "home" and "product" name the two
     * containers' fragments.
     */
    private void setupInitialFragment() {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (cityInfo.isNewStyle() && !isSingle) {
            homeFragment = CityHunterHomeFragment.newInstance();
            currentFragment = homeFragment;
            fragmentTransaction.add(R.id.container, currentFragment, "home");
        } else {
            if (isSearch) {
                productFragment = CityHunterProductFragment.newSearchInstance(true, "活动", keyWord, btsSource);
            } else {
                productFragment = CityHunterProductFragment.newInstance(isSingle,
                        selectedTagNames,
                        selectedTagIds,
                        isSingle ? btsSource : CityHunterHomeFragment.BtsUtil.otherListAllId);

            }
            currentFragment = productFragment;
            fragmentTransaction.add(R.id.container, currentFragment, "product");
        }
        fragmentTransaction.commit();
    }

    /**
     * The outgoing fragment is hidden rather than removed, so both keep their state.
     * commitAllowingStateLoss lets this run from network callbacks after onSaveInstanceState;
     * currentFragment is updated right away, before the transaction runs.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.container, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
            currentFragment = to;
        }
    }

    private void initApi() {
        cityHunterApi = ApiService.create(CityHunterApi.class);
    }

    /**
     * Outside single mode, getParent() must be non-null, because the popup anchors to the parent's
     * rlMain view.
     */
    private void initViews() {
        containerView = isSingle ? findViewById(R.id.container) : getParent().findViewById(R.id.rlMain);
        popupPage = new PopupPage(this, containerView, this);

        switchDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt).create();
    }

    /**
     * The positive button adopts locatedCity, which must already be set, then resetAndReload
     * clears the tag and date filters and loads the new city's metadata.
     */
    private void initDialogButtons() {
        switchDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (switchDialog.isShowing()) {
                    switchDialog.dismiss();
                }
            }
        });

        switchDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_switch), new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                updateCityFromName(locatedCity);

                resetAndReload();
            }
        });
    }

    /**
     * A switch offer deferred by onLocateCitySuccess is shown when this tab resumes;
     * showSwitchDialog clears the flag once the dialog is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getParent() != null && getParent() instanceof OblaRelActivity) {
            ((OblaRelActivity) getParent()).showSplashIfReady();
        }
        if (pendingCitySwitch) {
            showSwitchDialog();
        }
    }

    /**
     * Without metadata this loads it with whichTab 10, and applyMetaData calls back here once it
     * arrives. The result comes back as request code 0 in onActivityResult. The transition uses
     * getParent(), so this path assumes an enclosing activity.
     */
    @Override
    public void openCityFilter() {
        if (metaDatas == null) {
            loadMetaData(cityInfo.getName(), 10);
        } else {
            Intent intent = new Intent(this, CityFilterActivity.class);
            intent.putExtra("meta_datas_home", metaDatas.city_data.getDomesticCity());
            intent.putExtra("meta_datas_oversea", metaDatas.city_data.getOverseaCity());
            intent.putExtra("key_loc_state", locationState);
            intent.putExtra("key_loc_cityname", locatedCity == null ? "" : locatedCity.getCityName());
            intent.putExtra("key_loc_new_style", locatedCity == null ? false : locatedCity.isShowNewStyle());
            intent.putExtra("key_which_tab", selectedTab);
            startActivityForResult(intent, 0);
            getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Three paths: a cached location goes straight to the city lookup; otherwise, if location
     * services are on and no attempt is running, it registers the receiver, starts updates and
     * arms a 10-second timeout; in all other cases it fails at once.
     */
    private void startLocating() {
        Location location = locationCenter.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            locateCityByCoordinates(latitude, longitude);
        } else if (!isLocating && Utility.isLocationEnabled(this)) {
            registerLocationReceiver();
            isLocating = true;
            locationCenter.startLocation();
            locationTimer = new Timer();
            locationState = 0;
            // The task runs on the Timer thread, so it only posts a message and lets MyHandler
            // call onLocateFailed on the main thread.
            TimerTask locationTimeoutTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.arg1 = 8;
                    handler.sendMessage(message);
                }
            };
            locationTimer.schedule(locationTimeoutTask, 10 * 1000);
        } else {
            onLocateFailed();
        }
    }

    /**
     * Clears tags, names and dates but not sortId. whichTab 2 makes applyMetaData take no
     * follow-up action.
     */
    private void resetAndReload() {
        selectedTagIds = null;
        selectedTagNames = null;
        selectedDates = null;

        loadMetaData(cityInfo.getName(), 2);
    }

    /**
     * The query joins the coordinates with a comma: 31.23 and 121.47 give "31.23,121.47".
     */
    private void locateCityByCoordinates(double latitude, double longitude) {
        cityHunterApi.getCityByLatLng(latitude + "," + longitude).enqueue(new Callback<NetCityName>() {

            @Override
            public void onResponse(Call<NetCityName> call, Response<NetCityName> response) {
                if (!isFinishing()) {
                    if (response.isSuccessful()) {
                        onLocateCitySuccess(response.body());
                    } else {
                        // On a failed lookup, a "全部城市" list is still refreshed so it shows data; a
                        // specific city only gets a network toast.
                        if ("全部城市".equals(cityInfo.getName())) {
                            refreshData();
                        } else {
                            Utility.showToast(getApplicationContext(), R.string.toast_error_network);
                        }
                        onLocateFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<NetCityName> call, Throwable t) {
                onLocateFailed();
                if ("全部城市".equals(cityInfo.getName())) {
                    refreshData();
                } else {
                    Utility.showToast(getApplicationContext(), R.string.toast_error_network);
                }
            }
        });
    }

    /**
     * For a different city: from "全部城市" it adopts the city silently; otherwise, inside
     * OblaRelActivity and with a real city, it asks now if the "recommend" tab is current or later
     * through pendingCitySwitch. With the same name, only a style change triggers
     * updateCityFromName; otherwise the current fragment refreshes without a full reload. State 1
     * is broadcast in every case.
     */
    public void onLocateCitySuccess(NetCityName netCityName) {
        locatedCity = netCityName;
        locationState = 1;
        if (!cityInfo.getName().equals(locatedCity.getCityName())) {
            if ("全部城市".equals(cityInfo.getName())) {
                updateCityFromName(netCityName);
            } else if (!"全部城市".equals(netCityName.getCityName()) && getParent() != null && getParent() instanceof OblaRelActivity) {
                if ("recommend".equals(((OblaRelActivity) getParent()).getCurrentTabTag())) {
                    showSwitchDialog();
                } else {
                    pendingCitySwitch = true;
                }
            }
        } else {
            if (netCityName.isShowNewStyle() != cityInfo.isNewStyle()){
                updateCityFromName(netCityName);
            } else {
                refreshCurrentFragment(false);
            }
        }
        broadcastLocationState(locationState, locatedCity.getCityName(), netCityName.isShowNewStyle());
    }

    /**
     * A cache hit applies the data at once. On a miss, metaDatas is cleared first, so the filter
     * panels stay closed until the response arrives. Failed or null responses are not cached, so
     * the next call asks the network again.
     */
    private void loadMetaData(final String cityName, final int whichTab) {
        if (metaDataCache == null) {
            metaDataCache = new MetaDataCache();
        }
        if (metaDataCache.findMetaData(cityName) != null) {
            applyMetaData(whichTab, metaDataCache.findMetaData(cityName));
        } else {
            Call<CityHunterMetaDatas> dateSort = cityHunterApi.getMetaDatas(cityName);
            metaDatas = null;
            dateSort.enqueue(new Callback<CityHunterMetaDatas>() {

                @Override
                public void onResponse(Call<CityHunterMetaDatas> call, Response<CityHunterMetaDatas> response) {
                    if (!isFinishing()) {
                        if (response.isSuccessful()) {
                            metaDataCache.storeMetaData(cityName, response.body());
                            applyMetaData(whichTab, response.body());
                        } else {
                            Utility.showToast(getApplicationContext(), R.string.toast_error_network);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CityHunterMetaDatas> call, Throwable t) {
                    Utility.showToast(getApplicationContext(), R.string.toast_error_network);
                }
            });
        }
    }

    /**
     * In single mode the product fragment marks the tags that came in through the intent; whichTab
     * 10 continues into openCityFilter.
     */
    private void applyMetaData(int whichTab, CityHunterMetaDatas metaDatas) {
        this.metaDatas = metaDatas;
        initPopPageData(metaDatas);
        if (isSingle) {
            productFragment.markSelectedTags();
        }
        switch (whichTab) {
            case 2:
                break;
            case 10:
                openCityFilter();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancelling the timer stops a timeout message after destroy; the receiver is unregistered
     * only while an attempt is in progress, because that is the only time it is registered.
     */
    @Override
    protected void onDestroy() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
        if (isLocating) {
            unregisterLocationReceiver();
            isLocating = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean isPopupShowing() {
        return popupPage.isShowing();
    }

    /**
     * Passes the remembered sortId so the previously chosen sort stays marked on the new data.
     */
    public void initPopPageData(CityHunterMetaDatas metaDatas) {
        popupPage.setTagData(metaDatas.tag_data);
        popupPage.setDateData(metaDatas.date_data);
        popupPage.setSortData(metaDatas.sort_data, sortId);
    }

    /**
     * Keeps the user's choices when new filter data arrives: selected tags and dates are copied
     * before setTagData and setDateData replace the data, then re-applied. Example: tags with ids
     * 4 and 9 selected give markSelectedTag([4, 9]) on the new tag list.
     */
    @Override
    public void updateFilterData(ArrayList<NetCityHunterInfo> tag_data,
                                 ArrayList<String> date_data,
                                 ArrayList<NetCityHunterInfo> sort_data) {

        List<NetCityHunterInfo> checkedTags = new ArrayList<NetCityHunterInfo>();
        if (popupPage.getSelectedTags() != null && !popupPage.getSelectedTags().isEmpty()) {
            checkedTags.addAll(popupPage.getSelectedTags());
        }
        popupPage.setTagData(tag_data);
        if (!checkedTags.isEmpty()) {
            int[] idArray = new int[checkedTags.size()];
            for (int i = 0; i < checkedTags.size(); i ++) {
                idArray[i] = checkedTags.get(i).id;
            }
            popupPage.markSelectedTag(idArray);
        }
        List<String> checkedDates = new ArrayList<String>();
        if (popupPage.getSelectedDates() != null && !popupPage.getSelectedDates().isEmpty()) {
            checkedDates.addAll(popupPage.getSelectedDates());
        }
        popupPage.setDateData(date_data);
        if (!checkedDates.isEmpty()) {
            popupPage.setSelectedDate(checkedDates);
        }
        popupPage.setSortData(sort_data, sortId);
    }

    /**
     * The message is rebuilt each time from locatedCity's name; if the dialog is already showing,
     * pendingCitySwitch is left unchanged.
     */
    private void showSwitchDialog() {
        switchDialog.setMessage(String.format(getString(R.string.tv_confirm_switch_city), locatedCity.getCityName()));
        if (!switchDialog.isShowing()) {
            Utility.showDialogWithOblaRelStyle(switchDialog);
            pendingCitySwitch = false;
        }
    }

    /**
     * This can run twice, for example from the city lookup and from a timeout message already
     * queued. The timer is cancelled here as well as on a successful fix. The receiver is
     * unregistered only while isLocating is true, so the second call does not unregister again.
     * locatedCity is left non-null with an empty name.
     */
    private void onLocateFailed() {
        if ("全部城市".equals(cityInfo.getName())) {
            refreshData();
        }
        locationCenter.stopLocation();
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
        if (isLocating) {
            unregisterLocationReceiver();
            isLocating = false;
        }
        locationState = -1;
        locatedCity = new NetCityName();
        locatedCity.setCityName("");
        broadcastLocationState(-1, "", false);
    }

    /**
     * Uses the same state, city name and style keys that openCityFilter passes to
     * CityFilterActivity.
     */
    private void broadcastLocationState(int locationState, String cityName, boolean isNewStyle) {
        Intent intent = new Intent();
        intent.setAction("action_location_state_change");
        intent.putExtra("key_loc_state", locationState);
        intent.putExtra("key_loc_cityname", cityName);
        intent.putExtra("key_loc_new_style", isNewStyle);
        sendBroadcast(intent);
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        registerReceiver(locationReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterLocationReceiver() {
        unregisterReceiver(locationReceiver);
    }

    /**
     * Only the embedded mode persists the city; single and search modes must not overwrite the
     * saved home city. commit writes synchronously before the pause finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isSingle) {
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putString("cityhunter_history_city", cityInfo.getName());
            mEditor.putBoolean("cityhunter_history_city_type", cityInfo.isNewStyle());
            mEditor.commit();
        }
    }

    /**
     * Joins with commas and no trailing separator: ["a", "b", "c"] gives "a,b,c"; an empty list
     * gives "".
     */
    private String joinSelectedDates(PopupPage popPage) {
        StringBuilder selectedDates = new StringBuilder();
        List<String> dateStrings = popPage.getSelectedDates();
        if (!dateStrings.isEmpty()) {
            for (int i = 0; i < dateStrings.size(); i ++) {
                selectedDates.append(dateStrings.get(i));
                if (i != dateStrings.size() - 1) {
                    selectedDates.append(",");
                }
            }
        }
        return selectedDates.toString();
    }

    /**
     * Example: tags (3, "Music") and (7, "Art") give ids "3,7" and names "Music Art". One
     * analytics event is logged per tag, or a single "全部" event when nothing is selected.
     */
    private SelectedTagInfo collectSelectedTags(PopupPage popPage) {
        SelectedTagInfo tagInfo = new SelectedTagInfo();
        List<NetCityHunterInfo> tags = popPage.getSelectedTags();
        for (int i = 0; i < tags.size(); i ++) {
            if (i == tags.size() - 1) {
                tagInfo.tagIds.append(tags.get(i).id);
                tagInfo.tagNames.append(tags.get(i).name);
            } else {
                tagInfo.tagIds.append(tags.get(i).id + ",");
                tagInfo.tagNames.append(tags.get(i).name + " ");
            }
            // 统计，将当前点击的标签作为事件上传
            TCAgent.onEvent(this, "CHList-Label-Select", tags.get(i).name);
        }
        if (tags.isEmpty()) {
            // 统计, 选择“全部”标签
            TCAgent.onEvent(this, "CHList-Label-Select", "全部");
        }
        return tagInfo;
    }

    /**
     * sortId changes only when a sort is selected, so an earlier choice survives a save from the
     * tag or date panel.
     */
    @Override
    public void onSaveClicked(PopupPage.PopType popType) {
        String tmpSelectedDates = joinSelectedDates(popupPage);
        SelectedTagInfo tagInfo = collectSelectedTags(popupPage);
        if (popupPage.getSelectedSort() != null) {
            sortId = popupPage.getSelectedSort().id;
        }

        selectedTagIds = tagInfo.tagIds.toString();
        selectedTagNames = tagInfo.tagNames.toString();
        selectedDates = tmpSelectedDates;
        if (popType == PopupPage.PopType.DATE) {
            // 统计，选择日期
            TCAgent.onEvent(this, "CHList-Date-Confirm", tmpSelectedDates);
        }

        // On the home fragment the filter is not applied in place; a single-city list opens after
        // 400 ms with request code 1, and its return makes this activity reset its filters.
        if (isNewStyle()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CityHunterFragmentActivity.startSingleCityFilter(
                            CityHunterFragmentActivity.this,
                            cityInfo.getName(),
                            selectedTagIds,
                            selectedTagNames,
                            latitude,
                            longitude,
                            CityHunterHomeFragment.BtsUtil.buildTypeId(cityInfo.getName()),
                            1);
                }
            }, 400);
        } else {
            if (isSingle) {
                if (productFragment.isAdded()) {
                    productFragment.updateTitleTags(selectedTagIds, selectedTagNames);
                    // The third flag highlights the sort menu only when a sort is set and its id
                    // is not 1.
                    productFragment.setMenuColors(
                            !TextUtils.isEmpty(selectedTagIds),
                            !TextUtils.isEmpty(selectedDates),
                            sortId != null && sortId != 1);
                }
            }
            refreshData();
        }
    }

    /**
     * The status bar is recolored only when this runs standalone in single mode, not inside
     * OblaRelActivity.
     */
    @Override
    public void onDismissed() {
        if ((getParent() == null || !(getParent() instanceof OblaRelActivity)) &&
                isSingle) {
            Utility.setStatusBarColor(this);
        }
    }

    /**
     * Request code 1 resets filters whatever the result code. For code 0, data is read without a
     * null check, so a RESULT_OK reply must carry an intent. A city chosen through positioning
     * also becomes locatedCity, and the city switches only when the name differs. Code 3 is
     * forwarded only while the home fragment is showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("js", getClass().getSimpleName() + " onActivityResult ");
        if (requestCode == 1) {
            resetAndReload();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String cityName = data.getStringExtra("key_choose_cityname");
                    boolean isNewStyle = data.getBooleanExtra("key_is_new_style", false);
                    selectedTab = data.getIntExtra("key_which_tab", selectedTab);
                    boolean fromPositioning = data.getBooleanExtra("key_is_refresh_location", false);
                    if (fromPositioning) {
                        locationState = 1;
                        locatedCity = new NetCityName();
                        locatedCity.setCityName(cityName);
                        locatedCity.setShowNewStyle(isNewStyle);
                    }
                    if (!cityName.equals(cityInfo.getName())) {
                        NetCityName netCityName = new NetCityName();
                        netCityName.setCityName(cityName);
                        netCityName.setShowNewStyle(isNewStyle);
                        updateCityFromName(netCityName);

                        resetAndReload();
                    }
                    break;
                case 3:
                    if (currentFragment == homeFragment) {
                        homeFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public String getSelectedDates() {
        return selectedDates;
    }

    @Override
    public String getSelectedTagIds() {
        return selectedTagIds;
    }

    @Override
    public Integer getSortId() {
        return sortId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * The sort panel opens only when metadata has loaded or in search mode; in the same conditions
     * the status bar turns black.
     */
    @Override
    public void onMetaDataReady() {
        if (metaDatas != null || isSearch) {
            applyBlackStatusBar();
            popupPage.showSortPanel();
        }
    }

    /**
     * Status-bar colour is changed only when standalone in single mode; inside OblaRelActivity it
     * is left alone.
     */
    private void applyBlackStatusBar() {
        if ((getParent() == null || !(getParent() instanceof OblaRelActivity)) &&
                isSingle) {
            Utility.setStatusBarColorRes(this, R.color.black);
        }
    }

    @Override
    public void hidePopup() {
        if (popupPage != null) {
            popupPage.hide();
        }
    }

    @Override
    public void showTagPanel() {
        if (metaDatas != null || isSearch) {
            applyBlackStatusBar();
            popupPage.showTagPanel();
        }
    }

    @Override
    public void showDatePanel() {
        if (metaDatas != null || isSearch) {
            applyBlackStatusBar();
            popupPage.showDatePanel();
        }
    }

    /**
     * Back is handled in order: a home-fragment dialog, then the popup, then the parent activity,
     * and only standalone does the activity itself go back.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == homeFragment && homeFragment.dismissDialogIfShown()) {
            return;
        }
        if (popupPage.isShowing()) {
            popupPage.dismiss();
        } else {
            Activity parent = getParent();
            if (parent != null) {
                parent.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public String getCityName() {
        return cityInfo.getName();
    }

    private boolean isNewStyle() {
        return cityInfo.isNewStyle();
    }

    @Override
    public void markSelectedTags(int[] idArr) {
        if (popupPage != null) {
            popupPage.markSelectedTag(idArr);
        }
    }

    @Override
    public boolean isAllMode() {
        return isAllMode;
    }

    @Override
    public boolean hasNoSelectedTags() {
        // Reports false when there is no popup, and true when the popup has no selected tags.
        return popupPage == null ? false : popupPage.getSelectedTags().isEmpty();
    }

    /**
     * Lives as long as the activity, is keyed by city name and never removes entries, so every
     * city reuses its first successful metadata.
     */
    private class MetaDataCache {
        HashMap<String, CityHunterMetaDatas> cacheMap = new HashMap<String, CityHunterMetaDatas>();

        public CityHunterMetaDatas findMetaData(String cityName) {
            return cacheMap.containsKey(cityName) ? cacheMap.get(cityName) : null;
        }

        public void storeMetaData(String cityName, CityHunterMetaDatas metaDatas) {
            if (metaDatas != null) {
                cacheMap.put(cityName, metaDatas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is showing, every touch is consumed here and none reaches the activity's
        // views.
        return popupPage.isShowing() || super.dispatchTouchEvent(ev);
    }

    /**
     * Unlike resetAndReload, this keeps the current tag, date and sort filters.
     */
    @Override
    public void reloadCurrentCity() {
        loadMetaData(cityInfo.getName(), 2);
    }

    @Override
    public boolean hasPendingPopupChanges() {
        return popupPage.hasPendingChanges();
    }
}
