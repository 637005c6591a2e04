/*
 * Binds a list of flights to rows that show the date and name. When flight info exists, a row also
 * shows the departure and arrival airports, the two cities, or a prompt to enter flight info.
 * Three shared listener objects serve every row. Each reads the index back from the tapped view's
 * tag, so the tags must be rewritten on each bind. A row tap opens the flight entry screen through
 * editFlight, and the edit icon and info text open dialogs whose mode depends on editTrip.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.utility.Utility;

import java.util.List;

/**
 * Lists flights. Views carry position-encoded string tags that ItemClickListener, EditClickListener and
 * InfoClickListener parse back into indexes.
 */
public class FlightAdapter extends BaseAdapter{
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private FlightAdapter$ViewHolder holder;
    Context context;
    List<Flight> flights;
    // 判断编辑or浏览模式
    boolean editTrip;
    /**
     * Mode extra sent to the airport and info dialogs when editTrip is true; viewMode is sent
     * otherwise.
     */
    int editMode;
    int viewMode;
    
    // 点击弹出航班信息pop
    private View.OnClickListener infoClickListener = new InfoClickListener(this);

    // 编辑机场信息
    private View.OnClickListener editClickListener = new EditClickListener(this);
    
    // 进入航班的录入界面
    private View.OnClickListener itemClickListener = new ItemClickListener(this);
    
    /**
     * The list must be set before the adapter is attached, since getCount reads its size.
     */
    public void SetFlights(List<Flight> flights)
    {
        this.flights = flights;
    }
    
    public int getCount()
    {
        return flights.size();
    }

    public Object getItem(int arg0)
    {
        return null;
    }

