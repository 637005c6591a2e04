/*
 * Hosts the explore screen: a ViewPager of fragments driven by a tab indicator, with a highlight
 * strip that slides under the selected tab. onCreate builds the views, network manager and
 * preferences in initViews, then loads the stored update time and requests the latest one. The
 * listener forwards a successful reply to the handler, which flags tab 0 with a new-content badge
 * when the fetched time is newer. Selecting tab 0 saves that time and clears the badge, and each
 * handled selection animates the strip and logs an analytics event.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask.EventListener;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.utility.Logger;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.ExploreTabPageIndicator;
import com.oblarel.view.customview.IconPagerAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class ExploreActivity extends BaseFragmentActivity {

    private final int defaultIndex = 0;
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    ExploreTabPageIndicator tabIndicator;
    LinearLayout slideLayout;
    float pageWidth;
    int currentPage = 0;
    Animation slideAnimation;
    boolean firstPage = true;
    /**
     * Created in the constructor and used by the listener to deliver the fetched update time to
     * code that changes the tab indicator.
     */
    Handler handler;
    SharedPreferences prefs;
    /**
     * Newest update time known for the first tab; read from prefs in onCreate, raised by the
     * handler, and written back to prefs only when tab 0 is selected.
     */
    long lastModified;
    static final int[] ICONS = new int[] {
        R.drawable.tab_travelers,
        R.drawable.tab_live_telecast,
        R.drawable.tab_vacation_rent
    };
    
    private String tabName;
    private NetUtilityManager netManager;
    private EventListener listener;
    
    public ExploreActivity() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // arg1 0 marks a last-modified reply, matching the request id 0 that
                // onReturnValues checks before building the message.
                if(msg.arg1 == 0) {
                    long modified = (Long)msg.obj; 
                    // Only a strictly newer time shows the badge and is remembered; an equal or
                    // older time clears the badge, so a repeat fetch with no new content hides it.
                    if(lastModified < modified) {
                        tabIndicator.setTabNewMsg(0, true);
                        lastModified = modified;
                    }
                    else {
                        tabIndicator.setTabNewMsg(0, false);
                    }
                }
            }
            
        };
        
        listener = new EventListener() {
            
            @Override
            public void onStart(int id) {
                
            }
            
            @Override
            public void onReturnValues(String value, int id, int stateCode) {
                // Only request id 0 answered with HTTP 200 is handled; other ids and status codes
                // are ignored, as are onStart and onReturnBytes.
                if(id == 0 && stateCode == 200) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = BeanFactory.parseLastModified(value).lastMofified;
                    handler.sendMessage(msg);
                }
            }
            
            @Override
            public void onReturnBytes(byte[] value, int id, int stateCode) {
                
            }
        };
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_explore);
        Intent intent = getIntent();
        tabName = intent.getStringExtra("tab");
        Logger.d("debug", "explore tab = " + tabName);
        // initViews must run before the next lines, because it creates prefs and netManager, which
        // they dereference.
        initViews(savedInstanceState);
        
        // 获取最后旅行者更新时间
        lastModified = prefs.getLong("last_modified", 0);
        // 旅行者tab页签显示最新内容，发送获取更新时间的请求
        netManager.requestLastModified(0, listener);
    }
    
    private void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager)findViewById(R.id.explore_view_pager);

        slideLayout = (LinearLayout)findViewById(R.id.explore_slide);
        tabIndicator = (ExploreTabPageIndicator)findViewById(R.id.explore_tab_indicator);
        tabIndicator.setIsBackground(true);
        
        netManager = new NetUtilityManager(this);
        prefs = getPreferences(Context.MODE_PRIVATE);
        
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer division happens before the cast, so a 1080-pixel screen gives 360 and a
        // 1081-pixel screen also gives 360.
        pageWidth = (float)(windowWidth / 3);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
        // The strip is twice the window wide and shifted one window to the left, so it can be
        // translated right in steps of pageWidth.
        layoutParams.leftMargin = -windowWidth;
        layoutParams.width = windowWidth * 2;
        slideLayout.setLayoutParams(layoutParams);
        
        // 初始化页面数据
        final List<Fragment> list = new ArrayList<Fragment>();
        list.add(VacationFragment.newInstance(true, "http://web.travel.example/tp/list/"));
        list.add(LiveTelecastFragment.newInstance(savedInstanceState));

        pagerAdapter = new PagerAdapter(this, getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    ((VacationFragment)list.get(0)).initData();//做一次初始化
                    // Each animation runs from the current tab's offset to the selected tab's
                    // offset; with pageWidth 360, moving from page 2 to page 0 animates x from 720
                    // to 0.
                    slideAnimation = new TranslateAnimation(pageWidth * currentPage, 0, 0, 0);
                    TCAgent.onEvent(getApplicationContext(), getString(R.string.explore_category), getString(R.string.explore_category_traveler));
                    
                    // 记录最后时间
                    prefs.edit().putLong("last_modified", lastModified).commit();
                    // 取消旅行者之上new提示图标
                    tabIndicator.setTabNewMsg(0, false);
                } else if(position == 1){
                    
                    // From page 0 this animates x from 0 to 360 with a 1080-pixel screen.
                    slideAnimation = new TranslateAnimation(pageWidth * currentPage, pageWidth, 0, 0);
                    TCAgent.onEvent(getApplicationContext(), getString(R.string.explore_category), getString(R.string.explore_category_live));
                } else if(position == 2){
                    ((LiveTelecastFragment)list.get(2)).initData();//做一次初始化
                    slideAnimation = new TranslateAnimation(pageWidth * currentPage, pageWidth * 2, 0, 0);
                    TCAgent.onEvent(getApplicationContext(), getString(R.string.explore_category), getString(R.string.explore_category_vacation));
                }
                // The first handled selection, normally the default tab chosen at the end of
                // initViews, jumps without animation; later selections take 250 ms.
                if(firstPage){
                    slideAnimation.setDuration(0);
                    firstPage = false;
                } else {
                    slideAnimation.setDuration(250);
                }

                slideAnimation.setInterpolator(new AccelerateInterpolator());
                // fillAfter keeps the strip at its end offset, because only the animation moves it
                // and its layout params stay fixed.
                slideAnimation.setFillAfter(true);
                slideLayout.startAnimation(slideAnimation);
                // Stored last so the next animation starts from this tab's offset.
                currentPage = position;
            }

        });
        
        // 获取默认页签
        if (tabName == null || tabName.isEmpty()) {
            // A missing or empty extra opens tab 1, as does any unknown name; "travelers" maps to
            // tab 0 and "vacation" to tab 2.
            viewPager.setCurrentItem(1);
        } else {
            if ("travelers".equals(tabName)) {
                viewPager.setCurrentItem(0);
            } else if ("vacation".equals(tabName)) {
                viewPager.setCurrentItem(2);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // When this activity is embedded in a parent activity, the back press is handed to the
        // parent instead of being handled here.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves the fragment list built in initViews in order, and gives the tab indicator the icon
     * for each index from ICONS.
     */
    class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

        final ExploreActivity activity;
        List<Fragment> fragments;

        public PagerAdapter(ExploreActivity activity, FragmentManager fm, List fragments) {
            super(fm);
            this.activity = activity;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return this.fragments != null ? this.fragments.size() : 0;
        }

        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

    }
    
}
