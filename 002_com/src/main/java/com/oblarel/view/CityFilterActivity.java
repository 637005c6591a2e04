/*
 * Lets the user choose a city from a domestic or an overseas list, from a text search, or from the
 * located city, and returns the choice to the caller through setResult with the extras
 * key_choose_cityname and key_which_tab. onCreate reads the intent extras first, then builds both
 * list fragments but attaches only the starting one, registers the location receiver, binds the
 * views and sets the listeners. Search text goes to NetCityHunterManager tagged with the text's
 * hash; searchListener parses the reply into cityList and posts it to handler, which applies it
 * only if the tag still matches. locationState and locationCityName are set from the intent
 * extras, the location broadcast and the lat/lng lookup, and refreshLocationView renders them.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.CityHunterMetaCityData;
import com.oblarel.net.bean.CityWithStyle;
import com.oblarel.net.bean.NetCityName;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.SwitchButtonView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityFilterActivity extends BaseCompatActivity implements CityFilterFragment.CityFragmentCallback {

    /**
     * The fragment now shown in content_frame; switchFragment compares against it to decide
     * whether a transaction is needed.
     */
    private Fragment currentFragment;
    private NetCityHunterManager cityHunterManager;
    /**
     * Shared result buffer: searchListener clears and refills it, and handler passes the same list
     * object to the visible fragment.
     */
    private ArrayList<CityWithStyle> cityList = new ArrayList<>();

    private ImageButton closeButton;
    private EditText searchEdit;
    private TextView netMsgView;
    private SwitchButtonView switchButton;
    private TextView locationCityView, locationStateView;

    private CityFilterFragment domesticFragment = null;
    private CityFilterFragment overseasFragment = null;

    /**
     * True while the domestic list is shown; the search, close-search and handler code use it to
     * pick which fragment to update.
     */
    private boolean domesticSelected = true;
    /**
     * 0 for the domestic tab, 1 for overseas; read from the intent at start, then reset by
     * onCitySelected just before a result is returned.
     */
    private int selectedTab = 0;
    private ImageView closeSearchView;
    private RelativeLayout switchContainer, locationContainer;
    /**
     * Hash of the raw search text of the latest query, used as the request tag; 0 means no search
     * is active.
     */
    private int searchHash;
    private CityHunterMetaCityData homeMetaData, overseaMetaData;
    /**
     * 0 while locating, -1 after a failure, any other value means a city name is available (see
     * refreshLocationView).
     */
    private int locationState;
    private String locationCityName;
    private ILocationCenter locationCenter;
    private CityHunterApi cityHunterApi;
    /**
     * Set while a lat/lng lookup is in flight so repeated retry taps don't start a second request.
     */
    private boolean locating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_filter_activity);

        // Must run before the fragments are built, because selectedTab and both meta-data objects
        // come from these extras.
        readIntentExtras();

        initApi();
        locationCenter = LocationCenter.getInstance(this);
        // Only the starting fragment is added and given the callback here; the other one is
        // created but first attached by switchFragment when the user toggles.
        if (selectedTab == 0) {
            domesticFragment = CityFilterFragment.newInstance(homeMetaData, true, this);
            domesticFragment.setCityFragmentCallback(this);
            currentFragment = domesticFragment;
            cityHunterManager = new NetCityHunterManager(this);
            getFragmentManager().beginTransaction().add(R.id.content_frame, currentFragment, "CityFilterFragment").commit();
            overseasFragment = CityFilterFragment.newInstance(overseaMetaData, false, this);
        } else {
            overseasFragment = CityFilterFragment.newInstance(overseaMetaData, false, this);
            overseasFragment.setCityFragmentCallback(this);
            currentFragment = overseasFragment;
            cityHunterManager = new NetCityHunterManager(this);
            getFragmentManager().beginTransaction().add(R.id.content_frame, currentFragment, "CityFilterFragment").commit();
            domesticFragment = CityFilterFragment.newInstance(homeMetaData, true, this);
        }
        domesticSelected = selectedTab == 0;

        // Registered before the location views are bound, so a broadcast that arrives early
        // reaches refreshLocationView while the views are still null and is only stored in the
        // fields.
        registerLocationReceiver();

        searchEdit = (EditText) findViewById(R.id.etSearch);
        closeButton = (ImageButton) findViewById(R.id.btnClose);
        // The switch starts "on" for tab 1, matching onSwitchChanged where isOn means overseas.
        switchButton = new SwitchButtonView(this, SwitchButtonView.MODE_HOME, selectedTab == 1);
        switchContainer = (RelativeLayout) findViewById(R.id.switchButtonViewC);
        locationContainer = (RelativeLayout) findViewById(R.id.rlLocationCity);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switchButton.setLayoutParams(rl);
        switchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        switchContainer.addView(switchButton);
        locationStateView = (TextView) findViewById(R.id.tvLocationState);
        locationCityView = (TextView) findViewById(R.id.tvLocationCity);
        closeSearchView = (ImageView) findViewById(R.id.ivCloseSearch);
        netMsgView = (TextView) findViewById(R.id.tvNetMsg);
        setListeners();
        refreshLocationView();
    }

    private void setListeners() {
        locationCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure (-1) a tap retries by looking up the last known location; with no
                // location, or a lookup already running, the tap does nothing.
                if (locationState == -1) {
                    Location location = locationCenter.getLocation();
                    if (location != null && !locating) {
                        locateCity(location.getLatitude(), location.getLongitude());
                    }
                } else if (locationState == 1 && !locationCityName.endsWith("全部") && !locationCityName.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("key_choose_cityname", locationCityName);
                    // Updates selectedTab from the visible list before it is written into the
                    // result.
                    onCitySelected();
                    intent.putExtra("key_which_tab", getTabIndex());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // Blank or whitespace-only text starts no request, so clearing the box (as
                // close-search does) does not search.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    // The hash is of the untrimmed text while the query is trimmed, so "ab" and
                    // "ab " send the same query under different tags and only the latest one is
                    // shown.
                    searchHash = s.toString().hashCode();
                    if (domesticSelected) {
                        domesticFragment.hideHeader();
                    } else {
                        overseasFragment.hideHeader();
                    }
                    switchContainer.setVisibility(View.GONE);
                    locationContainer.setVisibility(View.GONE);
                    cityHunterManager.getProductsByCity(s.toString().trim(), searchListener, searchHash);
                    closeSearchView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(CityFilterActivity.this, "CHList-City-Search", "CHList-City-Search");
            }
        });

        closeSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the browse state: header, country list, switch and location rows,
                // clears the text and drops the tag so any pending reply is ignored.
                closeSearchView.setVisibility(View.GONE);
                if (domesticSelected) {
                    domesticFragment.showHeader();
                    domesticFragment.showCountryList();
                } else {
                    overseasFragment.showHeader();
                    overseasFragment.showCountryList();
                }
                switchContainer.setVisibility(View.VISIBLE);
                locationContainer.setVisibility(View.VISIBLE);
                // This triggers afterTextChanged with empty text, which does nothing; searchHash
                // is reset after it.
                searchEdit.setText("");
                searchHash = 0;
                netMsgView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        });

        switchButton.setOnSwitchListener(new SwitchButtonView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(SwitchButtonView switchButtonView, boolean isOn) {
                if (isOn) {
                    TCAgent.onEvent(CityFilterActivity.this, "CHList-City-Foreign", "CHList-City-Foreign");
                    switchFragment(domesticFragment, overseasFragment);
                    domesticSelected = false;
                } else {
                    TCAgent.onEvent(CityFilterActivity.this, "CHList-Domestic", "CHList-Domestic");
                    switchFragment(overseasFragment, domesticFragment);
                    domesticSelected = true;
                }
                // Reuses the close-search handler so a search running in the old list is cancelled
                // and the newly shown list starts in browse mode.
                closeSearchView.performClick();
            }
        });
    }

    private void readIntentExtras() {
        homeMetaData = getIntent().getParcelableExtra("meta_datas_home");
        overseaMetaData = getIntent().getParcelableExtra("meta_datas_oversea");
        // Defaults to 0, so without the extra the row shows the locating state until a broadcast
        // or lookup updates it.
        locationState = getIntent().getIntExtra("key_loc_state", 0);
        locationCityName = getIntent().getStringExtra("key_loc_cityname");
        selectedTab = getIntent().getIntExtra("key_which_tab", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocationReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Receives the reply to getProductsByCity and turns it into a Message: arg1 carries the
     * request tag, arg2 is 1 only when the JSON parsed fully.
     */
    private HttpTask.EventListener searchListener = new HttpTask.EventListener() {

        @Override
        public void onReturnValues(String returnValues, int tagId, int errorType) {
            Message message = new Message();
            message.arg1 = tagId;
            if (errorType == 0) {
                // errorType 0 replaces the tag with -1 and leaves arg2 at 0, so handler discards
                // it.
                message.arg1 = -1;
            } else if (errorType == 200) {
                message.arg2 = 1;
                cityList.clear();
                // Expected shape: an object with "city_list", an array of {"name",
                // "show_new_style"}, plus an optional "msg"; a missing key throws and sets arg2 to
                // 0.
                try {
                    JSONObject allData = new JSONObject(returnValues);
                    JSONArray values = allData.getJSONArray("city_list");
                    if (values != null && values.length() > 0) {
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject value = values.getJSONObject(i);
                            if (value != null) {
                                boolean showNewStyle = value.getBoolean("show_new_style");
                                String name = value.getString("name");
                                CityWithStyle cityWithStyle = new CityWithStyle();
                                cityWithStyle.setName(name);
                                cityWithStyle.setShowNewStyle(showNewStyle);
                                cityList.add(cityWithStyle);
                            }
                        }
                    }
                    // optString yields "" when "msg" is absent, so on success obj is always a
                    // String, possibly empty.
                    message.obj = allData.optString("msg");
                } catch (Exception e) {
                    // A failure part way through leaves the entries read so far in cityList, but
                    // arg2 0 keeps handler from showing them.
                    message.arg2 = 0;
                }
            } else {
                message.arg2 = 0;
            }
            handler.sendMessage(message);
        }

        @Override
        public void onStart(int tagId) {

        }

        @Override
        public void onReturnBytes(byte[] returnBytes, int tagId, int errorType) {

        }
    };

    /**
     * Created on the activity's thread, so handleMessage runs there and may touch the fragments
     * and views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // only results for the latest search text are shown
            if (msg.arg1 == searchHash && msg.arg2 == 1) {
                if (domesticSelected) {
                    domesticFragment.changeListData(cityList);
                } else {
                    overseasFragment.changeListData(cityList);
                }
                // An empty result list shows the server's message; with obj always set on success
                // this can show an empty text.
                if ((cityList == null || cityList.isEmpty()) && msg.obj != null) {
                    netMsgView.setVisibility(View.VISIBLE);
                    netMsgView.setText((String) msg.obj);
                } else {
                    netMsgView.setVisibility(View.GONE);
                }
            }
        }
    };


    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same extra keys as the start intent; the state defaults to 0 (locating) when absent.
            locationState = intent.getIntExtra("key_loc_state", 0);
            locationCityName = intent.getStringExtra("key_loc_cityname");
            setLocationState(locationState, locationCityName);
        }
    };

    private void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_location_state_change");
        registerReceiver(locationReceiver, intentFilter);
    }

    private void unregisterLocationReceiver() {
        unregisterReceiver(locationReceiver);
        locationReceiver = null;
    }

    public void switchFragment(Fragment from, Fragment to) {
        // Does nothing when the target is already shown. The first switch adds the target; later
        // switches only hide and show, so each fragment keeps its state.
        if (currentFragment != to) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment oldFragment = currentFragment;
            CityFilterFragment domestic = domesticFragment;
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.content_frame, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Updated right after commit, which applies the transaction asynchronously, so this
            // field leads the visible screen briefly.
            currentFragment = to;
        }
    }

    @Override
    public void onCitySelected() {
        // Derives the tab from the list on screen: domestic gives 0, overseas gives 1. Callers
        // invoke this before getTabIndex so the result names the visible tab.
        selectedTab = domesticSelected ? 0 : 1;
    }

    @Override
    public int getTabIndex() {
        return selectedTab;
    }

    private void locateCity(double latitude, double longitude) {
        locating = true;
        // Sent as one "lat,lng" string, e.g. 39.9 and 116.4 give "39.9,116.4".
        String coordinate = latitude + "," + longitude;
        Call<NetCityName> call = cityHunterApi.getCityByLatLng(coordinate);
        call.enqueue(new Callback<NetCityName>() {
            @Override
            public void onResponse(Call<NetCityName> call, Response<NetCityName> response) {
                // Cleared in both callbacks so a failed or finished lookup allows the next retry
                // tap.
                locating = false;
                // Skips results that arrive once the screen is closing; onFailure has no such
                // check and still shows the toast.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccessful()) {
                    onLocateCitySuccess(response.body());
                } else {
                    Utility.showToast((Context) CityFilterActivity.this, R.string.toast_error_network);
                }
            }

            @Override
            public void onFailure(Call<NetCityName> call, Throwable t) {
                locating = false;
                Utility.showToast((Context) CityFilterActivity.this, R.string.toast_error_network);
            }
        });
    }

    private void initApi() {
        cityHunterApi = ApiService.create(CityHunterApi.class);
    }

    public void onLocateCitySuccess(NetCityName netCityName) {
        // Any successful reply counts as located (state 1), even the all-cities name that
        // refreshLocationView shows as not opened.
        locationState = 1;
        locationCityName = netCityName.getCityName();
        if (!("全部城市").equals(locationCityName)) {
            // Sets a result flagged as a refreshed location but does not finish; the caller gets
            // it whenever the screen closes, unless a later choice overwrites it.
            Intent intent = new Intent();
            intent.putExtra("key_choose_cityname", netCityName.getCityName());
            intent.putExtra("key_is_refresh_location", true);
            onCitySelected();
            intent.putExtra("key_which_tab", getTabIndex());
            setResult(Activity.RESULT_OK, intent);
        }
        refreshLocationView();
    }

    /**
     * Entry point for the location broadcast; stores both values and redraws.
     */
    public void setLocationState(int locationState, String locationCityName) {
        this.locationState = locationState;
        this.locationCityName = locationCityName;
        refreshLocationView();
    }

    private void refreshLocationView() {
        // Returns while the views are still unbound, as when a broadcast arrives during onCreate;
        // onCreate ends with a call here to draw the stored state.
        if (locationStateView == null || locationCityView == null) {
            return;
        }

        if (locationState == 0) {
            locationCityView.setVisibility(View.GONE);
            locationStateView.setText("定位中...");
        } else if (locationState == -1) {
            locationCityView.setVisibility(View.VISIBLE);
            locationCityView.setText("点击重试");
            locationStateView.setText("定位失败 ");
        } else {
            // A state other than 0 or -1 with an all label or empty name is shown as a failure
            // without a tappable city, matching the check in the click listener.
            if (locationCityName.equals("全部") || locationCityName.equals("")) {
                locationCityView.setVisibility(View.GONE);
                locationStateView.setText("定位失败");
            } else {
                locationCityView.setVisibility(View.VISIBLE);
                locationCityView.setText(locationCityName);
                // The all-cities name is displayed but flagged with the not-opened message instead
                // of the GPS label.
                if ("全部城市".equals(locationCityName)) {
                    locationStateView.setText(getResources().getString(R.string.city_not_opened));
                } else {
                    locationStateView.setText("GPS定位");
                }
            }
        }
    }
}
