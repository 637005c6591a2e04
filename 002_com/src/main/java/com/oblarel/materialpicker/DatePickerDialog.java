package com.oblarel.materialpicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.CalendarDay;
import com.oblarel.net.bean.NetCityhunterOrderCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a travel date of the hunter's order calendar: the days that have orders, each with its
 * order count. The month given and returned is 0-based.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener dateSetListener;
    private CalendarDay selectedDay;
    private final List<CalendarDay> days = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth,
                                               ArrayList<NetCityhunterOrderCalendar.OrderCalendar> orderCounts) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.dateSetListener = listener;
        dialog.selectedDay = new CalendarDay(year, monthOfYear, dayOfMonth);
        for (NetCityhunterOrderCalendar.OrderCalendar orderCount : orderCounts) {
            CalendarDay day = orderCount.travel_date != null
                    ? CalendarDay.from(orderCount.travel_date) : orderCount.mCalendarDay;
            if (day != null) {
                dialog.days.add(day);
                dialog.labels.add(String.format(Locale.US, "%04d-%02d-%02d", day.getYear(),
                        day.getMonth() + 1, day.getDay()));
                dialog.counts.add(orderCount.count);
            }
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hunter_date_picker_dialog, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(selectedDay.getStringDate());
        List<String> rows = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < days.size(); i++) {
            rows.add(getString(R.string.hunter_date_picker_row, labels.get(i), counts.get(i)));
            CalendarDay day = days.get(i);
            if (day.getYear() == selectedDay.getYear() && day.getMonth() == selectedDay.getMonth()
                    && day.getDay() == selectedDay.getDay()) {
                checked = i;
            }
        }
        ListView listView = (ListView) view.findViewById(R.id.lvDates);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, rows));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
            listView.setSelection(checked);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CalendarDay day = days.get(position);
                if (dateSetListener != null) {
                    dateSetListener.onDateSet(DatePickerDialog.this, day.getYear(), day.getMonth(), day.getDay());
                }
                dismiss();
            }
        });
        return view;
    }
}
