/*
 * Runs the home discovery feed: a pull-to-refresh list whose header is a looping banner gallery
 * and whose rows are built from a mixed list of featured entries returned by
 * NetTripManager.getHomeIndex. First pages (request code 101) and next pages (code 104) both come
 * back through tripListener, which parses the body and forwards a Message to handler, so every
 * view update happens in handleMessage. HotAdpter flattens each page into Items, pairing spot
 * entries two per row, and maps server type numbers onto list view types. A search box shows and
 * hides a FeaturedDestinationPlaceListFragment overlay tracked by isSearchHidden. Two broadcast
 * receivers registered in onCreate and released in onDestroy either close that overlay or reload
 * the feed after login or logout.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetAd;
import com.oblarel.net.bean.NetClubActivity;
import com.oblarel.net.bean.NetDestinationOverview;
import com.oblarel.net.bean.NetDestinationSearchData;
import com.oblarel.net.bean.NetFeatured;
import com.oblarel.net.bean.NetFeaturedAll;
import com.oblarel.net.bean.NetSalePrice;
import com.oblarel.net.bean.NetSpot;
import com.oblarel.net.bean.NetTitle;
import com.oblarel.net.bean.NetTodayTheme;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.sharepreferences.HomePageSearchHistoryPreferences;
import com.oblarel.sharepreferences.TokenTrayPreferences;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.base.LoopGalleryAdapter;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.FlowLayout;
import com.oblarel.view.customview.ImageTextView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NavigationGallery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HotTripFragment extends BaseFragmentActivity {

    /**
     * Action string that searchReceiver is registered for; a broadcast carrying it closes the
     * search overlay when the overlay is open.
     */
    public static String hideFragmentAction = "com.oblarel.view.DestinationFragmentActivity.hidefragment";

    private DropDownListView listView;
    private HotAdpter adapter;
    /**
     * Banner header inflated once by initBanner; onCreate wraps it in headerContainer, and
     * handleMessage removes it after a failed first-page load and puts it back after a later
     * success.
     */
    private View bannerView;
    private ImageView bannerBackground;
    private NavigationGallery themesGallery;

    private NetTripManager tripManager;
    private NetUserManager userManager;

    /**
     * Values for Message.arg2: tripListener sets idleState + 1 (that is 1) for a 200 response and
     * idleState (0) for any other status, and handleMessage tests for 1 to decide success.
     */
    private final int idleState = 0;
    private final int busyState = 1;
    /**
     * Request codes travel as Message.arg1. featuredRequestCode marks a full reload, the literal
     * 104 marks a next-page load, and imageProgressCode is used both as is and offset by 4 and 5,
     * so 106 and 107 are taken too and any new code must avoid all of these.
     */
    private final int featuredRequestCode = 101;
    private final int imageProgressCode = 102;
    private final int spotDetailCode = 112;
    /**
     * Prefixes joined with a row index to tag views, e.g. imageTagPrefix + 3 gives "img3"; handler
     * finds the views again with findViewWithTag using the same prefix and the index carried in
     * arg2, so getView and handleMessage must build tags the same way.
     */
    private final String imageTagPrefix = "img";
    private final String progressTagPrefix = "pb";
    private final String avatarTagPrefix = "avatar";
    private final String shadeTagPrefix = "shade";
    /**
     * Last successful load time as formatted by Utility.formatDateTime; the onCreate branch that
     * finds an existing adapter hands it back to the list header.
     */
    private String refreshTime;

    private LoadAnimationView loadAnimationView;
    private ILocationCenter locationCenter;
    private Location location;
    /**
     * Alias for this activity, used inside anonymous listeners where this would refer to the
     * listener object.
     */
    private Activity activity = this;
    private NavigationGalleryAdapter galleryAdapter;
    /**
     * True until the first featured response arrives; that response, success or failure, stops the
     * loading animation, reveals the list and clears this flag.
     */
    private boolean isFirstLoad = true;
    private EditText searchEdit;
    private ImageView cancelSearchButton;
    private ImageView nearbyButton;
    public List<NetDestinationSearchData> destinationSearchDatas;
    /**
     * True while the search overlay fragment is shown and false while it is hidden: showSearch
     * acts only when it is false and sets it true, hideSearch does the reverse. It starts true so
     * that the hideSearch call in onCreate runs and hides the fragment.
     */
    private boolean isSearchHidden = true;
    private SharedPreferences preferences;
    private FragmentManager fragmentManager;
    /**
     * Overlay fragment declared in the layout and found by id; showSearch and hideSearch toggle it
     * through fragment transactions, and the search box pushes history and destination data into
     * it.
     */
    private FeaturedDestinationPlaceListFragment destinationListFragment;
    private LoginAndLogOutBroadCasetReceiver loginReceiver;
    private RelativeLayout headerContainer;
    /**
     * Number of view types reported to the ListView; it must stay greater than the highest type
     * HotAdpter returns (typeNewTrip, 18), because ListView requires every type to lie between 0
     * and this count minus 1.
     */
    private final int viewTypeTotal = 19;

    /**
     * Paging cursor copied from the start field of the last response and passed back by
     * onLoadMore; a start of 0 turns pull-to-load off. It is -1 before any page has loaded.
     */
    private long nextStart = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_trip_activity);
        listView = (DropDownListView) findViewById(R.id.lvHotTrip);
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        cancelSearchButton = (ImageView) findViewById(R.id.tvCancel);
        nearbyButton = (ImageView) findViewById(R.id.iv_recommend_nearby);
        preferences = getSharedPreferences("application", MODE_PRIVATE);
        fragmentManager = getSupportFragmentManager();
        destinationListFragment = (FeaturedDestinationPlaceListFragment) fragmentManager.findFragmentById(R.id.destationListFragment);
        // Because isSearchHidden starts true, this call takes the hide path: it hides the overlay
        // fragment, hides the keyboard and cursor, clears the text and shows the nearby button.
        hideSearch();

        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        IntentFilter filter = new IntentFilter(hideFragmentAction);
        registerReceiver(searchReceiver, filter);

        // Pull-to-load stays off until a response supplies a non-zero start cursor.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // initBanner must run before bindListeners, which attaches a click listener to the
        // themesGallery that initBanner creates.
        initBanner();
        bindListeners();
        tripManager = new NetTripManager(this);
        userManager = new NetUserManager(this);
        locationCenter = LocationCenter.getInstance(this);

        // The banner is added to and removed from this wrapper instead of adding and removing a
        // list header, so the header slot stays in place across failed and successful loads.
        headerContainer = new RelativeLayout(activity);
        location = locationCenter.getLocation();
        // adapter is a field that starts null, so a freshly created activity takes this branch:
        // the list stays invisible behind the loading animation until handler receives the first
        // featured response.
        if (adapter == null) {
            listView.setVisibility(View.INVISIBLE);
            adapter = new HotAdpter();
            headerContainer.addView(bannerView);
            listView.addHeaderView(headerContainer);
            listView.setAdapter(adapter);
            loadFeatured();
            TCAgent.onEvent(this, getString(R.string.talking_data_explore_change),
                    getString(R.string.talking_data_hot));
        } else {
            // With an adapter already present, the header is restored only when banner ads were
            // loaded before, and the saved refresh time is shown without a new request.
            if (adapter.banners != null) {
                headerContainer.addView(bannerView);
                listView.addHeaderView(headerContainer);
            }
            listView.setRefreshTime(refreshTime);
            loadAnimationView.setVisibility(View.GONE);
        }
        // Second receiver, which reloads the feed on login or logout broadcasts; onDestroy
        // releases it as well.
        loginReceiver = new LoginAndLogOutBroadCasetReceiver();
        registerReceiver(loginReceiver, new IntentFilter("com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver"));
    }


    @Override
    protected void onDestroy() {
        // Releases both receivers registered in onCreate; removing one that was never registered
        // would throw, so registration and removal must stay in step.
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        unregisterReceiver(searchReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this activity is embedded in an OblaRelActivity, the parent's showSplashIfReady is
        // called on every resume.
        if (getParent() != null && getParent() instanceof OblaRelActivity) {
            OblaRelActivity parent = (OblaRelActivity) getParent();
            parent.showSplashIfReady();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void bindListeners() {
        // Pull-to-refresh and pull-to-load both go through listViewListener.
        listView.setXListViewListener(listViewListener);
        themesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The gallery loops, so the clicked position is mapped to an index in ads with
                // getRealPosition first. Links whose path contains "/trips" go to the native trip
                // screen through openTripFromUrl; all others open in WebViewActivity with script
                // loading on.
                NetAd ad = galleryAdapter.ads.get(galleryAdapter.getRealPosition(position));
                try {
                    URL url = new URL(ad.htmlUrl);
                    if (url.getPath().contains("/trips")) {
                        openTripFromUrl(ad.htmlUrl);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, WebViewActivity.class);
                        intent.putExtra("isLoadJS", true);
                        intent.putExtra("url", ad.htmlUrl);
                        startActivityWithAnim(intent);
                    }
                    TCAgent.onEvent(activity, getString(R.string.talking_data_hot_banner), (position + "_") + ad.htmlUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the box shows the cursor and opens the overlay; showSearch ignores the tap when
        // the overlay is already shown.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                searchEdit.setCursorVisible(true);
                showSearch(0);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key as well as the keyboard search action.
                // Empty text does nothing, whitespace-only text shows a toast, and any other text
                // is trimmed, saved to search history, reloaded into the overlay's history list
                // and passed as extra KEY to SearchSpotActivity.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    String searchText = VdsAgent.trackEditTextSilent(searchEdit).toString();
                    if (!searchText.isEmpty()) {
                        if (searchText.trim().length() == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    getString(R.string.search_not_empty));
                        } else {
                            String key = searchText.trim();
                            HomePageSearchHistoryPreferences
                                    .getInstance(getApplicationContext()).add(key);
                            destinationListFragment.reloadHistory();
                            Intent intent = new Intent();
                            intent.setClass(activity, SearchSpotActivity.class);
                            // FLAG_ACTIVITY_SINGLE_TOP lets a repeated search reuse a
                            // SearchSpotActivity already on top of the stack instead of stacking
                            // another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("KEY", key);
                            startActivity(intent);
                            TCAgent.onEvent(activity, getString(R.string.talking_data_featured_search));
                        }
                    }
                }
                // Every editor action is consumed, including other action ids, so the default
                // keyboard handling never runs for this field.
                return true;
            }
        });
        // Closes the overlay; the button swap repeats what hideSearch does and still applies when
        // hideSearch finds the overlay already hidden.
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideSearch();
                nearbyButton.setVisibility(View.VISIBLE);
                cancelSearchButton.setVisibility(View.GONE);
            }
        });
        nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(HotTripFragment.this, NearbyFragmentActivity.class);
                startActivity(intent);
                // The slide transition is applied through the parent when this activity is
                // embedded; standalone, no custom transition is set here.
                if (getParent() != null) {
                    getParent().overridePendingTransition(R.anim.slide_left_in,
                            R.anim.nothing);
                }
                TCAgent.onEvent(activity, getString(R.string.talking_data_featured_nearby));
            }
        });
    }

    /**
     * 下拉刷新与上拉加载监听器
     */
    private DropDownListView.IXListViewListener listViewListener = new DropDownListView.IXListViewListener() {
        // Pull-to-refresh asks for the first page again with start 0 and featuredRequestCode, so
        // handler clears the adapter before adding the new rows.
        @Override
        public void onRefresh() {
            loadFeatured();
            TCAgent.onEvent(activity, getString(R.string.talking_data_hot_loading),
                    getString(R.string.listview_header_hint_normal));
        }

        // Pull-to-load asks for the page at nextStart with code 104; handler appends those rows
        // without clearing the existing ones.
        @Override
        public void onLoadMore() {
            tripManager.getHomeIndex(0, 0, nextStart, 104, tripListener);
        }
    };

    /**
     * 显示搜索页面
     */
    private void showSearch(int postion) {
        // Acts only while the overlay is hidden. The overlay list is scrolled to the top before it
        // slides in, and the nearby button gives way to the cancel button.
        if (!isSearchHidden) {
            isSearchHidden = true;
            destinationListFragment.scrollToTop();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.destination_translate_in, R.anim.destination_translate_out);
            transaction.show(destinationListFragment);
            transaction.commit();
            cancelSearchButton.setVisibility(View.VISIBLE);
            nearbyButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * 隐藏搜索页面
     */
    private void hideSearch() {
        // Acts only while the overlay is shown. Besides hiding the fragment it hides the soft
        // keyboard and cursor and empties the search text, so the next open starts blank.
        if (isSearchHidden) {
            isSearchHidden = false;
            searchEdit.setCursorVisible(false);
            Utility.hideInput(activity);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.destination_translate_in, R.anim.destination_translate_out);
            transaction.hide(destinationListFragment);
            transaction.commit();
            cancelSearchButton.setVisibility(View.GONE);
            nearbyButton.setVisibility(View.VISIBLE);
            searchEdit.setText("");
        }
    }

    /**
     * 加载首页精选数据
     */
    private void loadFeatured() {
        // Requests the first page with start 0 under featuredRequestCode; the result reaches
        // handler through tripListener and replaces the whole list.
        tripManager.getHomeIndex(0, 0, 0, featuredRequestCode, tripListener);
    }

    /**
     * Turns each HTTP result into a Message: arg1 carries the request code, arg2 is 1 for status
     * 200 and 0 otherwise, and obj holds the parsed bean only on success. Parsing happens here;
     * all view work is left to handler.
     */
    private HttpTask.EventListener tripListener = new HttpTask.EventListener() {
        @Override
        public void onReturnBytes(byte[] result, int statusCode, int requestCode) {
        }

        @Override
        public void onReturnValues(String value, int type, int statusCode) {
            Message message = new Message();
            message.arg1 = type;
            // Full reloads and next pages share one parser; only handler tells them apart by arg1.
            if (type == featuredRequestCode || type == 104) {
                if (statusCode == 200) {
                    message.arg2 = idleState + 1;
                    message.obj = BeanFactory.parseFeaturedAll(value);
                } else {
                    message.arg2 = idleState;
                }
            } else if (type == spotDetailCode) {
                if (statusCode == 200) {
                    message.arg2 = idleState + 1;
                    message.obj = BeanFactory.parseSpotListAndTrip(value);
                } else {
                    message.arg2 = idleState;
                }
            }
            // Sent for every request code, including ones not handled above; such a message
            // carries only arg1 and matches no branch in handler.
            handler.sendMessage(message);
        }

        @Override
        public void onStart(int requestCode) {
        }
    };


    /**
     * overridePendingTransition has to follow startActivity to apply a slide-in to that launch.
     */
    private void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
    }

    /**
     * Inflates the banner header only once, so repeated calls do nothing. The background is sized
     * to 55 percent of the screen width, e.g. (int)(1080 * 0.55) = 594 px on a 1080 px screen,
     * matching the image height set in NavigationGalleryAdapter.
     */
    private void initBanner() {
        if (bannerView == null) {
            bannerView = LayoutInflater.from(activity).inflate(R.layout.hot_trip_themes_banner_listview, null);
            themesGallery = (NavigationGallery) bannerView.findViewById(R.id.themesGallery);
            bannerBackground = (ImageView) bannerView.findViewById(R.id.iv_bg);
            int screenWidth = getScreenWidth(bannerView);
            bannerBackground.getLayoutParams().height = (int) (screenWidth * 0.55);
            // Touching the gallery takes focus for it and returns false, so the gallery still
            // receives and handles the gesture.
            themesGallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    themesGallery.requestFocus();
                    return false;
                }
            });
        }
    }

    /**
     * Created along with the activity, so it is bound to the main thread's looper and each branch
     * may touch views. Branches test arg1 one after another: featuredRequestCode replaces the
     * list, 104 appends a page, spotDetailCode opens a spot, and 106, 102 and 107 update tagged
     * image, progress and avatar views.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.arg1 == featuredRequestCode) {

                // The first featured response of either outcome ends the loading screen, so a
                // failed first load still reveals the empty list along with the network toast.
                if (isFirstLoad) {
                    loadAnimationView.stopAnimation();
                    loadAnimationView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    isFirstLoad = false;
                }

                if (msg.arg2 == idleState + 1) {
                    NetFeaturedAll netFeaturedAll = (NetFeaturedAll) msg.obj;
                    // Existing rows are cleared before the new page is built, so a refresh
                    // replaces the list instead of appending to it.
                    if (netFeaturedAll != null) {
                        if (adapter != null) {
                            adapter.clearItems();
                        }
                        adapter.makeDataForListview(netFeaturedAll.netFeatured);
                        // The server's start value drives pull-to-load: 0 means there is no
                        // further page, any other value enables loading and is passed back by
                        // onLoadMore. For example, start 20 enables pull-to-load and the next
                        // request asks from 20.
                        nextStart = netFeaturedAll.start;
                        if (nextStart == 0) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        // The first featured entry's data must be the banner's List<NetAd>, or the
                        // cast fails. The gallery adapter is made only once, so later refreshes
                        // keep the first ad list unless a failed load has reset galleryAdapter to
                        // null.
                        if (netFeaturedAll.netFeatured != null && !netFeaturedAll.netFeatured.isEmpty()) {
                            List<NetAd> ads = (List<NetAd>) netFeaturedAll.netFeatured.get(0).data;
                            adapter.banners = (List<NetAd>) netFeaturedAll.netFeatured.get(0).data;
                            if (galleryAdapter == null) {
                                galleryAdapter = new NavigationGalleryAdapter(ads, themesGallery);
                                themesGallery.setAdapter(galleryAdapter);
                                galleryAdapter.notifyDataSetChanged();
                            }
                            // Puts the banner back after a failed load removed it; the child-count
                            // check stops it being added twice.
                            if (headerContainer.getChildCount() <= 0 && adapter.banners != null) {
                                headerContainer.addView(bannerView);
                            }
                        }
                        // Destination search data, when present and non-empty, replaces the
                        // overlay's list; a missing or empty list leaves the previous data in
                        // place.
                        if (netFeaturedAll.netDestinationSearchDatas != null &&
                                !netFeaturedAll.netDestinationSearchDatas.isEmpty()){
                            destinationSearchDatas = netFeaturedAll.netDestinationSearchDatas;
                            destinationListFragment.setSearchData(0, destinationSearchDatas);
                        }
                        adapter.notifyDataSetChanged();
                        // The refresh time is updated only on success and kept in refreshTime for
                        // reuse in onCreate.
                        refreshTime = Utility.formatDateTime(System.currentTimeMillis());
                        listView.setRefreshTime(refreshTime);
                    }

                } else {
                    // On failure the banner is removed and galleryAdapter dropped, so the next
                    // successful load builds a fresh gallery adapter from the new ads.
                    if (headerContainer.getChildCount() > 0) {
                        headerContainer.removeAllViews();
                    }
                    galleryAdapter = null;
                    Utility.showToast(activity, R.string.toast_error_network);
                }
                // Ends the pull-to-refresh animation whatever the outcome.
                listView.stopRefresh();
            }
            // On success the SpotList and TripNew parsed by tripListener open
            // SpotDisplaysDetailsActivity; this branch also ends the load-more animation.
            if (msg.arg1 == spotDetailCode) {
                if (msg.arg2 == idleState + 1) {
                    Object[] datas = (Object[]) msg.obj;
                    SpotList spotList = (SpotList) datas[0];
                    TripNew tripNew = (TripNew) datas[1];
                    SpotDisplaysDetailsActivity.launchWithDetail(activity, spotList, tripNew, null, 100);
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }
                listView.stopLoadMore();
            }
            // Next page: the cursor is updated first and the rows appended; unlike a full reload,
            // the adapter is not cleared and the banner is left alone.
            if (msg.arg1 == 104) {
                if (msg.arg2 == idleState + 1) {
                    NetFeaturedAll netFeaturedAll = (NetFeaturedAll) msg.obj;
                    nextStart = netFeaturedAll.start;
                    if (nextStart == 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.makeDataForListview(netFeaturedAll.netFeatured);
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }
                listView.stopLoadMore();
            }
            // Code 106 (imageProgressCode + 4): arg2 is the index used in the tags, so arg2 5
            // finds the views tagged img5, pb5 and shade5. A non-null bitmap is set, the progress
            // bar hidden and the shade shown; views that are off screen are simply not found and
            // nothing happens.
            if (msg.arg1 == imageProgressCode + 4) {
                ImageView imageView = (ImageView) listView.findViewWithTag(imageTagPrefix + msg.arg2);
                ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(progressTagPrefix + msg.arg2);
                ImageView shadeView = (ImageView) listView.findViewWithTag(shadeTagPrefix + msg.arg2);
                if (imageView != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (shadeView != null) {
                    shadeView.setVisibility(View.VISIBLE);
                }
            }
            // Code 102: obj must be an Integer progress value for the bar tagged "pb" plus arg2.
            if (msg.arg1 == imageProgressCode) {
                ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(progressTagPrefix + msg.arg2);
                if (progressBar != null) {
                    progressBar.setProgress((Integer) msg.obj);
                }
            }
            // Code 107: the bitmap in obj is rounded by ImageUtility.getRoundedBitmap before being
            // set on the avatar tagged "avatar" plus arg2.
            if (msg.arg1 == imageProgressCode + 5) {
                ImageView imageView = (ImageView) listView.findViewWithTag(avatarTagPrefix + msg.arg2);
                if (imageView != null) {
                    imageView.setImageBitmap(ImageUtility.getRoundedBitmap((Bitmap) msg.obj));
                }
            }
        }
    };

    /**
     * 发现页列表的adapter
     */
    private class HotAdpter extends BaseAdapter {
        /**
         * Key for View.setTag(int, Object), which Android accepts only as a resource id;
         * avatarClickListener and destinationClickListener read their data back with this same
         * key.
         */
        private int tagKey = R.id.tag_first;
        /**
         * Rows in display order; null until the first makeDataForListview call, and getCount
         * treats null as empty.
         */
        private List<Item> items;
        /**
         * Banner ads from the latest successful load, set by handler; onCreate checks it to decide
         * whether the header is restored.
         */
        public List<NetAd> banners;
        /**
         * List view types returned by getItemViewType. They are not the server's type numbers:
         * getItemViewType translates those, e.g. server type 10 becomes typeSpot (16).
         */
        private final int typeDefault = 0;
        private final int typeCurrentCity = 1;
        private final int typeDestinationPlace = 2;
        private final int typeTrip = 3;
        private final int typeTheme = 4;
        private final int typeThemeSimple = 5;
        private final int typeClub = 6;
        private final int typeSalePrice = 7;
        private final int typeReservedEight = 8;
        private final int typeTitle = 9;
        private final int typeSpot = 16;
        private final int typeTitleSpot = 17;
        private final int typeNewTrip = 18;

        /**
         * Right padding given to the trip name when a running or best icon is shown beside it,
         * read from R.dimen.tripNameMarginRight in the constructor.
         */
        private int itemSpacing = 0;

        public HotAdpter() {
            this.itemSpacing = getResources().getDimensionPixelSize(R.dimen.tripNameMarginRight);
        }

        /**
         * Builds Items from one page and appends them to items. Server type 10 entries are
         * numbered from 0 in order (restarting on each call) and grouped two per Item, whose data
         * is then a List<NetFeatured>; every other entry becomes its own Item. Example: types 4,
         * 10, 10, 10 give a trip Item and one pair with positions 0 and 1, while the lone third
         * spot never reaches items, and a pair never spans two pages. netFeatureds must not be
         * null.
         */
        public void makeDataForListview(List<NetFeatured> netFeatureds) {
            List<Item> items = new ArrayList<>();
            List<Object> list = new ArrayList<>();
            int index = 0;
            for (NetFeatured netFeatured : netFeatureds) {
                if (netFeatured.type == 10) {
                    netFeatured.setPosition(index);
                    index += 1;
                    list.add(netFeatured);
                    if (2 == list.size()) {
                        items.add(new Item(netFeatured.type, list));
                        list = new ArrayList<>();
                    }
                } else {
                    items.add(new Item(netFeatured.type, netFeatured));
                }
            }

            // items is created lazily here, so clearItems before the first load finds it null and
            // does nothing.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
        }

        public void clearItems() {
            if (items != null) {
                items.clear();
            }
        }

        /**
         * One list row: viewType holds the server type number, not the list view type, and data is
         * either a NetFeatured or, for type 10, a list of two NetFeatured.
         */
        class Item {
            int viewType;
            Object data;

            public Item(int viewType, Object data) {
                this.viewType = viewType;
                this.data = data;
            }
        }

        @Override
        public int getCount() {
            // Returns 0 before the first page is built, so the adapter can be attached before data
            // arrives.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 将服务端的数据类型映射为列表的视图类型
        @Override
        public int getItemViewType(int position) {
            // Server types 2 through 12 map onto the list types in order; anything else, including
            // 1 and any type the server adds later, falls back to typeDefault, which inflates
            // featured_default_item.
            int type = ((Item) getItem(position)).viewType;
            if (2 == type) {
                return typeCurrentCity;
            } else if (3 == type) {
                return typeDestinationPlace;
            } else if (4 == type) {
                return typeTrip;
            } else if (5 == type) {
                return typeTheme;
            } else if (6 == type) {
                return typeClub;
            } else if (7 == type) {
                return typeSalePrice;
            } else if (8 == type) {
                return typeReservedEight;
            } else if (9 == type) {
                return typeTitle;
            } else if (10 == type) {
                return typeSpot;
            } else if (11 == type) {
                return typeTitleSpot;
            } else if (12 == type) {
                return typeNewTrip;
            } else return typeDefault;
        }

        @Override
        public int getViewTypeCount() {
            // The count of 19 covers the gap between typeTitle (9) and typeSpot (16), since types
            // need only be below the count, not consecutive.
            return viewTypeTotal;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each case reuses the holder stored in convertView when one is given; ListView only
            // hands back views of the same view type, so the cast of getTag to that case's holder
            // holds. Sizes, tags and listeners are re-set on every bind because a recycled view
            // keeps those from its previous row.
            View view = convertView;
            int itemViewType = getItemViewType(position);
            Item item = (Item) getItem(position);
            switch (itemViewType) {
                // Plain title row: only the text is bound, from a NetTitle; a null NetTitle leaves
                // the recycled text unchanged.
                case typeTitle:
                    TitleHolder titleViewHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this).inflate(R.layout.featured_title_item, parent, false);
                        titleViewHolder = new TitleHolder();
                        titleViewHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                        view.setTag(titleViewHolder);
                    } else
                        titleViewHolder = (TitleHolder) view.getTag();
                    NetTitle title = (NetTitle) ((NetFeatured) item.data).data;
                    if (title != null)
                        titleViewHolder.title.setText(title.getTitle());
                    break;
                // Same layout as the plain title, but the all-spots link is made visible and opens
                // SpotListActivity; its listener is set again on every bind.
                case typeTitleSpot:
                    TitleHolder titleHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this).inflate(R.layout.featured_title_item, parent, false);
                        titleHolder = new TitleHolder();
                        titleHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                        titleHolder.allSpots = (TextView) view.findViewById(R.id.tv_all_spot);
                        titleHolder.allSpots.setVisibility(View.VISIBLE);
                        view.setTag(titleHolder);
                    } else
                        titleHolder = (TitleHolder) view.getTag();
                    NetTitle netTitle = (NetTitle) ((NetFeatured) item.data).data;
                    if (netTitle != null)
                        titleHolder.title.setText(netTitle.getTitle());
                    titleHolder.allSpots.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            SpotListActivity.launch(activity);
                            TCAgent.onEvent(activity, getString(R.string.tc_event_click_hometomorespot));
                        }
                    });
                    break;
                // This case ignores convertView and inflates a new view on every call.
                case typeDefault:
                    view = LayoutInflater.from(HotTripFragment.this).inflate(R.layout.featured_default_item, parent, false);
                    break;
                // Cover, background and shade share one computed row height, and the shade also
                // takes the row width. With a 1080 px width and no padding the height is
                // (int)(1080 * 0.58) = 626; the cover's 1.72 aspect ratio is set at creation, but
                // its height is then fixed explicitly.
                case typeCurrentCity:
                    CurrentCityHolder currentCityHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_current_city_item, parent, false);
                        currentCityHolder = new CurrentCityHolder();
                        currentCityHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        currentCityHolder.shade = (ImageView) view.findViewById(R.id.ivShade);
                        currentCityHolder.background = (ImageView) view.findViewById(R.id.ivBg);
                        currentCityHolder.nameCn = (TextView) view.findViewById(R.id.tvCurrentCityNameCN);
                        currentCityHolder.nameEn = (TextView) view.findViewById(R.id.tvCurrentCityNameEN);
                        currentCityHolder.tip = (ImageTextView) view.findViewById(R.id.itTip);
                        currentCityHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(currentCityHolder);
                    } else {
                        currentCityHolder = (CurrentCityHolder) view.getTag();
                    }
                    ViewGroup.LayoutParams layoutParams = currentCityHolder.cover.getLayoutParams();
                    layoutParams.height = getItemHeight(view);
                    currentCityHolder.background.getLayoutParams().height = getItemHeight(view);
                    currentCityHolder.shade.getLayoutParams().height = getItemHeight(view);
                    currentCityHolder.shade.getLayoutParams().width = getItemWidth(view);
                    // Position tags let handler's image messages find these views; they are set
                    // again on every bind so a recycled view does not keep its old row's tags.
                    currentCityHolder.cover.setTag(imageTagPrefix + position);
                    currentCityHolder.shade.setTag(shadeTagPrefix + position);
                    currentCityHolder.tip.setText("查看攻略");
                    final NetDestinationOverview netCurrentCity =
                            (NetDestinationOverview) ((NetFeatured) item.data).data;
                    if (netCurrentCity != null) {
                        currentCityHolder.nameCn.setText(netCurrentCity.nameZH);
                        currentCityHolder.nameEn.setText(netCurrentCity.nameEN);
                        // 处理图片
                        if (!TextUtils.isEmpty(netCurrentCity.cover)) {
                            // Shade visibility follows whether a cover URL exists, while the cover
                            // image is requested either way with ic_default_img as placeholder.
                            currentCityHolder.shade.setVisibility(View.VISIBLE);
                        } else {
                            currentCityHolder.shade.setVisibility(View.GONE);
                        }

                        ImageManager.loadWithPlaceholder(currentCityHolder.cover,
                                R.drawable.ic_default_img, Uri.parse(netCurrentCity.cover));
                        // Both the cover and the fixed tip label open the same destination screen
                        // through openDestination.
                        currentCityHolder.cover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                openDestination(netCurrentCity);
                            }
                        });
                        currentCityHolder.tip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                openDestination(netCurrentCity);
                            }
                        });
                    }
                    break;

                // Shows one destination's cover, picked at random on each bind, so a row scrolled
                // away and back can show a different picture; with 3 destinations nextInt(3)
                // yields 0, 1 or 2.
                case typeDestinationPlace:
                    DestinationPlaceHolder destinationPlaceHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_destination_place_item, parent, false);
                        destinationPlaceHolder = new DestinationPlaceHolder();
                        destinationPlaceHolder.tags = (FlowLayout) view.findViewById(R.id.flTag);
                        destinationPlaceHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        destinationPlaceHolder.shade = (ImageView) view.findViewById(R.id.ivShade);
                        destinationPlaceHolder.background = (ImageView) view.findViewById(R.id.ivBg);
                        destinationPlaceHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(destinationPlaceHolder);
                    } else {
                        destinationPlaceHolder = (DestinationPlaceHolder) view.getTag();
                    }
                    ViewGroup.LayoutParams params = destinationPlaceHolder.cover.getLayoutParams();
                    params.height = getItemHeight(view);
                    destinationPlaceHolder.background.getLayoutParams().height = getItemHeight(view);
                    destinationPlaceHolder.shade.getLayoutParams().height = getItemHeight(view);
                    destinationPlaceHolder.shade.getLayoutParams().width = getItemWidth(view);
                    destinationPlaceHolder.cover.setTag(imageTagPrefix + position);
                    destinationPlaceHolder.shade.setTag(shadeTagPrefix + position);
                    final List<NetDestinationOverview> netDestinationOverviews =
                            (List<NetDestinationOverview>) ((NetFeatured) item.data).data;
                    Random random = new Random();
                    if (netDestinationOverviews != null && !netDestinationOverviews.isEmpty()) {
                        int index = random.nextInt(netDestinationOverviews.size());
                        // 处理图片
                        if (!TextUtils.isEmpty(netDestinationOverviews.get(index).cover)) {
                            destinationPlaceHolder.shade.setVisibility(View.VISIBLE);
                        } else {
                            destinationPlaceHolder.shade.setVisibility(View.GONE);
                        }
                        ImageManager.loadWithPlaceholder(destinationPlaceHolder.cover,
                                R.drawable.ic_default_img, Uri.parse(netDestinationOverviews
                                        .get(index).cover));
                        // Chips are rebuilt from scratch on each bind: old ones are removed, then
                        // one chip per destination is added with its NetDestinationOverview stored
                        // under tagKey for destinationClickListener.
                        destinationPlaceHolder.tags.removeAllViews();
                        for (int i = 0; i < netDestinationOverviews.size(); i++) {
                            RelativeLayout tagView = (RelativeLayout) LayoutInflater.from(activity)
                                    .inflate(R.layout.featured_destination_item, null);
                            ImageTextView itDestination = (ImageTextView)
                                    tagView.findViewById(R.id.itDestination);
                            itDestination.setText(netDestinationOverviews.get(i).name);
                            itDestination.setTag(tagKey, netDestinationOverviews.get(i));
                            itDestination.setOnClickListener(destinationClickListener);
                            destinationPlaceHolder.tags.addView(tagView);
                        }
                    }
                    destinationPlaceHolder.cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                        }
                    });

                    break;
                case typeTrip:
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.item_hottrip_listview, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.runningIcon = (ImageView) view.findViewById(R.id.ivRuning);
                        viewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        viewHolder.leftShade = (ImageView) view.findViewById(R.id.ivLeftShade);
                        viewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
                        viewHolder.bestIcon = (ImageView) view.findViewById(R.id.ivBest);
                        viewHolder.userName = (TextView) view.findViewById(R.id.tvUserName);
                        viewHolder.name = (TextView) view.findViewById(R.id.tvName);
                        viewHolder.date = (TextView) view.findViewById(R.id.tvDate);
                        viewHolder.days = (TextView) view.findViewById(R.id.tvDays);
                        viewHolder.viewCount = (TextView) view.findViewById(R.id.tvViewCount);
                        viewHolder.address = (TextView) view.findViewById(R.id.tvAddress);
                        viewHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(viewHolder);
                    } else
                        viewHolder = (ViewHolder) view.getTag();
                    // The left shade covers 30 percent of the item width, e.g. (int)(1080 * 0.3) =
                    // 324 px. The avatar listener is shared by all rows and finds its trip through
                    // the tagKey tag set just below.
                    ViewGroup.LayoutParams leftLayoutParams = viewHolder.leftShade.getLayoutParams();
                    leftLayoutParams.width = (int) (getItemWidth(viewHolder.cover) * 0.3);
                    viewHolder.avatar.setOnClickListener(avatarClickListener);
                    final NetTrip netTrip = (NetTrip) ((NetFeatured) item.data).data;
                    viewHolder.leftShade.setTag(shadeTagPrefix + position);
                    viewHolder.avatar.setTag(avatarTagPrefix + position);
                    viewHolder.cover.setTag(imageTagPrefix + position);
                    viewHolder.avatar.setTag(tagKey, netTrip);
                    if (netTrip != null) {
                        // A dateComplete of -1 shows the running icon; otherwise a featured trip
                        // shows the best icon. Either icon reserves itemSpacing on the name's
                        // right; with neither, that padding goes back to 0. INVISIBLE keeps the
                        // hidden icon's space, GONE drops it.
                        if (netTrip.dateComplete == -1) {
                            viewHolder.name.setPadding(viewHolder.name.getPaddingLeft(), viewHolder.name.getPaddingTop(),
                                    itemSpacing, viewHolder.name.getPaddingBottom());
                            viewHolder.bestIcon.setVisibility(View.INVISIBLE);
                            viewHolder.runningIcon.setVisibility(View.VISIBLE);
                        } else if (netTrip.isFeaturedTrip) {
                            viewHolder.name.setPadding(viewHolder.name.getPaddingLeft(), viewHolder.name.getPaddingTop(),
                                    itemSpacing, viewHolder.name.getPaddingBottom());
                            viewHolder.runningIcon.setVisibility(View.INVISIBLE);
                            viewHolder.bestIcon.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.name.setPadding(viewHolder.name.getPaddingLeft(), viewHolder.name.getPaddingTop(),
                                    0, viewHolder.name.getPaddingBottom());
                            viewHolder.runningIcon.setVisibility(View.GONE);
                            viewHolder.bestIcon.setVisibility(View.GONE);
                        }
                        // Only the first row, and only when no banner view exists, gets the
                        // exploreBannerMarginTop top padding; every other row keeps its top
                        // padding, and bottom padding is always reset to 0.
                        if (position == 0 && bannerView == null) {
                            view.setPadding(view.getPaddingLeft(),
                                    (int) (getResources()
                                            .getDimension(R.dimen.exploreBannerMarginTop)),
                                    view.getPaddingRight(), 0);
                        } else {
                            view.setPadding(view.getPaddingLeft(),
                                    view.getPaddingTop(), view.getPaddingRight(), 0);
                        }
                        // 处理图片
                        if (!TextUtils.isEmpty(netTrip.coverImage)) {
                            viewHolder.leftShade.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.leftShade.setVisibility(View.GONE);
                        }
                        ImageManager.loadWithPlaceholder(viewHolder.cover, R.drawable.ic_default_img,
                                Uri.parse(netTrip.coverImage));
                        // Opens BrowseTripActivity for this trip with FLAG_ACTIVITY_CLEAR_TOP, so
                        // an instance already in the stack is brought forward with the activities
                        // above it closed, and logs the trip name.
                        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                Intent intent = new Intent();
                                intent.setClass(HotTripFragment.this, BrowseTripActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("tripId", netTrip.id);
                                startActivityWithAnim(intent);
                                TCAgent.onEvent(activity, getString(R.string.talking_data_featured_hottrip), netTrip.name);
                            }
                        });
                        // 处理名字等信息
                        if (!TextUtils.isEmpty(netTrip.indexTitle)) {
                            viewHolder.name.setText(netTrip.indexTitle);
                        } else {
                            viewHolder.name.setText(netTrip.name);
                        }
                        // The date goes through Utility.formatDotDate, the days text is the count
                        // followed by the R.string.day suffix, and the view count is filled into
                        // R.string.tv_view_count.
                        viewHolder.date.setText(Utility.formatDotDate(netTrip.dateAdded));
                        viewHolder.days.setText(netTrip.dayCount + getString(R.string.day));
                        viewHolder.viewCount.setText(getString(R.string.tv_view_count, netTrip.viewCount));
                        viewHolder.userName.setText(netTrip.netUser.name);
                        viewHolder.address.setText(netTrip.popularPlaceStr);
                        // The trip avatar is drawn as a circle, with the avatar drawable as
                        // placeholder, or as the whole image when the user has no avatar URL.
                        if (!TextUtils.isEmpty(netTrip.netUser.avatarNorm)) {
                            FrescoManager.fromUrl(netTrip.netUser.avatarNorm)
                                    .progressive(true).placeholder(R.drawable.avatar).asCircle(true).into(viewHolder.avatar);
                        } else {
                            FrescoManager.fromResource(R.drawable.avatar).asCircle(true).into(viewHolder.avatar);
                        }
                    }
                    break;
                case typeTheme:
                    ThemeViewHolder themeViewHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_theme_item, parent, false);
                        themeViewHolder = new ThemeViewHolder();
                        themeViewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        themeViewHolder.shade = (ImageView) view.findViewById(R.id.ivShade);
                        themeViewHolder.background = (ImageView) view.findViewById(R.id.ivBg);
                        themeViewHolder.title = (TextView) view.findViewById(R.id.tvTopicTitle);
                        themeViewHolder.subTitle = (TextView) view.findViewById(R.id.tvSubTitle);
                        themeViewHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(themeViewHolder);
                    } else {
                        themeViewHolder = (ThemeViewHolder) view.getTag();
                    }
                    // The height is computed once and shared by the three layers; unlike the other
                    // cover rows, the shade width is not set in this case.
                    int height = getItemHeight(view);
                    themeViewHolder.cover.getLayoutParams().height = height;
                    themeViewHolder.background.getLayoutParams().height = height;
                    themeViewHolder.shade.getLayoutParams().height = height;
                    themeViewHolder.shade.setTag(shadeTagPrefix + position);
                    themeViewHolder.cover.setTag(imageTagPrefix + position);
                    final NetTodayTheme netTodayTheme = (NetTodayTheme) ((NetFeatured) item.data)
                            .data;
                    if (netTodayTheme != null) {
                        // A literal "null" title is shown as empty text, while a Java null title
                        // leaves the recycled text unchanged; subtitles are shown only when
                        // neither empty nor "null".
                        if (netTodayTheme.coverTitle != null) {
                            themeViewHolder.title.setText(netTodayTheme.coverTitle.equals("null") ? "" :
                                    netTodayTheme.coverTitle);
                        }
                        if (!TextUtils.isEmpty(netTodayTheme.coverSubTitle) &&
                                !netTodayTheme.coverSubTitle.equals("null")) {
                            themeViewHolder.subTitle.setVisibility(View.VISIBLE);
                            themeViewHolder.subTitle.setText(netTodayTheme.coverSubTitle);
                        } else {
                            themeViewHolder.subTitle.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(String.valueOf(netTodayTheme.coverMask))) {
                            themeViewHolder.shade.setBackgroundColor(netTodayTheme.coverMask);
                        }
                        if (!TextUtils.isEmpty(netTodayTheme.coverUrl)) {
                            themeViewHolder.shade.setVisibility(View.VISIBLE);
                        } else {
                            themeViewHolder.shade.setVisibility(View.GONE);
                        }
                        // 处理图片
                        ImageManager.loadWithPlaceholder(themeViewHolder.cover, R.drawable.ic_default_img,
                                Uri.parse(netTodayTheme.coverUrl));
                        // The click opens the theme's url in WebViewActivity and logs an event
                        // keyed by position and titles: position 4 with title A and no subtitle
                        // gives "4_主标题:A", and a subtitle appends "_副标题:" and its text.
                        themeViewHolder.cover.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        Intent intent = new Intent();
                                        intent.setClass(activity, WebViewActivity.class);
                                        intent.putExtra("isLoadJS", true);
                                        intent.putExtra("url", netTodayTheme.url);
                                        startActivityWithAnim(intent);
                                        StringBuilder key = new StringBuilder();
                                        key.append(position);
                                        key.append("_");

                                        if (!TextUtils.isEmpty(netTodayTheme.coverTitle) &&
                                                !netTodayTheme.coverTitle.equals("null")) {
                                            key.append("主标题:");
                                            key.append(netTodayTheme.coverTitle);
                                        }
                                        if (!TextUtils.isEmpty(netTodayTheme.coverSubTitle) &&
                                                !netTodayTheme.coverSubTitle.equals("null")) {
                                            key.append("_");
                                            key.append("副标题:");
                                            key.append(netTodayTheme.coverSubTitle);
                                        }
                                        TCAgent.onEvent(activity, getString(R.string.talking_data_featured_theme), 
                                                key.toString());
                                    }
                                });
                    }
                    break;
                // Binds like typeTheme on the same layout, but also sets the shade width and sends
                // no analytics event on click.
                case typeThemeSimple:
                    ThemeViewHolder simpleThemeHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_theme_item, parent, false);
                        simpleThemeHolder = new ThemeViewHolder();
                        simpleThemeHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        simpleThemeHolder.shade = (ImageView) view.findViewById(R.id.ivShade);
                        simpleThemeHolder.background = (ImageView) view.findViewById(R.id.ivBg);
                        simpleThemeHolder.title = (TextView) view.findViewById(R.id.tvTopicTitle);
                        simpleThemeHolder.subTitle = (TextView) view.findViewById(R.id.tvSubTitle);
                        simpleThemeHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(simpleThemeHolder);
                    } else {
                        simpleThemeHolder = (ThemeViewHolder) view.getTag();
                    }
                    simpleThemeHolder.cover.setTag(imageTagPrefix + position);
                    simpleThemeHolder.shade.setTag(shadeTagPrefix + position);
                    simpleThemeHolder.cover.getLayoutParams().height = getItemHeight(view);
                    simpleThemeHolder.background.getLayoutParams().height = getItemHeight(view);
                    simpleThemeHolder.shade.getLayoutParams().height = getItemHeight(view);
                    simpleThemeHolder.shade.getLayoutParams().width = getItemWidth(view);
                    final NetTodayTheme netTodayTheme1 = (NetTodayTheme) ((NetFeatured) item.data).data;
                    if (netTodayTheme1 != null) {
                        if (netTodayTheme1.coverTitle != null) {
                            simpleThemeHolder.title.setText(
                                    netTodayTheme1.coverTitle.equals("null") ? "" : netTodayTheme1.coverTitle);
                        }
                        if (!TextUtils.isEmpty(netTodayTheme1.coverSubTitle) &&
                                !netTodayTheme1.coverSubTitle.equals("null")) {
                            simpleThemeHolder.subTitle.setVisibility(View.VISIBLE);
                            simpleThemeHolder.subTitle.setText(netTodayTheme1.coverSubTitle);
                        } else {
                            simpleThemeHolder.subTitle.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(String.valueOf(netTodayTheme1.coverMask))) {
                            simpleThemeHolder.shade.setBackgroundColor(netTodayTheme1.coverMask);
                        }
                        if (!TextUtils.isEmpty(netTodayTheme1.coverUrl)) {
                            simpleThemeHolder.shade.setVisibility(View.VISIBLE);
                        } else {
                            simpleThemeHolder.shade.setVisibility(View.GONE);
                        }
                        // 处理图片
                        ImageManager.loadWithPlaceholder(simpleThemeHolder.cover, R.drawable.ic_default_img,
                                Uri.parse(netTodayTheme1.coverUrl));
                        simpleThemeHolder.cover.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        Intent intent = new Intent();
                                        intent.setClass(activity, WebViewActivity.class);
                                        intent.putExtra("isLoadJS", true);
                                        intent.putExtra("url", netTodayTheme1.url);
                                        startActivityWithAnim(intent);
                                    }
                                });
                    }
                    break;
                // Reuses the theme layout with ClubViewHolder; the click opens htmlUrl and logs
                // the same position-and-title key format as themes, under the club event name.
                case typeClub:
                    ClubViewHolder clubViewHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_theme_item, parent, false);
                        clubViewHolder = new ClubViewHolder();
                        clubViewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        clubViewHolder.shade = (ImageView) view.findViewById(R.id.ivShade);
                        clubViewHolder.background = (ImageView) view.findViewById(R.id.ivBg);
                        clubViewHolder.title = (TextView) view.findViewById(R.id.tvTopicTitle);
                        clubViewHolder.subTitle = (TextView) view.findViewById(R.id.tvSubTitle);
                        clubViewHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(clubViewHolder);
                    } else {
                        clubViewHolder = (ClubViewHolder) view.getTag();
                    }
                    clubViewHolder.cover.setTag(imageTagPrefix + position);
                    clubViewHolder.shade.setTag(shadeTagPrefix + position);
                    clubViewHolder.cover.getLayoutParams().height = getItemHeight(view);
                    clubViewHolder.background.getLayoutParams().height = getItemHeight(view);
                    clubViewHolder.shade.getLayoutParams().height = getItemHeight(view);
                    clubViewHolder.shade.getLayoutParams().width = getItemWidth(view);
                    final NetClubActivity netClub = (NetClubActivity) ((NetFeatured) item.data).data;
                    if (netClub != null) {
                        clubViewHolder.title.setText(netClub.title);
                        if (!TextUtils.isEmpty(netClub.subTitle) &&
                                !netClub.subTitle.equals("null")) {
                            clubViewHolder.subTitle.setVisibility(View.VISIBLE);
                            clubViewHolder.subTitle.setText(netClub.subTitle);
                        } else {
                            clubViewHolder.subTitle.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(String.valueOf(netClub.coverMask))) {
                            clubViewHolder.shade.setBackgroundColor(netClub.coverMask);
                        }
                        if (!TextUtils.isEmpty(netClub.coverUrl)) {
                            clubViewHolder.shade.setVisibility(View.VISIBLE);
                        } else {
                            clubViewHolder.shade.setVisibility(View.GONE);
                        }
                        // 处理图片
                        ImageManager.loadWithPlaceholder(clubViewHolder.cover, R.drawable.ic_default_img,
                                Uri.parse(netClub.coverUrl));
                        clubViewHolder.cover.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        Intent intent = new Intent();
                                        intent.setClass(activity, WebViewActivity.class);
                                        intent.putExtra("isLoadJS", true);
                                        intent.putExtra("url", netClub.htmlUrl);
                                        startActivityWithAnim(intent);
                                        StringBuilder key = new StringBuilder();
                                        key.append(position);
                                        key.append("_");

                                        if (!TextUtils.isEmpty(netClub.title) &&
                                                !netClub.title.equals("null")) {
                                            key.append("主标题:");
                                            key.append(netClub.title);
                                        }
                                        if (!TextUtils.isEmpty(netClub.subTitle) &&
                                                !netClub.subTitle.equals("null")) {
                                            key.append("_");
                                            key.append("副标题:");
                                            key.append(netClub.subTitle);
                                        }
                                        TCAgent.onEvent(activity, getString(R.string.talking_data_featured_club),
                                                key.toString());
                                    }
                                });
                    }
                    break;
                // Uses its own layout with the same binding as clubs; the click opens url and logs
                // under the sale price event name.
                case typeSalePrice:
                    SalePriceViewHolder salePriceViewHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_saleprice_item, parent, false);
                        salePriceViewHolder = new SalePriceViewHolder();
                        salePriceViewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        salePriceViewHolder.shade = (ImageView) view.findViewById(R.id.ivShade);
                        salePriceViewHolder.background = (ImageView) view.findViewById(R.id.ivBg);
                        salePriceViewHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                        salePriceViewHolder.subTitle = (TextView) view.findViewById(R.id.tvSubTitle);
                        salePriceViewHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(salePriceViewHolder);
                    } else {
                        salePriceViewHolder = (SalePriceViewHolder) view.getTag();
                    }
                    salePriceViewHolder.cover.getLayoutParams().height = getItemHeight(view);
                    salePriceViewHolder.background.getLayoutParams().height = getItemHeight(view);
                    salePriceViewHolder.shade.getLayoutParams().height = getItemHeight(view);
                    salePriceViewHolder.shade.getLayoutParams().width = getItemWidth(view);
                    salePriceViewHolder.cover.setTag(imageTagPrefix + position);
                    salePriceViewHolder.shade.setTag(shadeTagPrefix + position);
                    final NetSalePrice netSalePrice = (NetSalePrice) ((NetFeatured) item.data).data;
                    if (netSalePrice != null) {
                        salePriceViewHolder.title.setText(netSalePrice.title);
                        if (!TextUtils.isEmpty(netSalePrice.subTitle) &&
                                !netSalePrice.subTitle.equals("null")) {
                            salePriceViewHolder.subTitle.setVisibility(View.VISIBLE);
                            salePriceViewHolder.subTitle.setText(netSalePrice.subTitle);
                        } else {
                            salePriceViewHolder.subTitle.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(String.valueOf(netSalePrice.coverMask))) {
                            salePriceViewHolder.shade.setBackgroundColor(netSalePrice.coverMask);
                        }
                        if (!TextUtils.isEmpty(netSalePrice.coverUrl)) {
                            salePriceViewHolder.shade.setVisibility(View.VISIBLE);
                        } else {
                            salePriceViewHolder.shade.setVisibility(View.GONE);
                        }
                        // 处理图片
                        ImageManager.loadWithPlaceholder(salePriceViewHolder.cover, R.drawable.ic_default_img,
                                Uri.parse(netSalePrice.coverUrl));
                        salePriceViewHolder.cover.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        Intent intent = new Intent();
                                        intent.setClass(activity, WebViewActivity.class);
                                        intent.putExtra("isLoadJS", true);
                                        intent.putExtra("url", netSalePrice.url);
                                        startActivityWithAnim(intent);
                                        StringBuilder key = new StringBuilder();
                                        key.append(position);
                                        key.append("_");

                                        if (!TextUtils.isEmpty(netSalePrice.title) &&
                                                !netSalePrice.title.equals("null")) {
                                            key.append("主标题:");
                                            key.append(netSalePrice.title);
                                        }
                                        if (!TextUtils.isEmpty(netSalePrice.subTitle) &&
                                                !netSalePrice.subTitle.equals("null")) {
                                            key.append("_");
                                            key.append("副标题:");
                                            key.append(netSalePrice.subTitle);
                                        }
                                        TCAgent.onEvent(activity, getString(R.string.talking_data_featured_saleprice), 
                                                key.toString());
                                    }
                                });
                    }
                    break;
                // Two spots per row. item.data is the two-element list built by
                // makeDataForListview, so indexes 0 and 1 are always present; each half is bound
                // on its own and skipped when its NetSpot is null.
                case typeSpot:
                    SpotHolder spotHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_spot_item, parent, false);
                        spotHolder = new SpotHolder();
                        spotHolder.leftUserName = (TextView) view.findViewById(R.id.tvLeftUserName);
                        spotHolder.leftDescription = (TextView) view.findViewById(R.id.tvLeftDescription);
                        spotHolder.leftAvatar = (SimpleDraweeView) view
                                .findViewById(R.id.ivLeftAvatar);
                        spotHolder.leftCover = (SimpleDraweeView) view.findViewById(R.id.ivLeftCover);
                        spotHolder.leftLocation = (TextView) view.findViewById(R.id.tvLeftLocation);
                        spotHolder.leftItem = (RelativeLayout) view.findViewById(R.id.rl_left_spot);
                        spotHolder.rightUserName = (TextView) view.findViewById(R.id.tvRightUserName);
                        spotHolder.rightDescription = (TextView) view.findViewById(R.id.tvRightDescription);
                        spotHolder.rightAvatar = (SimpleDraweeView) view
                                .findViewById(R.id.ivRightAvatar);
                        spotHolder.rightCover = (SimpleDraweeView) view.findViewById(R.id.ivRightCover);
                        spotHolder.rightLocation = (TextView) view.findViewById(R.id.tvRightLocation);
                        spotHolder.rightItem = (RelativeLayout) view.findViewById(R.id.rl_right_spot);
                        // The layout shows the second spot only where a row holds a pair.
                        spotHolder.rightItem.setVisibility(View.VISIBLE);
                        view.setTag(spotHolder);
                    } else {
                        spotHolder = (SpotHolder) view.getTag();
                    }
                    final List<NetFeatured> spotList = (List<NetFeatured>) item.data;

                    // Spot rows use negated indexes: position 3 gives avatar-6 and img-6 for the
                    // left spot and avatar-5 and img-5 for the right (-6 + 1).
                    spotHolder.leftAvatar.setTag(avatarTagPrefix + (-1 * position * 2));
                    spotHolder.rightAvatar.setTag(avatarTagPrefix + (-1 * position * 2 + 1));
                    spotHolder.leftCover.setTag(imageTagPrefix + -1 * position * 2);
                    spotHolder.rightCover.setTag(imageTagPrefix + (-1 * position * 2 + 1));

                    final NetSpot firstNetSpot = (NetSpot) spotList.get(0).data;
                    if (firstNetSpot != null) {
                        // The description prefers the index title over the spot text. The location
                        // tries the alias, then the POI name and region joined by a space, then
                        // the center area, and hides the field when all are empty.
                        if (!TextUtils.isEmpty(firstNetSpot.getIndexTitle())) {
                            spotHolder.leftDescription.setText(firstNetSpot.getIndexTitle());
                        } else {
                            spotHolder.leftDescription.setText(firstNetSpot.getText());
                        }
                        spotHolder.leftUserName.setText(firstNetSpot.getNetUser().name);

                        if (!TextUtils.isEmpty(firstNetSpot.getLocationAlias())) {
                            spotHolder.leftLocation.setText(firstNetSpot.getLocationAlias());
                        } else if (!TextUtils.isEmpty(firstNetSpot.getSpotPoiBean().name)) {
                            spotHolder.leftLocation.setText(firstNetSpot.getSpotPoiBean().name + " "
                                    + firstNetSpot.getSpotPoiBean().spot_region);
                        } else if (!TextUtils.isEmpty(firstNetSpot.getSpotCenterBean().getCenterArea())) {
                            spotHolder.leftLocation.setText(firstNetSpot.getSpotCenterBean().getCenterArea());
                        } else {
                            spotHolder.leftLocation.setVisibility(View.GONE);
                        }

                        // Spot avatars get a placeholder but, unlike the trip avatar, are not made
                        // circular.
                        if (!TextUtils.isEmpty(firstNetSpot.getNetUser().avatarNorm)) {
                            FrescoManager.fromUrl(firstNetSpot.getNetUser().avatarNorm).progressive(true)
                                    .placeholder(R.drawable.avatar).into(spotHolder.leftAvatar);
                        } else {
                            FrescoManager.fromResource(R.drawable.avatar).into(spotHolder.leftAvatar);
                        }

                        // pickCover uses the index cover unless it is empty or contains a line
                        // break pair or an encoded space, in which case the cover image is used.
                        String imageUrl = pickCover(firstNetSpot.getIndexCover(), firstNetSpot.getCoverImage());
                        ImageManager.loadWithPlaceholder(spotHolder.leftCover,
                                R.drawable.ic_default_img, Uri.parse(imageUrl));
                        spotHolder.leftItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                // Opens the spot by id and reports the click with the 0-based
                                // position that makeDataForListview stored on this entry.
                                SpotDisplaysDetailsActivity.launch(activity,
                                        String.valueOf(firstNetSpot.getSpotId()));
                                trackSpotClick(String.valueOf(firstNetSpot.getSpotId()), spotList.get(0).getPosition());
                            }
                        });
                    }

                    // Same binding as the left half, applied to the second entry of the pair.
                    final NetSpot secondNetSpot = (NetSpot) spotList.get(1).data;
                    if (secondNetSpot != null) {
                        if (!TextUtils.isEmpty(secondNetSpot.getIndexTitle())) {
                            spotHolder.rightDescription.setText(secondNetSpot.getIndexTitle());
                        } else {
                            spotHolder.rightDescription.setText(secondNetSpot.getText());
                        }
                        spotHolder.rightUserName.setText(secondNetSpot.getNetUser().name);

                        if (!TextUtils.isEmpty(secondNetSpot.getLocationAlias())) {
                            spotHolder.rightLocation.setText(secondNetSpot.getLocationAlias());
                        } else if (!TextUtils.isEmpty(secondNetSpot.getSpotPoiBean().name)) {
                            spotHolder.rightLocation.setText(secondNetSpot.getSpotPoiBean().name + " "
                                    + secondNetSpot.getSpotPoiBean().spot_region);
                        } else if (!TextUtils.isEmpty(secondNetSpot.getSpotCenterBean().getCenterArea())) {
                            spotHolder.rightLocation.setText(secondNetSpot.getSpotCenterBean().getCenterArea());
                        } else {
                            spotHolder.rightLocation.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(secondNetSpot.getNetUser().avatarNorm)) {
                            FrescoManager.fromUrl(secondNetSpot.getNetUser().avatarNorm).progressive(true)
                                    .placeholder(R.drawable.avatar).into(spotHolder.rightAvatar);
                        } else {
                            FrescoManager.fromResource(R.drawable.avatar).into(spotHolder.rightAvatar);
                        }

                        String imageUrl = pickCover(secondNetSpot.getIndexCover(), secondNetSpot.getCoverImage());
                        ImageManager.loadWithPlaceholder(spotHolder.rightCover,
                                R.drawable.ic_default_img, Uri.parse(imageUrl));
                        spotHolder.rightItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                SpotDisplaysDetailsActivity.launch(activity,
                                        String.valueOf(secondNetSpot.getSpotId()));
                                trackSpotClick(String.valueOf(secondNetSpot.getSpotId()), spotList.get(1).getPosition());
                            }
                        });
                    }
                    break;
                case typeReservedEight:

                    break;
                case typeNewTrip:
                    ViewHolder newTripHolder;
                    if (convertView == null) {
                        view = LayoutInflater.from(HotTripFragment.this)
                                .inflate(R.layout.featured_new_trip_item, parent, false);
                        newTripHolder = new ViewHolder();
                        newTripHolder.runningIcon = (ImageView) view.findViewById(R.id.ivRuning);
                        newTripHolder.cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
                        newTripHolder.leftShade = (ImageView) view.findViewById(R.id.ivLeftShade);
                        newTripHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
                        newTripHolder.bestIcon = (ImageView) view.findViewById(R.id.ivBest);
                        newTripHolder.userName = (TextView) view.findViewById(R.id.tvUserName);
                        newTripHolder.name = (TextView) view.findViewById(R.id.tvName);
                        newTripHolder.date = (TextView) view.findViewById(R.id.tvDate);
                        newTripHolder.spotCount = (TextView) view.findViewById(R.id.tv_spot_count);
                        newTripHolder.viewCount = (TextView) view.findViewById(R.id.tvViewCount);
                        newTripHolder.cover.setAspectRatio(172 / 100f);
                        view.setTag(newTripHolder);
                    } else
                        newTripHolder = (ViewHolder) view.getTag();
                    // Binds like typeTrip on its own layout, with a spot count in place of days
                    // and address, a non-circular avatar, and a cover click that opens
                    // SpotDisplaysFragmentActivity with the trip id as text.
                    ViewGroup.LayoutParams leftLayoutParams1 = newTripHolder.leftShade.getLayoutParams();
                    leftLayoutParams1.width = (int) (getItemWidth(newTripHolder.cover) * 0.3);
                    newTripHolder.avatar.setOnClickListener(avatarClickListener);
                    final NetTrip netTrip1 = (NetTrip) ((NetFeatured) item.data).data;
                    newTripHolder.leftShade.setTag(shadeTagPrefix + position);
                    newTripHolder.avatar.setTag(avatarTagPrefix + position);
                    newTripHolder.cover.setTag(imageTagPrefix + position);
                    newTripHolder.avatar.setTag(tagKey, netTrip1);
                    if (netTrip1 != null) {
                        if (netTrip1.dateComplete == -1) {
                            newTripHolder.name.setPadding(newTripHolder.name.getPaddingLeft(), newTripHolder.name.getPaddingTop(),
                                    itemSpacing, newTripHolder.name.getPaddingBottom());
                            newTripHolder.bestIcon.setVisibility(View.INVISIBLE);
                            newTripHolder.runningIcon.setVisibility(View.VISIBLE);
                        } else if (netTrip1.isFeaturedTrip) {
                            newTripHolder.name.setPadding(newTripHolder.name.getPaddingLeft(), newTripHolder.name.getPaddingTop(),
                                    itemSpacing, newTripHolder.name.getPaddingBottom());
                            newTripHolder.runningIcon.setVisibility(View.INVISIBLE);
                            newTripHolder.bestIcon.setVisibility(View.VISIBLE);
                        } else {
                            newTripHolder.name.setPadding(newTripHolder.name.getPaddingLeft(), newTripHolder.name.getPaddingTop(),
                                    0, newTripHolder.name.getPaddingBottom());
                            newTripHolder.runningIcon.setVisibility(View.GONE);
                            newTripHolder.bestIcon.setVisibility(View.GONE);
                        }
                        if (position == 0 && bannerView == null) {
                            view.setPadding(view.getPaddingLeft(),
                                    (int) (getResources()
                                            .getDimension(R.dimen.exploreBannerMarginTop)),
                                    view.getPaddingRight(), 0);
                        } else {
                            view.setPadding(view.getPaddingLeft(),
                                    view.getPaddingTop(), view.getPaddingRight(), 0);
                        }
                        // 处理图片
                        if (!TextUtils.isEmpty(netTrip1.coverImage)) {
                            newTripHolder.leftShade.setVisibility(View.VISIBLE);
                        } else {
                            newTripHolder.leftShade.setVisibility(View.GONE);
                        }
                        ImageManager.loadWithPlaceholder(newTripHolder.cover,
                                R.drawable.ic_default_img, Uri.parse(netTrip1.coverImage));
                        newTripHolder.cover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                SpotDisplaysFragmentActivity.launch(activity,
                                        String.valueOf(netTrip1.id));
                            }
                        });
                        // 处理名字等信息
                        if (!TextUtils.isEmpty(netTrip1.indexTitle)) {
                            newTripHolder.name.setText(netTrip1.indexTitle);
                        } else {
                            newTripHolder.name.setText(netTrip1.name);
                        }
                        newTripHolder.date.setText(Utility.formatDotDate(netTrip1.dateAdded));
                        newTripHolder.spotCount.setText(getString(R.string.tv_spot_count, netTrip1.spot_count));
                        newTripHolder.viewCount.setText(getString(R.string.tv_view_count, netTrip1.viewCount));
                        newTripHolder.userName.setText(netTrip1.netUser.name);

                        if (!TextUtils.isEmpty(netTrip1.netUser.avatarNorm)) {
                            FrescoManager.fromUrl(netTrip1.netUser.avatarNorm)
                                    .progressive(true).placeholder(R.drawable.avatar).into(newTripHolder.avatar);
                        } else {
                            FrescoManager.fromResource(R.drawable.avatar).into(newTripHolder.avatar);
                        }
                    }
                    break;
            }

            return view;
        }

        /**
         * Returns two whenever one is null, empty or contains "\r\n" or "%20"; two itself is not
         * checked. For example ("a%20b.jpg", "c.jpg") gives "c.jpg" and ("a.jpg", "c.jpg") gives
         * "a.jpg".
         */
        private String pickCover(String one, String two) {
            if (TextUtils.isEmpty(one) || one.contains("\r\n") || one.contains("%20")) {
                return two;
            }
            return one;
        }

        /**
         * Sends one event with a single parameter: its key is the tc_param_key_spot_id format
         * filled with the 1-based position (position 0 fills in 1) and its value is the spot id.
         */
        private void trackSpotClick(String netSpotId, int position) {
            Map<String, Object> eventParams = new HashMap<>(2);
            String key = String.format(getString(R.string.tc_param_key_spot_id), position + 1);
            eventParams.put(key, netSpotId);
            TCAgent.onEvent(activity, getString(R.string.tc_event_click_homespot), "", eventParams);
        }

        /**
         * Shared by typeTrip and typeNewTrip; each case fills only the fields its layout has, so
         * days and address stay null for new trips and spotCount stays null for trips.
         */
        private class ViewHolder {
            ImageView runningIcon;
            SimpleDraweeView cover;
            ImageView leftShade;
            SimpleDraweeView avatar;
            ImageView bestIcon;
            TextView name;
            TextView date;
            TextView days;
            TextView userName;
            TextView address;
            TextView viewCount;
            TextView spotCount;
        }

        private class DestinationPlaceHolder {
            FlowLayout tags;
            SimpleDraweeView cover;
            ImageView shade;
            ImageView background;
        }

        private class CurrentCityHolder {
            TextView nameCn;
            TextView nameEn;
            SimpleDraweeView cover;
            ImageView shade;
            ImageView background;
            ImageTextView tip;
        }

        private class ThemeViewHolder {
            SimpleDraweeView cover;
            ImageView shade;
            ImageView background;
            TextView title;
            TextView subTitle;
        }

        private class ClubViewHolder {
            SimpleDraweeView cover;
            ImageView shade;
            ImageView background;
            TextView title;
            TextView subTitle;
        }

        private class SalePriceViewHolder {
            SimpleDraweeView cover;
            ImageView shade;
            ImageView background;
            TextView title;
            TextView subTitle;
        }

        private class SpotHolder {
            TextView leftLocation;
            TextView rightLocation;
            SimpleDraweeView leftAvatar;
            SimpleDraweeView rightAvatar;
            SimpleDraweeView leftCover;  // 封面
            SimpleDraweeView rightCover;  // 封面
            TextView leftUserName;  // 用户名
            TextView rightUserName;  // 用户名
            TextView leftDescription; // 标题
            TextView rightDescription; // 标题
            RelativeLayout leftItem;
            RelativeLayout rightItem;
        }

        private class TitleHolder {
            TextView title;
            TextView allSpots;
        }
    }

    /**
     * 点击头像监听器
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        // Reads the NetTrip that getView stored under HotAdpter.tagKey on the clicked avatar and
        // opens that user's profile.
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            NetTrip netTrip = (NetTrip) v.getTag(adapter.tagKey);
            UserInfoActivity.startForUser(activity, netTrip.netUser.id);
        }
    };

    /**
     * 打开目的地监听器
     */
    private View.OnClickListener destinationClickListener = new View.OnClickListener() {
        // Opens SpotActivity for the clicked destination chip, passing its name and id, with the
        // type appended to an empty string so it travels as a String extra.
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            NetDestinationOverview netDestinationOverview = (NetDestinationOverview) v
                    .getTag(adapter.tagKey);
            Intent intent = new Intent();
            intent.setClass(activity, SpotActivity.class);
            intent.putExtra("name", netDestinationOverview.name);
            intent.putExtra("id", netDestinationOverview.id);
            intent.putExtra("type", netDestinationOverview.type + "");
            startActivityWithAnim(intent);
            TCAgent.onEvent(activity, getString(R.string.talking_data_featured_destination),
                    netDestinationOverview.name);
        }
    };

    /**
     * 顶部轮播图适配器
     */
    private class NavigationGalleryAdapter extends LoopGalleryAdapter {
        /**
         * Feeds the looping banner gallery: getRealCount reports the number of ads and the base
         * class's getRealPosition maps a gallery position to an ad index. The ad list is the one
         * given at construction and is kept across later refreshes.
         */
        private final List<NetAd> ads;
        private Holder holder;
        private final String imageTagKey = "tag_image";
        private final String progressTagKey = "tag_pb";

        public NavigationGalleryAdapter(List<NetAd> ads, NavigationGallery navigationGallery) {
            super(navigationGallery);
            this.ads = ads;
        }

        /**
         * Returns the position itself rather than an ad; the banner click handler reads
         * galleryAdapter.ads directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // holder is a field reassigned on every call, so it points only to the view bound
                // last; each view keeps its own holder in its tag.
                holder = new Holder();
                view = LayoutInflater.from(activity).inflate(
                        R.layout.hot_trip_featured_header_image, null);
                holder.image = (SimpleDraweeView) view.findViewById(R.id.ivDestination);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pbDownloadImg);
                int screenWidth = getScreenWidth(view);
                // The image height is 55 percent of the screen width, matching the banner
                // background sized in initBanner.
                holder.image.getLayoutParams().height = (int) (screenWidth * 0.55);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            int childIndex = getRealPosition(position);
            // Tags use tag_image and tag_pb with the real ad index, prefixes separate from the
            // list row tags, and progress is reset to 0 on each bind.
            holder.image.setTag(imageTagKey + childIndex);
            holder.progressBar.setTag(progressTagKey + childIndex);
            holder.progressBar.setProgress(0);
            NetAd netAd = ads.get(childIndex);
            ImageManager.loadWithPlaceholder(holder.image, R.drawable.ic_default_img,
                    Uri.parse(netAd.imageUrl));
            return view;
        }

        @Override
        public int getRealCount() {
            // A null ad list counts as zero ads.
            if (ads != null) {
                return ads.size();
            } else {
                return 0;
            }
        }

        private class Holder {
            private SimpleDraweeView image;
            private ProgressBar progressBar;
        }
    }

    /**
     * Reads the default display's width in pixels through the window manager.
     */
    private int getScreenWidth(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Row image sizes computed once and shared by every row; 0 means not yet computed.
     */
    private int cachedItemWidth = 0;
    private int cachedItemHeight = 0;

    /**
     * The width is the screen width minus the horizontal padding of the view passed on the first
     * call; later calls return that cached value whatever view they pass. A 1080 px screen with 16
     * px padding on each side gives 1048.
     */
    private int getItemWidth(View view) {
        if (cachedItemWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            cachedItemWidth = dm.widthPixels - view.getPaddingLeft() - view.getPaddingRight();
        }
        return cachedItemWidth;
    }

    /**
     * The height is 58 percent of the cached width, truncated and cached on first use, e.g.
     * (int)(1048 * 0.58) = 607.
     */
    private int getItemHeight(View view) {
        if (cachedItemHeight == 0) {
            cachedItemHeight = (int) (getItemWidth(view) * 0.58);
        }
        return cachedItemHeight;
    }

    /**
     * Opens SpotActivity for the current city with name, id and type as text; unlike the chip
     * listener it starts without the slide transition and logs under the current city event.
     */
    private void openDestination(NetDestinationOverview netCurrentCity) {
        Intent intent = new Intent();
        intent.setClass(activity, SpotActivity.class);
        intent.putExtra("name", netCurrentCity.name);
        intent.putExtra("id", netCurrentCity.id);
        intent.putExtra("type", netCurrentCity.type + "");
        startActivity(intent);
        TCAgent.onEvent(activity, getString(R.string.talking_data_featured_current_city),
                netCurrentCity.name);
    }

    /**
     * Opens url in WebViewActivity with script loading on and the slide transition;
     * openTripFromUrl falls back to it when no trip id can be read.
     */
    public void adToWebView(String url) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        startActivityWithAnim(intent);
    }

    /**
     * Takes the trip id from the path after "/trips/": a path of /trips/123/ splits into "" and
     * "123/", the slash is removed, and trip 123 opens in BrowseTripActivity. A path without
     * "/trips/" yields one piece, so index 1 throws, and a non-numeric piece fails to parse; both
     * open the link in the web view instead. A malformed URL is only logged.
     */
    private void openTripFromUrl(String url) {
        try {
            URL tripUrl = new URL(url);
            String[] split = tripUrl.getPath().split("/trips/");
            Intent intent = new Intent();
            intent.setClass(activity, BrowseTripActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tripId", Long.valueOf(split[1].replace("/", "")));
            startActivityWithAnim(intent);
            TCAgent.onEvent(activity, getString(R.string.talking_data_browse_trip), 
                    getString(R.string.talking_data_from_hot));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e2) {
            adToWebView(url);
        }
    }


    /**
     * 登录与登出广播接收器
     */
    public class LoginAndLogOutBroadCasetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isLogin extra counts as a logout. On logout the stored user token is
            // overwritten with an empty string before the feed reloads; on login the feed simply
            // reloads.
            boolean isLogin = intent.getBooleanExtra("isLogin", false);
            if (!isLogin)
            {
                final TokenTrayPreferences pref = new TokenTrayPreferences(
                CrashApplication.getInstance());
                pref.put(TokenTrayPreferences.userTokenKey, "");
            }
            loadFeatured();
        }
    }

    @Override
    public void onBackPressed() {
        // With the overlay shown, Back only closes it. Otherwise Back goes to the parent activity
        // when this one is embedded, or takes the normal path when standalone.
        if (isSearchHidden){
            hideSearch();
        } else {
            Activity parent = getParent();
            if (parent != null) {
                parent.onBackPressed();
            }else {
                super.onBackPressed();
            }
        }
    }

    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hides the overlay only when it is shown and the action is hideFragmentAction, the
            // one action this receiver is registered for.
            if (hideFragmentAction.equals(action) && isSearchHidden) {
                hideSearch();
            }
        }
    };
}
