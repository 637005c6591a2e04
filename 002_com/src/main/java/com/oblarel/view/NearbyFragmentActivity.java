/*
 * Builds a six-tab nearby browser: it reads the current location, sends a checkHasExperience
 * request for it, and on success fills a pager with one SpotListFragment per category in tab
 * order. The network callback reaches the UI through destinationHandler, which creates the pages
 * and shows the tab bar. Tab taps and page swipes both go through animateToTab, which slides and
 * resizes the indicator image between tab labels and scrolls the tab strip to keep the chosen tab
 * in view. currentTabIndex is the shared state that keeps tab, pager and indicator in step.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.animation.CustomScaleAnimation;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.base.PagerAdapter;
import com.oblarel.view.customview.WebViewPager;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragmentActivity extends BaseFragmentActivity {

    /**
     * Request and message codes: invalidIndex marks the extra message sent when errorCode is 0,
     * and firstIndex is both the request code and the arg1 value the handler acts on.
     */
    private final int invalidIndex = -1;
    private final int firstIndex = 0;
    private final int secondIndex = 0;
    private final int thirdIndex = 1;
    /**
     * One fifth of the screen width, used as a scroll margin around the selected tab; for example,
     * 1080 px gives 216.
     */
    private int tabWidth;
    private TextView allTab;
    private ImageView indicator;
    private WebViewPager pager;
    private NetDestinationManager destinationManager;
    private PagerAdapter pagerAdapter;
    private HorizontalScrollView tabScrollView;
    private int screenWidth;
    /**
     * click the tab, the tab id is 0,1,2...so on;
     */
    private int currentTabIndex;
    private Location location;
    private ILocationCenter locationCenter;
    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.nearby_activity);
        super.onCreate(savedInstanceState);

        activity = this;
        locationCenter = LocationCenter.getInstance(activity);
        initViews();
        initPager();
        // Must follow initViews, which creates destinationManager, and initPager, which attaches
        // the page listener before the adapter arrives.
        loadDestinations();
    }

    private void initViews() {
        pager = (WebViewPager) findViewById(R.id.pager);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsTabbar);
        allTab = (TextView) findViewById(R.id.tvAll);
        indicator = (ImageView) findViewById(R.id.ivSelected);
        allTab.setSelected(true);

        destinationManager = new NetDestinationManager(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        tabWidth = screenWidth / 5;
    }

    public void initPager() {

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                animateToTab(page);
            }
        });

        // Tab 0 is selected at start, so once it is laid out the indicator takes that tab's width.
        // The listener then removes itself so this runs only once.
        final TextView tv = (TextView) findViewById(indexToTabId(0));
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                tv.getWidth();
                ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).width = tv.getWidth();
                ViewTreeObserver vto = tv.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void onTabClick(View v) {
        // Ids that tabIdToIndex does not know map to index 0.
        setCurrentTab(tabIdToIndex(v.getId()));
    }

    public void setCurrentTab(int tab) {
        animateToTab(tab);
        // The pager then fires onPageSelected, which calls animateToTab again. currentTabIndex
        // already equals tab at that point, so the second call does nothing.
        pager.setCurrentItem(tab);
    }

    private void animateToTab(int tab) {
        // Does nothing when the tab is already current. This stops a tap and the pager's
        // page-selected callback from animating twice.
        if (currentTabIndex != tab) {
            AnimationSet as = new AnimationSet(true);
            final TextView tvPre = (TextView) findViewById(indexToTabId(currentTabIndex));
            final TextView tvCurrent = (TextView) findViewById(indexToTabId(tab));
            Logger.debug("debug", "tvPre dd = " + tvPre.getLeft());

            // Edges of the new tab widened by one tabWidth on each side, used below to decide the
            // scroll direction.
            int currentRight = tvCurrent.getRight() + tabWidth;
            int currentLeft = tvCurrent.getLeft() - tabWidth;


            // Slides the indicator from the old tab's left edge to the new one's, while the scale
            // animation resizes it from the old tab's width to the new one's.
            TranslateAnimation ta = new TranslateAnimation(tvPre.getLeft(), tvCurrent.getLeft(), 0, 0);
            ta.setDuration(250);
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The old label is deselected when the slide starts and the new one selected
                    // when it ends, so the highlight follows the indicator.
                    if (tvPre != null) {
                        tvPre.setSelected(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (tvCurrent != null) {
                        Logger.debug("debug", "onAnimation width = " + tvCurrent.getWidth());
                        tvCurrent.setSelected(true);
                    }
                }
            });

            float scale = tvCurrent.getWidth() / (float) indicator.getWidth();
            Logger.debug("debug", "pre w = " + tvPre.getWidth() + "current w = " + tvCurrent.getWidth() + "scale = "
                    + scale);
            CustomScaleAnimation ca = new CustomScaleAnimation(indicator, tvPre.getWidth(), tvCurrent.getWidth());
            ca.setDuration(250);
            as.addAnimation(ca);
            as.addAnimation(ta);
            // Fill-after keeps the indicator at its end position and width once the set finishes.
            as.setFillAfter(true);
            as.setInterpolator(new AccelerateInterpolator());

            indicator.startAnimation(as);

            // Updated right after the animation starts, so the next tab change animates from this
            // tab.
            currentTabIndex = tab;

            Logger.debug("debug", "currentRight = " + currentRight + "; currentLeft = " + currentLeft + "; x = "
                    + tabScrollView.getScrollX());
            // Scrolls right when the widened right edge reaches the screen width. For example,
            // with tabWidth 216 and right edge 1000, 1216 ≥ 1080, so it scrolls to 1216. Otherwise
            // it scrolls left when the widened left edge is within one tabWidth of the current
            // scroll.
            if (currentRight >= screenWidth) {
                tabScrollView.smoothScrollTo(currentRight, 0);
                Logger.debug("debug", "scrollTo x = " + tabScrollView.getScrollX());
            } else if (currentLeft <= tabScrollView.getScrollX() + tabWidth) {
                tabScrollView.smoothScrollTo(currentLeft, 0);
            }
        }
    }

    private void loadDestinations() {
        // Without a location, only a toast is shown. The pager stays without an adapter and the
        // tab bar stays as the layout set it.
        location = locationCenter.getLocation();
        if (location != null) {
            double[] latlng = AMapLocationUtility.correctCoordinates(location.getLongitude(),
                    location.getLatitude(), activity);
            // Coordinates are corrected first, then passed with element 1 before element 0. The
            // handler passes them to SpotListFragment in the same order.
            destinationManager.checkHasExperience(latlng[1], latlng[0],
                    firstIndex, destinationListener);
        } else {
            Utility.showToast((Context) activity, R.string.toast_location_fail);
        }
    }

    /**
     * Callback of the destination request.
     */
    HttpTask.EventListener destinationListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int taskId) {
        }

        @Override
        public void onReturnValues(String result, int taskId, int errorCode) {
            Message msg = new Message();

            // On errorCode 0 an extra message with arg1 invalidIndex is sent, which the handler
            // ignores. A fresh Message is used afterwards because a Message cannot be sent twice.
            if (errorCode == 0) {
                msg.arg1 = invalidIndex;
                destinationHandler.sendMessage(msg);
                msg = new Message();
            }

            Logger.debug("debug", "NearByFragment requestCode = " + taskId + "; returnCode = " + errorCode + "; values = "
                    + result);
            msg.arg1 = taskId;// request code
            // Only the firstIndex request sets arg2: 1 with the parsed result on HTTP 200, 0 on
            // any other code.
            if (taskId == firstIndex) {
                if (errorCode == 200) {// success
                    msg.arg2 = 1;// success
                    msg.obj = BeanFactory.parseHasExperience(result);
                } else
                    msg.arg2 = 0;// failed
            }

            destinationHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] values, int taskId, int errorCode) {
        }
    };

    /**
     * Created when the activity is built, so handleMessage runs on that thread's looper and can
     * touch the pager and views.
     */
    Handler destinationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == firstIndex) {
                // Builds pages only on success. It reads location again, which is non-null here
                // because the request is only sent when it is.
                if (msg.arg2 == 1) {
                    List<BaseFragment> fragments = new ArrayList<BaseFragment>();

                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    double[] latlng = AMapLocationUtility.correctCoordinates(lng, lat, activity);

                    // Pages are added in tab order, so pager position i appears under the label
                    // that indexToTabId(i) returns.
                    fragments.add(SpotListFragment.newInstance(latlng[1], latlng[0],
                            Integer.parseInt("0")));// 全部
                    fragments.add(SpotListFragment.newInstance(latlng[1], latlng[0],
                            Integer.parseInt("11")));
                    fragments.add(SpotListFragment.newInstance(latlng[1], latlng[0],
                            Integer.parseInt("10")));
                    fragments.add(SpotListFragment.newInstance(latlng[1], latlng[0],
                            Integer.parseInt("5")));// 吃
                    fragments.add(SpotListFragment.newInstance(latlng[1], latlng[0],
                            Integer.parseInt("21")));// 体验
                    fragments.add(SpotListFragment.newInstance(latlng[1], latlng[0],
                            Integer.parseInt("6")));// 购物

                    pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);

                    pager.setAdapter(pagerAdapter);
                    // The tab strip is shown only after pages exist, so tabs never point at a
                    // missing page.
                    tabScrollView.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    /**
     * Maps a tab label's view id to its pager position. It is the inverse of indexToTabId, and
     * unknown ids fall back to 0 (the all tab).
     */
    private int tabIdToIndex(int id) {
        int index = 0;

        switch (id) {
            case R.id.tvLodging:
                index = 2;
                break;
            case R.id.tvRestaurant:
                index = 3;
                break;
            case R.id.tvExperience:
                index = 4;
                break;
            case R.id.tvShopping:
                index = 5;
                break;
            case R.id.tvSpot:
                index = 1;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Maps a pager position 0–5 to its tab label id. Any other index returns 0, which findViewById
     * will not match.
     */
    public int indexToTabId(int index) {
        int id = 0;

        switch (index) {
            case 0:
                id = R.id.tvAll;
                break;
            case 1:
                id = R.id.tvSpot;
                break;
            case 2:
                id = R.id.tvLodging;
                break;
            case 3:
                id = R.id.tvRestaurant;
                break;
            case 4:
                id = R.id.tvExperience;
                break;
            case 5:
                id = R.id.tvShopping;
                break;
            default:
                break;
        }

        return id;
    }

}
