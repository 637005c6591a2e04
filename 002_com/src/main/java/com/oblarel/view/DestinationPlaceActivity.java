/*
 * Shows places for one destination in six category tabs, each backed by its own list fragment in a
 * pager, with a sliding indicator under the selected tab and a popup for choosing sort by
 * popularity or distance. onCreate reads the intent extras first, because the views, the title and
 * the starting sort depend on type, then wires the listeners, then builds the pages only when the
 * intent's count is positive. Tab taps, pager swipes and the starting place_type all go through
 * animateToTab, which moves the indicator, scrolls the tab strip and records currentTab. Sort
 * changes update sortType and pass it, with the last stored coordinates, to the fragment on the
 * current page.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.utility.Logger;
import com.oblarel.view.animation.CustomScaleAnimation;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.base.PagerAdapter;
import com.oblarel.view.customview.WebViewPager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class DestinationPlaceActivity extends BaseFragmentActivity {

    private RelativeLayout titleLayout;
    private ImageButton backButton;
    private ImageButton mapButton;
    private ImageButton triangleButton;
    private TextView titleText;
    private TextView allTab;
    private HorizontalScrollView tabScrollView;
    private WebViewPager pager;

    private String id;
    private String name;
    private String type;
    private String placeType;
    /**
     * Sort key passed to every page fragment; readIntentExtras switches it to "distance" when type
     * is "5", and the sort popup changes it later through setSortType.
     */
    private String sortType = "default";
    private String displayCategory;

    private List<BaseFragment> fragments;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the tab the indicator sits under; starts at 0, matching the first tab, and is
     * changed only by animateToTab.
     */
    private int currentTab;
    private int screenWidth;
    /**
     * One fifth of the screen width, used in animateToTab as the margin that decides when the tab
     * strip scrolls.
     */
    private int tabWidth;
    private ILocationCenter locationCenter;

    private View sortView;
    private ListView sortListView;
    private GroupAdapter groupAdapter;
    private PopupWindow sortPopup;
    private RelativeLayout actionBarLayout;

    private ImageView selectedIndicator;

    private Activity activity;
    /**
     * Coordinates handed to fragments on a sort change; they stay at 2000 until the location
     * center returns a fix, and then hold the last fix read.
     */
    private double latitude = 2000, longitude=2000;
    /**
     * Row of the sort popup that GroupAdapter draws as selected: 0 for popularity, 1 for distance.
     */
    private int sortIndex;
    /**
     * Value of the "count" extra, 0 when absent; with zero or less no page fragments or adapter
     * are created and the tab strip is not made visible here.
     */
    private int itemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_place_activity);

        readIntentExtras();

        initViews();

        bindListeners();

        // Pages are built only when the intent reports items; otherwise fragments stays null,
        // which setSortType checks before using it.
        if (itemCount > 0) {
            fragments = new ArrayList<BaseFragment>();
            allTab.setSelected(true);
            // Any display_category other than the nearby value is normalised to the place value
            // before it reaches the fragments.
            displayCategory = displayCategory.equals("display_category_nearby") ? "display_category_nearby" : "display_category_place";
            // Page order must match getTabViewId and getTabIndex: 0 all, 1 sights, 2 hotel, 3
            // restaurant, 4 experience, 5 mall. Each fragment gets the same type, id, sort and
            // display category plus its own category name and code.
            fragments.add(DestinationPlaceListFragment.newInstance(type, id, "all", "0", sortType, displayCategory));
            fragments.add(DestinationPlaceListFragment.newInstance(type, id, "sights", "11", sortType, displayCategory));
            fragments.add(DestinationPlaceListFragment.newInstance(type, id, "hotel", "10", sortType, displayCategory));
            fragments.add(DestinationPlaceListFragment.newInstance(type, id, "restaurant", "5", sortType, displayCategory));
            fragments.add(DestinationPlaceListFragment.newInstance(type, id, "experience", "21", sortType, displayCategory));
            fragments.add(DestinationPlaceListFragment.newInstance(type, id, "mall", "6", sortType, displayCategory));

            pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
            pager.setAdapter(pagerAdapter);
            tabScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        placeType = intent.getStringExtra("place_type");
        name = intent.getStringExtra("name");
        displayCategory = intent.getStringExtra("display_category");
        // Type "5" starts in distance sort; initViews repeats the same type check so the title and
        // the popup's selected row match it.
        if("5".equals(type))sortType = "distance";
        itemCount = intent.getIntExtra("count", 0);
    }

    private void initViews(){

        actionBarLayout = (RelativeLayout) findViewById(R.id.rl_actionbar);
        titleLayout = (RelativeLayout)findViewById(R.id.rlTitle);
        titleText = (TextView)findViewById(R.id.tvTitle);
        allTab = (TextView)findViewById(R.id.tvAll);
        backButton = (ImageButton)findViewById(R.id.btnBack);
        mapButton = (ImageButton)findViewById(R.id.btnMap);
        triangleButton = (ImageButton)findViewById(R.id.btnTriangle);

        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsTabbar);
        selectedIndicator = (ImageView) findViewById(R.id.ivSelected);

        pager = (WebViewPager) findViewById(R.id.pager);


        // Title and sortIndex mirror the starting sortType chosen in readIntentExtras, so the
        // popup opens with the matching row highlighted.
        if("5".equals(type)){
            titleText.setText(getString(R.string.btn_sort_distance));
            setSortIndex(1);
        }else{
            titleText.setText(getString(R.string.btn_sort_hot));
            setSortIndex(0);
        }

        // Screen width in pixels; for example 1080 px gives a tabWidth of 216 for the tab strip
        // scrolling in animateToTab.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        tabWidth = screenWidth / 5;

        locationCenter = LocationCenter.getInstance(getApplicationContext());

        // Tab widths are zero until layout, so the indicator is sized and the starting tab chosen
        // in a global layout callback on the first tab.
        final TextView tvFirst = (TextView)findViewById(getTabViewId(0));
        ViewTreeObserver vto = tvFirst.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                tvFirst.getWidth();
                // The indicator takes the first tab's width so it starts exactly under the All
                // tab.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedIndicator.getLayoutParams();
                params.width = tvFirst.getWidth();
                ViewTreeObserver vto = tvFirst.getViewTreeObserver();
                // The listener removes itself on its first call so the sizing and tab selection
                // run once; removeOnGlobalLayoutListener exists only from Jelly Bean, and older
                // versions use the deprecated name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }

                // With place_type set, the pager goes to page 0 and then to the page named by
                // place_type, matched case-insensitively; an unknown name stays on page 0. Without
                // place_type no tab is selected here.
                if(placeType != null){
                    setCurrentTab(0);
                    if(placeType.equalsIgnoreCase("sights")){
                        setCurrentTab(1);
                    } else if(placeType.equalsIgnoreCase("hotel")){
                        setCurrentTab(2);
                    } else if(placeType.equalsIgnoreCase("restaurant")){
                        setCurrentTab(3);
                    } else if(placeType.equalsIgnoreCase("experience")){
                        setCurrentTab(4);
                    } else if(placeType.equalsIgnoreCase("mall")){
                        setCurrentTab(5);
                    }

                }

            }
        });

        activity = this;
    }

    /**
     * Click handler bound from the layout; a view id not handled in getTabIndex maps to tab 0.
     */
    public void onTabClick(View view){
        setCurrentTab(getTabIndex(view.getId()));
    }

    /**
     * The indicator animation starts before the page change; the pager's onPageSelected then calls
     * animateToTab again, which does nothing because currentTab already equals index.
     */
    public void setCurrentTab(int index) {
        animateToTab(index);
        pager.setCurrentItem(index);
    }

    /**
     * Does nothing when position is already current. Otherwise it refreshes the stored
     * coordinates, slides and resizes the indicator from the old tab to the new one over 250 ms,
     * moves the selected state from the old tab to the new one at the start and end of the
     * animation, and scrolls the strip toward the new tab near an edge.
     */
    private void animateToTab(int position){
        if (currentTab != position) {

            Location location = locationCenter.getLocation();
            if (location != null){
                latitude=location.getLatitude();
                longitude=location.getLongitude();
            }

            AnimationSet animGroup = new AnimationSet(true);
            final View tvPre = findViewById(getTabViewId(currentTab));
            final View tvCurrent = findViewById(getTabViewId(position));
            Logger.d("debug", "tvPre dd = "+tvPre.getLeft());
            // Edges of the new tab widened by one tabWidth on each side; they decide the strip
            // scroll below.
            int currentRight = tvCurrent.getRight() + tabWidth;
            int currentLeft = tvCurrent.getLeft() - tabWidth;
            // Translation runs between the absolute left positions of both tabs; with fill-after
            // on the set, the indicator stays at the new tab's left edge after the animation ends.
            TranslateAnimation translateAnimation = new TranslateAnimation(tvPre.getLeft(), tvCurrent.getLeft(), 0, 0);
            translateAnimation.setDuration(250);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if(tvPre != null)tvPre.setSelected(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(tvCurrent != null) {
                        Logger.d("debug", "onAnimation width = "+tvCurrent.getWidth());
                        tvCurrent.setSelected(true);
                    }

                }
            });

            float scale = (float)tvCurrent.getWidth() / (float)selectedIndicator.getWidth();
            Logger.d("debug", "pre w = "+tvPre.getWidth()+"current w = "+tvCurrent.getWidth()+"scale = "+scale);
            // Animates the indicator's width from the old tab's width to the new tab's width
            // alongside the translation.
            CustomScaleAnimation scaleAnimation = new CustomScaleAnimation(selectedIndicator, tvPre.getWidth(), tvCurrent.getWidth());
            scaleAnimation.setDuration(250);
            animGroup.addAnimation(scaleAnimation);
            animGroup.addAnimation(translateAnimation);
            animGroup.setFillAfter(true);

            animGroup.setInterpolator(new AccelerateInterpolator());
            selectedIndicator.startAnimation(animGroup);
            // currentTab changes before the animation ends, so a call made during it treats the
            // new tab as the previous one.
            currentTab = position;


            Logger.d("debug", "currentRight = "+currentRight + "; currentLeft = "+currentLeft+"; x = "+tabScrollView.getScrollX());
            // Example with screenWidth 1080 and tabWidth 216: a tab spanning 864 to 1080 gives
            // currentRight 1296, at least 1080, so the strip scrolls right; a tab spanning 216 to
            // 432 with scrollX 400 gives currentLeft 0, at most 616, so the strip scrolls back to
            // 0.
            if (currentRight >= screenWidth) {
                tabScrollView.smoothScrollTo(currentRight, 0);
                Logger.d("debug", "scrollTo x = "+tabScrollView.getScrollX());
            } else if (currentLeft <= tabScrollView.getScrollX() + tabWidth) {
                tabScrollView.smoothScrollTo(currentLeft, 0);
            }
        }
    }

    /**
     * The map button opens the map screen, the title area opens the sort popup, and back closes
     * the activity.
     */
    private void bindListeners(){
        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openSpotMap();

            }

        });

        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showSortMenu();
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }

        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                animateToTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // On each scroll state change the active sortType is reapplied, so the page current at
            // that moment receives the sort and the latest stored coordinates; values other than
            // "default" and "distance" are not reapplied.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                if(sortType.equalsIgnoreCase("default")){
                    setSortType("default");
                } else if(sortType.equalsIgnoreCase("distance")){
                    setSortType("distance");
                }
            }
        });
    }

    /**
     * Only the fragment on the current pager page is updated directly; other pages receive the
     * sort when a later scroll state change reapplies it. The pager adapter is then notified.
     */
    private void setSortType(String sortType) {
        this.sortType = sortType;
        if (fragments != null) {
            fragments.get(pager.getCurrentItem()).updateLocation(this.sortType, latitude, longitude);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes this destination's id, type and name to the map screen with navigation turned off,
     * and slides it in from the left.
     */
    public void openSpotMap()
    {
        Intent intent = new Intent();
        intent.setClass(activity, AMapSpotMapActivity.class);
        intent.putExtra("show_navigation", false);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
    }

    /**
     * The popup, its view, list and adapter are created on the first call and reused; the touch
     * and item listeners are set again on each call, replacing the earlier ones.
     */
    private void showSortMenu() {
        if (sortPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sortView = inflater.inflate(R.layout.destination_sort_listview, null);

            sortListView = (ListView)sortView.findViewById(R.id.lvGroup);
            List<String> list = new ArrayList<String>();
            list.add(getString(R.string.btn_sort_hot));
            list.add(getString(R.string.btn_sort_distance));

            groupAdapter = new GroupAdapter(this, list);

            sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            sortListView.setAdapter(groupAdapter);

            // Focusable popup filling the available width and height, so it takes input while
            // shown.
            sortPopup = new PopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        sortPopup.setOutsideTouchable(false);
        sortPopup.setAnimationStyle(R.anim.slide_in_top);
        PopupWindow popup = sortPopup;
        RelativeLayout anchor = actionBarLayout;
        if (!(popup instanceof PopupWindow)) {
            popup.showAsDropDown(anchor);
        } else {
            VdsAgent.showAsDropDown(popup, anchor);
        }

        // The triangle turns to point up while the popup is shown; both dismiss paths below rotate
        // it back.
        rotateTriangle(0, -180);

        sortView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the popup's root view closes it; returning false lets the
                // event continue.
                dismissSortMenu();
                rotateTriangle(-180, 0);
                return false;
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                VdsAgent.onItemClick(this, arg0, arg1, position, arg3);
                // Stores the picked row so the adapter highlights it, and refreshes the
                // coordinates before any sort change.
                sortIndex = position;
                groupAdapter.notifyDataSetChanged();
                rotateTriangle(-180, 0);

                Location location = locationCenter.getLocation();
                if (location != null){
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

                switch(position){
                    case 0:
                        dismissSortMenu();
                        // Title and sort change only when the choice differs from the active sort;
                        // the analytics event is sent either way.
                        if(!sortType.equalsIgnoreCase("default")){
                            titleText.setText(R.string.btn_sort_hot);
                            setSortType("default");
                        }
                        TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi_click_sort),getString(R.string.talking_data_destination_poi_sort_hot));
                        break;
                    case 1:
                        dismissSortMenu();
                        if(!sortType.equalsIgnoreCase("distance")){
                            titleText.setText(R.string.btn_sort_distance);
                            setSortType("distance");
                        }
                        TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi_click_sort),getString(R.string.talking_data_destination_poi_sort_distance));
                        break;
                }
            }
        });
    }

    /**
     * Rotates around the button's centre; fill-after keeps the final angle, so each call starts
     * from the angle the previous one left.
     */
    private void rotateTriangle(float from, float to) {
        float centerX = (float) triangleButton.getWidth() / 2;
        float centerY = (float) triangleButton.getHeight() / 2;
        RotateAnimation rotateAnimation = new RotateAnimation(from, to, centerX, centerY);
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);

        triangleButton.startAnimation(rotateAnimation);
    }

    /**
     * Does nothing when the popup was never built or is already closed.
     */
    private void dismissSortMenu() {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    private void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * List adapter for the sort popup: rows are the two sort labels, and the row at the activity's
     * sortIndex gets the highlight colour and a visible marker.
     */
    class GroupAdapter extends BaseAdapter {

        private List<String> items;
        private Context context;

        public GroupAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Row views are reused through a ViewHolder tag, so colour and marker visibility are
            // set on every call to clear what an earlier position left.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.destination_sort_item, null);

                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.textView = (TextView) convertView.findViewById(R.id.groupItem);
                holder.icon  = (ImageView) convertView.findViewById(R.id.groupCicle);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == sortIndex) {
                holder.textView.setTextColor(getResources().getColor(R.color.btnRegister));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(getResources().getColor(R.color.themeColor));
                holder.icon.setVisibility(View.INVISIBLE);
            }

            holder.textView.setText(items.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView icon;
        }

    }

    /**
     * Inverse of getTabViewId; any other view id yields 0.
     */
    private int getTabIndex(int viewId) {
        int index = 0;
        switch (viewId) {
            case R.id.tvAll:
                index = 0;
                break;
            case R.id.tvSpot:
                index = 1;
                break;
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
            default:
                break;
        }

        return index;
    }

    /**
     * Maps a tab index to its TextView id in the same order as the pager's pages; an index outside
     * 0 to 5 yields 0.
     */
    public int getTabViewId(int index) {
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
