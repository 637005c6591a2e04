/*
 * Shows a product's priced schedule on a scrollable calendar and lets the user select days, then
 * set prices, edit price types or delete those days. On view creation it asks the presenter for
 * the price dates, and showDateList expands them into a day-to-price-label map and highlights
 * those days. Every selection change from a day or month click goes through updateSelection. That
 * method turns the selected days into start/end ranges in selectedDates, finds the price labels
 * they share if any, and shows the matching actions. Actions that open another screen or delete
 * dates end by hiding the panel and fetching the price dates again.
 */
package com.oblarel.cityhunter.calendarprice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityHunterPriceDate;
import com.oblarel.net.bean.NetCityHunterPriceDateList;
import com.oblarel.utility.Utility;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.MaxLineListView;
import com.oblarel.view.customview.huntercalendar.CalendarTime;
import com.oblarel.view.customview.huntercalendar.CalendarView;
import com.oblarel.view.customview.huntercalendar.StatusUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Instrumented
public class CityHunterCalendarFragment extends Fragment implements View.OnClickListener, CityHunterCalendarDateView, CalendarView.OnCalendarClickListener {
    private CalendarView calendarView;

    private ImageView backButton;
    private TextView manageTypeView;
    private LinearLayout setLayout;
    private TextView selectedDateView;
    private TextView setPriceView,setedPriceView;
    private RelativeLayout priceSetedLayout,editTypeLayout,deleteScheduleLayout;
    private MaxLineListView priceTypeList;
    private ImageView closeButton;
    private LoadAnimationView loadingView;

    private CityHunterCalendarDatePresenter presenter;
    private long productId;

    /**
     * Ranges derived from the current selection by updateSelection. They are passed to the price
     * screens and to deleteDates, and are cleared when the panel is closed.
     */
    private ArrayList<NetCityHunterCalendarDates> selectedDates = new ArrayList<>();
    /**
     * Price labels shared by every selected day, or null when the selection has none or its days
     * come from different price entries. Its size and first id decide which screen opens and which
     * panel rows appear.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> selectedPriceLabels;

    /**
     * Start month of the calendar range; taken from Calendar, so the month is zero-based, with
     * January as 0.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Backs TypeAdapter and is refilled from selectedPriceLabels before notifyDataSetChanged.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> typeList = new ArrayList<>();
    private ArrayList<CalendarTime> highlightTimes = new ArrayList<>();
    /**
     * Maps each priced day string to the label list object of the price entry it came from. Days
     * of one entry share the same list instance, and the identity checks in updateSelection rely
     * on this.
     */
    private HashMap<String, List<NetCityHunterCalendarPriceLable>> datePriceLabels = new HashMap<>();
    private TypeAdapter typeAdapter;

    private AlertDialog deleteDialog;