    public long getItemId(int arg0)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        
        if (convertView == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.trip_add_hotel_element, null);
            holder = new FlightAdapter$ViewHolder();
            holder.titleView = (TextView)view.findViewById(R.id.tv_tape_title);
            holder.subtitleView = (TextView)view.findViewById(R.id.tv_tape_subtitle);
            holder.departureIcon = (ImageView)view.findViewById(R.id.iv_departure);
            holder.departureView = (TextView)view.findViewById(R.id.tv_departure);
            holder.arrivalView = (TextView)view.findViewById(R.id.tv_arrival);
            holder.editButton = (ImageView)view.findViewById(R.id.iv_edit);
            holder.infoButton = (TextView)view.findViewById(R.id.tv_info);
            // The holder is stored under a key because the plain tag holds "flight" plus the
            // position, which ItemClickListener parses.
            view.setTag(R.id.ll_trip_element, holder);
            view.setOnClickListener(itemClickListener);
            holder.editButton.setOnClickListener(editClickListener);
            holder.infoButton.setOnClickListener(infoClickListener);
        }
        else
        {
            view = convertView;
            holder = (FlightAdapter$ViewHolder)view.getTag(R.id.ll_trip_element);
        }
        // Rewritten on every bind, so a recycled row reports its current position, for example
        // "flight3" for row 3.
        view.setTag("flight" + position);
        
        Flight flight = flights.get(position);
        
        holder.titleView.setText(Utility.formatDate(flight.date));
        holder.subtitleView.setText(flight.name);
        String departureStr = flight.departure;
        String arrivalStr = flight.arrival;
        // For example, "3edit" and "3info" for row 3; the edit and info listeners remove the word
        // and parse 3.
        holder.editButton.setTag(position + "edit");
        holder.infoButton.setTag(position + "info");
        if (flight.hasFlightInfo == true)
        {
            // Without both airports, the row shows the two cities when both are non-empty,
            // otherwise the info prompt that opens the info dialog. The edit icon stays hidden in
            // either case.
            if (departureStr == null || arrivalStr == null)
            {
                if (flight.departureCity != null && flight.arrivalCity != null
                        && !flight.departureCity.isEmpty() && !flight.arrivalCity.isEmpty())
                {
                    holder.departureIcon.setVisibility(View.VISIBLE);
                    holder.departureView.setVisibility(View.VISIBLE);
                    holder.arrivalView.setVisibility(View.VISIBLE);
                    holder.infoButton.setVisibility(View.GONE);
                    holder.departureView.setText(flight.departureCity);
                    holder.arrivalView.setText(" / " + flight.arrivalCity);
                }
                else
                {
                    holder.departureIcon.setVisibility(View.GONE);
                    holder.departureView.setVisibility(View.GONE);
                    holder.arrivalView.setVisibility(View.GONE);
                    holder.infoButton.setVisibility(View.VISIBLE);
                    holder.infoButton.setText(" / " + context.getString(R.string.input_flight_info));
                }
                
                holder.editButton.setVisibility(View.GONE);
            }
            else
            {
                holder.departureIcon.setVisibility(View.VISIBLE);
                holder.departureView.setVisibility(View.VISIBLE);
                holder.arrivalView.setVisibility(View.VISIBLE);
                holder.departureView.setText(flight.departure);
                holder.arrivalView.setText(" / " + flight.arrival);
                holder.infoButton.setVisibility(View.GONE);
                
                // With both airports, the edit icon appears only for editable flights.
                if (flight.editable == true)
                {
                    holder.editButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.editButton.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // With no flight info, only the date and name remain.
            holder.departureIcon.setVisibility(View.GONE);
            holder.infoButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.departureView.setVisibility(View.GONE);
            holder.arrivalView.setVisibility(View.GONE);
        }
        return view;
    }
    
    /**
     * Opens TripAddFlightActivity for the flight at index with mode 3. isEditTrip is added only
     * while editTrip is true.
     */
    public void editFlight(int index)
    {
        Intent intent = new Intent();
        intent.setClass(context, TripAddFlightActivity.class);
        if (editTrip == true)
        {
            intent.putExtra("isEditTrip", true);
        }
        intent.putExtra("mode", 3);
        Flight flight = flights.get(index);
        intent.putExtra("flight", flight);
        context.startActivity(intent);
    }

    static class ItemClickListener implements View.OnClickListener {
        FlightAdapter adapter;
        ItemClickListener(FlightAdapter adapter) {
            this.adapter = adapter;
        }

        public void onClick(View view) {
            String tag = view.getTag().toString();
            // Turns "flight4" into 4. A tag in any other form makes Integer.valueOf throw
            // NumberFormatException.
            int pos = Integer.valueOf(tag.replaceAll("flight", ""));
            adapter.editFlight(pos);
        }
    }

    static class EditClickListener implements View.OnClickListener {
        FlightAdapter adapter;
        EditClickListener(FlightAdapter adapter) {
            this.adapter = adapter;
        }

        public void onClick(View view) {
            String tag = view.getTag().toString();
            // Turns "4edit" into 4 and opens the airport dialog for that flight.
            int pos = Integer.valueOf(tag.replaceAll("edit", ""));
            Intent intent = new Intent();
            intent.setClass(adapter.context, FlightAirPortsDialogActivity.class);
            intent.putExtra("flight", (Parcelable) adapter.flights.get(pos));
            // Sends editMode while editing a trip and viewMode otherwise; InfoClickListener does
            // the same.
            if (adapter.editTrip == true) {
                intent.putExtra("mode", adapter.editMode);
            } else {
                intent.putExtra("mode", adapter.viewMode);
            }
            adapter.context.startActivity(intent);
        }
    }

    static class InfoClickListener implements View.OnClickListener {
        FlightAdapter adapter;
        InfoClickListener(FlightAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            // Turns "4info" into 4 and opens the flight info dialog.
            int pos = Integer.valueOf(tag.replaceAll("info", ""));
            Intent intent = new Intent();
            intent.setClass(adapter.context, FlightInfoDialogActivity.class);
            intent.putExtra("flight", (Parcelable) adapter.flights.get(pos));
            if (adapter.editTrip == true) {
                intent.putExtra("mode", adapter.editMode);
            } else {
                intent.putExtra("mode", adapter.viewMode);
            }
            adapter.context.startActivity(intent);
        }
    }
}
