/*
 * Lets the user pick a point of interest from four tabbed pages, each a PoiFragment built from
 * this activity's launch intent. onCreate first settles a search position. It takes the position
 * from the intent if one is given; otherwise it uses the last track of the current or latest trip,
 * and failing that the device's last location. It then writes that position back into the same
 * intent. Typing toggles the clear button, and submitting from the keyboard refreshes the adapter,
 * which rebuilds every page with the current keyword and that tab's search type. A result with
 * request code 100 and RESULT_OK is passed straight back to this activity's caller before it
 * closes.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.IconPagerAdapter;
import com.oblarel.view.customview.TabPageIndicator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ChoosePoiFragmentActivity extends FragmentActivity {

    /**
     * Tab order shared by tabIcons, searchTypes and searchHintIds: index i of each array describes
     * the same page, and getCount uses tabIcons.length, so all three must keep the same length.
     */
    private static final int[] tabIcons = {R.drawable.btn_tabbar_poi_spot, R.drawable.btn_tabbar_poi_hotel,
            R.drawable.btn_tabbar_poi_food, R.drawable.btn_tabbar_poi_shopping};

    /**
     * Value put under "serch_type" for the page at the same index; for example, page 1 gets 10.
     */
    private static final int[] searchTypes = {11, 10, 5, 6};

    private static final int[] searchHintIds = {R.string.et_hint_search_spots, R.string.et_hint_search_hotel,
            R.string.et_hint_search_food, R.string.et_hint_search_shopping};

    private TextView cancelText;
    private EditText searchEdit;
    private ImageView closeButton;

    private double latitude;
    private double longitude;
    /**
     * Read from "isEditTrip": when set, the latest trip rather than the current one is used as the
     * location fallback, and the flag is forwarded to every page.
     */
    private boolean isEditTrip;
    private CurrentTripCenter tripCenter;
    private Activity activity;

    private ViewPager viewPager;
    private PoiPagerAdapter pagerAdapter;
    private String searchHint;

    private Trip trip;
    /**
     * The launch intent is kept as the carrier for every page: getItem writes into this one object
     * before each PoiFragment.newInstance call, so it holds whatever the most recently built page
     * wrote.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_poi_fragment);
        activity = this;
        tripCenter = CurrentTripCenter.getInstance(this);

        initViews();
        initListeners();
        intent = getIntent();
        if (null != intent) {
            // The hint extra is read with the key spelled "serch_hint"; getItem later overwrites
            // that key per page.
            searchHint = intent.getStringExtra("serch_hint");
            searchEdit.setHint(getString(R.string.et_hint_search) + searchHint);

            // 经纬度以 1E6 倍的整数传入
            latitude = intent.getIntExtra("Latitude", 0) / 1E6;
            // For example, an extra of 39904200 becomes 39.9042, and a missing extra gives 0.0.
            longitude = intent.getIntExtra("Longitude", 0) / 1E6;
            isEditTrip = intent.getBooleanExtra("isEditTrip",false);
            trip = intent.getParcelableExtra("trip");
            // Both coordinates at zero is taken as "no position supplied", and only then are the
            // fallbacks tried.
            if (latitude == 0 && longitude == 0) {
                if (!isEditTrip) {
                    if (tripCenter.loadCurrentTrip() != null) { // 当前有轨迹，直接使用当前轨迹的定位信息
                        useTripLocation();
                    } else { // 当前没有轨迹，读取手机最后的定位信息
                        loadCurrentLocation();
                    }
                } else if ( tripCenter.loadLatestTrip() != null) {//添加记录,没有轨迹是没有此步操作的
                    useTripLocation();
                }
            }
            // The supplied or resolved position is written back under the same keys as doubles in
            // degrees, replacing the scaled integers. The intent later handed to each page
            // therefore carries it, and if every fallback finds nothing both stay 0.
            intent.putExtra("Latitude", latitude);
            intent.putExtra("Longitude", longitude);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.etSearch);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        cancelText = (TextView) findViewById(R.id.tvCancel);

        pagerAdapter = new PoiPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(viewPager);

        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                searchEdit.setHint(getString(R.string.et_hint_search)
                        + getString(searchHintIds[position]));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    /**
     * Uses the earth coordinates of the trip center's last track; with no track it falls back to
     * the device location, so a trip without tracks is handled like no trip at all.
     */
    public void useTripLocation() {
        Track track = tripCenter.getLastTrack();
        if (null != track) {
            latitude = track.earthLatitude;
            longitude = track.earthLongitude;
        } else {
            loadCurrentLocation();
        }
    }

    private void initListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activity.finish();
            }
        });

        searchEdit.addTextChangedListener(textWatcher);
        // Both IME_ACTION_DONE and IME_NULL (an Enter key with no IME action) start a search;
        // returning false does not consume the event.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    performSearch();
                }
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // An empty box only loses focus; otherwise the text is cleared and focus kept for
                // retyping, and the clear also reaches textWatcher, which hides this button.
                if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchEdit))) {
                    searchEdit.clearFocus();
                } else {
                    searchEdit.setText("");
                    searchEdit.requestFocus();
                }
            }
        });
    }

    // 读取手机最后的定位信息
    public void loadCurrentLocation() {
        // The Location is handed to AMapLocationUtility.correctLocation before its coordinates are
        // read, so any change that call makes to the object is what gets used; with no last fix,
        // latitude and longitude keep their earlier values.
        Location location = LocationCenter.getInstance(getApplicationContext()).getLocation();
        if (null != location) {
            AMapLocationUtility.correctLocation(location, getApplicationContext());
            if (null != location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    public void performSearch() {
        // An empty keyword does nothing. Otherwise the keyboard is hidden, and because
        // getItemPosition returns POSITION_NONE, notifyDataSetChanged drops every page and
        // rebuilds it through getItem with the new keyword.
        if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchEdit))) {
            return;
        }
        Utility.hideInput(activity);
        viewPager.getAdapter().notifyDataSetChanged();
    }


    /**
     * Keeps the clear button visible only while the box holds text.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchEdit))) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 is forwarded and ends this screen; any other result
        // leaves it open.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Pages are state-saving fragments, one per tab, each built from the shared intent.
     */
    private class PoiPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

        public PoiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // Writes the current keyword and this tab's type and hint before building the page;
            // for example, position 2 gets "serch_type" 5 and the text of et_hint_search_food.
            intent.putExtra("serch_keyword", VdsAgent.trackEditTextSilent(searchEdit).toString());
            intent.putExtra("serch_type", searchTypes[position]);
            intent.putExtra("serch_hint", getString(searchHintIds[position]));
            intent.putExtra("isEditTrip",isEditTrip);
            intent.putExtra("trip",trip);
            return PoiFragment.newInstance(intent);
        }

        @Override
        public int getCount() {
            return tabIcons.length;
        }

        @Override
        public int getIconResId(int position) {
            return tabIcons[position];
        }

        /**
         * 返回 POSITION_NONE，使每次 adapter 刷新时都重新创建页面
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