    /**
     * Handles results from all three launched screens, which all use request code 0. On RESULT_OK
     * the panel is hidden and the price dates are fetched again, so the calendar reflects the
     * changes.
     */
    private OpenActivityForResultHelper.ResultListener resultListener = new OpenActivityForResultHelper.ResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                setLayout.setVisibility(View.GONE);
                presenter.getPriceDates(productId);
            }
        }
    };

    /**
     * The product id goes into the arguments bundle, which the framework restores if it recreates
     * the fragment; onCreate reads it back.
     */
    public static CityHunterCalendarFragment newInstance(long productId) {
        CityHunterCalendarFragment fragment = new CityHunterCalendarFragment();
        Bundle args = new Bundle();          //arguments作用--传递数据至新的Fragment
        args.putLong("key_product_id",productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments productId stays 0, and that value is used for every request and every
        // launched screen.
        if(getArguments() != null) {
            productId = getArguments().getLong("key_product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        return inflater.inflate(R.layout.cityhunter_hunter_calendar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);

        backButton = (ImageView) view.findViewById(R.id.ivBack);
        manageTypeView = (TextView)view.findViewById(R.id.tvManageType);
        setLayout = (LinearLayout) view.findViewById(R.id.llSet);
        selectedDateView = (TextView)view.findViewById(R.id.tvSelectedDate);
        setPriceView = (TextView) view.findViewById(R.id.tvSetPrice);         //设定价格
        setedPriceView = (TextView)view.findViewById(R.id.tvSetedPrice);      //0.00元
        priceSetedLayout = (RelativeLayout) view.findViewById(R.id.rlPriceSeted);
        editTypeLayout = (RelativeLayout) view.findViewById(R.id.rlEditeType);
        deleteScheduleLayout = (RelativeLayout) view.findViewById(R.id.rlDeletechedule);
        priceTypeList = (MaxLineListView) view.findViewById(R.id.lvPriceType);
        priceTypeList.setMaxLine(3, 48);
        typeAdapter = new TypeAdapter();
        priceTypeList.setAdapter(typeAdapter);    //初始化Adapter
        closeButton = (ImageView) view.findViewById(R.id.ivClose);
        loadingView = (LoadAnimationView) view.findViewById(R.id.loadAnimationView);

        backButton.setOnClickListener(this);
        manageTypeView.setOnClickListener(this);
        setPriceView.setOnClickListener(this);
        priceSetedLayout.setOnClickListener(this);
        editTypeLayout.setOnClickListener(this);
        deleteScheduleLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The range passed to the calendar starts on day 1 of the current month. It ends at the
        // value built from next year, the Calendar month plus one and today's day of month.
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();           //初始化日历
        calendar.setTimeInMillis(now);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        CalendarTime endTime = CalendarTime.create(currentYear, currentMonth, 1);
        CalendarTime currentTime = CalendarTime.create(calendar.get(Calendar.YEAR)+1,
                calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        calendarView.setDateRange(endTime, currentTime);
        calendarView.setCalendarClickListener(this);

        // Loading starts at once, and the data arrives later through showDateList.
        presenter = new CityHunterCalendarDatePresenter(this);
        presenter.getPriceDates(productId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.tvManageType:
                // The type-management screen receives only the product id; its result is handled
                // by resultListener.
                Intent intent = new Intent(getActivity(),CityHunterCalendarTypeManageActivity.class);
                intent.putExtra("product_id",productId);
                OpenActivityForResultHelper.getInstance(getActivity()).startActivityForResult2(this, 0, intent, resultListener);
                break;
            case R.id.tvSetPrice:
            case R.id.rlPriceSeted:
            case R.id.rlEditeType:
                Intent intentTypeActivity;
                // A selection with several labels, or one label whose id is positive, opens the
                // type screen. Otherwise the plain price screen opens, including when the labels
                // are null or the single label's id is 0 or less. Both screens get the same
                // extras.
                if (selectedPriceLabels != null
                        && (selectedPriceLabels.size() > 1 || (selectedPriceLabels.size() == 1 && selectedPriceLabels.get(0).id > 0))) {
                    intentTypeActivity = new Intent(getActivity(), CityHunterCalendarTypeActivity.class);
                } else {
                    intentTypeActivity = new Intent(getActivity(), CityHunterCalendarPriceActivity.class);
                }
                intentTypeActivity.putExtra("is_front_activity", true);
                intentTypeActivity.putExtra("product_id",productId);
                intentTypeActivity.putExtra("date_list",selectedDates);
                intentTypeActivity.putExtra("price_lable_list",selectedPriceLabels);
                OpenActivityForResultHelper.getInstance(getActivity()).startActivityForResult2(this, 0, intentTypeActivity, resultListener);
                break;
            case R.id.rlDeletechedule:
                showDeleteDialog();
                break;
            case R.id.ivClose:
                // Closing clears the calendar selection and both selection fields, so a later
                // action cannot reuse old ranges or labels.
                calendarView.cancelSelect();
                selectedPriceLabels = null;
                selectedDates.clear();
                setLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showDateList(NetCityHunterPriceDateList dateList) {      //更新数据
        // Both collections are rebuilt from scratch, so days no longer returned by the server lose
        // their highlight and label mapping.
        datePriceLabels.clear();
        highlightTimes.clear();
        for (NetCityHunterPriceDate priceDate : dateList.price_dates) {
            for (int i = 0;i < priceDate.dates.size();i++) {
                // Every day of every range maps to its entry's price_labels list. If two entries
                // cover the same day, the later entry wins in the map, and the day is added to
                // highlightTimes once per entry.
                for (String date : Utility.getDateRange(priceDate.dates.get(i).start,priceDate.dates.get(i).end)) {
                    datePriceLabels.put(date,priceDate.price_labels);
                    CalendarTime time = CalendarTime.parse(date);
                    highlightTimes.add(time);
                }
            }
        }

        // Applying a new list also drops any calendar selection before the highlights are set.
        calendarView.cancelAll();
        calendarView.cancelSelect();
        calendarView.setHighLight(highlightTimes);
    }

    @Override
    public void showLoading(boolean isShow) {
        loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteSuccess() {
        setLayout.setVisibility(View.GONE);
        presenter.getPriceDates(productId);
    }

    @Override
    public void showNetworkError() {
        // Presenter callbacks arrive asynchronously and may come after the activity is gone or
        // finishing; in that case the toast is skipped.
        if (getActivity() == null || getActivity().isFinishing() ) {
            return;
        }
        Utility.showToast(getActivity(), R.string.toast_error_network);
    }

    @Override
    public void toastMsg(String msg) {
        if (getActivity() == null || getActivity().isFinishing() ) {
            return;
        }
        Utility.showToastMessage(getActivity(),msg);
    }

    @Override
    public void onDateClick(final int year, final int month) {
        // A month click toggles selection of the whole month, and the panel is then rebuilt from
        // the calendar's full selection.
        if (calendarView.isMonthSelected(year, month, true)) {
            calendarView.unselectMonth(year, month);
            updateSelection(calendarView.getAllSelectDates());
        } else { // 曾经没有点过的日期设置为选中！
            calendarView.selectMonth(year, month, true);
            updateSelection(calendarView.getAllSelectDates());
            // After a month is selected, the list scrolls it to the top with a short delay. The
            // position is the month's distance from the start month, so a month two months after
            // the current one gives position 2.
            calendarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int positon = toMonthIndex(year, month) - toMonthIndex(currentYear, currentMonth);
                    calendarView.smoothScrollToPositionFromTop(positon, 0);
                }
            }, 75);
        }
    }

    /**
     * 当其中日期的状态发生改变时回调。
     */
    @Override
    public void onDateStatusChanged(int day, int month, int year, int status) {
        // Only selectable days are toggled, but the panel is refreshed from the full selection in
        // every case.
        if (StatusUtils.isSelectable(status)) {
            if (StatusUtils.isSelected(status))
                calendarView.unSelect(CalendarTime.create(year, month, day));
            else
                calendarView.select(CalendarTime.create(year, month, day));
        }
        updateSelection(calendarView.getAllSelectDates());
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. Its positive button reads the selectedDates field
        // at click time, so it deletes whatever is selected then.
        if (deleteDialog == null && getActivity() != null) {
            deleteDialog = new AlertDialog.Builder(getActivity(), R.style.OblaRelHunterAlerDialogStyle)
                    .setTitle(R.string.tv_cityhunter_price_submit_apply)
                    .setMessage(getString(R.string.tv_cityhunter_delete_schedule_alert))
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            if (deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton(R.string.tv_cityhunter_delete_schedule, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            presenter.deleteDates(productId, selectedDates);
                        }
                    })
                    .create();
        }

        // The shared style helper shows the dialog only if it is not already showing.
        if (!deleteDialog.isShowing() && getActivity() != null) {
            Utility.showDialogWithOblaRelHunterStyle(deleteDialog);
        }
    }

    private void updateSelection(ArrayList<CalendarTime> calendarTimes) {
        // Every action row is hidden first and the ones that apply are shown again at the end, so
        // no row from an earlier selection remains.
        setLayout.setVisibility(View.VISIBLE);
        setPriceView.setVisibility(View.GONE);
        editTypeLayout.setVisibility(View.GONE);
        deleteScheduleLayout.setVisibility(View.GONE);
        priceSetedLayout.setVisibility(View.GONE);
        priceTypeList.setVisibility(View.GONE);

        // Day strings are sorted ascending as text by sortDates. Numeric copies with the dashes
        // removed are built and sorted, and their count picks the branch below: none, one day, a
        // run of consecutive days, or any other set.
        String[] dates = sortDates(toDateStrings(calendarTimes).toArray(new String[toDateStrings(calendarTimes).size()]));
        String[] cloneDates= new String[dates.length];
        for(int i =0;i < dates.length;i++) {
            cloneDates[i] = dates[i].replace("-","");
        }

        int[] dateInt = new int[cloneDates.length];
        for(int i = 0;i < dateInt.length;i++) {
            dateInt[i] = Integer.parseInt(cloneDates[i]);   //字符转int，帮助进行排序
        }
        Arrays.sort(dateInt);
        selectedPriceLabels = null;

        if (dateInt.length == 0) {
            selectedDateView.setText("");
            selectedPriceLabels = null;
        }else if (dateInt.length == 1) {
            // The label shows month and day only, taken from the second and third dash-separated
            // parts.
            selectedDateView.setText(dates[0].split("-")[1]+ "-"+dates[0].split("-")[2]);
            selectedDates.clear();
            // A single day becomes a one-day range; its labels come from the map if the day is
            // priced and stay null otherwise.
            if (datePriceLabels != null && !datePriceLabels.isEmpty() &&
                    datePriceLabels.get(dates[0]) != null){
                selectedPriceLabels = (ArrayList<NetCityHunterCalendarPriceLable>) datePriceLabels.get(dates[0]);
            }
            NetCityHunterCalendarDates date = new NetCityHunterCalendarDates();
            date.start = dates[0];
            date.end = dates[0];
            selectedDates.add(date);
        }else if (dateInt.length > 1 && isContiguous(dates)) {
            selectedDates.clear();
            // For a consecutive run, labels are kept only if every day maps to the very same list
            // object as the first day. This is an identity check, not equals, and it holds when
            // all days came from one price entry in showDateList.
            if (datePriceLabels != null && !datePriceLabels.isEmpty()) {
                selectedPriceLabels = (ArrayList<NetCityHunterCalendarPriceLable>) datePriceLabels.get(dates[0]);
                if (selectedPriceLabels != null) {
                    // 所有日期共用同一组价格时才保留
                    for (int i = 1;i < dates.length;i++) {
                        if (selectedPriceLabels != datePriceLabels.get(dates[i])) {
                            selectedPriceLabels = null;
                            break;
                        }
                    }
                }
            }
            // The whole run becomes one range from the first to the last sorted day, and the text
            // reads start 至 end as month-day pairs.
            NetCityHunterCalendarDates date = new NetCityHunterCalendarDates();
            date.start = dates[0];
            date.end = dates[dates.length-1];
            selectedDates.add(date);
            selectedDateView.setText(dates[0].split("-")[1]+ "-"+dates[0].split("-")[2] + " 至 "
            + dates[dates.length-1].split("-")[1] + "-"+dates[dates.length-1].split("-")[2]);     //切成11-2至11-3
        }else {
            // Scattered days use the same identity rule for labels, and their ranges come from
            // buildCalendarDates.
            selectedDates.clear();
            if (datePriceLabels != null && !datePriceLabels.isEmpty()) {
                selectedPriceLabels = (ArrayList<NetCityHunterCalendarPriceLable>) datePriceLabels.get(dates[0]);
                if (selectedPriceLabels != null) {
                    for (int i = 1;i < dates.length;i++) {
                        if (selectedPriceLabels != datePriceLabels.get(dates[i])) {
                            selectedPriceLabels = null;
                            break;
                        }
                    }
                }
            }

            selectedDates.addAll(buildCalendarDates(dates));
            selectedDateView.setText("多个日期");
        }

        // An empty selection hides the panel. Several labels, or one with a positive id, show the
        // type list with edit and delete. A single label with id 0 or less shows its price with
        // delete. No shared labels shows only the set-price action.
        if (calendarTimes == null || calendarTimes.isEmpty()) {
            setLayout.setVisibility(View.GONE);
        } else if (selectedPriceLabels != null && selectedPriceLabels.size() > 0) {
            if (selectedPriceLabels.size() > 1 || selectedPriceLabels.get(0).id > 0) {
                priceTypeList.setVisibility(View.VISIBLE);
                editTypeLayout.setVisibility(View.VISIBLE);
                deleteScheduleLayout.setVisibility(View.VISIBLE);

                typeList.clear();
                typeList.addAll(selectedPriceLabels);
                typeAdapter.notifyDataSetChanged();
            } else {
                priceSetedLayout.setVisibility(View.VISIBLE);
                deleteScheduleLayout.setVisibility(View.VISIBLE);

                setedPriceView.setText(formatPrice(selectedPriceLabels.get(0).price) + "元");
            }
        } else {
            setPriceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whole prices print without decimals and fractional ones use Double's default text; zero,
     * negative values and NaN give "0". For example, 12.0 gives "12" and 12.5 gives "12.5".
     */
    public String formatPrice(double price) {
        String priceText = "0";
        if (price > 0) {
            if ((int) price == price) {            //强转double为int，然后跟原数比较，检测是否含有小数部分
                priceText = "" + (int) price;
                return priceText;
            } else {
                priceText = "" + price;
                return priceText;
            }
        }
        return priceText;
    }

    /**
     * Expects ascending "yyyy-MM-dd" strings and makes one range per day. If the next day is the
     * following calendar day, the range spans both days; otherwise it covers the day alone. For
     * example, days 1, 2, 3 and 5 of a month give 1–2, 2–3, 3–3 and 5–5. A parse error stops the
     * loop and returns the ranges built so far.
     */
    public List<NetCityHunterCalendarDates> buildCalendarDates(String[] dates) {
        List<NetCityHunterCalendarDates> dateList = new ArrayList<>();
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
        try {
            for (int i = 0;i < dates.length ;i ++) {
                Date startDate = simple.parse(dates[i]);
                Date endDate;
                if ((dates.length - i) == 1) {        //最后一个元素
                    endDate = simple.parse(dates[i]);
                }else {
                    endDate = simple.parse(dates[i+1]);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                calendar.add(Calendar.DAY_OF_MONTH,1);
                if (calendar.getTime().equals(endDate)) {    //还是相等的，就直接连续了
                    NetCityHunterCalendarDates date = new NetCityHunterCalendarDates();
                    date.start = simple.format(startDate);
                    date.end = simple.format(endDate);
                    dateList.add(date);
                }else {
                    NetCityHunterCalendarDates date = new NetCityHunterCalendarDates();
                    date.start = simple.format(startDate);
                    date.end = simple.format(startDate);
                    dateList.add(date);
                }
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return dateList;
    }

    /**
     * Steps a Calendar forward one day per element and returns true when each date equals the
     * stepped day; a parse failure returns false. It reads dates[0] directly, and the caller only
     * uses it with two or more dates.
     */
    private static boolean isContiguous(String[] dates) {
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simple.parse(dates[0]));
            for (int i = 1; i < dates.length; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                if (!calendar.getTime().equals(simple.parse(dates[i]))) {
                    return false;
                }
            }
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * Converts each CalendarTime with getDateString, keeping the input order.
     */
    private List<String> toDateStrings(List<CalendarTime> calendarTimes) {
        List<String> dates = new ArrayList<>();
        for (CalendarTime date : calendarTimes) {
            dates.add(date.getDateString());
        }
        return dates;
    }

    /*************** Adapter ************************/
    public class TypeAdapter extends BaseAdapter {
        /**
         * Row count follows typeList, so the list shows exactly the labels last copied in by
         * updateSelection.
         */
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NetCityHunterCalendarPriceLable typeInfo = typeList.get(position);
            TypeHolder holder;
            // Rows are inflated once and then reused through the TypeHolder stored in the view
            // tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.cityhunter_hunter_calendar_type_item, null);
                holder = new TypeHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvTypeName);
                holder.priceView = (TextView) convertView.findViewById(R.id.tvTypePrice);
                convertView.setTag(holder);
            } else {
                holder = (TypeHolder) convertView.getTag();
            }

            holder.nameView.setText(typeInfo.name);
            holder.priceView.setText(formatPrice(typeInfo.price) + "元");

            return convertView;
        }

        class TypeHolder {
            TextView nameView;
            TextView priceView;
        }
    }

    /**
     * 按照日历中的日期 ，升序排列
     *
     * @param calendarTimes 日期集合string数组
     **/
    public static String[] sortDates(String[] calendarTimes) {
        // Bubble sort in place by String.compareTo with n-1 full passes, so the array passed in is
        // reordered and also returned. Text order matches date order only for zero-padded
        // "yyyy-MM-dd" strings.
        for (int i = 0; i < calendarTimes.length - 1; i++) { //j从0到n-1依次和后一个比较大小，然后j后移
            for (int j = 0; j < calendarTimes.length - 1; j++) {
                if (calendarTimes[j].compareTo(calendarTimes[j + 1]) > 0) {
                    String temp = calendarTimes[j];
                    calendarTimes[j] = calendarTimes[j + 1];
                    calendarTimes[j + 1] = temp;
                }
            }
        }
        return calendarTimes;
    }

    /**
     * For example, year 2 and month 3 give 27. The difference of two indexes is the number of
     * months between them, even across year boundaries.
     */
    static int toMonthIndex(int year, int month) {     //把年月换算成连续的月份序号
        return year * 12 + month;
    }

    /**
     * This and the following lifecycle overrides call the superclass first and then forward the
     * event to VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }
}
