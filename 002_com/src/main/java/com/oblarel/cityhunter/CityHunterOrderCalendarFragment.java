/*
 * Shows the orders for one product, grouped by travel date, with a popup to switch products and a
 * date picker that scrolls the list. On view creation it requests the product list (flag 3). The
 * handler then selects the first product and requests its orders (flag 4). convertOrdersToItems
 * turns that reply into header and order rows in items, and dateIndexMap records where each date's
 * header sits. Network replies come in through eventListener, which wraps the parsed result in a
 * Message so handleMessage updates the views on the handler's looper. Product changes, date picks
 * and activity results all edit the shared items, dateIndexMap and nearestDate, so the map has to
 * be rebuilt or shifted whenever rows move.
 */
package com.oblarel.cityhunter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.materialpicker.DatePickerDialog;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.CalendarDay;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityhunterOrderCalendar;
import com.oblarel.net.bean.NetOrderStatus;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.CityHunterOrderCalendarOrderListAdapter;
import com.oblarel.view.adapter.CityHunterOrderCalendarProductListAdapter;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ReloadView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class CityHunterOrderCalendarFragment extends Fragment {

    private RecyclerView orderRecyclerView;
    private CityHunterOrderCalendarOrderListAdapter orderListAdapter;
    private FloatingActionButton calendarFab;
    private NetCityHunterManager netManager;
    /**
     * Last flag-4 reply; read only inside handleMessage, right after it is assigned.
     */
    private NetCityHunterBase<NetCityhunterOrderCalendar> calendarResponse;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until a flag-3 reply brings a non-empty list; index 0 is the product selected by
     * default.
     */
    private List<NetCityhunterOrderCalendar.Products> products;
    /**
     * Per-date order counts handed to the date picker; replaced from a reply only while
     * shouldRefreshDates is true, and the FAB does nothing while this is null.
     */
    private ArrayList<NetCityhunterOrderCalendar.OrderCalendar> dateOrderCountList;
    private ReloadView reloadView;
    private LoadAnimationView loadAnimationView;
    private TextView titleView;
    private ImageButton triangleButton;
    private PopupWindow productPopup;
    private CityHunterOrderCalendarProductListAdapter productListAdapter;
    /**
     * Set before the popup opens and cleared in its dismiss listener, so taps on the title and the
     * triangle cannot open it twice.
     */
    private boolean isPopupOpening = false;
    /**
     * -1 until the first product is chosen; it is also passed into every header row and the
     * product list adapter.
     */
    private long selectedProductId = -1;
    /**
     * Rows shown by orderListAdapter: type 0 is a date header whose data is the Integer people
     * total, and type 1 is an order whose data is an OrderInfo. It is cleared and refilled in
     * place, never reassigned.
     */
    private List<CalendarItem> items = new ArrayList<>();
    /**
     * Must point at an order row when a request-code-4 result arrives, because resultListener
     * casts that row's data to OrderInfo.
     */
    public int selectedPosition;
    /**
     * True at start and after each product switch, so date counts are taken from the first orders
     * reply for each product only.
     */
    private boolean shouldRefreshDates = true;
    /**
     * Maps the first ten characters of travel_date (the yyyy-MM-dd part) to that date's header
     * index in items.
     */
    private HashMap<String, Integer> dateIndexMap = new HashMap<>();
    /**
     * Date to scroll to after loading; empty until convertOrdersToItems fills it, and also the
     * date the FAB falls back to.
     */
    private String nearestDate = "";
    private CalendarDay selectedDate;//所点击的日期
    /**
     * Copied from the selected product; convertOrdersToItems only marks headers as confirmed while
     * this is true.
     */
    private boolean isHunterConfirm = false;
    String productTitle;
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int flag) {

        }

        @Override
        public void onReturnValues(String values, int flag, int status) {
            // arg1 carries the request flag and is turned into -1 to show the reload view. Status
            // 0 does this for any flag, and a non-200 reply does it for flag 3. A non-200 flag-4
            // reply keeps arg1 at 4 with a null obj, so the handler only hides the loading
            // animation.
            Message msg = new Message();
            msg.arg1 = flag;
            if (0 == status) {
                msg.arg1 = -1;
            } else if (3 == flag) {
                if (200 == status) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseOrderCalendarResponse(values);
                } else {
                    msg.arg2 = 0;
                    msg.arg1 = -1;
                }
            } else if (4 == flag) {
                if (200 == status) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseOrderCalendarResponse(values);
                } else {
                    msg.arg2 = 0;
                }
            }
            // Views are not touched here; the handler applies the result on the looper it was
            // created on.
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] values, int total, int current) {

        }
    };
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only the reload view is shown; the loading animation stays visible until onReload
            // starts a new load.
            if (msg.arg1 == -1){
                reloadView.setVisibility(View.VISIBLE);
            }else if (msg.arg1 == 3){
                NetCityHunterBase response = (NetCityHunterBase)msg.obj;
                if (response != null){
                    if (response.status == 0){
                        // With an empty or missing product list, only the loading animation is
                        // hidden, and the triangle and FAB keep their current visibility.
                        if (response.data != null && ((NetCityhunterOrderCalendar)response.data).product_list != null && ((NetCityhunterOrderCalendar)response.data).product_list.size() > 0){
                            triangleButton.setVisibility(View.VISIBLE);
                            calendarFab.setVisibility(View.VISIBLE);
                            products = ((NetCityhunterOrderCalendar)response.data).product_list;
                            productTitle=products.get(0).title;
                            titleView.setText(productTitle);
                            // Orders for the first product are requested before selectedProductId
                            // is set. This is fine because the reply is handled later as a message
                            // on this same handler.
                            netManager.getSellingProducts("",products.get(0).id,
                                    eventListener, 4);
                            selectedProductId = products.get(0).id;
                            isHunterConfirm = products.get(0).is_hunter_confirm;
                        }else {
                            loadAnimationView.setVisibility(View.GONE);
                        }
                    }
                }
            }else if (msg.arg1 == 4){
                calendarResponse = (NetCityHunterBase<NetCityhunterOrderCalendar>)msg.obj;
                loadAnimationView.setVisibility(View.GONE);
                if (calendarResponse != null){
                    if (calendarResponse.status == 0){
                        if (calendarResponse.data != null){
                            // Example: after a product switch the first reply stores the date
                            // counts, and a later reload of the same product (request code 5)
                            // keeps them.
                            if (shouldRefreshDates){
                                dateOrderCountList = calendarResponse.data.date_order_count_list;
                                shouldRefreshDates = false;
                            }
                            // After the list is rebuilt, dateIndexMap and nearestDate describe the
                            // new rows, so the scroll below uses current positions.
                            items.clear();
                            items.addAll(convertOrdersToItems(calendarResponse.data.order_info_list));
                            orderListAdapter.notifyDataSetChanged();
                            if (dateIndexMap.containsKey(nearestDate)){
                                layoutManager.scrollToPositionWithOffset(dateIndexMap.get(nearestDate), 0);
                            }
                        }
                    }else {
                        // A non-zero status shows the server's message, and the current rows stay
                        // as they are.
                        Utility.showToastMessage(getActivity().getApplicationContext(),
                                calendarResponse.message);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView calls loadOrders.
        netManager = new NetCityHunterManager(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from XML are not applied.
        View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.cityhunter_order_calendar_fragment, null);
        bindViews(view);
        setListeners();
        loadOrders();
        return view;
    }

    private void bindViews(View view){
        orderRecyclerView = (RecyclerView)view.findViewById(R.id.orderListRecyclerview);
        reloadView = (ReloadView)view.findViewById(R.id.rv_reload);
        loadAnimationView = (LoadAnimationView)view.findViewById(R.id.loadAnimationView);
        layoutManager = new LinearLayoutManager(getActivity());
        orderRecyclerView.setLayoutManager(layoutManager);
        orderListAdapter = new CityHunterOrderCalendarOrderListAdapter(this, items);
        orderRecyclerView.setAdapter(orderListAdapter);
        calendarFab = (FloatingActionButton)view.findViewById(R.id.fab_calendar);
        // The title text and triangle come from the host activity's layout, so they must already
        // be in it when this fragment's view is created.
        titleView = (TextView)getActivity().findViewById(R.id.tvTitle);
        triangleButton = (ImageButton)getActivity().findViewById(R.id.ib_triangle);
    }

    private void setListeners(){
        // Hides itself and restarts the whole load, including the product list request.
        reloadView.setOnReloadListener(new ReloadView.OnReloadListener() {
            @Override
            public void onReload() {
                reloadView.setVisibility(View.GONE);
                loadOrders();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opening needs a loaded product list and no popup already showing.
                if (products != null && products.size() > 0 && !isPopupOpening){
                    isPopupOpening = true;
                    showProductPopup();
                }
            }
        });
        triangleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (products != null && products.size() > 0 && !isPopupOpening){
                    isPopupOpening = true;
                    showProductPopup();
                }
            }
        });
        calendarFab.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A starting date is needed: the last picked date if there is one, otherwise
                // nearestDate split as yyyy-MM-dd.
                if (dateOrderCountList != null && (selectedDate != null || !TextUtils.isEmpty(nearestDate))){
                    String[] date=new String[3];
                    if (!TextUtils.isEmpty(nearestDate)) {
                        date =nearestDate.split("-");}

                    // Example: with no pick yet and nearestDate of the form YYYY-MM-DD, the parts
                    // parse to year, month 1 to 12 and day. A picked date's month is stored as the
                    // picker gave it, so it is raised by one here and lowered again when passed
                    // in.
                    int year = selectedDate !=null?selectedDate.getYear():Integer.parseInt(date[0]);
                    int month = selectedDate!=null?(selectedDate.getMonth()+1):Integer.parseInt(date[1]);
                    int day = selectedDate!=null?selectedDate.getDay():Integer.parseInt(date[2]);
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // Single-digit parts are zero-padded so the key matches dateIndexMap;
                            // for example month "3" becomes "03". A date with no orders leaves the
                            // scroll position unchanged.
                            String[] date=new CalendarDay(year, monthOfYear, dayOfMonth).getStringDate().split("-");
                            if(date[1].length()==1){
                                date[1]="0"+date[1];
                            }
                            if(date[2].length()==1){
                                date[2]="0"+date[2];
                            }
                            if (dateIndexMap.containsKey(date[0]+"-"+date[1]+"-"+date[2])){
                                layoutManager.scrollToPositionWithOffset(dateIndexMap.get(date[0]+"-"+date[1]+"-"+date[2]), 0);
                            }
                            // Remembered so the next opening starts on this date; it is cleared on
                            // a product switch.
                            selectedDate=new CalendarDay(year, monthOfYear, dayOfMonth);
                        }
                    }, year, month - 1, day, dateOrderCountList);
                    FragmentManager fragmentManager = getFragmentManager();
                    if (!(datePickerDialog instanceof DialogFragment)) {
                        datePickerDialog.show(fragmentManager, "Datepickerdialog");
                    } else {
                        VdsAgent.showDialogFragment((DialogFragment) datePickerDialog, fragmentManager, "Datepickerdialog");
                    }
                }
            }
        });
    }

    private void animateArrow(float from, final float to) {
        // Sets the start angle first so the animation always runs from `from` to `to` in 250 ms; 0
        // to -180 flips the arrow open and the reverse closes it.
        ViewCompat.setRotation(triangleButton, from);
        ViewCompat.animate(triangleButton).rotation(to)
                .setDuration(250).start();
    }

    /**
     * Public so the activity-result helper can deliver results for the screens opened from this
     * list.
     */
    public OpenActivityForResultHelper.ResultListener resultListener =
            new OpenActivityForResultHelper.ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 4
                            && resultCode == Activity.RESULT_OK){
                        // Request code 4 carries the order's new status back in the
                        // "key_order_status" extra.
                        NetOrderStatus status = data.getParcelableExtra("key_order_status");
                        if (status != null){
                            // The order's date finds its header; the header's Integer data is the
                            // total of travel_people for that date.
                            String travelDate = ((NetCityhunterOrderCalendar.OrderInfo) items.get(selectedPosition).getData()).travel_date;
                            int groupHeaderPosition = dateIndexMap.get(travelDate.substring(0, 10));
                            CalendarItem groupHeaderItem = items.get(groupHeaderPosition);
                            // Codes 11 and 16 take the order out of the list. Example: header at 3
                            // totalling 5, order at 4 with 2 people, so the total becomes 3 and
                            // one row is removed. If the total had been 2, it would drop to 0 and
                            // both rows would be removed, with 2 as the shift.
                            if (status.code == 11 || status.code == 16){
                                groupHeaderItem.setData(((Integer)groupHeaderItem.getData()) - ((NetCityhunterOrderCalendar.OrderInfo) items.get(selectedPosition).getData()).travel_people);
                                int removedCount = 1;
                                if (((Integer)groupHeaderItem.getData()) <= 0){
                                    // The order row is removed first because it sits after its
                                    // header, so groupHeaderPosition is still valid for the second
                                    // remove.
                                    items.remove(selectedPosition);
                                    items.remove(groupHeaderPosition);
                                    dateIndexMap.remove(travelDate.substring(0, 10));
                                    removedCount = 2;
                                } else {
                                    // If the removed order was the first in its group, the next
                                    // row takes over showing the date.
                                    if (selectedPosition - groupHeaderPosition == 1){
                                        items.get(selectedPosition + 1).setShowDate(true);
                                    }
                                    items.remove(selectedPosition);
                                }
                                // Headers after the removed group move up by removedCount.
                                // Example: with 2 removed, a header at 7 becomes 5.
                                for (Map.Entry<String, Integer> entry : dateIndexMap.entrySet()){
                                    if (entry.getValue() > groupHeaderPosition){
                                        entry.setValue(entry.getValue() - removedCount);
                                    }
                                }
                                orderListAdapter.notifyDataSetChanged();
                            } else {
                                // Code 10 marks the date's header as confirmed for that date; any
                                // other code only replaces the order's status.
                                if (status.code == 10){
                                    groupHeaderItem.hasConfirmed = true;
                                    groupHeaderItem.confirmDate =
                                            ((NetCityhunterOrderCalendar.OrderInfo) items.get(selectedPosition).getData()).travel_date.substring(0, 10);
                                }
                                ((NetCityhunterOrderCalendar.OrderInfo) items.get(selectedPosition).getData()).status = status;
                                orderListAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (requestCode == 5
                            && resultCode == Activity.RESULT_OK){
                        // Request code 5 reloads the current product's orders. shouldRefreshDates
                        // is not set, so the date counts are kept.
                        loadAnimationView.setVisibility(View.VISIBLE);
                        netManager.getSellingProducts("", selectedProductId,
                                eventListener, 4);
                    }
                }
            };

    /**
     * On the first load products is null, so only the product list is requested, and flag 3's
     * handler then requests the orders. On a reload with products already known, the first
     * product's orders are requested at once as well.
     */
    private void loadOrders(){
        loadAnimationView.setVisibility(View.VISIBLE);

        // Product id 0 with flag 3 asks for the product list.
        netManager.getSellingProducts("",0,
                eventListener, 3);
        if(products!=null){
            netManager.getSellingProducts("",products.get(0).id,
                    eventListener, 4);
            selectedProductId = products.get(0).id;
            isHunterConfirm = products.get(0).is_hunter_confirm;
        }
    }

    /**
     * Reuses flag 4, so the reply goes through the same rebuild and scroll path; every call shown
     * passes an empty date.
     */
    private void loadOrdersByProduct(long productId, String date){
        loadAnimationView.setVisibility(View.VISIBLE);
        netManager.getSellingProducts(date, productId, eventListener,
                4);
    }

    private void showProductPopup(){
        // The popup, its list and its listeners are built once and then reused; later openings
        // only update the highlighted product id.
        if (productPopup == null){
            View contentView = LayoutInflater.from(getActivity().getApplicationContext()).
                    inflate(R.layout.cityhunter_order_calendar_product_list_popup, null);
            productPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            RecyclerView productListRecyclerview = (RecyclerView)contentView.
                    findViewById(R.id.productListRecyclerview);
            productListRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
            productListAdapter = new CityHunterOrderCalendarProductListAdapter(products, selectedProductId,getActivity().getApplicationContext());
            productListRecyclerview.setAdapter(productListAdapter);
            productListAdapter.setChooseOnClickListener(new CityHunterOrderCalendarProductListAdapter.ChooseOnClickListener() {
                @Override
                public void setChooseOnClickListener(NetCityhunterOrderCalendar.Products product) {
                    // Choosing the product already shown just closes the popup without reloading.
                    if (selectedProductId != product.id){
                        selectedProductId = product.id;
                        isHunterConfirm = product.is_hunter_confirm;
                        loadOrdersByProduct(selectedProductId, "");
                        // Set after the request goes out. It still takes effect before the reply,
                        // because the reply is handled later as a message on the same handler.
                        shouldRefreshDates = true;
                        productTitle = product.title;
                        titleView.setText(productTitle);
                        selectedDate = null;
                    }
                    // Dismissal fires the listener below, which resets isPopupOpening and rotates
                    // the arrow back.
                    productPopup.dismiss();
                }
            });
            productPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss()
                {
                    isPopupOpening = false;
                    animateArrow(-180.0f, 0.0f);
                }
            });
        }else {
            if (productListAdapter != null){
                productListAdapter.setProductId(selectedProductId);
            }
        }
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        productPopup.setBackgroundDrawable(new BitmapDrawable());
        productPopup.setTouchable(true);
        productPopup.setOutsideTouchable(true);
        productPopup.setAnimationStyle(R.anim.slide_in_top);
        if (!(productPopup instanceof PopupWindow)) {
            productPopup.showAsDropDown(titleView);
        } else {
            VdsAgent.showAsDropDown(productPopup, titleView);
        }
        // Rotates the arrow to its open position; the dismiss listener plays the reverse.
        animateArrow(0.0f, -180.0f);
    }

    //按出行日期分组：每组前插入一个汇总人数的组头
    private List<CalendarItem>convertOrdersToItems(List<NetCityhunterOrderCalendar.OrderInfo> orders){
        // Clears nearestDate and dateIndexMap first, because both are rebuilt from this list.
        // Orders are expected in rising travel_date order. Example: people 2 and 3 on date A, then
        // 1 on date B, gives [H(5), O, O, H(1), O] with A→0 and B→3.
        nearestDate = "";
        dateIndexMap.clear();
        List<CalendarItem> converted = new ArrayList<>();
        int sum = 0;//当前日期的出行人数总和
        int groupHeaderPosition = 0;
        String confirmDate = "";
        boolean hasConfirm = false;
        // The first order always opens a group: a header, then the order row showing its date.
        if (orders.size() > 0){
            sum += orders.get(0).travel_people;
            CalendarItem groupHeaderItem = new CalendarItem();
            groupHeaderItem.setType(0);
            groupHeaderItem.productId = selectedProductId;
            converted.add(groupHeaderItem);
            groupHeaderPosition = converted.size() - 1;
            dateIndexMap.put(orders.get(0).travel_date.substring(0, 10), groupHeaderPosition);
            // A date qualifies as nearest when now minus its travel time is under one day
            // (86400000 ms). That covers any future order and ones up to 24 hours past.
            if (System.currentTimeMillis() - Utility.parseTime(orders.get(0).travel_date,
                    "yyyy-MM-dd HH:mm:ss") < 86400000L){
                nearestDate = orders.get(0).travel_date.substring(0, 10);
            }
            Logger.log("debug", "convertData else !!! = " + 0);
            CalendarItem orderItem = new CalendarItem();
            orderItem.setType(1);
            orderItem.setShowDate(true);
            orderItem.setData(orders.get(0));
            converted.add(orderItem);
            if (isHunterConfirm &&
                    orders.get(0).status.code == 10){
                confirmDate = orders.get(0).travel_date.substring(0, 10);
                hasConfirm = true;
            }
        }
        // A strictly later parsed travel time starts a new group; any other order joins the
        // current group.
        for (int i = 1; i < orders.size(); i++){
            if (Utility.parseTime(orders.get(i).travel_date, "yyyy-MM-dd HH:mm:ss") >
                    Utility.parseTime(orders.get(i - 1).travel_date, "yyyy-MM-dd HH:mm:ss")){
                // The finished group's total and confirm state are written into its header before
                // a new header is added.
                converted.get(groupHeaderPosition).setData(sum);
                converted.get(groupHeaderPosition).hasConfirmed = hasConfirm;
                converted.get(groupHeaderPosition).confirmDate = confirmDate;
                confirmDate = "";
                sum = 0;
                sum += orders.get(i).travel_people;
                CalendarItem groupCountItem = new CalendarItem();
                groupCountItem.setType(0);
                groupCountItem.productId = selectedProductId;
                converted.add(groupCountItem);
                groupHeaderPosition = converted.size() - 1;
                dateIndexMap.put(orders.get(i).travel_date.substring(0, 10), groupHeaderPosition);
                if (TextUtils.isEmpty(nearestDate) && System.currentTimeMillis() -
                        Utility.parseTime(orders.get(i).travel_date, "yyyy-MM-dd HH:mm:ss")
                        < 86400000L){
                    nearestDate = orders.get(i).travel_date.substring(0, 10);
                }
                Logger.log("debug", "convertData else !!! = " + 0);
                // After the new header is added, the row at size - 2 is the previous group's last
                // row, which gets the bottom line.
                converted.get(converted.size() - 2).setShowBottomLine(true);
                CalendarItem orderItem = new CalendarItem();
                orderItem.setType(1);
                orderItem.setShowDate(true);
                orderItem.setData(orders.get(i));
                if (isHunterConfirm &&
                        orders.get(i).status.code == 10){
                    confirmDate = orders.get(i).travel_date.substring(0, 10);
                    hasConfirm = true;
                } else {
                    hasConfirm = false;
                }
                converted.add(orderItem);
            } else {
                sum += orders.get(i).travel_people;
                CalendarItem item = new CalendarItem();
                item.setType(1);
                item.setData(orders.get(i));
                // Within a group, only the first code-10 order sets the confirm date, so later
                // ones do not overwrite it.
                if (isHunterConfirm && !hasConfirm &&
                        orders.get(i).status.code == 10){
                    confirmDate = orders.get(i).travel_date.substring(0, 10);
                    hasConfirm = true;
                }
                converted.add(item);
            }
        }
        // The last group's header is not closed inside the loop, so its total and confirm state
        // are written here. If there are no orders, nothing is written.
        if (converted.size() > 0){
            converted.get(groupHeaderPosition).setData(sum);
            converted.get(groupHeaderPosition).hasConfirmed = hasConfirm;
            converted.get(groupHeaderPosition).confirmDate = confirmDate;
        }
        // If no order is recent or upcoming, the last order's date is used, so any non-empty list
        // gives a scroll target.
        if (TextUtils.isEmpty(nearestDate) && orders.size() > 0){
            nearestDate = orders.get(orders.size() - 1).travel_date.substring(0, 10);
        }
        return converted;
    }

    /**
     * Each of the four lifecycle overrides below calls super first and then reports the same event
     * to VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
