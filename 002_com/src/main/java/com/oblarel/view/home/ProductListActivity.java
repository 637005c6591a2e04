/*
 * Shows a paged product list for a city and either a tag or a module: a tappable tag strip above a
 * ViewPager with one ProductListFragment per tag, plus a filter popup on the right. onCreate reads
 * the extras, then loadTags fetches the tags and filter groups off the main thread. On the main
 * thread it rebuilds the fragments and the tag strip, and for default filters also the popup
 * choices. Tag taps and page swipes keep the strip highlight, the pager page and tagId in step.
 * The fragments read the chosen experience types, sort value, tab name and source through the
 * callback getters, and report through refreshData that content can be shown.
 */
package com.oblarel.view.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.ProductTag;
import com.oblarel.net.bean.ProductTagsSorts;
import com.oblarel.net.bean.SortData;
import com.oblarel.net.bean.SortItem;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.ToastUtils;
import com.oblarel.view.ILoadLayoutController;
import com.oblarel.view.LoadLayoutUi;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the load layout's controller through reload, and as the callback the list fragments
 * query for the current filter and tab state.
 */
public class ProductListActivity extends BaseActivity implements ILoadLayoutController, ProductListFragment.ProductListCallback {

    @Bind(R.id.btn_back)
    protected ImageButton back;
    @Bind(R.id.btn_filter)
    protected TextView filter;
    /**
     * Found by id in onCreate rather than bound, and checked for null there.
     */
    protected TextView titleView;

    @Bind(R.id.horizontal_scroll_view)
    protected HorizontalScrollView horizontalScrollView;
    @Bind(R.id.tags_container)
    protected LinearLayout tagsContainer;

    @Bind(R.id.content_container)
    protected RelativeLayout contentView;
    @Bind(R.id.view_pager)
    protected ViewPager viewPager;
    @Bind(R.id.root_view)
    protected RelativeLayout rootView;

    /**
     * Copied from the launching intent by readIntentExtras. tagId is rewritten whenever a tag is
     * selected with switchPage, so a reload reselects the same tag.
     */
    private String cityName;
    private String tagId;
    private String module;
    private String btsPre;

    /**
     * Extra keys shared by the two start helpers and readIntentExtras.
     */
    public static String EXTRA_CITY_NAME = "city_name";
    public static String EXTRA_TAG_ID = "tag_id";
    public static String EXTRA_MODULE = "module";
    public static String EXTRA_BTS_PRE = "bts_pre";
    /**
     * Compared with equals in onCreate and getSourceId, so a null module matches neither constant.
     */
    public static String NEW_PUBLISHED_MODULE = "new_published"; // 最新活动
    public static String ONLINE_MODULE = "online";  // 线上活动

    private LoadLayoutUi loadLayout;
    /**
     * Payload of the last successful response; it stays null until the first load succeeds, which
     * getTabId checks.
     */
    private ProductTagsSorts tagsSorts;
    /**
     * Filter groups picked out by key from a response; each is set only when a group with the
     * matching key arrives.
     */
    private SortData sortData;
    private SortData experienceData;
    private CityHunterApi cityHunterApi;

    private PopupWindow filterPopup;
    private View popupView;
    /**
     * Popup width in pixels, also used to place the popup flush against the right edge.
     */
    private int popupWidth;
    private LinearLayout checkboxContainer;
    private RadioGroup radioContainer;

    /**
     * Fragments for the current tags, in tag order; the pager adapter indexes this list directly.
     */
    private List<Fragment> fragments;

    /**
     * True at start and after Reset, false after Save. While true, each load takes the server's
     * preselected choices and redraws the popup. While false, the user's values and controls are
     * kept.
     */
    private boolean isDefaultFilter = true;

    /**
     * Holds one checkbox per item of the multi-choice group, in item order; collectExperienceTypes
     * relies on that order.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Comma-joined values of the chosen experience types. Fragments read it through
     * getExperienceType, and the sort value below through getSortedId.
     */
    private String selectedExperienceTypes;

    private String selectedSortValue;

    /**
     * Main-thread handler used to delay scrolling to a preset tag.
     */
    private Handler handler;

    /**
     * The pending tags request, cancelled before a new one starts and on destroy.
     */
    private Subscription tagsSubscription;

    /**
     * Dimming layer added to rootView while the popup shows; it is created once and reused.
     */
    View maskView = null;
    private ViewGroup loadContainer;

