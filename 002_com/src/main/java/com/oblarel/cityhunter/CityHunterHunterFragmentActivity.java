package com.oblarel.cityhunter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.hunterproduct.HuntersProductFragment;
import com.oblarel.cityhunter.pending.CityhunterHunterPendingFragment;
import com.oblarel.cityhunter.pending.ConfirmBookingFragment;
import com.oblarel.cityhunter.pending.ConfirmCompleteFragment;
import com.oblarel.cityhunter.pending.EvaluateGuestFragment;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUnreadStatusAndMessage;
import com.oblarel.utility.Utility;

/**
 * The home of the hunter mode: tabs for the pending orders, the order calendar, the hunter's
 * products and the hunter center. The pending tab's badges come from the unread counts and from
 * the lists its pages load.
 */
public class CityHunterHunterFragmentActivity extends FragmentActivity implements
        ConfirmBookingFragment.OnConfirmBookingFragmentInteractionListener,
        ConfirmCompleteFragment.OnConfirmCompleteFragmentInteractionListener,
        EvaluateGuestFragment.OnEvaluateGuestFragmentInteractionListener {

    /** True while this screen exists; other screens read it to know where back leads. */
    public static boolean isRunning;

    private static final int unreadRequestCode = 1;
    private static final String[] TAGS = {"pending", "calendar", "products", "center"};

    private TextView titleView;
    private ImageButton triangleButton;
    private RadioGroup tabGroup;
    private CityhunterHunterPendingFragment pendingFragment;
    private CityHunterOrderCalendarFragment calendarFragment;
    private Fragment currentFragment;
    private NetUserManager userManager;
    private NetUnreadStatusAndMessage unreadStatus;
    private long lastBackPressTime;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == unreadRequestCode && msg.obj != null) {
                unreadStatus = (NetUnreadStatusAndMessage) msg.obj;
                showUnreadCounts();
            }
        }
    };

    private final HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int status) {
            Message msg = new Message();
            msg.arg1 = requestCode;
            if (status == 200) {
                msg.obj = BeanFactory.parseUnreadStatus(values);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] values, int requestCode, int status) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.cityhunter_hunter_fragment_activity);
        Utility.setStatusBarColorRes(this, R.color.black);
        titleView = (TextView) findViewById(R.id.tvTitle);
        triangleButton = (ImageButton) findViewById(R.id.ib_triangle);
        tabGroup = (RadioGroup) findViewById(R.id.rgHunterTabs);
        userManager = new NetUserManager(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        tabGroup.check(R.id.rbHunterPending);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserCenter.getInstance(this).hasUserId()) {
            userManager.getNotificationCounts(httpListener, unreadRequestCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    private void showTab(int tabId) {
        int index = tabId == R.id.rbHunterCalendar ? 1 : tabId == R.id.rbHunterProducts ? 2
                : tabId == R.id.rbHunterCenter ? 3 : 0;
        Fragment fragment = getFragmentManager().findFragmentByTag(TAGS[index]);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment == null) {
            fragment = index == 0 ? new CityhunterHunterPendingFragment()
                    : index == 1 ? new CityHunterOrderCalendarFragment()
                    : index == 2 ? new HuntersProductFragment() : new CityHunterHunterCenterFragment();
            transaction.add(R.id.flHunterContent, fragment, TAGS[index]);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        getFragmentManager().executePendingTransactions();
        currentFragment = fragment;
        if (index == 0) {
            pendingFragment = (CityhunterHunterPendingFragment) fragment;
            showUnreadCounts();
        } else if (index == 1) {
            calendarFragment = (CityHunterOrderCalendarFragment) fragment;
        }

        // The title bar belongs to the order calendar: its title picks the product.
        boolean calendar = index == 1;
        titleView.setEnabled(calendar);
        triangleButton.setEnabled(calendar);
        if (calendar) {
            titleView.setText(calendarFragment.productTitle);
            triangleButton.setVisibility(calendarFragment.productTitle != null ? View.VISIBLE : View.GONE);
        } else {
            titleView.setText(getResources().getStringArray(R.array.hunter_tab_titles)[index]);
            triangleButton.setVisibility(View.GONE);
        }
    }

    private void showUnreadCounts() {
        if (pendingFragment == null || pendingFragment.getView() == null || unreadStatus == null) {
            return;
        }
        pendingFragment.setBookingOrderCount(unreadStatus.hunterOrdersToAcceptCount);
        pendingFragment.setCompleteOrderCount(unreadStatus.hunterOrdersToFinishCount);
        pendingFragment.setEvaluateOrderCount(unreadStatus.hunterOrdersToCommentCount);
        pendingFragment.setRescheduleCount(unreadStatus.hunterRescheduleCount);
    }

    @Override
    public void setConfirmBookingOrderListCount(int count) {
        if (pendingFragment != null) {
            pendingFragment.bookingReadCount = count;
            pendingFragment.setBookingOrderCount(count);
        }
    }

    /** A confirmed booking now waits for completion. */
    @Override
    public void onOrderConfirmed() {
        if (pendingFragment != null) {
            pendingFragment.reloadCompleteOrders();
        }
    }

    /** A closed booking now waits for the guest's evaluation. */
    @Override
    public void onOrderClosed() {
        if (pendingFragment != null) {
            pendingFragment.reloadEvaluateOrders();
        }
    }

    @Override
    public void setConfirmCompleteOrderListCount(int count) {
        if (pendingFragment != null) {
            pendingFragment.completeReadCount = count;
            pendingFragment.setCompleteOrderCount(count);
        }
    }

    @Override
    public void onOrderStatusChanged() {
        if (pendingFragment != null) {
            pendingFragment.reloadEvaluateOrders();
        }
    }

    @Override
    public void setEvaluateGuestOrderListCount(int orderCount) {
        if (pendingFragment != null) {
            pendingFragment.evaluateReadCount = orderCount;
            pendingFragment.setEvaluateOrderCount(orderCount);
        }
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        if (time - lastBackPressTime < 2000) {
            finish();
        } else {
            lastBackPressTime = time;
            Utility.showToastMessage(getApplicationContext(), getString(R.string.double_click_toexit));
        }
    }
}
