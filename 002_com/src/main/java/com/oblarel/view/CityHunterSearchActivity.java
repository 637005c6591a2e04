/*
 * Hosts a search screen made of two fragments in one container: a hot-words and history fragment
 * shown first, and a results fragment added on the first search. Hot-word taps and search-bar
 * submits both record the word, switch to results and run the search; clearing the search bar
 * switches back. The activity keeps the last ten search words, saves them as JSON through
 * HotSearchPreference and pushes them to the hot fragment. It also answers the fragments' queries
 * for city, coordinates and tracking tag from the intent extras.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.sharepreferences.HotSearchPreference;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class CityHunterSearchActivity extends BaseActivity implements CityHunterSearchUiController, SearchFragment.SearchFragmentCallback, SearchHotFragment.FragmentHotCallback {
    private FragmentManager fragmentManager;
    /**
     * The visible fragment; switchFragment hides it and compares against it to skip redundant
     * transactions.
     */
    private Fragment currentFragment;
    private SearchResultFragment searchResultFragment;
    private SearchHotFragment hotFragment;
    private CityHunterSearchUi searchUi;
    /**
     * Most recent first, at most ten entries; replaced wholesale by onHistoryWords.
     */
    private List<String> searchHistory;
    /**
     * Created with the activity and used to retry performSearch until the results fragment is
     * attached.
     */
    private Handler handler = new Handler();
    private HotSearchPreference hotSearchPreference;
    /**
     * Last submitted word, returned by getCityName.
     */
    private String searchWord;

    private String cityName;
    private double latitude;
    private double longitude;

    public static String EXTRA_CITY_NAME = "cityName";
    public static String EXTRA_LATITUDE = "latitude";
    public static String EXTRA_LONGITUDE = "longitude";

    public static String EXTRA_BTS  = "bts";

    private String bts;
    /**
     * Static entry point; cityName, coordinates and bts are read back in readIntentExtras.
     */
    public static void start(Context context, String cityName, double latitude, double longitude, String bts){
        Intent intent = new Intent(context, CityHunterSearchActivity.class);
        intent.putExtra(EXTRA_CITY_NAME, cityName);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        intent.putExtra(EXTRA_BTS, bts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cityhunter_search);

        readIntentExtras();

        searchHistory = new ArrayList<>();
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After a recreation the fragment manager may already hold fragments under these tags, so
        // they are reused instead of duplicated and their callbacks are reattached to this
        // activity.
        searchResultFragment = (SearchResultFragment) fragmentManager.findFragmentByTag("result");
        if (searchResultFragment == null) {
            searchResultFragment = SearchResultFragment.newInstance();
        }
        searchResultFragment.setCallback(this);
        hotFragment = (SearchHotFragment) fragmentManager.findFragmentByTag("hot");
        boolean hotRestored = hotFragment != null;
        if (!hotRestored) {
            hotFragment = SearchHotFragment.newInstance(cityName);
        }
        hotFragment.setFragmentCallback(this);
        // Only a newly created hot fragment is added here; the results fragment is added lazily by
        // switchFragment.
        if (!hotRestored) {
            transaction.add(R.id.fragment_container, hotFragment, "hot").commit();
        }

        // After a restore the results fragment counts as visible only when it is attached and not
        // hidden; otherwise the hot fragment does.
        currentFragment = (searchResultFragment.isAdded() && !searchResultFragment.isHidden())
                ? searchResultFragment : hotFragment;

        // Must follow setContentView because the search UI looks up its views in this activity.
        searchUi = CityHunterSearchUi.create(this, this);
        searchUi.setBts(bts);
        searchUi.setSearchFragment(searchResultFragment);
        hotSearchPreference = HotSearchPreference.getInstance(this);
    }

    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A fragment not yet attached is added under its tag so onCreate can find it again
            // after a recreation.
            if (!to.isAdded()) {
                // 先隐藏当前Fragment，再添加Fragment
                transaction.hide(from)
                        .add(R.id.fragment_container, to, to == searchResultFragment ? "result" : "hot")
                        .commit();
            } else {
                // 先隐藏当前Fragment，再显示目标Fragment
                transaction.hide(from)
                        .show(to)
                        .commit();
            }
            // Updated at once although commit runs asynchronously, so the target may not report
            // isAdded yet.
            currentFragment = to;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void readIntentExtras() {
        cityName = getIntent().getStringExtra(EXTRA_CITY_NAME);
        bts = getIntent().getStringExtra(EXTRA_BTS);
        // A city name containing this fixed string is replaced with null, so getKeyword then
        // returns null.
        if (null != cityName && cityName.contains("\u5168\u90e8")) {
            this.cityName = null;
        }
        // Missing coordinates default to 0.
        latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
    }

    @Override
    public void onHotWordClicked(String hotWord) {
        TCAgent.onEvent(this, "CHSearch-HotSearch", hotWord);
        searchWord = hotWord;
        switchFragment(currentFragment, searchResultFragment);
        performSearch(hotWord);
        addToHistory(hotWord);
    }

    @Override
    public void onSearchClicked(String s) {
        TCAgent.onEvent(this, "CHList-SearchIcon");
        searchWord = s;
        switchFragment(currentFragment, searchResultFragment);
        performSearch(s);
        addToHistory(s);
    }

    private void addToHistory(String searchWord) {
        // E.g. with a full list a..j and new word k, j at index 9 is removed and k goes to the
        // front, keeping ten; searching e again removes it and reinserts it at index 0, so no word
        // appears twice.
        if (searchHistory.contains(searchWord)) {
            searchHistory.remove(searchWord);
        } else if (searchHistory.size() == 10) {
            searchHistory.remove(9);
        }
        searchHistory.add(0, searchWord);
        // Saved as a pretty-formatted JSON array, then the hot fragment receives the same list.
        hotSearchPreference.updateSearchHistory(JSON.toJSONString(searchHistory, true));
        hotFragment.updateHistory(searchHistory);
    }

    @Override
    public void onHistoryWords(List<String> words) {
        searchHistory.clear();
        searchHistory.addAll(words);
    }

    private void performSearch(final String word) {
        // On the first search the add committed by switchFragment may not have run yet, so this
        // retries every 100 ms until the fragment is attached, then reloads results and shows the
        // word in the search bar.
        if (searchResultFragment.isAdded()) {
            searchUi.getSearchFragment().reloadData();
            searchUi.setSearchWord(word);
            searchUi.placeCursorAtEnd();
            searchUi.hideKeyboard();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performSearch(word);
                }
            }, 100);
        }
    }

    @Override
    public void onSearchCleared() {
        switchFragment(currentFragment, hotFragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            float y = ev.getY();
            // Only touches below the bar height, 49 dp plus the status bar, hide the cursor and
            // keyboard; at density 3 with a 72 px status bar that means y above 219 px. The event
            // is still dispatched as usual.
            if (y > Utility.dipToPx(this, 49.0F) + Utility.getStatusBarHeight(this)) {
                searchUi.showEditCursor(false);
                searchUi.hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (searchUi != null) {
            searchUi.pause();
        }
    }

    @Override
    public String getKeyword() {
        // City name from the intent, or null when the fixed string was present.
        return cityName;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getTrackTag() {
        return bts;
    }

    @Override
    public String getCityName() {
        // Returns the last submitted search word, null before any search.
        return searchWord;
    }

    @Override
    public void onReady() {
        searchUi.showKeyboard();
    }

    @Override
    public void onSearchStarted() {//开始搜索
        // The divider is hidden while a search runs and shown again by onSearchFinished.
        searchUi.hideDivider();
    }

    @Override
    public void onSearchFinished() {//搜索完毕
        searchUi.showDivider();
    }
}