    /**
     * Opens the list with a tag preselected. module stays unset, so no title text is chosen and
     * getSourceId returns null.
     */
    public static void startWithTagId(Context context, String cityName, String tagId, String btsPre) {
        Intent intent = new Intent();
        intent.setClass(context, ProductListActivity.class);
        intent.putExtra(EXTRA_CITY_NAME, cityName); // 城市
        intent.putExtra(EXTRA_TAG_ID, tagId);   // 标签
        intent.putExtra(EXTRA_BTS_PRE, btsPre);
        context.startActivity(intent);
    }

    /**
     * Opens the list for a module; with no tag id, initTagList selects the first tag.
     */
    public static void startWithModule(Context context, String cityName, String module, String btsPre) {
        Intent intent = new Intent();
        intent.setClass(context, ProductListActivity.class);
        intent.putExtra(EXTRA_CITY_NAME, cityName);
        intent.putExtra(EXTRA_MODULE, module);  // 最新活动 OR 线上活动
        intent.putExtra(EXTRA_BTS_PRE, btsPre);
        context.startActivity(intent);
    }

    /**
     * The API and load layout must exist before loadTags runs, and the fragment list must exist
     * before its response arrives. initFilterPopup can run after loadTags starts because the
     * result is delivered on the main thread, after onCreate returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        initApi();

        handler = new Handler();

        loadContainer = (ViewGroup) findViewById(R.id.load_container);
        // The load layout switches loadContainer between its loading or failed states and the real
        // contentView.
        loadLayout = LoadLayoutUi.Builder.create(this, this, loadContainer, contentView).build();

        readIntentExtras();

        titleView = (TextView) findViewById(R.id.p_list_title);

        if (titleView != null) {
            if (NEW_PUBLISHED_MODULE.equals(module)) {
                titleView.setText("最新活动");
            } else if (ONLINE_MODULE.equals(module)) {
                titleView.setText("线上活动");
            }
        } else {
            ToastUtils.showToast(this, "title is null");
        }

        fragments = new ArrayList<>();

        loadTags();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTagAt(position, false);
                scrollTagIntoView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initFilterPopup();
    }

    /**
     * Builds the popup once. Its width is 288/361 of the screen: a 1080 px screen gives
     * (int)(1080*288/361) = 861 px.
     */
    private void initFilterPopup() {
        filterPopup = new PopupWindow();
        popupWidth = (int) (DisplayUtils.getScreenWidth(this) * 1.0 * 288.0 / 361.0);
        filterPopup.setWidth(popupWidth);
        filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setAnimationStyle(R.style.ProductListPopAnimation2);
        filterPopup.setTouchable(true);
        // Outside touches reach the activity window, whose dispatchTouchEvent dismisses the popup.
        filterPopup.setOutsideTouchable(false);

        popupView = LayoutInflater.from(this).inflate(R.layout.product_filter_popup, null);
        checkboxContainer = (LinearLayout) popupView.findViewById(R.id.container_checkbox);
        radioContainer = (RadioGroup) popupView.findViewById(R.id.container_radio);

        filterPopup.setContentView(popupView);

        // The mask is added on every show and removed here on every dismiss, whatever closed the
        // popup.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(maskView);
            }
        });

        // Save reads the popup controls into the selected values and marks the filter as
        // user-chosen, so the next load keeps those values. It then reloads.
        popupView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();

                // Experience types are read only when a response supplied that group; otherwise
                // the previous value stays.
                if (experienceData != null) {
                    collectExperienceTypes();
                }

                selectedSortValue = "";
                // The checked id is one assigned in renderSortData, and that button's tag holds
                // its SortItem. With nothing checked, no button is found and the sort value stays
                // empty.
                int checkedId = radioContainer.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton)radioContainer.findViewById(checkedId);
                if (radioButton != null) {
                    SortItem sortItem = (SortItem)radioButton.getTag();
                    selectedSortValue = sortItem.getValue();
                }

                isDefaultFilter = false;
                reapplyFilter();
            }
        });

        popupView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });

        // Reset drops the user's choices: with isDefaultFilter true, the reload re-derives the
        // selections from the server and redraws the popup.
        popupView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                isDefaultFilter = true;
                loadTags();
            }
        });
    }

    /**
     * Comma-joins the values of the checked boxes, pairing the i-th checkbox with the i-th item of
     * experienceData. For example, checked boxes 0 and 2 give value0 + "," + value2; no checked
     * boxes give an empty string.
     */
    private void collectExperienceTypes() {
        selectedExperienceTypes = "";
        for (int i=0; i<checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                if (TextUtils.isEmpty(selectedExperienceTypes)) {
                    selectedExperienceTypes = experienceData.getItems().get(i).getValue();
                } else {
                    selectedExperienceTypes = selectedExperienceTypes + "," + experienceData.getItems().get(i).getValue();
                }
            }
        }
    }

    /**
     * Rebuilds the popup controls from each group: a multi-choice group becomes checkboxes and any
     * other group becomes radio buttons. Each container is cleared before it is filled, so when
     * several groups share a kind, only the last one remains.
     */
    private void renderSortData(ArrayList<SortData> sorts) {

        for (int index = 0; index < sorts.size(); index++) {
            SortData sortData = sorts.get(index);
            List<SortItem> items = sortData.getItems();
            if (sortData.is_multiple()) {
                checkBoxes.clear();
                checkboxContainer.removeAllViews();
                for (SortItem sortItem : items) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.product_checkbox, checkboxContainer, false);
                    checkboxContainer.addView(itemView);
                    CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkbox1);
                    TextView textView = (TextView)itemView.findViewById(R.id.text1);

                    // Mirrors the check state onto the row's selected state, so the row styling
                    // follows the box.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            itemView.setSelected(isChecked);
                        }
                    });

                    textView.setText(sortItem.getName());
                    // Set after the listener is attached, so the row starts with the matching
                    // selected state.
                    checkBox.setChecked(sortItem.is_selected());
                    checkBoxes.add(checkBox);

                    // A tap anywhere on the row toggles its checkbox.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkbox1);
                            checkBox.setChecked(! checkBox.isChecked());
                        }
                    });
                }
            } else {
                radioContainer.clearCheck();
                radioContainer.removeAllViews();

                // Radio ids count up from this base, so the first item gets 12345679. Explicit ids
                // let RadioGroup track the checked button and let the Save handler find it.
                int id = 12345678;
                // Stays 0 when no item is preselected; when several are preselected, the last one
                // wins.
                int checkedId = 0;
                for (SortItem sortItem : items) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.product_radio, radioContainer, false);
                    radioContainer.addView(itemView);

                    RadioButton radioButton = (RadioButton)itemView;
                    radioButton.setTag(sortItem);
                    id++;
                    radioButton.setId(id);

                    Logger.d("radio", "id = " + radioButton.getId());
                    radioButton.setText(sortItem.getName());

                    if (sortItem.is_selected()) {
                        checkedId = id;
                    }
                }

                radioContainer.check(checkedId);
            }
        }
    }

    /**
     * Adds the full-size mask, then shows the popup from the left edge offset by screen width
     * minus popup width, so it sits flush right. With 1080 px and 861 px, it starts at x = 219.
     */
    private void showFilterPopup() {
        if (maskView == null) {
            maskView = new View(this);
            maskView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            maskView.setBackgroundColor(getResources().getColor(R.color.browseModeTabbarBg));
        }

        rootView.addView(maskView);

        // A tap on the mask closes the popup, and the dismiss listener then removes the mask.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
            }
        });

        filterPopup.showAtLocation(rootView, Gravity.LEFT, DisplayUtils.getScreenWidth(this) - popupWidth, 0);
    }

    /**
     * Shows the loading state and cancels any request still running, so an older response cannot
     * overwrite a newer one. It then requests the tags and filter groups for the city and module
     * on the IO scheduler and handles the result on the main thread.
     */
    private void loadTags() {
        loadLayout.showLoading(true);
        loadContainer.setBackgroundResource(R.color.white);
        if (tagsSubscription != null) {
            tagsSubscription.unsubscribe();
        }
        tagsSubscription = cityHunterApi.getSelectData(cityName, module)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NetCityHunterBase<ProductTagsSorts>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed load shows the load layout's failure state; its reload hook
                        // calls loadTags again.
                        loadLayout.showLoadFailed();
                    }

                    @Override
                    public void onNext(NetCityHunterBase<ProductTagsSorts> productTagsSorts) {
                        // Each response replaces the tags, the fragments and the strip.
                        tagsSorts = productTagsSorts.data;

                        // 找到体验类型和 排序类型
                        for (SortData sortData : tagsSorts.getSortDatas()) {
                            // The literal's endsWith is called with the key, so a key matches when
                            // it equals the literal or is a suffix of it.
                            if ("experience_type".endsWith(sortData.getKey())) {
                                experienceData = sortData;
                            }
                            if ("sorted_id".endsWith(sortData.getKey())) {
                                ProductListActivity.this.sortData = sortData;
                            }
                        }

                        // Without an experience group, the popup hides that section.
                        if (experienceData == null) {
                            popupView.findViewById(R.id.experience_text_container).setVisibility(View.GONE);
                            checkboxContainer.setVisibility(View.GONE);
                        }

                        // Only default filters are recomputed from the server's is_selected flags
                        // and redrawn; after Save, the user's values and controls are left as they
                        // are.
                        if (isDefaultFilter) {
                            if (experienceData != null) {
                                selectedExperienceTypes = buildExperienceTypes();
                            }
                            selectedSortValue = getSelectedSortId();
                            renderSortData(tagsSorts.getSortDatas());

                        }

                        // One fragment per tag, in tag order, so pager index i, strip child i and
                        // tag i refer to the same tag.
                        fragments.clear();
                        for (int i = 0; i < tagsSorts.getTags().size(); i++) {
                            ProductListFragment fragment = ProductListFragment.newInstance(cityName, tagsSorts.getTags().get(i).getId(), module);
                            fragment.setCallback(ProductListActivity.this);
                            fragments.add(fragment);
                        }
                        // A new adapter is set each time so the pager picks up the rebuilt list.
                        AdapterFragment fragmentAdapter = new AdapterFragment(getFragmentManager(), fragments);
                        viewPager.setAdapter(fragmentAdapter);

                        // Built last because selecting a tag moves the pager, which needs the
                        // adapter in place.
                        initTagList(tagsSorts.getTags());
                    }
                });
    }

    /**
     * Scrolls the strip so the current page's tag is centred on screen. On a 1080 px screen, a 200
     * px tag at window x 700 has its centre at 800, so the strip scrolls 260 px right. Positions
     * come from the window, so the strip must already be laid out.
     */
    private void scrollTagIntoView() {
        int screenWidth = DisplayUtils.getScreenWidth(this);

        int position = viewPager.getCurrentItem();
        View childView = tagsContainer.getChildAt(position);
        int width = 0;
        int[] location = new int[2];
        // With no child, width and x stay 0 and the delta becomes minus half the screen width.
        if (childView != null) {
            width = childView.getMeasuredWidth();
            childView.getLocationInWindow(location);
        }
        int centerPointX = screenWidth/2;
        int viewCenter = location[0] + width / 2;
        int delta = viewCenter - centerPointX;
        horizontalScrollView.scrollBy(delta, 0);

        Logger.d("scroll", "viewCenter = " + viewCenter + " , centerPointX = " + centerPointX + " , delta = " + delta);
    }

    /**
     * Saving only reloads; the new selections are exposed to the fragments through the callback
     * getters.
     */
    private void reapplyFilter() {
        loadTags();
    }

    /**
     * Cancelling the request keeps a late response from touching the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (tagsSubscription != null) {
            tagsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initApi() {
        cityHunterApi = ApiService.create(CityHunterApi.class);
    }

    /**
     * Each extra is null when the starter did not put it.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        cityName = intent.getStringExtra(EXTRA_CITY_NAME);
        tagId = intent.getStringExtra(EXTRA_TAG_ID);
        module = intent.getStringExtra(EXTRA_MODULE);
        btsPre = intent.getStringExtra(EXTRA_BTS_PRE);
    }

    /**
     * 生成标签列表，选中指定标签，否则选择第一个
     */
    public void initTagList(List<ProductTag> tags) {
        // Old tag views are cleared because this runs on every load. Each view carries its
        // ProductTag as its view tag, for the click handler and selectTagById.
        tagsContainer.removeAllViews();

        for (ProductTag productTag : tags) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_style1, tagsContainer, false);
            textView.setText(productTag.getName());
            textView.setTag(productTag);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductTag productTag = (ProductTag) v.getTag();
                    selectTagById(productTag.getId(), true);
                }
            });
            tagsContainer.addView(textView);
        }

        // A preset tag is selected now but scrolled to after 500 ms, which gives the new views
        // time to be measured and placed. Without a tag id, the first tag is selected.
        if (! TextUtils.isEmpty(tagId)) {
            selectTagById(tagId, true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTagIntoView();
                }
            }, 500);

        } else {
            selectTagAt(0, true);
        }
    }

    /**
     * Highlights only the tag at position. With switchPage set, it also moves the pager there and
     * records that tag's id in tagId. It returns false and changes nothing when position is
     * outside the strip, for example 0 when there are no tags.
     */
    public boolean selectTagAt(int position, boolean switchPage) {
        if (position < 0
                || position >= tagsContainer.getChildCount()) {
            return false;
        }

        // 选某个标签
        for (int i = 0; i < tagsContainer.getChildCount(); i++) {
            View childView = tagsContainer.getChildAt(i);
            childView.setSelected(position == i);
        }

        if (switchPage) {
            viewPager.setCurrentItem(position);
            viewPager.setOffscreenPageLimit(0);
            tagId = tagsSorts.getTags().get(position).getId();

        }

        return true;
    }

    /**
     * Highlights the strip child whose ProductTag id equals id and clears the rest. With
     * switchPage set, it also moves the pager to that index and records the id. An unknown id
     * leaves every tag unselected and the page unchanged. The result is true in every case.
     */
    public boolean selectTagById(String id, boolean switchPage) {
        try {
            for (int i = 0; i < tagsContainer.getChildCount(); i++) {
                View childView = tagsContainer.getChildAt(i);
                ProductTag productTag = (ProductTag) childView.getTag();
                if (id.equals(productTag.getId())) {
                    childView.setSelected(true);
                    if (switchPage) {
                        viewPager.setCurrentItem(i);
                        tagId = tagsSorts.getTags().get(i).getId();

                    }
                } else {
                    childView.setSelected(false);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return true;
    }

    @OnClick(R.id.btn_back)
    public void onBackClicked(View v) {
        finish();
    }

    @OnClick(R.id.btn_filter)
    public void onFilterClicked(View v) {
        showFilterPopup();
    }

    /**
     * Load layout's retry hook; it runs a full load.
     */
    @Override
    public void reload() {
        loadTags();
    }

    /**
     * Pages over the list it is given, which it shares with the activity; loadTags clears and
     * refills that list, then sets a new adapter.
     */
    public class AdapterFragment extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public AdapterFragment(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Titles are the fragment's class name, so pages of one fragment class share a title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getClass().getSimpleName();
        }
    }

    /**
     * Comma-joins the values of the items the server marked selected: two selected items give
     * "v1,v2", and none give "". experienceData must be set before this is called.
     */
    public String buildExperienceTypes() {
        String types = "";
        for (SortItem item : experienceData.getItems()) {
            if (item.is_selected()) {
                if (TextUtils.isEmpty(types)){
                    types += item.getValue();
                } else {
                    types += "," + item.getValue();
                }
            }
        }
        return types;
    }

    @Override
    public String getExperienceType() {
        return selectedExperienceTypes;
    }

    /**
     * Returns the value of the first preselected sort item. It returns an empty string when there
     * is no sort group or nothing is preselected.
     */
    public String getSelectedSortId() {
        if (sortData == null) {
            return "";
        }
        for (SortItem item : sortData.getItems()) {
            if (item.is_selected()) {
                return item.getValue();
            }
        }
        return "";
    }

    @Override
    public String getSortedId() {
        return selectedSortValue;
    }

    /**
     * Reports the btsPre extra.
     */
    @Override
    public String getCityId() {
        return btsPre;
    }

    /**
     * Name of the tag on the current page, or an empty string before the first load.
     */
    @Override
    public String getTabId() {
        int currentIndex = viewPager.getCurrentItem();
        if (tagsSorts == null) {
            return "";
        }
        return tagsSorts.getTags().get(currentIndex).getName();
    }

    /**
     * Maps the two module constants to their display labels and returns any other module
     * unchanged, including null.
     */
    @Override
    public String getSourceId() {
        if (NEW_PUBLISHED_MODULE.equals(module)) {
            return "最新活动";
        }
        if (ONLINE_MODULE.equals(module)) {
            return "线上活动";
        }
        return module;
    }

    /**
     * Restores a transparent background and shows the content view, ending the loading state that
     * loadTags started.
     */
    @Override
    public void refreshData() {
        loadContainer.setBackgroundResource(R.color.transparent);
        loadLayout.showContent();
    }

    /**
     * While the popup is showing, a touch on the activity window only dismisses it and is
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            return true;
        } else if (filterPopup != null && filterPopup.isShowing()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
